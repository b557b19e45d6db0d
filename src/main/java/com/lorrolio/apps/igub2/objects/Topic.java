/*
 * Holds a topic's id, title and description plus its new_questions, exam and simulation values,
 * all as strings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Topic implements Serializable {

    public String id;
    public String title;
    public String description;
    public String new_questions;
    public String exam;
    public String simulation;


}
