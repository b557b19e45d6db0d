/*
 * Holds a title and an accompanying obs text, both public and set by the constructor.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class DoubleResults implements Serializable{
    public String title;
    public String obs;

    public DoubleResults(String title, String obs) {
        this.title = title;
        this.obs = obs;
    }
}
