package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

/**
 * Topics of one module under a collapsing header with the module's image and title. "from" 16
 * lists the topics to test; 17 is the locked preview of a module the user does not have, with a
 * buy button. FRAG_LIST(16) itself sets this activity's result and closes it after a test.
 */
public class CollapsingTopicsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Module module = extras != null ? (Module) extras.getSerializable("module") : null;
        // Without a module there are no topics to show.
        if (module == null) {
            finish();
            return;
        }
        int from = extras.getInt("from");

        setContentView(R.layout.activity_collapsing_topics);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitle(module.title);

        // The tile image of the home list, or the module's own image if the menu is not loaded.
        String image = User.getInstance().getModuleImage(module);
        Glide.with(this).load(image != null ? image : module.getImage()).transition(DrawableTransitionOptions.withCrossFade(500)).apply(RequestOptions.centerCropTransform()).into((ImageView) findViewById(R.id.image));

        // For request 17 the caller opens the payment page when this screen returns RESULT_OK.
        if (from == 17) {
            MaterialButton buy = findViewById(R.id.buy);
            buy.setVisibility(View.VISIBLE);
            buy.setOnClickListener(v -> {
                setResult(RESULT_OK);
                finish();
            });
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, FRAG_LIST.newInstance(from, module)).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
