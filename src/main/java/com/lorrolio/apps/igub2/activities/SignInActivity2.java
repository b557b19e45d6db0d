/*
 * Runs the sign-in screen: it shows a randomly chosen background, an animated logo and subtitle,
 * and then either a Google sign-in button or, when a Firebase user already exists, a greeting with
 * the user's avatar, an enter button and a sign-out control. Google sign-in results come back
 * through onActivityResult, where the Google ID token is exchanged for a Firebase credential, the
 * shared User singleton is filled and saved, and updateUI switches the layout. Tapping enter
 * refreshes the Firebase ID token, fetches the messaging token and passes both to Utils.AddUser.
 * Dialog fragments report back through the listener callbacks, which sign out, open the store
 * listing or start MainActivity, and one lazily created progress dialog is shown and hidden across
 * these asynchronous steps.
 */
package com.lorrolio.apps.igub2.activities;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appolica.flubber.Flubber;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jetradarmobile.snowfall.SnowfallView;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG_2;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.NewsLetterLogic;
import com.lorrolio.apps.igub2.objects.Update;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as click listener for the sign-in, enter and close views and as listener for both dialog
 * fragment types; a FRAG_DIALOG is wired to this activity through the seven-argument showMyDialog,
 * which calls setListener(this).
 */
public class SignInActivity2 extends AppCompatActivity implements View.OnClickListener, FRAG_DIALOG_2.OnFragmentDialogInteractionListener, FRAG_DIALOG.OnFragmentDialogInteractionListener {

    /**
     * True only between onResume and onPause; the showMyDialog overloads that build FRAG_DIALOG_2
     * drop the request while it is false.
     */
    public boolean isVisible = false;

    private Update update;
    RelativeLayout main_layout;
    ImageView splash_image;
    private TextView copright;
    private TextView version;
    private ImageView title;
    private TextView title_text;
    private MaterialTextView subtitle;
    private TextView status;
    private ImageView avatar;
    private MaterialButton button_enter;
    private SignInButton button_signin;
    /**
     * Guards the avatar flip so a tap during the two-part animation is ignored; cleared when a
     * flip starts and set again when its second half ends.
     */
    private boolean can_animation_avatar = true;
    /**
     * Counts taps on the logo; at 12 it opens the debug URL dialog and restarts from zero.
     */
    private int logo_counter = 0;
    private int avatar_counter = 0;
    protected static final String TAG = "SignInActivity2";
    private ProgressDialog mProgressDialog;
    /**
     * Request codes that onActivityResult switches on to tell which started activity is returning.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int REQUEST_INITIAL_ACTIVITY = 9876;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1972;
    private FirebaseAuth mAuth;
    /**
     * Built in onCreate with options that request an ID token, which onActivityResult needs to
     * build the Firebase credential.
     */
    private GoogleSignInClient mGoogleSignInClient;
    RelativeLayout all_content_magic;
    RelativeLayout content_magic;
    private ImageView close;
    private SnowfallView snow;
    /**
     * Set only by updateUI: true once the signed-in layout is shown, false otherwise; onClick
     * ignores the enter button while it is false.
     */
    private boolean can_touch_enter = false;
    /**
     * Starts false in onCreate and becomes true only when the REQUEST_GOOGLE_PLAY_SERVICES result
     * is RESULT_OK.
     */
    private boolean can_access;
    private boolean disconnect = false;

    public Update getUpdate() {
        return update;
    }
    public void setUpdate(Update update) {
        this.update = update;
    }

    // region Methods
    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the greeting and dialog strings, goes
        // through the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering InfoApp events once
        // the activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InfoApp infoApp) {
        if (infoApp != null) {
            loadBg(infoApp);
        }
    }
    private void loadBg(InfoApp infoApp) {
        // Picks one background at random: with three entries, nextInt(3) returns 0, 1 or 2 and
        // that entry is loaded with a 750 ms cross-fade and center crop into splash_image. nextInt
        // needs a positive bound, so an empty list throws IllegalArgumentException here. Both
        // listener methods return false, which lets Glide carry on with its default handling of
        // success and failure.
        Glide.with(this).load(infoApp.getBgs().get(new Random().nextInt(infoApp.getBgs().size()))).transition(DrawableTransitionOptions.withCrossFade(750)).apply(RequestOptions.centerCropTransform()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(splash_image);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registered here and unregistered in onDestroy; InfoApp events posted in between reach
        // onMessageEvent.
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A type extra equal to purchase closes the activity; finish() does not end this
            // method, so the rest of the setup still runs before the activity goes away.
            if (!TextUtils.isEmpty(extras.getString("type"))){
                if (extras.getString("type").equals("purchase")){
                    finish();
                }
            }
        }

        setContentView(R.layout.sign_in);

        main_layout = findViewById(R.id.main_layout);
        splash_image = findViewById(R.id.splash_image);
        copright = findViewById(R.id.copyright);
        version = findViewById(R.id.version);
        title_text = findViewById(R.id.title_text);
        title = findViewById(R.id.logo_image);
        subtitle = findViewById(R.id.subtitle);
        status = findViewById(R.id.status);
        avatar = findViewById(R.id.avatar);
        button_enter = findViewById(R.id.enter);
        button_signin = findViewById(R.id.sign_in_button);

        can_access = false;

        // The same accent color is given for every listed state, so the enter button's ripple
        // looks the same whatever state the button is in.
        final int[][] states = new int[][]{
                new int[]{ android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{ android.R.attr.state_pressed}
        };
        int color = ContextCompat.getColor(this, R.color.colorAccent);
        final int[] colors = new int[]{
                color,
                color,
                color,
                color
        };
        button_enter.setRippleColor(new ColorStateList(states, colors));

        subtitle.setText(R.string.app_subtitle);

        // Tapping the logo 12 times opens the debug URL dialog
        title.setOnClickListener(v -> {
            logo_counter++;
            if (logo_counter == 12) {
                // Reset before the dialog opens, so another 12 taps are needed to open it again.
                logo_counter = 0;

                showDebugURL();
            }
        });

        Glide.with(this).load(R.drawable.logo).into(title);

        // The same version string is written into the User record after a successful sign-in.
        version.setText("1.0.33");

        all_content_magic = findViewById(R.id.all_content_magic);
        content_magic = findViewById(R.id.content_magic);

        button_signin.setOnClickListener(this);
        button_enter.setOnClickListener(this);

        button_signin.setSize(SignInButton.SIZE_WIDE);

        // An open_web extra hands its URL to whatever activity handles ACTION_VIEW and finishes
        // this one; any exception, such as no handler for the URL, is caught and printed so
        // startup carries on.
        try {
            Bundle extras_notif = getIntent().getExtras();
            if (extras_notif != null) {
                if (!TextUtils.isEmpty(extras_notif.getString("open_web"))) {
                    Log.e("open_web", extras_notif.getString("open_web"));
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(extras_notif.getString("open_web")));
                    startActivity( browse );
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An InfoApp cached under the Paper key InfoApp is used at once; when none is stored,
        // Utils.GetApp is started instead and no background is loaded here.
        InfoApp info = Paper.book().read("InfoApp", null);
        if (info == null) {
            new Utils.GetApp(this, true).execute();
        } else {
            loadBg(info);
        }

        String default_web_client_id = getString(R.string.default_web_client_id);
        // requestIdToken with the web client id makes the returned account carry the ID token that
        // onActivityResult passes to GoogleAuthProvider.getCredential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(default_web_client_id)
                .requestEmail()
                .build();
        mAuth = FirebaseAuth.getInstance();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        if (getResources().getInteger(R.integer.mode_snapshots) == 1) {
            copright.setVisibility(View.INVISIBLE);
            version.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
        }

        showSnow();
    }

    private void showSnow() {
        snow = findViewById(R.id.snow);


        Calendar c = Calendar.getInstance();
        // Shows snow only in the weeks around the turn of the year: week 51 or later, or week 1 or
        // 2. Week 52 and week 2 show it; week 3 and week 50 hide it.
        if (c.get(Calendar.WEEK_OF_YEAR) > 50 || c.get(Calendar.WEEK_OF_YEAR) < 3) {
            snow.setVisibility(View.VISIBLE);
        } else {
            snow.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the FRAG_DIALOG_2 overloads, this one shows even while paused and registers this
     * activity as the dialog's listener; the id doubles as the fragment tag. The fragment is made
     * non-cancelable here whatever the cancelable argument is, which only goes to newInstance.
     */
    public void showMyDialog(int id, String title, String description, boolean cancelable, ArrayList<String> list, String text_1, String text_2){
        FRAG_DIALOG myDialog = FRAG_DIALOG.newInstance(id, title, description, cancelable, list, text_1, text_2);
        myDialog.setCancelable(false);
        myDialog.setListener(this);
        myDialog.show(getSupportFragmentManager(), String.valueOf(id));

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.e(TAG, "-- onStart() --");

        // Runs on every start, so the logo and subtitle zoom in again each time the activity comes
        // back, and updateUI then picks the layout from the Firebase user currently signed in.
        startAnimations();

        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);

        Log.e(TAG, "-- onStart() --");
    }
    private void startAnimations() {
        // Each view is made visible before its zoom-in; the logo zooms over 500 ms and the
        // subtitle over 250 ms, both starting together, and their listeners take no action.
        title.setVisibility(View.VISIBLE);
        Flubber.with()
                .animation(Flubber.AnimationPreset.ZOOM_IN)
                .interpolator(Flubber.Curve.BZR_EASE_IN_OUT)
                .duration(500)
                .autoStart(true)
                .listener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .createFor(title);

        subtitle.setVisibility(View.VISIBLE);
        Flubber.with()
                .animation(Flubber.AnimationPreset.ZOOM_IN)
                .interpolator(Flubber.Curve.BZR_EASE_IN)
                .duration(250)
                .autoStart(true)
                .listener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .createFor(subtitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;

        // Clears any progress dialog left from enter() or sign-in when the user returns to this
        // screen.
        hideProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;

    }

    /**
     * The account picker's result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult, " + requestCode);
        switch (requestCode) {
            case RC_SIGN_IN:
                // The progress dialog and hidden sign-in button stay until one of the four
                // outcomes below calls updateUI and hideProgressDialog; a cancelled picker makes
                // the account task fail, which lands in the outer failure listener and brings the
                // sign-in button back.
                showProgressDialog(R.string.loading);
                button_signin.setVisibility(View.INVISIBLE);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                task.addOnSuccessListener(googleSignInAccount -> {
                    // Exchanges the Google ID token for a Firebase credential; the access token
                    // argument is null because only the ID token is used.
                    AuthCredential credential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null);
                    mAuth.signInWithCredential(credential).addOnSuccessListener(authResult -> {
                        FirebaseUser user = authResult.getUser();
                        if (user != null) {

                            Log.e(TAG, "-- onActivityResult() RC_SIGNIN --");

                            Log.e(TAG, "-- onActivityResult() RC_SIGNIN --");

                            // The Google account id, Firebase profile fields, device details and
                            // fixed version, build and system values are copied into the shared
                            // User singleton and persisted with save() before the UI switches to
                            // the signed-in state.
                            User.getInstance().user_id = googleSignInAccount.getId();
                            User.getInstance().alias = user.getDisplayName();
                            User.getInstance().email = user.getEmail();
                            User.getInstance().avatar = user.getPhotoUrl();
                            User.getInstance().mobile_uuid = com.lorrolio.apps.igub2.App.getDevice_uuid();
                            User.getInstance().mobile_model = com.lorrolio.apps.igub2.App.getRealDeviceName();
                            User.getInstance().app_version = "1.0.33";
                            User.getInstance().app_build = String.valueOf(2020000004);
                            User.getInstance().system = "android";
                            User.getInstance().save();

                            updateUI(user);
                            hideProgressDialog();
                        } else {
                            updateUI(null);
                            hideProgressDialog();
                        }
                    }).addOnFailureListener(e -> {
                        updateUI(null);
                        hideProgressDialog();
                    });
                }).addOnFailureListener(e -> {
                    updateUI(null);
                    hideProgressDialog();
                });
                break;
            case REQUEST_INITIAL_ACTIVITY:
                // Only a RESULT_OK return clears the progress dialog here; other results leave it
                // for onResume.
                if (resultCode == RESULT_OK) {
                    hideProgressDialog();
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    Log.e("onActivityResult", "OK");

                    can_access = true;
                }
                break;
            case 2020:
                if (resultCode != RESULT_OK) {
                    Log.e(TAG, "Update flow failed! Result code: " + resultCode);
                }
                break;
            default:
                // Unknown request codes clear the progress dialog and go to the superclass, which
                // lets fragments started from this activity receive their own results.
                hideProgressDialog();
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void enter() {
        // Without connectivity only the NO_NET dialog appears and no token work starts.
        if (Utils.checkInternetConnection(this)) {
            showProgressDialog(R.string.loading_user);
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // getIdToken(true) forces a fresh token instead of a cached one; it is stored in
                // User, then the messaging token is fetched and both go with the current language
                // to Utils.AddUser. On that success path the progress dialog stays showing; a
                // failure at either step hides it.
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(result -> {
                    User.getInstance().id_token = result.getToken();
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                        new Utils.AddUser(this, result.getToken(), token, LocaleHelper.getLanguage(this)).execute();
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgressDialog();
                        }
                    });
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                    }
                });
            } else {
                // With no Firebase user there is nothing to send, so the dialog shown above is
                // closed at once.
                hideProgressDialog();
            }
        } else {
            showMyDialog(Utils.DIALOG.NO_NET);
        }
    }
    private void showDebugURL() {
        Resources r = getResources();
        // Both side margins come from fab_margin_6 and are rounded to whole pixels in setMargins;
        // the field spans the dialog width between them.
        float marginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.fab_margin_6), r.getDisplayMetrics());
        float marginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.fab_margin_6), r.getDisplayMetrics());

        FrameLayout container = new FrameLayout(getApplication());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(marginLeft), 0, Math.round(marginRight), 0);
        final InputMethodManager inputManager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The dialog is only built when the input method service is available, since both buttons
        // and the last step toggle the soft keyboard through it.
        if (inputManager != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.debug_url));

            final EditText et = new EditText(this);
            // Prefills with the value last saved under url_debug, or an empty field the first
            // time; OK overwrites that key with the edited text and the other button leaves it
            // unchanged.
            et.setText(Paper.book().read("url_debug", ""));
            et.setSingleLine(true);
            et.setLayoutParams(params);
            container.addView(et);

            builder.setView(container);

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                String value = et.getText().toString();
                Paper.book().write("url_debug", value);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            });
            builder.setNegativeButton(getString(R.string.ko), (dialog, which) -> {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Focus and cursor are set after show() so the caret sits at the end of the existing
            // text when the keyboard is forced open.
            et.requestFocus();
            et.setSelection(et.getText().length());
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            button_signin.setVisibility(View.INVISIBLE);
            close.setVisibility(View.VISIBLE);

            if (getResources().getInteger(R.integer.mode_snapshots) == 1) {
                close.setVisibility(View.INVISIBLE);
            }

            status.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            button_enter.setVisibility(View.VISIBLE);

            // The greeting follows HOUR_OF_DAY: 0 to 5 night, 6 to 15 morning, 16 to 20 the
            // afternoon string, 21 to 23 night again. At 15:59 the hour is 15, giving the morning
            // text; at 16:00 it switches to afternoon.
            Calendar calendar = Calendar.getInstance();
            int time = calendar.get(Calendar.HOUR_OF_DAY);

            RequestOptions circleTransform = new RequestOptions().transform(new MyCircleTransform());
            if (getResources().getInteger(R.integer.mode_snapshots) == 1) {
                status.setText(getString(R.string.app_welcome_morning, getString(R.string.name_ex)));
                Glide.with(this).load(Uri.parse(getString(R.string.photo_ex))).transition(DrawableTransitionOptions.withCrossFade(500)).apply(circleTransform).into(avatar);
            } else {
                if (time <= 5) {
                    status.setText(getString(R.string.app_welcome_night, user.getDisplayName()));
                } else if (time <= 15) {
                    status.setText(getString(R.string.app_welcome_morning, user.getDisplayName()));
                } else if (time <= 20) {
                    status.setText(getString(R.string.app_welcome_afternon, user.getDisplayName()));
                } else {
                    status.setText(getString(R.string.app_welcome_night, user.getDisplayName()));
                }
                Glide.with(this).load(user.getPhotoUrl()).transition(DrawableTransitionOptions.withCrossFade(500)).apply(circleTransform).into(avatar);
            }


            // Each tap starts two consecutive 500 ms FLIP_X animations, the second launched from
            // the first one's onAnimationEnd; can_animation_avatar blocks new taps until the
            // second ends, and avatar_counter then counts completed flips, wrapping from 3 back to
            // 0.
            avatar.setOnClickListener(v -> {
                if (can_animation_avatar) {
                    can_animation_avatar = false;
                    Flubber.with()
                            .animation(Flubber.AnimationPreset.FLIP_X)
                            .interpolator(Flubber.Curve.BZR_EASE_IN_QUAD)
                            .duration(500)
                            .autoStart(true)
                            .listener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Flubber.with()
                                            .animation(Flubber.AnimationPreset.FLIP_X)
                                            .interpolator(Flubber.Curve.BZR_EASE_OUT_QUAD)
                                            .duration(500)
                                            .autoStart(true)
                                            .listener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    can_animation_avatar = true;

                                                    avatar_counter++;
                                                    if (avatar_counter == 3) {
                                                        avatar_counter = 0;

                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {
                                                }
                                            })
                                            .createFor(v);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .createFor(v);
                }
            });

            // One AlphaAnimation instance fades these views in together over 1000 ms, and
            // fillAfter keeps them fully opaque afterwards; in snapshot mode close is hidden
            // instead of faded in.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1000);
            animation.setFillAfter(true);

            avatar.startAnimation(animation);
            status.startAnimation(animation);
            button_enter.startAnimation(animation);
            if (getResources().getInteger(R.integer.mode_snapshots) == 1) {
                close.setVisibility(View.INVISIBLE);
            } else {
                close.startAnimation(animation);
            }

            // Enter only responds after the signed-in layout has been built.
            can_touch_enter = true;
        } else {
            Log.e(TAG, "updateUI null");
            // Signed-out layout: only the sign-in button is visible and enter taps are ignored.
            can_touch_enter = false;

            avatar.setVisibility(View.INVISIBLE);
            status.setVisibility(View.INVISIBLE);
            button_enter.setVisibility(View.INVISIBLE);
            button_signin.setVisibility(View.VISIBLE);
            close.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // Covers the three views that set this activity as click listener; close asks for
        // confirmation through a SIGN_OUT dialog rather than signing out directly.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.enter:
                if (can_touch_enter) {
                    enter();
                }
                break;
            case R.id.close:
                showMyDialog(Utils.DIALOG.SIGN_OUT,
                        getText(R.string.logout_title).toString(),
                        getText(R.string.logout_text).toString(),
                        false,
                        null,
                        getText(R.string.logout_ok).toString(),
                        getText(R.string.logout_ko).toString());
                break;
            default:
                break;
        }
    }

    /**
     * Da mensajes Progress Dialog
     * @param message El recurso de Strings que queremos cargar
     */
    public void showProgressDialog(final int message) {
        // The dialog is created once and reused while it exists; each call only replaces the
        // message, so a second call while it is showing changes the text of the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(getString(message));
        mProgressDialog.show();
    }
    /**
     * Oculta el progress dialog
     */
    public void hideProgressDialog() {
        // Does nothing unless the dialog is showing; after dismissing it the field is set to null,
        // so the next showProgressDialog builds a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showMyDialog(int id){
        // Dialog requests made while the activity is paused are dropped, not queued.
        if(isVisible) {
            FRAG_DIALOG_2 myDialog = FRAG_DIALOG_2.newInstance(id);
            myDialog.setCancelable(false);
            myDialog.show(getSupportFragmentManager(), String.valueOf(id));
        }
    }
    public void showMyDialog(int id, String description){
        if(isVisible) {
            FRAG_DIALOG_2 myDialog = FRAG_DIALOG_2.newInstance(id, description);
            myDialog.setCancelable(false);
            myDialog.show(getSupportFragmentManager(), String.valueOf(id));
        }
    }
    @Override
    public void onDialogPositiveClick(int id) {
        Log.e("User Positive", id + ".");

        switch (id) {
            case Utils.DIALOG.SIGN_OUT:
                // Firebase is signed out at once; the Google client sign-out is asynchronous, and
                // only when it completes are the NewsLetterLogic and User singletons cleared and
                // the activity finished.
                mAuth.signOut();
                mGoogleSignInClient.signOut().addOnCompleteListener(this, task -> {
                    Log.e("SignInActivity2", "signOut onComplete");
                    NewsLetterLogic.getInstance().destroy();
                    User.getInstance().destroy();

                    finish();
                }).addOnFailureListener(e -> e.printStackTrace());
                break;
            case Utils.DIALOG.AUTH_ERROR:
            case Utils.DIALOG.NEW_VERSION:
            case Utils.DIALOG.NEW_VERSION_EXPRESS:
                // Opens the listing in the store app by restricting the intent to its package; if
                // that app is missing, ActivityNotFoundException is caught and the same listing
                // opens as a web page.
                try {
                    Intent browse = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lorrolio.apps.iopos.icorreos"));
                    browse.setPackage("com.android.vending");
                    startActivity(browse);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent browse = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.lorrolio.apps.iopos.icorreos"));
                    startActivity(browse);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onDialogNegativeClick(int id) {
        Log.e("Negative", id + ".");
        switch (id) {
            // Declining a NEW_VERSION dialog carries on into the app.
            case Utils.DIALOG.NEW_VERSION:
                startApp();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDialogNeutralClick(int id) {
    }
    @Override
    public void onDialogInputClick(int id, String txt1, String txt2) {
    }
    @Override
    public void onDialogItemClick(int id, int item) {
    }

    public void startApp() {
        // User is saved before MainActivity starts, and finish() removes this screen so going back
        // does not return to it.
        User.getInstance().save();

        startActivity(new Intent(this, MainActivity.class));

        finish();
    }
    // endregion
}
