// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent opens the device account chooser.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, AccountChooserActivity.class)
                .putExtra(AccountChooserActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** No account is remembered on this side, so signing out only completes. */
    public Task<Void> signOut() {
        return StandIn.task(() -> null);
    }
}
