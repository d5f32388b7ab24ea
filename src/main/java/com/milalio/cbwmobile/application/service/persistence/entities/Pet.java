package com.milalio.cbwmobile.application.service.persistence.entities;

import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

/**
 * Pet represents a pet that is owned by a user of our system.
 */
public class Pet extends BaseEntity implements Comparable<Pet> {
    public static final int DOG     = 0x01;
    public static final int CAT     = 0x02;
    public static final int FISH    = 0x03;
    public static final int OTHER   = 0x04;

    /**
     * Pet type, one of DOG, CAT, FISH or OTHER.
     */
    protected int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sorts by type first (DOG, CAT, FISH, OTHER), then by name ignoring case within a type.
     */
    @Override
    public int compareTo(Pet another) {
        return (type == another.type)
             ? this.getName().compareToIgnoreCase(another.getName())
             : type - another.type;
    }
}
