package com.lorrolio.apps.igub2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: Spanish. It is the lng parameter of the web services and the locale the
 * screens are shown in.
 */
public class LocaleHelper {

    private static final String LANGUAGE = "es";

    /**
     * Applies the app's language to the context's configuration; activities call it from
     * attachBaseContext.
     */
    public static Context onAttach(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(getLanguage(context)));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public static String getLanguage(Context context) {
        return LANGUAGE;
    }
}
