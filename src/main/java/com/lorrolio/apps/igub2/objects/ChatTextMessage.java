/*
 * Wraps the text of a chat message in a serializable object whose content is set once at
 * construction.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class ChatTextMessage implements Serializable {

    private String content;

    public ChatTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
