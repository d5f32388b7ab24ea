/*
 * Reads JSON from the app's asset files using the Android Context taken from the framework.
 * setFramework must run before any asset read, since the Context is captured there and stays null
 * until then. The one-argument asset method defaults to UTF-8 and delegates to the two-argument
 * one, which reads the whole asset, decodes it and parses it into a JSONObject.
 */
package com.milalio.cbwmobile.core.service.data;

import android.content.Context;
import android.util.Log;

import com.milalio.cbwmobile.core.AbstractService;
import com.milalio.cbwmobile.core.IFramework;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends AbstractService implements IDataService {
	
    private static final String TAG = "DataService";

    public static final String DEFAULT_FILE_ENCODING = "UTF-8";

    public static final String NAME = "DataService";
	protected Context context = null;




    public DataService(
            )
    {
        super(DataService.NAME, "SERVICE_DATA");
    }

    @Override
    protected void finalize()
            throws Throwable
    {
        super.finalize();
        Log.d(TAG,"FINALIZE");
    }


    @Override
    public String createJsonWithHashMap(HashMap<String, Object> objects) {
        return null;
    }

    @Override
    public JSONObject parseJsonString(String jsonString) {
        return null;
    }

    @Override
    public void setFramework(IFramework framework) {
        super.setFramework(framework);
        // Kept for asset access; without it context.getAssets() below throws NullPointerException.
        context = framework.getContext();
    }



    @Override
    public JSONObject jsonObjectFromAssetFile(String assetFileName)
            throws Exception
    {
        return jsonObjectFromAssetFile(assetFileName, DEFAULT_FILE_ENCODING);
    }


    @Override
    public JSONObject jsonObjectFromAssetFile(String assetFileName, String encoding)
            throws Exception
    {
        JSONObject jsonObject = null;

        try
        {
            // The buffer size comes from available(), and decoding uses the given charset name, so
            // an unknown encoding raises UnsupportedEncodingException, an IOException handled
            // below.
            InputStream is = context.getAssets().open(assetFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, encoding);
            jsonObject = new JSONObject(json);
        }

        catch(IOException ioException)
        {
            Log.e(TAG,"Could not read file to convert to JSON object.", ioException);
            throw new Exception(ioException.getMessage());
        }
        catch(JSONException je)
        {
            Log.e(TAG,"Could not convert data in file to JSON object.", je);
            throw new Exception(je.getMessage());
        }

        return jsonObject;
    }



}
