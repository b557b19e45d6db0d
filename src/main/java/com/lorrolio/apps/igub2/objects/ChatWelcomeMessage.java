package com.lorrolio.apps.igub2.objects;

/**
 * The server's greeting to this user on joining the room.
 */
public class ChatWelcomeMessage extends ChatMessage {

    private String name;

    public ChatWelcomeMessage(String id, long timestamp, String name) {
        super(id, timestamp);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
