package com.lorrolio.apps.igub2.objects;

/**
 * Notice that a user joined the room.
 */
public class ChatLoginMessage extends ChatMessage {

    private String name;

    public ChatLoginMessage(String id, long timestamp, String name) {
        super(id, timestamp);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
