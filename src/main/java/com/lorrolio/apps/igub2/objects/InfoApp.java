package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App data from app_getApp: the background image URLs, and the time (epoch milliseconds) the copy
 * kept in Paper was stored.
 */
public class InfoApp implements Serializable {

    private ArrayList<String> bgs = new ArrayList<>();
    private long timestamp;

    public void addBg(String url) {
        bgs.add(url);
    }

    public List<String> getBgs() {
        return bgs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
