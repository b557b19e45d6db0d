/*
 * Drives the home screen's list sections through the Host helpers: each test enters as the ANA or
 * LUIS account, opens a section by its navigation id and reads or taps rows of that section's
 * R.id.list RecyclerView. The private helpers form the shared path. rows waits for a section's
 * list to fill, tap clicks the whole row showing a text, and ranking picks a module from the
 * dialog the ranking entry shows. One test builds each searchable adapter by reflection and calls
 * its filter directly instead of going through the screen. serverState reads the web service's
 * saved JSON from the file named by a system property, and SettingsTest reads it too.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrolio.apps.igub2.activities.NearestUserActivity;
import com.lorrolio.apps.igub2.objects.ExtraCode;
import com.lorrolio.apps.igub2.objects.ExtraDoc;
import com.lorrolio.apps.igub2.objects.ExtraSigla;
import com.lorrolio.apps.igub2.objects.ExtraSize;
import com.lorrolio.apps.igub2.objects.ExtraTerm;
import com.lorrolio.apps.igub2.objects.ExtraWeight;
import com.lorrolio.apps.igub2.objects.Menu;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_Codes;
import com.lorrolio.apps.igub2.rvas.RVA_Documents;
import com.lorrolio.apps.igub2.rvas.RVA_Menu;
import com.lorrolio.apps.igub2.rvas.RVA_Siglas;
import com.lorrolio.apps.igub2.rvas.RVA_Sizes;
import com.lorrolio.apps.igub2.rvas.RVA_Terms;
import com.lorrolio.apps.igub2.rvas.RVA_Topics;
import com.lorrolio.apps.igub2.rvas.RVA_Weights;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The home screen's list sections: news, notifications, my modules, payments, ranking and the extras. */
public class ListsTest extends AppTest {

    @Test
    public void newsTapCountsAViewAndOpensTheLinkNotificationsResetTheCount() {
        AppCompatActivity home = (AppCompatActivity) Host.enter(ANA);
        Fragment news = Host.section(home, R.id.nav_news);
        RecyclerView list = rows(news);
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> shown = Host.texts(list);
        assertEquals("Publicadas las bases de la convocatoria", shown.get(0));
        assertTrue(shown.contains("Nuevo simulacro disponible"));
        // Takes the stored view count of item "1" before the tap, treating a missing key as zero,
        // so the wait below expects exactly one more: 3 before means 4 after.
        JsonObject views = serverState().getAsJsonObject("views");
        int before = views.has("1") ? views.get("1").getAsInt() : 0;
        tap(list, "Publicadas las bases de la convocatoria");
        // getNextStartedActivity removes the started intent from the shadow's queue, so a later
        // check sees only activities started after this one.
        assertEquals("https://service.example/noticias/convocatoria", shadowOf(home).getNextStartedActivity().getDataString());
        // The count reaches the saved state asynchronously after the link opens, so the test polls
        // the file rather than asserting at once.
        Host.waitFor("the view counted", () -> serverState().getAsJsonObject("views").get("1").getAsInt() == before + 1);

        Fragment pushs = Host.section(home, R.id.nav_notifications);
        shown = Host.texts(rows(pushs));
        assertTrue(shown.contains("HAS SUBIDO EN LA CLASIFICACIÓN"));
        assertTrue(shown.contains("Esta semana estás entre los tres primeros."));
        // Opening the notifications section must leave the User singleton's unread push count at
        // zero.
        assertEquals(0, User.getInstance().count_pushs);
    }

    @Test
    public void myModulesAndPaymentsComeFromTheServerAndBuyLinksOpenThePayment() {
        AppCompatActivity home = (AppCompatActivity) Host.enter(ANA);
        Fragment modules = Host.section(home, R.id.nav_modules);
        RecyclerView list = rows(modules);
        // Enabled modules only: Ana's three paid ones still valid, the free one and her beta one; not Repaso rápido (disabled).
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> shown = Host.texts(list);
        assertTrue(shown.toString(), shown.contains("SIMULACROS DE EXAMEN") && shown.contains("Incluido en la aplicación"));
        assertFalse(shown.contains("REPASO RÁPIDO"));
        tap(list, "TEMARIO GENERAL");
        // Tapping the module row shows the dialog the test expects under 12, and its positive
        // button is what starts the payment link checked below.
        AlertDialog renew = Host.dialog(modules.getActivity(), 12);
        renew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The payment link carries the app, the module id and the signed-in account's email as
        // query parameters, in that order.
        assertEquals("https://service.example/pagos?app=icorreos&module=15&email=ana.garcia@correo.example", pay.getDataString());

        Fragment payments = Host.section(home, R.id.nav_payments);
        list = rows(payments);
        assertEquals(5, list.getAdapter().getItemCount());
        shown = Host.texts(list);
        assertTrue(shown.toString(), shown.contains("TEMARIO GENERAL") && shown.contains("29.99 €") && shown.contains("9.99 €"));
    }

    @Test
    public void rankingOfAModuleChangesWithTheIntervalAndOpensTheUser() {
        AppCompatActivity home = (AppCompatActivity) Host.enter(ANA);
        // Nobody can take tests in Repaso rápido: its ranking is empty.
        Fragment ranking = ranking(home, 3);
        // An empty ranking shows empty_content instead of rows, so this waits on that view; rows()
        // would wait for an item count above zero that never comes.
        Host.waitFor("the empty ranking", () -> ranking.getView().findViewById(R.id.empty_content).isShown());
        assertTrue(Host.texts(ranking.getView()).contains("No hay clasificación para este periodo."));

        Fragment general = ranking(home, 0);
        assertEquals("Clasificación: Temario general", home.getTitle().toString());
        RecyclerView list = rows(general);
        // The last 7 days: five users; Elena's only test of the module is 300 days old.
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(Host.texts(list).contains("Elena Torres"));
        // Fires the options-menu item with id 0, which is expected to open the interval chooser
        // found under 40 below.
        shadowOf(home).getOptionsMenu().performIdentifierAction(0, 0);
        Host.settle();
        // Picks position 3 (id 3, no row view) in the interval list; the wider interval takes in
        // the old test, so a sixth user appears.
        Host.dialog(general.getActivity(), 40).getListView().performItemClick(null, 3, 3);
        list = rows(general);
        assertEquals(6, list.getAdapter().getItemCount());
        tap(list, "Elena Torres");
        Activity user = Host.next(home);
        assertTrue(user instanceof NearestUserActivity);
        List<String> shown = Host.texts(user.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Elena Torres") && shown.contains("Puntos: 40") && shown.contains("Posición: 2"));
    }

    @Test
    public void extrasSearchAndShowTheDetailOnlyWithABoughtModule() {
        AppCompatActivity home = (AppCompatActivity) Host.enter(ANA);
        int[] items = {R.id.nav_terms, R.id.nav_codes, R.id.nav_acronyms, R.id.nav_sizes, R.id.nav_weights};
        // Each row of expected matches the section at the same index of items: the section's first
        // row text, the row to search for, and a text its detail dialog must show.
        String[][] expected = {{"Acuse de recibo", "Franqueo", "Pago previo del servicio postal, con sellos u otros medios."},
                {"Álava", "Madrid", "28 -> Madrid"}, {"UPU", "RGPD", "Reglamento General de Protección de Datos"},
                {"Sobre DL", "Sobre C5", "162 x 229 mm"}, {"Carta normalizada", "Cecograma", "Hasta 7 kg"}};
        for (int i = 0; i < items.length; i++) {
            Fragment extras = Host.section(home, items[i]);
            RecyclerView list = rows(extras);
            assertEquals(expected[i][0], Host.texts(list).get(0));
            SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView();
            // The query is lowercased, so matching must ignore case; passing false leaves the
            // query unsubmitted, so only the text-change search runs.
            search.setQuery(expected[i][1].toLowerCase(), false);
            Host.settle();
            assertEquals(1, list.getAdapter().getItemCount());
            tap(list, expected[i][1]);
            AlertDialog detail = Host.dialog(extras.getActivity(), 0);
            assertTrue(Host.texts(detail.getWindow().getDecorView()).contains(expected[i][2]));
            // Closes the detail dialog so the next section starts with no dialog left open over
            // it.
            detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle();
        }
        // Closes every activity before entering again as another account, so the next home screen
        // is built for that account.
        Host.finishAll();

        // Luis has bought nothing: a teaser in place of the text, and the premium dialog.
        home = (AppCompatActivity) Host.enter(LUIS);
        Fragment sizes = Host.section(home, R.id.nav_sizes);
        RecyclerView list = rows(sizes);
        assertTrue(Host.texts(list).contains("Contenido disponible al comprar cualquier módulo"));
        tap(list, "Sobre C5");
        // For an account with no bought module, the tap shows the dialog expected under 4, whose
        // text announces premium content instead of the detail.
        assertTrue(Host.texts(Host.dialog(sizes.getActivity(), 4).getWindow().getDecorView()).contains("Contenido premium"));
    }

    @Test
    public void searchesLeaveTheShownRowsAloneAndKeepRowsAddedAfterThem() throws Exception {
        Object[][] lists = {{RVA_Terms.class, ExtraTerm.class}, {RVA_Codes.class, ExtraCode.class}, {RVA_Siglas.class, ExtraSigla.class},
                {RVA_Sizes.class, ExtraSize.class}, {RVA_Weights.class, ExtraWeight.class}, {RVA_Topics.class, Topic.class},
                {RVA_Documents.class, ExtraDoc.class}};
        // performFiltering is protected in Filter, so it is opened by reflection to run only the
        // filtering half of a search, without publishing its result.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        for (Object[] kind : lists) {
            Class<?> type = (Class<?>) kind[0], item = (Class<?>) kind[1];
            // Assumes each listed adapter's first public constructor takes the item list, an int
            // and a nullable third argument; the test passes 23 and null for the last two.
            RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) type.getConstructors()[0].newInstance(items(item, "uno", "dos"), 23, null);
            Method filter = type.getMethod("filterList", String.class), update = type.getMethod("update", ArrayList.class);
            // "u" matches "uno" only, so one row remains.
            filter.invoke(adapter, "u");
            assertEquals(1, adapter.getItemCount());
            // The next search's filtering (off the main thread on a device; Robolectric runs searches at once)
            // leaves the rows on screen as they are until its result is shown.
            Field search = type.getDeclaredField("filter");
            search.setAccessible(true);
            // Runs just the filtering step for "o", which matches both items; the shown count must
            // stay 1, because only publishing a result may change the rows on screen.
            filtering.invoke(search.get(adapter), "o");
            assertEquals(type.getSimpleName(), 1, adapter.getItemCount());
            filter.invoke(adapter, "o");
            assertEquals(2, adapter.getItemCount());
            // Rows loaded after a search are still there for the next one.
            update.invoke(adapter, items(item, "tres"));
            filter.invoke(adapter, "");
            assertEquals(type.getSimpleName(), 3, adapter.getItemCount());
        }
    }

    @Test
    public void reboundRowsShowTheirOwnState() {
        // A payment row bound again keeps its green or red circle, not the row colour over it.
        AppCompatActivity home = (AppCompatActivity) Host.enter(ANA);
        RecyclerView payments = rows(Host.section(home, R.id.nav_payments));
        RecyclerView.ViewHolder row = payments.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) payments.getAdapter()).bindViewHolder(row, 0);
        assertNull(row.itemView.findViewById(R.id.content_icon).getBackground().getColorFilter());
        // An enabled tile bound where a locked one was shows its picture in colour.
        RVA_Menu tiles = new RVA_Menu(new ArrayList<>(List.of(
                new Menu(3, "iopos.gub.repaso", "https://service.example/img/3.png", 2, false, "Repaso rápido", 0, false, false, 0, 0),
                new Menu(7, "iopos.gub.simulacros", "https://service.example/img/7.png", 2, true, "Simulacros", 0, false, false, 0, 0))), null);
        // The locked tile is bound first and the enabled one second into the same holder, so a
        // colour filter left from the locked state would still be on the image.
        RVA_Menu.ViewHolder tile = tiles.createViewHolder(payments, 0);
        tiles.bindViewHolder(tile, 0);
        tiles.bindViewHolder(tile, 1);
        assertNull(tile.mImageView.getColorFilter());
    }

    /** Items of a list's type showing the given texts. */
    private static ArrayList<Object> items(Class<?> type, String... texts) throws Exception {
        ArrayList<Object> items = new ArrayList<>();
        for (String text : texts) {
            // ExtraDoc is built through its six-argument constructor. Every other type needs a
            // public no-argument constructor and a public text field, "title" for Topic and "T"
            // for the rest.
            if (type == ExtraDoc.class) {
                items.add(new ExtraDoc(text, "text/plain", 0, 0, null, false));
                continue;
            }
            Object item = type.getConstructor().newInstance();
            type.getField(type == Topic.class ? "title" : "T").set(item, text);
            items.add(item);
        }
        return items;
    }

    /** Opens the ranking of the module in that place of MainActivity's list of modules. */
    private static Fragment ranking(AppCompatActivity home, int module) {
        // Opening the ranking section shows a module chooser. The click picks the given position,
        // and the fragment that then occupies R.id.content is the ranking.
        Host.section(home, R.id.nav_ranking);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, module, module);
        Host.settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The section's list once its rows have arrived. */
    private static RecyclerView rows(Fragment section) {
        RecyclerView list = section.getView().findViewById(R.id.list);
        // Waits until the adapter reports at least one item; a section that never gets rows cannot
        // pass this wait, which is why the empty ranking test waits on empty_content instead.
        Host.waitFor("the rows", () -> list.getAdapter().getItemCount() > 0);
        Host.settle();
        return list;
    }

    private static void tap(RecyclerView list, String text) {
        View shown = Host.find(list, text);
        assertNotNull("no row shows " + text, shown);
        // Clicks the item view that holds the matching text, the direct child of the RecyclerView,
        // so the click lands on the row itself whatever view shows the text.
        list.findContainingItemView(shown).performClick();
        Host.settle();
    }

    /** What the stand-in web service keeps, as it last saved it. */
    static JsonObject serverState() {
        try {
            // Reads the whole file again on every call, so each poll in a waitFor lambda sees the
            // latest saved state.
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.state"))), "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            // Wraps IOException in an unchecked exception, so callers inside waitFor lambdas need
            // no checked exception handling.
            throw new IllegalStateException(e);
        }
    }
}
