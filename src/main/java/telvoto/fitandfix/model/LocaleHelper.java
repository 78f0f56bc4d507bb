/*
 * Switches the app's language: setLocale first stores the language code in the default shared
 * preferences, then changes the default Locale and the given context's resource configuration so
 * later string lookups use it.
 */
package telvoto.fitandfix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper
{
    public static void setLocale(Context context, String lang)
    {
        saveLanguage(context, lang);
        updateResources(context, lang);
    }

    private static void saveLanguage(Context context, String lang)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Stored under this fixed key; apply() updates memory at once and writes to disk in the
        // background.
        editor.putString("Locale.Helper.Selected.Language", lang);

        editor.apply();
    }


    private static void updateResources(Context context, String lang)
    {
        Locale locale = new Locale(lang);
        // Changes the default for the whole process, so formatting that relies on the default
        // follows the new language; lang "ar" becomes new Locale("ar").
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Text already on screen stays as it was; only resources fetched after this call use the
        // new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
