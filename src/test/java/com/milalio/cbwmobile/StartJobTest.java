/*
 * Checks app start. The manifest's launcher intent must name CBWHomeActivity, home must show its
 * four main buttons, and the framework must reach STATE_READY with a service for each listed role.
 * The test then reads the version from the configured swivel tag. It waits for the first sync to
 * store the locations and messages and checks that the backend was asked for both lists.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.view.View;

import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.MessageDAO;
import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.service.configuration.IConfigurationService;
import com.milalio.cbwmobile.swivel.DogTag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartJobTest extends AppTestBase {

    @Test
    public void launcherOpensHomeAndFrameworkSyncsFromTheConfiguration() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(CBWHomeActivity.class.getName(), launch.getComponent().getClassName());

        // Home is launched with the launcher intent itself, as the system would start it.
        CBWHomeActivity home = launch(CBWHomeActivity.class, launch);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnCameras).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnReservation).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnInformation).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnCcpa).getVisibility());

        assertEquals(AbstractFramework.STATE_READY, framework().getState());
        // Each role is the assertion message, so a failure names the missing role.
        for (String role : new String[]{"SERVICE_DATA", "SERVICE_CONFIGURATION", "SERVICE_DATE",
                "SERVICE_HEARTBEAT", "SERVICE_PERSISTENCE", "SERVICE_NETWORK"}) {
            assertNotNull(role, framework().getFirstServicesByRole(role));
        }
        IConfigurationService configuration = (IConfigurationService) framework().getFirstServicesByRole("SERVICE_CONFIGURATION");
        assertEquals("3.0.8", ((DogTag) configuration.get("framework.swivel")).getVersion());

        LocationDAO locations = (LocationDAO) persistence().getDAO("LocationDAO");
        MessageDAO messages = (MessageDAO) persistence().getDAO("MessageDAO");
        // Sync runs after start without the test triggering it, so the test polls until five
        // active locations and two active messages are stored.
        waitFor("locations and messages synced", () -> locations.getActive().size() == 5 && messages.getActive().size() == 2);
        assertTrue(backend.requestLog().contains("GET /api/locations"));
        assertTrue(backend.requestLog().contains("GET /api/messages"));
    }
}
