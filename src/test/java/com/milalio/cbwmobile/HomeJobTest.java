/*
 * Follows the home screen's buttons and the shared footer from screen to screen, and checks that
 * each screen reports a view to the tracker. Started intents are inspected for their target class,
 * extras and flags, and follow then launches them as the next screen. The tracking test reads the
 * screens' names back from the "Tracker" log.
 */
package com.milalio.cbwmobile;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (home routes, footer on every screen) and job 17 (screen tracking). */
public class HomeJobTest extends JobSteps {

    @Test
    public void homeButtonsOpenTheirScreensAndTheFooterWorksFromOtherScreens() throws Exception {
        CBWHomeActivity home = launch(CBWHomeActivity.class);

        click(home, R.id.btnCameras);
        // Cameras and Reservation open the same list screen, told apart only by the ExtraUxPath
        // extra.
        assertEquals("PathCamera", started(home, CBWLocationListActivity.class).getStringExtra("ExtraUxPath"));
        click(home, R.id.btnReservation);
        assertEquals("PathReservation", started(home, CBWLocationListActivity.class).getStringExtra("ExtraUxPath"));
        // CCPA leaves the app: a view intent for an https address whose path contains "ccpa".
        click(home, R.id.btnCcpa);
        Intent ccpa = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ccpa.getAction());
        assertEquals("https", ccpa.getData().getScheme());
        assertTrue(ccpa.getData().getPath(), ccpa.getData().getPath().contains("ccpa"));
        click(home, R.id.btnInformation);
        CBWLearnMoreActivity learnMore = follow(home, CBWLearnMoreActivity.class);

        // Footer on a screen other than home: Locations, Profile, Home.
        footer(learnMore, 1);
        CBWLocationListActivity locations = follow(learnMore, CBWLocationListActivity.class);
        footer(learnMore, 2);
        Intent profile = started(learnMore, CBWProfileActivity.class);
        // CLEAR_TOP makes the system return to a Profile or Home already in the task and close
        // what lies above it, instead of stacking a copy.
        assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        footer(learnMore, 0);
        Intent backHome = started(learnMore, CBWHomeActivity.class);
        assertTrue((backHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // ... and on the location list it opened, whose own path is the location path.
        footer(locations, 2);
        CBWProfileActivity profileScreen = follow(locations, CBWProfileActivity.class);
        footer(profileScreen, 1);
        // From Profile, the footer opens the list on the location path.
        assertEquals("PathLocation", started(profileScreen, CBWLocationListActivity.class).getStringExtra("ExtraUxPath"));
        footer(profileScreen, 0);
        follow(profileScreen, CBWHomeActivity.class);
    }

    @Test
    public void eachScreenReportsItsViewToTheApplicationsTracker() throws Exception {
        // Syncs the locations first, so the list screen has data to show.
        syncLocations();
        CBWHomeActivity home = launch(CBWHomeActivity.class);
        click(home, R.id.btnReservation);
        CBWLocationListActivity list = follow(home, CBWLocationListActivity.class);
        click(home, R.id.btnInformation);
        follow(home, CBWLearnMoreActivity.class);
        footer(list, 2);
        follow(list, CBWProfileActivity.class);

        // The list's tracked name carries its path ("request-reservation"), so both list paths are
        // told apart in the tracker.
        assertTrue(trackedScreens().toString(), trackedScreens().containsAll(Arrays.asList(
                "Home", "Location Listing - request-reservation", "Learn More", "Profile Edit")));
        // The first tracker line begins with the package name followed by "screenview".
        String firstHit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(firstHit, firstHit.startsWith(home.getPackageName() + " screenview"));
    }
}
