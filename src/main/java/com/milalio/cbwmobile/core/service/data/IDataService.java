package com.milalio.cbwmobile.core.service.data;

import com.milalio.cbwmobile.core.IService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This interface outlines what the data service should be
 * capable of doing to use it. Along with inheriting from
 * the IService Interface
 */
public interface IDataService extends IService {

    public String createJsonWithHashMap(HashMap<String, Object> objects)
            throws Exception;
    public JSONObject parseJsonString(String jsonString) throws Exception;
    public JSONObject jsonObjectFromAssetFile(String assetFileName) throws Exception;
    public JSONObject jsonObjectFromAssetFile(String assetFileName, String encoding) throws Exception;

}
