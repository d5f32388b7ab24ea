/*
 * Four contact fields with plain getters and setters and no checks or defaults, so each stays null
 * until set and readers must cope with a profile that was never filled in.
 */
package com.milalio.cbwmobile.application.service.persistence.entities;

/**
 * Plain holder of the user's contact details, kept in shared preferences.
 */
public class UserProfile {
    protected String firstName;
    protected String lastName;
    protected String phoneNumber;
    /**
     * Stored as given; nothing here checks its format.
     */
    protected String emailAddress;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
