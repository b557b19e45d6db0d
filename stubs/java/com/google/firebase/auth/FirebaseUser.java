// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user's profile and ID token, an unsigned JWT
// with the claims uid, email, name, picture, google_id and iat that the stand-in web service reads.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import org.json.JSONObject;

import java.util.Map;

public class FirebaseUser {
    private final Map<String, String> user;

    FirebaseUser(Map<String, String> user) {
        this.user = user;
    }

    public String getUid() {
        return user.get("uid");
    }

    public String getDisplayName() {
        return user.get("name");
    }

    public String getEmail() {
        return user.get("email");
    }

    public Uri getPhotoUrl() {
        return TextUtils.isEmpty(user.get("picture")) ? null : Uri.parse(user.get("picture"));
    }

    /** Every call makes a fresh token, so forceRefresh changes nothing here. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return StandIn.task(() -> {
            JSONObject claims = new JSONObject();
            for (String key : new String[]{"uid", "email", "name", "picture", "google_id"}) {
                claims.put(key, user.get(key));
            }
            claims.put("iat", System.currentTimeMillis() / 1000);
            return new GetTokenResult(StandIn.jwt(claims));
        });
    }
}
