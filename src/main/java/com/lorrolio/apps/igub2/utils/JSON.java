/*
 * Sends each request as a form-encoded POST built by post, which returns the reply text of an HTTP
 * 200 or throws IOException with an error text. The public calls build their parameter map, run
 * post on a new thread and parse the reply as a JSONArray (lists) or a JSONObject (chat login).
 * Either outcome is posted to the main looper, so a listener is called once, on the UI thread,
 * with success and the reply or failure and a message.
 */
package com.lorrolio.apps.igub2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the JSON services: the extra lists (terms, codes, acronyms, sizes, weights) and the
 * chat login. Each call POSTs a form body on its own thread and hands the reply to the listener on
 * the main thread: success with the parsed reply, or failure with the error text.
 */
public final class JSON {

    /**
     * Milliseconds, for both the connect and the read timeout, as in XML.
     */
    private final static int con_out = 30000;

    /**
     * Each operation path is appended to this base to form the request URL.
     */
    private static final String URL_BASE = "https://service.example/webservice/json";

    private static final String URL_GET_TERMS = "/getTerms";
    private static final String URL_GET_CODES = "/getCodes";
    private static final String URL_GET_SIZES = "/getSizes";
    private static final String URL_GET_SIGLAS = "/getSiglas";
    private static final String URL_GET_WEIGHTS = "/getWeights";
    private static final String URL_LOGIN_CHAT = "/login_chat";

    private static final String TAG = "JSON";

    /**
     * The list calls report through this listener; success is false whenever the request or the
     * array parse fails, and then response is null.
     */
    public interface OnArrayResponseListener {
        void onResponse(boolean success, JSONArray response, String error);
    }

    public interface OnObjectResponseListener {
        void onResponse(boolean success, JSONObject response, String error);
    }

    public void getTerms(Context context, OnArrayResponseListener listener) {
        getList(URL_GET_TERMS, context, listener);
    }

    public void getCodes(Context context, OnArrayResponseListener listener) {
        getList(URL_GET_CODES, context, listener);
    }

    public void getSizes(Context context, OnArrayResponseListener listener) {
        getList(URL_GET_SIZES, context, listener);
    }

    public void getSiglas(Context context, OnArrayResponseListener listener) {
        getList(URL_GET_SIGLAS, context, listener);
    }

    public void getWeights(Context context, OnArrayResponseListener listener) {
        getList(URL_GET_WEIGHTS, context, listener);
    }

    /**
     * Trades the user's identity token for a chat token; the reply is {"token": "..."}.
     */
    public void login_chat(Context context, String email, String idToken, OnObjectResponseListener listener) {
        // Sent as form fields email and id_token.
        HashMap<String, Object> values = new HashMap<>();
        values.put("email", email);
        values.put("id_token", idToken);

        // The network call runs off the main thread; the UI thread only sees the result through
        // onMain.
        new Thread(() -> {
            try {
                JSONObject response = new JSONObject(post(URL_LOGIN_CHAT, values));
                onMain(() -> listener.onResponse(true, response, null));
            } catch (IOException | JSONException e) {
                Log.i(TAG, "login_chat error", e);
                // Network errors, non-200 replies and replies that are not a JSON object all end
                // here, with the exception's message as the error text.
                onMain(() -> listener.onResponse(false, null, e.getMessage()));
            }
        }).start();
    }

    /**
     * Every list is an array of {"D": ..., "T": ...} in the user's language.
     */
    private void getList(String op, Context context, OnArrayResponseListener listener) {
        HashMap<String, Object> values = new HashMap<>();
        // Every list request sends one parameter, lng, taken from LocaleHelper.
        values.put("lng", LocaleHelper.getLanguage(context));

        new Thread(() -> {
            try {
                JSONArray response = new JSONArray(post(op, values));
                onMain(() -> listener.onResponse(true, response, null));
            } catch (IOException | JSONException e) {
                Log.i(TAG, op + " error", e);
                onMain(() -> listener.onResponse(false, null, e.getMessage()));
            }
        }).start();
    }

    /**
     * A new Handler on the main looper per call; the runnable runs later, after the worker thread
     * has moved on.
     */
    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Returns the reply text of an HTTP 200. Any other status throws, with the server's "error"
     * text when the reply carries one.
     */
    private static String post(String op, Map<String, Object> values) throws IOException {
        String url = URL_BASE + op;
        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url)).openConnection();

        urlConnection.setReadTimeout(con_out);
        urlConnection.setConnectTimeout(con_out);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("charset", "UTF-8");
        // Output must be enabled before getOutputStream can be used to send the body.
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);

        // Only the parameter names are logged, not their values.
        Log.e("PARAMS", op + " " + values.keySet());

        StringBuilder bodyBuilder = new StringBuilder();

        for (Map.Entry<String, Object> param : values.entrySet()) {

            // Pairs are joined with '&'; HashMap iteration fixes their order, not insertion.
            if (bodyBuilder.length() != 0) bodyBuilder.append('&');
            bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            bodyBuilder.append('=');
            // Values go through String.valueOf, so a null value is sent as the text null.
            bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }

        try {
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bodyBuilder.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            // Reading the status code completes the request after the body has been written and
            // closed.
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) return read(urlConnection.getInputStream());

            // A 404 whose body is HTML or empty keeps this text, so the listener gets "HTTP 404".
            String error = "HTTP " + code;
            InputStream errorStream = urlConnection.getErrorStream();
            if (errorStream != null) {
                try {
                    // A reply such as {"error":"Token caducado"} replaces the HTTP text; a JSON
                    // body with no error key leaves it as is.
                    error = new JSONObject(read(errorStream)).optString("error", error);
                } catch (JSONException e) {
                    Log.i(TAG, "error reply is not JSON", e);
                }
            }
            throw new IOException(error);

        } finally {
            // Runs on every path, including the thrown IOException, so the connection is always
            // released.
            urlConnection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are gathered in 4 KB chunks and decoded once at the end, so a multi-byte character
        // split across chunks still decodes whole.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
