package com.lorrolio.apps.igub2;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.lorrolio.apps.igub2.objects.ChatLoginMessage;
import com.lorrolio.apps.igub2.objects.ChatLogoutMessage;
import com.lorrolio.apps.igub2.objects.ChatRoomData;
import com.lorrolio.apps.igub2.objects.ChatUserMessage;
import com.lorrolio.apps.igub2.objects.ChatWelcomeMessage;
import com.lorrolio.apps.igub2.utils.JSON;
import com.lorrolio.apps.igub2.utils.XML;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Application class: starts Paper, measures the screen once and keeps the device data, the last
 * access times and the web service clients that the rest of the app reads through static getters.
 */
public class App extends Application {

    private static final String TAG = "App";

    private static final String URL_CHAT = "https://chat.service.example:3000";

    private static App context;
    private static JSON json;

    private static String device_uuid, device_name, device_model, os_version, real_device_name;
    private static int screen_height, screen_width, actionbar_height, statusbar_height, navigation_height, row_height;
    private static long lastNewsAccess, lastPushsAccess;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        Paper.init(this);
        json = new JSON();

        // The uuid is made on the first start and kept, so it stays the same for the whole install.
        device_uuid = Paper.book().read("device_uuid", "");
        if (TextUtils.isEmpty(device_uuid)) {
            device_uuid = UUID.randomUUID().toString();
            Paper.book().write("device_uuid", device_uuid);
        }
        device_name = Build.MANUFACTURER;
        device_model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        real_device_name = Build.MANUFACTURER + " " + Build.MODEL;

        // All sizes in pixels.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;
        statusbar_height = getSystemDimension("status_bar_height");
        navigation_height = getSystemDimension("navigation_bar_height");
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionbar_height = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        row_height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, metrics));

        lastNewsAccess = Paper.book().read("last_news_access", 0L);
        lastPushsAccess = Paper.book().read("last_pushs_access", 0L);

        Log.e(TAG, "screen " + screen_width + "x" + screen_height + " actionbar " + actionbar_height + " statusbar " + statusbar_height + " navigation " + navigation_height);
    }

    private int getSystemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A new client for each call: its constructor clears the error flag left by the previous call.
     */
    public static XML getXML() {
        return new XML();
    }

    public static JSON getJSON() {
        return json;
    }

    public static String getDevice_uuid() {
        return device_uuid;
    }

    public static String getDevice_name() {
        return device_name;
    }

    public static String getDevice_model() {
        return device_model;
    }

    public static String getOs_version() {
        return os_version;
    }

    public static String getRealDeviceName() {
        return real_device_name;
    }

    public static int getScreen_height() {
        return screen_height;
    }

    public static int getScreen_width() {
        return screen_width;
    }

    public static int getActionbar_height() {
        return actionbar_height;
    }

    public static int getStatusbar_height() {
        return statusbar_height;
    }

    public static int getNavigation_height() {
        return navigation_height;
    }

    public static int getRowHeight() {
        return row_height;
    }

    /**
     * Epoch milliseconds of the last news load that brought news; 0 before the first one.
     */
    public static long getLastNewsAccess() {
        return lastNewsAccess;
    }

    public static void setLastNewsAccess(long time) {
        lastNewsAccess = time;
        Paper.book().write("last_news_access", time);
    }

    /**
     * Epoch milliseconds of the last push load that brought pushes; 0 before the first one.
     */
    public static long getLastPushsAccess() {
        return lastPushsAccess;
    }

    public static void setLastPushsAccess(long time) {
        lastPushsAccess = time;
        Paper.book().write("last_pushs_access", time);
    }

    /**
     * Builds the chat socket for the token given by login_chat; the caller connects it. Every chat
     * event from the server is turned into its chat object and posted on the EventBus.
     */
    public Socket getSocketChat(String token) {
        IO.Options options = new IO.Options();
        // A new connection each time, so the handshake carries this token and not an older one
        options.forceNew = true;
        Socket socket;
        try {
            options.query = "token=" + URLEncoder.encode(token, "UTF-8");
            socket = IO.socket(URL_CHAT, options);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        socket.on("welcome", args -> {
            Log.e(TAG, "welcome " + args[0]);
            EventBus.getDefault().post(new ChatWelcomeMessage("0", System.currentTimeMillis(), ((JSONObject) args[0]).optString("name")));
        });
        socket.on("user-login", args -> {
            Log.e(TAG, "user-login " + args[0]);
            EventBus.getDefault().post(new ChatLoginMessage("0", System.currentTimeMillis(), ((JSONObject) args[0]).optString("name")));
        });
        socket.on("user-logout", args -> {
            Log.e(TAG, "user-logout " + args[0]);
            EventBus.getDefault().post(new ChatLogoutMessage("0", System.currentTimeMillis(), ((JSONObject) args[0]).optString("name")));
        });
        // {users:[{id, name, avatar, stealth}]}
        socket.on("room-data", args -> {
            Log.e(TAG, "room-data " + args[0]);
            EventBus.getDefault().post(new Gson().fromJson(args[0].toString(), ChatRoomData.class));
        });
        // {id, timestamp, user:{id, name, avatar, stealth}, message:{content}}
        socket.on("new-message", args -> {
            Log.e(TAG, "new-message " + args[0]);
            EventBus.getDefault().post(new Gson().fromJson(args[0].toString(), ChatUserMessage.class));
        });

        return socket;
    }
}
