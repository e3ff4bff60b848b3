package kz.lanralia.rl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the chosen language ("kk", "ru" or "en") in the RELATIVES preferences and applies it to
 * the default locale and to the resources of a context and its application.
 */
public class LocaleHelper {
    /**
     * Stored in the RELATIVES preferences, the same file Main and SettingsActivity use.
     */
    private static final String LANGUAGE = "LANGUAGE";

    public static String getSavedLanguage(Context context) {
        // "kk" when no language has been saved yet.
        return context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE).getString(LANGUAGE, "kk");
    }

    public static void setLocale(Context context, String language) {
        context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Both the application's resources and the given context's are updated, so strings read
        // through either follow the new language.
        updateResources(context.getApplicationContext().getResources(), locale);
        updateResources(context.getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        // A copy, so the resources' own configuration is not changed before updateConfiguration
        // gets the new one.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
