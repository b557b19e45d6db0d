package com.lorrolio.apps.igub2.fragments;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

/**
 * User settings: stealth mode in the ranking, mailing, alias and avatar, which change on the
 * server through Utils.SetStealth, SetMailing, SetAlias and SetAvatar, and the font of the test
 * questions, a local preference read by FRAG_QUESTION.
 */
public class FRAG_SETTINGS extends Fragment {

    private ImageView avatar;
    private EditText avatar_url, alias;
    private SwitchMaterial stealth, mailing;

    private interface OnTokensListener {
        void onTokens(String token, String pushId);
    }

    public FRAG_SETTINGS() {
    }

    /**creamos el layout para esta fracción*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        avatar = view.findViewById(R.id.avatar);
        avatar_url = view.findViewById(R.id.avatar_url);
        alias = view.findViewById(R.id.alias);
        stealth = view.findViewById(R.id.stealth);
        mailing = view.findViewById(R.id.mailing);
        SwitchMaterial visu_test = view.findViewById(R.id.visu_test);

        loadAvatar(User.getInstance().avatar);
        reinitAlias();
        reinitStealth();
        reinitInTouch();

        // Click listeners, not change listeners, so that only the user's taps reach the server.
        // When a request cannot be made the control goes back to the user's current value.
        stealth.setOnClickListener(v -> {
            String mode = stealth.isChecked() ? "true" : "false";
            withTokens((token, pushId) -> new Utils.SetStealth(mode, this, token, pushId).execute(), this::reinitStealth);
        });
        mailing.setOnClickListener(v -> {
            String mode = mailing.isChecked() ? "true" : "false";
            withTokens((token, pushId) -> new Utils.SetMailing(mode, this, token, pushId).execute(), this::reinitInTouch);
        });
        view.findViewById(R.id.save_alias).setOnClickListener(v -> {
            String new_alias = alias.getText().toString().trim();
            if (TextUtils.isEmpty(new_alias)) {
                reinitAlias();
                return;
            }
            withTokens((token, pushId) -> new Utils.SetAlias(new_alias, this, token, pushId).execute(), this::reinitAlias);
        });
        view.findViewById(R.id.save_avatar).setOnClickListener(v -> {
            String url = avatar_url.getText().toString().trim();
            if (TextUtils.isEmpty(url)) return;
            withTokens((token, pushId) -> new Utils.SetAvatar(Uri.parse(url), this, token, pushId).execute(), () -> loadAvatar(User.getInstance().avatar));
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        visu_test.setChecked(preferences.getBoolean("id_visu_test", false));
        visu_test.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean("id_visu_test", checked).apply());

        return view;
    }

    /**
     * As FRAG_LIST does before each server call: a fresh Firebase ID token, then the FCM token.
     */
    private void withTokens(OnTokensListener listener, Runnable failure) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(result -> FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(fcm_token -> listener.onTokens(result.getToken(), fcm_token))
                    .addOnFailureListener(e -> failure.run()))
                    .addOnFailureListener(e -> failure.run());
        } else {
            failure.run();
        }
    }

    private void loadAvatar(Uri uri) {
        Glide.with(this).load(uri).apply(new RequestOptions().transform(new MyCircleTransform()).error(R.drawable.avatar)).into(avatar);
    }

    /**Utils.SetAvatar: el servidor ha aceptado el nuevo avatar*/
    public void changeAvatar(Uri uri) {
        loadAvatar(uri);
        avatar_url.setText(null);
        Toast.makeText(getContext(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
    }

    /**Utils.SetAlias: el servidor ha aceptado el nuevo alias*/
    public void changeAlias() {
        reinitAlias();
        Toast.makeText(getContext(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
    }

    public void reinitAlias() {
        alias.setText(User.getInstance().alias);
    }

    public void reinitInTouch() {
        mailing.setChecked("1".equals(User.getInstance().mailing_accept));
    }

    public void reinitStealth() {
        stealth.setChecked("1".equals(User.getInstance().stealth));
    }
}
