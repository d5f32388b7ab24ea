/*
 * Plays a camera as video by repeatedly downloading still images and showing them through an
 * ImageSwitcher. Two Runnables posted on Handlers tied to the constructing thread's looper drive
 * it. The fetch runnable starts a DownloadBitmapTask every fetchInterval ms, and each finished
 * task adds its bitmap through taskComplete to a queue of at most BITMAP_QUEUE_MAX_SIZE. The image
 * runnable takes one bitmap every REFRESH_INTERVAL ms and shows it, retrying after errorInterval
 * when the queue is empty. Recent download runtimes tune fetchInterval between
 * DOWNLOAD_INTERVAL_MIN and DOWNLOAD_INTERVAL_MAX, and tasks running longer than
 * DOWNLOADER_MAX_RUNTIME are killed. setImageSwitcher must come before play.
 */
package com.milalio.cbwmobile.application.view.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.milalio.cbwmobile.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class StaticImageVideoController implements ViewSwitcher.ViewFactory, ITaskListener {

    /**
     * Size of the runtime ring buffer, and also the number of started downloads between interval
     * adjustments.
     */
    public static final int RECENT_RUNTIME_COUNT = 5;
    public static final int DOWNLOADER_MAX_RUNTIME = 4000;
    public static final int DOWNLOAD_INTERVAL_MIN = 750;
    public static final int DOWNLOAD_INTERVAL_MAX = 2000;
    public static final int BITMAP_QUEUE_MAX_SIZE = 5;
    public static final int REFRESH_INTERVAL = 1300;
    public static final String ERROR_MESSAGE_DEFAULT = "Error receiving image";
    private static final String TAG = "StaticImageVideoCntrl";
    AlertDialog progress_dialog;
    ProgressDialog progressDialog;
    protected int index = 0;
    protected int indexDownloads = 0;
    /**
     * Ring buffer indexed by the download count modulo 5; zero slots count as empty when
     * averaging.
     */
    protected final long[] recentRuntimes = new long[RECENT_RUNTIME_COUNT];
    protected Queue<Bitmap> bitmapQueue;
    protected Queue<AsyncTask> downloadTaskQueue;
    protected final int interval = REFRESH_INTERVAL;
    protected final int errorInterval = 650;
    /**
     * Starts at the minimum and is changed only by adjustFetchInterval.
     */
    protected int fetchInterval = DOWNLOAD_INTERVAL_MIN;
    protected boolean isRunning = true;
    protected String imageUrl;
    protected Runnable imageRunnable;
    protected Runnable fetchRunnable;
    protected Handler imageHandler = new Handler();
    protected Handler fetchHandler = new Handler();
    protected Context context;
    protected TextView txtSubtitle;
    protected int defaultSubtitleHeight;
    protected String defaultSubtitle;
    protected boolean overwriteSubtitle = true;

    public StaticImageVideoController(Context context) {
        this.context = context;
        bitmapQueue = new LinkedList<>();
        downloadTaskQueue = new LinkedList<>();

        // Lollipop and later get an AlertDialog with a custom layout, older versions a
        // ProgressDialog; only the matching field is built, and showLoading and hideLoading use
        // the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AlertDialog.Builder progress_dialog = new AlertDialog.Builder(this.context);
            progress_dialog.setCancelable(false);
            progress_dialog.setView(R.layout.camera_layout_loading_dialog);
            this.progress_dialog = progress_dialog.create();
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Please wait while we load the camera...");
        }
    }

    public boolean isOverwriteSubtitle() {
        return overwriteSubtitle;
    }

    public void setOverwriteSubtitle(boolean overwriteSubtitle) {
        this.overwriteSubtitle = overwriteSubtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Builds both runnables; play refuses to start until they exist.
     */
    public void setImageSwitcher(ImageSwitcher imageSwitcher) {
        setupImageSwitcher(imageSwitcher);
        setupImageFetcher();
    }

    public void setTxtSubtitle(TextView txtSubtitle) {
        // The layout's own height, since the view has not been measured yet.
        this.defaultSubtitleHeight = txtSubtitle.getLayoutParams().height;
        this.txtSubtitle = txtSubtitle;
    }

    public void setDefaultSubtitle(String defaultSubtitle) {
        this.defaultSubtitle = defaultSubtitle;
    }

    /**
     * Clears the runtime history and restarts both loops: fetching starts at once to fill the
     * queue, and the first frame is shown after one interval.
     */
    public void play() {
        if (imageHandler == null || imageRunnable == null) {
            Log.e(TAG, "Cannot play video without imageHandler and imageRunnable objects.");
            return;
        }
        if (fetchHandler == null || fetchRunnable == null) {
            Log.e(TAG, "Cannot play video without fetchHandler and fetchRunnable objects.");
            return;
        }
        showLoading();
        for (int i=0;i<RECENT_RUNTIME_COUNT;i++) {
            recentRuntimes[i] = 0;
        }
        isRunning = true;
        // Removing pending callbacks before posting stops a repeated play from running two copies
        // of a loop.
        imageHandler.removeCallbacks(imageRunnable);
        imageHandler.postDelayed(imageRunnable, interval);
        fetchHandler.removeCallbacks(fetchRunnable);
        fetchHandler.post(fetchRunnable);
        showDefaultSubtitle();
    }

    /**
     * Clearing isRunning makes any already-posted run return without reposting, and the forced
     * clean kills every task in flight, so none of their bitmaps is queued.
     */
    public void stop() {
        isRunning = false;
        imageHandler.removeCallbacks(imageRunnable);
        fetchHandler.removeCallbacks(fetchRunnable);
        bitmapQueue.clear();
        cleanDownloadTaskQueue(true);
        indexDownloads = 0;
        for (int i=0;i<RECENT_RUNTIME_COUNT;i++) {
            recentRuntimes[i] = 0;
        }
    }

    public void showLoading() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            progress_dialog.show();
        }
        else {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        // Dismissed, not hidden, so the dialog's window does not outlive the screen; showLoading
        // shows it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            progress_dialog.dismiss();
        }
        else {
            progressDialog.dismiss();
        }
    }

    
    @Override
    public View makeView() {

        ImageView imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        return imageView;
    }

    protected void setupImageSwitcher(final ImageSwitcher imageSwitcher) {

        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(100);

        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setDuration(100);

        imageSwitcher.setBackgroundColor(Color.BLACK);
        imageSwitcher.setInAnimation(fadeIn);
        imageSwitcher.setOutAnimation(fadeOut);
        imageSwitcher.setFactory(this);

        // Captured by the runnable; these point to the same queue and handler objects as the
        // fields.
        final Queue<Bitmap> internalBitmapQueue = bitmapQueue;
        final Handler internalHandler = imageHandler;

        imageRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    index++;
                    Bitmap bm;
                    // An empty queue logs and retries after errorInterval (650 ms), leaving the
                    // loading dialog up.
                    if (internalBitmapQueue.size() == 0) {
                        Log.w(TAG, "idx:" + index + ") The bitmap queue is empty " + this.toString());
                        internalHandler.postDelayed(this, errorInterval);
                        return;
                    }
                    bm = internalBitmapQueue.poll();
                    // Returning here posts no further run, so the display loop ends.
                    if (bm == null) {
                        return;
                    }
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
                    imageSwitcher.setImageDrawable(drawable);
                    internalHandler.postDelayed(this, interval);
                    // Dismissed after every frame shown; the first frame removes the dialog that
                    // play showed.
                    hideLoading();
                }
            }
        };
    }

    protected void setupImageFetcher() {

        final Handler internalHandler = fetchHandler;

        fetchRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    // Starts a download on every run, however many are still in flight;
                    // fetchInterval is read at each repost, so a retuned value applies to the next
                    // start.
                    fetchBitmapIntoQueue(imageUrl);
                    internalHandler.postDelayed(this, fetchInterval);
                }
            }
        };
    }

    protected void fetchBitmapIntoQueue(String imageUrl) {
        // Each task carries its sequence number and stays in downloadTaskQueue until it completes
        // or is killed.
        indexDownloads++;
        DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask();
        downloadBitmapTask.setDownloadIndex(indexDownloads);
        downloadBitmapTask.setTaskListener(this);
        downloadTaskQueue.add(downloadBitmapTask);
        downloadBitmapTask.execute(this.imageUrl);
    }

    @Override
    public synchronized void taskComplete(Object finishedTask) {

        downloadTaskQueue.remove(finishedTask);

        DownloadBitmapTask downloadBitmapTask = (DownloadBitmapTask) finishedTask;
        Bitmap result = downloadBitmapTask.getResult();
        if (result != null) {
            if (bitmapQueue.size() >= BITMAP_QUEUE_MAX_SIZE) {
                bitmapQueue.poll();
            }
            bitmapQueue.add(result);
        }

        // Updating recentRuntimes
        long runtime = downloadBitmapTask.getRuntime();
        // Only positive runtimes are recorded, and the slot comes from the latest started count
        // rather than this task's own index; for example, indexDownloads 7 writes slot 2.
        if (runtime > 0) {
            recentRuntimes[indexDownloads % RECENT_RUNTIME_COUNT] = runtime;
        }

        // Adjusting fetchInterval
        if (indexDownloads > RECENT_RUNTIME_COUNT) {
            if (indexDownloads % RECENT_RUNTIME_COUNT == 0) {
                adjustFetchInterval();
                cleanDownloadTaskQueue(false);
            }
        }

        String errorMessage = downloadBitmapTask.getErrorMessage();
        // Any failure shows the fixed error text instead of the exception's message; a success
        // restores the default subtitle.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            showErrorSubtitle(ERROR_MESSAGE_DEFAULT);
        }
        else {
            showDefaultSubtitle();
        }
    }

    /**
     * Kills tasks whose time since onPreExecute exceeds DOWNLOADER_MAX_RUNTIME, or every task when
     * forced; removal waits until after the loop because removing while iterating would throw
     * ConcurrentModificationException.
     */
    protected synchronized void cleanDownloadTaskQueue(boolean force) {
        ArrayList<DownloadBitmapTask> deleteTasks = new ArrayList<>();
        DownloadBitmapTask dbt;
        AsyncTask.Status status;
        long runtime;
        for(AsyncTask asyncTask: downloadTaskQueue) {
            dbt = (DownloadBitmapTask)asyncTask;
            status = dbt.getStatus();
            runtime = dbt.getTotalRunningTime();
            if (force || runtime > DOWNLOADER_MAX_RUNTIME) {
                dbt.kill();
                deleteTasks.add(dbt);
            }
        }
        for(DownloadBitmapTask task: deleteTasks) {
            downloadTaskQueue.remove(task);
        }
    }

    /**
     * Moves fetchInterval to the recent average, clamped to 750–2000 ms: an average of 1200 gives
     * 1200, 3000 gives 2000, and 500 gives 750. With no recorded runtimes the average is -1, which
     * falls to the 750 minimum.
     */
    protected void adjustFetchInterval() {
        long avgRecentRuntimes = getAverageRecentRuntime();
        if (avgRecentRuntimes > fetchInterval) {
            if (avgRecentRuntimes > DOWNLOAD_INTERVAL_MAX) {
                fetchInterval = DOWNLOAD_INTERVAL_MAX;
            }
            else {
                fetchInterval = (int)avgRecentRuntimes;
            }
        }
        else if (avgRecentRuntimes < fetchInterval) {
            if (avgRecentRuntimes < DOWNLOAD_INTERVAL_MIN) {
                fetchInterval = DOWNLOAD_INTERVAL_MIN;
            }
            else {
                fetchInterval = (int)avgRecentRuntimes;
            }
        }
    }

    /**
     * Averages only the nonzero slots with integer division; for example, 900 and 1100 with three
     * empty slots give 1000. Returns -1 when every slot is empty.
     */
    protected long getAverageRecentRuntime() {
        long avg = 0;
        long counter = 0;
        for (int i = 0; i < RECENT_RUNTIME_COUNT; i++) {
            if (recentRuntimes[i] > 0) {
                avg += recentRuntimes[i];
                counter++;
            }
        }
        if (counter > 0) {
            return avg / counter;
        }
        return -1;
    }

    public void showDefaultSubtitle() {
        // Does nothing when overwriting is off or no subtitle view was set; an empty default hides
        // the view but keeps its space.
        if (!overwriteSubtitle) {
            return;
        }
        if (txtSubtitle == null) {
            return;
        }

        if (defaultSubtitle == null || defaultSubtitle.isEmpty()) {
            txtSubtitle.setVisibility(View.INVISIBLE);
        }
        else {
            // The view's own params are resized, so they stay of the type its parent lays out.
            ViewGroup.LayoutParams layoutParams = txtSubtitle.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = defaultSubtitleHeight;
            txtSubtitle.setLayoutParams(layoutParams);
            txtSubtitle.setVisibility(View.VISIBLE);
            txtSubtitle.setBackgroundColor(0x99000000);
            txtSubtitle.setTextColor(Color.WHITE);
            txtSubtitle.setHeight(defaultSubtitleHeight);
            txtSubtitle.setText(defaultSubtitle);
        }
    }

    public void showErrorSubtitle(String message) {
        // Applied whether or not overwriteSubtitle is set; the error styling stays until
        // showDefaultSubtitle next runs.
        if (message == null) {
            return;
        }
        txtSubtitle.setVisibility(View.VISIBLE);
        txtSubtitle.setBackgroundColor(0x99FF0000);
        txtSubtitle.setTextColor(Color.WHITE);
        txtSubtitle.setText(message);
    }
}
