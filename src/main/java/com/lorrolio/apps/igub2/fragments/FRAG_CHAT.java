/*
 * Shows a chat room as two lists, messages and connected users, filled by chat events that arrive
 * over EventBus on the main thread. After the view is built, it shows the loading state and waits
 * one second. It then logs in to the chat with the current user's email and token and asks the App
 * for a socket built from the returned token. It connects, checks the connection one second later
 * and joins a room. Every failure along this chain leaves the screen through onBackPressed. The
 * fragment subscribes in onCreate, and onDestroy tears down in reverse: it disconnects the socket,
 * interrupts the sender thread and unsubscribes.
 */
package com.lorrolio.apps.igub2.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ChatLoginMessage;
import com.lorrolio.apps.igub2.objects.ChatLogoutMessage;
import com.lorrolio.apps.igub2.objects.ChatMessage;
import com.lorrolio.apps.igub2.objects.ChatMyMessage;
import com.lorrolio.apps.igub2.objects.ChatRoomData;
import com.lorrolio.apps.igub2.objects.ChatUser;
import com.lorrolio.apps.igub2.objects.ChatUserMessage;
import com.lorrolio.apps.igub2.objects.ChatWelcomeMessage;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_ChatMessages;
import com.lorrolio.apps.igub2.rvas.RVA_ChatUsers;
import com.lorrolio.apps.igub2.utils.EdgeDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FRAG_CHAT extends Fragment implements
        RVA_ChatMessages.OnListFragmentInteractionListener,
        RVA_ChatUsers.OnListFragmentInteractionListener,
        FRAG_DIALOG.OnFragmentDialogInteractionListener {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "FRAG_CHAT";
    /**
     * Read from the "from" argument in onCreate and left at 0 without arguments; loading views,
     * empty text, reload and the menu item act only when it is 21.
     */
    private int from;
    private RecyclerView recyclerView, recyclerView_users;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmerContainer;
    private RelativeLayout empty_content;
    private TextView empty_text;
    /**
     * Both listeners are set to this in onAttach and cleared in onDetach; onCreateView passes them
     * to the adapters, and it runs after onAttach, so they are non-null there.
     */
    private RVA_ChatMessages.OnListFragmentInteractionListener mListener_chat;
    private RVA_ChatUsers.OnListFragmentInteractionListener mListener_chat_users;
    private ProgressDialog mProgressDialog;
    /**
     * True between showLoading and hideLoading; the reload menu item refuses clicks while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Null until a login succeeds, so onDestroy checks it before disconnecting.
     */
    private Socket socket;
    /**
     * Set by the one-second connection check after connect.
     */
    private boolean socket_connected;
    /**
     * Snapshot-mode thread; interrupting it makes its sleep throw InterruptedException, and the
     * thread then returns.
     */
    private Thread sender;

    private static final int DELAY_0 = 0;
    private static final int DELAY_500 = 500;
    private static final int DELAY_1000 = 1000;
    /**
     * Milliseconds used for the add and remove animations of both lists, and as the fallback
     * duration in onCreateAnimation.
     */
    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 500;

    /**
     * Canned texts that the sender thread picks from at random, one per send.
     */
    private static final String[] textos = {  "Hola!",
                                    "Hi ha algú? \uD83D\uDE12",
                                    "Bueno pos...",
                                    "Això no va!\uD83E\uDD2C\uD83E\uDD2C",
                                    "Això és una puta merda! \uD83D\uDE24",
                                    "La historia de la lengua catalana es el recorrido que ha realizado la lengua catalana, (denominada valenciana en el territorio de la actual Comunidad Valenciana) desde su nacimiento a partir del latín vulgar hasta la actualidad, pasando por periodos de gran creatividad literaria como la Edad Media y la Renaixença y por otros de decadencia de la lengua, como la llamada Decadència.",
                                    "https://chat.example/ \uD83E\uDD70"};

    public FRAG_CHAT() {
    }

    /**
     * The value goes into the arguments bundle, so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static FRAG_CHAT newInstance(int from) {
        FRAG_CHAT fragment = new FRAG_CHAT();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // A socket that connected after the connection check is disconnected too.
        if (socket != null) socket.disconnect();
        if (sender != null) sender.interrupt();
        // Pairs with register in onCreate; EventBus keeps each registered subscriber, so skipping
        // this would keep delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Chat events posted on the EventBus, handled on the main thread
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatRoomData e){
        // Room data replaces the user list through update, while every other event below appends
        // one row to the message list in arrival order.
        Log.e(TAG, "onRoomData " + e.toString());
        ((RVA_ChatUsers) recyclerView_users.getAdapter()).update(e.getUsers());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatUserMessage e){
        Log.e(TAG, "onMessage " + e.toString());
        ((RVA_ChatMessages) recyclerView.getAdapter()).addElemento(e);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatLogoutMessage e){
        Log.e(TAG, "onLogout " + e.toString());
        ((RVA_ChatMessages) recyclerView.getAdapter()).addElemento(e);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatLoginMessage e){
        Log.e(TAG, "onLogin " + e.toString());
        ((RVA_ChatMessages) recyclerView.getAdapter()).addElemento(e);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatWelcomeMessage e){
        Log.e(TAG, "onWelcome " + e.toString());
        ((RVA_ChatMessages) recyclerView.getAdapter()).addElemento(e);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any view exists, and kept until onDestroy.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            from = getArguments().getInt("from");
            // The options menu is requested only when arguments were given.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);

        empty_content = view.findViewById(R.id.empty_content);
        empty_text = empty_content.findViewById(R.id.empty_text);

        recyclerView = view.findViewById(R.id.list);
        // The message list starts empty and grows only through addElemento calls from events and
        // the sender thread.
        recyclerView.setAdapter(new RVA_ChatMessages(new ArrayList<>(), mListener_chat));
        recyclerView.setHasFixedSize(true);
        // Overshoot tension 3 makes new rows land past their final position and settle back.
        recyclerView.setItemAnimator(new LandingAnimator(new OvershootInterpolator(3)));
        recyclerView.getItemAnimator().setAddDuration(DEFAULT_CHILD_ANIMATION_DURATION);
        recyclerView.getItemAnimator().setRemoveDuration(DEFAULT_CHILD_ANIMATION_DURATION);

        recyclerView_users = view.findViewById(R.id.list_users);
        recyclerView_users.setAdapter(new RVA_ChatUsers(new ArrayList<>(), mListener_chat_users));

        // The dimension resources are already returned in pixels by getDimension.
        int outsideMargin = (int) getResources().getDimension(R.dimen.fab_margin_8);
        int insideMargin = (int) getResources().getDimension(R.dimen.fab_margin_4);
        // getDimension returns float pixels; the casts truncate them to whole pixels for the
        // decoration.
        recyclerView_users.addItemDecoration(new EdgeDecoration(outsideMargin, insideMargin));
        recyclerView_users.setHasFixedSize(false);
        recyclerView_users.setItemAnimator(new LandingAnimator(new OvershootInterpolator(3)));
        recyclerView_users.getItemAnimator().setAddDuration(DEFAULT_CHILD_ANIMATION_DURATION);
        recyclerView_users.getItemAnimator().setRemoveDuration(DEFAULT_CHILD_ANIMATION_DURATION);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading state stays on until the connection check hides it.
        showLoading();

        // A Handler built with no Looper binds to the calling thread's Looper, here the main
        // thread, so the login starts 1000 ms later on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback gets a success flag and the response JSON; a false flag sends the
                // user back without hiding the loading state.
                App.getJSON().login_chat(App.getContext(), User.getInstance().email, User.getInstance().id_token, (success, response, error) -> {
                    // The user may have left the chat while logging in.
                    if (!isAdded()) return;
                    if (success) {
                        try {
                            // Get Token
                            String token = response.getString("token");
                            Log.e(TAG, "Creating socket with token");

                            // The socket is built by the App from the token just received, so it
                            // exists only after a successful login. onDestroy disconnects it
                            // whether or not the connection check below has passed.
                            socket = ((App)requireContext().getApplicationContext()).getSocketChat(token);
                            // Socket.IO's connect is asynchronous, so connected() is not tested
                            // until the delayed check below.
                            socket.connect();

                            // There is a single check 1000 ms after connect, with no retry; a
                            // socket that is still connecting at that moment counts as a failure.
                            new Handler().postDelayed(() -> {
                                if (!isAdded()) return;
                                if (socket.connected()) {
                                    socket_connected = true;

                                    JSONObject data = new JSONObject();
                                    try {
                                        // Joins the room named "icorreos"; the ack callback only
                                        // logs the server's reply.
                                        data.put("room", "icorreos");
                                        socket.emit("join", data, (Ack) ackArgs -> Log.e(TAG, "join " + ackArgs.toString()));
                                        Log.e(TAG, data.toString());

                                        // SEND MESSAGES TEST: only in snapshot mode, so a user's
                                        // chat never sends messages they did not write.
                                        if (getResources().getInteger(R.integer.mode_snapshots) == 1)
                                        new Handler().postDelayed(() -> { if (isAdded()) (sender = new Thread(() -> {
                                            // At most 100 sends, each after a 10 000 ms sleep, so
                                            // a full run lasts about 1000 s; it starts 2000 ms
                                            // after the join.
                                            for (int i = 0; i < 100; i++) {
                                                try {
                                                    Thread.sleep(10000);
                                                    // A new Random on each pass yields an index from 0
                                                    // to textos.length - 1, so 0 to 6 for the seven
                                                    // texts.
                                                    int r = new Random().nextInt(textos.length);
                                                    String t = textos[r];

                                                    // Emitted from the background thread; the ack is
                                                    // only logged.
                                                    socket.emit("send-message", t, (Ack) ack -> Log.e(TAG, "join ACK" + ack.toString()));
                                                    // Adapters must be changed on the main thread, so
                                                    // the local echo is posted to the main Looper and
                                                    // added as the user's own message, with id "0" and
                                                    // the current time.
                                                    new Handler(Looper.getMainLooper()).post(() -> ((RVA_ChatMessages) recyclerView.getAdapter()).addElemento(new ChatMyMessage("0", System.currentTimeMillis(), t)));
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                            }
                                        })).start(); }, 2000);

                                        // Runs right after the sender is scheduled, not after it
                                        // starts, so the chat shows as ready at once.
                                        hideLoading();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hideLoading();
                                        getActivity().onBackPressed();
                                    }
                                } else {
                                    // Not connected within one second: clear the loading state and
                                    // leave the screen.
                                    socket_connected = false;
                                    hideLoading();
                                    getActivity().onBackPressed();
                                }
                            }, 1000);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            getActivity().onBackPressed();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                });
            }
        }, 1000);
    }

    /**
     * One dialog is created lazily and reused until hideProgressDialog drops it; text is a string
     * resource id.
     */
    public void showProgressDialog(int text) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.setMessage(getString(text));
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            // Dropping the reference makes the next showProgressDialog build a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * The flag is always set, but the views change only when from is 21; otherwise the loading
     * visuals stay as they are.
     */
    public void showLoading() {
        loading = true;

        if (from == 21) {
            progressBar.setVisibility(View.VISIBLE);
            shimmerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress bar and shimmer whatever the value of from, then clears the flag.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        shimmerContainer.stopShimmer();
        shimmerContainer.setVisibility(View.GONE);

        loading = false;
    }

    public void showEmpty() {
        // With any other value of from, the layout's existing empty text is kept.
        if (from == 21) empty_text.setText(getText(R.string.no_modules));

        empty_content.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        empty_content.setVisibility(View.GONE);
    }

    /**
     * Hides the empty view and enters the loading state.
     */
    private void getData(int delay) {
        hideEmpty();
        showLoading();
    }

    private void renew() {
        if (from == 21) {
            // Empties the message list before the loading state is shown again.
            if (recyclerView.getAdapter() != null) ((RVA_ChatMessages) recyclerView.getAdapter()).clear();
            getData(DELAY_500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (from == 21) {
            // Adds an untitled item with the reload icon, shown in the action bar when there is
            // room.
            MenuItem reloadItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
            reloadItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            reloadItem.setIcon(R.drawable.ic_reload);
            reloadItem.setOnMenuItemClickListener(item -> {
                // Returning false while loading leaves the click unconsumed and skips renew.
                if (!loading) {
                    renew();
                    return true;
                } else {
                    return false;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its answers come back to this
     * fragment, and the id doubles as the fragment tag.
     */
    public void showMyDialog(int id, String title, String text, boolean oneButton, ArrayList<String> items, String textOK, String textKO) {
        FRAG_DIALOG mFragmentDialog = FRAG_DIALOG.newInstance(id, title, text, oneButton, items, textOK, textKO);
        mFragmentDialog.setCancelable(false);
        mFragmentDialog.setListener(this);
        mFragmentDialog.show(getChildFragmentManager(), String.valueOf(id));
    }

    @Override
    public void onListFragmentInteraction(ChatMessage item, int position) {

    }

    @Override
    public void onListFragmentInteraction(ChatUser item, int position) {

    }

    @Override
    public void onDialogPositiveClick(int id) {
        Log.e(TAG, "dialog:"+id);
    }

    @Override
    public void onDialogNegativeClick(int id) {

    }

    @Override
    public void onDialogInputClick(int id, String t1, String t2) {

    }

    @Override
    public void onDialogNeutralClick(int id) {

    }

    @Override
    public void onDialogItemClick(int id, int which) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The adapters created in onCreateView report taps back to this fragment through these
        // fields.
        mListener_chat = this;
        mListener_chat_users = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener_chat = null;
        mListener_chat_users = null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // While the parent is being removed, keep this child visible for the parent's exit animation
        final Fragment parent = getParentFragment();
        // AlphaAnimation(1, 1) keeps full opacity for as long as the parent's exit runs, so the
        // child does not vanish before the parent does.
        if (!enter && parent != null && parent.isRemoving()) {
            final Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads Fragment's private mNextAnim through reflection and loads that animation resource. A
     * missing field, blocked access or missing resource returns defValue. For example, when
     * mNextAnim is 0, loadAnimation throws Resources.NotFoundException and the result is 500.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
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
}
