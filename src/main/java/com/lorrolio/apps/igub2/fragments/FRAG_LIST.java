/*
 * Shows one of many lists in a RecyclerView, chosen by the integer `from` argument that the
 * newInstance overloads store and onCreate reads back. onCreateView picks the adapter for that
 * value and calls getData, which first fetches a Firebase ID token and a messaging token and then,
 * after a delay, runs a Utils task, a JSON request or a Storage listing that fills the adapter.
 * Item taps come back through the adapter listener interfaces this class implements and mostly
 * open FRAG_DIALOG dialogs through showMyDialog; the dialog button and item callbacks then
 * continue the flow. They open or download documents through DownloadManager, start activities, or
 * collect test settings step by step (also across onActivityResult round trips) into t_m, t_q and
 * t_t before Utils.GenerateTest runs. The EventBus and download-receiver registrations made in
 * onCreate are undone in onDestroy.
 */
package com.lorrolio.apps.igub2.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.activities.MainActivity;
import com.lorrolio.apps.igub2.activities.NearestUserActivity;
import com.lorrolio.apps.igub2.activities.TestActivity;
import com.lorrolio.apps.igub2.activities.TestOptionsFloatingActivity;
import com.lorrolio.apps.igub2.objects.Classification;
import com.lorrolio.apps.igub2.objects.ExtraCode;
import com.lorrolio.apps.igub2.objects.ExtraDoc;
import com.lorrolio.apps.igub2.objects.ExtraSigla;
import com.lorrolio.apps.igub2.objects.ExtraSize;
import com.lorrolio.apps.igub2.objects.ExtraTerm;
import com.lorrolio.apps.igub2.objects.ExtraWeight;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.objects.NewsLetterLogic;
import com.lorrolio.apps.igub2.objects.PENDING_SETTEST;
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.objects.PlayMode;
import com.lorrolio.apps.igub2.objects.Push;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.TestOptions;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_Classification;
import com.lorrolio.apps.igub2.rvas.RVA_Codes;
import com.lorrolio.apps.igub2.rvas.RVA_Documents;
import com.lorrolio.apps.igub2.rvas.RVA_Historico;
import com.lorrolio.apps.igub2.rvas.RVA_Menu;
import com.lorrolio.apps.igub2.rvas.RVA_Modules;
import com.lorrolio.apps.igub2.rvas.RVA_News;
import com.lorrolio.apps.igub2.rvas.RVA_Payments;
import com.lorrolio.apps.igub2.rvas.RVA_Pushs;
import com.lorrolio.apps.igub2.rvas.RVA_Siglas;
import com.lorrolio.apps.igub2.rvas.RVA_Sizes;
import com.lorrolio.apps.igub2.rvas.RVA_Terms;
import com.lorrolio.apps.igub2.rvas.RVA_Topics;
import com.lorrolio.apps.igub2.rvas.RVA_Weights;
import com.lorrolio.apps.igub2.utils.DividerDecoration;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.MarginDecorationList;
import com.lorrolio.apps.igub2.utils.Utils;

import io.paperdb.Paper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**Fragment para mostrar diuseños de Listas*/
public class FRAG_LIST extends Fragment implements RVA_Documents.OnListFragmentInteractionListener,RVA_Sizes.OnListFragmentInteractionListener,RVA_Weights.OnListFragmentInteractionListener,RVA_Terms.OnListFragmentInteractionListener,RVA_Siglas.OnListFragmentInteractionListener,RVA_Codes.OnListFragmentInteractionListener,RVA_Menu.OnListFragmentInteractionListener,RVA_News.OnListFragmentInteractionListener,RVA_Pushs.OnListFragmentInteractionListener,RVA_Topics.OnListFragmentInteractionListener,RVA_Historico.OnListFragmentInteractionListener,RVA_Modules.OnListFragmentInteractionListener, RVA_Payments.OnListFragmentInteractionListener, RVA_Classification.OnListFragmentInteractionListener, FRAG_DIALOG.OnFragmentDialogInteractionListener{

    /**
     * Log tag shared by every log line in this class and by the reflection warning in
     * getNextAnimationDuration.
     */
    private static final String TAG = "FRAG_LIST";

    /**atributos*/
    private int from,position;
    /**
     * Module the list works on. It is read from the arguments in onCreate and replaced by onlyOne
     * and by menu and module taps. getData passes it to the topic tasks, and the payment URLs and
     * every GenerateTest call read module.id, so those paths need it to be non-null.
     */
    private Module module;
    /**
     * Topic the test flows work on. It is read from the arguments and overwritten on each topic
     * tap; onActivityResult and the TEST_T and TEST_M dialog steps read topic.id, topic.title and
     * topic.exam from it.
     */
    private Topic topic;

    /**
     * The view fields are found in onCreateView. getData, showLoading, hideLoading, showEmpty and
     * the setDocument helpers use them without null checks, so they must only run once the view
     * has been created.
     */
    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerContainer;
    private ProgressBar progressBar;
    private RelativeLayout empty_content;
    private TextView empty_text;

    /**
     * Static, so one decoration object is shared by all instances of this fragment; each onCreate
     * replaces it with a new one built from the current resources.
     */
    private static MarginDecorationList marginDecorationList;

    /**
     * Built lazily by showProgressDialog and set back to null by hideProgressDialog, so the next
     * show builds a fresh dialog for the current activity instead of reusing a dismissed one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * System download service, fetched in onCreate from the application context; downloadFile
     * skips the enqueue when it is null, and checkDownloadStatus queries it by download id.
     */
    private DownloadManager downloadManager;

    /**
     * Each listener field is set to this fragment in onAttach and cleared in onDetach.
     * onCreateView passes them to the adapters, and onAttach runs before onCreateView, so the
     * adapters receive this fragment as their listener.
     */
    private RVA_Documents.OnListFragmentInteractionListener mListener_docs;
    private RVA_Siglas.OnListFragmentInteractionListener mListener_siglas;
    private RVA_Sizes.OnListFragmentInteractionListener mListener_sizes;
    private RVA_Terms.OnListFragmentInteractionListener mListener_terms;
    private RVA_Weights.OnListFragmentInteractionListener mListener_weights;
    private RVA_Codes.OnListFragmentInteractionListener mListener_codes;
    private RVA_Menu.OnListFragmentInteractionListener mListener_menu;
    private RVA_News.OnListFragmentInteractionListener mListener_news;
    private RVA_Pushs.OnListFragmentInteractionListener mListener_pushs;
    private RVA_Topics.OnListFragmentInteractionListener mListener_topics;
    private RVA_Historico.OnListFragmentInteractionListener mListener_historico;
    private RVA_Modules.OnListFragmentInteractionListener mListener_modules;
    private RVA_Payments.OnListFragmentInteractionListener mListener_payments;
    private RVA_Classification.OnListFragmentInteractionListener mListener_clasificaciones;

    /**
     * Document from the last document tap. It stays null until such a tap. The file dialog
     * callbacks, downloadFile and deleteDocument all read it after the dialog closes, so it must
     * be set before those dialogs are shown.
     */
    private ExtraDoc selected_extradoc=null;
    /**
     * Number of document metadata callbacks that have completed in the current Storage listing;
     * getData resets it to 0 before each listing and compares it with the item count to know when
     * the last one has arrived.
     */
    private int counter_docs=0;

    /**
     * The option positions returned by dialogs and option screens index these arrays directly. For
     * example, position 3 here gives 75 questions, and the TEST_Q dialog lists the same four
     * values in the same order.
     */
    static final int[] n_questions = {10,25,50,75};
    static final int[] n_questions_alt = {10,25,50};

    /**
     * Minutes per test, indexed by the chosen position, so position 2 gives 15. Index 5 is only
     * used for the NO_TIME mode; the TEST_T dialog lists just the first five values.
     */
    static final int[] n_time = {5,10,15,30,60, 9999};
    /**
     * Mode ids indexed by the position of the mode option, so position 0 gives Test.MODE.NORMAL
     * and position 1 gives Test.MODE.TRAINING.
     */
    static final int[] n_modes = {Test.MODE.NORMAL,Test.MODE.TRAINING,Test.MODE.DIFFICULT,Test.MODE.RECENTS,Test.MODE.LESS_VIEW,Test.MODE.CRIPTO,Test.MODE.NO_TIME};

    /**
     * The same position indexes both arrays at once: position 1 pairs 25 questions with 5 from
     * n_questions_time_t, and position 2 pairs 50 with 10.
     */
    static final int[] n_questions_time_q = {10,25,50};
    static final int[] n_questions_time_t = {1,5,10};

    /**
     * Test settings that the option steps fill in one at a time. They start as 25 questions, 5
     * minutes and NORMAL mode, and later steps read whatever earlier steps stored, so their order
     * matters.
     */
    private int t_q = n_questions[1];
    private int t_t = n_time[0];
    private int t_m = n_modes[0];
    private int t_q_t_q = n_questions_time_q[0];
    private int t_q_t_t = n_questions_time_t[0];
    /**
     * Index of the position picked in the FILTER dialog; getData for the classification list
     * passes it, together with position, to GetClassifications.
     */
    private int interval = 0;

    /**
     * True between showLoading and hideLoading. While it is set, the refresh menu items and the
     * search fields refuse to act, so a second load or a filter cannot run over a list that is
     * still loading.
     */
    private boolean loading =false;

    /**
     * Test held while the TEST_10 confirmation dialog is open; a positive click starts it and a
     * negative click sets it back to null.
     */
    private Test test;

    /**
     * Used both as the add and remove duration of the item animator and as the fallback duration
     * of the child exit animation, in milliseconds.
     */
    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 500;


    /**para guardar el estado de la actividad*/
    public static class DATA{

        /**
         * Static flags and the keys they go with, shared by every instance of the fragment. Only
         * isVisible and pending_alert are read or written in this class.
         */
        public static final String STATE_isPendingShowHistoricalFragment = "zz";
        public static boolean isPendingShowHistoricalFragment=false;

        public static final String STATE_isTestGet = "aa";
        public static boolean isTestGet=false;
        public static final String STATE_isTestStarted = "bb";
        public static boolean isTestStarted=false;
        public static final String STATE_isTestFinished = "cc";
        public static boolean isTestFinished=false;
        public static final String STATE_isPendingCloseTestFinish = "zz";
        public static boolean isPendingCloseTestFinish=false;

        public static boolean isPendingShowTimeOutAlert=false;
        public static final String STATE_isPendingShowTimeOutAlert = "kk";
        public static boolean isPendingCloseTimeOutAlert=false;
        public static final String STATE_isPendingCloseTimeOutAlert = "ll";

        public static boolean isPaused=false;
        public static final String STATE_isPaused = "ww";

        /**
         * Set by onResume and cleared by onPause. showMyDialog only shows a dialog while it is
         * true; otherwise it stores the alert id in pending_alert, which onResume copies into a
         * local used for its log line.
         */
        public static boolean isVisible = false;
        public static int pending_alert = 0;

    }

    /**
     * Delays in milliseconds for getData: the first load in onCreateView waits DELAY_1000 and
     * reloads through renew wait DELAY_500.
     */
    private static final int DELAY_0 = 0;
    private static final int DELAY_500 = 500;
    private static final int DELAY_1000 = 1000;


    /**
     * Term tap: when User.getInstance().algunComprat() returns true, shows an info dialog with
     * alert id 0 and item.T as title and item.D as text; otherwise shows the PRO_ERROR dialog. The
     * size, sigla and weight taps follow the same rule.
     */
    @Override
    public void onListFragmentInteraction(ExtraTerm item, int from, int position) {
        if (User.getInstance().algunComprat()) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraSize item, int from, int position) {
        if (User.getInstance().algunComprat()) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    /**
     * Code tap: same check as the term tap, but the text is built as D then " -> " then T, so item
     * D "X1" with T "Y" shows "X1 -> Y" under the title "Y".
     */
    @Override
    public void onListFragmentInteraction(ExtraCode item, int from, int position) {
        if (User.getInstance().algunComprat()) {
            showMyDialog(0, item.T, item.D+" -> "+item.T, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraSigla item, int from, int position) {
        if (User.getInstance().algunComprat()) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    /**
     * Logs a directory tree depth first, each directory before its contents. root must be a
     * readable directory, because listFiles returns null otherwise and the loop would then throw a
     * NullPointerException.
     */
    public void printFiles(File root){
        for (File file : root.listFiles()) {
            if (file.isDirectory()) {
                Log.d(TAG, "Dir: " + file.getAbsoluteFile());
                printFiles(file);
            } else {
                Log.d(TAG, "File: " + file.getAbsoluteFile());
            }
        }
    }

    /**
     * Opens a local file in another app. FileProvider turns the file into a content URI under the
     * given authority, which must match a provider declared by the app and cover this folder, or
     * getUriForFile throws IllegalArgumentException. The read-permission flag lets the chosen app
     * open that URI.
     */
    private void openFile(Context context,File file,String mime_type){
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, "com.lorrolio.apps.iopos.icorreos.fileprovider", file);
        myIntent.setDataAndType(uri, mime_type);
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser with a null title uses the system default title; NEW_TASK lets the start
        // succeed from any context.
        Intent chooser = Intent.createChooser(myIntent, null);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Deletes a downloaded document. Nothing happens for a null file, and the list is only updated
     * when File.delete returns true; in that case selected_extradoc is marked not downloaded and
     * the adapter row is found by file name, since a file deletion has no download id.
     */
    private void deleteDocument(File file){
        if(file!=null){
            String doc_name = file.getName();
            boolean deleted = file.delete();
            if(deleted){
                selected_extradoc.downloaded= false;
                setDocumentDeleted(doc_name);
            }
        }
    }

    /**
     * Reads one download's state from DownloadManager and mirrors it in the document list. It runs
     * right after each enqueue and from the completion broadcast. FAILED and any status not listed
     * mark the row deleted; PENDING and RUNNING mark it downloading; SUCCESSFUL marks it
     * downloaded; PAUSED only logs. The reason codes are turned into strings for the log only.
     */
    private void checkDownloadStatus(long _id){
        DownloadManager.Query query= new DownloadManager.Query();
        query.setFilterById(_id);
        Cursor cursor = downloadManager.query(query);
        // No row for the id, for example when the broadcast had no id extra and -1 was used, or
        // the download was removed, is handled like a failure: the row is marked deleted.
        if(cursor.moveToFirst()){
            String strStatus="";
            String strReason="";
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

            switch (status){
                case DownloadManager.STATUS_FAILED:
                    setDocumentDeleted(_id);
                    strStatus = "STATUS_FAILED";
                    switch (reason){
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            strReason = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            strReason = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            strReason = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            strReason = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            strReason = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            strReason = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            strReason = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            strReason = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            strReason = "ERROR_UNKNOWN";
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PAUSED:
                    strStatus = "STATUS_PAUSED";
                    switch (reason){
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            strReason = "PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            strReason = "PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            strReason = "PAUSED_WAITING_TO_RETRY";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            strReason = "PAUSED_UNKNOWN";
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    // Right after enqueue the status is usually PENDING, so this is how a freshly
                    // tapped document shows as downloading.
                    setDocumentDownloading(_id);
                    strStatus = "STATUS_PENDING";
                    break;
                case DownloadManager.STATUS_RUNNING:
                    setDocumentDownloading(_id);
                    strStatus = "STATUS_RUNNING";
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    setDocumentDownloaded(_id);
                    strStatus = "STATUS_SUCCESSFUL";
                    break;
                default:
                    setDocumentDeleted(_id);
                    strStatus = "DEFAULT CANCELLED" ;
                    break;
            }
            Log.e(TAG, ""+strStatus+" - "+ strReason);
        }
        else{
            Log.e(TAG, "NO IA RES");
            setDocumentDeleted(_id);
        }
        // The cursor is closed on both the found and not-found paths.
        cursor.close();
    }

    /**
     * The setDocument helpers only act when the list currently shows RVA_Documents, so a download
     * broadcast that arrives while another list is shown changes nothing. They read recyclerView
     * and so need the view to exist.
     */
    private void setDocumentDownloaded(long _id){
        if(recyclerView.getAdapter() instanceof RVA_Documents){
            ((RVA_Documents)recyclerView.getAdapter()).searchAndChangeToDownloaded(_id);
        }
    }

    private void setDocumentDownloading(long _id){
        if(recyclerView.getAdapter() instanceof RVA_Documents){
            ((RVA_Documents)recyclerView.getAdapter()).searchAndChangeToDownloading(_id);
        }
    }

    /**
     * Name-based variant, used after a local delete where no download id is known.
     */
    private void setDocumentDeleted(String name){
        if(recyclerView.getAdapter() instanceof RVA_Documents){
            ((RVA_Documents)recyclerView.getAdapter()).searchAndChangeToDeleted(name);
        }
    }

    /**
     * Id-based variant, used for failed, cancelled or missing downloads.
     */
    private void setDocumentDeleted(long _id){
        if(recyclerView.getAdapter() instanceof RVA_Documents){
            ((RVA_Documents)recyclerView.getAdapter()).searchAndChangeToDeleted(_id);
        }
    }

    /**
     * Enqueues a download of uri_source into the app's external Documents folder under name. That
     * is the same path that the document tap and the Storage listing check with file.exists, so
     * all three must stay in sync. The notification stays visible during the download and after it
     * completes.
     */
    private void downloadFile(Context context,String name,String type,String uri_source){
        Uri source_uri = Uri.parse(uri_source);
        DownloadManager.Request request= new DownloadManager.Request(source_uri);
        request.setTitle(name);
        request.setMimeType(type);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context,Environment.DIRECTORY_DOCUMENTS,name);
        if(downloadManager!=null){
            // The id from enqueue is stored on the selected document; a non-zero downloadId makes
            // later taps on it show the FILE_DOWNLOADING dialog instead of offering another
            // download.
            selected_extradoc.downloadId= downloadManager.enqueue(request);
            checkDownloadStatus(selected_extradoc.downloadId);
        }
    }

    /**
     * Document tap, checked in this order: a recorded download id shows FILE_DOWNLOADING;
     * otherwise when the integer resource free_docs is 1 no purchase is needed; otherwise
     * algunComprat() must be true or PRO_ERROR is shown. If access is allowed, an existing file
     * shows FILE_DOWNLOADED (open or delete) and a missing one shows FILE_NOT_DOWNLOADED
     * (download).
     */
    @Override
    public void onListFragmentInteraction(final ExtraDoc item, int from, int position) {
        selected_extradoc = item;
        Context context;
        // Falls back to the application context when the fragment is detached, so the file path
        // can still be built.
        if(getContext()!=null){
            context = getContext();
        }
        else context = App.getContext();
        // Same folder and name that downloadFile writes to, so file.exists tells whether this
        // document is already on the device.
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), item.name);
        if(selected_extradoc.downloadId!=0){
            showMyDialog(Utils.DIALOG.FILE_DOWNLOADING, getString(R.string.alert_file_downloading_title), getString(R.string.alert_file_downloading_text), true, null, getString(R.string.alert_file_downloading_ok), null);
        }
        else if(getResources().getInteger(R.integer.free_docs)==1){
            if(file.exists()) showMyDialog(Utils.DIALOG.FILE_DOWNLOADED, getString(R.string.alert_file_downloaded_title), getString(R.string.alert_file_downloaded_text), false, null, getString(R.string.alert_file_downloaded_ok), getString(R.string.alert_file_downloaded_ko));
            else showMyDialog(Utils.DIALOG.FILE_NOT_DOWNLOADED, getString(R.string.alert_file_not_downloaded_title), getString(R.string.alert_file_not_downloaded_text), false, null, getString(R.string.alert_file_not_downloaded_ok), getString(R.string.alert_file_not_downloaded_ko));
        }
        else{
            if (User.getInstance().algunComprat()) {
                if(file.exists()) showMyDialog(Utils.DIALOG.FILE_DOWNLOADED, getString(R.string.alert_file_downloaded_title), getString(R.string.alert_file_downloaded_text), false, null, getString(R.string.alert_file_downloaded_ok), getString(R.string.alert_file_downloaded_ko));
                else showMyDialog(Utils.DIALOG.FILE_NOT_DOWNLOADED, getString(R.string.alert_file_not_downloaded_title), getString(R.string.alert_file_not_downloaded_text), false, null, getString(R.string.alert_file_not_downloaded_ok), getString(R.string.alert_file_not_downloaded_ko));
            } else {
                showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
            }
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraWeight item, int from, int position) {
        if (User.getInstance().algunComprat()) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    /**contructor vacio por defecto*/
    public FRAG_LIST() {
    }

    /**funcion para crear un nuevo fragmento correctamente a partir de un from*/
    public static FRAG_LIST newInstance(int from) {
        // Every overload writes the keys "from", "position", "module" and "topic" that onCreate
        // reads back. Arguments survive fragment recreation, so these values, unlike plain fields,
        // are restored after a configuration change.
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", from);

        fragment.setArguments(args);
        return fragment;
    }

    /**funcion para crear un nuevo fragmento correctamente a partir de un from y una posicion*/
    public static FRAG_LIST newInstance(int from, int position) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("position", position);

        fragment.setArguments(args);
        return fragment;
    }

    /**funcion para crear un nuevo fragmento correctamente a partir de un from y un modulo*/
    public static FRAG_LIST newInstance(int from, Module module) {
        // Module and topic must be Serializable to go into the Bundle.
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putSerializable("module", module);

        fragment.setArguments(args);
        return fragment;
    }

    /**funcion para crear un nuevo fragmento correctamente a partir de un from, un modulo y un topic*/
    public static FRAG_LIST newInstance(int from, Module module, Topic topic) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putSerializable("module", module);
        args.putSerializable("topic", topic);

        fragment.setArguments(args);
        return fragment;
    }

    /**preparamos a la fracción para trabajar por eventbus*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for EventBus (onMessageEvent is the subscriber) and for
        // ACTION_DOWNLOAD_COMPLETE on the host activity; onDestroy undoes both. requireActivity
        // throws IllegalStateException if the fragment is not attached at this point.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        downloadManager = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver is registered on the activity rather than the fragment, so onDestroy must
        // unregister it from that same activity.
        requireActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        if (getArguments() != null) {
            from = getArguments().getInt("from");
            // Keys absent from the Bundle give 0 from getInt and null from getSerializable, so
            // newInstance(3) leaves position at 0 and module and topic at null.
            position = getArguments().getInt("position");
            module = (Module) getArguments().getSerializable("module");
            topic = (Topic) getArguments().getSerializable("topic");
            // Both branches enable the options menu, so every fragment created with arguments adds
            // items through onCreateOptionsMenu.
            if(from!=16&&from!=17){
                setHasOptionsMenu(true);
            }
            else{
                setHasOptionsMenu(true);
            }
        }

        // getDimension already returns pixels and applyDimension with COMPLEX_UNIT_PX returns the
        // value unchanged, so each margin is just that pixel size cut to an int, for example 63.5
        // becomes 63.
        marginDecorationList = new MarginDecorationList((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_24), getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_16), getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_24), getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_64), getResources().getDisplayMetrics()));

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps requireActivity valid, since the fragment is
        // still attached during onDestroy.
        EventBus.getDefault().unregister(this);
        requireActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**creamos el layout para esta fracción*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");

        // The layout must contain list, progressBar, shimmer_view_container and empty_content, and
        // empty_content must contain empty_text; the fields are read from those ids.
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView= view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progressBar);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        empty_content = view.findViewById(R.id.empty_content);
        empty_text = empty_content.findViewById(R.id.empty_text);

        // The list's own size does not depend on its items, so RecyclerView can skip a full layout
        // pass when items change.
        recyclerView.setHasFixedSize(true);

        // LandingAnimator with an OvershootInterpolator of tension 6 makes items overshoot as they
        // land, over the 500 ms add and remove durations set next.
        LandingAnimator anim = new LandingAnimator(new OvershootInterpolator(6f));
        recyclerView.setItemAnimator(anim);
        recyclerView.getItemAnimator().setAddDuration(DEFAULT_CHILD_ANIMATION_DURATION);
        recyclerView.getItemAnimator().setRemoveDuration(DEFAULT_CHILD_ANIMATION_DURATION);

        // Maps from to an adapter: 1 menu, 2 news, 3 history, 4 classifications, 6 modules, 7
        // payments, 15 pushes, 16 and 17 topics, 23 terms, 24 codes, 25 documents, 26 siglas, 27
        // sizes, 31 weights. Each case starts the first load with a 1000 ms delay; a from value
        // not listed gets no adapter and no load.
        switch (from){

            case 1:
                // The menu list uses a divider instead of the margin decoration, and the news list
                // gets no decoration.
                recyclerView.addItemDecoration(new DividerDecoration(App.getContext()));
                recyclerView.setAdapter(new RVA_Menu(new ArrayList<>(),mListener_menu));
                getData(DELAY_1000);
                break;
            case 2:
                recyclerView.setAdapter(new RVA_News(new ArrayList<>(),mListener_news));
                getData(DELAY_1000);
                break;
            case 3:
                recyclerView.setAdapter(new RVA_Historico(new ArrayList<>(),mListener_historico));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 4:
                recyclerView.setAdapter(new RVA_Classification(new ArrayList<>(),mListener_clasificaciones));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 16:
            case 17:
                recyclerView.setAdapter(new RVA_Topics(new ArrayList<>(),from,mListener_topics));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 6:
                recyclerView.setAdapter(new RVA_Modules(new ArrayList<>(),mListener_modules));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 7:
                recyclerView.setAdapter(new RVA_Payments(new ArrayList<>(),mListener_payments));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 15:
                recyclerView.setAdapter(new RVA_Pushs(new ArrayList<>(),mListener_pushs));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 25:
                recyclerView.setAdapter(new RVA_Documents(new ArrayList<>(),from,mListener_docs));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 23:
                recyclerView.setAdapter(new RVA_Terms(new ArrayList<>(),from,mListener_terms));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 26:
                recyclerView.setAdapter(new RVA_Siglas(new ArrayList<>(),from,mListener_siglas));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 24:
                recyclerView.setAdapter(new RVA_Codes(new ArrayList<>(),from,mListener_codes));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 27:
                recyclerView.setAdapter(new RVA_Sizes(new ArrayList<>(),from,mListener_sizes));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
            case 31:
                recyclerView.setAdapter(new RVA_Weights(new ArrayList<>(),from,mListener_weights));
                recyclerView.addItemDecoration(marginDecorationList);
                getData(DELAY_1000);
                break;
        }
        return view;
    }

    /**
     * Turns this fragment into the topics list of the module User.getInstance().getModule(15)
     * returns. It swaps in a new RVA_Topics adapter and reloads through renew, which clears the
     * adapter and calls getData with a 500 ms delay. The view must already exist.
     */
    public void onlyOne(){
        from = 16;
        module= User.getInstance().getModule(15);
        recyclerView.setAdapter(new RVA_Topics(new ArrayList<>(),from,mListener_topics));
        renew();
    }

    /**
     * Reuses the open dialog and only changes its message when one exists. The dialog cannot be
     * cancelled by the user, so only hideProgressDialog closes it.
     */
    public void showProgressDialog(int text_id) {
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(getString(text_id));
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide then dismiss closes the dialog, and setting the field to null makes the next
            // showProgressDialog build a new one.
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            mProgressDialog =null;
        }
    }

    /**
     * Sets loading first so menu and search handlers are blocked at once. The menu list (from 1)
     * uses the ProgressBar; every other list uses the shimmer placeholder.
     */
    public void showLoading(){
        loading = true;
        if(from != 1){
            progressBar.setVisibility(View.GONE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        }
        else{
            progressBar.setVisibility(View.VISIBLE);
            shimmerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both indicators whichever was shown, then clears loading so refresh and search work
     * again.
     */
    public void hideLoading(){
        progressBar.setVisibility(View.GONE);
        shimmerContainer.stopShimmer();
        shimmerContainer.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Picks the empty message from from; several lists share the no_modules text. A from value
     * with no case keeps whatever text the view already had before it is shown.
     */
    public void showEmpty(){
        switch (from){
            case 1:
                empty_text.setText(getText(R.string.no_modules));
                break;
            case 2:
                empty_text.setText(getText(R.string.no_news));
                break;
            case 3:
                empty_text.setText(getText(R.string.no_historical));
                break;
            case 4:
                empty_text.setText(getText(R.string.no_rank));
                break;
            case 16:
            case 17:
                empty_text.setText(getText(R.string.no_topics));
                break;
            case 6:
            case 7:
            case 23:
            case 26:
            case 24:
            case 27:
                empty_text.setText(getText(R.string.no_modules));
                break;
            case 15:
                empty_text.setText(getText(R.string.no_pushs));
                break;
            case 25:
                empty_text.setText(getText(R.string.no_modules));
                break;
            case 31:
                empty_text.setText(getText(R.string.no_modules));
                break;
            default:
                break;
        }
        empty_content.setVisibility(View.VISIBLE);
    }

    private void hideEmpty(){
        empty_content.setVisibility(View.GONE);
    }

    /**
     * Starts a load: hides the empty view and shows loading at once. With no signed-in user it
     * only hides loading, so no empty view appears. Otherwise it gets a fresh ID token and then
     * the messaging token before the switch on from. A failure in either token step only hides
     * loading. For the Utils task cases this method never calls hideLoading itself; the task
     * receives the fragment and the list.
     */
    private void getData(int delay){
        hideEmpty();
        showLoading();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            // getIdToken(true) forces a token refresh from the server on every load rather than
            // reusing a cached token.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(final GetTokenResult result) {
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(final String fcm_token) {
                            switch (from){
                                case 1:
                                    // Task listeners run on the main thread by default, so new
                                    // Handler() here binds to the main looper and the delayed work
                                    // also runs on it.
                                    new Handler().postDelayed(() -> new Utils.GetModules(FRAG_LIST.this,recyclerView,from,result.getToken(),fcm_token).execute(), delay);
                                    // Only the menu list checks the newsletter, 2500 ms after the
                                    // load starts; canShow receives whether
                                    // User.getInstance().mailing_accept equals "1", so that field
                                    // must not be null.
                                    new Handler().postDelayed(() -> {
                                        if(NewsLetterLogic.getInstance().canShow(User.getInstance().mailing_accept.equals("1"))){
                                            showMyDialog(Utils.DIALOG.NEWSLETTER_DIALOG, getText(R.string.alert_newsletter_title).toString(), getText(R.string.alert_newsletter_text).toString(), false, null, getText(R.string.alert_newsletter_ok).toString(), getText(R.string.alert_newsletter_ko).toString());
                                        }
                                    }, 2500);
                                    break;
                                case 2:
                                    new Handler().postDelayed(() -> new Utils.GetNews(FRAG_LIST.this,recyclerView,result.getToken(),fcm_token).execute(), delay);
                                    break;
                                case 3:
                                    // The history task also gets the current language from
                                    // LocaleHelper as its execute argument.
                                    new Handler().postDelayed(() -> new Utils.GetTests_ANTIC(FRAG_LIST.this,recyclerView,result.getToken(),fcm_token).execute(LocaleHelper.getLanguage(App.getContext())), delay);
                                    break;
                                case 4:
                                    // The classification task gets position from the arguments and
                                    // interval from the FILTER dialog, so a filter change followed
                                    // by renew reloads with the new interval.
                                    new Handler().postDelayed(() -> new Utils.GetClassifications(FRAG_LIST.this,recyclerView,from,result.getToken(),fcm_token).execute(position,interval), delay);
                                    break;
                                case 16:
                                    // from 16 loads the topics of module with GetTopics and from
                                    // 17 with GetTopicsPreview; both read the module field at the
                                    // moment the delayed task runs.
                                    new Handler().postDelayed(() -> new Utils.GetTopics(FRAG_LIST.this,recyclerView,module,result.getToken(),fcm_token).execute(), delay);
                                    break;
                                case 17:
                                    new Handler().postDelayed(() -> new Utils.GetTopicsPreview(FRAG_LIST.this,recyclerView,module,result.getToken(),fcm_token).execute(), delay);
                                    break;
                                case 6:
                                    new Handler().postDelayed(() -> new Utils.GetModules(FRAG_LIST.this,recyclerView,from,result.getToken(),fcm_token).execute(), delay);
                                    break;
                                case 7:
                                    new Handler().postDelayed(() -> new Utils.GetPayments(FRAG_LIST.this,recyclerView,result.getToken(),fcm_token).execute(), delay);
                                    break;
                                case 15:
                                    new Handler().postDelayed(() -> new Utils.GetPushs(FRAG_LIST.this,recyclerView,result.getToken(),fcm_token).execute(), delay);
                                    break;
                                case 23:
                                    new Handler().postDelayed(() -> {
                                        // Term list load. Each array element is converted with
                                        // Gson into an ExtraTerm; an element that throws
                                        // JSONException is skipped and the loop goes on, so 3
                                        // elements with one bad one give 2 items. The adapter is
                                        // only updated if it is still RVA_Terms. A failed or empty
                                        // response shows the empty view, and hideLoading runs in
                                        // every case.
                                        App.getJSON().getTerms(recyclerView.getContext(), (success, response, error) -> {
                                            ArrayList<ExtraTerm> items= new ArrayList<>();
                                            // success is checked first, so response is not read
                                            // when the request failed. An array whose elements all
                                            // fail to parse still counts as non-empty: the adapter
                                            // gets an empty list and no empty view is shown.
                                            if(success&&response.length()>0){
                                                for (int i=0;i<response.length();i++){
                                                    try {
                                                        JSONObject obj = response.getJSONObject(i);
                                                        items.add(new Gson().fromJson(obj.toString(), ExtraTerm.class));
                                                        Log.e(TAG,response.get(i).toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if(recyclerView.getAdapter() instanceof RVA_Terms){
                                                    ((RVA_Terms)recyclerView.getAdapter()).update(items);
                                                }
                                            }
                                            else{
                                                showEmpty();
                                            }
                                            hideLoading();
                                        });
                                    }, delay);
                                    break;
                                case 24:
                                    new Handler().postDelayed(() -> {
                                        // Same parse-and-update flow as the term list, with
                                        // ExtraCode items and the RVA_Codes adapter.
                                        App.getJSON().getCodes(recyclerView.getContext(), (success, response, error) -> {
                                            ArrayList<ExtraCode> items= new ArrayList<>();
                                            if(success&&response.length()>0){
                                                for (int i=0;i<response.length();i++){
                                                    try {
                                                        JSONObject obj = response.getJSONObject(i);
                                                        items.add(new Gson().fromJson(obj.toString(), ExtraCode.class));
                                                        Log.e(TAG,response.get(i).toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if(recyclerView.getAdapter() instanceof RVA_Codes){
                                                    ((RVA_Codes)recyclerView.getAdapter()).update(items);
                                                }
                                            }
                                            else{
                                                showEmpty();
                                            }
                                            hideLoading();
                                        });
                                    }, delay);
                                    break;
                                case 27:
                                    new Handler().postDelayed(() -> {
                                        // Same parse-and-update flow as the term list, with
                                        // ExtraSize items and the RVA_Sizes adapter.
                                        App.getJSON().getSizes(recyclerView.getContext(), (success, response, error) -> {
                                            ArrayList<ExtraSize> items= new ArrayList<>();
                                            if(success&&response.length()>0){
                                                for (int i=0;i<response.length();i++){
                                                    try {
                                                        JSONObject obj = response.getJSONObject(i);
                                                        items.add(new Gson().fromJson(obj.toString(), ExtraSize.class));
                                                        Log.e(TAG,response.get(i).toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if(recyclerView.getAdapter() instanceof RVA_Sizes){
                                                    ((RVA_Sizes)recyclerView.getAdapter()).update(items);
                                                }
                                            }
                                            else{
                                                showEmpty();
                                            }
                                            hideLoading();
                                        });
                                    }, delay);
                                    break;
                                case 26:
                                    new Handler().postDelayed(() -> {
                                        // Same parse-and-update flow as the term list, with
                                        // ExtraSigla items and the RVA_Siglas adapter.
                                        App.getJSON().getSiglas(recyclerView.getContext(), (success, response, error) -> {
                                            ArrayList<ExtraSigla> items= new ArrayList<>();
                                            if(success&&response.length()>0){
                                                for (int i=0;i<response.length();i++){
                                                    try {
                                                        JSONObject obj = response.getJSONObject(i);
                                                        items.add(new Gson().fromJson(obj.toString(), ExtraSigla.class));
                                                        Log.e(TAG,response.get(i).toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if(recyclerView.getAdapter() instanceof RVA_Siglas){
                                                    ((RVA_Siglas)recyclerView.getAdapter()).update(items);
                                                }
                                            }
                                            else{
                                                showEmpty();
                                            }
                                            hideLoading();
                                        });
                                    }, delay);
                                    break;
                                case 25:
                                    new Handler().postDelayed(() -> {
                                        // The user and mListener_docs are checked again after the
                                        // delay; if the user signed out or the fragment detached
                                        // in the meantime, nothing is listed and the loading state
                                        // set at the start is left as it is.
                                        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                                            if(mListener_docs!=null){

                                                // Create a storage reference from our app
                                                FirebaseStorage storage = FirebaseStorage.getInstance();
                                                StorageReference storageRef = storage.getReference();
                                                // Documents live under apps/ followed by the integer
                                                // resource app_id and then /documents in the default
                                                // Storage bucket.
                                                final StorageReference listRef = storageRef.child("apps/"+getResources().getInteger(R.integer.app_id)+"/documents");
                                                Log.e(TAG, "apps/"+getResources().getInteger(R.integer.app_id)+"/documents");

                                                // listAll returns both files and sub-folders; only
                                                // getItems is used below, so files in sub-folders
                                                // are not shown.
                                                Task listTask = listRef.listAll();

                                                // The list and the counter are created fresh for
                                                // each load and shared by all the callbacks of that
                                                // load.
                                                final ArrayList<ExtraDoc> documents_array = new ArrayList<>();
                                                counter_docs =0;

                                                listTask.addOnSuccessListener(new OnSuccessListener<ListResult>() {
                                                    @Override
                                                    public void onSuccess(final ListResult listResult) {
                                                        Log.e(TAG, "size: " + listResult.getItems().size());
                                                        // Zero files ends the load with the empty view.
                                                        if (listResult.getItems().size() < 1) {
                                                            hideLoading();
                                                            showEmpty();
                                                        } else {
                                                            // Each file needs two async steps, download URL and
                                                            // then metadata, and the callbacks can finish in any
                                                            // order. counter_docs counts finished metadata
                                                            // callbacks; when it equals size the list is sorted
                                                            // and handed to the adapter. With 3 files the third
                                                            // finished callback, whichever file it is, triggers
                                                            // the update.
                                                            final int size = listResult.getItems().size();
                                                            for (final StorageReference storage_item : listResult.getItems()) {
                                                                storage_item.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                    @Override
                                                                    public void onSuccess(final Uri uri) {
                                                                        storage_item.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                                            @Override
                                                                            public void onSuccess(StorageMetadata storageMetadata) {
                                                                                Log.e(TAG, storage_item.getName() + " -- " + storageMetadata.getContentType() + " --- " + uri.toString());
                                                                                Log.e(TAG, Utils.format.format(storageMetadata.getCreationTimeMillis()));
                                                                                Log.e(TAG, Utils.format.format(storageMetadata.getUpdatedTimeMillis()));
                                                                                Log.e(TAG, storageMetadata.getSizeBytes() + " bytes");

                                                                                Context context;
                                                                                if(getContext()!=null){
                                                                                    context = getContext();
                                                                                }
                                                                                else context = App.getContext();
                                                                                // Same path and name that downloadFile writes to, so
                                                                                // downloaded is true when the file is already on the
                                                                                // device.
                                                                                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), storageMetadata.getName());
                                                                                Log.e(TAG, file.getAbsolutePath());
                                                                                boolean downloaded = false;
                                                                                if(file.exists()){
                                                                                    Log.e(TAG, "LO TENEMOS!!!!");
                                                                                    downloaded = true;
                                                                                }
                                                                                counter_docs++;

                                                                                // On the last callback the current document is added
                                                                                // before sorting, so it is part of the list the
                                                                                // adapter receives.
                                                                                if(counter_docs==size){
                                                                                    documents_array.add(new ExtraDoc(storageMetadata.getName(), storageMetadata.getContentType(), storageMetadata.getCreationTimeMillis(), storageMetadata.getSizeBytes(), uri,downloaded));
                                                                                    // Comparing t1 with extraDoc reverses the usual
                                                                                    // order, so newer creation times come first:
                                                                                    // timestamps 200 and 100 sort as 200, 100.
                                                                                    Collections.sort(documents_array, (extraDoc, t1) -> {
                                                                                        return Long.compare(t1.timestamp_creation, extraDoc.timestamp_creation);
                                                                                    });
                                                                                    hideLoading();
                                                                                    if(recyclerView.getAdapter() instanceof RVA_Documents){
                                                                                        ((RVA_Documents)recyclerView.getAdapter()).update(documents_array);
                                                                                    }
                                                                                }
                                                                                documents_array.add(new ExtraDoc(storageMetadata.getName(), storageMetadata.getContentType(), storageMetadata.getCreationTimeMillis(), storageMetadata.getSizeBytes(), uri,downloaded));
                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(Exception e) {
                                                                                // A metadata failure for any single file ends the
                                                                                // load with the empty view, even if other files were
                                                                                // read.
                                                                                Log.e(TAG,e.getLocalizedMessage());
                                                                                hideLoading();
                                                                                showEmpty();
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // A failed listing also ends the load with the empty
                                                        // view; the trailing underscore makes an empty
                                                        // message still visible in the log.
                                                        Log.e(TAG,e.getLocalizedMessage()+"_");
                                                        hideLoading();
                                                        showEmpty();
                                                    }
                                                });
                                            }
                                        }
                                    }, delay);
                                    break;
                                case 31:
                                    new Handler().postDelayed(() -> {
                                        App.getJSON().getWeights(recyclerView.getContext(), (success, response, error) -> {
                                            ArrayList<ExtraWeight> items= new ArrayList<>();
                                            if(success&&response.length()>0){
                                                for (int i=0;i<response.length();i++){
                                                    try {
                                                        JSONObject obj = response.getJSONObject(i);
                                                        items.add(new Gson().fromJson(obj.toString(), ExtraWeight.class));
                                                        Log.e(TAG,response.get(i).toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if(recyclerView.getAdapter() instanceof RVA_Weights){
                                                    ((RVA_Weights)recyclerView.getAdapter()).update(items);
                                                }
                                            }
                                            else{
                                                showEmpty();
                                            }
                                            hideLoading();
                                        });
                                    }, delay);
                                    break;
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed messaging-token request only stops the loading state; no
                            // empty view is shown.
                            hideLoading();
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    hideLoading();
                }
            });
        }
        else{
            hideLoading();
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so renew can touch views directly. Only
     * a "purchase" event reloads, and only for from 1, 6 and 7; all other lists ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainActivity.MessageEvent event){
        if(event!=null){
            if(event.type.equals("purchase")){
                if(from == 1 || from == 6 || from == 7){
                    renew();
                }
            }
        }
    }

    /**
     * Reloads the current list: clears the adapter through a cast to the type onCreateView chose
     * for the same from, then calls getData with a 500 ms delay. The cast must match that adapter
     * or it throws ClassCastException; a from value without a case does nothing.
     */
    private void renew(){
        switch (from){
            case 1:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Menu)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 5:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Modules)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 16:
            case 17:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Topics)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 7:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Payments)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 6:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Modules)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 3:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Historico)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 4:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Classification)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 15:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Pushs)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 2:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_News)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 24:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Codes)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 26:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Siglas)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 23:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Terms)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 25:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Documents)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 27:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Sizes)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
            case 31:
                if(recyclerView.getAdapter()!=null){
                    ((RVA_Weights)recyclerView.getAdapter()).clear();
                }
                getData(DELAY_500);
                break;
        }
    }

    @Override
    public void onPause() {
        // DATA.isVisible is static, so pausing any instance makes showMyDialog in every instance
        // store alerts instead of showing them.
        DATA.isVisible = false;
        super.onPause();
    }

    /**actualizar la activity con el ultimo estado de la app*/
    @Override
    public void onResume() {
        // Marks the fragment visible again. Only for from 1, after 500 ms, it reads every key in
        // the Paper book "pending_setTest" and sends each stored PENDING_SETTEST with
        // Utils.SetTest. Each key does its own token requests, and any failure or a missing user
        // closes the progress dialog.
        super.onResume();

        DATA.isVisible = true;
        int pending_value = DATA.pending_alert;

        Log.e(TAG, "----------> Entrem a default en valor: " + pending_value);

        new Handler().postDelayed(() -> {
            switch (from){
                case 1:
                    Log.e(TAG, "READING pending_setTest");
                    // getAllKeys returns an empty list when the book holds nothing, so the loop
                    // simply does not run.
                    List<String> pending_keys = Paper.book("pending_setTest").getAllKeys();
                    for(String key : pending_keys ){
                        Log.e(TAG, "key: "+key);
                        final PENDING_SETTEST obj_pending = Paper.book("pending_setTest").read(key);

                        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                @Override
                                public void onSuccess(final GetTokenResult result) {
                                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(final String fcm_token) {
                                            new Utils.SetTest(obj_pending,FRAG_LIST.this,result.getToken(),fcm_token).execute();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    hideProgressDialog();
                                }
                            });
                        }
                        else{
                            hideProgressDialog();
                        }
                    }
                    break;
                    default:
                break;
            }
        }, DELAY_500);

    }

    /**creamos un menu*/
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        // Builds the toolbar per list. Most cases clear the menu first. 2, 3, 6, 7 and 15 add a
        // reload icon, 4 adds a filter icon and a reload icon, and the search lists inflate
        // menu_search and wire its update and search items. Every reload handler returns false
        // while loading; otherwise it calls renew and returns true.
        switch (from){
            case 2:
            case 3:
                menu.clear();
                // menu.add with id 0, order 0 and no title gives an icon-only item; the click
                // listener, not the id, tells these items apart.
                MenuItem settingsItem1 = menu.add(0, 0, 0,null);
                settingsItem1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItem1.setIcon(R.drawable.ic_reload);
                settingsItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });
                break;
            case 4:
                menu.clear();
                MenuItem settingsItem2 = menu.add(0, 0, 0,null);
                settingsItem2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItem2.setIcon(R.drawable.ic_action_filter);
                settingsItem2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The four filter entries are listed in the order of filter_semanal,
                        // filter_mensual, filter_anual and filter_origen. The clicked index comes
                        // back through onDialogItemClick as interval and triggers renew.
                        if(!loading) {
                            ArrayList<String> elements = new ArrayList<>();
                            elements.add(getString(R.string.filter_semanal));
                            elements.add(getString(R.string.filter_mensual));
                            elements.add(getString(R.string.filter_anual));
                            elements.add(getString(R.string.filter_origen));
                            // The FILTER dialog has no text and only a cancel button; picking an
                            // entry is reported through onDialogItemClick.
                            showMyDialog(Utils.DIALOG.FILTER, getString(R.string.filter_title), null, false, elements, null, getString(R.string.cancel));
                        }
                        else return false;
                        return true;
                    }
                });

                MenuItem settingsItem3 = menu.add(0, 0, 0,null);
                settingsItem3.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItem3.setIcon(R.drawable.ic_reload);
                settingsItem3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });
                break;
            case 7:
            case 6:
            case 15:
                menu.clear();
                MenuItem settingsItem4 = menu.add(0, 0, 0,null);
                settingsItem4.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItem4.setIcon(R.drawable.ic_reload);
                settingsItem4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });
                break;
            case 17:
            case 16:
                menu.clear();

                // menu_search must define action_update and action_search, because findItem
                // returns null for a missing id and the next calls would throw.
                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateTopics = menu.findItem(R.id.action_update);
                settingsItemUpdateTopics.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateTopics.setIcon(R.drawable.ic_reload);
                settingsItemUpdateTopics.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemTopics = menu.findItem(R.id.action_search);
                // COLLAPSE_ACTION_VIEW lets the search field fold back into its icon when closed.
                menuItemTopics.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                // The menu resource must declare the androidx SearchView as the action view class,
                // or this cast throws ClassCastException.
                SearchView searchViewTopics = (SearchView) menuItemTopics.getActionView();
                searchViewTopics.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submit is not handled, so the default action runs; filtering happens on
                        // every text change instead.
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Filters only when the adapter has the matching type and no load is
                        // running, and returns true in that case; in every other case it returns
                        // false.
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Topics){
                                if(!loading) {
                                    ((RVA_Topics)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Topics)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });

                break;
            case 31:
                menu.clear();

                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateWeights = menu.findItem(R.id.action_update);
                settingsItemUpdateWeights.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateWeights.setIcon(R.drawable.ic_reload);
                settingsItemUpdateWeights.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemWeights = menu.findItem(R.id.action_search);
                menuItemWeights.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchViewWeights = (SearchView) menuItemWeights.getActionView();
                searchViewWeights.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Weights){
                                if(!loading) {
                                    ((RVA_Weights)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Weights)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });

                break;
            case 23:
                menu.clear();

                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateTerms = menu.findItem(R.id.action_update);
                settingsItemUpdateTerms.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateTerms.setIcon(R.drawable.ic_reload);
                settingsItemUpdateTerms.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemTerms = menu.findItem(R.id.action_search);
                menuItemTerms.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchViewTerms = (SearchView) menuItemTerms.getActionView();
                searchViewTerms.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Terms){
                                if(!loading) {
                                    ((RVA_Terms)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Terms)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });

                break;
            case 24:
                menu.clear();

                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateCodes = menu.findItem(R.id.action_update);
                settingsItemUpdateCodes.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateCodes.setIcon(R.drawable.ic_reload);
                settingsItemUpdateCodes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemCodes = menu.findItem(R.id.action_search);
                menuItemCodes.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchViewCodes = (SearchView) menuItemCodes.getActionView();
                searchViewCodes.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Codes){
                                if(!loading) {
                                    ((RVA_Codes)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Codes)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });

                break;
            case 26:
                menu.clear();

                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateSiglas = menu.findItem(R.id.action_update);
                settingsItemUpdateSiglas.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateSiglas.setIcon(R.drawable.ic_reload);
                settingsItemUpdateSiglas.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemSiglas = menu.findItem(R.id.action_search);
                menuItemSiglas.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchViewSiglas = (SearchView) menuItemSiglas.getActionView();
                searchViewSiglas.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Siglas){
                                if(!loading) {
                                    ((RVA_Siglas)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Siglas)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });
                break;
            case 25:
                menu.clear();

                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateDocs = menu.findItem(R.id.action_update);
                settingsItemUpdateDocs.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateDocs.setIcon(R.drawable.ic_reload);
                settingsItemUpdateDocs.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemDocs = menu.findItem(R.id.action_search);
                menuItemDocs.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchViewDocs = (SearchView) menuItemDocs.getActionView();
                searchViewDocs.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Documents){
                                if(!loading) {
                                    ((RVA_Documents)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Documents)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });
                break;
            case 27:
                menu.clear();

                inflater.inflate(R.menu.menu_search, menu);

                MenuItem settingsItemUpdateSizes = menu.findItem(R.id.action_update);
                settingsItemUpdateSizes.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItemUpdateSizes.setIcon(R.drawable.ic_reload);
                settingsItemUpdateSizes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });

                MenuItem menuItemSizes = menu.findItem(R.id.action_search);
                menuItemSizes.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchViewSizes = (SearchView) menuItemSizes.getActionView();
                searchViewSizes.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(recyclerView.getAdapter()!=null){
                            if(recyclerView.getAdapter() instanceof RVA_Sizes){
                                if(!loading) {
                                    ((RVA_Sizes)recyclerView.getAdapter()).filterList(newText);
                                    ((RVA_Sizes)recyclerView.getAdapter()).getFilterCount();
                                }
                                else return false;
                                return true;
                            }
                        }
                        return false;
                    }
                });
                break;
            // The menu list does not clear the menu, so its reload icon is added next to whatever
            // items the host already put there.
            case 1:
                MenuItem settingsItem13 = menu.add(0, 0, 0,null);
                settingsItem13.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                settingsItem13.setIcon(R.drawable.ic_reload);
                settingsItem13.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(!loading) renew();
                        else return false;
                        return true;
                    }
                });
                break;
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**cuando la activity esta creada(preparada para cargar de fondo)*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**funcion para guardar el estado de la actividad*/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a dialog only while DATA.isVisible is true. Otherwise it keeps just the alert id in
     * DATA.pending_alert and drops the title, text and buttons. The alert id doubles as the
     * fragment tag and comes back in every FRAG_DIALOG callback, which is how
     * onDialogPositiveClick and the others know what to do.
     */
    public void showMyDialog(int alert, String title, String text, boolean is_dialog_info, ArrayList<String> items, String action1, String action2){
        if (DATA.isVisible) {
            FRAG_DIALOG alert_dialog = FRAG_DIALOG.newInstance(alert, title, text, is_dialog_info, items, action1, action2);
            // Not cancelable, so the back key and outside taps cannot close it; only a button or
            // list item does, and each of those reports back through a callback.
            alert_dialog.setCancelable(false);
            alert_dialog.setListener(FRAG_LIST.this);
            // The child fragment manager ties the dialog to this fragment rather than to the
            // activity.
            alert_dialog.show(getChildFragmentManager(), String.valueOf(alert));
            // Showing the newsletter dialog is recorded with NewsLetterLogic so that canShow can
            // take it into account next time.
            if(alert == Utils.DIALOG.NEWSLETTER_DIALOG){
                NewsLetterLogic.getInstance().setShown();
            }
        }
        else {
            DATA.pending_alert = alert;
        }
    }

    /**funcion para abrir dialogos de alerta*/
    @Override
    public void onDialogPositiveClick(int dialog) {
        // Handles the positive button of each dialog by its alert id; ids not listed, such as
        // PRO_ERROR or TEST_0, only close the dialog.
        Log.e(TAG, "dialog:" + dialog);
        switch (dialog){
            case Utils.DIALOG.MODULE_ERROR:
            case Utils.DIALOG.EXPIRE_SOON:
            case Utils.DIALOG.EXPIRE_SOON_OFFER:
                // Builds the payment URL by formatting R.string.url_pagos with a fixed string,
                // module.id and the user's email, then opens it with request code from. module
                // must be non-null here.
                String payment_url=String.format(Locale.getDefault(), getString(R.string.url_pagos), "icorreos", module.id, User.getInstance().email);
                Log.e(TAG, payment_url);
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payment_url)), from);
                break;
            case Utils.DIALOG.NEWSLETTER_DIALOG:
                // Accepting the newsletter sends SetMailingDialog with "true" once both tokens
                // arrive; failures in either step are ignored.
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(final GetTokenResult result) {
                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(final String fcm_token) {
                                    new Utils.SetMailingDialog("true",FRAG_LIST.this,result.getToken(),fcm_token).execute();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }
                break;
            // Opens the selected document from the same local path used for the download, with its
            // stored type as the MIME type.
            case Utils.DIALOG.FILE_DOWNLOADED:
                Context context;
                if(getContext()!=null){
                    context = getContext();
                }
                else context = App.getContext();
                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), selected_extradoc.name);
                openFile(context,file,selected_extradoc.type);
                break;
            // Starts the download of the selected document from the URI saved when the list was
            // loaded.
            case Utils.DIALOG.FILE_NOT_DOWNLOADED:
                Context context_2;
                if(getContext()!=null){
                    context_2 = getContext();
                }
                else context_2 = App.getContext();
                downloadFile(context_2,selected_extradoc.name,selected_extradoc.type,selected_extradoc.uri.toString());

                break;
            // Opens the module's topics with from 16 and request code REQUEST_TEST_FROM_MODULES;
            // nothing happens when module is null.
            case Utils.DIALOG.EXPERIMENTAL_CAN:
                if(module!=null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("module",module);
                    bundle.putInt("from",16);
                    Intent intent = new Intent(getActivity(),CollapsingTopicsActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Utils.REQUEST_TEST_FROM_MODULES);
                }
                break;
            // Each store link first tries a market: URI restricted to the com.android.vending
            // package. If no activity can handle it, startActivity throws
            // ActivityNotFoundException and the https store page is opened instead.
            case Utils.DIALOG.TRANSFER_ICNP:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.lorrolio.apps.iopos.icnp"));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorrolio.apps.iopos.icnp")));
                }
                break;
            case Utils.DIALOG.TRANSFER_IMOSSOS:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.lorrolio.apps.iopos.imossos"));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorrolio.apps.iopos.imossos")));

                }
                break;
            case Utils.DIALOG.TRANSFER_IGUB:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.lorrolio.apps.iopos.igub"));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorrolio.apps.iopos.igub")));

                }
                break;
            case Utils.DIALOG.TRANSFER_IPOL:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.lorrolio.apps.iopos.ipol"));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorrolio.apps.iopos.ipol")));

                }
                break;
            // Opens the preview topic list with from 17 and request code 17; when that activity
            // returns RESULT_OK, onActivityResult opens the payment URL.
            case Utils.DIALOG.MODULE_ERROR_OFFER:
            case Utils.DIALOG.MODULE_ERROR_SHOW_PREVIEW: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                bundle.putInt("from", 17);
                Intent intent = new Intent(getActivity(), CollapsingTopicsActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 17);
                break;
            }
            // Renewal uses the same payment URL format as the module error case.
            case Utils.DIALOG.MODULE_ERROR_RENEW:
            case Utils.DIALOG.MODULE_ERROR_RENEW_OFFER:
                String renew_url=String.format(Locale.getDefault(), getString(R.string.url_pagos), "icorreos", module.id, User.getInstance().email);
                Log.e(TAG, renew_url);
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(renew_url)), from);
                break;
            // Starts the test that checkBeforeStartTest kept in the test field.
            case Utils.DIALOG.TEST_10:
                startTest(test);
                break;
            // Opens the URL stored in R.string.libros_url, with request code from.
            case Utils.DIALOG.LIBROS:
                String libros = getString(R.string.libros_url);
                Log.e(TAG, libros);
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(libros)), from);
                break;
        }
    }

    /**funcion para cancelar un dialogo*/
    @Override
    public void onDialogNegativeClick(int dialog) {
        // Handles the negative button: the newsletter is postponed with renewDelay; an expiry
        // warning still opens the module's topics; FILE_DOWNLOADED deletes the local file; TEST_10
        // drops the held test.
        switch (dialog){
            case Utils.DIALOG.NEWSLETTER_DIALOG:
                NewsLetterLogic.getInstance().renewDelay();
                break;
            case Utils.DIALOG.EXPIRE_SOON:
            case Utils.DIALOG.EXPIRE_SOON_OFFER:
                if(module!=null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("module", module);
                    bundle.putInt("from", 16);
                    Intent intent = new Intent(getActivity(), CollapsingTopicsActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Utils.REQUEST_TEST_FROM_MODULES);
                }
                break;
            case Utils.DIALOG.FILE_DOWNLOADED:
                Context context;
                if(getContext()!=null){
                    context = getContext();
                }
                else context = App.getContext();
                // Same path the document was downloaded to, so deleteDocument removes exactly that
                // file.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), selected_extradoc.name);
                deleteDocument(file);
                break;
            case Utils.DIALOG.TEST_10:
                test = null;
                break;
        }
    }

    /**funcion para abrir dialogos de alerta*/
    @Override
    public void onDialogItemClick(int dialog, int position) {
        // Handles list picks. FILTER stores interval and reloads. The test settings form a chain:
        // TEST_M stores the mode and shows TEST_Q, TEST_Q stores the count and shows TEST_T, and
        // TEST_T stores the minutes and generates the test. Positions 1, 2 and 0 give TRAINING, 50
        // questions and 5 minutes. topic and module must be set.
        switch (dialog){
            case Utils.DIALOG.FILTER:
                interval = position;
                renew();
                break;
            case Utils.DIALOG.TEST_Q: {
                // The items of the TEST_Q dialog are listed in the same order as n_questions, so
                // the picked position indexes it directly.
                t_q = n_questions[position];
                Log.e("questions",t_q+".");
                ArrayList<String> items = new ArrayList<>();
                // Five time items matching the first five n_time values; the 9999 entry is not
                // offered in this dialog.
                items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "5"));
                items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "10"));
                items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "15"));
                items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "30"));
                items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "60"));
                showMyDialog(Utils.DIALOG.TEST_T, getText(R.string.n_minutes_title).toString(), null, false, items, null, getText(R.string.cancel).toString());
                break;
            }
            case Utils.DIALOG.TEST_T:
                t_t = n_time[position];
                Log.e("time",t_t+".");
                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(final GetTokenResult result) {
                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(final String fcm_token) {
                                    // GenerateTest gets module, topic, the three settings, the
                                    // current language and this fragment, and runs with topic.id.
                                    new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, t_m, t_q, t_t, LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null,result.getToken(),fcm_token).execute(topic.id);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    hideProgressDialog();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            hideProgressDialog();
                        }
                    });
                }
                else{
                    hideProgressDialog();
                }
                break;
            // Logging topic.id here makes a null topic fail before the dialog chain starts.
            case Utils.DIALOG.TEST_M:
                t_m = n_modes[position];
                Log.e("mode",t_m+".");
                Log.e("TOPIC ID", topic.id);

                ArrayList<String> items = new ArrayList<>();
                items.add(String.format(Locale.getDefault(), getString(R.string.questions), "10"));
                items.add(String.format(Locale.getDefault(), getString(R.string.questions), "25"));
                items.add(String.format(Locale.getDefault(), getString(R.string.questions), "50"));
                items.add(String.format(Locale.getDefault(), getString(R.string.questions), "75"));
                showMyDialog(Utils.DIALOG.TEST_Q, getText(R.string.n_questions_title).toString(), null, false, items, null, getText(R.string.cancel).toString());
                break;
        }
    }

    /**funcion para iniciar un test*/
    private void startTest(Test test){
        // The Test object is passed whole as a Serializable extra.
        Bundle bundle = new Bundle();
        bundle.putSerializable("test", test);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        // Request code REQUEST_TEST_FROM_TOPICS makes onActivityResult pass the finished test on
        // to the host activity and close it.
        startActivityForResult(intent, Utils.REQUEST_TEST_FROM_TOPICS);
    }

    /**
     * Decides how to start a generated test. 0 questions shows the TEST_0 info dialog; 1 to 9 keep
     * the test and ask for confirmation with TEST_10; 10 or more start at once. A test with 7
     * questions therefore waits for the positive button, which calls startTest.
     */
    public void checkBeforeStartTest(Test test){
        if(test.getQuestions().size()==0){
            showMyDialog(Utils.DIALOG.TEST_0, getText(R.string.alert_test_title).toString(), getText(R.string.alert_test_0_text).toString(), true, null, getText(R.string.alert_test_0_ok).toString(), null);
        }
        else if(test.getQuestions().size()<10){
            this.test = test;
            showMyDialog(Utils.DIALOG.TEST_10, getText(R.string.alert_test_title).toString(), getText(R.string.alert_test_10_text).toString(), false, null, getText(R.string.alert_test_10_ok).toString(), getText(R.string.alert_test_10_ko).toString());
        }
        else{
            startTest(test);
        }
    }

    /**
     * Menu tap. The module is read again from User by item.id_module and stored in the field,
     * because later dialog callbacks use it for payment URLs and topic lists. Type 2 modules open
     * only when User.getInstance().plus equals "1". Otherwise, a disabled module shows a book,
     * experimental, offer or preview dialog depending on beta and offer, and an enabled one shows
     * an expiry warning or opens its topics.
     */
    @Override
    public void onListFragmentInteraction(com.lorrolio.apps.igub2.objects.Menu item, int position, View v) {
        Log.e(TAG, "position " + position);
        module= User.getInstance().getModule(item.id_module);
        Log.e(TAG, module.toString());
        if(module.type==2){
            if(User.getInstance().plus.equals("1")){
                Bundle bundle = new Bundle();
                bundle.putSerializable("module",User.getInstance().getModule(item.id_module));
                bundle.putInt("from",16);
                Intent intent = new Intent(getActivity(),CollapsingTopicsActivity.class);
                intent.putExtras(bundle);
                Log.e(TAG, "------------------------------");
                Log.e(TAG, "------------------------------");
                startActivityForResult(intent, Utils.REQUEST_TEST_FROM_MODULES);
            }
            else{
                showMyDialog(Utils.DIALOG.PRO_ERROR, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
            }
        }
        else{

            if(module.enabled!=1){
                if(module.beta==1){
                    // The book dialog is chosen when the identifier contains any of the three
                    // fixed substrings; every other disabled beta module gets the
                    // EXPERIMENTAL_CANT info dialog.
                    if(module.identifier.contains("500") || module.identifier.contains("metodo") || module.identifier.contains("book"))
                        showMyDialog(Utils.DIALOG.LIBROS, getText(R.string.metodo_cant_title).toString(), getText(R.string.metodo_cant_text).toString(), false, null, getText(R.string.metodo_cant_ok).toString(), getText(R.string.metodo_cant_ko).toString());
                    else showMyDialog(Utils.DIALOG.EXPERIMENTAL_CANT, getText(R.string.experi_cant_title).toString(), getText(R.string.experi_cant_text).toString(), true, null, getText(R.string.experi_cant_ok).toString(), null);
                }
                else{
                    if(module.offer==1){
                        showMyDialog(Utils.DIALOG.MODULE_ERROR_OFFER, getText(R.string.alert_module_error_offer_title).toString(), module.getOffer_title(), false, null, getText(R.string.alert_module_error_offer_ok).toString(), getText(R.string.alert_module_error_offer_ko).toString());
                    }
                    else showMyDialog(Utils.DIALOG.MODULE_ERROR_SHOW_PREVIEW, getText(R.string.alert_module_error_title).toString(), getText(R.string.alert_module_error).toString(), false, null, getText(R.string.alert_module_error_ok_new).toString(), getText(R.string.alert_module_error_ko).toString());
                }
            }
            else{
                // The distance from the expiry time is taken in both directions. Expiry 2 days
                // ahead gives about -2 days, and its absolute value 2 is below 4, so the warning
                // shows; expiry 5 days ago gives 5 and does not. toDays truncates, so 3.9 days
                // count as 3.
                long diff = System.currentTimeMillis()-module.getExpired_at();
                if(Math.abs(TimeUnit.MILLISECONDS.toDays(diff))<4){
                    if(module.offer==1){
                        showMyDialog(Utils.DIALOG.EXPIRE_SOON_OFFER, getText(R.string.exsoon_offer_title).toString(), String.format(Locale.getDefault(),getText(R.string.exsoon_offer_text).toString(), module.getOffer_title()), false, null, getText(R.string.exsoon_offer_ok).toString(), getText(R.string.exsoon_offer_ko).toString());
                    }
                    else showMyDialog(Utils.DIALOG.EXPIRE_SOON, getText(R.string.exsoon_title).toString(), getText(R.string.exsoon_text).toString(), false, null, getText(R.string.exsoon_ok).toString(), getText(R.string.exsoon_ko).toString());
                }
                else{

                    // Enabled beta modules ask first with EXPERIMENTAL_CAN, except the one module
                    // whose identifier matches exactly; that one and all non-beta modules open
                    // their topics straight away.
                    if(module.beta==1 && !module.identifier.equals("iopos.gub.elmetodoa")) showMyDialog(Utils.DIALOG.EXPERIMENTAL_CAN, getText(R.string.experi_can_title).toString(), getText(R.string.experi_can_text).toString(), false, null, getText(R.string.experi_can_ok).toString(), getText(R.string.experi_can_ko).toString());
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("module", User.getInstance().getModule(item.id_module));
                        bundle.putInt("from", 16);
                        Intent intent = new Intent(getActivity(), CollapsingTopicsActivity.class);
                        intent.putExtras(bundle);
                        Log.e(TAG, "------------------------------");
                        Log.e(TAG, "------------------------------");
                        startActivityForResult(intent, Utils.REQUEST_TEST_FROM_MODULES);
                    }
                }
            }
        }
    }

    /**
     * Payment taps have no action.
     */
    @Override
    public void onListFragmentInteraction(Payment item, int position) {

    }

    /**
     * Counts a view for the news item with AddView, then opens its link. Any exception, such as no
     * app to open the link or a null link that Uri.parse rejects, is caught and only printed.
     */
    @Override
    public void onListFragmentInteraction(New item, int position) {
        Log.e("NEW", item.title+" "+position);
        try{
            new Utils.AddView(null,null).execute(item.id);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * History tap. After both tokens arrive it runs Utils.GetTest with the host activity and this
     * fragment; the host must be an AppCompatActivity or the cast throws. Token failures and a
     * missing user only close the progress dialog.
     */
    @Override
    public void onListFragmentInteraction(Test item, int position) {
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(result -> FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcm_token -> {
                new Utils.GetTest((AppCompatActivity)getActivity(), this,result.getToken(),fcm_token).execute(item);
            }).addOnFailureListener(e -> {
                hideProgressDialog();
            })).addOnFailureListener(e -> hideProgressDialog());
        }
        else{
            hideProgressDialog();
        }
    }

    /**
     * Push taps have no action.
     */
    @Override
    public void onListFragmentInteraction(Push item, int position) {

    }

    /**
     * Module tap: only modules of type 1 with beta 0 react, with the renew dialog or its offer
     * variant; other modules only log.
     */
    @Override
    public void onListFragmentInteraction(Module item, int position) {
        Log.e(TAG, "position " + position);
        module= User.getInstance().getModule(item.id);

        Log.e(TAG, module.toString());
        if(module.type==1&&module.beta==0){
            if(module.offer==1){
                showMyDialog(Utils.DIALOG.MODULE_ERROR_RENEW_OFFER, getText(R.string.alert_module_error_renew_offer_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_module_error_renew_offer).toString(), module.getOffer_title()), false, null, getText(R.string.alert_module_error_renew_offer_ok).toString(), getText(R.string.alert_module_error_renew_offer_ko).toString());
            }
            else showMyDialog(Utils.DIALOG.MODULE_ERROR_RENEW, getText(R.string.alert_module_error_renew_title).toString(), getText(R.string.alert_module_error_renew).toString(), false, null, getText(R.string.alert_module_error_renew_ok).toString(), getText(R.string.alert_module_error_renew_ko).toString());
        }
    }

    /**
     * Opens NearestUserActivity with the tapped classification entry as the "nearest_user" extra.
     */
    @Override
    public void onListFragmentInteraction(Classification item, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("nearest_user", item);
        Intent intent = new Intent(getActivity(), NearestUserActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Topic tap. The from parameter shadows the field, so the adapter's value is used for the
     * bundles and the request codes. onActivityResult only runs the option-step flow for request
     * code 16, so the steps continue only when the adapter reports 16. module must be set before
     * this tap.
     */
    @Override
    public void onListFragmentInteraction(final Topic item, int from, int position) {
        Log.e("User TEST", item.title + " " + position);
        topic = item;
        // Topics of module 7 and of type 0 modules start a test at once with fixed settings: mode
        // SIMULACRE, 75 questions and 60 minutes.
        if(module.id == 7||module.type==0){
            // With no user, or when either token request fails, the progress dialog is closed and
            // no test is generated.
            if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(final GetTokenResult result) {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(final String fcm_token) {
                                new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, Test.MODE.SIMULACRE, n_questions[3], n_time[4], LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this, null,result.getToken(),fcm_token).execute(topic.id);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                hideProgressDialog();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgressDialog();
                    }
                });
            }
            else{
                hideProgressDialog();
            }
        }
        else if (module.id == 14) {
            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);

            Bundle bundlefrom = new Bundle();
            bundlefrom.putInt("from", from);
            bundlefrom.putSerializable("module",module);
            bundlefrom.putSerializable("topic",item);
            TestOptions modeOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode),true);

            // subList(0,2) takes the first two play modes and throws IndexOutOfBoundsException if
            // fewer than two are present.
            for(PlayMode m:User.getInstance().playModes.subList(0,2)) modeOptions.addOption(new TestOptions.Option(m.id,m.title,m.description, m.icon));

            bundlefrom.putSerializable("test_options",modeOptions);
            intent.putExtras(bundlefrom);
            startActivityForResult(intent, from);
        }
        else{

            // Topics flagged simulation "1" skip the options and generate a SIMULACRE test; the
            // question count and time depend on the topic id.
            if(item.simulation.equals("1")){
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(result -> FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcm_token -> {

                        if (item.id.equals("330")) {
                            // n_questions[2] is 50 questions and n_time[4] is 60.
                            new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, Test.MODE.SIMULACRE, n_questions[2], n_time[4], LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null, result.getToken(), fcm_token).execute(topic.id);
                        }
                        else if (item.id.equals("391")) {
                            // Both picks use index 1 of the paired arrays, so this topic gets 25
                            // questions with the value 5 from n_questions_time_t.
                            new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, Test.MODE.SIMULACRE, n_questions_time_q[1], n_questions_time_t[1], LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null, result.getToken(), fcm_token).execute(topic.id);
                        }
                        else new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, Test.MODE.SIMULACRE, n_questions[3], n_time[4], LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null, result.getToken(), fcm_token).execute(topic.id);
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            hideProgressDialog();
                        }
                    })).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            hideProgressDialog();
                        }
                    });
                }
                else{
                    hideProgressDialog();
                }
            }
            else{
                // Exam topics offer only the first two play modes, with the flag set to true.
                if (item.exam.equals("1")) {
                    Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                    Bundle bundlefrom = new Bundle();
                    bundlefrom.putInt("from", from);
                    bundlefrom.putSerializable("module",module);
                    bundlefrom.putSerializable("topic",item);
                    TestOptions modeOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode),true);

                    for(PlayMode m:User.getInstance().playModes.subList(0,2)) modeOptions.addOption(new TestOptions.Option(m.id,m.title,m.description, m.icon));

                    bundlefrom.putSerializable("test_options",modeOptions);
                    intent.putExtras(bundlefrom);
                    startActivityForResult(intent, from);
                }
                else{
                    // All other topics offer every play mode, each option built with an extra true
                    // argument, and the TestOptions flag set to false.
                    Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                    Bundle bundlefrom = new Bundle();
                    bundlefrom.putInt("from", from);
                    bundlefrom.putSerializable("module",module);
                    bundlefrom.putSerializable("topic",item);
                    TestOptions modeOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode),false);

                    for(PlayMode m:User.getInstance().playModes) modeOptions.addOption(new TestOptions.Option(m.id,m.title,m.description, m.icon, true));

                    bundlefrom.putSerializable("test_options",modeOptions);

                    intent.putExtras(bundlefrom);
                    startActivityForResult(intent, from);
                }
            }
        }
    }

    /**
     * Routes results by request code. Code 17 with RESULT_OK opens the payment URL.
     * REQUEST_TEST_FROM_MODULES builds a PENDING_SETTEST from the returned test.
     * REQUEST_TEST_FROM_TOPICS passes the test to the host activity and finishes it. Code 16 runs
     * the option steps. The options screens are started with request code from, so only a fragment
     * whose from is 16 reaches that step flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult: " + requestCode);
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                // module must still be the one chosen before the preview was opened, since its id
                // goes into the URL.
                String payment_url=String.format(Locale.getDefault(), getString(R.string.url_pagos), "icorreos", module.id, User.getInstance().email);
                Log.e(TAG, payment_url);
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payment_url)), from);
            }
        }
        else if(requestCode == Utils.REQUEST_TEST_FROM_MODULES){
            if (resultCode == Activity.RESULT_OK) {
                if(data!=null && data.getExtras()!=null){
                    Test test = (Test) data.getExtras().getSerializable("test");
                    if(test!=null){
                        new PENDING_SETTEST(test);
                        Log.e(TAG, test.toString());
                    }
                }
            }
        }
        else if (requestCode == Utils.REQUEST_TEST_FROM_TOPICS) {
            if (resultCode == Activity.RESULT_OK) {
                if(data!=null && data.getExtras()!=null){
                    Test test = (Test) data.getExtras().getSerializable("test");
                    if(test!=null){
                        Log.e("TEST", "topic_id: " + test.topic_id);
                        Log.e("TEST", "topic: " + test.topic_text);
                        Log.e("TEST", "n_q: " + test.number_of_questions);
                        Log.e("TEST", "mode_id: " + test.playmode_id);
                        Log.e("TEST", "total_time: " + test.total_time);
                        Log.e("TEST", "used_time: " + test.used_time);
                        Log.e("TEST", test.checkAnswers()+"_");

                        // Hands the finished test to the host as its result before finishing, so
                        // the activity that opened the host receives it.
                        if(getActivity()!=null && !getActivity().isFinishing()){
                            Intent i = new Intent();
                            Bundle b = new Bundle();
                            b.putSerializable("test",test);
                            i.putExtras(b);
                            getActivity().setResult(Activity.RESULT_OK,i);
                            getActivity().finish();
                        }
                    }
                }
                // After the first finish, isFinishing returns true, so this second finish only
                // runs when no test was passed on.
                if(getActivity()!=null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }
        else if(requestCode == 16){
            if(resultCode == Activity.RESULT_OK&&data!=null &&data.getExtras()!=null){
                // The "type" extra names the step just answered: 1 mode, 2 question count, 3
                // minutes, 4 combined questions and time. The "position" extra indexes the
                // matching array.
                int option_type = data.getExtras().getInt("type");
                data.getExtras().getBoolean("only");
                switch (option_type){
                    case 1:
                        Log.e(TAG, "GAMES");
                        // After the mode, the next step depends on module.id: 48 shows the first
                        // three question choices, 13 shows the combined choices, 14 generates a
                        // 75-question, 60-minute test, and other modules generate the same test
                        // for exam topics or show the full question choices.
                        t_m = n_modes[data.getExtras().getInt("position")];
                        if (module.id == 48) {
                            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putInt("from", from);
                            bundle.putSerializable("module",module);
                            bundle.putSerializable("topic",topic);

                            TestOptions questionOptions = new TestOptions(2, getString(R.string.n_questions_title), getString(R.string.n_questions),false);

                            // subList(0,3) keeps the first three entries of R.array.questions and
                            // needs at least three entries; the chosen position later indexes
                            // n_questions in step 2.
                            List<String> sublist = Arrays.asList(getResources().getStringArray(R.array.questions)).subList(0,3);
                            for(String s:sublist) questionOptions.addOption(new TestOptions.Option("0",s,null, null));

                            bundle.putSerializable("test_options",questionOptions);

                            intent.putExtras(bundle);
                            startActivityForResult(intent, from);
                        }
                        else if(module.id == 13){
                            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", from);
                            bundle.putSerializable("module", module);
                            bundle.putSerializable("topic",topic);

                            TestOptions questionTimeOptions = new TestOptions(4, getString(R.string.n_questions_time_title), getString(R.string.n_questions_time),false);

                            // Each entry of R.array.questions_times becomes one option; its
                            // position indexes both paired arrays in step 4, so position 2 gives
                            // 50 with 10.
                            for(String s:Arrays.asList(getResources().getStringArray(R.array.questions_times))) questionTimeOptions.addOption(new TestOptions.Option("0",s,null, null));

                            bundle.putSerializable("test_options",questionTimeOptions);

                            intent.putExtras(bundle);
                            startActivityForResult(intent, from);
                        }
                        else if (module.id == 14) {
                            if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(final GetTokenResult result) {
                                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                            @Override
                                            public void onSuccess(final String fcm_token) {
                                                new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, t_m, n_questions[3], n_time[4], LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null,result.getToken(),fcm_token).execute(topic.id);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                });
                            }
                            else{
                                hideProgressDialog();
                            }
                        }
                        else{
                            if(topic.exam.equals("1")){
                                if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                        @Override
                                        public void onSuccess(final GetTokenResult result) {
                                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                                @Override
                                                public void onSuccess(final String fcm_token) {
                                                    new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, t_m, n_questions[3], n_time[4], LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null,result.getToken(),fcm_token).execute(topic.id);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    hideProgressDialog();
                                                }
                                            });
                                        }
                                    });
                                }
                                else{
                                    hideProgressDialog();
                                }
                            }
                            else{
                                Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putInt("from", from);
                                bundle.putSerializable("module",module);
                                bundle.putSerializable("topic",topic);

                                // The full question choices come from R.array.questions, and their
                                // positions index n_questions in step 2.
                                TestOptions questionOptions = new TestOptions(2, getString(R.string.n_questions_title), getString(R.string.n_questions),false);

                                for(String s:Arrays.asList(getResources().getStringArray(R.array.questions))) questionOptions.addOption(new TestOptions.Option("0",s,null, null));

                                bundle.putSerializable("test_options",questionOptions);

                                intent.putExtras(bundle);
                                startActivityForResult(intent, from);
                            }
                        }
                        break;
                    case 2:
                        Log.e(TAG, "QUESTIONS");
                        // The NO_TIME mode skips the time screen and uses n_time[5] (9999) as the
                        // time.
                        t_q = n_questions[data.getExtras().getInt("position")];
                        if (t_m == Test.MODE.NO_TIME) {
                            t_t = n_time[5];
                            if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(final GetTokenResult result) {
                                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                            @Override
                                            public void onSuccess(final String fcm_token) {
                                                new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, t_m, t_q, t_t, LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null,result.getToken(),fcm_token).execute(topic.id);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                });
                            }
                            else{
                                hideProgressDialog();
                            }
                        }
                        else{
                            // Every mode except NO_TIME continues to the minutes step; the
                            // R.array.times positions index n_time in step 3.
                            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putInt("from", from);
                            bundle.putSerializable("module",module);
                            bundle.putSerializable("topic",topic);

                            TestOptions minuteOptions = new TestOptions(3, getString(R.string.n_minutes_title), getString(R.string.n_minutes),false);

                            for(String s:getResources().getStringArray(R.array.times)) minuteOptions.addOption(new TestOptions.Option("0",s,null, null));

                            bundle.putSerializable("test_options",minuteOptions);

                            intent.putExtras(bundle);
                            startActivityForResult(intent, from);
                        }
                        break;
                    case 3:
                        Log.e(TAG, "TIME");
                        // Position 3 gives 30 minutes; the test then uses the mode and question
                        // count stored by the earlier steps.
                        t_t = n_time[data.getExtras().getInt("position")];

                        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                @Override
                                public void onSuccess(final GetTokenResult result) {
                                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(final String fcm_token) {
                                            new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, t_m, t_q, t_t, LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null,result.getToken(),fcm_token).execute(topic.id);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            });
                        }
                        else{
                            hideProgressDialog();
                        }

                        break;
                    case 4:
                        Log.e(TAG, "QUESTIONS_TIME");
                        // The same position indexes both paired arrays, so position 1 gives 25
                        // questions and the value 5.
                        t_q_t_q = n_questions_time_q[data.getExtras().getInt("position")];
                        t_q_t_t = n_questions_time_t[data.getExtras().getInt("position")];
                        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                @Override
                                public void onSuccess(final GetTokenResult result) {
                                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(final String fcm_token) {
                                            new Utils.GenerateTest(module, topic, module.id, topic.id, topic.title, t_m, t_q_t_q, t_q_t_t, LocaleHelper.getLanguage(App.getContext()), FRAG_LIST.this,null,result.getToken(),fcm_token).execute(topic.id);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            });
                        }
                        else{
                            hideProgressDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**funcion para cuando se ha asignado el contexto*/
    @Override
    public void onAttach(Context context) {
        // Sets every listener field to this fragment. onAttach runs before onCreate and
        // onCreateView, so the adapters created there get a listener that is not null.
        super.onAttach(context);

        mListener_docs =this;
        mListener_siglas =this;
        mListener_terms =this;
        mListener_sizes =this;
        mListener_weights =this;
        mListener_codes =this;
        mListener_menu =this;
        mListener_topics =this;
        mListener_news =this;
        mListener_pushs =this;
        mListener_modules =this;
        mListener_payments =this;
        mListener_historico =this;
        mListener_clasificaciones =this;

    }

    /**cuando ya no se está en la activity, pues cerramos todo*/
    @Override
    public void onDetach() {
        // Clearing the fields makes later checks such as mListener_docs in the document load see
        // that the fragment is detached.
        super.onDetach();
        mListener_docs =null;
        mListener_siglas =null;
        mListener_sizes =null;
        mListener_weights =null;
        mListener_terms =null;
        mListener_codes =null;
        mListener_menu =null;
        mListener_topics =null;
        mListener_news =null;
        mListener_pushs =null;
        mListener_modules =null;
        mListener_payments =null;
        mListener_historico =null;
        mListener_clasificaciones =null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Fragment parent = getParentFragment();
        // Only when this is a child fragment and the parent is being removed:
        // keep it fully visible for the duration of the parent's exit animation.
        if (!enter && parent != null && parent.isRemoving()) {
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            // The duration comes from the parent's next animation, with 500 ms as fallback, so
            // this fragment stays visible for the whole time the parent takes to leave.
            doNothingAnim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads the parent's private mNextAnim field by reflection and loads that animation to get its
     * duration. If the field does not exist, cannot be read, or holds an id that cannot be loaded
     * (0 throws Resources.NotFoundException), the warning is logged and defValue is returned.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            // setAccessible is needed because the field is private to Fragment.
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
            Log.w(TAG, "Unable to load next animation from parent.", ex);
            return defValue;
        }
    }

    /**
     * Input dialogs are not used by this list, so the callback does nothing.
     */
    @Override
    public void onDialogInputClick(int dialog, String edit1, String edit2) {

    }

    /**
     * The neutral button has no action for any dialog here.
     */
    @Override
    public void onDialogNeutralClick(int dialog) {

    }

    /**
     * Completion broadcast from DownloadManager. The id extra defaults to -1 when absent;
     * checkDownloadStatus then finds no row and marks the document deleted, and otherwise it
     * mirrors the final status in the list.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long _id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            Log.e(TAG,"RECEIVED BROADCAST "+_id);
            checkDownloadStatus(_id);
        }
    };


}
