// Stand-in for the Google Play services / Firebase back ends: shared helpers of the stand-ins in stubs/java.
// Tasks are completed on the main thread, as the real clients deliver their results; identity tokens are
// unsigned JWTs (header {"alg":"none","typ":"JWT"}, claims, empty signature).
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public final class StandIn {
    private static final int B64 = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private StandIn() {
    }

    /** Runs the work on the main thread; its value completes the task, a thrown exception fails it. */
    public static <T> Task<T> task(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public static String jwt(JSONObject claims) {
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
    }

    public static JSONObject claims(String jwt) throws JSONException {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length < 2) {
            throw new JSONException("Token sin datos");
        }
        return new JSONObject(new String(Base64.decode(parts[1], B64), StandardCharsets.UTF_8));
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), B64);
    }
}
