/*
 * Checks how synced rows reach the local store and how the network service handles request tags.
 * seed reads a row from the backend's JSON data files. result wraps rows in a successful
 * NetworkEvent named by tag and path. handle passes such an event straight to a
 * NetworkLocationHandler over the LocationDAO, skipping the network. Other tests run the
 * heartbeat's GetNetworkData tasks or send tagged requests, then read the backend's request log.
 * Together they cover incremental fetches, tag blocking, skipped bad rows, removal of inactive
 * rows, cursor closing and results that arrive together.
 */
package com.milalio.cbwmobile;

import com.milalio.cbwmobile.application.action.handler.NetworkLocationHandler;
import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.MessageDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.swivel.service.heartbeat.task.GetNetworkData;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;
import com.milalio.cbwmobile.swivel.service.network.SwivelNetworkRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SyncRulesTest extends AppTestBase {

    /**
     * Used to show that a row marked active by hand is removed once the backend reports it
     * inactive.
     */
    static final String SPRINGS = "b4844a1c-d1d0-4f8b-ac45-3f9a4552658d"; // inactive in the seed

    private LocationDAO locations() {
        return (LocationDAO) persistence().getDAO("LocationDAO");
    }

    /** A row as the stand-in's seed file holds it. */
    private static JSONObject seed(String file, String id) throws Exception {
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs/backend/data.
        JSONArray rows = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/" + file)), "UTF-8")).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i);
        }
        // An id missing from the file fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    private static JSONObject seedLocation(String id) throws Exception {
        return seed("locations.json", id);
    }

    private static NetworkEvent result(String tag, JSONObject... rows) throws Exception {
        // The path is the tag with a leading slash, so tag location-data gives /location-data. The
        // payload wraps the rows in a data array, the same shape seed reads from the files.
        NetworkEvent event = new NetworkEvent(NetworkEvent.EVENT_REQUEST_SUCCESSFUL, "/" + tag, tag);
        event.setPayload(new JSONObject().put("data", new JSONArray(Arrays.asList(rows))));
        return event;
    }

    private void handle(JSONObject... rows) throws Exception {
        // A new handler is made for each call, and it writes into the LocationDAO that locations()
        // returns.
        new NetworkLocationHandler(locations()).handleNetworkEvent(result("location-data", rows));
    }

    @Test
    public void secondFetchAsksOnlyForRowsSinceTheNewestDateUpdated() throws Exception {
        LocationListJobTest.syncAll(this);
        waitFor("messages synced", () -> ((MessageDAO) persistence().getDAO("MessageDAO")).getActive().size() == 2);
        for (String dao : new String[]{"LocationDAO", "MessageDAO"}) {
            GetNetworkData task = LocationListJobTest.task(this, dao);
            // The last run is reset to -1 before execute, so each task fetches again right after
            // the first sync.
            task.setLastRun(-1);
            task.execute();
        }
        // The since value in each path is the newest dateUpdated among the stored active rows, in
        // epoch seconds, not milliseconds.
        long locationsSince = Instant.parse("2026-11-14T11:20:00Z").getEpochSecond(); // Atlanta, newest active
        long messagesSince = Instant.parse("2026-11-09T08:00:00Z").getEpochSecond();
        waitFor("second fetches", () -> backend.requestLog().contains("GET /api/locations/" + locationsSince)
                && backend.requestLog().contains("GET /api/messages/" + messagesSince));
    }

    @Test
    public void aTagBlocksAnotherRequestUntilTheFirstEndsInSuccessOrFailure() throws Exception {
        INetworkService network = (INetworkService) LocationListJobTest.built(this).getFirstServicesByRole("SERVICE_NETWORK");
        List<String> ended = new CopyOnWriteArrayList<>();
        network.addEventListener(NetworkEvent.EVENT_REQUEST_SUCCESSFUL, e -> ended.add("ok"));
        network.addEventListener(NetworkEvent.EVENT_REQUEST_FAILED, e -> ended.add("failed"));

        network.jsonNetworkRequest(new SwivelNetworkRequest("probe", "/messages"));
        // This request is not sent while the first is still running under the same tag; the final
        // log holds no /locations GET.
        network.jsonNetworkRequest(new SwivelNetworkRequest("probe", "/locations")); // dropped
        waitFor("first ends", () -> ended.size() == 1);
        // A 404 ends the tag with a failure event, which frees it just as a success does.
        network.jsonNetworkRequest(new SwivelNetworkRequest("probe", "/nowhere"));    // 404
        network.jsonNetworkRequest(new SwivelNetworkRequest("probe", "/locations")); // dropped
        waitFor("failure ends", () -> ended.size() == 2);
        network.jsonNetworkRequest(new SwivelNetworkRequest("probe", "/messages"));
        waitFor("third ends", () -> ended.size() == 3);

        // The listeners saw exactly three endings, and the backend saw only the three requests
        // that were not dropped, in the order they were sent.
        assertEquals(Arrays.asList("ok", "failed", "ok"), new ArrayList<>(ended));
        assertEquals(Arrays.asList("GET /api/messages", "GET /api/nowhere", "GET /api/messages"), new ArrayList<>(backend.requestLog()));
    }

    @Test
    public void aRecordWithAMissingKeyIsSkippedAndTheOthersLand() throws Exception {
        LocationListJobTest.built(this);
        JSONObject broken = seedLocation(DENVER);
        // Without its locale key the Denver row is skipped, while Austin in the same payload is
        // still stored.
        broken.remove("locale");
        handle(broken, seedLocation(AUSTIN));

        assertNull(locations().getById(DENVER));
        assertEquals("Austin Round-the-Clock", locations().getById(AUSTIN).getName());
        // Only Austin is active afterwards, so the broken row left nothing behind.
        assertEquals(1, locations().getActive().size());
    }

    @Test
    public void aRowTheBackendReportsInactiveIsRemoved() throws Exception {
        LocationListJobTest.built(this);
        // The inactive seed row is stored as active with an early dateUpdated, so the next fetch
        // asks for everything since that moment.
        JSONObject earlier = seedLocation(SPRINGS).put("isActive", true).put("dateUpdated", "2026-01-01T00:00:00.000+0000");
        handle(earlier);
        assertNotNull(locations().getById(SPRINGS));

        GetNetworkData task = LocationListJobTest.task(this, "LocationDAO");
        task.execute();
        // The fetch returns the seed's own inactive SPRINGS row, which the handler deletes, and
        // the five active seed locations are stored.
        waitFor("fetch since January", () -> locations().getById(SPRINGS) == null && locations().getActive().size() == 5);
        // The first logged request is the incremental one, with the hand-set dateUpdated turned
        // into epoch seconds.
        assertEquals("GET /api/locations/" + Instant.parse("2026-01-01T00:00:00Z").getEpochSecond(), backend.requestLog().get(0));
    }

    @Test
    public void anInactiveRowWithoutAPostalCodeIsStillRemoved() throws Exception {
        LocationListJobTest.built(this);
        handle(seedLocation(DENVER));
        // This inactive row carries only id and isActive and is still removed, unlike the active
        // row above that was skipped for a missing key.
        handle(new JSONObject().put("id", DENVER).put("isActive", false));
        assertNull(locations().getById(DENVER));
    }

    @Test
    public void daoReadsCloseTheirCursors() throws Exception {
        LocationListJobTest.syncAll(this);
        locations().getActive();
        locations().getAll();
        locations().getById(DENVER);
        locations().getById("no-such-id");
        locations().getLastModifiedDate();
        ((PetDAO) persistence().getDAO("PetDAO")).getByName("Rex");
        List<String> open = new ArrayList<>();
        // ShadowCloseGuard collects errors for resources released without being closed. Only
        // messages that mention Cursor are kept, so an empty list means each read above closed its
        // cursor.
        for (Throwable guard : ShadowCloseGuard.getErrors()) {
            if (String.valueOf(guard.getMessage()).contains("Cursor")) open.add(guard.getMessage());
        }
        // Comparing against an empty list prints any leaked messages when the assertion fails.
        assertEquals(new ArrayList<String>(), open);
    }

    @Test
    public void resultsArrivingTogetherEachReachTheHandlerForTheirTag() throws Exception {
        INetworkService network = (INetworkService) LocationListJobTest.built(this).getFirstServicesByRole("SERVICE_NETWORK");
        MessageDAO messages = (MessageDAO) persistence().getDAO("MessageDAO");
        // A slow log line inside NetworkEventAction.execute, as on a busy device, holds the first
        // result there while the second arrives.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                try {
                    if (line.contains("EXECUTE")) Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        try {
            // the heartbeat's two answers, delivered back to back
            network.dispatchEvent(result("location-data", seedLocation(AUSTIN)));
            // This is sent right after the location result while that one may still be held in the
            // slowed log line, so the two overlap.
            network.dispatchEvent(result("message-data", seed("messages.json", "fc5343e0-6aef-4799-a3a3-d7bef473923e")));
            waitFor("both results stored", () -> locations().getById(AUSTIN) != null
                    && messages.getById("fc5343e0-6aef-4799-a3a3-d7bef473923e") != null);
        } finally {
            // Setting the stream back to null removes the sleeping log for later tests.
            ShadowLog.stream = null;
        }
    }
}
