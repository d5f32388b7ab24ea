/*
 * Tests the profile screen, opened through footer index 2, starting from a profile with only a
 * first name. The screen opens on its form with a toast and refuses to save while any contact
 * field is blank, naming the first blank field. After a full save it shows the details and the
 * saved pets, and it reopens on the details.
 */
package com.milalio.cbwmobile;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job 13: the profile screen, opened from the footer. */
public class ProfileJobTest extends JobSteps {

    @Test
    public void incompleteProfileOpensTheFormWhichRefusesEachEmptyFieldThenShowsTheProfileWithPets() throws Exception {
        CBWHomeActivity home = launch(CBWHomeActivity.class);
        savePet("Rex", Pet.DOG, "Loves balls");
        savePet("Tom", Pet.CAT, "");
        // Only the first name is set, so the profile counts as incomplete and the form is shown
        // instead of the details.
        saveProfile("Dana", "", "", "");
        footer(home, 2);
        CBWProfileActivity profile = follow(home, CBWProfileActivity.class);
        ViewFlipper flipper = profile.findViewById(R.id.viewFlipper);
        assertEquals(CBWProfileActivity.VIEW_INDEX_FORM, flipper.getDisplayedChild());
        assertEquals("Tell us a little bit about yourself.", lastToast());
        assertEquals("Dana", text(profile, R.id.editTextFirstName));

        String[] mistakes = {"Please enter a first name.", "Please enter a last name.", "Please enter an email.", "Please enter a phone."};
        // A single space counts as empty. Each pass blanks one field and expects that field's
        // message, in order: first name, last name, email, phone.
        for (int field = 0; field < 4; field++) {
            fillContact(profile, field, " ");
            click(profile, R.id.btnSave);
            assertEquals(mistakes[field], lastToast());
            assertEquals(CBWProfileActivity.VIEW_INDEX_FORM, flipper.getDisplayedChild());
        }
        // Nothing is saved while a field is refused, so the stored last name stays empty.
        assertEquals("", profiles().getEntity().getLastName());

        // " Dana " is saved as "Dana", so values are trimmed before they are stored and shown.
        fillContact(profile, 0, " Dana ");
        click(profile, R.id.btnSave);
        assertEquals(CBWProfileActivity.VIEW_INDEX_PROFILE, flipper.getDisplayedChild());
        assertEquals("Dana", text(profile, R.id.txtFirstName));
        assertEquals("Smith", text(profile, R.id.txtLastName));
        assertEquals("dana@example.com", text(profile, R.id.txtEmail));
        assertEquals("303-555-0100", text(profile, R.id.txtPhone));
        assertEquals(Arrays.asList("Rex", "Tom"), listedPets(profile));
        LinearLayout pets = profile.findViewById(R.id.layoutPets);
        // Each pet row in layoutPets shows that pet's notes; Rex's row is first.
        assertEquals("Loves balls", ((TextView) pets.getChildAt(0).findViewById(R.id.txtNotes)).getText().toString());

        // Kept: the profile opens on the saved details next time.
        UserProfile saved = profiles().getEntity();
        assertEquals("Dana", saved.getFirstName());
        footer(profile, 2);
        CBWProfileActivity again = follow(profile, CBWProfileActivity.class);
        // The saved profile is now complete, so the screen reopens on the details view, not the
        // form.
        assertEquals(CBWProfileActivity.VIEW_INDEX_PROFILE, ((ViewFlipper) again.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals("Smith", text(again, R.id.txtLastName));
    }
}
