package com.milalio.cbwmobile.application.service.persistence.entities;

import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

/**
 * A camera of a location. sourceType tells how source is read: "imageCrossfade" is a still-image
 * URL, "videoWithFallback" is "imageUrl;videoUrl". A non-empty hashedPassword skips the opening
 * hours check.
 */
public class Camera extends BaseEntity implements Comparable<Camera> {
    protected String source;
    protected String sourceType;
    protected String locationId;
    protected String subtitle;
    protected String hashedPassword;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    /**
     * Sorts by name, ignoring case.
     */
    @Override
    public int compareTo(Camera another) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
    }
}
