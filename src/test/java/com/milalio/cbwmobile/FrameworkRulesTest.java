package com.milalio.cbwmobile;

import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.FrameworkEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.service.heartbeat.TimerHeartbeatService;
import com.milalio.cbwmobile.core.service.persistent.dao.BasicHydrator;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The events, heartbeat and hydration that the framework's jobs rest on. */
public class FrameworkRulesTest extends AppTestBase {

    /** A listener that notes its name on each event. */
    private static IEventListener noting(List<String> seen, String name) {
        return event -> seen.add(name);
    }

    @Test
    public void listenersRunByPriorityAndChangesDuringADispatchWaitForTheNext() {
        EventDispatcher dispatcher = new EventDispatcher();
        List<String> seen = new ArrayList<>();
        dispatcher.addEventListener("Start", noting(seen, "1"), 1);
        dispatcher.addEventListener("Start", noting(seen, "5"), 5);
        dispatcher.addEventListener("Start", noting(seen, "3"), 3);
        // This one adds a listener while the dispatch walks the list.
        dispatcher.addEventListener("Start", event -> dispatcher.addEventListener("Start", noting(seen, "late")), 4);
        dispatcher.dispatchEvent(new FrameworkEvent("Start"), true);
        idle();
        assertEquals(Arrays.asList("1", "3", "5"), seen);

        // Two listeners of one class: removing one leaves the other.
        IEventListener late = noting(seen, "other");
        dispatcher.addEventListener("Stop", late);
        dispatcher.addEventListener("Stop", noting(seen, "kept"));
        dispatcher.removeEventListener("Stop", late);
        seen.clear();
        dispatcher.dispatchEvent(new FrameworkEvent("Stop"), true);
        idle();
        assertEquals(Arrays.asList("kept"), seen);
    }

    @Test
    public void startingAgainKeepsOneChainOfBeats() throws Exception {
        TimerHeartbeatService heartbeat = new TimerHeartbeatService();
        heartbeat.setInterval(200);
        heartbeat.start();
        heartbeat.start(); // as each screen's start and resume do
        Thread.sleep(1000);
        heartbeat.stop();
        // two start-up batches and about five beats; a second chain would add five more
        assertTrue("beats: " + heartbeat.getBeats(), heartbeat.getBeats() <= 8);
    }

    @Test
    public void datesKeepTheirTimeAndNumbersFillFloats() throws Exception {
        BasicHydrator hydrator = new BasicHydrator();
        long expected = Instant.parse("2026-11-02T09:30:00Z").toEpochMilli();
        assertEquals(expected, hydrator.convertToDate("2026-11-02T09:30:00.000Z").getTime());
        assertEquals(expected, hydrator.convertToDate("2026-11-02T09:30:00.000+0000").getTime());
        assertEquals(expected, hydrator.convertToDate("2026-11-02 09:30:00").getTime()); // the device is in UTC
        assertEquals(Instant.parse("2026-11-02T00:00:00Z").toEpochMilli(), hydrator.convertToDate("2026-11-02").getTime());
        assertEquals(1.5f, hydrator.convertToFloat(new JSONObject("{\"v\": 1.5}").get("v")), 0f);
        assertEquals(2f, hydrator.convertToFloat(new JSONObject("{\"v\": 2}").get("v")), 0f);
    }
}
