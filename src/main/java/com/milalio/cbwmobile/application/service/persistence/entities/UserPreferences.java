/*
 * Plain holder for a client id and a favorites string that UserPreferencesDAO splits into location
 * ids and joins back with commas; no checks are done here.
 */
package com.milalio.cbwmobile.application.service.persistence.entities;

public class UserPreferences {
    protected String clientId;
    protected String favoriteLocations;


    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public String getFavoriteLocations() {
        return this.favoriteLocations;
    }

    public void setFavoriteLocations(String favoriteLocations) {
        this.favoriteLocations = favoriteLocations;
    }
}
