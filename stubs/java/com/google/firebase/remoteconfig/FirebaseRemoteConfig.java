// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: fetchAndActivate loads the values of the properties
// file named by the system property standin.remoteconfig, else of remote_config_defaults.properties on the class
// path. Unknown keys read as "" and false, as in Remote Config.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** There is no server to pace, so the settings are only accepted. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return StandIn.task(() -> null);
    }

    public Task<Boolean> fetchAndActivate() {
        return StandIn.task(() -> {
            String file = System.getProperty("standin.remoteconfig");
            InputStream in = file != null ? new FileInputStream(file)
                    : FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream("remote_config_defaults.properties");
            Properties fetched = new Properties();
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    fetched.load(reader);
                }
            }
            boolean changed = !fetched.equals(active);
            active = fetched;
            return changed;
        });
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }
}
