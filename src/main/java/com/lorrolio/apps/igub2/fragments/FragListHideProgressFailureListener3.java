package com.lorrolio.apps.igub2.fragments;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener that only dismisses the progress dialog of the owning list fragment; the
 * exception is dropped.
 */
class FragListHideProgressFailureListener3 implements OnFailureListener {
    private final FRAG_LIST fragList;

    FragListHideProgressFailureListener3(FRAG_LIST fragList) {
        this.fragList = fragList;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        fragList.hideProgressDialog();
    }
}
