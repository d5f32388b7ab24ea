/*
 * Shows one location's details and offers actions on it: cameras, reservations, a phone call, a
 * map and a favorite toggle. onCreate reads the location id from the extras, loads the Location
 * through LocationDAO, builds the favorite toggle and fills the views through populateView. A call
 * needs the CALL_PHONE permission: onPhoneClick calls at once if it is granted, otherwise it
 * explains the need in an OK/Cancel dialog and requests it on OK. onRequestPermissionsResult then
 * places the call when it is granted. onAddressClick opens the formatted address in a maps
 * activity.
 */
package com.milalio.cbwmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.LocationHelper;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;

public class CBWLocationDetailActivity extends AbstractCBWActivity {

    public final static String TAG = "CBWLocationDetailAct";

    protected String uxPath;
    protected String locationId;

    /**
     * Loaded once in onCreate; every action and button handler reads it.
     */
    protected Location location;
    protected UserPreferencesDAO userPreferencesDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwlocation_detail);

        setTitle("HAPPY TAILS®");

        Bundle extras = getIntent().getExtras();
        if( extras != null )
        {
            uxPath = extras.getString("ExtraUxPath");
            locationId = extras.getString("locationId");
        }

        IPersistentService s = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        LocationDAO dao = (LocationDAO)s.getDAO(LocationDAO.class.getSimpleName());
        location = dao.getById(locationId);
        userPreferencesDAO = (UserPreferencesDAO)s.getDAO(UserPreferencesDAO.class.getSimpleName());

        // Rig up Camera Button
        ((ImageButton)findViewById(R.id.btnCameras)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { showCameras(); }
                });

        // Rig up Reservation Button
        ((ImageButton)findViewById(R.id.btnReservations)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { showReservations(); }
                });

        ((ImageButton)findViewById(R.id.btnPhone)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { onPhoneClick(view); }
                });

        // The toggle starts from the stored preference, and each click writes the new state
        // straight to the user preferences DAO.
        boolean isFavorite = userPreferencesDAO.isFavoriteLocation(location);
        ToggleButton btnFavorite = new ToggleButton(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 21);
        lp.width = 88;
        lp.height = 88;
        btnFavorite.setLayoutParams(lp);
        btnFavorite.setText("");
        btnFavorite.setTextOff("");
        btnFavorite.setTextOn("");
        btnFavorite.setChecked(isFavorite);
        btnFavorite.setBackgroundResource(R.drawable.button_favorite);
        addButton(btnFavorite);
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton tb = (ToggleButton)v;
                // The button has already flipped when onClick runs, so checked means the user has
                // just added the favorite.
                boolean checked = tb.isChecked();
                if(checked) {
                    userPreferencesDAO.addFavoriteLocation(location);
                }else{
                    userPreferencesDAO.removeFavoriteLocation(location);
                }
            }
        });


        populateView(location);
        trackView(String.format("Location - %s",location.getName()));
    }


    protected void populateView(Location loc){

        TextView txtName = findViewById(R.id.txtName);
        txtName.setText(loc.getName());

        TextView txtPhone = findViewById(R.id.txtPhone);
        txtPhone.setText(loc.getPhoneNumber());

        TextView txtAddress = findViewById(R.id.txtAddress);
        txtAddress.setText(LocationHelper.formatAddress(loc));

        TextView txtDetails = findViewById(R.id.txtDetails);
        // Notes are rendered as HTML, and the registered mark, as a literal or as the entity, is
        // wrapped to show raised and small, e.g. "Camp®" becomes
        // "Camp<sup><small>®</small></sup>"; the second replace looks only for the entity form, so
        // the first replace's output is not wrapped twice.
        String html = loc.getNotes();
        html = html.replace("®","<sup><small>®</small></sup>");
        html = html.replace("&reg;","<sup><small>&reg;</small></sup>");

        // From API 24 the two-argument fromHtml is used with legacy mode; older releases only
        // offer the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDetails.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDetails.setText(Html.fromHtml(html));
        }

        // Show / Don't Show Icons
        int offerings = loc.getServicesOffered();

        ImageView img = findViewById(R.id.imgIconBoarding);
        if( (offerings & Brand.Service.OVERNIGHT_CAMP) == 0)
            img.setVisibility(View.GONE);

        img = findViewById(R.id.imgIconDaycare);
        if( (offerings & Brand.Service.DAY_CAMP) == 0)
            img.setVisibility(View.GONE);

        img = findViewById(R.id.imgIconTraining);
        if( (offerings & Brand.BEHAVIOR_BUDDIES) == 0)
            img.setVisibility(View.GONE);

        img = findViewById(R.id.imgIconGrooming);
        if( (offerings & Brand.Service.CAMP_SHOWER) == 0)
            img.setVisibility(View.GONE);

        img = findViewById(R.id.imgIconInHome);
        if( (offerings & Brand.HOME_BUDDIES) == 0)
            img.setVisibility(View.GONE);
    }

    protected void showCameras(){
        Intent intent = new Intent(this, CBWCameraListActivity.class);
        intent.putExtra("ExtraUxPath", "PathCamera");
        intent.putExtra("locationId", location.getId());
        startActivity(intent);
    }

    protected void showReservations(){
        Intent intent = new Intent(this, CBWServiceSelectionActivity.class);
        intent.putExtra("ExtraUxPath", "PathCamera");
        intent.putExtra("locationId", location.getId());
        startActivity(intent);
    }

    protected void callPhone(String number){

        // ACTION_CALL places the call without showing the dialer and needs CALL_PHONE; NEW_TASK is
        // required because the call is started from the application context rather than the
        // activity.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + number));
        try{
            getApplicationContext().startActivity(intent);
        }catch (Exception ex){
            Log.e(TAG,"Failed to make call",ex);
        }
    }

    protected void viewMap(String address){

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?q=" + address));
        // setClassName sends the intent to that one maps activity instead of letting the system
        // choose a handler.
        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * The request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CALL_PHONE = 1;


    public void onPhoneClick(View view){

        Log.d(TAG,"On Phone Click");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callPhone(location.getPhoneNumber());
        }else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Inside the anonymous listener this is the listener, so the activity is captured
                // in a final local for requestPermissions.
                final Activity thisActivity = this;
                showMessageOKCancel("We need your permission to call " + location.getName(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(thisActivity,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        PERMISSION_REQUEST_CALL_PHONE);
                            }
                        });
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CALL_PHONE:
                // grantResults can be empty when the request is interrupted; only the first entry
                // is checked because one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(location.getPhoneNumber());
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void onAddressClick(View view)
    {

        Log.d(TAG,"On Address Click");

        final String address = LocationHelper.formatAddressForUri(location);
        // With no address, null or empty, the tap does nothing.
        if( address != null && !address.isEmpty() ) {
            viewMap(address);
        }
    }

}
