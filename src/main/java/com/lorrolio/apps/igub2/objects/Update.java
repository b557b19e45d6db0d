/*
 * Holds the result of an app update check: whether an update is available, the
 * android_update_express flag, the latest version string, and the app_url and app_update strings.
 * Each field is private, with a plain getter and setter. Nothing here compares versions or acts on
 * the flags.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Update implements Serializable {

    /**
     * Both booleans default to false and all strings to null until they are set.
     */
    private boolean update_available;
    private boolean android_update_express;
    private String last_version;
    private String app_url;
    private String app_update;


    public boolean isUpdate_available() {
        return update_available;
    }
    public void setUpdate_available(boolean update_available) {
        this.update_available = update_available;
    }

    public boolean isAndroid_update_express() {
        return android_update_express;
    }
    public void setAndroid_update_express(boolean android_update_express) {
        this.android_update_express = android_update_express;
    }

    public String getLast_version() {
        return last_version;
    }
    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }

    public String getApp_url() {
        return app_url;
    }
    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getApp_update() {
        return app_update;
    }
    public void setApp_update(String app_update) {
        this.app_update = app_update;
    }

    @Override
    public String toString() {
        // Prints android_update_express last, after the strings, although it is declared second.
        return "Update{" +
                "update_available=" + update_available +
                ", last_version='" + last_version + '\'' +
                ", app_url='" + app_url + '\'' +
                ", app_update='" + app_update + '\'' +
                ", android_update_express=" + android_update_express +
                '}';
    }
}
