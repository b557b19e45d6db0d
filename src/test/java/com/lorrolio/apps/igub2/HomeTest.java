package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.NewsLetterLogic;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

public class HomeTest extends AppTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The home's module tiles, once module_getModules has filled them. */
    private static RecyclerView tiles(Activity home) {
        RecyclerView list = home.findViewById(R.id.list);
        Host.waitFor("the module tiles", () -> list.getAdapter().getItemCount() > 0);
        Host.settle();
        return list;
    }

    /** The FRAG_LIST a screen shows; its dialogs are its child fragments. */
    private static Fragment list(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Scrolls the home's list to the tile with that title and taps it, with nothing started before. */
    private static void tap(Activity home, String tile) {
        shadowOf(home).clearNextStartedActivities();
        RecyclerView list = home.findViewById(R.id.list);
        for (int i = 0; Host.find(list, tile) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle();
        }
        View row = Host.find(list, tile);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        Host.settle();
    }

    /** The topics screen the home asked for: "from" 16 (topics) or 17 (locked preview) of a module. */
    private static Intent topics(Activity home, int from, int module) {
        ShadowActivity.IntentForResult asked = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(CollapsingTopicsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(from, asked.intent.getIntExtra("from", 0));
        assertEquals(module, ((Module) asked.intent.getSerializableExtra("module")).id);
        return asked.intent;
    }

    @Test
    public void homeShowsModuleTilesAndOpensTopics() {
        Activity home = Host.enter(ANA);
        assertEquals(8, tiles(home).getAdapter().getItemCount());
        assertTrue(Host.screen(home).matches(".*Temario general \\| Simulacros de examen \\| Test contrarreloj \\| Caduca en \\d días.*"));
        tap(home, "Temario general");
        topics(home, 16, 15);
    }

    @Test
    public void tileTapFollowsModuleState() {
        Activity home = Host.enter(ANA);
        tiles(home);
        tap(home, "Simulacros de examen");
        topics(home, 16, 7);
        tap(home, "El método A");
        topics(home, 16, 21);
        tap(home, "Laboratorio");
        Host.press(Host.dialog(home, 84), AlertDialog.BUTTON_POSITIVE);
        topics(home, 16, 23);
        tap(home, "Test contrarreloj");
        Host.press(Host.dialog(home, 81), AlertDialog.BUTTON_NEGATIVE);
        topics(home, 16, 13);
        tap(home, "Repaso rápido");
        AlertDialog offer = Host.dialog(home, 13);
        assertTrue(Host.texts(offer.getWindow().getDecorView()).contains("Renueva ahora con un 30 % de descuento"));
        Host.press(offer, AlertDialog.BUTTON_POSITIVE);
        topics(home, 17, 14);
        tap(home, "Psicotécnicos");
        AlertDialog premium = Host.dialog(home, 4);
        assertTrue(Host.texts(premium.getWindow().getDecorView()).contains("Contenido premium"));
        Host.press(premium, AlertDialog.BUTTON_POSITIVE);
        tap(home, "Libro de 500 preguntas");
        Host.press(Host.dialog(home, 87), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(home).peekNextStartedActivityForResult());

        // Marta's purchase of the general syllabus ended five days ago: it is locked again.
        Host.finishAll();
        Activity marta = Host.enter("marta.ruiz@correo.example");
        tiles(marta);
        tap(marta, "Temario general");
        Host.press(Host.dialog(marta, 15), AlertDialog.BUTTON_POSITIVE);
        topics(marta, 17, 15);
        tap(marta, "Laboratorio");
        Host.press(Host.dialog(marta, 85), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(marta).peekNextStartedActivityForResult());
    }

    @Test
    public void topicsAndLockedPreviewSearchAndReload() {
        Activity home = Host.enter(ANA);
        tiles(home);
        tap(home, "Temario general");
        Activity topics = Host.start(topics(home, 16, 15));
        RecyclerView rows = topics.findViewById(R.id.list);
        Host.waitFor("the topics", () -> rows.getAdapter().getItemCount() == 8);
        assertTrue(Host.screen(topics).contains("Tema 1. La Constitución Española"));
        Menu menu = ((Toolbar) topics.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_update, 0));
        assertEquals(0, rows.getAdapter().getItemCount());
        Host.waitFor("the reloaded topics", () -> rows.getAdapter().getItemCount() == 8);
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("simulacro", false);
        Host.waitFor("the search", () -> rows.getAdapter().getItemCount() == 2);
        assertTrue(Host.screen(topics).contains("Simulacro de 50 preguntas | 50 preguntas en 60 minutos. | Simulacro exprés"));

        tap(home, "Repaso rápido");
        Host.press(Host.dialog(home, 13), AlertDialog.BUTTON_POSITIVE);
        Activity preview = Host.start(topics(home, 17, 14));
        RecyclerView locked = preview.findViewById(R.id.list);
        Host.waitFor("the locked topics", () -> locked.getAdapter().getItemCount() == 2);
        assertFalse(locked.getChildAt(0).isEnabled());
        ((SearchView) ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("cliente", false);
        Host.waitFor("the search", () -> locked.getAdapter().getItemCount() == 1);
        preview.findViewById(R.id.buy).performClick();
        Host.returnResult(home, preview);
        assertEquals("https://service.example/pagos?app=icorreos&module=14&email=ana.garcia@correo.example",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Dates the newsletter prompt's wait as begun that long ago, as the stored date would be after that time. */
    private static void promptWaitBegan(long ago) throws ReflectiveOperationException {
        Field began = NewsLetterLogic.class.getDeclaredField("timestamp");
        began.setAccessible(true);
        began.setLong(NewsLetterLogic.getInstance(), System.currentTimeMillis() - ago);
    }

    /** The home's reload: module_getModules again, and the prompt check 2.5 s later. */
    private static void reload(Activity home) {
        Menu menu = shadowOf(home).getOptionsMenu();
        assertTrue(menu.performIdentifierAction(menu.getItem(0).getItemId(), 0));
    }

    @Test
    public void newsletterPromptAfterItsWaitOkSetsMailingKoDelaysIt() throws Exception {
        Activity home = Host.enter(ANA);
        FragmentManager dialogs = list(home).getChildFragmentManager();
        tiles(home);
        Host.pass(3000);
        assertNull("a fresh install waits 2 days", dialogs.findFragmentByTag("500"));

        promptWaitBegan(3 * DAY);
        reload(home);
        Host.press(Host.dialog(home, 500), AlertDialog.BUTTON_NEGATIVE);
        promptWaitBegan(3 * DAY);
        reload(home);
        Host.pass(3000);
        assertNull("declined, it waits 2 weeks", dialogs.findFragmentByTag("500"));

        promptWaitBegan(15 * DAY);
        reload(home);
        AlertDialog prompt = Host.dialog(home, 500);
        assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains("Boletín de novedades"));
        Host.press(prompt, AlertDialog.BUTTON_POSITIVE);
        Host.waitFor("mailing on", () -> "1".equals(User.getInstance().mailing_accept));

        // A new start: the user comes from the server again.
        Host.finishAll();
        User.getInstance().destroy();
        home = Host.enter(ANA);
        assertEquals("user_getUser has it", "1", User.getInstance().mailing_accept);

        // Ana's mailing back as seeded.
        Task<GetTokenResult> id = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        Task<String> push = FirebaseMessaging.getInstance().getToken();
        Host.waitFor("the tokens", () -> id.isComplete() && push.isComplete());
        new Utils.SetMailingDialog("false", list(home), id.getResult().getToken(), push.getResult()).execute();
        Host.waitFor("mailing off", () -> "0".equals(User.getInstance().mailing_accept));
    }
}
