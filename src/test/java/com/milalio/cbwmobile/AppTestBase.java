/*
 * Base for the app's Robolectric tests: one stub backend server per test class, a freshly reset
 * framework singleton per test, and helpers to launch screens, idle the main looper and poll a
 * condition. Tests that need stored locations call syncLocations, which starts the home screen and
 * waits for the heartbeat's first sync.
 */
package com.milalio.cbwmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.milalio.cbwmobile.application.CBWFramework;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the backend stand-in. The framework is a
 * process-wide singleton, so each test starts from a new one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Seed locations of the backend stand-in that many tests use. */
    static final String DENVER = "2c770436-0172-4b50-b993-1e98d54a45fc";
    static final String AUSTIN = "9d28b272-504a-491b-907f-00502721c1f0";

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // A fixed UTC default zone makes date arithmetic give the same result on any machine;
        // tests that change the zone restore it.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void newFramework() throws Exception {
        // Clearing the private static instance through reflection makes the next getInstance call
        // build a new framework, so no service or DAO state carries over between tests.
        Field instance = CBWFramework.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These logs are emptied per test so that assertions on them see only this test's traffic.
        backend.requestLog().clear();
        backend.cameraReports().clear();
        backend.serviceRequests().clear();
    }

    @After
    public void stopFramework() {
        framework().onFrameworkStop();
    }

    protected IFramework framework() {
        return CBWFramework.getInstance(RuntimeEnvironment.getApplication());
    }

    protected IPersistentService persistence() {
        return (IPersistentService) framework().getFirstServicesByRole("SERVICE_PERSISTENCE");
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume; idling then runs the work
        // those steps posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms of real time; the loop alternates looper idling with short
        // sleeps that give background threads time to deliver.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when the deadline passes; fail throws an AssertionError that names what was
        // awaited.
        fail("Timed out waiting for " + what);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the framework and waits until the heartbeat's first sync filled the locations. */
    protected void syncLocations() throws Exception {
        launch(CBWHomeActivity.class);
        // The null check keeps the condition from throwing before the DAO is available; the sync
        // counts as done once any active location is stored.
        waitFor("locations synced", () -> persistence().getDAO("LocationDAO") != null
                && !((com.milalio.cbwmobile.core.service.persistent.dao.IEntityDAO) persistence().getDAO("LocationDAO")).getActive().isEmpty());
    }
}
