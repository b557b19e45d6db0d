package com.lorrolio.apps.igub2.objects;

/**
 * A message sent from this device; it is only shown locally.
 */
public class ChatMyMessage extends ChatMessage {

    private String content;

    public ChatMyMessage(String id, long timestamp, String content) {
        super(id, timestamp);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
