/*
 * Holds one payment record for a module: id, price, creation, start and expiry times, module id,
 * identifier, title and icon, and an enabled flag. Each field is private, with a plain getter and
 * setter placed just above it. No method computes or checks anything, so values stay as set, and
 * unset numbers stay 0 and unset strings null.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Payment implements Serializable {

    public String getModule_icon() {
        return module_icon;
    }
    public void setModule_icon(String module_icon) {
        this.module_icon = module_icon;
    }

    private String module_icon;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    private long id;

    public float getPrice() {
        return price;
    }
    public void setPrice(float price) {
        this.price = price;
    }
    /**
     * Stored as a float, so a decimal price such as 9.99 is held only approximately.
     */
    private float price;

    public long getCreated_at() {
        return created_at;
    }
    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }
    private long created_at;

    public long getStart_at() {
        return start_at;
    }
    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }
    private long start_at;

    public long getExpired_at() {
        return expired_at;
    }
    public void setExpired_at(long expired_at) {
        this.expired_at = expired_at;
    }
    private long expired_at;

    public int getModule_id() {
        return module_id;
    }
    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }
    private int module_id;

    public String getModule_identifier() {
        return module_identifier;
    }
    public void setModule_identifier(String module_identifier) {
        this.module_identifier = module_identifier;
    }
    private String module_identifier;

    public String getModule_title() {
        return module_title;
    }
    public void setModule_title(String module_title) {
        this.module_title = module_title;
    }
    private String module_title;

    /**
     * The getter uses the is prefix because the field is a boolean; the other getters use get.
     */
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    private boolean enabled;
}
