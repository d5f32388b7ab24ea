/*
 * Drives the camera screens end to end against the test backend: the camera list for one location,
 * and the report form's send, validation and failure paths. The list test launches the list screen
 * for one location, waits for its adapter to fill, then taps a row to check which detail screen
 * and camera id are started. Each report test goes through reportForm, which stores a profile,
 * asks the network service for a location's cameras and launches the form only once the camera is
 * stored. posts() reads the backend's request log, so a test can tell whether a submit reached the
 * network.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Camera;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraJobsTest extends AppTestBase {

    /**
     * Camera ids the backend answers with; PLAY_YARD belongs to Denver's cameras, LOBBY to
     * Austin's.
     */
    static final String PLAY_YARD = "4b94a59f-0732-43da-a5dc-1eaf44560bd2";
    static final String LOBBY = "71f82763-24e0-4cd2-9be1-6a1182aa361e";

    @Test
    public void cameraListFetchesTheLocationsCamerasSortedAndTapOpensDetail() throws Exception {
        // Runs the location sync from LocationListJobTest first, so the list opens on synced
        // location data.
        LocationListJobTest.syncAll(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CBWCameraListActivity.class)
                .putExtra("ExtraUxPath", "PathCamera").putExtra("locationId", AUSTIN);
        CBWCameraListActivity activity = launch(CBWCameraListActivity.class, intent);
        ListView list = activity.findViewById(R.id.lvCameras);

        // The cameras arrive asynchronously, so the test polls until the adapter holds both rows.
        waitFor("cameras listed", () -> list.getAdapter().getCount() == 2);
        // Proves the rows came from a GET for this location's cameras, not only from what was
        // stored.
        assertTrue(backend.requestLog().contains("GET /api/cameras/" + AUSTIN));
        ListAdapter adapter = list.getAdapter();
        // Lobby before Yard shows the rows are sorted by name.
        assertEquals(Arrays.asList("Lobby", "Yard"), Arrays.asList(
                ((Camera) adapter.getItem(0)).getName(), ((Camera) adapter.getItem(1)).getName()));

        // Row 0 is Lobby, so the started detail screen must carry Lobby's id as "cameraId".
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CBWCameraDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LOBBY, next.getStringExtra("cameraId"));
    }

    /** Fetches Denver's cameras through the network service, then opens the report form. */
    private CBWCameraReportActivity reportForm(String cameraId, String locationId) throws Exception {
        LocationListJobTest.built(this);
        UserProfile profile = new UserProfile();
        profile.setFirstName("Ann");
        profile.setLastName("Lee");
        profile.setPhoneNumber("555-0100");
        profile.setEmailAddress("ann@example.com");
        // The stored profile is what the form prefills name and phone from.
        persistence().getDAO("UserProfileDAO").upsert(profile);
        ((CBWNetworkService) framework().getFirstServicesByRole("SERVICE_NETWORK")).requestCamerasForLocation(DENVER);
        CameraDAO cameras = (CameraDAO) persistence().getDAO("CameraDAO");
        waitFor("Denver's cameras", () -> cameras.getById(cameraId) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CBWCameraReportActivity.class)
                .putExtra("cameraId", cameraId).putExtra("locationId", locationId);
        CBWCameraReportActivity form = launch(CBWCameraReportActivity.class, intent);
        ((EditText) form.findViewById(R.id.editTextComments)).setText("Picture is frozen");
        return form;
    }

    private static List<String> posts() {
        List<String> posts = new ArrayList<>();
        // Keeps only POST lines, so an empty list means no report was sent.
        for (String line : backend.requestLog()) if (line.startsWith("POST")) posts.add(line);
        return posts;
    }

    @Test
    public void cameraReportIsSentKeptAndTheScreenCloses() throws Exception {
        CBWCameraReportActivity form = reportForm(PLAY_YARD, DENVER);
        assertEquals("Ann Lee", ((EditText) form.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("555-0100", ((EditText) form.findViewById(R.id.editTextPhone)).getText().toString());

        // On success the form must both finish and show the sent message.
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor("form closed", form::isFinishing);
        assertEquals("The camera report has been sent.", lastToast());
        // Exactly one report was kept, with the profile's values and the ids from the intent
        // extras.
        assertEquals(1, backend.cameraReports().size());
        JSONObject kept = backend.cameraReports().get(0);
        assertEquals("Ann Lee", kept.getString("name"));
        assertEquals("555-0100", kept.getString("phone"));
        assertEquals("Picture is frozen", kept.getString("comments"));
        assertEquals(PLAY_YARD, kept.getString("cameraId"));
        assertEquals(DENVER, kept.getString("locationId"));
    }

    @Test
    public void cameraReportWithAnEmptyFieldIsRefusedBeforeSending() throws Exception {
        CBWCameraReportActivity form = reportForm(PLAY_YARD, DENVER);
        // Fields and warnings pair by index: emptying field i must show warnings[i].
        int[] fields = {R.id.editTextName, R.id.editTextPhone, R.id.editTextComments};
        String[] warnings = {"Please enter a name.", "Please enter a phone number.", "Please add comments to the report."};
        for (int i = 0; i < fields.length; i++) {
            EditText field = form.findViewById(fields[i]);
            // The text is kept and restored after the submit, so each pass has just one empty
            // field.
            CharSequence kept = field.getText().toString();
            field.setText("");
            form.findViewById(R.id.btnSubmit).performClick();
            // Runs pending main-thread work so the toast is shown before it is read.
            idle();
            assertEquals(warnings[i], lastToast());
            field.setText(kept);
        }
        // The pause and idle let any late background send appear in the log before asserting that
        // no POST was made.
        Thread.sleep(200);
        idle();
        assertEquals(new ArrayList<String>(), posts());
        assertFalse(form.isFinishing());
    }

    @Test
    public void failedCameraReportWarnsAndKeepsTheForm() throws Exception {
        CBWCameraReportActivity form = reportForm(PLAY_YARD, AUSTIN); // not a camera of Austin: 400
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor("failure warning", () -> "System error. Failed to send report.".equals(lastToast()));
        // One POST and no kept report: the failed send is not retried.
        assertEquals(Arrays.asList("POST /api/camera-report"), posts());
        assertTrue(backend.cameraReports().isEmpty());
        assertFalse(form.isFinishing());
        // The typed comments survive the failure, so the user can send again.
        assertEquals("Picture is frozen", ((EditText) form.findViewById(R.id.editTextComments)).getText().toString());

        // Sent again, the second failure is answered once, not once per submit.
        int warnings = ShadowToast.shownToastCount();
        form.findViewById(R.id.btnSubmit).performClick();
        // Waits for the second POST and at least one new toast; the pause that follows catches any
        // extra toast before the exact count is checked.
        waitFor("second post", () -> posts().size() == 2 && ShadowToast.shownToastCount() > warnings);
        Thread.sleep(300);
        idle();
        assertEquals(warnings + 1, ShadowToast.shownToastCount());
    }
}
