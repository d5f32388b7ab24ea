/*
 * Base activity for the app's screens. It places each screen's layout inside a shared header and
 * footer frame and offers helpers for the title, the header buttons, toasts, menu navigation and
 * analytics screen tracking. onCreate calls generateFramework, which fetches the framework, builds
 * it when it is not yet ready, and opens the private internal preferences. The start, resume,
 * pause and stop callbacks then forward to the framework. Header and footer helpers look views up
 * by id, so they work only after setContentView has run.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.milalio.cbwmobile.application.CBWFramework;
import com.milalio.cbwmobile.application.CBWFrameworkLoader;
import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.IFramework;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Subclasses must call super.onCreate before touching framework or getInternalSharedPreferences,
 * because both are set only in generateFramework.
 */
public abstract class AbstractCBWActivity extends AppCompatActivity {
	public static final String SHARED_PREFS_INTERNAL_STATE = "cbw_internal_state";
	public static final String EXTRA_REQUEST = "ExtraRequestData";
	public static final String EXTRA_FRAMEWORK = "ExtraFramework";
	public static final String EXTRA_CAMERA_ID = "cameraId";
	public static final String EXTRA_LOCATION_ID = "locationId";
	public static final String EXTRA_PETS = "ExtraPets";
	public static final String EXTRA_MODE = "ExtraMode";
	/**
	 * Carries one of the UX_PATH_* values; the profile menu sends UX_PATH_NONE and the locations
	 * menu sends UX_PATH_LOCATION.
	 */
	public static final String EXTRA_UXPATH = "ExtraUxPath";
	public static final String EXTRA_PET_ID = "ExtraPetID";
	
	public static final String UX_PATH_RESERVATION = "PathReservation";
	public static final String UX_PATH_CAMERA = "PathCamera";
	public static final String UX_PATH_LOCATION = "PathLocation";
	public static final String UX_PATH_NONE = "PathNone";
	
	/**
	 * Key under which the camera detail screen keeps the selected camera id in the internal
	 * preferences; pressing back there removes it.
	 */
	public static final String SHARED_PREFERENCE_CAMERA = "current_camera";
	
	/**
	 * Passed to framework.setIsDebug on every generateFramework call.
	 */
	public static final boolean IS_DEBUG = false;
	
	/** The ux Path. */
	protected String uxPath;
	
	// ANALYTICS
	
	/** The tracker. */
	private Tracker mTracker;
	
	//FRAMEWORK
	
	/** The framework. */
	IFramework framework;
	
	/** The internal shared preferences. */
	SharedPreferences internalSharedPreferences;
	
	//LIFECYCLE
	
	/** Sets the content view inside the global header/footer layout. */
	@Override
	public void setContentView(int layoutResID) {
		// The global frame becomes the real content view. The requested layout is inflated against
		// globalContent without attaching, so its root layout params are read for a RelativeLayout
		// parent, and then it is added by hand.
		super.setContentView(R.layout.global_header_footer);
		RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.globalContent);
		LayoutInflater inflater = getLayoutInflater();
		View decor = inflater.inflate(layoutResID, rlContent, false);
		rlContent.addView(decor);
		// Every screen except home gets the blurred pattern background, set on the first child of
		// android.R.id.content, which is the root of the global frame.
		if (getClass() != CBWHomeActivity.class){
			ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
			ViewGroup childLayout = (ViewGroup)container.getChildAt(0);
			childLayout.setBackgroundResource(R.drawable.cbw_background_pattern_white_blur);
		}
	}
	
	/** Flashes a message in the message bar. */
	protected void showWarning(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Hide the title bar. */
	protected void hideTitleBar() {
		// Returns null, and this throws, if setContentView has not yet installed the global frame.
		View view = findViewById(R.id.layoutGlobalHeader);
		view.setVisibility(View.GONE);
	}
	
	/** Hide menu. */
	protected void hideMenu() {
		View view = findViewById(R.id.layoutGlobalFooter);
		view.setVisibility(View.GONE);
	}

	/** Show title buttons. */
	protected void showTitleButtons() {
		LinearLayout layoutGlobalButtons = (LinearLayout) findViewById(R.id.layoutGlobalButtons);
		layoutGlobalButtons.setVisibility(View.VISIBLE);
	}
	
	/** Hide title buttons. */
	protected void hideTitleButtons() {
		LinearLayout layoutGlobalButtons = (LinearLayout) findViewById(R.id.layoutGlobalButtons);
		layoutGlobalButtons.setVisibility(View.GONE);
	}

	/** Assigns text to the title bar. Applies to current activity. */
	protected void setTitle(String text)
	{
		// The text is upper-cased, then each ® is wrapped in sup and small tags so it renders
		// raised and smaller. For example, "Cam®" becomes "CAM<sup><small>®</small></sup>".
		// Because the whole string is parsed as HTML, any < or & in a name is read as markup.
		String formattedText = text.toUpperCase();
		formattedText = formattedText.replace("\u00ae", "<sup><small>\u00ae</small></sup>");
		Spanned title = null;
		// The overload that takes flags exists from API 24; older devices use the single-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{
		    title = Html.fromHtml("" + formattedText,Html.FROM_HTML_MODE_LEGACY);
		}else 
		{
		    title = Html.fromHtml("" + formattedText);
		}
		TextView txtGlobalHeader = (TextView) findViewById(R.id.txtGlobalHeader);
		txtGlobalHeader.setText(title);
	}
	
	/** Add button. */
	protected void addButton(Button button) {
		LinearLayout layoutGlobalButtons = (LinearLayout) findViewById(R.id.layoutGlobalButtons);
		layoutGlobalButtons.addView(button);
	}
	
	/** Add button. */
	protected void addButton(ImageButton button) {
		LinearLayout layoutGlobalButtons = (LinearLayout) findViewById(R.id.layoutGlobalButtons);
		layoutGlobalButtons.addView(button);
	}

	/** Do on home. */
	public void onMenuHome(View view) {
		showHome();
	}

	/** Do on profile. */
	public void onMenuProfile(View view) {
		Intent intent = new Intent(this, CBWProfileActivity.class);
		// With CLEAR_TOP, if the profile screen is already in the task, the activities above it
		// are finished instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_UXPATH, AbstractCBWActivity.UX_PATH_NONE);
		startActivity(intent);
	}
	
	/** Do on locations. */
	public void onMenuLocations(View view) {
		Intent intent = new Intent(this, CBWLocationListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_UXPATH, AbstractCBWActivity.UX_PATH_LOCATION);
		startActivity(intent);
	}

	/** Show home. */
	protected void showHome() {
		Intent intent = new Intent(this, CBWHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/** Returns the internal shared preferences. */
	protected SharedPreferences getInternalSharedPreferences() {
		return this.internalSharedPreferences;
	}

	/** Tracks the view. */
	protected void trackView(String screenName)
	{
		// The tracker is fetched from the application on the first call and reused afterwards.
		if (mTracker == null) {
			CBWApplication application = (CBWApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.v("Analytics", "Screen: " + screenName);
	}

	/** Generate framework. */
	protected void generateFramework()
	{
		//FRAMEWORK
		this.framework = CBWFramework.getInstance(getApplicationContext());
		this.framework.setIsDebug(IS_DEBUG);
		// STATE_READY means the framework has already been built.
		if (framework.getState() != AbstractFramework.STATE_READY){
			// The framework is built and then post-built, only when it is not already ready, so a
			// framework that is already built is not built again.
			CBWFrameworkLoader frameworkLoader = new CBWFrameworkLoader(this.framework);
			frameworkLoader.buildFramework();
			frameworkLoader.postBuild();
		}
		//END FRAMEWORK

		this.internalSharedPreferences = getSharedPreferences(SHARED_PREFS_INTERNAL_STATE, MODE_PRIVATE);
	}

	/** Checks whether a string is empty. */
	protected boolean isEmpty( final String s ) {
		// Null and "" count as empty; a whitespace-only string such as " " does not.
		return s == null || s.isEmpty();
	}

	//
	// Life Cycle
	//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super runs first, so the framework and preferences are ready by the time a subclass's
		// onCreate continues after its own super call.
		super.onCreate(savedInstanceState);
		generateFramework();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// framework is set only by generateFramework; if it is unset, the forwarding call is
		// skipped rather than failing.
		if (this.framework != null)
		{
			this.framework.onFrameworkStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.framework != null)
		{
			this.framework.onFrameworkResume();
		}
	}

	@Override
	protected void onPause() {
		// The platform pause runs first, then the framework is told to pause.
		super.onPause();
		if (this.framework != null)
		{
			this.framework.onFrameworkPause();
		}
	}

	@Override
	protected void onStop() {
		// As in onPause, the platform stop runs first, then the framework is told to stop.
		super.onStop();
		if (this.framework != null)
		{
			this.framework.onFrameworkStop();
		}
	}

	/** Get the pixels from DPs. */
	protected int getPixesFromDps(int dps){
		  // Get the screen's density scale
		  final float scale = this.getResources().getDisplayMetrics().density;
		  // Convert the dps to pixels, based on density scale
		  // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 1.5
		  // gives 15 px and 3 dp at 1.5 gives 4.5 + 0.5 = 5 px.
		  return (int) (dps * scale + 0.5f);
	}
}
