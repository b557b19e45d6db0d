/*
 * Holds one notification as plain fields filled through setters. The id and json_message can be
 * set but have no getter here, and created_at stays the text the server sent, unparsed.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

/**
 * A notification sent to the user, as listed by push_getPushs.
 */
public class Push implements Serializable {

    private long id;
    private String title;
    private String message;
    private String json_message;
    private String created_at;

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stored as given; nothing in this class reads or parses it.
     */
    public void setJson_message(String json_message) {
        this.json_message = json_message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
