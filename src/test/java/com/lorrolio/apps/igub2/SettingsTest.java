/*
 * Checks that the LUIS account's alias, avatar, stealth and mailing settings reach the server,
 * refresh the side menu header, and come back after all activities are finished and the account
 * enters again. settings enters and opens the settings section, save fills both fields and clicks
 * each one's save button, header reads a view from the NavigationView header, and luis reads the
 * account's record through ListsTest.serverState. The test ends by toggling both switches back and
 * saving the old alias and avatar, since the saved server state is shared with the other tests.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;

public class SettingsTest extends AppTest {

    @Test
    public void changesReachTheServerRefreshTheHeaderAndShowAfterAFreshStart() {
        View settings = settings(LUIS);
        JsonObject before = luis();
        TextView alias = header(settings, R.id.nav_alias);
        assertEquals(before.get("alias").getAsString(), alias.getText().toString());
        save(settings, "Luis el cartero", "https://service.example/img/avatar_cartero.png");
        // alias is the header's TextView itself, so polling its text sees the update without
        // looking the view up again.
        Host.waitFor("the new alias in the menu", () -> alias.getText().toString().equals("Luis el cartero"));
        settings.findViewById(R.id.stealth).performClick();
        settings.findViewById(R.id.mailing).performClick();
        // All four values are polled together, because each click and each save reaches the server
        // separately and in no guaranteed order.
        Host.waitFor("the server's new values", () -> luis().get("stealth").getAsString().equals("1")
                && luis().get("mailing_accept").getAsString().equals("1") && luis().get("alias").getAsString().equals("Luis el cartero")
                && luis().get("avatar").getAsString().equals("https://service.example/img/avatar_cartero.png"));
        assertEquals(View.VISIBLE, header(settings, R.id.nav_stealth).getVisibility());
        Host.finishAll();

        // A fresh start reads them back with user_getUser.
        settings = settings(LUIS);
        assertEquals("Luis el cartero", header(settings, R.id.nav_alias).getText().toString());
        assertEquals(View.VISIBLE, header(settings, R.id.nav_stealth).getVisibility());
        assertEquals("Luis el cartero", ((EditText) settings.findViewById(R.id.alias)).getText().toString());
        assertTrue(((Checkable) settings.findViewById(R.id.stealth)).isChecked());
        assertTrue(((Checkable) settings.findViewById(R.id.mailing)).isChecked());

        // Back to how Luis was, for the other tests.
        settings.findViewById(R.id.stealth).performClick();
        settings.findViewById(R.id.mailing).performClick();
        save(settings, before.get("alias").getAsString(), before.get("avatar").getAsString());
        // Waits until the stored record equals, field for field, the snapshot taken at the start,
        // with the two volatile fields removed from both.
        Host.waitFor("the values restored", () -> luis().equals(before));
    }

    /** Enters and opens the settings from the side menu. */
    private static View settings(String account) {
        AppCompatActivity home = (AppCompatActivity) Host.enter(account);
        return Host.section(home, R.id.nav_settings).getView();
    }

    private static TextView header(View settings, int id) {
        NavigationView nav = settings.getRootView().findViewById(R.id.nav_view);
        return nav.getHeaderView(0).findViewById(id);
    }

    private static void save(View settings, String alias, String avatar) {
        ((EditText) settings.findViewById(R.id.alias)).setText(alias);
        // Alias and avatar each have their own save button, so the alias is saved before the
        // avatar field is filled.
        settings.findViewById(R.id.save_alias).performClick();
        ((EditText) settings.findViewById(R.id.avatar_url)).setText(avatar);
        settings.findViewById(R.id.save_avatar).performClick();
        Host.settle();
    }

    /** Luis as the stand-in web service keeps him. */
    private static JsonObject luis() {
        // deepCopy keeps the removals from touching the parsed tree; dropping last_access and
        // push_tokens leaves only the fields this test sets or restores for the equality check.
        JsonObject user = ListsTest.serverState().getAsJsonObject("users").getAsJsonObject("104857600000000000002").deepCopy();
        for (String kept : new String[]{"last_access", "push_tokens"}) user.remove(kept);
        return user;
    }
}
