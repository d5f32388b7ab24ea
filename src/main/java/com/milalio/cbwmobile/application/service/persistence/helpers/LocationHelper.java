/*
 * Static helpers for Location entities: clearing one for reuse, building address and subtitle
 * text, and picking a day's opening hours. They also prepare the list shown with state headers.
 * modifyStateToFavorite marks favorites by overwriting their state with "Favorites", and sort
 * orders locations by Location's compareTo. organizeLocationsAndStates then inserts a header
 * string at each change of state, so it groups correctly only when locations with the same state
 * are already next to each other. Its result mixes String headers and Location rows in one untyped
 * list.
 */
package com.milalio.cbwmobile.application.service.persistence.helpers;

import com.milalio.cbwmobile.application.service.persistence.entities.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Helpful for  dealing with Locations and their stuffs
 *
 */
public class LocationHelper
{

    /**
     * Sets the listed fields of the same object to null so it can be filled again; no new object
     * is created.
     */
    public static void resetLocation(Location ent)
    {
        ent.setId   (null);
        ent.setDateCreated(null);
        ent.setDateUpdated(null);
        ent.setName(null);
        ent.setNotes(null);
        ent.setIsActive(null);
        ent.setAddress1(null);
        ent.setAddress2(null);
        ent.setCity(null);
        ent.setState(null);
        ent.setPostalCode(null);
        ent.setEmailInformation(null);
        ent.setEmailRequest(null);
        ent.setFaxNumber(null);
        ent.setGeoLatitude(null);
        ent.setGeoLongitude(null);
        ent.setHoursMonday(null);
        ent.setHoursTuesday(null);
        ent.setHoursWednesday(null);
        ent.setHoursThursday(null);
        ent.setHoursFriday(null);
        ent.setHoursSaturday(null);
        ent.setHoursSunday(null);
        ent.setPhoneNumber(null);
        ent.setServicesOffered(null);
        ent.setWebsiteUrl(null);
        ent.setLocale(null);
    }

    /**
     * Builds "city, postalCode" by string concatenation, so a missing city or postal code shows as
     * the text "null".
     */
    public static String getSubtitle(Location loc)
    {
        return loc.getCity() + ", " + loc.getPostalCode();
    }

    public static boolean locationIsFavorite(Location location)
    {
        return false;
    }

    /**
     * Mutates the given locations in place and returns the same list. Ids are matched ignoring
     * case, and a match replaces the location's real state with "Favorites"; the inner loop stops
     * at the first match. With locations A and B and favorites ["b"], only B's state changes.
     */
    public static ArrayList modifyStateToFavorite(ArrayList<Location> locations, ArrayList<String> favorites)
    {
        for(Location location : locations)
        {
            String locId = location.getId();

            for(String favId : favorites)
            {
                if(locId.equalsIgnoreCase(favId) == true)
                {
                    location.setState("Favorites");
                    break;
                }
            }
        }
        return locations;
    }

    /**
     * Takes an arraylist of locations and creates another array list which injects header information,(state)
     * @param locations Initial list of locations that need heading information
     * @return List of state headers followed by the locations of each state
     */
    public static ArrayList organizeLocationsAndStates(ArrayList<Location> locations)
    {
        // The capacity is only a sizing hint; the list grows past it if needed.
        ArrayList vector = new ArrayList(locations.size() + 51);
        // Starting from "Favorites", with that header already added, lets leading favorite
        // locations fall under it without a second header. Example: states Favorites, CA, CA, TX
        // give ["Favorites", fav, "CA", ca1, ca2, "TX", tx].
        String sCurrent_State   = "Favorites";
        vector.add("Favorites");
        for(Location loc : locations)
        {
            // A header is added whenever the state differs, ignoring case, from the previous
            // row's, so a state that appears in two separate runs gets two headers.
            if(sCurrent_State == null ||
                    sCurrent_State.compareToIgnoreCase(loc.getState()) != 0) //a new state begins with this element
            {
                sCurrent_State = loc.getState();
                vector.add(sCurrent_State);
            }
            vector.add(loc);
        }

        return vector;
    }

    public static void sort(ArrayList<Location> locations)
    {
        Collections.sort(locations);
    }

    /**
     * dayOfWeek uses Calendar's constants, as returned by Calendar.get(Calendar.DAY_OF_WEEK); any
     * other value returns null.
     */
    public static String getOpenClose(int dayOfWeek, Location location)
    {
        switch(dayOfWeek)
        {
            case Calendar.SUNDAY:
                return location.getHoursSunday();
            case Calendar.MONDAY:
                return location.getHoursMonday();
            case Calendar.TUESDAY:
                return location.getHoursTuesday();
            case Calendar.WEDNESDAY:
                return location.getHoursWednesday();
            case Calendar.THURSDAY:
                return location.getHoursThursday();
            case Calendar.FRIDAY:
                return location.getHoursFriday();
            case Calendar.SATURDAY:
                return location.getHoursSaturday();

            default:
                return null;

        }

    }

    /**
     * Joins address lines with newlines. address2 gets its own line only when it is non-null and
     * non-empty, and any other null field is appended as "null".
     */
    public static String formatAddress(Location location)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(location.getAddress1());

        if(location.getAddress2() != null && !location.getAddress2().isEmpty())
        {
            sb.append("\n");
            sb.append(location.getAddress2());
        }
        sb.append("\n");
        sb.append(location.getCity());
        sb.append(", ");
        sb.append(location.getState());
        sb.append("\n");
        sb.append(location.getPostalCode());

        return sb.toString();
    }

    public static String formatAddressForUri(Location location)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(location.getAddress1());

        if(location.getAddress2() != null && !location.getAddress2().isEmpty())
        {
            sb.append(" ");
            sb.append(location.getAddress2());
        }
        sb.append(" ");
        sb.append(location.getCity());
        sb.append(", ");
        sb.append(location.getState());
        sb.append(" ");
        sb.append(location.getPostalCode());
        String ret = null;
        try
        {
            // UTF-8 encoding turns spaces into "+" and the comma into "%2C", giving text usable in
            // a query string. Java always supports UTF-8, so the empty catch, which would leave
            // ret null, is not reached in practice.
            ret = URLEncoder.encode(sb.toString(), "utf-8");
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        return ret;
    }


}
