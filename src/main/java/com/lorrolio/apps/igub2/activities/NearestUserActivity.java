/*
 * Shows one ranking user, read as a Classification from the "nearest_user" extra; without one the
 * screen closes. The avatar is loaded with Glide, and the circle crop depends on the stealth flag
 * of both that user and the current user. The text views are filled from the same object through
 * formatted string resources.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Classification;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

/**
 * The user of a ranking row: avatar, alias, position, points, tests and average score.
 */
public class NearestUserActivity extends AppCompatActivity {

    /**
     * LocaleHelper.onAttach wraps the base context, so the formatted strings below are resolved
     * through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The extra must be a Serializable Classification; a missing bundle or key both end as
        // null.
        Classification user = extras != null ? (Classification) extras.getSerializable("nearest_user") : null;
        // The activity is finished before any layout is set, so the code below never runs with a
        // null user.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_nearest_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // As in the ranking list: when this user or the current one is in stealth mode the avatar
        // is not cropped to a circle.
        RequestOptions ro = new RequestOptions().error(R.drawable.avatar).fallback(R.drawable.avatar);
        // The crop is added only when both flags differ from "1". For example, user.stealth "1"
        // with the current user's stealth "0" leaves the image uncropped.
        if (!"1".equals(user.stealth) && !"1".equals(User.getInstance().stealth)) {
            ro = ro.transform(new MyCircleTransform());
        }
        // A null avatar shows the fallback and a failed load shows the error drawable, both the
        // default picture. A loaded image cross-fades in over 500 ms.
        Glide.with(this).load(user.avatar).transition(DrawableTransitionOptions.withCrossFade(500)).apply(ro).into((ImageView) findViewById(R.id.avatar));

        ((TextView) findViewById(R.id.alias)).setText(user.alias);
        ((TextView) findViewById(R.id.position)).setText(getString(R.string.nearest_position, user.position));
        ((TextView) findViewById(R.id.points)).setText(getString(R.string.nearest_points, user.points));
        ((TextView) findViewById(R.id.tests)).setText(getString(R.string.nearest_tests, user.number_of_tests));
        ((TextView) findViewById(R.id.average)).setText(getString(R.string.nearest_average, user.average_score));
    }

    /**
     * Up only finishes this screen, and returning true reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
