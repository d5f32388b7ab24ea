package com.milalio.cbwmobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserProfileDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: follow the app from one screen to the next as a user would. */
abstract class JobSteps extends AppTestBase {

    static final String TAMPA = "2c852d75-81bf-4521-b96f-083f2510bf80";
    static final String DALLAS = "a4e4414a-8d74-4ba7-8617-076374926f8b";
    static final String ATLANTA = "c5aedeb4-b7f5-4577-85ee-786946a66377";

    /** The activity that the given screen started last; asserts its class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Launches the screen that the given one started, as the system would. */
    <T extends Activity> T follow(Activity from, Class<T> expected) {
        return launch(expected, started(from, expected));
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Taps the named location in a location list. */
    static void tapLocation(CBWLocationListActivity list, String name) {
        ListView rows = list.findViewById(R.id.lstLocations);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Location && ((Location) row).getName().equals(name)) {
                clickItem(rows, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static final String[] VALID_CONTACT = {"Dana", "Smith", "dana@example.com", "303-555-0100"};

    /** Types the valid contact into the four contact fields, with one field (index) replaced. */
    static void fillContact(Activity activity, int field, String value) {
        int[] ids = {R.id.editTextFirstName, R.id.editTextLastName, R.id.editTextEmail, R.id.editTextPhone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(i == field ? value : VALID_CONTACT[i]);
        }
    }

    /** Names of the pets that a form or the profile lists. */
    static List<String> listedPets(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.layoutPets);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            names.add(((TextView) layout.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The footer's buttons in order: 0 Home, 1 Locations, 2 Profile. */
    static void footer(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.layoutGlobalFooter)).getChildAt(index).performClick();
        idle();
    }

    /** The last view added to the global header (the screen's own header button). */
    static View headerButton(Activity activity) {
        ViewGroup buttons = activity.findViewById(R.id.layoutGlobalButtons);
        return buttons.getChildAt(buttons.getChildCount() - 1);
    }

    /** Lays the list out tall enough that every row has its view. */
    static ListView layout(ListView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static void clickItem(ListView list, int position) {
        shadowOf(layout(list)).performItemClick(position);
        idle();
    }

    static List<String> trackedScreens() {
        List<String> screens = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            screens.add(item.msg.substring(item.msg.indexOf("screen=") + 7));
        }
        return screens;
    }

    UserProfileDAO profiles() {
        return (UserProfileDAO) persistence().getDAO("UserProfileDAO");
    }

    PetDAO pets() {
        return (PetDAO) persistence().getDAO("PetDAO");
    }

    void saveProfile(String first, String last, String email, String phone) {
        UserProfile profile = new UserProfile();
        profile.setFirstName(first);
        profile.setLastName(last);
        profile.setEmailAddress(email);
        profile.setPhoneNumber(phone);
        profiles().upsert(profile);
    }

    Pet savePet(String name, int type, String notes) {
        Pet pet = new Pet();
        pet.setName(name);
        pet.setType(type);
        pet.setNotes(notes);
        pet.setIsActive(1);
        pet.setDateCreated(new Date());
        pet.setDateUpdated(new Date());
        pets().upsert(pet);
        return pet;
    }
}
