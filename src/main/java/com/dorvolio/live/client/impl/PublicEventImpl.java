/*
 * Holds one public event with every value fixed in the constructor. The users are copied into a
 * list the event owns, while extraParams is kept as the given reference. serverTime and date are
 * stored as the strings passed in and are not parsed.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.PublicEvent;
import com.dorvolio.live.client.PublicEventType;
import com.dorvolio.live.client.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * An event listed for all users.
 */
public class PublicEventImpl implements PublicEvent {

    private final String id;
    private final PublicEventType type;
    private final String title;
    private final Collection<User> users;
    private final String status;
    private final String serverTime;
    private final String date;
    private final Map<String, Object> extraParams;

    /**
     * @param extraParams the event's further values, or null
     */
    public PublicEventImpl(String id, PublicEventType type, String title, Collection<User> users, String status,
                           String serverTime, String date, Map<String, Object> extraParams) {
        this.id = id;
        this.type = type;
        this.title = title;
        // Copies into a new ArrayList, so later changes to the caller's collection do not reach
        // the event; a null collection makes the ArrayList constructor throw NullPointerException.
        this.users = new ArrayList<User>(users);
        this.status = status;
        this.serverTime = serverTime;
        this.date = date;
        this.extraParams = extraParams;
    }

    public String getId() {
        return id;
    }

    public PublicEventType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the event's own list rather than a copy, so changes made through the result change
     * this event.
     */
    public Collection<User> getUsers() {
        return users;
    }

    public String getStatus() {
        return status;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getDate() {
        return date;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    @Override
    public String toString() {
        // Users are shortened through UserImpl.toShortString; extraParams prints through the map's
        // own toString, or as null.
        return getClass().getSimpleName() + "{id=" + id + ", type=" + type + ", title=" + title + ", users="
                + UserImpl.toShortString(users) + ", status=" + status + ", serverTime=" + serverTime + ", date="
                + date + ", extraParams=" + extraParams + "}";
    }
}
