/*
 * Shows the cameras of one location as a list, lets the user mark that location as a favorite, and
 * opens a detail screen for a tapped camera. onCreate reads the location id from the intent
 * extras, gets the camera, location and preference DAOs from the persistence service, and binds an
 * adapter over an empty list. onResume asks the network service for that location's cameras each
 * time the screen comes forward. When the camera DAO reports an update with the key "camera-data",
 * handleEvent posts refreshData to the main looper, which reloads the cameras from the DAO, sorts
 * them and hands them to the adapter.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.CBWPersistentService;
import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Camera;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.CameraHelper;
import com.milalio.cbwmobile.application.view.camera.CameraArrayAdapter;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;

import java.util.ArrayList;

public class CBWCameraListActivity extends AbstractCBWActivity implements IEventListener{

    private static final String TAG = "CBWCameraListAct";

    String uxPath;
    String locationId;

    ListView listView;

    /**
     * Starts empty and is replaced by refreshData, and the click listener indexes this field, so a
     * tap position refers to the list most recently loaded.
     */
    ArrayList<Camera> entites;
    CameraArrayAdapter adapter;
    CameraDAO dao;
    UserPreferencesDAO userPreferencesDAO;

    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwcamera_list);

        setTitle("Cameras");

        Bundle extras = getIntent().getExtras();
        if( extras != null )
        {
            uxPath = extras.getString("ExtraUxPath");
            locationId = extras.getString("locationId");
        }

        CBWPersistentService s = (CBWPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");

        dao = (CameraDAO) s.getDAO(CameraDAO.class.getSimpleName());
        // The listener is registered on every create and removed in onDestroy, so only live
        // instances receive update events.
        dao.addEventListener("EVENT_DAO_UPDATE_COMPLETE", this);
        LocationDAO lDao = (LocationDAO)s.getDAO(LocationDAO.class.getSimpleName());
        userPreferencesDAO = (UserPreferencesDAO)s.getDAO(UserPreferencesDAO.class.getSimpleName());

        entites = new ArrayList<>();

        // Bound to the empty list, so no rows show until the first refresh after the network
        // request completes.
        adapter = new CameraArrayAdapter(this,R.layout.listview_item_camera,1,entites);

        listView = findViewById(R.id.lvCameras);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Camera e = entites.get(position);
                // The adapter is given the chosen id and told to redraw before the detail screen
                // opens.
                adapter.setSelectedCameraId(e.getId());
                adapter.notifyDataSetChanged();

                onCameraSelect(e);
            }
        });

        // The location is read once from local storage and later used by the favorite toggle and
        // the tracked view name.
        location = lDao.getById(locationId);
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
        // The toggle starts from the stored preference; by the time onClick runs the button has
        // already flipped, so checked means the user just added the favorite.
        btnFavorite.setChecked(isFavorite);
        btnFavorite.setBackgroundResource(R.drawable.button_favorite);
        addButton(btnFavorite);
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton tb = (ToggleButton)v;
                boolean checked = tb.isChecked();
                if(checked) {
                    userPreferencesDAO.addFavoriteLocation(location);
                }else{
                    userPreferencesDAO.removeFavoriteLocation(location);
                }
            }
        });

        trackView(String.format("Camera Listing - %s",location.getName()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        CBWNetworkService s = (CBWNetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        // Runs on every resume, including the return from a camera detail screen; the answer
        // arrives later as a DAO event, not as a return value.
        s.requestCamerasForLocation(locationId);
    }

    @Override
    protected void onDestroy() {
        dao.removeEventListener("EVENT_DAO_UPDATE_COMPLETE", this);
        super.onDestroy();
    }

    public void onCameraSelect(Camera camera) {
        // Clear the last selected camera.
        SharedPreferences pref = this.getInternalSharedPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the emptied value is stored before the detail activity
        // is started.
        editor.putString("current_camera","");
        editor.commit();


        Intent intent = new Intent(this, CBWCameraDetailActivity.class);
        intent.putExtra("ExtraUxPath", "PathCamera");
        intent.putExtra("cameraId", camera.getId());
        startActivity(intent);
    }

    @Override
    public void handleEvent(final IEvent event) {
        // Event names are first mapped to a selector; any name other than the update event leaves
        // -1 and nothing happens.
        int sel = -1;
        switch (event.getName()) {
            case "EVENT_DAO_UPDATE_COMPLETE":
                sel = 0;
                break;
        }

        switch (sel) {
            case 0:
                // The event object is the key of the data set that changed; only "camera-data"
                // triggers a reload and every other key is ignored.
                String key = (String) event.getObject();
                if(key.equals("camera-data")){
                    // Events may be delivered on whatever thread the DAO uses, so the refresh is
                    // posted to the main looper.
                    Handler h = new Handler(getApplicationContext().getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }
                break;
        }


    }

    protected void refreshData(){

        // Reads synchronously from the DAO and replaces the list reference; sorting happens before
        // the adapter sees the list.
        entites = dao.getByLocationId(locationId);
        CameraHelper.sort(entites);

        // runOnUiThread runs the action at once when already on the UI thread, as it is when
        // reached through handleEvent's post.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setEntities(entites);
            }
        });
    }


}
