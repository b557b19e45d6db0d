package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

/**
 * Base of every row of the chat: an id and the time in epoch milliseconds.
 */
public abstract class ChatMessage implements Serializable {

    private String id;
    private long timestamp;

    public ChatMessage(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
