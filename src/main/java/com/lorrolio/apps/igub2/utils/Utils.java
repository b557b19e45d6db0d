/*
 * Collects static helpers for colors, formatting, device info and intents, plus AsyncTask
 * subclasses that each make one App.getXML() call off the main thread and apply the result on the
 * main thread. The list tasks hold their fragment and RecyclerView through weak references. If the
 * fragment is gone or detached they stop; otherwise they give a non-empty list to the adapter or
 * call showEmpty, and then call hideLoading. The settings tasks change the User singleton and post
 * EventBus messages only after the server accepts a change. Sign-in runs as a chain in which each
 * task starts the next one from onPostExecute: AddUser, GetCountNews, GetCountPushs, GetPlayModes,
 * GetUser, then a Firebase Remote Config version check that ends in startApp or an update dialog.
 * Shared state lives in User.getInstance(), in App's last-access timestamps and in a Paper cache
 * of InfoApp.
 */
package com.lorrolio.apps.igub2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.activities.CorrectionActivity;
import com.lorrolio.apps.igub2.activities.MainActivity;
import com.lorrolio.apps.igub2.activities.SignInActivity2;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.fragments.FRAG_SETTINGS;
import com.lorrolio.apps.igub2.objects.Classification;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.objects.NewsLetterLogic;
import com.lorrolio.apps.igub2.objects.PENDING_SETTEST;
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.objects.PlayMode;
import com.lorrolio.apps.igub2.objects.Push;
import com.lorrolio.apps.igub2.objects.Results;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_Classification;
import com.lorrolio.apps.igub2.rvas.RVA_Historico;
import com.lorrolio.apps.igub2.rvas.RVA_Menu;
import com.lorrolio.apps.igub2.rvas.RVA_Modules;
import com.lorrolio.apps.igub2.rvas.RVA_News;
import com.lorrolio.apps.igub2.rvas.RVA_Payments;
import com.lorrolio.apps.igub2.rvas.RVA_Pushs;
import com.lorrolio.apps.igub2.rvas.RVA_Topics;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members and nested types. The sign-in tasks cast their activity to
 * SignInActivity2, and the list and settings tasks cast their fragment to FRAG_LIST or
 * FRAG_SETTINGS. Each task must therefore be started from such a screen, or the cast throws
 * ClassCastException once the result arrives.
 */
public final class Utils {

    private static final String TAG = "Utils";

    public static final String null_avatar = "https://app-host.example/cms/resources/images/avatar.png";

    /**
     * Sent as the second pipe-separated field of getInfoMisc.
     */
    public static final String OS = "android";
    public static final boolean showImages = true;
    public static final int DELAY = 500;
    public static final int DELAY_BG = 750;

    public static final int MAX_INTENTS_SETTEST = 4;

    /**
     * These are shared static SimpleDateFormat instances, which are not thread-safe, so format or
     * parse with them from one thread at a time. Their locale is the default at class load and
     * does not follow later locale changes.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy, HH:mm", Locale.getDefault());
    public static final SimpleDateFormat format_2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat format_3 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static final SimpleDateFormat format_4 = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
    public static final SimpleDateFormat format_5 = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat format_hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat format_docs = new SimpleDateFormat("dd/MM, HH:mm", Locale.getDefault());


    public static final int REQUEST_PAYPAL = 666;
    public static final int REQUEST_TEST_FROM_MODULES = 777;
    public static final int REQUEST_TEST_FROM_TOPICS = 888;

    /**
     * Turns the image gray when t is true and removes the color filter when t is false. The false
     * branch clears whatever filter the view has, not only one set here.
     */
    public static void setBW(ImageView iv, boolean t) {
        if (t) {
            // R, G and B each become 0.33 of their sum plus 30, and alpha is kept. A pixel (90,
            // 120, 150) gives 0.33 × 360 + 30 ≈ 149 on all three channels, and sums above 255 are
            // clamped by the filter.
            float[] colorTransform = {
                    0.33f, 0.33f, 0.33f, 0, 30,
                    0.33f, 0.33f, 0.33f, 0, 30,
                    0.33f, 0.33f, 0.33f, 0, 30,
                    0, 0, 0, 1, 0};

            // Grayscale matrix with a slight brightness offset
            ColorMatrixColorFilter colorFilter= new ColorMatrixColorFilter(colorTransform);
            iv.setColorFilter( colorFilter );
        } else {
            iv.setColorFilter( null );
        }
    }

    /**
     * Color going from green through yellow to red as position grows towards order.
     *
     * @param position current position
     * @param order maximum position
     * @return color
     */
    public static int getGreen2RedColor(float position,int order){

        Log.e(TAG,position+", "+order);
        // Any position at or past order is pure red, so the gradient below covers only positions
        // from 0 up to order.
        if (position >= order) return Color.rgb(255, 0, 0);
        // 100/order is integer division, done before the value becomes a float. With order 10 it
        // gives unit 10, so percentage is 10 and mid is 5.
        float unit = 100/(order);
        float percentage = ((100)/unit);
        if (position == percentage)
            position = percentage - 1;
        float mid = ((50)/unit);


        double r = 255, g = 255;
        // Below mid, red climbs from 0 while green stays 255; from mid on, red stays 255 and green
        // falls. With order 10, position 3 gives r = floor(3/5 × 255) = 153, so (153, 255, 0).
        // Position 7 gives g = floor((5 − 2)/5 × 255) = 153, so (255, 153, 0).
        if (position < mid) {
            r = Math.floor(position / mid * 0xFF);
        } else {
            g = Math.floor((mid - (position % mid)) / mid * 0xFF);
        }
        // Blue is always 0, so colors stay on the green, yellow and red line.
        return Color.rgb((int) Math.round(r), (int) Math.round(g), Math.round(0));
    }

    /**
     *
     * @param currentValue start from zero
     * @param maxValue maximum progress
     * @return color
     */
    public static int getGreenToRedGradientByValue(int currentValue, int maxValue){
        int minRed = 255;
        int maxGreen = 255;

        int a = 0;//Alfa (default 0)
        // Red grows and green shrinks in integer math, truncating toward zero. maxValue must not
        // be 0, or the division throws ArithmeticException. With currentValue 5 and maxValue 10, r
        // = 127 and g = 127.
        int r = minRed * currentValue / maxValue; //Red
        int g = (maxGreen * (maxValue - currentValue) / (maxValue));//Green
        int b = 0; //blue, this is always 0

        // Each channel is masked to one byte and shifted into ARGB position, so the 5-of-10 case
        // returns 0x007F7F00. Values outside 0..maxValue push r or g beyond 0..255, and the mask
        // then keeps only the low byte.
        a = a & 0xFF;
        r = ((r & 0xFF) << 16);
        g = ((g & 0xFF) << 8);
        b = (b & 0xFF);

        return a + r + g + b;
    }


    /**
     * Asks the package manager for the package's ApplicationInfo and returns true if one exists. A
     * NameNotFoundException gives false. The platform also raises it for packages hidden from this
     * app by package visibility rules.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Draws a random double in [0, 1) from a new SecureRandom and returns its 64-bit IEEE bit
     * pattern as a decimal string. The sign bit of such a value is 0, so the text is a
     * non-negative long. It carries the randomness of nextDouble (53 bits), not 64 random bits.
     */
    public static String getToken() {
        return Long.toString(Double.doubleToLongBits(new SecureRandom().nextDouble()));
    }

    /**
     * Joins the OS version, the fixed OS name, the device name and model separated by a space, and
     * the device UUID, all with '|' separators. Any null from App appears as the text null,
     * because string concatenation never throws.
     */
    public static String getInfoMisc() {
        return App.getOs_version() + "|" + OS + "|" + App.getDevice_name() + " " + App.getDevice_model() + "|" + App.getDevice_uuid();
    }

    /**
     * getInfoMisc never returns null, so the placeholder branch of encodeBase64 does not apply
     * here.
     */
    public static String getEncodedInfoMisc() {
        return Utils.encodeBase64(Utils.getInfoMisc());
    }

    /**
     * A null input is replaced by a fixed placeholder before encoding. The bytes come from the
     * platform default charset. Base64.DEFAULT wraps lines at 76 characters and ends the output
     * with a newline, so callers that need a single-line value must strip it.
     */
    public static String encodeBase64(String text){
        if (text==null) text = "emulator";
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    /**
     * Walks the view tree depth-first, recursing into every child that is a ViewGroup and not a
     * TextView.
     */
    public static void changeFontInViewGroup(ViewGroup v, String assetPath) {
        for (int pos = 0; pos < v.getChildCount(); pos++) {
            View childView = v.getChildAt(pos);
            if (!TextView.class.isAssignableFrom(childView.getClass())) {
                if(ViewGroup.class.isAssignableFrom(childView.getClass())) {
                    changeFontInViewGroup((ViewGroup)v.getChildAt(pos), assetPath);
                }
            }
        }
    }

    /**
     * Turns milliseconds into HH:MM:SS and drops the sub-second part. Hours are not wrapped at 24:
     * 3,723,000 ms gives 01:02:03 and 90,000,000 ms gives 25:00:00. Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    public static String getTime(long time) {
        long seconds = time / (1000);
        long hr = seconds / 3600;
        long min = (seconds / 60) % 60;
        long sec = seconds % 60;
        return (String.format(Locale.US, "%02d:%02d:%02d", hr, min, sec));
    }

    /**
     * Prints at most three decimals with no trailing zeros, using DecimalFormat's default
     * HALF_EVEN rounding and the default locale's decimal separator. 7.5 gives 7.5 and 12.34567
     * gives 12.346. The integer part has no mandatory digit, so 0.5 prints as .5.
     */
    public static String getScoreFormat(Double score) {
        DecimalFormat df = new DecimalFormat("##.###");
        return df.format(score);
    }

    /**
     * Scales dp by the display density of c's resources. For example, 16 dp at density 2.0 gives
     * 32.0 px.
     */
    public static float dipToPx(Context c, float dpi) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, c.getResources().getDisplayMetrics());
    }

    public static boolean checkInternetConnection(Context ctx) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports both available and connected.
        // getActiveNetworkInfo is queried again for each test, and && stops at the first null or
        // false.
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * new BigDecimal(float) widens the float to double and keeps its exact binary value, so
     * rounding works on that value rather than on the decimal literal. 1.25f with 1 decimal rounds
     * HALF_UP to 1.3. A negative decimal2Round rounds left of the point, so 125f with -1 gives
     * 130.
     */
    public static float RoundDecimal(float number2Round, int decimal2Round) {
        final BigDecimal bigDecimal = new BigDecimal(number2Round);
        final BigDecimal roundedWithScale = bigDecimal.setScale(decimal2Round, BigDecimal.ROUND_HALF_UP);
        return roundedWithScale.floatValue();
    }

    // Removes leading and trailing whitespace
    public static String realTrim(String s) {
        // Strips the trailing run first, then the leading one. Here \s matches ASCII whitespace
        // only, so a non-breaking space stays, and a null s throws NullPointerException. For
        // example, two spaces, a b, a space and a newline become a b.
        String trailTrimmed = s.replaceAll("\\s+$", "");
        return trailTrimmed.replaceAll("^\\s+", "");
    }

    public static void email(Activity act, String to, String subject, String body) throws ActivityNotFoundException {
        // Each part is percent-encoded with Uri.encode before it is added to the mailto URI.
        // Starting ACTION_SENDTO throws ActivityNotFoundException when no app handles mailto.
        StringBuilder uri = new StringBuilder("mailto:" + Uri.encode(to));
        // The body is appended only inside the subject branch, so a null subject drops the body as
        // well.
        if (subject != null) {
            uri.append("?subject=").append(Uri.encode(subject));
            if (body != null) {
                uri.append("&body=").append(Uri.encode(body));
            }
        }
        act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri.toString())));
    }

    /**
     * Fetches Remote Config with a 1-second minimum fetch interval, so nearly every call reaches
     * the server, and then decides whether sign-in goes on. The completion listener is bound to
     * the activity and is not delivered after that activity stops. The activity must be a
     * SignInActivity2.
     */
    private static void checkVersionFromFirebase(WeakReference<AppCompatActivity> activity) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity.get(), task -> {
                    // On a successful fetch the progress dialog is hidden before any branch runs.
                    // A failed fetch goes straight to startApp.
                    if (task.isSuccessful()) {
                        String minVersion = mFirebaseRemoteConfig.getString("android_icorreos_version");
                        boolean isExpress = mFirebaseRemoteConfig.getBoolean("android_icorreos_express");
                        Log.e("Utils", "android_icorreos_express " + isExpress);

                        ((SignInActivity2) activity.get()).hideProgressDialog();

                        // An empty minimum version starts the app. Otherwise the fixed version
                        // 1.0.33 is compared with the minimum. When VersionHelper.compare returns
                        // -1, the express flag picks NEW_VERSION_EXPRESS over NEW_VERSION; any
                        // other result starts the app.
                        if (TextUtils.isEmpty(minVersion)) {
                            ((SignInActivity2) activity.get()).startApp();
                        } else if (VersionHelper.compare("1.0.33", minVersion) == -1 && isExpress) {
                            ((SignInActivity2) activity.get()).showMyDialog(DIALOG.NEW_VERSION_EXPRESS, minVersion);
                        } else if (VersionHelper.compare("1.0.33", minVersion) == -1 && !isExpress) {
                            ((SignInActivity2) activity.get()).showMyDialog(DIALOG.NEW_VERSION, minVersion);
                        } else {
                            ((SignInActivity2) activity.get()).startApp();
                        }
                    } else {
                        ((SignInActivity2) activity.get()).startApp();
                    }
                })
                .addOnFailureListener(e -> Log.e("Utils", "Remote Config: " + e.getMessage()));
    }

    public static final class TRACKING {
        public static final String TAG = "tracking";

        public static final String MENU_INIT = "Menú inicial";
        public static final String MENU_TOPICS = "Menú topics";
        public static final String MENU_TEST = "Menú test";
        public static final String MENU_CORRECTIONS = "Menu user corrections";
        public static final String MENU_STATISTICS = "Menú user statistics";
    }

    /**
     * Numeric status codes 0 to 4, with SUCCESS as 0.
     */
    public static final class RESULT {
        public static final String TAG = "result";

        public static final int SUCCESS = 0;
        public static final int INTERNET_ERROR = 1;
        public static final int SERVER_ERROR = 2;
        public static final int GPS_ERROR = 3;
        public static final int UNKNOW_ERROR = 4;
    }

    public static final class ACTIONS {
        public static final int NEW_TRAMP_LOCALIZATION = 1;
    }

    public static final class FRAGMENTS {
        public static final String TAG = "fragment";

        public static final int SPLASH = 0;
        public static final int LICENSE = 1;
        public static final int MENU = 2;
        public static final int TOPICS = 3;
        public static final int GRADE = 3;
        public static final int CORRECTIONS = 4;
        public static final int STATISTICS = 5;
    }

    /**
     * Dialog identifiers. In this file ERROR_USER follows a failed sign-in step, and NEW_VERSION
     * or NEW_VERSION_EXPRESS follows the version check; each is passed to showMyDialog.
     */
    public static final class DIALOG {
        public static final int WORKING = 999;

        public static final int AUTH_ERROR = 1;
        public static final int MODULE_ERROR = 3;
        public static final int PRO_ERROR = 4;

        public static final int MODULE_ERROR_OFFER = 13;
        public static final int MODULE_ERROR_RENEW = 12;
        public static final int MODULE_ERROR_RENEW_OFFER = 14;
        public static final int MODULE_ERROR_SHOW_PREVIEW = 15;

        public static final int NO_NET = 2;
        public static final int TEST_TIME_OUT = 21;
        public static final int TEST_COMPLETED = 20;
        public static final int TEST_FINISHED = 22;
        public static final int TEST_Q = 9;
        public static final int TEST_T = 10;
        public static final int TEST_M = 11;
        public static final int LANGUAGE = 60;
        public static final int QUESTION_INFO_DIALOG = 700;

        public static final int ERROR_USER = 1000;
        public static final int TEST_0 = 600;
        public static final int TEST_10 = 601;
        public static final int FILTER = 40;
        public static final int DEBUG = 50;
        public static final int IMPUGN = 82;
        public static final int EXPERIMENTAL_CAN = 84;
        public static final int EXPERIMENTAL_CANT = 85;
        public static final int SIGN_OUT = 83;
        public static final int EXPIRE_SOON = 81;
        public static final int EXPIRE_SOON_OFFER = 86;
        public static final int LIBROS = 87;
        public static final int NOTIFICATION = 70;
        public static final int NEW_VERSION = 80;
        public static final int NEW_VERSION_EXPRESS = 90;
        public static final int NO_BONOS = 90;
        public static final int BONOS = 91;
        public static final int TRANSFER_IMOSSOS = 401;
        public static final int TRANSFER_IGUB = 402;
        public static final int TRANSFER_IPOL = 403;
        public static final int TRANSFER_ICNP = 405;
        public static final int NEWSLETTER_DIALOG = 500;

        public static final int FILE_DOWNLOADED = 8500;
        public static final int FILE_NOT_DOWNLOADED = 8510;
        public static final int FILE_DOWNLOADING = 8520;

        public static final int WORKING_MODULE = 998;
    }

    public static final class APP {
        public static final String app_igc = "igc";
        public static final String app_igub = "igub";
        public static final String app_igub2 = "igub2";
        public static final String app_icnp = "icnp";
        public static final String app_icorreos = "icorreos";
        public static final String app_ibomberos = "ibomberos";
        public static final String app_ibcn = "ibarcelona";
        public static final String app_imossos = "imossos";
        public static final String app_ipol = "ipol";
    }

    /**
     * Loads classifications for the values given to execute(). The first two Integer parameters
     * are turned into strings for the XML call, so execute needs at least two, or doInBackground
     * throws ArrayIndexOutOfBoundsException.
     */
    public static class GetClassifications extends AsyncTask<Integer, Void, ArrayList<Classification>> {

        int interval;
        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private String token;
        private String pushId;

        public GetClassifications(Fragment fragment, RecyclerView rva, int interval, String token, String pushId) {
            super();
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.interval = interval;
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<Classification> result) {
            super.onPostExecute(result);
            // Runs on the main thread. A collected fragment, or one no longer attached (null
            // context), means its views are gone, so nothing is touched. rva is not checked, so
            // the RecyclerView must live as long as the fragment.
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            // A null list and an empty list both show the empty state, and hideLoading runs in
            // either case.
            if (result != null && result.size() > 0) {
                ((RVA_Classification) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<Classification> doInBackground(Integer... module) {
            // Unlike the other list tasks, this one does not check the fragment first, because the
            // call needs no Context.
            return App.getXML().getClassificationByModuleInterval(String.valueOf(module[0]),String.valueOf(module[1]), token, pushId);
        }
    }

    /**
     * Fetches payments in the fragment's language and shows them through RVA_Payments. The
     * empty-state and loading handling is the same as in GetClassifications.
     */
    public static class GetPayments extends AsyncTask<Void, Void, ArrayList<Payment>> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private String token;
        private String pushId;

        public GetPayments(Fragment fragment, RecyclerView rva, String token, String pushId) {
            super();
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<Payment> result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (result != null && result.size() > 0) {
                ((RVA_Payments) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<Payment> doInBackground(Void... params) {
            // The fragment is checked again off the main thread because its Context supplies the
            // language. If it is gone, null is returned, and onPostExecute then exits at its own
            // check.
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getPayments(LocaleHelper.getLanguage(fragment.get().getContext()), token, pushId);
        }
    }

    /**
     * Same flow as GetTopics, but it calls getTopicsPre for module.identifier. Both fill an
     * RVA_Topics adapter.
     */
    public static class GetTopicsPreview extends AsyncTask<Void, Void, ArrayList<Topic>> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private Module module;
        private String token;
        private String pushId;

        public GetTopicsPreview(Fragment fragment, RecyclerView rva, Module module, String token, String pushId) {
            super();
            Log.e(TAG, "GetTopicsPreview");
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.module = module;
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<Topic> result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (result != null && result.size() > 0) {
                ((RVA_Topics) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<Topic> doInBackground(Void... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getTopicsPre(this.module.identifier, LocaleHelper.getLanguage(fragment.get().getContext()), token, pushId);
        }
    }

    /**
     * Loads the topics of module.identifier in the fragment's language. The module is held
     * strongly, unlike the fragment and the RecyclerView.
     */
    public static class GetTopics extends AsyncTask<Void, Void, ArrayList<Topic>> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private Module module;
        private String token;
        private String pushId;

        public GetTopics(Fragment fragment, RecyclerView rva, Module module, String token, String pushId) {
            super();
            Log.e(TAG, "GetTopics");
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.module = module;
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<Topic> result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (result != null && result.size() > 0) {
                ((RVA_Topics) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<Topic> doInBackground(Void... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getTopics(this.module.identifier, LocaleHelper.getLanguage(fragment.get().getContext()), token, pushId);
        }
    }

    /**
     * Asks the server for modules and gets back only a success flag. On success the branch chosen
     * by from reads User.getInstance() to build the list: 1 builds the menu and 6 the module list.
     * Any other value only hides the loading indicator.
     */
    public static class GetModules extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private int from;
        private String token;
        private String pushId;

        public GetModules(Fragment fragment, RecyclerView rva, int from, String token, String pushId) {
            super();
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.from = from;
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            // A false flag shows the empty state and skips both branches.
            if (!result) {
                ((FRAG_LIST) fragment.get()).showEmpty();
            } else {
                switch (from) {
                    case 1:
                        User.getInstance().showModules();
                        User.getInstance().createMenu(fragment.get().getContext());
                        // With exactly one menu entry the fragment handles it through onlyOne
                        // instead of showing a one-row list.
                        if (User.getInstance().menus.size() == 1) {
                            ((FRAG_LIST) fragment.get()).onlyOne();
                        } else {
                            ((RVA_Menu) rva.get().getAdapter()).update(User.getInstance().menus);
                        }
                        break;
                    case 6:
                        User.getInstance().showModules();

                        // Filtering works on a copy, so User.modules keeps every module. For ids 3
                        // (enabled), 10 (enabled) and 5 (enabled 0), only 3 stays.
                        ArrayList<Module> temp = new ArrayList<>(User.getInstance().modules);
                        if (temp.size() > 0) {
                            // Iterator.remove is used because removing from the list inside a
                            // for-each loop would throw ConcurrentModificationException.
                            for (Iterator<Module> it = temp.iterator(); it.hasNext(); ) {
                                Module m = it.next();
                                Log.e("MODULE", m.toString());
                                // Keeps only enabled modules other than 10, 11 and 12
                                if (!(m.id != 10 && m.id != 11 && m.id != 12 && m.enabled == 1)) {
                                    it.remove();
                                }

                            }
                        }
                        // A failing adapter update is only printed, so hideLoading below still
                        // runs.
                        try {
                            ((RVA_Modules) rva.get().getAdapter()).update(temp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return false;
            return App.getXML().getModules(LocaleHelper.getLanguage(fragment.get().getContext()), token, pushId);
        }
    }

    /**
     * Submits the finished test held in pending_settest and opens its correction on success. A
     * failure leaves the pending test in place, counts one more attempt and shows a no-internet
     * toast, so a caller can retry with the same PENDING_SETTEST.
     */
    public static class SetTest extends AsyncTask<Void, Void, Results> {

        private PENDING_SETTEST pending_settest;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public SetTest(PENDING_SETTEST pending_settest, Fragment fragment, String token, String pushId) {
            super();
            this.pending_settest = pending_settest;
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            // Shows the blocking progress dialog before the upload. onPostExecute hides it, unless
            // the fragment has gone in the meantime.
            if (this.fragment == null || fragment.get()==null || fragment.get().getContext()==null) return;
            ((FRAG_LIST) fragment.get()).showProgressDialog(R.string.loading_set_test);
        }

        @Override
        protected void onPostExecute(Results result) {
            super.onPostExecute(result);
            if (this.fragment == null || fragment.get()==null || fragment.get().getContext()==null) return;
            ((FRAG_LIST) fragment.get()).hideProgressDialog();
            if (result != null) {
                // The server's grade and counts are copied into the test, so CorrectionActivity
                // receives them in the serialized extra.
                pending_settest.getTest().nou = true;
                pending_settest.getTest().purged = "0";
                pending_settest.getTest().grade = result.grade;
                pending_settest.getTest().blanks = result.blanks;
                pending_settest.getTest().corrects = result.corrects;
                pending_settest.getTest().wrongs = result.wrongs;
                pending_settest.getTest().points = result.points;
                // Both point values are strings parsed as ints, so non-numeric text throws
                // NumberFormatException. For example, 120 plus 15 stores 135.
                User.getInstance().points = String.valueOf(Integer.parseInt(User.getInstance().points) + Integer.parseInt(pending_settest.getTest().points));

                Bundle extras = new Bundle();
                extras.putSerializable("test", pending_settest.getTest());

                final Intent intent = new Intent(fragment.get().getContext(), CorrectionActivity.class);

                intent.putExtras(extras);
                fragment.get().startActivity(intent);
                // destroy() comes last, after getTest() has been read for the extras and the
                // correction screen has been started.
                pending_settest.destroy();
            } else {
                pending_settest.incrementIntents();
                Toast.makeText(fragment.get().getContext(), fragment.get().getContext().getText(R.string.error_no_internet),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Results doInBackground(Void... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            // Sends the topic, play mode, question count, total and used time, the answers from
            // checkAnswers() and the language.
            return App.getXML().setTest(
                    pending_settest.getTest().topic_id,
                    pending_settest.getTest().playmode_id,
                    pending_settest.getTest().number_of_questions,
                    pending_settest.getTest().total_time,
                    pending_settest.getTest().used_time,
                    pending_settest.getTest().checkAnswers(),
                    LocaleHelper.getLanguage(fragment.get().getContext()),token,pushId);
        }
    }

    /**
     * Sends the same request as SetMailing and handles success the same way, but a failure is only
     * logged and no settings switch is reset.
     */
    public static class SetMailingDialog extends AsyncTask<Void, Void, Boolean> {

        private String mode;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public SetMailingDialog(String mode, Fragment fragment, String token, String pushId) {
            super();
            this.mode = mode;
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            if (fragment.get()==null || fragment.get().getContext()==null) return;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (!result) {
                Log.e("SetMailing_error", result.toString());
            } else {
                // On success the local flag follows mode. Only the exact string true stores 1;
                // anything else stores 0 and calls renewDelay.
                Log.e("SetMailing", result.toString());
                // OKAY //YA ESTA CAMBIADO
                if (mode.equals("true")) {
                    User.getInstance().mailing_accept = "1";
                } else {
                    User.getInstance().mailing_accept = "0";
                    NewsLetterLogic.getInstance().renewDelay();
                }

            }
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            if (fragment.get()==null || fragment.get().getContext()==null) return false;
            return App.getXML().setMailingMode(mode,token,pushId);

        }
    }

    /**
     * Uploads the image at uri. On success it stores uri in User, refreshes the settings fragment
     * and posts MessageEventAvatar on the default EventBus.
     */
    public static class SetAvatar extends AsyncTask<Void, Void, Boolean> {

        private Uri uri;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public SetAvatar(Uri uri, Fragment fragment, String token, String pushId) {
            super();
            this.uri = uri;
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            if (fragment.get()==null || fragment.get().getContext()==null) return;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (!result) {
                Log.e("SetAvatar_error", result.toString());
            } else {
                Log.e("SetAlias", result.toString());
                // User is updated before the event is posted, so subscribers that read
                // User.getInstance().avatar see the new uri.
                User.getInstance().avatar = uri;
                ((FRAG_SETTINGS)fragment.get()).changeAvatar(uri);
                EventBus.getDefault().post(new MainActivity.MessageEventAvatar());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return false;
            return App.getXML().setAvatar(this.uri, token, pushId);

        }
    }

    /**
     * Sends the new alias. The copy in User changes only after the server accepts it.
     */
    public static class SetAlias extends AsyncTask<Void, Void, Boolean> {

        private String alias;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public SetAlias(String alias, Fragment fragment, String token, String pushId) {
            super();
            this.alias = alias;
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            if (fragment.get()==null || fragment.get().getContext()==null) return;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (!result) {
                Log.e("SetAlias_error", result.toString());
                // On failure the alias field in settings is put back, but only while the fragment
                // is visible.
                if (fragment.get().isVisible()){
                    ((FRAG_SETTINGS)fragment.get()).reinitAlias();
                }
            } else {
                Log.e("SetAlias", result.toString());
                // User is updated before changeAlias and the EventBus post, so both see the new
                // alias.
                User.getInstance().alias = alias;
                ((FRAG_SETTINGS)fragment.get()).changeAlias();
                EventBus.getDefault().post(new MainActivity.MessageEventAlias());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return false;
            return App.getXML().setAlias(this.alias, token, pushId);

        }
    }

    /**
     * Changes the mailing preference from the settings screen. mode is sent exactly as given.
     */
    public static class SetMailing extends AsyncTask<Void, Void, Boolean> {

        private String mode;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public SetMailing(String mode, Fragment fragment, String token, String pushId) {
            super();
            this.mode = mode;
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            if (fragment.get()==null || fragment.get().getContext()==null) return;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (!result) {
                Log.e("SetMailing_error", result.toString());
                // A rejected change resets the in-touch switch, but only while the settings screen
                // is visible.
                if (fragment.get().isVisible()){
                    ((FRAG_SETTINGS)fragment.get()).reinitInTouch();
                }
            } else {
                // Success handling matches SetMailingDialog: 1 only for the exact string true;
                // otherwise 0 plus renewDelay.
                Log.e("SetMailing", result.toString());
                // OKAY //YA ESTA CAMBIADO
                if (mode.equals("true")) {
                    User.getInstance().mailing_accept = "1";
                } else {
                    User.getInstance().mailing_accept = "0";
                    NewsLetterLogic.getInstance().renewDelay();
                }

            }
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            if (fragment.get()==null || fragment.get().getContext()==null) return false;
            return App.getXML().setMailingMode(mode,token,pushId);

        }
    }

    /**
     * Changes stealth mode. On failure the switch is reset if the screen is visible.
     */
    public static class SetStealth extends AsyncTask<Void, Void, Boolean> {

        private String mode;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public SetStealth(String mode, Fragment fragment, String token, String pushId) {
            super();
            this.mode = mode;
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            if (fragment.get()==null || fragment.get().getContext()==null) return;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (!result) {
                Log.e("SetStealth_error", result.toString());
                if (fragment.get().isVisible()){
                    ((FRAG_SETTINGS)fragment.get()).reinitStealth();
                }
            } else {
                Log.e("SetStealth", result.toString());
                // OKAY //YA ESTA CAMBIADO
                if (mode.equals("true")) {
                    User.getInstance().stealth = "1";
                } else {
                    User.getInstance().stealth = "0";
                }
                EventBus.getDefault().post(new MainActivity.MessageEventStealth());
            }
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            if (fragment.get()==null || fragment.get().getContext()==null) return false;
            return App.getXML().setStealthMode(mode,token,pushId);

        }
    }

    /**
     * Downloads a stored test by the id of the Test passed to execute and opens the returned Test
     * in CorrectionActivity. Only test[0].id is read.
     */
    public static class GetTest extends AsyncTask<Test, Void, Test> {

        private WeakReference<AppCompatActivity> activity;
        private WeakReference<Fragment> fragment;
        private String token;
        private String pushId;

        public GetTest(AppCompatActivity activity, Fragment fragment, String token, String pushId) {
            super();
            this.activity = new WeakReference<>(activity);
            this.fragment = new WeakReference<>(fragment);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Test result) {
            super.onPostExecute(result);
            // hideLoading needs the fragment and the launch needs the activity, so each is checked
            // through its own weak reference. A null Test only hides the loading indicator.
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            ((FRAG_LIST) fragment.get()).hideLoading();
            if (activity.get()!=null && result != null) {
                Bundle extras = new Bundle();
                extras.putSerializable("test", result);

                final Intent intentList = new Intent(activity.get(), CorrectionActivity.class);
                intentList.putExtras(extras);
                activity.get().startActivity(intentList);

            }
        }

        @Override
        protected Test doInBackground(Test... test) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getTest(test[0].id, LocaleHelper.getLanguage(fragment.get().getContext()), this.token, this.pushId);
        }
    }

    /**
     * Requests a new test for the topic id passed to execute. It then fills in the local metadata
     * the reply lacks and hands the test to the fragment's checkBeforeStartTest. The request sends
     * n_questions, but number_of_questions is taken from the questions actually returned.
     */
    public static class GenerateTest extends AsyncTask<String, Void, Test> {

        private Module module;
        private Topic topic;
        private int module_id;
        private String topic_id;
        private String topic_text;
        private int playmode_id;
        private int n_questions;
        private int n_time;
        private String lng;
        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private String token;
        private String pushId;

        public GenerateTest(Module module, Topic topic, int module_id, String topic_id, String topic_text, int playmode_id, int n_questions, int n_time, String lng, Fragment fragment, RecyclerView rva, String token, String pushId) {
            super();
            this.module = module;
            this.topic = topic;
            this.module_id = module_id;
            this.topic_id = topic_id;
            this.topic_text = topic_text;
            this.playmode_id = playmode_id;
            this.n_questions = n_questions;
            this.n_time = n_time;
            this.lng = lng;
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog covers the request and is hidden first thing in onPostExecute.
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            ((FRAG_LIST) fragment.get()).showProgressDialog(R.string.loading_test);
        }

        @Override
        protected void onPostExecute(Test result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            ((FRAG_LIST) fragment.get()).hideProgressDialog();
            if (result != null) {
                result.module = this.module;
                result.topic = this.topic;
                result.module_id = String.valueOf(this.module_id);
                result.topic_text = this.topic_text;
                result.topic_id = this.topic_id;
                result.playmode_id = String.valueOf(this.playmode_id);
                // For example, asking for 30 questions and receiving 25 records 25.
                result.number_of_questions = String.valueOf(result.getQuestions().size());
                // n_time is in minutes: 20 gives a total_time of 1200 seconds and a countdown of
                // 1,200,000 ms. The millisecond value uses int arithmetic, so an n_time above
                // 35,791 would overflow.
                result.total_time = String.valueOf(n_time*60);
                result.setMillisUntilFinished(n_time * 60 * 1000);

                ((FRAG_LIST) fragment.get()).checkBeforeStartTest(result);
            } else {
                Toast.makeText(fragment.get().getContext(), fragment.get().getContext().getText(R.string.error_no_internet), Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected Test doInBackground(String... id) {
            // doInBackground does not check the fragment, so the request runs even if the screen
            // is gone. The result is then dropped by onPostExecute.
            return App.getXML().generateTest(String.valueOf(id[0]),
                    String.valueOf(playmode_id), String.valueOf(n_questions), this.lng, token, pushId);
        }
    }

    /**
     * Reports one view of the news item whose id is passed to execute. The reply is only logged
     * and no UI is touched, so no fragment is needed.
     */
    public static class AddView extends AsyncTask<String, Void, Integer> {

        private String token;
        private String pushId;

        public AddView(String token, String pushId) {
            super();
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A null Integer reply is logged as null. by string concatenation instead of throwing.
            Log.e("AddView", result + "." );

        }

        @Override
        protected Integer doInBackground(String... id) {
            return App.getXML().addViewNews(id[0], token, pushId);
        }
    }

    /**
     * Loads tests for the language given to execute and shows them through RVA_Historico, with the
     * usual empty-state and loading handling.
     */
    public static class GetTests_ANTIC extends AsyncTask<String, Void, ArrayList<Test>> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private String token;
        private String pushId;

        public GetTests_ANTIC(Fragment fragment, RecyclerView rva, String token, String pushId) {
            super();
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<Test> result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (result != null && result.size() > 0) {
                ((RVA_Historico) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<Test> doInBackground(String... language) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getTests(language[0], token, pushId);
        }
    }

    /**
     * Lists news in the fragment's language. The Integer parameters of execute are ignored.
     */
    public static class GetNews extends AsyncTask<Integer, Void, ArrayList<New>> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private String token;
        private String pushId;

        public GetNews(Fragment fragment, RecyclerView rva, String token, String pushId) {
            super();
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<New> result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (result != null && result.size() > 0) {
                // GetCountNews sends App.getLastNewsAccess() with its count request, so this stamp
                // moves only after a non-empty load.
                App.setLastNewsAccess(System.currentTimeMillis());
                ((RVA_News) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<New> doInBackground(Integer... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getNews(LocaleHelper.getLanguage(fragment.get().getContext()), token, pushId);
        }
    }

    public static class GetPushs extends AsyncTask<Integer, Void, ArrayList<Push>> {

        private WeakReference<Fragment> fragment;
        private WeakReference<RecyclerView> rva;
        private String token;
        private String pushId;

        public GetPushs(Fragment fragment, RecyclerView rva, String token, String pushId) {
            super();
            this.fragment = new WeakReference<>(fragment);
            this.rva = new WeakReference<>(rva);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<Push> result) {
            super.onPostExecute(result);
            if (fragment.get()==null || fragment.get().getContext()==null) return;
            if (result != null && result.size() > 0) {
                // A non-empty load stamps the time that GetCountPushs later sends and sets
                // count_pushs, the value GetCountPushs fills, to 0.
                App.setLastPushsAccess(System.currentTimeMillis());
                User.getInstance().count_pushs = 0;
                ((RVA_Pushs) rva.get().getAdapter()).update(result);
            } else {
                ((FRAG_LIST) fragment.get()).showEmpty();
            }
            ((FRAG_LIST) fragment.get()).hideLoading();
        }

        @Override
        protected ArrayList<Push> doInBackground(Integer... params) {
            if (fragment.get()==null || fragment.get().getContext()==null) return null;
            return App.getXML().getPushs(LocaleHelper.getLanguage(fragment.get().getContext()), token, pushId);
        }
    }

    /**
     * Fetches InfoApp and keeps a Paper copy under the key InfoApp for 12 hours. The network call
     * runs every time; within the 12 hours its reply is discarded in favor of the cached copy.
     */
    public static class GetApp extends AsyncTask<Void, Void, InfoApp> {

        private WeakReference<AppCompatActivity> activity;
        private boolean event;

        public GetApp(AppCompatActivity activity, boolean event) {
            super();
            this.activity = new WeakReference<>(activity);
            this.event = event;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(InfoApp result) {
            super.onPostExecute(result);
            if (result != null) {
                InfoApp tempApp = Paper.book().read("InfoApp");
                // A missing cache, or one with no backgrounds, is replaced at once and stamped
                // with the current time.
                if (tempApp == null || tempApp.getBgs().size() <= 0) {
                    result.setTimestamp(System.currentTimeMillis());
                    Paper.book().write("InfoApp", result);
                } else {
                    // 60 × 60 × 1000 × 12 = 43,200,000 ms, well inside the int range. A copy 13
                    // hours old is overwritten; one 2 hours old is returned instead of the fresh
                    // reply.
                    if ((System.currentTimeMillis() - tempApp.getTimestamp()) > (60 * 60 * 1000 * 12)) {
                        result.setTimestamp(System.currentTimeMillis());
                        Paper.book().write("InfoApp", result);
                    } else {
                        result = tempApp;
                    }
                }
                // With event true, the InfoApp chosen above is posted on the default EventBus. A
                // null reply posts nothing and leaves the cache alone.
                if (event){
                    EventBus.getDefault().post(result);
                }
            }

        }

        @Override
        protected InfoApp doInBackground(Void... params) {
            return App.getXML().getApp();
        }
    }

    /**
     * Fifth step of sign-in: loads the user and, on success, runs the Remote Config version check.
     */
    public static class GetUser extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<AppCompatActivity> activity;
        private String token;
        private String pushId;

        public GetUser(AppCompatActivity activity, String token, String pushId) {
            super();
            this.activity = new WeakReference<>(activity);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Acts only while the activity is alive and its isVisible flag is set. Otherwise the
            // chain stops here without any dialog.
            if (activity.get()!=null && !activity.get().isFinishing() && !activity.get().isDestroyed()) {
                if (((SignInActivity2) activity.get()).isVisible){
                    // On false, the user's message_error is shown in the ERROR_USER dialog after
                    // the progress dialog is hidden.
                    if (!result) {
                        Log.e("getUser_error", result.toString());
                        ((SignInActivity2) activity.get()).hideProgressDialog();
                        ((SignInActivity2) activity.get()).showMyDialog(DIALOG.ERROR_USER,
                                User.getInstance().message_error);
                    } else {
                        Log.e("getUser", result.toString());
                        checkVersionFromFirebase(activity);
                    }
                }
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return App.getXML().getUser(token, pushId);
        }
    }

    /**
     * Fourth step of sign-in: stores the play modes and starts GetUser with the same token and
     * push id.
     */
    public static class GetPlayModes extends AsyncTask<Void, Void, ArrayList<PlayMode>> {

        private WeakReference<AppCompatActivity> activity;
        private String token;
        private String pushId;

        public GetPlayModes(AppCompatActivity activity, String token, String pushId) {
            super();
            this.activity = new WeakReference<>(activity);
            this.token = token;
            this.pushId = pushId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ArrayList<PlayMode> result) {
            super.onPostExecute(result);

            // On failure the progress dialog is hidden and the user error dialog is shown, while
            // the sign-in screen is still there. The chain does not go on to GetUser.
            if (result == null) {
                Log.e("GetPlayModes", "error");
                if (activity.get()!=null && !activity.get().isFinishing() && !activity.get().isDestroyed()) {
                    ((SignInActivity2) activity.get()).hideProgressDialog();
                    ((SignInActivity2) activity.get()).showMyDialog(DIALOG.ERROR_USER,
                            User.getInstance().message_error);
                }
            } else {
                // The list is stored before GetUser starts, so later steps can read
                // User.getInstance().playModes.
                User.getInstance().playModes = result;
                Log.e("GetPlayModes", User.getInstance().playModes + ".");
                if (activity.get()!=null) {
                    new GetUser(activity.get(), this.token, this.pushId).execute();
                }
            }

        }

        @Override
        protected ArrayList<PlayMode> doInBackground(Void... params) {
            // The language comes from the activity held weakly.
            return App.getXML().getPlayModes(LocaleHelper.getLanguage(activity.get()), token, pushId);
        }
    }

    /**
     * Third step of sign-in: stores the push count and goes on to GetPlayModes whatever the count
     * is. The language given here is sent with the count request.
     */
    public static class GetCountPushs extends AsyncTask<Void, Void, Integer> {

        private WeakReference<AppCompatActivity> activity;
        private String token;
        private String pushId;
        private String language;

        public GetCountPushs(AppCompatActivity activity, String language, String token, String pushId) {
            super();
            this.activity = new WeakReference<>(activity);
            this.token = token;
            this.pushId = pushId;
            this.language = language;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The count is stored even if the activity is gone. Only starting the next step needs
            // the activity.
            User.getInstance().count_pushs = result;
            if (activity.get()!=null) {
                new GetPlayModes(activity.get(), token, pushId).execute();
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // App.getLastPushsAccess() is the stamp GetPushs writes after a non-empty load.
            return App.getXML().getCountPushs(App.getLastPushsAccess(), this.language, token, pushId);
        }
    }

    /**
     * Second step of sign-in: stores the news count and starts GetCountPushs, passing the language
     * along.
     */
    public static class GetCountNews extends AsyncTask<Void, Void, Integer> {

        private WeakReference<AppCompatActivity> activity;
        private String token;
        private String pushId;
        private String language;

        public GetCountNews(AppCompatActivity activity, String language, String token, String pushId) {
            super();
            this.activity = new WeakReference<>(activity);
            this.token = token;
            this.pushId = pushId;
            this.language = language;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            User.getInstance().count_news = result;
            Log.e("COUNT NEWS",User.getInstance().count_news + ".");
            if (activity.get()!=null) {
                new GetCountPushs(activity.get(), this.language, token, pushId).execute();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The news count request sends the last news access time but no language.
            return App.getXML().getCountNews(App.getLastNewsAccess(), this.token, this.pushId);
        }
    }

    /**
     * First step of sign-in. A null result, which doInBackground returns when the activity is
     * already gone, stops the chain with the ERROR_USER dialog. Both true and false go on to
     * GetCountNews.
     */
    public static class AddUser extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<AppCompatActivity> activity;
        private String token;
        private String pushId;
        private String language;

        public AddUser(AppCompatActivity activity, String token, String pushId, String language) {
            super();
            this.activity = new WeakReference<>(activity);
            this.token = token;
            this.pushId = pushId;
            this.language = language;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == null) {
                if (activity.get()!=null && !activity.get().isFinishing() && !activity.get().isDestroyed()) {
                    // The error dialog appears only while the activity is alive and its isVisible
                    // flag is set.
                    if (((SignInActivity2) activity.get()).isVisible){
                        ((SignInActivity2) activity.get()).hideProgressDialog();
                        ((SignInActivity2) activity.get()).showMyDialog(DIALOG.ERROR_USER,
                                User.getInstance().message_error);
                    }
                }
            } else {
                if (activity.get()!=null) {
                    new GetCountNews(activity.get(), this.language, token, pushId).execute();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (activity.get()!=null) {
                return App.getXML().addUser(token, pushId);
            }
            return null;
        }
    }

    public static class MyDate {
        /**
         * Parses a dd/MM/yyyy HH:mm:ss string and returns only its dd/MM/yyyy day part; text that
         * does not parse gives the literal string error. SimpleDateFormat is lenient by default,
         * so an out-of-range day rolls into the next month instead of failing, and text after the
         * seconds is ignored. New formatters are made on each call, so this method can run on any
         * thread.
         */
        public static String getDate(String value) {
            Date date;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                date = sdf.parse(value);
                return sdf2.format(date);
            } catch (ParseException e) {
                return "error";
            }
        }

    }
    
}
