/*
 * Runs a timed quiz over a Test taken from the launching Intent, with one question fragment per
 * page in a ViewPager2 and a CountDownTimer that updates the timer text, a donut progress and the
 * remaining millis stored on the Test. Question fragments report back through listener callbacks,
 * which advance the pager or open the finish confirmation. Finishing by menu, back press, last
 * question or timeout goes through dialogs whose button callbacks either return the Test with
 * RESULT_OK or cancel. Flags in the static DATA holder are saved with the instance state, so a
 * timeout that fires while the screen is hidden is shown on the next resume. Banner and
 * interstitial ads and a random background image are loaded alongside the test.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG_2;
import com.lorrolio.apps.igub2.fragments.FRAG_QUESTION;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.ui.DepthPageTransformer;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;
import com.lorrolio.apps.igub2.viewmodels.TestViewModel;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces of both dialog fragments and of the question fragment. Dialog
 * button presses come back through onDialogPositiveClick and onDialogNegativeClick, keyed by the
 * dialog id.
 */
@SuppressWarnings("FieldCanBeLocal")
public class TestActivity extends AppCompatActivity implements FRAG_DIALOG_2.OnFragmentDialogInteractionListener, FRAG_QUESTION.OnQuestionFragmentInteractionListener, FRAG_DIALOG.OnFragmentDialogInteractionListener {
    public static String POSITION = "POSITION";
    private static final String TAG = "TestActivity";
    RelativeLayout main_layout;
    RelativeLayout bg_transp;
    private ViewPager2 mViewPager;
    private TextView timer, n_question;
    private DonutProgress progressBar;
    private ImageView background;
    private ImageView logo;
    private InterstitialAd mInterstitialAd;

    /**
     * Called by a question fragment. A true last wins over go and opens the finish confirmation
     * instead of moving on. Otherwise go advances the stored position by one and scrolls there
     * with animation, which also fires onPageSelected to refresh the counter. The hidden click
     * counter restarts on each new page.
     */
    @Override
    public void onQuestionFragmentInteraction(boolean go, boolean last) {
        if (last) {
            onFinish();
        } else if (go) {
            testModel.getTest().setPosition(testModel.getTest().getPosition() + 1);
            mViewPager.setCurrentItem(testModel.getTest().getPosition(), true);
            question_click = 0;
        }
    }

    /**
     * Counts taps on the current question. Taps while the counter is 0 to 9 only increment it, so
     * the info dialog with the question's created_at and updated_at values opens on the eleventh
     * tap. The counter then returns to 0. The question is looked up by the pager's current item,
     * not by the stored position.
     */
    @Override
    public void onQuestionClick() {
        if (question_click == 10) {
            question_click = 0;
            showMyDialog(DATA.INFO_QUESTION, getText(R.string.alert_question_info_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_question_info_text).toString(), testModel.getTest().getQuestions().get(mViewPager.getCurrentItem()).created_at, testModel.getTest().getQuestions().get(mViewPager.getCurrentItem()).updated_at), true, null, getText(R.string.alert_question_info_ok).toString(), null);
        } else {
            question_click += 1;
        }
    }

    /**
     * Wraps the base context through LocaleHelper before the activity uses it, so resources and
     * getText calls resolve in the locale that helper selects.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds one FRAG_QUESTION per question and reads the list from the shared model on every
     * call, so the count follows whatever list the model holds. It is static and receives the
     * model explicitly rather than reaching into the activity.
     */
    public static class MyPagerAdapter extends FragmentStateAdapter {
        TestViewModel model;

        private MyPagerAdapter(FragmentActivity fa, TestViewModel model) {
            super(fa);
            this.model = model;
        }

        @Override
        public int getItemCount() {
            return model.getTest().getQuestions().size();
        }

        @Override
        public Fragment createFragment(int position) {
            // The third argument is true only for the final index: with 5 questions, position 4
            // gives 4 >= 4. playmode_id must parse as an integer, or parseInt throws
            // NumberFormatException.
            return FRAG_QUESTION.newInstance(model.getTest().getQuestions().get(position), position, position >= model.getTest().getQuestions().size() - 1, Integer.parseInt(model.getTest().playmode_id));
        }
    }

    /**
     * Holds bundle keys, dialog and request ids, and lifecycle flags. The flags are static, so
     * every instance of the activity shares them, and onCreate resets them from the bundle or to
     * false.
     */
    private static class DATA {
        public static final String STATE_isTestGet = "aa";
        public static final String STATE_isTestStarted = "bb";
        public static final String STATE_isTestFinished = "cc";
        public static final String STATE_isPendingShowTimeOutAlert = "kk";
        public static final String STATE_isPendingCloseTimeOutAlert = "ll";
        public static final String STATE_isPendingCloseTestFinish = "zz";
        public static final String STATE_isPaused = "ww";

        /**
         * Dialog ids double as fragment tags through String.valueOf, so the finish confirmation
         * can later be found by the tag "20". ACTION_SEARCH is the request code for the options
         * screen.
         */
        public static final int FINISH_TEST = 20;
        public static final int FINISH_TEST_TIMEOUT = 21;
        public static final int FINISH_TEST_MESSAGE = 22;
        public static final int ACTION_SEARCH = 50;
        public static final int INFO_QUESTION = 700;

        public static boolean isTestStarted = false;
        public static boolean isTestFinished = false;
        public static boolean isPendingShowTimeOutAlert = false;
        public static boolean isPendingCloseTimeOutAlert = false;
        public static boolean isPendingCloseTestFinish = false;
        public static boolean isPaused = false;

        /**
         * Set in onResume and cleared in onPause. It is never written to the bundle, so it only
         * reflects the current foreground state.
         */
        public static boolean isVisible = false;
    }

    /**
     * Inner, non-static class so its callbacks can reach the activity's views and model. The
     * interval is 1000 ms, which makes one tick equal one second of progress.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
            Log.e(TAG, "MyCountDownTimer creator");
        }

        @Override
        public void onFinish() {
            progressBar.setProgress(0f);
            finishTestTimeOut();
        }

        /**
         * Stores the remaining millis on the Test on each tick. That value is what finishTest, a
         * configuration change and the search screen later read.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            testModel.getTest().setMillisUntilFinished(millisUntilFinished);
            Log.e(TAG, testModel.getTest().getMillisUntilFinished() + " muillis");
            timer.setText(getTime(testModel.getTest().getMillisUntilFinished()));
            // Drops one unit per one-second tick. It starts at the remaining seconds and its max
            // is total_time in seconds: with total_time "60" and 45000 ms left, max is 60 and
            // progress starts at 45.
            progressBar.setProgress(progressBar.getProgress() - 1f);
        }
    }

    private MyCountDownTimer countDownTimer;

    /**
     * Counts taps for onQuestionClick. It is reset by the info dialog and by page advances.
     */
    private int question_click = 0;

    private TestViewModel testModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.test);
        // Each flag becomes false when there is no saved state, so a fresh launch never inherits
        // static values left by an earlier instance.
        DATA.isTestStarted = savedInstanceState != null && savedInstanceState.getBoolean(DATA.STATE_isTestStarted, false);
        DATA.isTestFinished = savedInstanceState != null && savedInstanceState.getBoolean(DATA.STATE_isTestFinished, false);
        DATA.isPendingShowTimeOutAlert = savedInstanceState != null && savedInstanceState.getBoolean(DATA.STATE_isPendingShowTimeOutAlert, false);
        DATA.isPendingCloseTimeOutAlert = savedInstanceState != null && savedInstanceState.getBoolean(DATA.STATE_isPendingCloseTimeOutAlert, false);
        DATA.isPendingCloseTestFinish = savedInstanceState != null && savedInstanceState.getBoolean(DATA.STATE_isPendingCloseTestFinish, false);
        DATA.isPaused = savedInstanceState != null && savedInstanceState.getBoolean(DATA.STATE_isPaused, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        main_layout = findViewById(R.id.main_layout);
        bg_transp = findViewById(R.id.bg_transp);
        TextView title = findViewById(R.id.title);
        background = findViewById(R.id.background);
        logo = findViewById(R.id.logo_image);
        progressBar = findViewById(R.id.progressbar);
        n_question = findViewById(R.id.n_question);
        timer = findViewById(R.id.timer);
        timer.setVisibility(View.GONE);
        // The activity cancels itself and finishes in three cases: no extras, no "test" extra, or
        // an empty topic_text. In those cases the pager, timer and model setup are skipped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            testModel = new ViewModelProvider(this).get(TestViewModel.class);
            testModel.setTest((Test) bundle.getSerializable("test"));
            if (testModel.getTest() != null) {
                if (!TextUtils.isEmpty(testModel.getTest().topic_text)) {
                    title.setText(testModel.getTest().topic_text);
                    // Seeds the counter as "1 / N" before any page is selected. After that,
                    // onPageSelected rewrites it.
                    n_question.setText(String.format(Locale.getDefault(), "%d / %d ", 1, testModel.getTest().getQuestions().size()));
                    MyPagerAdapter mPagerAdapter = new MyPagerAdapter(this, testModel);
                    mViewPager = findViewById(R.id.container);
                    mViewPager.setAdapter(mPagerAdapter);
                    // Keeps three pages on each side of the current one created, so neighbouring
                    // question fragments keep their state while the user swipes.
                    mViewPager.setOffscreenPageLimit(3);
                    mViewPager.setPageTransformer(new DepthPageTransformer());
                    mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        }

                        // Fires for swipes and for programmatic setCurrentItem calls alike, so the
                        // stored position and the "k / N" counter stay in step with the visible
                        // page. The counter shows position + 1 because positions start at 0.
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            Log.e(TAG, "onPageSelected");
                            testModel.getTest().setPosition(position);
                            n_question.setText(String.format(Locale.getDefault(), "%d / %d", testModel.getTest().getPosition() + 1, testModel.getTest().getQuestions().size()));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            super.onPageScrollStateChanged(state);
                        }
                    });
                    // The timer starts from the remaining millis on the Test rather than
                    // total_time, so a Test passed in partway through resumes from where it
                    // stopped.
                    countDownTimer = new MyCountDownTimer(testModel.getTest().getMillisUntilFinished(), 1000);
                    Log.e(TAG, "MILLIS TOTAL : " + Integer.parseInt(testModel.getTest().total_time) * 1000);
                    Log.e(TAG, "MILLIS UNITIL: " + testModel.getTest().getMillisUntilFinished());
                    progressBar.setPrefixText("");
                    progressBar.setSuffixText("");
                    // Max is in seconds from total_time and progress is the remaining millis as
                    // seconds. A non-numeric total_time makes parseInt throw.
                    progressBar.setMax(Integer.parseInt(testModel.getTest().total_time));
                    progressBar.setProgress(testModel.getTest().getMillisUntilFinished() / 1000f);

                    Glide.with(this).load(R.drawable.ic_launcher_round_ok).into(logo);

                    // Uses the cached InfoApp from the Paper book when present. Without it, GetApp
                    // is run, and the background is only loaded once an InfoApp event arrives at
                    // onMessageEvent.
                    InfoApp app = Paper.book().read("InfoApp", null);
                    if (app == null) {
                        new Utils.GetApp(this, true).execute();
                    } else {
                        loadBg(app);
                    }
                    // The test starts right away, without waiting for the background or ads, unless
                    // the saved state says it was already finished.
                    if (!DATA.isTestFinished) startTest();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
        // The banner is skipped when the mode_snapshots integer resource is 1. The interstitial is
        // prepared either way, subject to the purchase check inside each method.
        if (getResources().getInteger(R.integer.mode_snapshots) != 1) {
            showBanner();
        }
        loadInterstitial();
    }

    /**
     * mInterstitialAd is only created when algunComprat is false, and this method repeats the same
     * check before touching it. If the ad has not finished loading, nothing is shown and the
     * finish flow continues.
     */
    private void showInterstitial() {
        if (!User.getInstance().algunComprat()) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                Log.e(TAG, "LOADED");
            } else {
                Log.e(TAG, "The interstitial wasn't loaded yet.");
            }
        }
    }

    /**
     * Starts loading the interstitial in onCreate, so it has time to load before the user finishes
     * the test.
     */
    private void loadInterstitial() {
        if (!User.getInstance().algunComprat()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_mob_banner_test_finish_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    Log.e("TAG", "Ad failed: " + adError.toString());
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                // Requests a new ad after each close, so a later finish in the same activity has
                // one ready.
                @Override
                public void onAdClosed() {
                    // Code to be executed when when the interstitial ad is closed.
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Looks up the AdView in the layout, attaches a listener that only logs events, and starts a
     * load. The whole method does nothing once algunComprat returns true.
     */
    private void showBanner() {
        if (!User.getInstance().algunComprat()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.e("TAG", "Loaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    Log.e("TAG", "Ad failed: " + adError.toString());
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.e("TAG", "Opened");
                }

                @Override
                public void onAdClicked() {
                    Log.e("TAG", "Clicked");
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("TAG", "Left");
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    Log.e("TAG", "closed");
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * A CountDownTimer restarts from the duration it was built with, so a new instance is created
     * from the millis saved by onTick. This only happens while the test is running; a finished
     * test stays stopped.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The timer is cancelled before the change is handled, then restarted from the time left.
        stopTimer();
        super.onConfigurationChanged(newConfig);
        if (DATA.isTestStarted) {
            countDownTimer = new MyCountDownTimer(testModel.getTest().getMillisUntilFinished(), 1000);
            startTimer();
        }
    }

    /**
     * Picks one background at random with Random.nextInt(size). The list must be non-empty, or
     * nextInt throws IllegalArgumentException. The image is center-cropped into the background
     * view with a 750 ms cross-fade.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadBg(InfoApp event) {
        // Both listener methods return false, so Glide still applies the resource or its failure
        // handling to the target as usual.
        Glide.with(this).load(event.getBgs().get(new Random().nextInt(event.getBgs().size()))).transition(DrawableTransitionOptions.withCrossFade(750)).apply(RequestOptions.centerCropTransform()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(background);
    }

    /**
     * Delivered on the main thread for any InfoApp posted to the default EventBus while the
     * activity is registered, which is from onCreate until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InfoApp event) {
        if (event != null) {
            loadBg(event);
        }
    }

    /**
     * Copies the static flags into the bundle under the short keys in DATA, so onCreate can
     * restore them after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putBoolean(DATA.STATE_isTestStarted, DATA.isTestStarted);
        b.putBoolean(DATA.STATE_isTestFinished, DATA.isTestFinished);
        b.putBoolean(DATA.STATE_isPendingShowTimeOutAlert, DATA.isPendingShowTimeOutAlert);
        b.putBoolean(DATA.STATE_isPendingCloseTimeOutAlert, DATA.isPendingCloseTimeOutAlert);
        b.putBoolean(DATA.STATE_isPendingCloseTestFinish, DATA.isPendingCloseTestFinish);
        b.putBoolean(DATA.STATE_isPaused, DATA.isPaused);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    /**
     * Finish opens the confirmation dialog. Search opens the options screen with the Test and the
     * current position and waits for a result. Home behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_finish:
                showMyDialog(DATA.FINISH_TEST);
                return true;
            case R.id.action_search:
                Intent intent = new Intent(this, TestOptionsFloatingActivity.class);
                Bundle b = new Bundle();
                b.putInt("from", DATA.ACTION_SEARCH);
                b.putSerializable("test", testModel.getTest());
                b.putInt("my_position", testModel.getTest().getPosition());
                intent.putExtras(b);
                startActivityForResult(intent, DATA.ACTION_SEARCH);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On an OK result from the options screen, jumps to the returned position. onPageSelected then
     * updates the stored position and the counter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int position;
        Log.e(TAG, "onActivityResult: " + requestCode);
        switch (requestCode) {
            case DATA.ACTION_SEARCH:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    position = data.getExtras().getInt("position");
                    mViewPager.setCurrentItem(position, true);
                }
                break;
        }
    }

    private void onFinish() {
        showMyDialog(DATA.FINISH_TEST);
    }

    /**
     * Formats the remaining time as mm:ss with minutes and seconds each taken modulo 60, so hours
     * are dropped. For example, 125000 ms gives 2 min and 125 - 120 = 5 s, shown as "02:05".
     */
    public String getTime(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Marks the test as running and starts the countdown, unless the play mode is 9.
     */
    public void startTest() {
        DATA.isTestStarted = true;
        DATA.isTestFinished = false;
        startTimer();
    }

    /**
     * Runs when the user confirms finishing. It flips the flags, stops the countdown and records
     * the time used in seconds.
     */
    public void finishTest() {
        DATA.isTestStarted = false;
        DATA.isTestFinished = true;
        stopTimer();
        // Used time is total seconds minus whole remaining seconds, and integer division
        // truncates: total_time "300" with 120500 ms left gives 300 - 120 = 180.
        testModel.getTest().used_time = String.valueOf(Integer.parseInt(testModel.getTest().total_time) - testModel.getTest().getMillisUntilFinished() / 1000);
    }

    /**
     * Called by the timer's onFinish. It records the full total_time as used. If the activity is
     * resumed, any open finish confirmation is dismissed and the timeout dialog shown at once;
     * otherwise both steps are deferred through pending flags that onResume handles.
     */
    public void finishTestTimeOut() {
        DATA.isTestStarted = false;
        DATA.isTestFinished = true;
        timer.setText(getText(R.string.zero));
        testModel.getTest().used_time = String.valueOf(Integer.valueOf(testModel.getTest().total_time));
        if (DATA.isVisible) {
            try {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // The tag is "20", matching how showMyDialog tags the FINISH_TEST
                    // confirmation. This closes that dialog so it cannot sit under the timeout
                    // dialog.
                    FRAG_DIALOG_2 frag = (FRAG_DIALOG_2) getSupportFragmentManager().findFragmentByTag(String.valueOf(DATA.FINISH_TEST));
                    if (frag != null) {
                        frag.dismiss();
                        DATA.isPendingCloseTestFinish = false;
                    }
                    DATA.isPendingShowTimeOutAlert = false;
                    showMyDialog(DATA.FINISH_TEST_TIMEOUT);
                } else {
                    DATA.isPendingShowTimeOutAlert = true;
                }
            } catch (Exception e) {
                // If dismissing or showing a dialog throws, for example after state has been
                // saved, both steps are retried in onResume.
                DATA.isPendingCloseTestFinish = true;
                DATA.isPendingShowTimeOutAlert = true;
            }
        } else {
            DATA.isPendingCloseTestFinish = true;
            DATA.isPendingShowTimeOutAlert = true;
        }
    }

    /**
     * Play mode 9 never starts the countdown, so that mode has no time limit and no timeout.
     */
    public void startTimer() {
        if (Integer.parseInt(testModel.getTest().playmode_id) != 9) {
            countDownTimer.start();
        }
    }

    public void stopTimer() {
        // The timer only exists once a valid test has been loaded
        if (countDownTimer != null && Integer.parseInt(testModel.getTest().playmode_id) != 9) {
            countDownTimer.cancel();
        }
    }

    /**
     * Clears the visibility flag before pausing, so a timeout arriving now is deferred rather than
     * shown.
     */
    @Override
    protected void onPause() {
        DATA.isVisible = false;
        super.onPause();
    }

    /**
     * Replays any deferred timeout work. The finish confirmation is closed first, then the timeout
     * dialog is shown. isPendingCloseTimeOutAlert marks that dialog as open until one of its
     * buttons clears it.
     */
    @Override
    protected void onResume() {
        DATA.isVisible = true;
        super.onResume();
        if (DATA.isPendingCloseTestFinish) {
            try {
                FRAG_DIALOG_2 frag = (FRAG_DIALOG_2) getSupportFragmentManager().findFragmentByTag(String.valueOf(DATA.FINISH_TEST));
                if (frag != null) {
                    frag.dismiss();
                    DATA.isPendingCloseTestFinish = false;
                }
            } catch (Exception e) {
                // If the dismissal throws, the pending flag is still cleared, so the attempt is
                // not repeated on the next resume.
                DATA.isPendingCloseTestFinish = false;
            }
        }
        if (DATA.isPendingShowTimeOutAlert) {
            showMyDialog(DATA.FINISH_TEST_TIMEOUT);
            DATA.isPendingShowTimeOutAlert = false;
            DATA.isPendingCloseTimeOutAlert = true;
        }
    }

    /**
     * Unregisters from the bus and cancels the countdown, so no event or tick reaches the views of
     * a destroyed activity.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopTimer();
        super.onDestroy();
    }

    /**
     * Back only leaves directly once the test is finished. Before that it asks for confirmation
     * through the finish dialog.
     */
    @Override
    public void onBackPressed() {
        if (DATA.isTestFinished) {
            super.onBackPressed();
        } else {
            onFinish();
        }
    }

    /**
     * Opens one of the id-based FRAG_DIALOG_2 dialogs. It cannot be cancelled, so the user must
     * press a button, and the id string is its fragment tag.
     */
    public void showMyDialog(int dialog) {
        FRAG_DIALOG_2 frag_dialog = FRAG_DIALOG_2.newInstance(dialog);
        frag_dialog.setCancelable(false);
        frag_dialog.show(getSupportFragmentManager(), String.valueOf(dialog));
    }

    /**
     * Opens the configurable FRAG_DIALOG with the activity as its listener. Like the other
     * overload, it cannot be cancelled and is tagged with its id.
     */
    public void showMyDialog(int dialog, String title, String text, boolean one_button, ArrayList<String> elements, String b1, String b2) {
        FRAG_DIALOG frag_dialog = FRAG_DIALOG.newInstance(dialog, title, text, one_button, elements, b1, b2);
        frag_dialog.setCancelable(false);
        frag_dialog.setListener(this);
        frag_dialog.show(getSupportFragmentManager(), String.valueOf(dialog));
    }

    @Override
    public void onDialogPositiveClick(int id) {
        Log.e("Positive", id + ",");
        Bundle b;
        Intent data;
        switch (id) {
            // Confirming the finish stops the test and offers the interstitial before the closing
            // message. That message's buttons decide whether the Test is returned.
            case DATA.FINISH_TEST:
                finishTest();
                showInterstitial();
                showMyDialog(DATA.FINISH_TEST_MESSAGE);
                break;
            // Confirming the timeout dialog returns the Test, including its used_time, to the
            // caller with RESULT_OK.
            case DATA.FINISH_TEST_TIMEOUT:
                DATA.isPendingCloseTimeOutAlert = false;
                data = new Intent();
                b = new Bundle();
                b.putSerializable("test", testModel.getTest());
                data.putExtras(b);
                setResult(RESULT_OK, data);
                finish();
                break;
            case DATA.FINISH_TEST_MESSAGE:
                data = new Intent();
                b = new Bundle();
                b.putSerializable("test", testModel.getTest());
                data.putExtras(b);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Declining the finish confirmation leaves the test running, because the timer was never
     * stopped. Declining either closing dialog ends the activity with RESULT_CANCELED.
     */
    @Override
    public void onDialogNegativeClick(int id) {
        Log.e("Negative", id + ",");
        switch (id) {
            case DATA.FINISH_TEST:
                break;
            case DATA.FINISH_TEST_TIMEOUT:
                DATA.isPendingCloseTimeOutAlert = false;
                setResult(RESULT_CANCELED);
                finish();
                break;
            case DATA.FINISH_TEST_MESSAGE:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Input, item and neutral clicks come only from dialog types this activity does not open, so
     * these handlers do nothing.
     */
    @Override
    public void onDialogInputClick(int id, String input_title, String input_text) {

    }

    @Override
    public void onDialogItemClick(int id, int item) {

    }

    @Override
    public void onDialogNeutralClick(int id) {

    }
}
