/*
 * Lists the active locations, grouped under state header entries, and opens a follow-up screen for
 * the tapped location based on the entry path in the "ExtraUxPath" extra. onCreate reads that
 * path, subscribes to the location DAO's "EVENT_DAO_UPDATE_COMPLETE" event and tracks a view name,
 * and onDestroy unsubscribes. onResume rebuilds the list from the DAO and shows a blocking wait
 * dialog if no locations are there yet. When the DAO later reports "location-data" complete,
 * handleEvent moves to the main thread, dismisses the dialog and rebuilds the list.
 */
package com.milalio.cbwmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.LocationHelper;
import com.milalio.cbwmobile.application.view.LocationArrayAdapter;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.core.service.persistent.dao.IEntityDAO;

import java.util.ArrayList;

public class CBWLocationListActivity extends AbstractCBWActivity implements IEventListener {

    private static final String TAG = "CBWLocationListAct";

    /**
     * Used only below Lollipop, and progress_dialog only on Lollipop and later, so exactly one of
     * the two is ever set on a given device.
     */
    ProgressDialog progress;
    AlertDialog progress_dialog;

    protected ListView listView;
    /**
     * Raw list holding the result of LocationHelper.modifyStateToFavorite after each refresh;
     * onResume uses its size to decide whether data is still loading.
     */
    protected ArrayList locations;
    /**
     * Mixes Location rows and String state headers in display order; it stays null until the first
     * refreshLocationList, and the same list backs the adapter and the click lookup.
     */
    protected ArrayList locationsAndStates;

    LocationArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwlocation_list);
        setTitle("Locations");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uxPath = extras.getString("ExtraUxPath");
        }

        IPersistentService dao_service = (IPersistentService ) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        IEntityDAO locationDao = (IEntityDAO) dao_service.getDAO("LocationDAO");

        //register to be notified of DAO changes, until onDestroy
        locationDao.addEventListener("EVENT_DAO_UPDATE_COMPLETE", this);

        locations = new ArrayList();
        listView = (ListView) this.findViewById(R.id.lstLocations);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position indexes the same list handed to the adapter, so row positions and
                // entries line up; String entries are state headers and only get logged when
                // tapped.
                Object obj = locationsAndStates.get(position);
                if (obj instanceof Location) {
                    Location loc = (Location)obj;
                    onLocationSelect(loc);
                }
                else if (obj instanceof String) {
                    Log.d(TAG, "State: " + obj);
                }
                else {
                    Log.w(TAG, "Unknown Object: " + obj.getClass());
                }
            }
        });

        // The entry path only changes the tracked view name; any unrecognised path falls back to
        // the plain "Location Listing".
        switch (uxPath) {
            case "PathCamera":
                trackView("Location Listing - camera-listing");
                break;
            case "PathReservation":
                trackView("Location Listing - request-reservation");
                break;
            case "PathLocation":
                trackView("Location Listing - location-detail");
                break;
            default:
                trackView("Location Listing");
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes from the same DAO and event used in onCreate, so update events no longer
        // reach this activity once it is destroyed.
        IPersistentService dao_service = (IPersistentService ) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        ((IEntityDAO) dao_service.getDAO("LocationDAO")).removeEventListener("EVENT_DAO_UPDATE_COMPLETE", this);
        super.onDestroy();
    }

    protected void onLocationSelect(Location location) {
        Intent intent;
        // Each known path starts its own screen with the location id under "locationId"; an
        // unrecognised path starts nothing.
        switch (uxPath){
            case "PathCamera":
                intent = new Intent(CBWLocationListActivity.this, CBWCameraListActivity.class);
                intent.putExtra("ExtraUxPath", "PathCamera");
                intent.putExtra("locationId", location.getId());
                startActivity(intent);
                break;
            case "PathReservation":
                intent = new Intent(CBWLocationListActivity.this, CBWServiceSelectionActivity.class);
                intent.putExtra("ExtraUxPath", "PathCamera");
                intent.putExtra("locationId", location.getId());
                startActivity(intent);
                break;
            case "PathLocation":
                intent = new Intent(CBWLocationListActivity.this, CBWLocationDetailActivity.class);
                intent.putExtra("ExtraUxPath", "PathCamera");
                intent.putExtra("locationId", location.getId());
                startActivity(intent);
                break;
        }
    }

    protected void showWaitDialog() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // AlertDialog.Builder.setView with a layout resource id exists only from API 21, so older
        // devices fall back to a ProgressDialog.
        if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(CBWLocationListActivity.this);
            builder.setCancelable(false);
            builder.setView(R.layout.locations_layout_loading_dialog);
            progress_dialog = builder.create();
            progress_dialog.show();
        }
        else
        {
            progress = new ProgressDialog(this);
            progress.setTitle("Loading");
            progress.setMessage("Waiting to load locations...");
            progress.show();
        }
    }

    protected void hideWaitDialog() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Takes the same SDK branch as showWaitDialog so it dismisses whichever dialog was
        // created; the null checks cover a hide that comes before any show.
        if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(progress_dialog != null)
            {
                progress_dialog.dismiss();
            }
        }
        else
        {
            if(progress != null){
                progress.dismiss();
            }
        }
    }

    @Override
    public void handleEvent(IEvent event) {
        switch (event.getName()) {
            case "EVENT_DAO_UPDATE_COMPLETE":
                // The event payload is cast to String, and only the "location-data" update
                // triggers a refresh.
                if (((String)event.getObject()).equals("location-data")) {
                    // The event may be delivered off the UI thread, so dismissing the dialog and
                    // rebuilding the adapter are posted to the main looper, where view changes
                    // must run.
                    Handler h = new Handler(getApplicationContext().getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            hideWaitDialog();
                            refreshLocationList();
                        }
                    });
                }
                break;
        }
    }

    protected void refreshLocationList() {
        IPersistentService service = (IPersistentService)framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        IEntityDAO locationDAO = (IEntityDAO) service.getDAO("LocationDAO");
        UserPreferencesDAO userPreferencesDAO = (UserPreferencesDAO)service.getDAO("UserPreferencesDAO");
        locations = locationDAO.getActive();

        ArrayList<Location> filtered_locations = new ArrayList<>();

        // Make sure we only list locations based on the path we came in on and only locations that
        // provide these services
        for (Location loc : (ArrayList<Location>)locations) {
            int service_mask = loc.getServicesOffered();
            if (uxPath.equalsIgnoreCase("PathCamera")) {
                // Keeps a location when its mask shares either of the two lowest bits: mask 5
                // gives 5 & 3 = 1 and is kept, mask 4 gives 4 & 3 = 0 and is dropped.
                if ((service_mask & 3) > 0) {
                    filtered_locations.add(loc);
                }
            }
            else {
                filtered_locations.add(loc);
            }
        }

        // Steps run in this order: marking favorites, then sorting filtered_locations in place,
        // then grouping the sorted list with state entries.
        locations = LocationHelper.modifyStateToFavorite(filtered_locations, userPreferencesDAO.getFavoriteIds());
        LocationHelper.sort(filtered_locations);

        // Add the state entries into the list
        locationsAndStates =  LocationHelper.organizeLocationsAndStates(filtered_locations);

        // A new adapter is built on every refresh and replaces the previous one on the list view.
        adapter = new LocationArrayAdapter(CBWLocationListActivity.this, R.layout.listview_item_location, R.layout.listview_header, locationsAndStates);
        listView.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        // Refreshing before the size check makes the check reflect current DAO data; an empty
        // result shows the wait dialog until the update-complete event hides it and refreshes
        // again.
        refreshLocationList();

        if (locations.size() <= 0) {
            showWaitDialog();
        }

        super.onResume();
    }
}
