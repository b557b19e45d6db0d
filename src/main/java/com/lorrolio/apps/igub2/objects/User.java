/*
 * Keeps one shared user profile in memory, loaded lazily from the Paper storage book "user" under
 * the key "user". It also looks up modules and the menu entries built from them. getInstance reads
 * the stored copy once, and builds a default profile when nothing is stored or the read fails.
 * save and destroy act on that shared instance rather than on the receiver. The image lookups
 * search menus, so they find nothing until createMenu has run on a filled modules list.
 */
package com.lorrolio.apps.igub2.objects;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import io.paperdb.Paper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
    private static final String TAG = "User";
    /**
     * Shared instance: null before the first getInstance call and again after destroy, which
     * forces a fresh load or a fresh default.
     */
    private static User user = null;

    public String user_id;
    public String alias;
    public String email;
    public String system;
    public String mobile_uuid;
    public String mobile_model;
    public String app_version;
    public String app_build;
    public String key;
    public String uuid;
    public String id_token;
    public String message_error;
    public String stealth;
    public String mailing_accept;
    public String all;
    public Uri avatar;
    public Uri face_mask;
    public String number_of_tests;
    public String points;
    public String average_score;
    public String plus;
    public String push_token;
    public int count_news = 0;
    public int count_pushs = 0;
    public Test new_test;

    public List<PlayMode> playModes = null;
    public List<Module> modules = null;
    public ArrayList<Menu> menus = null;

    /**
     * Reached only through the accessors below, so it is saved with the profile like the public
     * fields.
     */
    private int bonos;

    public static User getInstance() {
        if (user == null) {
            try {
                // Paper returns the given default, null, when no record exists, so a missing
                // record and a failed read both fall through to the default below.
                user = Paper.book("user").read("user", null);
            } catch (Exception e) {
                user = null;
                e.printStackTrace();
            }
            if (user == null) {
                // Defaults: the flag strings start as "0", playModes starts as an empty list, and
                // bonos starts at 0; modules and menus stay null.
                user = new User();
                user.stealth = "0";
                user.mailing_accept = "0";
                user.plus = "0";
                user.all = "0";
                user.playModes = new ArrayList<>();
                user.bonos = 0;
            }
        }
        // Also covers a stored profile whose playModes was saved as null, so callers can always
        // add to the list without a null check.
        if(user.playModes == null)
            user.playModes = new ArrayList<>();

        return user;
    }

    public void save() {
        // Writes the static instance, not this, so calling save on any User object persists the
        // shared profile.
        Paper.book("user").write("user", user);
    }

    public void destroy() {
        // Clearing memory as well as storage makes the next getInstance build a default instead of
        // returning the old profile.
        user = null;
        Paper.book("user").delete("user");
    }

    public int getBonos() {
        return bonos;
    }

    /**
     * Returns the new total, e.g. 3 followed by addBonos(2) gives 5; negative values subtract,
     * with no bounds check.
     */
    public int addBonos(int b) {
        bonos += b;
        return bonos;
    }

    public void setBonos(int b) {
        bonos = b;
    }

    /**
     * True only when some module is enabled (1) and has an expiry above 0; a null or empty modules
     * list gives false.
     */
    public boolean algunComprat() {
        if (modules != null) {
            for (Module modul : modules) {
                Log.e(TAG, modul.title + " - " + modul.enabled + " - " + modul.getExpired_at());
                if (modul.enabled == 1 && modul.getExpired_at() > 0) return true;
            }
        } else {
            Log.e(TAG, "NULL MODULES");
        }
        return false;
    }

    /**
     * Builds a new list in the original module order, empty when modules is null, so callers never
     * get null.
     */
    public List<Module> getEnabledModules() {
        List<Module> enabledModules = new ArrayList<>();
        if (modules != null) {
            for (Module modul : modules) {
                if(modul.enabled == 1) enabledModules.add(modul);
            }
        }
        return enabledModules;
    }

    /**
     * Replaces menus with one Menu per module in the same order, turning the int flags into
     * booleans; modules must be non-null here.
     */
    public void createMenu_iGuB2(Context ctx) {
        menus = new ArrayList<>();
        for (Module t : modules) {
            menus.add(new Menu(t.id, t.identifier, t.getImage(), t.type, t.enabled == 1, t.title, t.getExpired_at(), t.offer == 1, t.beta == 1, t.required_bonus, t.delivered_hours));
        }
    }

    public void createMenu(Context ctx) {
        createMenu_iGuB2(ctx);
    }

    /**
     * Returns the first module whose id matches, or null when there is none or modules is null.
     */
    public Module getModule(int id_module) {
        if (modules != null) {
            for (Module t : modules) {
                if (t.id == id_module) return t;
            }
        } else {
            Log.e("User Menu", "Null menus");
        }
        return null;
    }

    /**
     * Matches on identifier against menus, not modules, so it returns null until createMenu has
     * filled menus.
     */
    public String getModuleImage(Module module) {
        if (menus != null && menus.size() > 0 && module != null) {
            for (Menu m : menus) {
                Log.e(TAG, "Compare " + m.identifier + " vs " + module.identifier);
                if (m.identifier.equals(module.identifier)) return m.image;
            }
        }
        return null;
    }

    public String getModuleImageById(int id_module) {
        // An id of 0 is treated as no module and returns null without searching.
        if (menus != null && menus.size() > 0 && id_module != 0) {
            for (Menu m : menus) {
                if (m.id_module == id_module) return m.image;
            }
        }
        return null;
    }

    public String getIdentifier(int id_module) {
        if (modules != null) {
            for (Module t : modules) {
                if (t.id == id_module) return t.identifier;
            }
        } else {
            Log.e("User Menu", "Null menus");
        }
        return null;
    }

    /**
     * Needs modules to be non-null, because the loop has no guard.
     */
    public void showModules() {
        for (Module m : modules)
            Log.e("Module", m.toString());
    }

    @Override
    public String toString() {
        // Leaves out uuid, id_token, push_token, bonos and the module, menu and play-mode lists.
        return "User{" +
                "user_id='" + user_id + '\'' +
                ", alias='" + alias + '\'' +
                ", email='" + email + '\'' +
                ", system='" + system + '\'' +
                ", mobile_uuid='" + mobile_uuid + '\'' +
                ", mobile_model='" + mobile_model + '\'' +
                ", app_version='" + app_version + '\'' +
                ", app_build='" + app_build + '\'' +
                ", key='" + key + '\'' +
                ", message_error='" + message_error + '\'' +
                ", stealth='" + stealth + '\'' +
                ", mailing_accept='" + mailing_accept + '\'' +
                ", all='" + all + '\'' +
                ", avatar=" + avatar +
                ", face_mask=" + face_mask +
                ", number_of_tests='" + number_of_tests + '\'' +
                ", points='" + points + '\'' +
                ", average_score='" + average_score + '\'' +
                ", plus='" + plus + '\'' +
                ", count_news=" + count_news +
                ", count_pushs=" + count_pushs +
                '}';
    }
}
