package com.lorrolio.apps.igub2.fragments;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * FragListEmptyFailureListener holds code to show empty message as a failure listener for promise tasks
 */
class FragListEmptyFailureListener implements OnFailureListener {
    private final FRAG_LIST fragList;

    FragListEmptyFailureListener(FRAG_LIST fragList) {
        this.fragList = fragList;
    }
    @Override
    public void onFailure(@NonNull Exception e) {
        // The prefix and suffix keep the log line non-empty even when the message is null.
        Log.e("FRAG_LIST","" + e.getLocalizedMessage() + "_");
        // Loading is hidden before the empty view is shown, so both never appear together.
        fragList.hideLoading();
        fragList.showEmpty();
    }
}
