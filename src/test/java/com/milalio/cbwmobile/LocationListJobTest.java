/*
 * Tests the location list screen and holds static helpers that other tests reuse. The helpers
 * build the list intent with its UX path, read list rows, wait for all locations, build the
 * framework, and find the heartbeat fetch task for a DAO. The path changes the contents. The
 * camera path omits Dallas Uptown Pet Care, while the reservation path lists all five locations,
 * and each path sends a tap to a different screen. Other tests check the wait dialog while no data
 * has arrived, and that the list and camera screens drop their DAO listeners when destroyed.
 */
package com.milalio.cbwmobile;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milalio.cbwmobile.application.CBWFrameworkLoader;
import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.heartbeat.AbstractHeartbeatService;
import com.milalio.cbwmobile.swivel.service.heartbeat.task.GetNetworkData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationListJobTest extends AppTestBase {


    static Intent listIntent(String path) {
        // The "ExtraUxPath" extra picks the path; these tests pass "PathCamera" or
        // "PathReservation".
        return new Intent(RuntimeEnvironment.getApplication(), CBWLocationListActivity.class).putExtra("ExtraUxPath", path);
    }

    /** Headers as they are, locations by name. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yields an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Any row that is not a Location is cast to String, so another row type would throw
            // ClassCastException.
            rows.add(row instanceof Location ? ((Location) row).getName() : (String) row);
        }
        return rows;
    }

    /** syncLocations, then waits for all five active locations, not just the first. */
    static void syncAll(AppTestBase test) throws Exception {
        test.syncLocations();
        // Polls LocationDAO.getActive until it reports exactly five locations.
        waitFor("five locations", () -> ((LocationDAO) test.persistence().getDAO("LocationDAO")).getActive().size() == 5);
    }

    /** Builds the framework the way the screens build it (AbstractCBWActivity.generateFramework). */
    static IFramework built(AppTestBase test) {
        // The framework is built only when it is not READY, so calling this again reuses the
        // framework that is already built.
        if (test.framework().getState() != AbstractFramework.STATE_READY) {
            CBWFrameworkLoader loader = new CBWFrameworkLoader(test.framework());
            loader.buildFramework();
            // buildFramework runs before postBuild, the same order the screens use.
            loader.postBuild();
        }
        return test.framework();
    }

    /** The heartbeat's GetNetworkData task for a DAO. */
    static GetNetworkData task(AppTestBase test, String daoName) throws Exception {
        Field tasks = AbstractHeartbeatService.class.getDeclaredField("tasks");
        // tasks is a private field of AbstractHeartbeatService, so it is read through reflection.
        tasks.setAccessible(true);
        for (Object task : (List<?>) tasks.get(built(test).getFirstServicesByRole("SERVICE_HEARTBEAT"))) {
            // Each entry is cast to GetNetworkData and compared by DAO name; the first match is
            // returned.
            if (daoName.equals(((GetNetworkData) task).getDaoName())) return (GetNetworkData) task;
        }
        throw new AssertionError("no task for " + daoName);
    }

    private void favourite(String id) {
        LocationDAO locations = (LocationDAO) persistence().getDAO("LocationDAO");
        ((UserPreferencesDAO) persistence().getDAO("UserPreferencesDAO")).addFavoriteLocation(locations.getById(id));
    }

    @Test
    public void cameraPathListsLocationsWithCamerasUnderStatesFavouritesFirstAndTapOpensCameras() throws Exception {
        syncAll(this);
        favourite(AUSTIN);
        CBWLocationListActivity activity = launch(CBWLocationListActivity.class, listIntent("PathCamera"));
        ListView list = activity.findViewById(R.id.lstLocations);

        // Austin appears once, under Favorites, so TX gets no header on this path. Dallas is not
        // listed at all.
        assertEquals(Arrays.asList("Favorites", "Austin Round-the-Clock", "CO", "Denver Highlands",
                "FL", "Tampa Bay Shores", "GA", "Atlanta Midtown"), rows(list));

        // The position counts header rows: 0 is Favorites, 1 is Austin, 2 is CO and 3 is Denver.
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CBWCameraListActivity.class.getName(), next.getComponent().getClassName());
        // The tapped location's id travels to the camera list as "locationId".
        assertEquals(DENVER, next.getStringExtra("locationId"));
    }

    @Test
    public void reservationPathListsEveryLocationAndTapOpensServiceSelection() throws Exception {
        syncAll(this);
        CBWLocationListActivity activity = launch(CBWLocationListActivity.class, listIntent("PathReservation"));
        ListView list = activity.findViewById(R.id.lstLocations);

        // With no favourite, the Favorites header stands alone, followed by all four states.
        assertEquals(Arrays.asList("Favorites", "CO", "Denver Highlands", "FL", "Tampa Bay Shores",
                "GA", "Atlanta Midtown", "TX", "Austin Round-the-Clock", "Dallas Uptown Pet Care"), rows(list));

        // Position 9 is the last row, Dallas, whose id is checked below.
        shadowOf(list).performItemClick(9);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CBWServiceSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a4e4414a-8d74-4ba7-8617-076374926f8b", next.getStringExtra("locationId"));
    }

    @Test
    public void waitDialogShowsWhileEmptyAndGoesWhenLocationDataCompletes() throws Exception {
        GetNetworkData locations = task(this, "LocationDAO");
        // Setting the last run to now keeps the heartbeat from fetching, so the screen opens with
        // no locations.
        locations.setLastRun(System.currentTimeMillis()); // the heartbeat holds the first fetch back
        CBWLocationListActivity activity = launch(CBWLocationListActivity.class, listIntent("PathCamera"));
        ListView list = activity.findViewById(R.id.lstLocations);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // While the list is empty, only the Favorites header is listed.
        assertEquals(Arrays.asList("Favorites"), rows(list));

        locations.setLastRun(-1);
        // Setting the last run to -1 makes execute fetch now. The camera path then shows 9 rows:
        // Favorites, four state headers and four locations.
        locations.execute();
        waitFor("locations listed", () -> rows(list).size() == 9);
        assertFalse(wait.isShowing());
    }

    /** How many listeners a DAO holds for its update event. */
    private static int updateListeners(Object dao) throws Exception {
        // Walks up from the DAO's own class until a class declares eventDispatcher.
        for (Class<?> type = dao.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("eventDispatcher");
                field.setAccessible(true);
                // Only listeners for EVENT_DAO_UPDATE_COMPLETE are counted.
                return ((EventDispatcher) field.get(dao)).countEventListeners("EVENT_DAO_UPDATE_COMPLETE");
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    @Test
    public void listScreensStopListeningToTheirDaoWhenLeft() throws Exception {
        syncAll(this);
        Object locations = persistence().getDAO("LocationDAO");
        Object cameras = persistence().getDAO("CameraDAO");
        // Baselines are taken after syncAll, so listeners that the framework already holds are not
        // counted against the screens.
        int locationListeners = updateListeners(locations);
        int cameraListeners = updateListeners(cameras);
        for (int i = 0; i < 3; i++) {
            ActivityController<CBWLocationListActivity> list = Robolectric.buildActivity(CBWLocationListActivity.class, listIntent("PathCamera")).setup();
            ActivityController<CBWCameraListActivity> cameraList = Robolectric.buildActivity(CBWCameraListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CBWCameraListActivity.class).putExtra("locationId", DENVER)).setup();
            // Each open screen adds exactly one update listener to its own DAO.
            assertEquals(locationListeners + 1, updateListeners(locations));
            assertEquals(cameraListeners + 1, updateListeners(cameras));
            // Destroying both screens must bring the counts back. Three rounds catch a listener
            // left behind on each visit.
            cameraList.pause().stop().destroy();
            list.pause().stop().destroy();
        }
        assertEquals(locationListeners, updateListeners(locations));
        assertEquals(cameraListeners, updateListeners(cameras));
    }
}
