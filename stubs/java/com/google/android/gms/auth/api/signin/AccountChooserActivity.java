// Stand-in for the Google Play services account picker behind GoogleSignInClient.getSignInIntent(): lists the
// accounts of google_accounts.json (class path) and returns the chosen one (RESULT_OK with its id and, when the
// options asked for one, its ID token). Back leaves with RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.StandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AccountChooserActivity extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_ID = "id";
    static final String EXTRA_ID_TOKEN = "id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Elige una cuenta");
        title.setTextSize(20);
        title.setPadding(0, 0, 0, pad);
        list.addView(title);

        JSONArray accounts = readAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, pad / 2, 0, pad / 2);
            TextView name = new TextView(this);
            name.setText(account.optString("name"));
            name.setTextSize(16);
            TextView email = new TextView(this);
            email.setText(account.optString("email"));
            row.addView(name);
            row.addView(email);
            View.OnClickListener choose = v -> choose(account);
            row.setOnClickListener(choose);
            email.setOnClickListener(choose);
            list.addView(row);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void choose(JSONObject account) {
        Intent data = new Intent().putExtra(EXTRA_ID, account.optString("id"));
        if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
            JSONObject claims = new JSONObject();
            try {
                claims.put("sub", account.optString("id"));
                claims.put("email", account.optString("email"));
                claims.put("name", account.optString("name"));
                claims.put("picture", account.optString("photo", null));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // Google's sign-in returns ID tokens signed by Google, but this token is an unsigned
            // JWT that StandIn.jwt builds from the account's id, email, name and photo.
            data.putExtra(EXTRA_ID_TOKEN, StandIn.jwt(claims));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private JSONArray readAccounts() {
        // Accounts come from google_accounts.json on the class path, not from the device, and a
        // missing or malformed file makes onCreate throw IllegalStateException.
        InputStream in = getClass().getClassLoader().getResourceAsStream("google_accounts.json");
        if (in == null) {
            throw new IllegalStateException("google_accounts.json is not on the class path");
        }
        try (InputStream stream = in) {
            return new JSONArray(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("google_accounts.json", e);
        }
    }
}
