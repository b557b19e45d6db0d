/*
 * Holds one test result with id, points, corrects, blanks, wrongs and grade, all as strings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Results implements Serializable {

    public String id;
    public String points;
    public String corrects;
    public String blanks;
    public String wrongs;
    public String grade;

}
