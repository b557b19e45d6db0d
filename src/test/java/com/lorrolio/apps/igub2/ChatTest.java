package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.StandIn;
import com.lorrolio.apps.igub2.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatTest extends AppTest {

    private static final String MARTA = "Marta Ruiz";

    @Test
    public void twoMembersSeeEachOthersMessagesAndComingsAndGoings() throws Exception {
        Activity home = Host.enter(ANA);

        // Another member, Marta, is in the room with her own client; she notes what she hears
        String[] token = new String[1];
        JSONObject claims = new JSONObject().put("sub", "104857600000000000011").put("email", "marta.ruiz@correo.example");
        App.getJSON().login_chat(home, "marta.ruiz@correo.example", StandIn.jwt(claims), (success, response, error) -> token[0] = success ? response.optString("token") : error);
        Host.waitFor("Marta's chat token", () -> token[0] != null);
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + token[0];
        Socket marta = IO.socket("https://chat.service.example:3000", options);
        List<String> heard = new CopyOnWriteArrayList<>();
        marta.on("user-login", args -> heard.add("login " + ((JSONObject) args[0]).optString("name")));
        marta.on("new-message", args -> heard.add(((JSONObject) args[0]).optJSONObject("user").optString("name") + ": "
                + ((JSONObject) args[0]).optJSONObject("message").optString("content")));
        marta.connect();
        marta.emit("join", new JSONObject().put("room", "icorreos"), (Ack) args -> heard.add("joined"));
        Host.waitFor("Marta in the room", () -> heard.contains("joined"));

        // Ana opens the chat from the menu: she is welcomed and sees both members
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_chat, 0);
        Host.pass(3000);
        Host.waitFor("the chat", () -> home.findViewById(R.id.list_users) != null);
        View messages = ((View) home.findViewById(R.id.list_users).getParent()).findViewById(R.id.list);
        Host.waitFor("the welcome", () -> Host.texts(messages).contains("Te damos la bienvenida al chat, Ana García"));
        Host.waitFor("the room's users", () -> new HashSet<>(Host.texts(home.findViewById(R.id.list_users))).equals(Set.of(MARTA, "Ana García")));
        Host.waitFor("Ana's coming at Marta", () -> heard.contains("login Ana García"));

        // Marta writes: Ana sees it with her name, avatar and time
        String before = Utils.format_hour.format(System.currentTimeMillis());
        marta.emit("send-message", "¿Alguien repasa el tema 3?");
        Host.waitFor("Marta's message", () -> row(messages, "¿Alguien repasa el tema 3?") != null);
        View row = row(messages, "¿Alguien repasa el tema 3?");
        assertEquals(MARTA, ((TextView) row.findViewById(R.id.name)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.text_message_time)).getText().toString();
        assertTrue(time, time.equals(before) || time.equals(Utils.format_hour.format(System.currentTimeMillis())));
        ImageView avatar = row.findViewById(R.id.avatar);
        Host.waitFor("Marta's avatar", () -> avatar.getDrawable() != null && avatar.getDrawable().getConstantState() != home.getDrawable(R.drawable.avatar).getConstantState());

        // Nothing is sent as Ana that she did not write
        Host.pass(14_000);
        assertNull(ownMessage(messages));
        assertFalse(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("Ana García: ")));

        // Marta leaves: Ana is told, and only she is left in the room
        marta.disconnect();
        Host.waitFor("the logout", () -> Host.texts(messages).contains("Marta Ruiz ha salido del chat"));
        Host.waitFor("the room's users", () -> Host.texts(home.findViewById(R.id.list_users)).equals(List.of("Ana García")));

        // Ana opens the chat again and leaves before it has logged her in: nothing is left to fail
        Host.glance(home, R.id.nav_chat);
        Host.pass(3000);
    }

    /** The shown message row holding that text. */
    private static View row(View list, String text) {
        View found = Host.find(list, text);
        while (found != null && found.getParent() != list) found = (View) found.getParent();
        return found;
    }

    /** The text of the first own message shown (a row of the own-message layout: a bubble with no name). */
    private static String ownMessage(View list) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && child.findViewById(R.id.name) == null && child.findViewById(R.id.message) != null)
                return ((TextView) child.findViewById(R.id.message)).getText().toString();
        }
        return null;
    }
}
