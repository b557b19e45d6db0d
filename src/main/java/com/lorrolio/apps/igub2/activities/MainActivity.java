package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_BONUS;
import com.lorrolio.apps.igub2.fragments.FRAG_CHAT;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG_2;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.fragments.FRAG_SETTINGS;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home after sign-in. The module tiles (FRAG_LIST 1) are the first section; the side menu swaps the
 * content for the other sections. Its header shows the user's avatar and alias.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FRAG_DIALOG_2.OnFragmentDialogInteractionListener {

    private static final String STATE_SECTION = "section";

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private ImageView avatar;
    private TextView alias, stealth;
    /**
     * Menu item id of the section on screen.
     */
    private int section = R.id.nav_home;

    /**
     * Posted by the messaging service with the data "type" of a message, e.g. "purchase".
     */
    public static class MessageEvent {
        public String type;

        public MessageEvent(String type) {
            this.type = type;
        }
    }

    /**
     * A notification arrived: User.count_pushs has changed.
     */
    public static class MessageEventNormal {
    }

    public static class MessageEventAvatar {
    }

    public static class MessageEventAlias {
    }

    public static class MessageEventStealth {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with unregister in onDestroy, so the header follows changes made while another
        // screen is on top.
        EventBus.getDefault().register(this);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        avatar = header.findViewById(R.id.nav_avatar);
        alias = header.findViewById(R.id.nav_alias);
        stealth = header.findViewById(R.id.nav_stealth);

        // The action bar's home button opens the menu.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();

        refreshHeader();
        // Refreshes the cached app data (backgrounds) once it is older than 12 hours.
        new Utils.GetApp(this, false).execute();

        // After a recreation the fragment manager brings the section back by itself.
        if (savedInstanceState == null) {
            showHome();
            showNotificationsDialog();
        } else {
            section = savedInstanceState.getInt(STATE_SECTION, R.id.nav_home);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION, section);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventNormal event) {
        showNotificationsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventAvatar event) {
        refreshHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventAlias event) {
        refreshHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventStealth event) {
        refreshHeader();
    }

    /**cabecera del menu: avatar, alias y si el usuario es invisible en la clasificación*/
    private void refreshHeader() {
        User user = User.getInstance();
        alias.setText(user.alias);
        stealth.setVisibility("1".equals(user.stealth) ? View.VISIBLE : View.GONE);
        // A missing avatar falls back to the default picture.
        Glide.with(this).load(user.avatar).apply(new RequestOptions().transform(new MyCircleTransform()).error(R.drawable.avatar)).into(avatar);
    }

    /**
     * Offers the unread notifications (dialog 70) with their count, in place of one already shown.
     * Not while the state is saved, as when another screen is on top.
     */
    private void showNotificationsDialog() {
        int count = User.getInstance().count_pushs;
        if (count <= 0 || getSupportFragmentManager().isStateSaved()) return;
        String tag = String.valueOf(Utils.DIALOG.NOTIFICATION);
        Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        if (shown != null) ((FRAG_DIALOG_2) shown).dismiss();
        FRAG_DIALOG_2.newInstance(Utils.DIALOG.NOTIFICATION, count).show(getSupportFragmentManager(), tag);
    }

    /**
     * Ver (dialog 70) opens the notifications list, as the side menu does.
     */
    @Override
    public void onDialogPositiveClick(int id) {
        if (id == Utils.DIALOG.NOTIFICATION) {
            navigationView.setCheckedItem(R.id.nav_notifications);
            showSection(R.id.nav_notifications, FRAG_LIST.newInstance(15), getString(R.string.menu_notifications));
        }
    }

    /**
     * Más tarde only closes the dialog.
     */
    @Override
    public void onDialogNegativeClick(int id) {
    }

    @Override
    public void onDialogItemClick(int id, int index) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        CharSequence title = item.getTitle();
        // The number after each FRAG_LIST is the list it shows ("from").
        switch (item.getItemId()) {
            case R.id.nav_home:
                showHome();
                return true;
            case R.id.nav_ranking:
                // The ranking is per module: the item is checked once a module is chosen.
                chooseRankingModule();
                return false;
            case R.id.nav_news:
                showSection(item.getItemId(), FRAG_LIST.newInstance(2), title);
                break;
            case R.id.nav_history:
                showSection(item.getItemId(), FRAG_LIST.newInstance(3), title);
                break;
            case R.id.nav_modules:
                showSection(item.getItemId(), FRAG_LIST.newInstance(6), title);
                break;
            case R.id.nav_payments:
                showSection(item.getItemId(), FRAG_LIST.newInstance(7), title);
                break;
            case R.id.nav_notifications:
                showSection(item.getItemId(), FRAG_LIST.newInstance(15), getString(R.string.menu_notifications));
                break;
            case R.id.nav_terms:
                showSection(item.getItemId(), FRAG_LIST.newInstance(23), title);
                break;
            case R.id.nav_codes:
                showSection(item.getItemId(), FRAG_LIST.newInstance(24), title);
                break;
            case R.id.nav_documents:
                showSection(item.getItemId(), FRAG_LIST.newInstance(25), title);
                break;
            case R.id.nav_acronyms:
                showSection(item.getItemId(), FRAG_LIST.newInstance(26), title);
                break;
            case R.id.nav_sizes:
                showSection(item.getItemId(), FRAG_LIST.newInstance(27), title);
                break;
            case R.id.nav_weights:
                showSection(item.getItemId(), FRAG_LIST.newInstance(31), title);
                break;
            case R.id.nav_chat:
                showSection(item.getItemId(), FRAG_CHAT.newInstance(21), title);
                break;
            case R.id.nav_bonus:
                showSection(item.getItemId(), FRAG_BONUS.newInstance(22), title);
                break;
            case R.id.nav_settings:
                showSection(item.getItemId(), new FRAG_SETTINGS(), title);
                break;
        }
        return true;
    }

    /**
     * FRAG_LIST(1) stays the content while the home is shown, so the results of the screens it
     * starts (request 777, a finished test) come back to it.
     */
    private void showHome() {
        navigationView.setCheckedItem(R.id.nav_home);
        showSection(R.id.nav_home, FRAG_LIST.newInstance(1), getString(R.string.app_name));
    }

    private void showSection(int id, Fragment fragment, CharSequence title) {
        section = id;
        setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * The ranking list takes the module id as its position. The modules are those loaded by the
     * home list.
     */
    private void chooseRankingModule() {
        final List<Module> modules = User.getInstance().modules;
        if (modules == null || modules.isEmpty()) {
            Toast.makeText(this, R.string.no_modules, Toast.LENGTH_LONG).show();
            return;
        }
        CharSequence[] titles = new CharSequence[modules.size()];
        for (int i = 0; i < modules.size(); i++) titles[i] = modules.get(i).title;
        new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.ranking_choose_module)
                .setItems(titles, (dialog, which) -> {
                    navigationView.setCheckedItem(R.id.nav_ranking);
                    showSection(R.id.nav_ranking, FRAG_LIST.newInstance(4, modules.get(which).id), getString(R.string.ranking_title, modules.get(which).title));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Back closes the menu first, then goes back to the home, and only from the home leaves the
     * app. FRAG_CHAT also calls it to leave the chat when it cannot connect.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (section != R.id.nav_home) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }
}
