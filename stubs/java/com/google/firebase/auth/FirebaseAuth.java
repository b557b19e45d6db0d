// Stand-in for Firebase Authentication's FirebaseAuth: signing in with a Google ID token makes the current user,
// kept in the Paper book "standin_auth" across restarts; signOut forgets it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import io.paperdb.Paper;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        HashMap<String, String> user = Paper.book("standin_auth").read("user");
        return user == null ? null : new FirebaseUser(user);
    }

    /** The user's uid is fixed by the Google account: "fb" and the first 26 hex digits of SHA-1(Google id). */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return StandIn.task(() -> {
            JSONObject google = StandIn.claims(credential.idToken);
            String googleId = google.getString("sub");
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(googleId.getBytes(StandardCharsets.UTF_8));
            HashMap<String, String> user = new HashMap<>();
            user.put("uid", "fb" + String.format("%040x", new BigInteger(1, sha1)).substring(0, 26));
            user.put("google_id", googleId);
            user.put("email", google.optString("email"));
            user.put("name", google.optString("name"));
            user.put("picture", google.optString("picture"));
            Paper.book("standin_auth").write("user", user);
            FirebaseUser signedIn = new FirebaseUser(user);
            return () -> signedIn;
        });
    }

    public void signOut() {
        Paper.book("standin_auth").delete("user");
    }
}
