/*
 * Drives whole user journeys in Robolectric: documents, bonus, version check and push
 * notifications. Each test sets up its data first: files written into a temporary bucket, a
 * Firestore value, a Remote Config properties file, or data messages handed straight to the
 * messaging service. It then enters as a user, waits on screens through Host's polling helpers,
 * and checks the texts, dialogs, intents and stored state that follow. Settings passed through
 * system properties are cleared after every test so they never reach the next one.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.lorrolio.apps.igub2.activities.MainActivity;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.services.MyFirebaseMessagingService;
import com.lorrolio.apps.igub2.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The jobs that rest on the Firebase stand-ins: documents, bonus, version check and push notifications. */
public class FirebaseJobsTest extends AppTest {

    /**
     * Ana's uid, the key of her entry under users in the state file that standin.state points to.
     */
    private static final String ANA_ID = "104857600000000000001";

    /**
     * Its root becomes standin.storage.dir in the documents test; JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    /**
     * Runs after every test so the storage folder and Remote Config file of one test are not read
     * by the next in the same JVM.
     */
    @After
    public void forgetSettings() {
        System.clearProperty("standin.storage.dir");
        System.clearProperty("standin.remoteconfig");
    }

    /**
     * The system's download service as the app meets it: downloads are numbered from 1 (0 is "none" to the app) and
     * a queued one stays pending until the test ends it.
     */
    @Implements(DownloadManager.class)
    public static class QueuedDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // Enqueues normally, then checks the id the shadow handed out.
            long id = super.enqueue(request);
            // An id of 0 would read as no download, so it is dropped and the request queued again
            // to get a nonzero id.
            if (id == 0) {
                remove(id);
                id = super.enqueue(request);
            }
            // Left pending, the download only completes when the test sets it successful and sends
            // the completion broadcast.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            return id;
        }
    }

    @Test
    @Config(shadows = QueuedDownloads.class)
    public void documentsAreListedDownloadedOpenedAndDeleted() throws Exception {
        // The bucket's folder apps/<app_id>/documents, written in this order (the newest last).
        File folder = bucket.newFolder("apps", "2", "documents");
        // Written oldest first with 20 ms between them, so the list, newest first, must show
        // calendario, resumen_final, apuntes_tema1.
        File apuntes = document(folder, "apuntes_tema1.pdf", 12_345);
        File resumen = document(folder, "resumen_final.txt", 2_048);
        File calendario = document(folder, "calendario.csv", 512);
        // Set after the files are written so the first listing already sees all three.
        System.setProperty("standin.storage.dir", bucket.getRoot().getPath());

        Activity home = enterHome(ANA);
        Fragment docs = Host.section(home, R.id.nav_documents);
        RecyclerView list = docs.getView().findViewById(R.id.list);
        Host.waitFor("the documents", () -> list.getAdapter().getItemCount() == 3);
        // The adapter count can be right before the rows are laid out; settling lets them bind
        // before their texts are read.
        Host.settle();
        // Each row shows name without extension, "Archivo" with the MIME type, creation time and
        // whole kilobytes rounded down: 12_345 / 1024 = 12.05 gives "12 Kb", 512 gives "0 Kb".
        assertEquals(Arrays.asList("calendario", "Archivo text/csv", created(calendario), "0 Kb",
                "resumen_final", "Archivo text/plain", created(resumen), "2 Kb",
                "apuntes_tema1", "Archivo application/pdf", created(apuntes), "12 Kb"), Host.texts(list));

        // Ana has bought modules: a tap offers the download, which the system's download service then runs.
        tap(row(list, "apuntes_tema1"));
        // Confirming dialog 8510 queues the file with the system's download manager.
        Host.press(Host.dialog(docs.getActivity(), 8510), AlertDialog.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // Only one download has been queued, so the first row of the query is it.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // The request points at the file under apps/2/documents in the storage URL.
        assertEquals("https://service.example/storage/apps/2/documents/apuntes_tema1.pdf", request.getUri().toString());
        // The row shows its progress bar while the download is still pending.
        assertEquals(View.VISIBLE, row(list, "apuntes_tema1").findViewById(R.id.progress).getVisibility());
        File saved = new File(request.getDestination().getPath());
        // Plays the download service's part: copies the bytes from the requested URL to the
        // requested destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, saved.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast with the download's id is what makes the app mark the row as
        // downloaded.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.settle();
        // The file lands in the app's external Documents folder with the same bytes as the bucket
        // copy.
        assertEquals(home.getExternalFilesDir("Documents"), saved.getParentFile());
        assertArrayEquals(Files.readAllBytes(apuntes.toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(Host.texts(row(list, "apuntes_tema1")).contains("Descargado"));

        // Downloaded: Abrir hands it to a viewer through the FileProvider...
        tap(row(list, "apuntes_tema1"));
        // A downloaded file opens dialog 8500 instead; its positive button opens and its negative
        // button deletes.
        Host.press(Host.dialog(docs.getActivity(), 8500), AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a FileProvider content URI under the documents path, not a file path.
        assertEquals("content://com.lorrolio.apps.iopos.icorreos.fileprovider/documents/apuntes_tema1.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        // Without the read grant the viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // ...and Borrar deletes it.
        tap(row(list, "apuntes_tema1"));
        Host.press(Host.dialog(docs.getActivity(), 8500), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(saved.exists());
        assertFalse(Host.texts(row(list, "apuntes_tema1")).contains("Descargado"));

        // Luis has bought nothing: the premium dialog.
        Host.finishAll();
        Activity luis = enterHome(LUIS);
        Fragment luisDocs = Host.section(luis, R.id.nav_documents);
        RecyclerView luisList = luisDocs.getView().findViewById(R.id.list);
        Host.waitFor("the documents", () -> luisList.getAdapter().getItemCount() == 3);
        tap(row(luisList, "calendario"));
        // Luis has bought no module, so any document tap shows dialog 4 instead of offering a
        // download.
        assertEquals("Contenido premium", title(Host.dialog(luisDocs.getActivity(), 4)));
    }

    @Test
    public void bonusIsReadEarnedByAnAdAndKept() {
        // Firestore's value is written after entering, since the signed-in user's uid is only
        // known then.
        Activity home = enterHome(ANA);
        // The bonus the user already has, kept in Firestore under users/<uid>.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .set(Collections.singletonMap("bonus", 2));
        Fragment bonus = Host.section(home, R.id.nav_bonus);
        // The screen shows the stored value of 2 once the bonus section has read it.
        Host.waitFor("the bonus", () -> Host.screen(home).contains("2 bonos | Mira"));
        // Repaso rápido asks for 3 bonos for 48 hours: not enough yet.
        RecyclerView list = bonus.getView().findViewById(R.id.list);
        View repaso = row(list, "Repaso rápido");
        assertEquals("[Repaso rápido, 3 bonos, 48 horas de acceso]", Host.texts(repaso).toString());
        tap(repaso.findViewById(R.id.transp2));
        // 2 bonos are fewer than the 3 the offer asks for, so dialog 90 refuses it.
        assertEquals("Bonos insuficientes", title(Host.dialog(bonus.getActivity(), 90)));
        Host.press(Host.dialog(bonus.getActivity(), 90), AlertDialog.BUTTON_POSITIVE);

        Host.click(home, "Cargar vídeo");
        Host.waitFor("the loaded ad", () -> Host.find(home.getWindow().getDecorView(), "Ver vídeo") != null);
        Host.click(home, "Ver vídeo");
        // Watching the rewarded ad raises the count from 2 to 3.
        Host.waitFor("the reward", () -> Host.screen(home).contains("3 bonos | Mira"));
        tap(row(list, "Repaso rápido").findViewById(R.id.transp2));
        // With 3 bonos the same tap now asks for confirmation in dialog 91.
        assertEquals("¿Quieres 48 horas de acceso por 3 bonos?", message(Host.dialog(bonus.getActivity(), 91)));

        // A fresh start reads the total back from Firestore.
        Host.finishAll();
        Activity again = enterHome(ANA);
        Host.section(again, R.id.nav_bonus);
        // A new session reading 3 shows the reward was written back to Firestore, not only shown
        // on screen.
        Host.waitFor("the kept bonus", () -> Host.screen(again).contains("3 bonos | Mira"));

        // Leaving the bonus screen before the bonus has arrived leaves nothing behind to fail.
        Host.glance(again, R.id.nav_bonus);
    }

    @Test
    public void versionCheckFollowsRemoteConfig() throws Exception {
        // A newer version (1.0.100 > 1.0.33, part by part): dialog 80, and "Más tarde" goes on into the app.
        remoteConfig("1.0.100", false);
        AppCompatActivity signIn = enterUntil(LUIS, "80");
        AlertDialog update = Host.dialog(signIn, 80);
        assertEquals("Hay una nueva versión disponible (1.0.100). ¿Quieres actualizar la aplicación?", message(update));
        Host.press(update, AlertDialog.BUTTON_NEGATIVE);
        // Declining the optional update continues to the home screen.
        assertTrue(Host.next(signIn) instanceof MainActivity);
        Host.finishAll();

        // A required one: dialog 90, and "Actualizar" opens the store.
        remoteConfig("1.1", true);
        signIn = enterUntil(LUIS, "90");
        AlertDialog express = Host.dialog(signIn, 90);
        assertEquals("Para seguir usando la aplicación debes actualizar a la versión 1.1.", message(express));
        Host.press(express, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page of the app's package.
        assertEquals("market://details?id=com.lorrolio.apps.iopos.icorreos", shadowOf(signIn).getNextStartedActivity().getDataString());
        Host.finishAll();

        // An older version (1.0.9), even required, lets the app start at once.
        remoteConfig("1.0.9", true);
        assertTrue(Host.enter(LUIS) instanceof MainActivity);
        Host.finishAll();

        // Offline the fetch fails: the app starts once, with no prompt.
        System.setProperty("standin.remoteconfig", new File(bucket.getRoot(), "unreachable.properties").getPath());
        Activity offline = Host.signIn(LUIS);
        offline.findViewById(R.id.enter).performClick();
        Host.waitFor("the home screen", () -> shadowOf(offline).peekNextStartedActivity() != null);
        Host.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the home was opened twice after the failed fetch.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void pushNotificationsAreShownOpenedAndCounted() throws Exception {
        Activity home = enterHome(ANA);
        // The Messaging stand-in's token is the push id the server keeps for Ana (user_addUser2).
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        Host.settle();
        // Parses the state file as JSON and looks for the token, quoted, in Ana's push_tokens
        // array, which shows it reached the server.
        assertTrue(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.state"))), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("users").getAsJsonObject(ANA_ID).get("push_tokens").toString()
                .contains("\"" + token.getResult() + "\""));

        // The counter before any message, since entering may already have set it.
        int unread = User.getInstance().count_pushs;
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Notification news = receive(service, "Nuevo simulacro", "Ya puedes hacer el simulacro de junio", "link", "https://service.example/noticias/simulacro");
        assertEquals("ch_1", news.getChannelId());
        assertEquals("Nuevo simulacro", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ya puedes hacer el simulacro de junio", news.extras.getString(Notification.EXTRA_TEXT));
        // Each delivered message adds one to the unread counter.
        assertEquals(unread + 1, User.getInstance().count_pushs);
        // Its tap opens the sign-in screen, which opens the link in the browser.
        Activity opened = open(news);
        Intent browser = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://service.example/noticias/simulacro", browser.getDataString());

        // A purchase reloads the home, my modules and the payments from the server.
        Notification purchase = null;
        // The same purchase message must reload each of these three sections while it is the one
        // shown.
        for (int section : new int[]{R.id.nav_home, R.id.nav_modules, R.id.nav_payments}) {
            RecyclerView list = Host.section(home, section).getView().findViewById(R.id.list);
            Host.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            boolean[] cleared = new boolean[1], reloaded = new boolean[1];
            // Reloaded counts only an insertion of rows after a removal, so a list that is only
            // appended to does not pass.
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int start, int count) {
                    cleared[0] = true;
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    reloaded[0] = cleared[0] && count > 0;
                }
            });
            // One purchase per section: three in all.
            purchase = receive(service, "Compra realizada", "Ya tienes tu módulo", "type", "purchase");
            Host.waitFor("the reload", () -> reloaded[0]);
        }
        // One news message and three purchases: unread + 4.
        assertEquals(unread + 4, User.getInstance().count_pushs);
        // Its tap opens the sign-in screen with the type, which closes at once.
        Activity purchased = open(purchase);
        assertEquals("purchase", purchased.getIntent().getStringExtra("type"));
        // The sign-in screen finishes itself when started with the purchase type.
        assertTrue(purchased.isFinishing());
    }

    @Test
    public void newNotificationsAreOfferedOnTheHomeAndVerOpensThem() {
        Activity home = enterHome(ANA);
        // Entering with unread notifications offers them at once; Más tarde only closes the offer.
        Host.press(Host.dialog(home, 70), AlertDialog.BUTTON_NEGATIVE);
        int unread = User.getInstance().count_pushs;
        receive(Robolectric.buildService(MyFirebaseMessagingService.class).create().get(), "Nuevo simulacro", "Ya puedes hacer el simulacro de junio", "link", "https://service.example/noticias/simulacro");
        AlertDialog offer = Host.dialog(home, 70);
        // A new message offers again with the raised count, e.g. 3 unread before gives "Tienes 4
        // notificaciones nuevas".
        assertTrue(Host.texts(offer.getWindow().getDecorView()).contains("Tienes " + (unread + 1) + " notificaciones nuevas. ¿Quieres verlas?"));
        Host.press(offer, AlertDialog.BUTTON_POSITIVE);
        RecyclerView list = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.list);
        Host.waitFor("the notifications", () -> Host.texts(list).contains("HAS SUBIDO EN LA CLASIFICACIÓN"));
        // Opening the notifications list sets the unread counter back to 0.
        assertEquals(0, User.getInstance().count_pushs);
    }

    /** A document of the given size in the bucket folder; its time is set later than the one before. */
    private static File document(File folder, String name, int size) throws Exception {
        // Keeps the modification times of files written one after another at least 20 ms apart.
        Thread.sleep(20);
        byte[] text = ("Temario " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] content = new byte[size];
        // Repeats the header text byte by byte until the file is exactly size bytes, cutting the
        // last copy short.
        for (int i = 0; i < size; i++) content[i] = text[i % text.length];
        File file = new File(folder, name);
        Files.write(file.toPath(), content);
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** The creation time the bucket reports for a file, as the document rows show it. */
    private static String created(File file) throws Exception {
        // Formats the creation time with the same formatter the document rows use, so the strings
        // compare equal.
        return Utils.format_docs.format(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
    }

    private static void remoteConfig(String version, boolean express) throws Exception {
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        // The two keys hold the latest version and whether updating is required.
        Files.write(file.toPath(), ("android_icorreos_version=" + version + "\nandroid_icorreos_express=" + express + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.remoteconfig", file.getPath());
    }

    /** Signs in and taps Enter; the start-up chain ends in the given dialog of the sign-in screen. */
    private static AppCompatActivity enterUntil(String email, String dialog) {
        AppCompatActivity signIn = (AppCompatActivity) Host.signIn(email);
        signIn.findViewById(R.id.enter).performClick();
        // Dialogs are fragments of the sign-in screen, found by their number as tag.
        Host.waitFor("dialog " + dialog, () -> signIn.getSupportFragmentManager().findFragmentByTag(dialog) != null);
        Host.settle();
        return signIn;
    }

    /** A data message delivered to the app's messaging service; returns the notification it posted. */
    private static Notification receive(MyFirebaseMessagingService service, String title, String body, String key, String value) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Copied before delivery so the new notification can be picked out by difference.
        List<Notification> shown = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Bundle data = new Bundle();
        // Delivered as a message from the topic all, with a title, a body and one extra key.
        data.putString("from", "/topics/all");
        data.putString("title", title);
        data.putString("body", body);
        data.putString(key, value);
        service.onMessageReceived(new RemoteMessage(data));
        Host.settle();
        List<Notification> now = new ArrayList<>(shadowOf(manager).getAllNotifications());
        now.removeAll(shown);
        // Exactly one new notification must have been posted for this message.
        assertEquals(1, now.size());
        return now.get(0);
    }

    /** Taps a notification: its content intent starts the activity, which is returned. */
    private static Activity open(Notification notification) throws Exception {
        // Sending the content intent starts the activity; Robolectric records the start on the
        // application.
        notification.contentIntent.send();
        Host.settle();
        return Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Enters and waits until the home shows the user's modules. */
    private static Activity enterHome(String email) {
        Activity home = Host.enter(email);
        RecyclerView tiles = home.findViewById(R.id.list);
        // The home counts as ready only once its list has at least one module.
        Host.waitFor("the modules", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        return home;
    }

    /** Scrolls the list until the row showing the text is laid out, and returns that row. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows off screen have no view holder, so the list is scrolled to each position and
            // settled before looking.
            list.scrollToPosition(i);
            Host.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && Host.find(holder.itemView, text) != null) return holder.itemView;
        }
        // Fails the test when no row in the adapter shows the text.
        throw new AssertionError("no row \"" + text + "\"");
    }

    private static String title(AlertDialog dialog) {
        // The title view of an AppCompat alert dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        // Settling lets the work the click posted run before the caller checks the result.
        Host.settle();
    }
}
