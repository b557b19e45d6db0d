/*
 * Covers the sign-in screen: the background fetched once and then read from the Paper cache, the
 * greeting and photo after signing in with ANA, entry into MainActivity with the user the server
 * returns, a refused BLOCKED account, and the dialog shown after twelve logo taps. Only the
 * background test registers this instance with EventBus, collecting each posted InfoApp in fetched
 * so fetches can be counted across two launches. It unregisters in finally, so no other test adds
 * to the list. picture unwraps a cross-fade so the image waits see the final bitmap.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.lorrolio.apps.igub2.activities.MainActivity;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.PlayMode;
import com.lorrolio.apps.igub2.objects.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.paperdb.Paper;

public class SignInTest extends AppTest {

    /**
     * JUnit creates a new instance for each test, so the list starts empty in every test.
     */
    private final List<InfoApp> fetched = new ArrayList<>();

    /** Utils.GetApp posts what app_getApp answered. */
    @Subscribe
    public void onInfoApp(InfoApp info) {
        fetched.add(info);
    }

    /** The picture an ImageView shows: the last layer of Glide's cross-fade, or the bitmap itself. */
    private static Bitmap picture(ImageView view) {
        Drawable shown = view.getDrawable();
        // A TransitionDrawable's last layer is the incoming image: in a two-layer fade from
        // placeholder to photo, that is layer 1.
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(((TransitionDrawable) shown).getNumberOfLayers() - 1);
        // Returns null for anything that isn't a bitmap, which is what the waits poll on until an
        // image is shown.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void startLoadsBackgroundFetchedOnceThenCached() {
        EventBus.getDefault().register(this);
        try {
            ImageView splash = Host.launch().findViewById(R.id.splash_image);
            Host.waitFor("the background", () -> picture(splash) != null);
            InfoApp cached = Paper.book().read("InfoApp");
            assertEquals(Arrays.asList("https://service.example/img/bg_oficina.png", "https://service.example/img/bg_cartas.png",
                    "https://service.example/img/bg_estudio.png"), cached.getBgs());
            // The first launch must post exactly one InfoApp.
            assertEquals(1, fetched.size());

            ImageView again = Host.launch().findViewById(R.id.splash_image);
            Host.waitFor("the cached background", () -> picture(again) != null);
            // The second launch must take the background from the Paper copy, so no second InfoApp
            // is posted.
            assertEquals("a second start uses the cached copy", 1, fetched.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void signInGreetsWithPhotoKeepsAccountAndSignsOut() {
        Activity signIn = Host.signIn(ANA);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0–5 and 21–23 give "Buenas noches", 6–15 "Buenos días", and 16–20 "Buenas tardes".
        // For example, hour 16 fails both earlier tests and gives the afternoon greeting.
        String greeting = (hour <= 5 || hour > 20 ? "Buenas noches" : hour <= 15 ? "Buenos días" : "Buenas tardes") + ", Ana García";
        assertTrue(Host.screen(signIn).contains(greeting));
        ImageView photo = signIn.findViewById(R.id.avatar);
        Host.waitFor("the photo in place of the default one",
                () -> picture(photo) != null && shadowOf(picture(photo)).getCreatedFromResId() != R.drawable.avatar);
        assertTrue(signIn.findViewById(R.id.enter).isShown() && signIn.findViewById(R.id.close).isShown());
        assertFalse(signIn.findViewById(R.id.sign_in_button).isShown());

        // A new start shows the account already signed in, without the chooser.
        Activity again = Host.launch();
        assertTrue(Host.screen(again).contains(greeting));
        // No activity started for a result means the account chooser was not opened on this start.
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        again.findViewById(R.id.close).performClick();
        // Closing asks for confirmation in the dialog expected under 83; confirming must finish
        // the activity and leave FirebaseAuth with no current user.
        AlertDialog confirm = Host.dialog(again, 83);
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("¿Quieres cerrar la sesión de esta cuenta?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("signing out", again::isFinishing);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void enterRunsStartUpChainIntoHomeWithServerUser() {
        Activity home = Host.enter(ANA);
        assertTrue(home instanceof MainActivity);
        User user = User.getInstance();
        List<String> modes = new ArrayList<>();
        for (PlayMode mode : user.playModes) modes.add(mode.id);
        // The play mode ids must arrive in exactly this order.
        assertEquals(Arrays.asList("1", "2", "4", "6", "7", "8", "9"), modes);
        // number_of_tests is held as a String, so it is parsed before the lower bound is checked.
        assertTrue(Integer.parseInt(user.number_of_tests) >= 6);
        assertEquals(5, user.count_news);
        assertEquals(5, user.count_pushs);
        assertEquals("Ana García", ((TextView) home.findViewById(R.id.nav_alias)).getText().toString());
    }

    @Test
    public void refusedAccountGetsServerMessage() {
        Activity signIn = Host.signIn(BLOCKED);
        signIn.findViewById(R.id.enter).performClick();
        AlertDialog error = Host.dialog(signIn, 1000);
        // The dialog's texts are joined so the message is found even if it is split across several
        // views.
        String message = String.join(" ", Host.texts(error.getWindow().getDecorView()));
        assertTrue(message, message.contains("Esta cuenta está bloqueada."));
        // The refused entry must start no activity.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void twelveTapsOnLogoOpenDebugServerDialog() {
        View logo = Host.launch().findViewById(R.id.logo_image);
        // Eleven taps must show no dialog at all; only the twelfth opens it.
        for (int i = 0; i < 11; i++) logo.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        logo.performClick();
        Dialog debug = ShadowDialog.getLatestDialog();
        assertTrue(debug.isShowing());
        assertTrue(Host.texts(debug.getWindow().getDecorView()).contains("Servidor de pruebas"));
    }
}
