/*
 * Holds one news item with id, date, link, title and text, all as public strings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

/**
 * Noves
 *
 */
public class New implements Serializable {
    public String id;
    public String date;
    public String link;
    public String title;
    public String text;


}
