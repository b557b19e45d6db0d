package com.lorrolio.apps.igub2.objects;

/**
 * Notice that a user left the room.
 */
public class ChatLogoutMessage extends ChatMessage {

    private String name;

    public ChatLogoutMessage(String id, long timestamp, String name) {
        super(id, timestamp);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
