/*
 * Describes a chat participant by id, display name, avatar and stealth flag. All four values are
 * fixed at construction and exposed only through getters, so an instance never changes after it is
 * built.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class ChatUser implements Serializable{

    private String id;
    private String name;
    private String avatar;
    private boolean stealth;

    public ChatUser(String id, String name, String avatar, boolean stealth) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.stealth = stealth;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean getStealth() {
        return stealth;
    }

}
