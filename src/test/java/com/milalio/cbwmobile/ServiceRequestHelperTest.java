/*
 * Sends a ServiceRequest through ServiceRequestHelper.toJSON and back through fromJSON, the form
 * in which the reservation screens pass it along. Pets travel as a single string of name::notes
 * entries joined by |. fromJSON finds them again among the stored pets by name and drops any it
 * cannot find. Dates travel as epoch milliseconds in string form. JSON with an unreadable date or
 * a missing field decodes to null.
 */
package com.milalio.cbwmobile;

import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The request as it travels between the reservation screens. */
public class ServiceRequestHelperTest extends JobSteps {

    @Test
    public void requestSurvivesTheTripWithItsPetsFoundAgainByName() throws Exception {
        launch(CBWHomeActivity.class);
        Pet rex = savePet("Rex", Pet.DOG, "Loves balls");
        Pet tom = savePet("Tom", Pet.CAT, "");
        // This pet is never stored, so the decoder finds no match for it.
        Pet gone = new Pet();
        gone.setName("Ghost");
        gone.setNotes("never saved");

        ServiceRequest request = new ServiceRequest();
        request.setLocationId(JobSteps.ATLANTA);
        request.setService(Brand.Service.OVERNIGHT_PET_SIT);
        request.setClientFirstName("Dana");
        request.setClientLastName("Smith");
        request.setClientEmail("dana@example.com");
        request.setClientPhone("303-555-0100");
        request.setNotes("Gate code 42");
        request.setStartDate(new Date(1780000000000L));
        // The two dates are 172800000 ms apart, which is two days.
        request.setEndDate(new Date(1780172800000L));
        request.setPets(new Pet[]{tom, gone, rex});

        String json = ServiceRequestHelper.toJSON(request);
        // Pets keep the order they were set in. A pet with empty notes ends right after its two
        // colons.
        assertEquals("Tom::|Ghost::never saved|Rex::Loves balls", new JSONObject(json).getString("pets"));
        assertEquals("1780000000000", new JSONObject(json).getString("dateStart"));
        ServiceRequest back = ServiceRequestHelper.fromJSON(json, pets());
        assertEquals(JobSteps.ATLANTA, back.getLocationId());
        assertEquals(Brand.Service.OVERNIGHT_PET_SIT, back.getService());
        assertEquals("Dana", back.getClientFirstName());
        assertEquals("Smith", back.getClientLastName());
        assertEquals("dana@example.com", back.getClientEmail());
        assertEquals("303-555-0100", back.getClientPhone());
        assertEquals("Gate code 42", back.getNotes());
        assertEquals(request.getStartDate(), back.getStartDate());
        assertEquals(request.getEndDate(), back.getEndDate());
        // The unsaved pet is dropped; the others come back as the stored pets.
        assertEquals(2, back.getPets().length);
        // The decoded pets keep the sent order without the dropped pet, and they carry the ids of
        // the stored pets.
        assertEquals(tom.getId(), back.getPets()[0].getId());
        assertEquals(rex.getId(), back.getPets()[1].getId());
    }

    @Test
    public void aFreshRequestHasNoDatesOrPetsAndBrokenDataGivesNoRequest() throws Exception {
        launch(CBWHomeActivity.class);
        ServiceRequest fresh = new ServiceRequest();
        fresh.setLocationId(JobSteps.DALLAS);
        fresh.setService(Brand.Service.DOG_WALKS);
        // Dates and pets that were never set come back as null, not as empty values.
        ServiceRequest back = ServiceRequestHelper.fromJSON(ServiceRequestHelper.toJSON(fresh), pets());
        assertEquals(Brand.Service.DOG_WALKS, back.getService());
        assertNull(back.getStartDate());
        assertNull(back.getEndDate());
        assertNull(back.getPets());

        // A start date that is not a number of milliseconds makes the whole decode return null.
        JSONObject broken = new JSONObject(ServiceRequestHelper.toJSON(fresh)).put("dateStart", "tomorrow");
        assertNull(ServiceRequestHelper.fromJSON(broken.toString(), pets()));
        JSONObject missing = new JSONObject(ServiceRequestHelper.toJSON(fresh));
        // Removing only the phone key also gives null, so the decoder requires that key.
        missing.remove("phone");
        assertNull(ServiceRequestHelper.fromJSON(missing.toString(), pets()));
    }
}
