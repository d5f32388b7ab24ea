/*
 * Drives the reservation flow from the home screen through the request form, the way a user moves
 * through it. services() goes from home through reservations and the location list to the
 * selection screen. offered() reads back what that screen lists, and pick() taps a service to open
 * the dates screen. The tests check which brands and services each location lists, the date rules
 * on the dates screen, and the form's field checks, notes editor and pet picker. Each screen
 * passes the request to the next as JSON in the ExtraRequestData extra, and the tests decode it
 * with ServiceRequestHelper.fromJSON against the stored pets.
 */
package com.milalio.cbwmobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 (service selection), 9 (dates) and 10 (request form), joined as the app joins them. */
public class ReservationJobsTest extends JobSteps {

    /** Home, Reservations, then the named location in the list. */
    private CBWServiceSelectionActivity services(String name) throws Exception {
        // Locations are synced first so that tapLocation can find the named row in the list.
        syncLocations();
        CBWHomeActivity home = launch(CBWHomeActivity.class);
        click(home, R.id.btnReservation);
        CBWLocationListActivity list = follow(home, CBWLocationListActivity.class);
        tapLocation(list, name);
        // Every call launches a fresh home screen, so one test can visit two locations in turn, as
        // the first test does.
        return follow(list, CBWServiceSelectionActivity.class);
    }

    /** Brand title to its service names, as the selection screen shows them. */
    private static List<String> offered(CBWServiceSelectionActivity selection) {
        ListView brands = layout(selection.findViewById(R.id.lvBrands));
        List<String> shown = new ArrayList<>();
        for (int b = 0; b < brands.getChildCount(); b++) {
            View row = brands.getChildAt(b);
            // Each row becomes its title, a colon, then each service name after a space; a
            // TRAINING row holding only Private Lesson gives "TRAINING: Private Lesson".
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.txtTitle)).getText().toString()).append(':');
            ListAdapter names = ((ListView) row.findViewById(R.id.lvServices)).getAdapter();
            for (int s = 0; s < names.getCount(); s++) {
                // The adapter items are appended through their string form, so they must print as
                // the service names the screen shows.
                line.append(' ').append(names.getItem(s));
            }
            shown.add(line.toString());
        }
        return shown;
    }

    /** Taps a service name in the given brand row and waits for the dates screen to be started. */
    private CBWServiceRequestDatesActivity pick(CBWServiceSelectionActivity selection, int brand, int service) throws Exception {
        // brand picks the outer row and service picks an item in that row's nested list, both
        // counted from zero, so pick(atlanta, 0, 1) taps the second service of the first brand.
        ListView brands = layout(selection.findViewById(R.id.lvBrands));
        shadowOf((ListView) brands.getChildAt(brand).findViewById(R.id.lvServices)).performItemClick(service);
        ShadowActivity shadow = shadowOf(selection);
        // Polls until the shadow records a started activity instead of expecting one the moment
        // the click returns.
        waitFor("dates screen started", () -> shadow.peekNextStartedActivity() != null);
        return follow(selection, CBWServiceRequestDatesActivity.class);
    }

    /**
     * Gives the day fromToday days from now in the form the dates screen prints: full US month
     * name, two-digit day and four-digit year. Calendar.add rolls over month and year ends.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(c.getTime());
    }

    /** Opens the date dialog of the field and confirms the day that many days from today. */
    private static void chooseDate(Activity dates, int field, int fromToday) {
        click(dates, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // The picker is set to the target day before OK is pressed, so the dialog's own date-set
        // path runs. Calendar.MONTH is zero-based, which matches the picker's month argument.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Queued main-looper work runs before the caller reads the field.
        idle();
    }

    @Test
    public void serviceSelectionListsOnlyTheBrandsAndServicesTheLocationOffers() throws Exception {
        CBWServiceSelectionActivity dallas = services("Dallas Uptown Pet Care");
        assertEquals(Arrays.asList("TRAINING: Private Lesson Group Lesson Board/Play & Train",
                "IN-HOME PET CARE: Dog Walking In-Home Pet Sit Overnight Pet Sit"), offered(dallas));

        CBWServiceSelectionActivity atlanta = services("Atlanta Midtown");
        // Atlanta lists a brand whose name comes from Brand.getNameOfBrand(Brand.CBW), with three
        // services, and Dallas does not list it. Because whole lists are compared, row order is
        // checked as well.
        assertEquals(Arrays.asList(Brand.getNameOfBrand(Brand.CBW) + ": Dog Day Camp Dog Boarding Camp Shower",
                "TRAINING: Private Lesson"), offered(atlanta));
    }

    @Test
    public void aTappedServiceOpensItsDatesWhichRefuseTodayAndACheckOutBeforeTheCheckIn() throws Exception {
        CBWServiceSelectionActivity atlanta = services("Atlanta Midtown");

        // A stay (Dog Boarding): two dates, tomorrow and the day after.
        CBWServiceRequestDatesActivity stay = pick(atlanta, 0, 1);
        // The dates screen received the chosen service: row 0, item 1 decodes as
        // Brand.Service.OVERNIGHT_CAMP, and the header shows it as DOG BOARDING.
        ServiceRequest picked = ServiceRequestHelper.fromJSON(stay.getIntent().getStringExtra("ExtraRequestData"), pets());
        assertEquals(ATLANTA, picked.getLocationId());
        assertEquals(Brand.Service.OVERNIGHT_CAMP, picked.getService());
        assertEquals("DOG BOARDING", text(stay, R.id.txtGlobalHeader));
        // A stay opens with check-in set to tomorrow and check-out to the day after.
        assertEquals(day(1), text(stay, R.id.txtCheckin));
        assertEquals(day(2), text(stay, R.id.txtCheckout));
        assertEquals(View.VISIBLE, stay.findViewById(R.id.txtCheckout).getVisibility());

        // Today is refused by the date check behind the dialog, and the field keeps its date.
        click(stay, R.id.txtCheckin);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // The listener is called directly instead of through OK, passing today's year, zero-based
        // month and day straight to the screen's handler.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals("Please enter a date after today", lastToast());
        assertEquals(day(1), text(stay, R.id.txtCheckin));

        // Check-in after check-out is refused at Next.
        chooseDate(stay, R.id.txtCheckin, 10);
        // A check-out at +5 that falls before the check-in at +10 is accepted here; the order rule
        // only applies at Next.
        chooseDate(stay, R.id.txtCheckout, 5);
        assertEquals(day(10), text(stay, R.id.txtCheckin));
        click(stay, R.id.btnNext);
        assertEquals("Please select a check out date after the check in date.", lastToast());
        // getNextStartedActivity removes what it returns, so null here means Next started nothing.
        assertNull(shadowOf(stay).getNextStartedActivity());

        // With check-out moved to +12 the order is correct, and Next starts the form.
        chooseDate(stay, R.id.txtCheckout, 12);
        click(stay, R.id.btnNext);
        ServiceRequest request = ServiceRequestHelper.fromJSON(
                started(stay, CBWServiceRequestFormActivity.class).getStringExtra("ExtraRequestData"), pets());
        // Dates are compared as formatted day strings, so the time of day stored in the request
        // plays no part.
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        assertEquals(day(10), format.format(request.getStartDate()));
        assertEquals(day(12), format.format(request.getEndDate()));

        // A single visit (Dog Day Camp): one date only, no end date carried on.
        CBWServiceRequestDatesActivity visit = pick(atlanta, 0, 0);
        // This is the same selection screen; row 0, item 0 is a single-day service, so the
        // check-out field is hidden.
        assertEquals(View.GONE, visit.findViewById(R.id.txtCheckout).getVisibility());
        chooseDate(visit, R.id.txtCheckin, 3);
        click(visit, R.id.btnNext);
        request = ServiceRequestHelper.fromJSON(
                started(visit, CBWServiceRequestFormActivity.class).getStringExtra("ExtraRequestData"), pets());
        assertEquals(day(3), format.format(request.getStartDate()));
        // Unlike the stay above, this request carries no end date.
        assertNull(request.getEndDate());
    }

    @Test
    public void requestFormChecksEachFieldTakesNotesAndPetsAndFillsTheProfile() throws Exception {
        CBWServiceSelectionActivity atlanta = services("Atlanta Midtown");
        // Pets and the profile are stored before the form opens. The form pre-fills the stored
        // email and leaves the empty first name empty.
        Pet rex = savePet("Rex", Pet.DOG, "Loves balls");
        Pet bo = savePet("Bo", Pet.DOG, "");
        saveProfile("", "", "dana@example.com", "");
        CBWServiceRequestDatesActivity dates = pick(atlanta, 0, 0);
        click(dates, R.id.btnNext);
        CBWServiceRequestFormActivity form = follow(dates, CBWServiceRequestFormActivity.class);
        assertEquals("dana@example.com", text(form, R.id.editTextEmail));
        assertEquals("", text(form, R.id.editTextFirstName));

        // Each row gives a field index, the value fillContact puts in that field, and the toast
        // Next must raise. Index -1 names no contact field, so the failure is the pet check, since
        // no pet has been chosen yet.
        String[][] mistakes = {{"0", "", "Please enter a first name."}, {"1", "", "Please enter a last name."},
                {"2", "", "Please enter an email address."}, {"2", "dana-at-example", "Please enter a valid email address."},
                {"3", "", "Please enter a phone number."}, {"3", "call me", "Please enter a valid phone number."},
                {"-1", "", "Please select at least one pet."}};
        for (String[] mistake : mistakes) {
            fillContact(form, Integer.parseInt(mistake[0]), mistake[1]);
            click(form, R.id.btnNext);
            assertEquals(mistake[2], lastToast());
        }
        // None of the failing Next presses started a screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        // Notes: the editor opens, Back returns to the form unchanged, Done keeps the text.
        ViewFlipper flipper = form.findViewById(R.id.viewFlipper);
        click(form, R.id.txtRequestNotes);
        // Child 1 of the flipper is the notes editor and child 0 is the form.
        assertEquals(1, flipper.getDisplayedChild());
        ((EditText) form.findViewById(R.id.editTextNotes)).setText("draft");
        // Back while the editor is shown flips back to the form without finishing it. The draft is
        // dropped, so the notes field still shows its hint.
        form.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(!form.isFinishing());
        assertEquals(form.getString(R.string.request_notes_hint), text(form, R.id.txtRequestNotes));
        click(form, R.id.txtRequestNotes);
        ((EditText) form.findViewById(R.id.editTextNotes)).setText("  Gate code 42  ");
        click(form, R.id.btnDone);
        assertEquals(0, flipper.getDisplayedChild());
        // Done trims the spaces around the text before the form shows it.
        assertEquals("Gate code 42", text(form, R.id.txtRequestNotes));

        // The pets picker returns the chosen pets, which the form lists.
        click(form, R.id.btnPet);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CBWPetsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started for a result with ExtraMode 1; a missing extra would read as the
        // default 0.
        assertEquals(1, picker.intent.getIntExtra("ExtraMode", 0));
        // The picker runs as its own activity, built from the captured intent. Its result is
        // handed back to the form by hand through receiveResult.
        CBWPetsActivity petsScreen = launch(CBWPetsActivity.class, picker.intent);
        ListView petRows = petsScreen.findViewById(R.id.listView);
        clickItem(petRows, 0);
        clickItem(petRows, 1);
        click(petsScreen, R.id.btnDone);
        shadowOf(form).receiveResult(picker.intent, shadowOf(petsScreen).getResultCode(), shadowOf(petsScreen).getResultIntent());
        idle();
        // The form lists the chosen pets as Bo, then Rex, and the request's pets array below keeps
        // that same order.
        assertEquals(Arrays.asList("Bo", "Rex"), listedPets(form));
        // Once pets are listed, the add-pet button is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.btnPet).getVisibility());
        // A listed pet reopens the picker with the chosen pets still chosen.
        ((ViewGroup) form.findViewById(R.id.layoutPets)).getChildAt(0).performClick();
        petsScreen = launch(CBWPetsActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
        click(petsScreen, R.id.btnDone);
        // Done with no taps still returns two names in ExtraPets, which shows that both pets came
        // back already chosen.
        assertEquals(2, shadowOf(petsScreen).getResultIntent().getStringArrayExtra("ExtraPets").length);

        // Next: the request goes on; the profile's empty fields are filled, its email kept.
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("other@example.com");
        // The email was just changed in the form, but the stored profile email must stay as it
        // was.
        click(form, R.id.btnNext);
        ServiceRequest request = ServiceRequestHelper.fromJSON(
                started(form, CBWServiceRequestSendActivity.class).getStringExtra("ExtraRequestData"), pets());
        assertEquals("Gate code 42", request.getNotes());
        assertEquals(2, request.getPets().length);
        assertEquals(rex.getId(), request.getPets()[1].getId());
        assertEquals(bo.getId(), request.getPets()[0].getId());
        // The profile's empty first name, last name and phone are filled from the values
        // fillContact last put in the form.
        UserProfile profile = profiles().getEntity();
        assertEquals("Dana", profile.getFirstName());
        assertEquals("Smith", profile.getLastName());
        assertEquals("303-555-0100", profile.getPhoneNumber());
        assertEquals("dana@example.com", profile.getEmailAddress());
    }
}
