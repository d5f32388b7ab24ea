/*
 * Unit tests for LocationHelper's list grouping and address formats, UserPreferencesDAO's stored
 * favourite ids, and LocationArrayAdapter's header rows. Locations are built bare, with only id,
 * name and state set unless a test adds more. The grouped list mixes Location objects with plain
 * header strings; rows flattens it into names and bracketed headers, so one assertion checks both
 * order and row kind. The favourite-storage test builds the framework first, so that the
 * preferences DAO exists.
 */
package com.milalio.cbwmobile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.milalio.cbwmobile.application.service.persistence.dao.UserPreferencesDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.LocationHelper;
import com.milalio.cbwmobile.application.view.LocationArrayAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Grouping of the location list and the address forms of the location screen. */
public class LocationHelperTest extends AppTestBase {

    /**
     * Only id, name and state are set; every other field keeps the Location default.
     */
    private static Location location(String id, String name, String state) {
        Location l = new Location();
        l.setId(id);
        l.setName(name);
        l.setState(state);
        return l;
    }

    private static List<String> rows(List<?> grouped) {
        List<String> rows = new ArrayList<>();
        for (Object row : grouped) {
            // Headers become "[CO]" and locations become their names, so a header row can be told
            // from a location row in the expected list.
            rows.add(row instanceof Location ? ((Location) row).getName() : "[" + row + "]");
        }
        return rows;
    }

    private static ArrayList<Location> seed() {
        // A fresh mutable list is returned each time, because modifyStateToFavorite and sort
        // change the list they are given, and each test relies on the seed order.
        return new ArrayList<>(Arrays.asList(
                location("9d28b272-504a-491b-907f-00502721c1f0", "Austin", "TX"),
                location("2c770436-0172-4b50-b993-1e98d54a45fc", "Denver", "CO"),
                location("a4e4414a-8d74-4ba7-8617-076374926f8b", "Dallas", "TX"),
                location("c5aedeb4-b7f5-4577-85ee-786946a66377", "Atlanta", "GA")));
    }

    @Test
    public void favouritesComeFirstUnderTheirHeaderThenEachStateOnce() {
        ArrayList<Location> locations = seed();
        // Ids match ignoring case.
        LocationHelper.modifyStateToFavorite(locations, new ArrayList<>(Arrays.asList(
                "A4E4414A-8D74-4BA7-8617-076374926F8B", "2c770436-0172-4b50-b993-1e98d54a45fc")));
        LocationHelper.sort(locations);
        // Dallas, matched by its upper-case id, and Denver lead under the Favorites header. GA
        // then lists Atlanta and TX lists Austin. CO gets no header, because Denver was its only
        // location.
        assertEquals(Arrays.asList("[Favorites]", "Dallas", "Denver", "[GA]", "Atlanta", "[TX]", "Austin"),
                rows(LocationHelper.organizeLocationsAndStates(locations)));

        // Without favourites the header still leads, followed by the states in order.
        locations = seed();
        LocationHelper.modifyStateToFavorite(locations, new ArrayList<>());
        LocationHelper.sort(locations);
        // Without favourites, each state header appears once before its locations. States are in
        // alphabetical order and names are sorted within a state, so Austin comes before Dallas
        // under TX.
        assertEquals(Arrays.asList("[Favorites]", "[CO]", "Denver", "[GA]", "Atlanta", "[TX]", "Austin", "Dallas"),
                rows(LocationHelper.organizeLocationsAndStates(locations)));
    }

    @Test
    public void addressAndHoursOfTheDayComeFromTheLocation() {
        Location dallas = location("a4e4414a-8d74-4ba7-8617-076374926f8b", "Dallas", "TX");
        dallas.setAddress1("3300 McKinney Ave");
        dallas.setAddress2("");
        dallas.setCity("Dallas");
        dallas.setPostalCode("75204");
        dallas.setHoursSunday("10:00 am - 2:00 pm");
        dallas.setHoursSaturday("closed");
        // The empty second address line is left out, not kept as a blank line, so the address has
        // three lines.
        assertEquals("3300 McKinney Ave\nDallas, TX\n75204", LocationHelper.formatAddress(dallas));
        // The URI form puts the parts on one line, with spaces encoded as plus signs and the comma
        // as %2C.
        assertEquals("3300+McKinney+Ave+Dallas%2C+TX+75204", LocationHelper.formatAddressForUri(dallas));
        // The subtitle is the city and the postal code only.
        assertEquals("Dallas, 75204", LocationHelper.getSubtitle(dallas));
        assertEquals("10:00 am - 2:00 pm", LocationHelper.getOpenClose(Calendar.SUNDAY, dallas));
        assertEquals("closed", LocationHelper.getOpenClose(Calendar.SATURDAY, dallas));
        // Day 0 is not a Calendar day constant, since SUNDAY is 1, so the lookup gives null.
        assertEquals(null, LocationHelper.getOpenClose(0, dallas));
    }

    @Test
    public void favouritesOfAnyIdLengthAreStoredAndReadBack() {
        // The framework is built so that persistence() can hand out the preferences DAO.
        LocationListJobTest.built(this);
        UserPreferencesDAO preferences = (UserPreferencesDAO) persistence().getDAO("UserPreferencesDAO");
        preferences.addFavoriteLocation(location("42", "Short", "TX"));
        // A two-character id and a 36-character id are stored next to each other.
        preferences.addFavoriteLocation(location("2c770436-0172-4b50-b993-1e98d54a45fc", "Denver", "CO"));

        preferences.cacheFavoriteLocations = null; // read again from storage, as after a restart
        // Ids come back in the order they were added.
        assertEquals(Arrays.asList("42", "2c770436-0172-4b50-b993-1e98d54a45fc"), preferences.getFavoriteIds());
        assertTrue(preferences.isFavoriteLocation(location("42", "Short", "TX")));
    }

    @Test
    public void adapterFollowsANewListAndARecycledHeaderTakesItsOwnColour() {
        // A bare Activity supplies the context and colours the adapter needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Object> rows = new ArrayList<>(Arrays.asList("Favorites", "CO"));
        LocationArrayAdapter adapter = new LocationArrayAdapter(activity, R.layout.listview_item_location, R.layout.listview_header, rows);
        assertEquals(2, adapter.getCount());
        // setEntites replaces the backing rows, and getCount follows the new list from three
        // headers.
        adapter.setEntites(new ArrayList<Object>(Arrays.asList("Favorites", "CO", "GA")));
        assertEquals(3, adapter.getCount());

        View favorites = adapter.getView(0, null, null);
        assertEquals(activity.getColor(R.color.colorAccent), ((ColorDrawable) favorites.getBackground()).getColor());
        // The Favorites view is passed back as convertView. The state header must still get
        // cbwBlueGray and not keep colorAccent.
        View state = adapter.getView(2, favorites, null); // the Favorites row scrolled off and reused
        assertEquals(activity.getColor(R.color.cbwBlueGray), ((ColorDrawable) state.getBackground()).getColor());
    }
}
