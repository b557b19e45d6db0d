/*
 * Holds one serializable answer option of a test question: a title fixed at construction and a
 * numeric id that Question.addAnswer assigns afterwards.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

//Respostes del test
public class Answer implements Serializable {

    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    private String title;
    /**
     * Stays 0 until setMyId runs; Question numbers its answers from 1 upwards.
     */
    private int myId;

    public Answer(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "title='" + title + '\'' +
                ", myId=" + myId +
                '}';
    }
}
