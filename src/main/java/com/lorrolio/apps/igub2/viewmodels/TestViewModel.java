/*
 * Keeps one Test in a ViewModel as a set-once value; getTest returns null until setTest stores it.
 */
package com.lorrolio.apps.igub2.viewmodels;

import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.lorrolio.apps.igub2.objects.Test;

import java.io.Serializable;

public class TestViewModel extends ViewModel
        implements Serializable {

    private static final String TAG = "TestViewModel";

    private Test test;

    // Only the first test is kept; later calls leave it unchanged.
    public void setTest(Test test){
        if(this.test == null){
            Log.e(TAG, "Test null, setTest");
            // Storing null leaves the slot empty, so a later call can still fill it.
            this.test = test;
        } else {
            Log.e(TAG, "Test is full");
        }
    }
    public Test getTest(){
        return this.test;
    }
}
