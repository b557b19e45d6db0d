package com.lorrolio.apps.igub2.fragments;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * FragListHideLoadingFailureListener hides the loading indicator as a failure listener for promise tasks
 */
class FragListHideLoadingFailureListener implements OnFailureListener {
    private final FRAG_LIST fragList;

    FragListHideLoadingFailureListener(FRAG_LIST fragList) {
        this.fragList = fragList;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Only the loading indicator is cleared; no empty state is shown, unlike the empty failure
        // listener.
        fragList.hideLoading();
    }
}
