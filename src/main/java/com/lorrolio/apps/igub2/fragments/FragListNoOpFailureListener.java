package com.lorrolio.apps.igub2.fragments;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * FragListNoOpFailureListener holds no operation as a failure listener for promise tasks
 */
class FragListNoOpFailureListener implements OnFailureListener {
    private final FRAG_LIST fragList;

    FragListNoOpFailureListener(FRAG_LIST fragList) {
        this.fragList = fragList;
    }

    /**
     * The failure is swallowed on purpose, so the task ends with no visible change and nothing
     * logged.
     */
    @Override
    public void onFailure(@NonNull Exception e) {

    }
}
