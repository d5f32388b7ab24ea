/*
 * Downloads the image at the first URL given to execute and decodes it off the UI thread. Then, on
 * the UI thread, it puts the bitmap into the assigned ImageView and reports completion to the
 * listener. Both the image view and the listener are used without a null check, so both must be
 * set before execute.
 */
package com.milalio.cbwmobile.application.view.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
    ImageView imageView;
    ITaskListener listener;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ITaskListener getListener() {
        return listener;
    }

    public void setListener(ITaskListener listener) {
        this.listener = listener;
    }

    protected Bitmap doInBackground(String... urls) {

        String stringUrl = urls[0];
        Bitmap bitmap = null;

        Log.i("Download Image", "Fetching Image " + stringUrl);

        try (InputStream inputStream = new URL(stringUrl).openStream()) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            // An exception may carry no message, which Log refuses.
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // A failed download passes null here, which clears the image view.
        imageView.setImageBitmap(result);
        listener.taskComplete(this);
    }
}
