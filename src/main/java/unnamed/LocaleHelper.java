/*
 * Keeps the chosen language code in its own SharedPreferences file and turns it into a
 * Configuration for new contexts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's language ("en" or "ar"): stored by setLocale, applied to every activity's base
 * context by wrap.
 */
public class LocaleHelper {
    private static final String PREFS = "locale_helper";
    private static final String KEY = "language";

    public static String getLanguage(Context context) {
        // Until a choice is stored, the device's default language is returned.
        return prefs(context).getString(KEY, Locale.getDefault().getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        prefs(context).edit().putString(KEY, language).apply();
        // Only the stored value and the JVM default change here, and the given context is returned
        // as it is. Resources follow the new language only in contexts built later by wrap.
        Locale.setDefault(new Locale(language));
        return context;
    }

    public static Context wrap(Context context) {
        return context.createConfigurationContext(configure(context, getLanguage(context)));
    }

    private static Configuration configure(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copying the current configuration keeps its other settings; the layout direction follows
        // the locale, so "ar" gives right-to-left.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return config;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
