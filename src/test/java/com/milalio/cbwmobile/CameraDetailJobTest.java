/*
 * Drives the camera detail screen end to end under Robolectric against the stub backend: it opens
 * a location's camera list, taps a camera, then checks the header, subtitle, still images, video
 * playback and the closed image. Each test first syncs locations, then replaces the date service
 * with one whose now the test can move, so open or closed follows the test's chosen hour rather
 * than the machine clock. Waiting helpers mix looper time, which runs posted handler work, with
 * real sleeps, which give download threads time to finish. The remembered camera lives in shared
 * preferences and outlives the screen.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.milalio.cbwmobile.application.service.persistence.entities.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import com.milalio.cbwmobile.swivel.service.date.SwivelDateService;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the camera detail screen, reached from a location's camera list. */
public class CameraDetailJobTest extends JobSteps {

    /**
     * Opens the list screen on the camera path for one location and waits until its adapter has
     * rows, which arrive once the cameras are fetched.
     */
    private CBWCameraListActivity cameraList(String locationId) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CBWCameraListActivity.class)
                .putExtra("ExtraUxPath", "PathCamera").putExtra("locationId", locationId);
        CBWCameraListActivity list = launch(CBWCameraListActivity.class, intent);
        ListView rows = list.findViewById(R.id.lvCameras);
        waitFor("cameras listed", () -> rows.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Clicks the first row whose camera name matches and returns the detail screen that the click
     * started; fails if no row has that name.
     */
    private CBWCameraDetailActivity open(CBWCameraListActivity list, String name) {
        ListView rows = list.findViewById(R.id.lvCameras);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Camera) rows.getAdapter().getItem(i)).getName().equals(name)) {
                clickItem(rows, i);
                return follow(list, CBWCameraDetailActivity.class);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Null while the switcher's current view shows no bitmap, for example before the first still
     * has downloaded.
     */
    private static Bitmap shownStill(CBWCameraDetailActivity detail) {
        ImageSwitcher switcher = detail.findViewById(R.id.switcher);
        Drawable drawable = ((ImageView) switcher.getCurrentView()).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Lets the controller's handlers and its download tasks run until a new still shows. */
    private static Bitmap nextStill(CBWCameraDetailActivity detail, Bitmap previous) throws Exception {
        // A 15 s real-time limit on top of looper time, since downloads run on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper clock by 100 ms so that delayed handler posts,
            // such as the next image switch, can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap now = shownStill(detail);
            // Compared by identity: a new still is a new Bitmap object, not necessarily one with
            // different pixels.
            if (now != null && now != previous) {
                return now;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("no new still");
    }

    private static int shown(CBWCameraDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    /** What the date service tells as now. */
    private Date now;

    /**
     * An instant on today's UTC date at the given hour, independent of the default zone;
     * todayAtUtc(18) is 18:00 UTC.
     */
    private static Date todayAtUtc(int hour) {
        return Date.from(LocalDate.now(ZoneOffset.UTC).atTime(hour, 0).toInstant(ZoneOffset.UTC));
    }

    /** Puts the date service's clock at noon UTC today, when Tampa and Denver are closed and Austin open. */
    private void clockAtNoonUtc() {
        now = todayAtUtc(12);
        // Only getNow is overridden, and it reads the field on every call, so a test moves the
        // clock simply by assigning now.
        framework().setService(new SwivelDateService() {
            @Override
            public Date getNow() {
                return now;
            }
        });
    }

    /** Taps the named camera in the detail screen's own list. */
    private static void pick(CBWCameraDetailActivity detail, String name) {
        ListView rows = detail.findViewById(R.id.lvCameras);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every matching row is clicked, not only the first.
            if (((Camera) rows.getAdapter().getItem(i)).getName().equals(name)) clickItem(rows, i);
        }
    }

    /** The video reports itself prepared and the screen's 12 s buffering wait passes. */
    private static void bufferVideo(VideoView video) {
        // Fires the prepared callback by hand rather than waiting for a real stream.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    private static String remembered(CBWCameraDetailActivity detail) {
        // Mode 0 is MODE_PRIVATE; null means no camera is remembered.
        return detail.getSharedPreferences("cbw_internal_state", 0).getString("current_camera", null);
    }

    @Test
    public void stillsReplaceEachOtherAndAnotherCameraTakesOverUntilBack() throws Exception {
        syncLocations();
        clockAtNoonUtc();
        CBWCameraListActivity list = cameraList(AUSTIN);
        CBWCameraDetailActivity detail = open(list, "Yard");
        // The header shows the camera name in upper case.
        assertEquals("YARD", text(detail, R.id.txtGlobalHeader));
        // Austin is open at noon UTC, so the closed image stays hidden.
        assertEquals(View.INVISIBLE, shown(detail, R.id.imgClosed));
        Bitmap first = nextStill(detail, null);
        Bitmap second = nextStill(detail, first);
        // sameAs compares pixels, so the two frames must really differ, which shows the stills are
        // refreshed and not reshown.
        assertTrue("the stand-in draws each frame anew", !first.sameAs(second));
        assertTrue(backend.requestLog().contains("GET /api/stills/cd568690-cc2d-48be-a616-38d3c9ff1c49"));
        TextView subtitle = detail.findViewById(R.id.txtSubtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Outdoor play area", subtitle.getText().toString());
        // A nonzero height shows the visible subtitle takes space in the layout, not just that it
        // has VISIBLE set.
        assertTrue("subtitle laid out with a height", subtitle.getHeight() > 0);
        // The shown camera's id is remembered in preferences while it is shown.
        assertEquals("cd568690-cc2d-48be-a616-38d3c9ff1c49", remembered(detail));

        // Lobby (no subtitle) picked from the screen's own list takes over and is remembered.
        clickItem(detail.findViewById(R.id.lvCameras), 0);
        assertEquals("LOBBY", text(detail, R.id.txtGlobalHeader));
        assertEquals(subtitle.getText().toString(), View.INVISIBLE, subtitle.getVisibility());
        // Cleared so the next check proves the still was fetched for Lobby and is not left over
        // from Yard.
        backend.requestLog().clear();
        nextStill(detail, second);
        assertTrue(backend.requestLog().toString(), backend.requestLog().contains("GET /api/stills/71f82763-24e0-4cd2-9be1-6a1182aa361e"));
        assertEquals("71f82763-24e0-4cd2-9be1-6a1182aa361e", remembered(detail));

        // The report button opens the report for this camera and location.
        headerButton(detail).performClick();
        // getNextStartedActivityForResult sees only activities started for a result, so a plain
        // startActivity would fail here.
        Intent report = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CBWCameraReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("71f82763-24e0-4cd2-9be1-6a1182aa361e", report.getStringExtra("cameraId"));
        assertEquals(AUSTIN, report.getStringExtra("locationId"));

        // Opened again (as after a restart) the remembered camera wins over the one asked for.
        Intent again = new Intent(detail, CBWCameraDetailActivity.class).putExtra("cameraId", "cd568690-cc2d-48be-a616-38d3c9ff1c49");
        // The new screen asks for Yard, yet its header shows Lobby, the id still held in
        // preferences.
        CBWCameraDetailActivity reopened = launch(CBWCameraDetailActivity.class, again);
        assertEquals("LOBBY", text(reopened, R.id.txtGlobalHeader));
        // Back finishes the screen and clears the remembered camera, so the next open uses the
        // camera it is asked for.
        reopened.onBackPressed();
        assertTrue(reopened.isFinishing());
        assertEquals(null, remembered(reopened));
    }

    @Test
    public void closedLocationShowsTheClosedImageUnlessTheCameraHasAPassword() throws Exception {
        // Tampa is open only from 00:00 to 00:01 UTC.
        syncLocations();
        clockAtNoonUtc();
        CBWCameraListActivity list = cameraList(TAMPA);
        CBWCameraDetailActivity pool = open(list, "Splash Pool");
        // Closed: the closed image is shown and the stills switcher is hidden.
        assertEquals(View.VISIBLE, shown(pool, R.id.imgClosed));
        assertEquals(View.INVISIBLE, shown(pool, R.id.switcher));

        // Kennel Row is at the same closed location but has a password, so the hours check is
        // skipped and stills play.
        CBWCameraDetailActivity kennel = open(list, "Kennel Row");
        assertEquals(View.INVISIBLE, shown(kennel, R.id.imgClosed));
        assertEquals(View.VISIBLE, shown(kennel, R.id.switcher));
        nextStill(kennel, null);
    }

    @Test
    public void hoursAreReadInTheLocationsOwnTimeZoneWhateverTheDevicesZone() throws Exception {
        // Austin is open 00:00-23:59 in its zone (UTC); the device is put far east, then far west.
        syncLocations();
        clockAtNoonUtc();
        CBWCameraListActivity list = cameraList(AUSTIN);
        // The device zone is saved here and restored in finally so that later tests still run in
        // UTC.
        TimeZone device = TimeZone.getDefault();
        try {
            // At noon UTC it is 02:00 tomorrow in Kiritimati (UTC+14) and 02:00 today in Honolulu
            // (UTC-10), so with the device zone the weekday would differ between the two, yet both
            // must show open.
            for (String zone : new String[]{"Pacific/Kiritimati", "Pacific/Honolulu"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                CBWCameraDetailActivity yard = open(list, "Yard");
                assertEquals(zone, View.INVISIBLE, shown(yard, R.id.imgClosed));
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void videoPlaysAfterBufferingRestartsAfterAStreamErrorAndStopsForAnotherCameraOrClosing() throws Exception {
        syncLocations();
        clockAtNoonUtc();
        now = todayAtUtc(18); // 11 am in Denver, open every day
        CBWCameraDetailActivity detail = open(cameraList(DENVER), "Play Yard");
        VideoView video = detail.findViewById(R.id.videoView);
        TextView subtitle = detail.findViewById(R.id.txtSubtitle);
        // The subtitle doubles as a buffering notice until the video takes over.
        assertEquals("Buffering...", subtitle.getText().toString());
        bufferVideo(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.INVISIBLE, shown(detail, R.id.switcher));

        // A stream error while playing restarts the camera: stills again while the video buffers.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Idling runs any main-looper work the error triggered before the checks.
        idle();
        assertEquals(View.VISIBLE, shown(detail, R.id.switcher));
        assertEquals("Buffering...", subtitle.getText().toString());

        // Another camera picked while the video waits to take over: the old video stays stopped.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        pick(detail, "Small Dog Room");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.VISIBLE, shown(detail, R.id.switcher));
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

        // Back on the video, which plays until the location closes.
        pick(detail, "Play Yard");
        bufferVideo(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Back to noon UTC, when Denver is closed.
        now = todayAtUtc(12);
        // 15 s of looper time lets the screen's repeated open/closed check run again and stop the
        // video.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, shown(detail, R.id.imgClosed));
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void theOpenClosedCheckGoesOnAfterThePauseOfAReport() throws Exception {
        syncLocations();
        clockAtNoonUtc();
        now = todayAtUtc(18);
        cameraList(DENVER);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CBWCameraDetailActivity.class)
                .putExtra("cameraId", "4d0c3cc2-49c4-4ae8-af14-6bc5711eea43"); // Small Dog Room
        // The test keeps this controller so that the same screen can be paused and resumed.
        ActivityController<CBWCameraDetailActivity> screen = Robolectric.buildActivity(CBWCameraDetailActivity.class, intent).setup();
        // 18:00 UTC is within Denver's hours, so the closed image starts hidden.
        assertEquals(View.INVISIBLE, shown(screen.get(), R.id.imgClosed));
        screen.pause().resume(); // as when the report screen covers it and is closed again
        now = todayAtUtc(12);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The closed image appears only if the check carried on after the pause and resume.
        assertEquals(View.VISIBLE, shown(screen.get(), R.id.imgClosed));
    }
}
