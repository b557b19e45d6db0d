/*
 * Shows the user's bonus balance, a banner ad and a list of menu items that each require some
 * number of bonus units, and lets the user watch a rewarded video ad to earn more. Once the view
 * exists, onViewCreated starts the banner and reads the balance from the Firestore document
 * users/{uid}. When that read completes, the button and the menu list are built. The button
 * follows the loading and loaded flags through changeButton: load a rewarded ad, then play it. An
 * earned reward is added to the shared User singleton and written back to Firestore. Tapping a
 * menu item compares the balance with the item's requied_bonus and opens either a confirmation or
 * a refusal dialog.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.Menu;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_Menu_Vertical;
import com.lorrolio.apps.igub2.utils.EdgeDecoration;
import com.lorrolio.apps.igub2.utils.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

/**
 * Acts as listener both for the menu list and for the dialogs it opens; all five dialog callbacks
 * are empty, so a dialog button press triggers nothing here.
 */
public class FRAG_BONUS extends Fragment implements RVA_Menu_Vertical.OnListFragmentInteractionListener, FRAG_DIALOG.OnFragmentDialogInteractionListener {

    private static final String TAG = "FRAG_BONUS";
    /**
     * Read from the arguments in onCreate and handed to RVA_Menu_Vertical; stays 0 if the fragment
     * was created without arguments.
     */
    private int from;

    private TextView titleView, bonosView, adviceView;
    private ImageView background;
    private RecyclerView list;

    MaterialButton button;

    public FRAG_BONUS() {
        // Required empty public constructor
    }

    /**
     * Keeps from in the arguments bundle, which the framework restores when it recreates the
     * fragment through the empty constructor.
     */
    public static FRAG_BONUS newInstance(int from) {
        FRAG_BONUS fragment = new FRAG_BONUS();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = this.getArguments().getInt("from");
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showBanner finds the ad view through getView(), which is set by the time onViewCreated
        // runs and not yet during onCreateView.
        showBanner();
        loadBonus();
    }

    /**
     * Created anew by each loadBonificable call; showBonificable is reached only through the
     * listener changeButton installs when loaded is true, and loaded is set only by this object's
     * load callback.
     */
    private RewardedAd rewardedAd;

    /**
     * Button state for changeButton, where loading takes priority over loaded; both are cleared
     * when a view is created and after every outcome of showing the ad.
     */
    private boolean loading = false;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_bonus, container, false);

        button = layout.findViewById(R.id.button);

        titleView = layout.findViewById(R.id.title);
        bonosView = layout.findViewById(R.id.bonos);
        adviceView = layout.findViewById(R.id.advice);

        button.setText(getString(R.string.bono_load));
        titleView.setText(getString(R.string.bono_title));

        adviceView.setText(getString(R.string.bono_advice));

        background = layout.findViewById(R.id.background);
        list = layout.findViewById(R.id.list);

        // Cleared here because the fragment instance and its fields can outlive a destroyed view.
        loading = false;
        loaded = false;

        // Paper returns the null default when no InfoApp was stored, and the background then stays
        // as the layout defines it.
        InfoApp infoApp = Paper.book().read("InfoApp", null);
        if (infoApp != null) {
            loadBg(infoApp);
        }

        return layout;
    }

    private void loadBonus() {
        // Without a signed-in user nothing below runs: the balance text is not set, the button
        // keeps its load text with no click listener, and the list gets no adapter.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Log.e(TAG, FirebaseAuth.getInstance().getCurrentUser().getUid());
            FirebaseFirestore.getInstance().collection("users")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get().addOnCompleteListener(task -> {
                // The user may have left the screen while the document was on its way.
                if (!isAdded()) return;
                // getString needs the fragment attached, which is why the isAdded check comes
                // first.
                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();
                    // The balance is applied only when the field exists and is non-null; a
                    // successful read of a document without it leaves the previous User balance
                    // and text as they were.
                    if ((doc!=null) && (doc.contains("bonus")) && (doc.getLong("bonus")!=null) ) {
                        User.getInstance().setBonos(doc.getLong("bonus").intValue());
                        bonosView.setText(String.format(Locale.getDefault(), getString(R.string.bono_gradle), doc.getLong("bonus").intValue()));
                    }
                } else {
                    // A failed read resets the local balance to 0 and shows that.
                    User.getInstance().setBonos(0);
                    bonosView.setText(String.format(Locale.getDefault(), getString(R.string.bono_gradle), User.getInstance().getBonos()));
                    Log.d("LOGGER","get failed with ", task.getException());
                }
                // Runs after success and failure alike, so the button and the list appear once the
                // read finishes either way.
                changeButton();
                loadList();
            });
        }
    }

    private void addBonus(int amount) {
        // Adds locally first, then writes the new total, e.g. a balance of 4 and a reward of 2
        // store {"bonus": 6}.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            User.getInstance().addBonos(amount);
            Log.e(TAG, "Afegim bonos a user total -> "+User.getInstance().getBonos());
            DocumentReference docRef = FirebaseFirestore.getInstance().collection("users")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> user = new HashMap<>();
            user.put("bonus", User.getInstance().getBonos());

            // set() without merge options replaces the document with this map, so afterwards it
            // holds only the bonus field.
            docRef.set(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.e(TAG, "Taska completa");
                    // The local total has already been raised by now; when the fragment is gone
                    // only the text update is skipped.
                    if (!isAdded()) return;
                    if (task.isSuccessful()) {
                        Log.e(TAG, "Taska ok");
                        bonosView.setText(String.format(Locale.getDefault(), getString(R.string.bono_gradle), User.getInstance().getBonos()));
                    } else {
                        Log.e(TAG, "Taska ko");
                        // On failure the text shows the task's string form instead of the balance,
                        // while the local total stays raised.
                        bonosView.setText(task.toString());
                    }
                }
            });
        }
    }

    private void loadList() {
        // The adapter starts empty and is then filled through update with the User singleton's
        // menus.
        list.setAdapter(new RVA_Menu_Vertical(new ArrayList<>(), this, from));
        EdgeDecoration decoration = new EdgeDecoration((int) getResources().getDimension(R.dimen.fab_margin_8), (int) getResources().getDimension(R.dimen.fab_margin_4));
        list.addItemDecoration(decoration);
        ((RVA_Menu_Vertical)list.getAdapter()).update(User.getInstance().menus);
        setRecycler(list);
    }

    private void setRecycler(RecyclerView r) {
        r.setHasFixedSize(false);
        // Tension 3 makes items overshoot as they land; add and remove animations last 500 ms
        // each.
        r.setItemAnimator(new LandingAnimator(new OvershootInterpolator(3f)));
        r.getItemAnimator().setAddDuration(500);
        r.getItemAnimator().setRemoveDuration(500);
    }

    private void showBanner() {
        Log.e(TAG, "showBanner()");
        // Requires the fragment layout to contain an AdView with the id adView.
        AdView mAdView = this.getView().findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "Loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                Log.e("TAG", "Ad failed: " + loadAdError.toString());
            }

            @Override
            public void onAdOpened() {
                Log.e("TAG", "Opened");
            }

            @Override
            public void onAdClicked() {
                Log.e("TAG", "Clicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("TAG", "Left");
            }

            @Override
            public void onAdClosed() {
                Log.e("TAG", "closed");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void changeButton() {
        // Each branch replaces the click listener, so a tap runs only the action of the current
        // state; while loading the button is disabled and given an empty lambda.
        if (loading) {
            button.setText(getString(R.string.bono_loading));
            button.setEnabled(false);
            button.setOnClickListener(a -> {});
        } else {
            if (loaded) {
                button.setText(getString(R.string.bono_play));
                button.setEnabled(true);
                button.setOnClickListener(a -> showBonificable());
            } else {
                button.setText(getString(R.string.bono_load));
                button.setEnabled(true);
                button.setOnClickListener(a -> loadBonificable());
            }
        }
    }

    private void loadBonificable() {
        // Use an activity context to get the rewarded video instance.
        loading = true;
        // The button switches to its disabled loading state before the request starts, so another
        // tap cannot start a second load meanwhile.
        changeButton();

        // A fresh RewardedAd is built for every load, using the ad unit id from the string
        // resources.
        rewardedAd = new RewardedAd(getActivity(), getString(R.string.ad_mob_banner_bonus_id));
        RewardedAdLoadCallback adCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                loaded = true;
                loading = false;
                changeButton();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                loaded = false;
                loading = false;
                changeButton();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adCallback);
    }

    public void showBonificable() {
        // isLoaded is true only after a successful load; otherwise the tap just logs and nothing
        // changes.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Every show outcome clears both flags, so the button returns to its load
                    // state and a new ad must be loaded before the next play.
                    loaded = false;
                    loading = false;
                    changeButton();
                }

                @Override
                public void onRewardedAdClosed() {
                    loaded = false;
                    loading = false;
                    changeButton();
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    Log.e(TAG, "BONUS -----> " + reward.getAmount());
                    loaded = false;
                    loading = false;
                    changeButton();
                    // The bonus is added only in this callback, after the button reset; opening or
                    // closing the ad without earning the reward adds nothing.
                    addBonus(reward.getAmount());
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    loaded = false;
                    loading = false;
                    changeButton();
                }

            };
            rewardedAd.show(getActivity(), adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    @Override
    public void onDialogPositiveClick(int id) {

    }

    @Override
    public void onDialogNegativeClick(int id) {

    }

    @Override
    public void onDialogNeutralClick(int id) {

    }

    @Override
    public void onDialogInputClick(int id, String title, String input) {

    }

    @Override
    public void onDialogItemClick(int id, int which) {

    }

    private void loadBg(InfoApp r) {
        Random r_bg = new Random();
        // nextInt needs a positive bound, so the stored background list must hold at least one
        // entry; with three entries the index is 0, 1 or 2.
        int bg_index = r_bg.nextInt(r.getBgs().size());
        // Both listener methods return false, which lets Glide carry on with its normal handling
        // of the result for the target view.
        Glide.with(this).load(r.getBgs().get(bg_index)).transition(DrawableTransitionOptions.withCrossFade(750)).apply(RequestOptions.centerCropTransform()).listener(new RequestListener<Drawable>() {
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

    @Override
    public void onListFragmentInteraction(Menu menu, int position, int from) {
        Log.e(TAG, "USER BONOS: "+User.getInstance().getBonos());
        Log.e(TAG, "ITEM BONOS: "+menu.requied_bonus);
        Log.e(TAG, "TIME HOURS: "+menu.delivered_hours);
        // A balance equal to the requirement counts as enough: with 5 bonos an item needing 5
        // opens the confirmation, one needing 6 the refusal.
        if (User.getInstance().getBonos()<menu.requied_bonus) {
            showMyDialog(Utils.DIALOG.NO_BONOS, getText(R.string.alert_nobonos_title).toString(), getText(R.string.alert_nobonos_text).toString(), true, null, getText(R.string.alert_nobonos_ok).toString(), null);
        } else {
            // The confirmation text is formatted with delivered_hours first and requied_bonus
            // second.
            showMyDialog(Utils.DIALOG.BONOS, getText(R.string.alert_bonos_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_bonos_text).toString(), menu.delivered_hours, menu.requied_bonus), false, null, getText(R.string.alert_bonos_ok).toString(), getText(R.string.alert_bonos_ko).toString());
        }
    }

    /**
     * Shows a FRAG_DIALOG that cannot be dismissed by back or outside taps, tagged with the dialog
     * id as text under the child fragment manager, with this fragment receiving its button
     * callbacks.
     */
    public void showMyDialog(int id, String title, String text, boolean oneButton, ArrayList<String> elements, String textButtonOne, String textButtonTwo) {
        FRAG_DIALOG dialog = FRAG_DIALOG.newInstance(id, title, text, oneButton, elements, textButtonOne, textButtonTwo);
        dialog.setCancelable(false);
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), String.valueOf(id));
    }
}
