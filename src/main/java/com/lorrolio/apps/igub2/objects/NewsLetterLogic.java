/*
 * Decides when a newsletter prompt may appear, keeping one shared instance saved in Paper storage
 * under the TAG key. getInstance loads it, or creates and saves one with a two-day wait that
 * starts now. renewDelay restarts the clock with a two-week wait and clears shown, and setShown
 * marks it as shown; each writes the whole object back. canShow is true only without mailing,
 * after the wait has passed and while shown is false.
 */
package com.lorrolio.apps.igub2.objects;

import android.util.Log;

import io.paperdb.Paper;

import java.io.Serializable;

public class NewsLetterLogic implements Serializable {

    private static final String TAG = "NewsLetterLogic";
    /**
     * 2*24*60*60*1000 is 172,800,000 ms and the two-week value is 1,209,600,000 ms; both are below
     * Integer.MAX_VALUE, so the int arithmetic does not overflow.
     */
    private static final int MAX_1 = 2 * 24 * 60 * 60 * 1000; //2 dies
    private static final int MAX_2 = 14 * 24 * 60 * 60 * 1000; // 2 Setmanes

    private boolean shown;
    private long timestamp;
    private int max;

    private static NewsLetterLogic newsLetterLogic = null;

    public static NewsLetterLogic getInstance () {
        if (newsLetterLogic == null) {
            newsLetterLogic = Paper.book().read(TAG, null);
            if (newsLetterLogic == null) {
                newsLetterLogic = new NewsLetterLogic();

                newsLetterLogic.max = MAX_1;
                newsLetterLogic.shown = false;
                newsLetterLogic.timestamp = System.currentTimeMillis();
                Paper.book().write(TAG, newsLetterLogic);
            }
        }
        Log.e(TAG, newsLetterLogic.toString());

        return newsLetterLogic;
    }

    /**
     * Clears both the memory copy and the stored copy, so the next getInstance starts a new
     * two-day wait from the current time.
     */
    public void destroy () {
        newsLetterLogic = null;
        Paper.book().delete(TAG);
    }

    private boolean delayed () {
        // Reads max from the shared static instance instead of this, so it depends on getInstance
        // having set newsLetterLogic.
        return (System.currentTimeMillis() - timestamp) > newsLetterLogic.max;
    }

    public void renewDelay () {
        newsLetterLogic.timestamp = System.currentTimeMillis();
        newsLetterLogic.max = MAX_2;
        newsLetterLogic.shown = false;

        Paper.book().write(TAG, newsLetterLogic);
    }

    public void setShown () {
        newsLetterLogic.shown = true;
        Paper.book().write(TAG, newsLetterLogic);
    }

    public boolean canShow(boolean mailing) {
        Log.e(TAG, "Mailing " + mailing);
        Log.e(TAG, "Comparem " + (System.currentTimeMillis() - timestamp) + " milis");
        Log.e(TAG, "Shown " + shown);

        return !mailing && delayed() && !shown;
    }

    @Override
    public String toString() {
        return "NewsLetterLogic{" +
                "shown=" + shown +
                ", timestamp=" + timestamp +
                '}';
    }

}
