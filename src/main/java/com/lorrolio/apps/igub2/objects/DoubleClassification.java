/*
 * Groups several Classification entries that belong to the same user under an integer id.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

//Informació sobre diverses classificacios del mateix usuari
public class DoubleClassification implements Serializable {


    public int id;
    /**
     * Both the constructor and setArray store the given list itself, not a copy, so later changes
     * by the caller show up here.
     */
    private ArrayList<Classification> array;

    public DoubleClassification(int id, ArrayList<Classification> array) {
        this.id = id;
        this.array = array;
    }

    public void setArray(ArrayList<Classification> array) {
        this.array = array;
    }


    public ArrayList<Classification> getArray() {
        return array;
    }
}
