package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The users in the room, sent by the server on every change.
 */
public class ChatRoomData implements Serializable {

    private ArrayList<ChatUser> users;

    public ArrayList<ChatUser> getUsers() {
        return users;
    }
}
