package com.lorrolio.apps.igub2.fragments;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * FragListHideProgressFailureListener hides the progress dialog as a failure listener for promise tasks
 * <p>
 * Failure listener that only dismisses the progress dialog of the owning list fragment; the
 * exception is dropped.
 */
class FragListHideProgressFailureListener implements OnFailureListener {
    private final FRAG_LIST fragList;

    FragListHideProgressFailureListener(FRAG_LIST fragList) {
        this.fragList = fragList;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Without this the dialog stays on screen after a failed task, since no success callback
        // will close it.
        fragList.hideProgressDialog();
    }
}
