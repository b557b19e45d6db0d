/*
 * Reads the Test passed in the "test" extra and closes at once when there is none. Otherwise it
 * numbers the questions from 1 and sets up a ViewPager2 with two pages. A TabLayoutMediator labels
 * the tabs from the same positions the adapter uses.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_C_QUESTIONS;
import com.lorrolio.apps.igub2.fragments.FRAG_C_RESULT;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

/**
 * Correction of a finished or stored test: its result and its questions, one tab each.
 */
public class CorrectionActivity extends AppCompatActivity {

    /**
     * The base context is wrapped by LocaleHelper.onAttach before anything is inflated, so every
     * string and layout of this screen is loaded through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * FragmentStateAdapter creates each page's fragment only when the pager needs it, so the
     * adapter keeps the test to build them from.
     */
    private static class CorrectionPagerAdapter extends FragmentStateAdapter {
        private final Test test;

        private CorrectionPagerAdapter(FragmentActivity fa, Test test) {
            super(fa);
            this.test = test;
        }

        @Override
        public int getItemCount() {
            // There are exactly two pages, and this count must match the tab labels, which treat
            // position 0 as the result and any other position as the questions.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 gets the whole test for the result tab; position 1 gets only the test's
            // question list.
            return position == 0 ? FRAG_C_RESULT.newInstance(test) : FRAG_C_QUESTIONS.newInstance(test.getQuestions());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Test test = extras != null ? (Test) extras.getSerializable("test") : null;
        // The activity is finished before the layout is set, so nothing below runs without a test.
        if (test == null) {
            finish();
            return;
        }
        // RVA_Questions shows each question's number, which is its place in the test, from 1.
        for (int i = 0; i < test.getQuestions().size(); i++) test.getQuestions().get(i).n = i + 1;

        setContentView(R.layout.activity_correction);
        // When topic_text is null or empty, the activity keeps its default title.
        if (!TextUtils.isEmpty(test.topic_text)) setTitle(test.topic_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager2 pager = findViewById(R.id.pager);
        pager.setAdapter(new CorrectionPagerAdapter(this, test));
        // The adapter is set on the pager above, before attach, because TabLayoutMediator.attach
        // throws when the pager has no adapter.
        new TabLayoutMediator(findViewById(R.id.tabs), pager, (tab, position) -> tab.setText(position == 0 ? R.string.tab_result : R.string.tab_questions)).attach();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
