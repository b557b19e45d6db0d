/*
 * Pairs a chat text with the user who sent it, on top of the id and timestamp passed to the
 * ChatMessage parent constructor.
 */
package com.lorrolio.apps.igub2.objects;

public class ChatUserMessage extends ChatMessage {

    private ChatUser user;
    private ChatTextMessage message;

    public ChatUserMessage(String id, long timestamp, ChatUser user, ChatTextMessage message) {
        super(id, timestamp);
        this.user = user;
        this.message = message;
    }

    public ChatUser getUser() {
        return user;
    }

    public ChatTextMessage getMessage() {
        return message;
    }

}
