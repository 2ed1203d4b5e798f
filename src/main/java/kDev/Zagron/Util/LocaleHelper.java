/*
 * Applies a language to a Context and remembers it in the default shared preferences under one
 * fixed key. Each public entry point that applies a language goes through updateLocale, which
 * saves the language first. On API 24 and up it returns a new Context built from a copied
 * configuration; below that it rewrites the given Context's resources in place and returns the
 * same Context. resolveLocale maps the code through toLocale and also sets the process default
 * Locale.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Public and not final, so any code can reassign them; toLocale does not read them and handles
     * kr on its own.
     */
    public static String DEFAULT_LANGUAGE = "en";
    public static String SECOND_LANGUAGE = "kr";

    public static Context applyStoredLocale(Context context) {
        String defaultLanguage = Locale.getDefault().getLanguage();
        String storedLanguage = loadLanguage(context, defaultLanguage);
        return updateLocale(context, storedLanguage);
    }

    /**
     * lang is only the fallback, because a stored choice wins: with en stored,
     * applyLocale(context, "ar") applies en.
     */
    public static Context applyLocale(Context context, String lang) {
        return updateLocale(context, loadLanguage(context, lang));
    }

    public static String getSavedLanguage(Context context) {
        return loadLanguage(context, Locale.getDefault().getLanguage());
    }

    public static Context updateLocale(Context context, String lang) {

        saveLanguage(context, lang);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return updateContextNewApi(context, lang);
        else return updateContextLegacy(context, lang);

    }

    @SuppressWarnings("SameParameterValue")
    private static String loadLanguage(Context context, String defaultLanguage) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    private static void saveLanguage(Context context, String lang) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Locale.Helper.Selected.Language", lang);
        edit.apply();
    }

    private static Context updateContextNewApi(Context context, String lang) {
        Locale newLocale = resolveLocale(lang);
        // Copying leaves the original resources unchanged, so callers must use the returned
        // Context to see the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);

        return context.createConfigurationContext(configuration);
    }

    private static Context updateContextLegacy(Context context, String lang) {
        Locale newLocale = resolveLocale(lang);
        Resources res = context.getResources();
        // This path edits the live Configuration object and then pushes it back through
        // updateConfiguration.
        Configuration configuration = res.getConfiguration();
        configuration.locale = newLocale;

        // setLayoutDirection exists only from API 17, hence the inner check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(newLocale);

        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return context;
    }


    private static Locale resolveLocale(String language) {
        Locale newLocale = toLocale(language);
        // Changes Locale.getDefault() for the whole process, which also shifts the fallback that
        // applyStoredLocale and getSavedLanguage use.
        Locale.setDefault(newLocale);
        return newLocale;
    }

    public static Locale toLocale(String language) {
        Locale locale;
        // kr maps to Arabic with region EG, ar to plain Arabic, and any other code, en included,
        // to en_US; language must not be null.
        if (language.equalsIgnoreCase("kr"))
            locale = new Locale("ar", "EG");
        else if (language.equalsIgnoreCase("ar"))
            locale = new Locale("ar");
        else {
            locale = new Locale("en", "US");
        }
        return locale;
    }
}
