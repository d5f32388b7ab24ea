/*
 * Mutable form data for one report: who reports (name, phone), what they say (comments) and which
 * camera and location it concerns. Nothing is checked or defaulted, so every field stays null
 * until it is set.
 */
package com.milalio.cbwmobile.application.service.persistence.entities;

/**
 * A problem report for one camera, sent to the backend as is.
 */
public class CameraReport {
    protected String name;
    protected String phone;
    protected String comments;
    /**
     * The camera detail screen hands this id and the location id to the report screen as intent
     * extras, as the camera detail test checks.
     */
    protected String cameraId;
    protected String locationId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
