// Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads back the account chosen in
// AccountChooserActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Fails as a cancelled sign-in when the chooser was left without picking an account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return StandIn.task(() -> {
            if (data == null || data.getStringExtra(AccountChooserActivity.EXTRA_ID) == null) {
                throw new ApiException(Status.RESULT_CANCELED);
            }
            return new GoogleSignInAccount(data.getStringExtra(AccountChooserActivity.EXTRA_ID),
                    data.getStringExtra(AccountChooserActivity.EXTRA_ID_TOKEN));
        });
    }
}
