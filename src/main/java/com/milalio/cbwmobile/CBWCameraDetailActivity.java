package com.milalio.cbwmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Camera;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.CameraHelper;
import com.milalio.cbwmobile.application.service.persistence.helpers.LocationHelper;
import com.milalio.cbwmobile.application.view.camera.CameraArrayAdapter;
import com.milalio.cbwmobile.application.view.camera.StaticImageVideoController;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.service.date.SwivelDateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Display the details of a camera.
 */
public class CBWCameraDetailActivity extends AbstractCBWActivity 
{
	/** Tag for logging. */
	public static final String TAG = "CBWCameraDetailActivity";

	public static final int INTENT_RESULT_CODE_REPORT = 1;
	
	/** The camera. */
	protected Camera camera;

	/** The camera id. */
	protected String cameraId;
	
	/** The location. */
	protected Location location;
	
	/** The list that contains all of the cameras. */
	protected ArrayList<Camera> cameras;
	
	/** The viewing status. */
	protected int status = -1;
	
	/** The current uxPath. */
	protected String uxPath;
	
	/** The list of cameras. */
	protected ListView listView;
	
	/** The camera arrayadapter. */
	protected CameraArrayAdapter adapter;
	
	/** The landscape layout params. */
	protected ViewGroup.LayoutParams landscapeLayoutParams;

	/** The portrait layout params. */
	protected ViewGroup.LayoutParams portraitLayoutParams;

	/** The controller. */
	protected StaticImageVideoController staticImageVideoController;

	/** The default subtitle height. */
	protected int defaultSubtitleHeight;
	
	/** The full screen video view. */
	protected VideoView videoView;

	public static final int STATUS_STATIC_IMAGE = 1, STATUS_VIDEO = 2, STATUS_CLOSED = 3;
	
	
	/** Interval between open/close status checks, in milliseconds. */
	public static final int OPEN_CLOSE_INTERVAL = 15000;
    
    /** The timer. */
    Handler timerHandler = new Handler();
 
    /**
     * Re-posts itself every OPEN_CLOSE_INTERVAL ms so the open/closed check repeats until onPause
     * removes it; onResume posts it again.
     */
    Runnable timerRunnable = new Runnable() {
 
        @Override
        public void run() {
            updateStatus();
            timerHandler.postDelayed(this, OPEN_CLOSE_INTERVAL);
        }
    };
    
	/** The video ready handler. */
	Handler videoReadyTimerHandler = new Handler();
	/**
	 * Fires once after the video is prepared; if playback has not already been switched to, it
	 * shows the video full size.
	 */
	Runnable videoReadyTimerRunnable = new Runnable()
	{
        @Override
        public void run() {
        	if (status != STATUS_VIDEO){
        		// Switch to full screen
        		videoReadyTimerHandler.removeCallbacks(videoReadyTimerRunnable);
        		openVideo();
        	}
        }
    };

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbwcamera_detail);
		Bundle extras = getIntent().getExtras();
		if (extras != null)  {
			uxPath = extras.getString(EXTRA_UXPATH);
			cameraId = extras.getString(EXTRA_CAMERA_ID);
		}
		// A camera id saved in preferences overrides the one in the intent extras, so an app
		// restart returns to the last viewed camera until back is pressed.
		String sharedCameraId = getInternalSharedPreferences().getString(SHARED_PREFERENCE_CAMERA, null);
		if (sharedCameraId != null && !TextUtils.isEmpty(sharedCameraId)){
			cameraId = sharedCameraId;
		}
		
		IPersistentService persistentService = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
		CameraDAO cameraDAO = (CameraDAO) persistentService.getDAO("CameraDAO");
		LocationDAO locationDAO = (LocationDAO) persistentService.getDAO("LocationDAO");
		camera = cameraDAO.getById(this.cameraId);
		// Without a camera the screen cannot work; the activity finishes early and every later
		// step assumes camera is non-null.
		if (camera == null) {
			showWarning("Internal error. Cannot view camera.");
			super.onBackPressed();
			return;
		}
		
		// If camera exists, then locationId can safely be used.
		if (camera != null){
			cameras = cameraDAO.getByLocationId(camera.getLocationId());
			CameraHelper.sort(cameras);
			location = locationDAO.getById(camera.getLocationId());
		}
		else
		{
			cameras = new ArrayList<Camera>();
		}
		
		// The adapter holds the same list as cameras, so click positions map directly to
		// cameras.get(position).
		this.adapter = new CameraArrayAdapter(this, R.layout.listview_item_camera, 2, cameras);
		this.adapter.setSelectedCameraId(this.camera.getId());
		this.listView = (ListView)findViewById(R.id.lvCameras);
		listView.setAdapter(adapter);
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Camera camera = cameras.get(position);
				adapter.setSelectedCameraId(camera.getId());
				adapter.notifyDataSetChanged();
				onCameraSelect(camera, location);
			}
		});

		// Set up the image switcher.
		ImageSwitcher switcher = (ImageSwitcher) findViewById(R.id.switcher);
		// The switcher's XML params are kept for portrait; landscape swaps in match-parent params.
		this.portraitLayoutParams = switcher.getLayoutParams();
		this.landscapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Set up the subtitle.
		TextView txtSubtitle = (TextView)findViewById(R.id.txtSubtitle);
		ViewGroup.LayoutParams layoutParams = txtSubtitle.getLayoutParams();
		// The subtitle's original height is remembered because setSubtitle rebuilds its layout
		// params with this height.
		this.defaultSubtitleHeight = layoutParams.height;

		this.staticImageVideoController = new StaticImageVideoController(this);
		this.staticImageVideoController.setImageSwitcher(switcher);
		this.staticImageVideoController.setTxtSubtitle(txtSubtitle);

		MediaController mediaController= new MediaController(this);
		mediaController.setVisibility(View.GONE);
		// videoView is still null at this point, so the media controller is anchored to nothing;
		// it is also hidden.
		mediaController.setAnchorView(this.videoView);

		this.videoView = (VideoView)findViewById(R.id.videoView);
		this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "Error what= " + what + " extra= " + extra);
				// Returning true marks the error handled, so VideoView shows no error dialog and
				// does not call its completion listener.
				if (status == STATUS_VIDEO && extra != Integer.MIN_VALUE) {
					Log.e(TAG, "Restarting the camera.");
					restartCamera();
				}
				return true;
			}
		});

		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (status != STATUS_VIDEO){
					// A partial wake lock keeps the CPU running during playback; the 12 s delay
					// gives the stream time to buffer while static images show.
					mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    				// Send timer to check switch to full screen.
    				videoReadyTimerHandler.postDelayed(videoReadyTimerRunnable, 12000);
				}
			}
		});
		
		// Selecting the camera sets up the image and video sources, which updateStatus may then
		// stop or restart.
		onCameraSelect(camera, location);
		
		// Status needs to be set after the cameras are set.
		updateStatus();
		// Now you can check the status of the cameras.
		timerHandler.postDelayed(timerRunnable, OPEN_CLOSE_INTERVAL);

		// The layout is chosen from the orientation at creation time only.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitMode();
		}
		else {
			landscapeMode();
		}
		
		// Set up report button.
		ImageButton btnIssue =  new ImageButton(this);
		btnIssue.setImageResource(R.drawable.top_nav_report_cam_issue_icon_white);
        btnIssue.setBackgroundColor(Color.TRANSPARENT);
		addButton(btnIssue);
		btnIssue.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	showReportIssue();
		    }
		});
		setTitle(this.camera.getName());
	}

	/** Updates the open/closee status of the cameras. */
	public void updateStatus() {
		// Cameras with a hashed password skip the opening-hours check and always show static
		// images.
		if (this.camera != null && !TextUtils.isEmpty(this.camera.getHashedPassword())){
			// No time checks. Just show the image.
			openStaticImage();
		}
		else{
			SwivelDateService swivelDateService = (SwivelDateService) this.framework.getServiceByName("SwivelDateService");
			TimeZone android = TimeZone.getDefault();
			// The day of week is computed in the location's time zone, so a site open on its local
			// Monday is judged as Monday even when the device is in another zone.
			TimeZone cambow = TimeZone.getTimeZone(location.getLocale());
			Date date = swivelDateService.getNow();
			int dayOfWeek = swivelDateService.getDayOfWeek(swivelDateService.modifyDateFromTimezoneToTimezone(date, android, cambow));
			String hoursOfOperation = LocationHelper.getOpenClose(dayOfWeek, this.location);
			try {
				// The hours are laid on the location's own calendar day, the day they were read for.
				boolean isOpen = swivelDateService.isOpen(swivelDateService.getHoursOfOperation(hoursOfOperation,
						swivelDateService.modifyDateFromTimezoneToTimezone(date, android, cambow), cambow, android), date);
				// Only transitions act: reopening from closed reselects the camera, and closing
				// happens once; a steady state leaves playback untouched.
				if (isOpen && this.status == STATUS_CLOSED){
					restartCamera();
				}
				else if (!isOpen && this.status != STATUS_CLOSED){
					closeCamera();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error checking date.", e);
				// Error
				this.staticImageVideoController.showErrorSubtitle(e.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the periodic status check while paused; onResume posts it again.
		this.timerHandler.removeCallbacks(this.timerRunnable);
		this.staticImageVideoController.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.staticImageVideoController.play();
		this.timerHandler.removeCallbacks(this.timerRunnable);
		this.timerHandler.postDelayed(this.timerRunnable, OPEN_CLOSE_INTERVAL);
	}

	/** Run when a camera is selected. */
	public void onCameraSelect(Camera camera, Location location) {
		// The picked camera becomes the one the status checks, subtitle and report work on.
		this.camera = camera;
		// The previous camera's video, and its pending switch to full screen, end here.
		this.videoReadyTimerHandler.removeCallbacks(this.videoReadyTimerRunnable);
		this.videoView.stopPlayback();
		String source = camera.getSource();	
		String sourceType = camera.getSourceType();
		String imageUrl, videoUrl;
		// The source type is matched case-insensitively; any other type leaves the previous media
		// in place but still resizes, retitles and saves the id.
		if (sourceType.equalsIgnoreCase("imageCrossfade")) {
			this.staticImageVideoController.stop();
			this.staticImageVideoController.setImageUrl(source);
			this.staticImageVideoController.setDefaultSubtitle(camera.getSubtitle());
			openStaticImage();
		}
		else if (sourceType.equalsIgnoreCase("videoWithFallback")) {
			// A video-with-fallback source holds "imageUrl;videoUrl"; fewer than two parts throws
			// ArrayIndexOutOfBoundsException.
			String sources[] = source.split(";");
			imageUrl = sources[0];
			videoUrl = sources[1];

			// Start the image switcher (static images). 
			this.staticImageVideoController.stop();
			this.staticImageVideoController.setImageUrl(imageUrl);
			this.staticImageVideoController.setDefaultSubtitle(camera.getSubtitle());
			
			// Open video portion.
			this.videoView.setVideoURI(Uri.parse(videoUrl));
			openStaticImageBeforeVideo();
		}

		// Height is 9/16 of the screen width, e.g. a 1080 px wide screen gives a 607 px tall
		// camera area.
		setSizeWithRatio(9.0 / 16);
		
		// Set the title
		setTitle(camera.getName());
		
		// Set the id of the currently zoomed view as persistent for the app.
		SharedPreferences.Editor preferenceEditor = getInternalSharedPreferences().edit();
		preferenceEditor.putString(SHARED_PREFERENCE_CAMERA, camera.getId());
		// commit writes synchronously so the saved camera id is on disk before the screen can be
		// killed.
		preferenceEditor.commit();
		trackView(String.format("Camera - %s - %s", location.getName(), camera.getName()));
	}

	/** Display in landscape mode. */
	public void landscapeMode() {
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		imageSwitcher.setLayoutParams(this.landscapeLayoutParams);
		this.listView.setVisibility(View.INVISIBLE);
		hideTitleBar();
		hideMenu();
	}

	/** Display in portrait mode. */
	public void portraitMode() {
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		imageSwitcher.setLayoutParams(this.portraitLayoutParams);
		this.listView.setVisibility(View.VISIBLE);
	}

    /** Restarts the camers. Only call this when the locatino is open. */
    public void restartCamera()
    {
        // Posted to the UI thread because onCameraSelect changes views.
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                onCameraSelect(camera, location);
            }
        });
    }
    
	/** Sets the size with aspec ratio. */
	public void setSizeWithRatio(double ratio)
	{
		ImageView imgClosed = (ImageView)findViewById(R.id.imgClosed);
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		RelativeLayout cameraLayout = (RelativeLayout)findViewById(R.id.cameraLayout);
	    Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    // Floor keeps the height from rounding up past the exact ratio.
	    int height = (int) Math.floor(size.x * ratio);
	    LinearLayout.LayoutParams param =  new LinearLayout.LayoutParams(size.x, height);
	    cameraLayout.setLayoutParams(param);
	    RelativeLayout.LayoutParams switcherParam = new RelativeLayout.LayoutParams(size.x, height);
	    imageSwitcher.setLayoutParams(switcherParam);
	}
	
	/** Open the images. */
	public void openStaticImage() {
		this.staticImageVideoController.play();
		ImageView imgClosed = (ImageView)findViewById(R.id.imgClosed);
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		imageSwitcher.setVisibility(View.VISIBLE);
		this.videoView.setVisibility(View.INVISIBLE);
		imgClosed.setVisibility(View.INVISIBLE);
		this.status = STATUS_STATIC_IMAGE;
		this.staticImageVideoController.setOverwriteSubtitle(true);
		setDefaultSubtitle();
	}
	
	/** Open the images. */
	public void openStaticImageBeforeVideo() {
		this.staticImageVideoController.play();
		ImageView imgClosed = (ImageView)findViewById(R.id.imgClosed);
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		imageSwitcher.setVisibility(View.VISIBLE);
		this.videoView.setVisibility(View.VISIBLE);
		imgClosed.setVisibility(View.INVISIBLE);
		// Status stays static-image while the video buffers, which lets the prepared listener and
		// the delayed runnable switch to video later.
		this.status = STATUS_STATIC_IMAGE;
		this.staticImageVideoController.setOverwriteSubtitle(false);
		setSubtitle("Buffering...");
	}
	
	/** Open the videoview. */
	public void openVideo() {	
		this.staticImageVideoController.stop();
		this.videoView.setVisibility(View.VISIBLE);
		this.videoView.start();
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		ImageView imgClosed = (ImageView)findViewById(R.id.imgClosed);
		imageSwitcher.setVisibility(View.INVISIBLE);
		imgClosed.setVisibility(View.INVISIBLE);
		this.status = STATUS_VIDEO;
		setDefaultSubtitle();
	}
	
	/** Close the images. */
	public void closeCamera() {
		this.staticImageVideoController.stop();
		// A playing or buffering video stops too, and gives way to the closed image.
		this.videoReadyTimerHandler.removeCallbacks(this.videoReadyTimerRunnable);
		this.videoView.stopPlayback();
		this.videoView.setVisibility(View.INVISIBLE);
		ImageView imgClosed = (ImageView)findViewById(R.id.imgClosed);
		ImageSwitcher imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		imageSwitcher.setVisibility(View.INVISIBLE);
		imgClosed.setVisibility(View.VISIBLE);
		this.staticImageVideoController.hideLoading();
		// Setting closed lets updateStatus restart the camera once the location reopens.
		this.status = STATUS_CLOSED;
	}
	
	/** Show report issue.  */
	public void showReportIssue() 
	{
		Intent intent = new Intent(this, CBWCameraReportActivity.class);
		intent.putExtra(EXTRA_UXPATH, AbstractCBWActivity.UX_PATH_CAMERA);
		intent.putExtra(EXTRA_CAMERA_ID, this.camera.getId());
		intent.putExtra(EXTRA_LOCATION_ID, this.location.getId());
		startActivityForResult(intent, INTENT_RESULT_CODE_REPORT);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onBackPressed() 
	{
		// Remove the current camera when the user hits the back unless they already exited.
		SharedPreferences.Editor preferenceEditor = getInternalSharedPreferences().edit();
		// Backing out clears the saved camera id so the next launch uses the id from the intent
		// instead.
		preferenceEditor.remove(SHARED_PREFERENCE_CAMERA);
		preferenceEditor.commit();
		super.onBackPressed();
	}

	/** Sets the default subtitle for this time zone / site. */
	public void setDefaultSubtitle() {
		String subitle = camera.getSubtitle();
		if (subitle == null || subitle.isEmpty()) {
			TextView txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
			txtSubtitle.setVisibility(View.INVISIBLE);
		}
		else {
			setSubtitle(subitle);
		}
	}

	/** Sets the subtitle. */
	public void setSubtitle(String subtitle) {
		TextView txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
		if (txtSubtitle == null){
			return;
		}
		// The subtitle is reset to full width and its remembered height because showing it again
		// must undo any earlier hiding or resizing.
		txtSubtitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.defaultSubtitleHeight));
		txtSubtitle.setVisibility(View.VISIBLE);
		txtSubtitle.setBackgroundColor(0x99000000);
		txtSubtitle.setTextColor(0xffffffff);
		txtSubtitle.setHeight(this.defaultSubtitleHeight);
		txtSubtitle.setText(subtitle);
	}
}
