/*
 * Checks the terms screen that submits a finished request. sendScreen stores a pet, builds a
 * request for it, and opens CBWServiceRequestSendActivity with the reservation path and the
 * request JSON as extras. Ticking the box and pressing submit posts the request and flips to a
 * thank-you view built from it; without the tick a toast warns and nothing is posted. A waiting
 * dialog shows during the post. It closes on a refusal or on an answer that holds no message, and
 * the form view stays shown.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.swivel.service.network.SwivelNetworkRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceRequestSendJobTest extends AppTestBase {

    /** A Dog Day Camp request at Denver for the stored pet Rex, opened on the terms screen. */
    private CBWServiceRequestSendActivity sendScreen() {
        return sendScreen("ann@example.com");
    }

    private CBWServiceRequestSendActivity sendScreen(String email) {
        LocationListJobTest.built(this);
        Pet rex = new Pet();
        rex.setName("Rex");
        rex.setNotes("calm");
        rex.setType(Pet.DOG);
        rex.setIsActive(1);
        rex.setDateCreated(new Date());
        rex.setDateUpdated(new Date());
        // The pet is stored through PetDAO so that the screen can find it by name when it decodes
        // the request JSON.
        persistence().getDAO("PetDAO").upsert(rex);

        ServiceRequest request = new ServiceRequest();
        request.setLocationId(DENVER);
        // Service 1 is the one the thank-you text calls Dog Day Camp.
        request.setService(1);
        request.setClientFirstName("Ann");
        request.setClientLastName("Lee");
        request.setClientEmail(email);
        request.setClientPhone("555-0100");
        request.setStartDate(new Date(1906398000000L)); // 2030-05-30T19:00Z, May 30 in Denver
        request.setPets(new Pet[]{rex});
        // The extras match what the form passes on: the reservation path and the encoded request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CBWServiceRequestSendActivity.class)
                .putExtra("ExtraUxPath", "PathReservation")
                .putExtra("ExtraRequestData", ServiceRequestHelper.toJSON(request));
        return launch(CBWServiceRequestSendActivity.class, intent);
    }

    @Test
    public void tickedTermsPostTheRequestAndShowTheBackendsThankYou() throws Exception {
        CBWServiceRequestSendActivity screen = sendScreen();
        screen.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.btnSubmit).performClick();

        ViewFlipper flipper = screen.findViewById(R.id.viewFlipper);
        // The thank-you view only appears after the backend answers, so the test polls until child
        // 1 is shown.
        waitFor("thank-you view", () -> flipper.getDisplayedChild() == 1);
        // The message is built from the client's first name, the service, the location name, the
        // start day and the pet names. The start day is shown as it falls in the location's zone.
        assertEquals("Thanks Ann, your Dog Day Camp request at Denver Highlands starting May 30, 2030 for Rex was received.",
                ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(1, backend.serviceRequests().size());
        JSONObject kept = backend.serviceRequests().get(0);
        assertEquals(DENVER, kept.getString("locationId"));
        // The backend receives the start date as epoch milliseconds in a string, and the pets in
        // name::notes form.
        assertEquals("1906398000000", kept.getString("dateStart"));
        assertEquals("Rex::calm", kept.getString("pets"));
    }

    @Test
    public void withoutTheTickTheWarningShowsAndNothingIsSent() throws Exception {
        CBWServiceRequestSendActivity screen = sendScreen();
        screen.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("You must agree to the terms of service before submitting your request.", lastToast());
        // The test sleeps and idles again so that any post already queued would have reached the
        // backend before the log is read.
        Thread.sleep(200);
        idle();
        assertFalse(backend.requestLog().contains("POST /api/service-request"));
        assertTrue(backend.serviceRequests().isEmpty());
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void aRefusedRequestOrAnAnswerWithoutAMessageClosesTheDialogAndWarns() throws Exception {
        // The backend refuses an email without @.
        CBWServiceRequestSendActivity screen = sendScreen("ann.example.com");
        screen.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.btnSubmit).performClick();
        android.app.AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // The test waits for this exact toast text; by then the waiting dialog must be closed.
        waitFor("failure warning", () -> "!!!!failed!!!!".equals(lastToast()));
        assertFalse(wait.isShowing());
        assertTrue(backend.serviceRequests().isEmpty());

        // An answer under the request's tag that holds no message: a location listing, fetched
        // under that tag just before the submit, which the running tag then drops.
        INetworkService network = (INetworkService) framework().getFirstServicesByRole("SERVICE_NETWORK");
        network.jsonNetworkRequest(new SwivelNetworkRequest("service-request", "/locations"));
        // The box is still ticked from the first attempt, so this press goes straight to
        // submitting, and the waiting dialog shows again.
        screen.findViewById(R.id.btnSubmit).performClick();
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        waitFor("dialog closed", () -> !again.isShowing());
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
        // Only the first, refused submit reached the backend as a POST; the second was dropped
        // while the tag was busy.
        assertEquals(1, Collections.frequency(backend.requestLog(), "POST /api/service-request"));
    }
}
