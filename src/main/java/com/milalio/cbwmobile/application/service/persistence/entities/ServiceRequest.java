package com.milalio.cbwmobile.application.service.persistence.entities;

import java.util.Date;

/**
 * A reservation request: one Brand.Service for one location, the client's contact details, the
 * dates and the pets. It travels between screens as JSON through ServiceRequestHelper, whose
 * reader needs every text field present, so they start empty rather than null.
 */
public class ServiceRequest {
    protected String locationId = "";
    protected int service;
    protected String clientFirstName = "";
    protected String clientLastName = "";
    protected String clientEmail = "";
    protected String clientPhone = "";
    protected String notes = "";
    protected Date startDate;
    protected Date endDate;
    protected Pet[] pets;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    /**
     * The requested service as a Brand.Service mask, for the pet-type checks.
     */
    public int getServiceMask() {
        return service;
    }

    public String getClientFirstName() {
        return clientFirstName;
    }

    public void setClientFirstName(String clientFirstName) {
        this.clientFirstName = clientFirstName;
    }

    public String getClientLastName() {
        return clientLastName;
    }

    public void setClientLastName(String clientLastName) {
        this.clientLastName = clientLastName;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Pet[] getPets() {
        return pets;
    }

    public void setPets(Pet[] pets) {
        this.pets = pets;
    }
}
