package com.milalio.cbwmobile.core.service.persistent.entities;

import java.util.Date;
import java.util.UUID;

/**
 * Fields every stored entity shares. The hydrator fills them by name, so each field name is also a
 * key of the data it is filled from.
 */
public class BaseEntity {
    protected String id;
    protected Date dateCreated;
    protected Date dateUpdated;
    protected String name;
    protected String notes;
    protected Integer isActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gives the entity a new random UUID as its id.
     */
    public void generateId() {
        this.id = UUID.randomUUID().toString();
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }
}
