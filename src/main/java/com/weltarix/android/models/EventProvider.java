/*
 * Persists one event provider as an ActiveAndroid row holding an id, a name, two image values and
 * a tickets flag. All of them are read and written through plain accessors with no checks.
 */
package com.weltarix.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A source of events: its name, images and whether it sells tickets.
 */
@Table(name = "EventProvider")
public class EventProvider extends Model {

    /**
     * Written by setId, which sets this field and not the row id kept by the Model superclass.
     */
    @Column(name = "ProviderId")
    private int providerId;

    @Column(name = "Name")
    private String name;

    @Column(name = "ThumbImage")
    private String thumbImage;

    @Column(name = "Image")
    private String image;

    /**
     * Returned by hasTickets and written by setTickets. It is stored in the Tickets column, which
     * has the same name as the column in Event but sits in a separate table.
     */
    @Column(name = "Tickets")
    private boolean tickets;

    public EventProvider() {
        super();
    }

    public int getProviderId() {
        return providerId;
    }

    public void setId(int providerId) {
        this.providerId = providerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean hasTickets() {
        return tickets;
    }

    public void setTickets(boolean tickets) {
        this.tickets = tickets;
    }
}
