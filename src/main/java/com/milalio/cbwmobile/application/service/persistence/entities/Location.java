/*
 * Holds one location's address, contact data, weekly opening hours, services mask and locale, and
 * orders locations for lists. compareTo is its only logic: it puts any location whose state reads
 * Favorites, in any case, ahead of the rest, then orders by state text and finally by name. Boxed
 * and text fields stay null when the data lacks them.
 */
package com.milalio.cbwmobile.application.service.persistence.entities;

import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

/**
 * A business location. Field names are the keys of the synced data, so every field must also be
 * present in each record; servicesOffered is a mask of Brand.Service bits.
 */
public class Location extends BaseEntity implements Comparable<Location> {
    /**
     * Matched ignoring case, so "favorites" or "FAVORITES" also puts a location first.
     */
    public static final String STATE_FAVORITES = "Favorites";

    protected String address1;
    protected String address2;
    protected String city;
    protected String state;
    protected String postalCode;
    protected String emailInformation;
    protected String emailRequest;
    protected String faxNumber;
    /**
     * Coordinates are kept as text exactly as they arrive; this class never parses them.
     */
    protected String geoLatitude;
    protected String geoLongitude;
    /**
     * One text field per weekday that this class only stores; the camera detail tests show these
     * hours deciding whether the closed image appears.
     */
    protected String hoursMonday;
    protected String hoursTuesday;
    protected String hoursWednesday;
    protected String hoursThursday;
    protected String hoursFriday;
    protected String hoursSaturday;
    protected String hoursSunday;
    protected String phoneNumber;
    /**
     * Boxed, so it is null when the data has no value, and unboxing it to int then throws
     * NullPointerException. For example, 0x47 offers the services with bits 1, 2, 4 and 64.
     */
    protected Integer servicesOffered;
    protected String websiteUrl;
    protected String locale;

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getEmailInformation() {
        return emailInformation;
    }

    public void setEmailInformation(String emailInformation) {
        this.emailInformation = emailInformation;
    }

    public String getEmailRequest() {
        return emailRequest;
    }

    public void setEmailRequest(String emailRequest) {
        this.emailRequest = emailRequest;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getGeoLatitude() {
        return geoLatitude;
    }

    public void setGeoLatitude(String geoLatitude) {
        this.geoLatitude = geoLatitude;
    }

    public String getGeoLongitude() {
        return geoLongitude;
    }

    public void setGeoLongitude(String geoLongitude) {
        this.geoLongitude = geoLongitude;
    }

    public String getHoursMonday() {
        return hoursMonday;
    }

    public void setHoursMonday(String hoursMonday) {
        this.hoursMonday = hoursMonday;
    }

    public String getHoursTuesday() {
        return hoursTuesday;
    }

    public void setHoursTuesday(String hoursTuesday) {
        this.hoursTuesday = hoursTuesday;
    }

    public String getHoursWednesday() {
        return hoursWednesday;
    }

    public void setHoursWednesday(String hoursWednesday) {
        this.hoursWednesday = hoursWednesday;
    }

    public String getHoursThursday() {
        return hoursThursday;
    }

    public void setHoursThursday(String hoursThursday) {
        this.hoursThursday = hoursThursday;
    }

    public String getHoursFriday() {
        return hoursFriday;
    }

    public void setHoursFriday(String hoursFriday) {
        this.hoursFriday = hoursFriday;
    }

    public String getHoursSaturday() {
        return hoursSaturday;
    }

    public void setHoursSaturday(String hoursSaturday) {
        this.hoursSaturday = hoursSaturday;
    }

    public String getHoursSunday() {
        return hoursSunday;
    }

    public void setHoursSunday(String hoursSunday) {
        this.hoursSunday = hoursSunday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Integer getServicesOffered() {
        return servicesOffered;
    }

    public void setServicesOffered(Integer servicesOffered) {
        this.servicesOffered = servicesOffered;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Favorites come first, then locations by state, then by name, all ignoring case.
     */
    @Override
    public int compareTo(Location another) {
        // Both flags are computed first so that the favorite rule overrides the state and name
        // order.
        boolean favorite = STATE_FAVORITES.equalsIgnoreCase(state);
        boolean otherFavorite = STATE_FAVORITES.equalsIgnoreCase(another.state);
        // Exactly one of the two is a favorite, and it sorts first whatever the states or names;
        // for example, Favorites comes before "AL".
        if (favorite != otherFavorite) {
            return favorite ? -1 : 1;
        }
        // String.valueOf turns a null state into the text "null", so a missing state sorts as that
        // word instead of throwing. Two favorites compare equal here and fall through to the name.
        // Example: states "co" and "TX" give a negative result, so "co" comes first, while equal
        // states such as "TX" and "tx" are ordered by name.
        int byState = String.valueOf(state).compareToIgnoreCase(String.valueOf(another.state));
        return byState != 0 ? byState : String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
    }
}
