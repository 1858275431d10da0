package com.mibero.apps.discovery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;

import java.util.Locale;

/**
 * Switches the app's language.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * Applies the language stored under LANG_PREFERENCE, if one was chosen, e.g. to a screen's
     * base context.
     *
     * @return the same context
     */
    public static Context onAttach(Context context) {
        String lang = context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(AppConstants.LANG_PREFERENCE, null);
        return lang == null ? context : setLocale(context, lang);
    }

    /**
     * Stores the language under LANG_PREFERENCE and applies it to the resources.
     *
     * @param lang a two-letter language code, e.g. AppConstants.HINDI_LANG
     * @return the same context
     */
    public static Context setLocale(Context context, String lang) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(AppConstants.LANG_PREFERENCE, lang).apply();

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
