/*
 * Message entity whose natural ordering sorts by the inherited name field alphabetically, ignoring
 * case.
 */
package com.milalio.cbwmobile.application.service.persistence.entities;

import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

public class Message extends BaseEntity implements Comparable<Message> {
    @Override
    public int compareTo(Message message) {
        return this.name.compareToIgnoreCase(message.name);
    }
}
