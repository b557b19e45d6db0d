/*
 * Keeps a test whose submission is still pending in the pending_setTest Paper book, keyed by
 * topic_id, and counts the retry attempts for it.
 */
package com.lorrolio.apps.igub2.objects;

import android.util.Log;

import io.paperdb.Paper;

public class PENDING_SETTEST {

    private Test test;
    private int intents;

    public static final String TAG = "PendingTest";

    public PENDING_SETTEST(Test test) {
        this.test = test;
        this.intents = 0;
        Log.e(TAG, test.toString());

        // Building the object already stores it, so a pending entry exists as soon as one is
        // created.
        Paper.book("pending_setTest").write(test.topic_id, this);
    }

    public void incrementIntents() {
        intents++;
        Paper.book("pending_setTest").write(test.topic_id, this);

        // The entry is written before this check, so the fifth increment first stores it and then
        // deletes it.
        if (intents > 4) {
            destroy();
        }
    }

    public void destroy() {
        Paper.book("pending_setTest").delete(test.topic_id);
    }

    public Test getTest() {
        return test;
    }

    @Override
    public String toString() {
        return "PENDING_SETTEST{" +
                "test=" + test.toString() +
                ", intents=" + intents +
                '}';
    }
}
