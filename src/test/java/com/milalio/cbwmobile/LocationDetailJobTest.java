/*
 * Drives the location detail screen under Robolectric. Each test syncs location data, goes from
 * the home screen through the footer to the location list, and taps a named location to open the
 * detail activity. The first test checks the text fields and which service icons are visible. It
 * also checks the onward cameras, reservations and map intents, and a superscript span in the
 * notes. The second test checks that the favourite toggle survives a framework restart and moves
 * the location into the list's Favorites group. The third walks the call flow through an
 * explanation dialog, the CALL_PHONE request and its denied and granted results.
 */
package com.milalio.cbwmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milalio.cbwmobile.application.service.persistence.entities.Location;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the location detail screen, reached from the location list on the location path. */
public class LocationDetailJobTest extends JobSteps {

    /**
     * Opens a detail screen the way a user reaches it. Each follow is called on the activity that
     * started the next screen, so the steps must run in this order. The named location must
     * already be in the list, which needs syncLocations first.
     */
    private CBWLocationDetailActivity openFromList(String name) throws Exception {
        CBWHomeActivity home = launch(CBWHomeActivity.class);
        footer(home, 1);
        CBWLocationListActivity list = follow(home, CBWLocationListActivity.class);
        tapLocation(list, name);
        return follow(list, CBWLocationDetailActivity.class);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private static boolean shown(CBWLocationDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheLocationWithOnlyItsServiceIconsAndGoesOnToCamerasAndReservations() throws Exception {
        syncLocations();
        CBWLocationDetailActivity denver = openFromList("Denver Highlands");
        assertEquals("Denver Highlands", text(denver, R.id.txtName));
        assertEquals("303-555-0140", text(denver, R.id.txtPhone));
        // The address is built from the two address lines, then "city, state", then the postal
        // code, joined by newlines. Unit B appears on its own line because Denver's second address
        // line is not empty.
        assertEquals("2150 W 32nd Ave\nUnit B\nDenver, CO\n80211", text(denver, R.id.txtAddress));
        for (int icon : new int[]{R.id.imgIconDaycare, R.id.imgIconBoarding, R.id.imgIconGrooming, R.id.imgIconTraining, R.id.imgIconInHome}) {
            assertTrue(shown(denver, icon));
        }
        click(denver, R.id.btnCameras);
        CBWCameraListActivity cameras = follow(denver, CBWCameraListActivity.class);
        // The camera list fills asynchronously, so the test polls until the adapter holds Denver's
        // two cameras instead of asserting at once.
        waitFor("Denver's cameras", () -> ((ListView) cameras.findViewById(R.id.lvCameras)).getAdapter().getCount() == 2);
        click(denver, R.id.btnReservations);
        CBWServiceSelectionActivity services = follow(denver, CBWServiceSelectionActivity.class);
        assertEquals(3, ((ListView) services.findViewById(R.id.lvBrands)).getAdapter().getCount());
        // Tapping the address starts an ACTION_VIEW intent whose query is the whole address in one
        // line. Newlines become spaces, spaces are encoded as plus signs and the comma as %2C.
        denver.findViewById(R.id.txtAddress).performClick();
        Intent map = shadowOf(denver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Only the end of the data string is fixed, so the part before the query is not checked.
        assertTrue(map.getDataString(), map.getDataString().endsWith("?q=2150+W+32nd+Ave+Unit+B+Denver%2C+CO+80211"));

        // Dallas offers walks, sits and training only (0x1F8); its notes carry the registered mark.
        CBWLocationDetailActivity dallas = openFromList("Dallas Uptown Pet Care");
        // The check is for GONE exactly, so an icon hidden as INVISIBLE would fail.
        assertEquals(View.GONE, dallas.findViewById(R.id.imgIconDaycare).getVisibility());
        assertEquals(View.GONE, dallas.findViewById(R.id.imgIconBoarding).getVisibility());
        assertEquals(View.GONE, dallas.findViewById(R.id.imgIconGrooming).getVisibility());
        assertTrue(shown(dallas, R.id.imgIconTraining) && shown(dallas, R.id.imgIconInHome));
        Spanned notes = (Spanned) ((TextView) dallas.findViewById(R.id.txtDetails)).getText();
        assertTrue(notes.toString(), notes.toString().startsWith("Walks, sits and training only; Good Pup®"));
        // Exactly one superscript span exists, and it covers only the ® character; the rest of the
        // notes carries no superscript.
        SuperscriptSpan[] sup = notes.getSpans(0, notes.length(), SuperscriptSpan.class);
        assertEquals(1, sup.length);
        assertEquals("®", notes.subSequence(notes.getSpanStart(sup[0]), notes.getSpanEnd(sup[0])).toString());
    }

    @Test
    public void favouriteIsKeptAcrossRestartsAndListedUnderFavorites() throws Exception {
        syncLocations();
        CBWLocationDetailActivity atlanta = openFromList("Atlanta Midtown");
        ToggleButton favourite = (ToggleButton) headerButton(atlanta);
        // Atlanta starts unticked, so the click below turns the favourite on rather than off.
        assertTrue(!favourite.isChecked());
        favourite.performClick();

        // A new framework and new screens read the favourite back from the preferences.
        stopFramework();
        newFramework();
        // The restarted framework holds no locations until synced again, and the list needs them
        // before a location can be tapped.
        syncLocations();
        atlanta = openFromList("Atlanta Midtown");
        assertTrue(((ToggleButton) headerButton(atlanta)).isChecked());
        CBWLocationDetailActivity austin = openFromList("Austin Round-the-Clock");
        // Austin stays unticked, so the stored favourite belongs to one location and is not a flag
        // for all detail screens.
        assertTrue(!((ToggleButton) headerButton(austin)).isChecked());

        footer(atlanta, 1);
        CBWLocationListActivity list = follow(atlanta, CBWLocationListActivity.class);
        ListView rows = list.findViewById(R.id.lstLocations);
        // The list starts with the "Favorites" header string, then favourite Location rows, then
        // state header strings. With Atlanta as the only favourite, "CO" is the third row.
        assertEquals("Favorites", rows.getAdapter().getItem(0));
        assertEquals("Atlanta Midtown", ((Location) rows.getAdapter().getItem(1)).getName());
        assertEquals("CO", rows.getAdapter().getItem(2));

        // Unticked again, it leaves the group.
        ((ToggleButton) headerButton(atlanta)).performClick();
        footer(atlanta, 1);
        list = follow(atlanta, CBWLocationListActivity.class);
        rows = list.findViewById(R.id.lstLocations);
        // With no favourites left, "CO" moves up to index 1, directly under the Favorites header,
        // which stays.
        assertEquals("CO", rows.getAdapter().getItem(1));
    }

    @Test
    public void callExplainsFirstThenAsksPermissionThenCalls() throws Exception {
        syncLocations();
        CBWLocationDetailActivity austin = openFromList("Austin Round-the-Clock");

        // Cancel on the explanation: no permission request, no call.
        click(austin, R.id.btnPhone);
        // The first tap on Call shows a dialog naming the location before any permission is
        // requested.
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We need your permission to call Austin Round-the-Clock", shadowOf(explain).getMessage().toString());
        explain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A null last requested permission shows that the negative button ended the flow there.
        assertNull(shadowOf(austin).getLastRequestedPermission());

        click(austin, R.id.btnPhone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button requests CALL_PHONE. Robolectric records this on the activity and
        // starts the permission request activity on the application.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(austin).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Denied: no call. Granted: the call goes out through the application context (a new task).
        austin.onRequestPermissionsResult(CBWLocationDetailActivity.PERMISSION_REQUEST_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // No activity is started after the denied result, so nothing is dialled.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The permission is granted on the shadow as well. The final tap below expects a call with
        // no dialog, which needs the permission to be held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        austin.onRequestPermissionsResult(CBWLocationDetailActivity.PERMISSION_REQUEST_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, which
        // Android requires outside an activity.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The tel: URI carries the phone as displayed, with the dashes kept.
        assertEquals("tel:512-555-0170", call.getDataString());

        // Once granted, Call calls straight away.
        click(austin, R.id.btnPhone);
        // The intent is read straight after the click, with no dialog step between them.
        assertEquals("tel:512-555-0170", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
