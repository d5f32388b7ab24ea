/*
 * Shows a camera as a still image refreshed about once a second with a cross-fade, using the first
 * two ImageView children of a FrameLayout. A Timer started in the constructor fires every 1000 ms
 * and posts update onto the main looper. update copies the current frame from top into bottom and
 * starts a DownloadImageTask that loads the next frame into top. When that task reports back
 * through taskComplete, top fades in over the copy, and the fade's listener hides bottom and sets
 * status back to READY. status gates startFetch, so a new fetch starts only after the previous
 * fetch and its fade are finished.
 */
package com.milalio.cbwmobile.application.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class StaticImageCameraView implements ITaskListener {

    public static final int READY = 0;
    public static final int FETCHING = 1;
    public static final int ANIMATING = 2;
    private static final String TAG = "StaticImageCameraView";

    protected ImageView top;
    protected ImageView bottom;
    protected DownloadImageTask downloadImageTask;
    protected Animation fadeInAnimation;
    protected Timer timer;
    protected int status = READY;
    protected String cameraUrl;
    protected Context context;

    public StaticImageCameraView(FrameLayout parent, final Context ctx) throws Exception {

        context = ctx;

        View child;
        // Children are scanned in order: the first ImageView becomes top, the second becomes
        // bottom, and the scan stops there.
        for(int i=0;i< parent.getChildCount();i++) {
            child = parent.getChildAt(i);
            if (child instanceof ImageView) {
                if (top == null) {
                    top = (ImageView)child;
                }
                else {
                    if (bottom == null) {
                        bottom = (ImageView)child;
                        break;
                    }
                }
            }
        }

        // Construction fails when the layout holds fewer than two ImageView children.
        if (top == null || bottom == null) {
            throw new Exception("StaticImageCameraView requires two image views");
        }

        top.setBackgroundColor(Color.CYAN);
        bottom.setBackgroundColor(Color.WHITE);

        // The first task is prepared here; startFetch replaces it once it has been used.
        downloadImageTask = new DownloadImageTask();
        downloadImageTask.setListener(this);
        downloadImageTask.setImageView(top);

        // A one-second fade from transparent to opaque whose listener drives status, setting
        // ANIMATING when it starts and READY when it ends, which allows the next fetch.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                status = ANIMATING;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.GONE);
                status = READY;
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        timer = new Timer();
        // The Timer thread must not touch views, so each tick posts update to the main thread; the
        // first tick comes at once, then one every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Handler handler = new Handler(ctx.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 0, 1000);
    }

    public void setCameraUrl(String cameraUrl) { this.cameraUrl = cameraUrl; }
    public String getCameraUrl() { return cameraUrl; }

    /**
     * Shows the view on a gray background and replaces its layout params with a fixed 100 by 100
     * size and a weight.
     */
    protected void decorateImage(ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        iv.setBackgroundColor(Color.GRAY);
        iv.setLayoutParams(
            new LinearLayout.LayoutParams(100, 100, 17));
    }

    public void update() {
        // Until top shows a fetched frame (none yet, or a failed download cleared it) there is
        // nothing to copy, and only the fetch starts.
        Bitmap topBitmap = top.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)top.getDrawable()).getBitmap() : null;
        if (topBitmap != null) {
            // A mutable copy goes into bottom, so the old frame stays on screen while top is
            // replaced and fades in.
            Bitmap topCopy = topBitmap.copy(topBitmap.getConfig(), true);
            bottom.setImageBitmap(topCopy);
            bottom.setVisibility(View.VISIBLE);
        }
        top.setVisibility(View.VISIBLE);
        startFetch();
    }

    public void startFetch() {
        // A tick that arrives during a fetch or a fade only logs, so a slow camera skips ticks
        // rather than stacking downloads.
        if (status == READY) {
            status = FETCHING;
            // An AsyncTask can only run once, so a used one is replaced
            if (downloadImageTask.getStatus() != AsyncTask.Status.PENDING) {
                downloadImageTask = new DownloadImageTask();
                downloadImageTask.setListener(this);
                downloadImageTask.setImageView(top);
            }
            downloadImageTask.execute(cameraUrl);
        }
        else {
            Log.w(TAG, "Cannot fetch image, fetch has already begun.");
        }
    }

    @Override
    public void taskComplete(Object finishedTask) {
        Log.i(TAG, "Task Complete");
        // The view stays fully opaque, since the fade's own alpha, from 0 up, multiplies it; the
        // fade reveals the new frame over the copy in bottom, and onAnimationEnd hides bottom.
        top.setAlpha(1.0f);
        top.setVisibility(View.VISIBLE);
        top.startAnimation(fadeInAnimation);
    }

}
