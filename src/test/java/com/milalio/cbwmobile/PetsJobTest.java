/*
 * Tests the pets screen in its two modes. In select mode it is launched with the intent the
 * service request form starts for a result. Pets that the requested service does not accept are
 * dimmed and ignore taps, and Done returns the ticked ids. In edit mode the profile starts it with
 * ExtraMode 2, from its add button or a pet row. Each save or delete finishes the screen, and
 * deliver hands the result back to the profile before its pet list is checked. A ViewFlipper moves
 * from the list to the type choice to the name form.
 */
package com.milalio.cbwmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the pets screen, in select mode from the request form and in edit mode from the profile. */
public class PetsJobTest extends JobSteps {

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come in adapter order. The list is sorted by name, even though the pets were
            // saved as Rex, Tom, Ace.
            names.add(((Pet) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View row(ListView list, int position) {
        return layout(list).getChildAt(position);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void selectModeTogglesOnlyAcceptedPetsAddsOneAndReturnsTheChosenIds() throws Exception {
        launch(CBWHomeActivity.class);
        Pet rex = savePet("Rex", Pet.DOG, "Loves balls");
        Pet tom = savePet("Tom", Pet.CAT, "");
        Pet ace = savePet("Ace", Pet.DOG, "");
        ServiceRequest request = new ServiceRequest();
        request.setLocationId(ATLANTA);
        request.setService(Brand.Service.DAY_CAMP);
        // The request, carrying a location and the day camp service, is passed to the form as JSON
        // in "ExtraRequestData".
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CBWServiceRequestFormActivity.class)
                .putExtra("ExtraUxPath", "PathReservation").putExtra("ExtraRequestData", ServiceRequestHelper.toJSON(request));
        CBWServiceRequestFormActivity form = launch(CBWServiceRequestFormActivity.class, intent);
        click(form, R.id.btnPet);
        // The form starts the pets screen for a result. Launching that same intent gives a pets
        // screen in select mode for this request.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        CBWPetsActivity pets = launch(CBWPetsActivity.class, asked.intent);

        ListView list = pets.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Ace", "Rex", "Tom"), names(list));
        assertEquals(1f, row(list, 0).getAlpha(), 0f);
        // Ace, a dog, is fully opaque; Tom, the cat at position 2, is dimmed to 0.3.
        assertEquals(0.3f, row(list, 2).getAlpha(), 0f);

        // Day camp takes dogs only: the cat's tap does nothing; Rex is ticked, Ace ticked and unticked.
        clickItem(list, 2);
        clickItem(list, 1);
        clickItem(list, 0);
        clickItem(list, 0);

        // Add: the type first, then the name, which may not be empty.
        click(pets, R.id.btnAdd);
        ViewFlipper flipper = pets.findViewById(R.id.viewFlipper);
        // Add moves the flipper to child 1, the type choice. Picking Dog moves it to child 2, the
        // name form, with a header for a dog.
        assertEquals(1, flipper.getDisplayedChild());
        click(pets, R.id.btnDog);
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals("DOG'S NAME", text(pets, R.id.petFormHeader));
        // Delete is hidden while adding a new pet.
        assertEquals(View.GONE, pets.findViewById(R.id.btnDelete).getVisibility());
        click(pets, R.id.btnSave);
        assertEquals("Please enter a name.", lastToast());
        // With an empty name, Save shows a toast and the flipper stays on the form.
        assertEquals(2, flipper.getDisplayedChild());
        type(pets, R.id.editTextName, "Max");
        click(pets, R.id.btnSave);
        assertEquals(0, flipper.getDisplayedChild());
        // A good save returns to child 0. The list is read again because Max is now sorted in at
        // position 1.
        list = pets.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Ace", "Max", "Rex", "Tom"), names(list));
        // Ticking Max makes two chosen pets: Rex and Max.
        clickItem(list, 1);

        click(pets, R.id.btnDone);
        assertEquals(Activity.RESULT_OK, shadowOf(pets).getResultCode());
        String[] ids = shadowOf(pets).getResultIntent().getStringArrayExtra("ExtraPets");
        assertEquals(2, ids.length);
        // Ids are returned in list order, so Rex comes before Max; Ace was unticked and Tom was
        // never taken.
        assertEquals(rex.getId(), ids[0]);
        // Max's id is new, so it is looked up in the pets DAO to confirm which pet it is.
        assertEquals("Max", ((Pet) pets().getById(ids[1])).getName());
        assertTrue(!Arrays.asList(ids).contains(tom.getId()) && !Arrays.asList(ids).contains(ace.getId()));
    }

    @Test
    public void editModeFromTheProfileAddsEditsAndDeletesAndTheProfileListsIt() throws Exception {
        CBWHomeActivity home = launch(CBWHomeActivity.class);
        saveProfile("Dana", "Smith", "dana@example.com", "303-555-0100");
        savePet("Rex", Pet.DOG, "Loves balls");
        footer(home, 2);
        CBWProfileActivity profile = follow(home, CBWProfileActivity.class);
        // The profile lists the one saved pet before any edit.
        assertEquals(Arrays.asList("Rex"), listedPets(profile));

        // Add a cat: type, then name.
        click(profile, R.id.btnAdd);
        CBWPetsActivity pets = returnTo(profile);
        click(pets, R.id.btnCat);
        // The header wording follows the chosen type.
        assertEquals("CAT'S NAME", text(pets, R.id.petFormHeader));
        type(pets, R.id.editTextName, "Tom");
        click(pets, R.id.btnSave);
        // Save finishes the pets screen, and deliver passes its result to the profile.
        deliver(profile, pets);
        assertEquals(Arrays.asList("Rex", "Tom"), listedPets(profile));

        // Edit Rex: the form shows him, Save keeps the new name.
        ((LinearLayout) profile.findViewById(R.id.layoutPets)).getChildAt(0).performClick();
        pets = returnTo(profile);
        // Tapping a pet row opens straight on the form, filled from that pet.
        assertEquals("Rex", text(pets, R.id.editTextName));
        assertEquals("Loves balls", text(pets, R.id.editTextNotes));
        type(pets, R.id.editTextName, "Rexy");
        click(pets, R.id.btnSave);
        deliver(profile, pets);
        assertEquals(Arrays.asList("Rexy", "Tom"), listedPets(profile));

        // Delete Tom: "No" keeps him, "Yes" removes him.
        ((LinearLayout) profile.findViewById(R.id.layoutPets)).getChildAt(1).performClick();
        pets = returnTo(profile);
        click(pets, R.id.btnDelete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks for confirmation before removing the pet.
        assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // "No" keeps the pets screen open, and Tom stays listed.
        assertTrue(!pets.isFinishing());
        click(pets, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        deliver(profile, pets);
        assertEquals(Arrays.asList("Rexy"), listedPets(profile));
    }

    private CBWPetsActivity returnTo(CBWProfileActivity profile) {
        // idle runs before the started intent is read; ExtraMode defaults to 0 here, so a missing
        // extra fails the check.
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(2, asked.intent.getIntExtra("ExtraMode", 0));
        return launch(CBWPetsActivity.class, asked.intent);
    }

    private static void deliver(CBWProfileActivity profile, CBWPetsActivity pets) {
        // The pets screen must be finishing before its result is read. receiveResult then hands
        // the result code and intent to the profile as an activity result, and idle runs before
        // the caller checks the list.
        assertTrue(pets.isFinishing());
        shadowOf(profile).receiveResult(new Intent(profile, CBWPetsActivity.class),
                shadowOf(pets).getResultCode(), shadowOf(pets).getResultIntent());
        idle();
    }
}
