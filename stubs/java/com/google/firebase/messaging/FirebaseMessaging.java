// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the registration token is a UUID made once per
// install and kept in the Paper book "standin_messaging".
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.UUID;

import io.paperdb.Paper;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return StandIn.task(() -> {
            String token = Paper.book("standin_messaging").read("token");
            if (token == null) {
                token = UUID.randomUUID().toString();
                Paper.book("standin_messaging").write("token", token);
            }
            return token;
        });
    }
}
