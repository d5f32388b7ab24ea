/*
 * Checks two background paths: that each network result reaches the DAO for its tag, which then
 * announces an update to its listeners, and that the test screen's calls are accepted by the stub
 * backend.
 */
package com.milalio.cbwmobile;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.core.service.persistent.dao.IDAO;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

public class BackgroundJobsTest extends AppTestBase {

    @Test
    public void eachResultReachesTheHandlerForItsTagAndItsDaoTellsTheScreens() throws Exception {
        LocationListJobTest.built(this);
        // A thread-safe list, because the listeners may add to it while waitFor reads it.
        List<String> told = new CopyOnWriteArrayList<>();
        for (String name : new String[]{"LocationDAO", "MessageDAO", "CameraDAO"}) {
            ((IDAO) persistence().getDAO(name)).addEventListener("EVENT_DAO_UPDATE_COMPLETE", e -> told.add(name + " " + e.getObject()));
        }
        launch(CBWHomeActivity.class); // the heartbeat fetches locations and messages
        ((CBWNetworkService) framework().getFirstServicesByRole("SERVICE_NETWORK")).requestCamerasForLocation(AUSTIN);

        // A set drops repeats, since a DAO can announce more than once while the heartbeat keeps
        // running; the event object names the data that arrived.
        waitFor("three updates", () -> new TreeSet<>(told).size() == 3);
        assertEquals(new TreeSet<>(Arrays.asList("CameraDAO camera-data", "LocationDAO location-data", "MessageDAO message-data")),
                new TreeSet<>(told));
        // The stub backend holds two cameras for Austin, and both must be stored.
        assertEquals(2, ((CameraDAO) persistence().getDAO("CameraDAO")).getByLocationId(AUSTIN).size());
    }

    @Test
    public void testActivityStartsAndItsCallsAreAcceptedByTheBackend() throws Exception {
        TestActivity activity = launch(TestActivity.class);
        List<String> accepted = new CopyOnWriteArrayList<>();
        ((INetworkService) framework().getFirstServicesByRole("SERVICE_NETWORK"))
                .addEventListener(NetworkEvent.EVENT_REQUEST_SUCCESSFUL, e -> accepted.add(((NetworkEvent) e).getTag()));

        // runTests returns its status text at once; the network answers arrive later, hence the
        // wait.
        assertEquals("Running tests", activity.runTests());
        waitFor("three answers", () -> accepted.containsAll(Arrays.asList("camera-report", "service-request", "GetMessages")));
        // Exactly one report and one reservation request reach the backend.
        assertEquals(1, backend.cameraReports().size());
        assertEquals(1, backend.serviceRequests().size());
    }
}
