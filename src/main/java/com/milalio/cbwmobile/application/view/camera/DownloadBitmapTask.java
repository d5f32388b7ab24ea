/*
 * Downloads one image from the first URL passed to execute and decodes it into a Bitmap off the UI
 * thread, with connect and read each limited to CAMERA_TIMEOUT milliseconds. The state field moves
 * from STATE_INIT through pre, running and post to STATE_COMPLETE, which a cancellation also sets.
 * startTime, set in onPreExecute, feeds both runtime, fixed when the download ends, and
 * getTotalRunningTime, measured live on each call. On the UI thread, onPostExecute stores the
 * bitmap as the result and reports to the listener, while kill detaches the listener so the task
 * reports nothing.
 */
package com.milalio.cbwmobile.application.view.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {

    public static final int CAMERA_TIMEOUT = 4000;
    private static final String TAG = "DownloadBitmap";
    protected static final int STATE_INIT = 0;
    protected static final int STATE_PRE = 1;
    protected static final int STATE_RUNNING = 2;
    protected static final int STATE_POST = 3;
    protected static final int STATE_COMPLETE = 4;

    protected Bitmap result;
    protected ITaskListener taskListener;
    protected long runtime = 0;
    protected long startTime = 0;
    protected int downloadIndex = 0;
    /**
     * Starts empty and stays empty on success, so callers treat a non-empty message as a failure.
     */
    protected String errorMessage = "";
    protected int state = STATE_INIT;

    public Bitmap getResult() {
        return result;
    }

    public void setResult(Bitmap result) {
        this.result = result;
    }

    public void setTaskListener(ITaskListener listener) {
        this.taskListener = listener;
    }

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    public int getDownloadIndex() {
        return downloadIndex;
    }

    public void setDownloadIndex(int downloadIndex) {
        this.downloadIndex = downloadIndex;
    }

    public int getSTate() {
        return state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void kill() {
        taskListener = null;
        // cancel(false) does not interrupt a download already under way; once cancelled, the task
        // gets onCancelled instead of onPostExecute.
        this.cancel(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.state = STATE_PRE;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        this.state = STATE_RUNNING;
        Bitmap bitmap = null;
        String stringUrl = params[0];
        URL url = null;
        try {
            url = new URL(stringUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(CAMERA_TIMEOUT);
            connection.setReadTimeout(CAMERA_TIMEOUT);
            try (InputStream inputStream = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which leaves errorMessage
                // empty.
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch(Exception ex) {
            errorMessage = ex.getLocalizedMessage();
            // Some exceptions have no message, so a fixed text keeps errorMessage non-empty and
            // the failure visible to callers.
            if (errorMessage == null) {
                errorMessage = "Unknown Error";
            }
            if (url != null) {
                Log.e(TAG, "Failed to connect to " + url.toString());
            }
            else {
                Log.e(TAG, "Failed to connect to camera, URL is null");
            }
            Log.e(TAG, errorMessage, ex);
        }

        // Recorded on failure too, so a download that times out reports a runtime of at least
        // about 4000 ms.
        this.runtime = System.currentTimeMillis() - this.startTime;

        return bitmap;
    }

    public long getTotalRunningTime() {
        return (System.currentTimeMillis() - this.startTime);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        state = STATE_POST;
        if (taskListener != null) {
            // The result is stored only while a listener is attached.
            result = bitmap;
            this.taskListener.taskComplete(this);
        }
        state = STATE_COMPLETE;
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        state = STATE_COMPLETE;
        super.onCancelled(bitmap);
    }

    @Override
    protected void onCancelled() {
        state = STATE_COMPLETE;
        super.onCancelled();
    }

}
