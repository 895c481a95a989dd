/*
 * Static helpers shared by the screens, with no state of their own apart from the random source
 * and Statistics.ROOT. The preference helpers all read and write the app's default
 * SharedPreferences file, and each type has a fixed default for missing keys. createAppFolder must
 * run before isFileExist, because it sets the Statistics.ROOT prefix that isFileExist builds paths
 * from.
 */
package com.dravilin.essentialword;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dravilin.essentialword.Entities.Audio;

import java.io.File;
import java.util.Random;

/**
 * Preferences, random numbers, the audio folder and small view helpers shared by the screens.
 */
public class Utils {
    // Not final, so a test can give its own draws.
    private static Random RANDOM = new Random();

    /**
     * Each helper below goes through this one file, so keys written by one screen are read by
     * every other.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int loadPreferencesInt(Context context, String key) {
        // A key that was never saved, or was removed by clearFromShared, reads as 0.
        return getPreferences(context).getInt(key, 0);
    }

    public static void savePreferencesInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load right after a save sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean loadPreferencesBool(Context context, String key) {
        // A missing key reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void savePreferencesBool(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String loadPreferencesStr(Context context, String key) {
        // A missing key reads as null, so callers must check before parsing the result.
        return getPreferences(context).getString(key, null);
    }

    public static void savePreferencesStr(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearFromShared(Context context, String key) {
        // After removal, the load helpers return their defaults: 0, false or null.
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        // For example, getRandom(1, 3) calls nextInt(3), which gives 0 to 2, and adding 1 gives 1
        // to 3. If max is below min, the bound is zero or negative and nextInt throws
        // IllegalArgumentException. The same happens if max - min + 1 overflows, such as with the
        // full int range.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static void showSnackBar(View view, int message, Context context) {
        // message is a string resource id, not the text itself; it is resolved through context.
        Snackbar.make(view, context.getString(message), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opens this package's page in the store app, or in the browser when no store app is there.
     */
    public static void openAppRating(Context context) {
        String packageName = context.getPackageName();
        // The market: scheme goes to an installed store app. With no app to handle it,
        // startActivity throws, and the https page is opened instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean hasNavigationBar(Resources resources) {
        // getIdentifier returns 0 when the system resource is absent, and then the result is false
        // without reading it.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Makes the app's audio folder on external storage and points Statistics.ROOT at it.
     */
    public static void createAppFolder(Context context) {
        // The folder is named after the app_name string, at the root of external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // ROOT is set to this path whether the folder already existed or was just made.
        Statistics.ROOT = folder.getAbsolutePath();
    }

    public static boolean isFileExist(Audio audio) {
        // The path is ROOT, then "/", then the stored file name; before createAppFolder has run,
        // ROOT does not point at the app folder.
        return new File(Statistics.ROOT + "/" + audio.getPath()).exists();
    }

    public static boolean isConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null here, which counts as no connection.
        return info != null && info.isConnected();
    }

    /**
     * Drops the last character only when it is c.
     */
    public static String removeLastChar(String s, char c) {
        // For example, removeLastChar("a,b,", ',') gives "a,b". removeLastChar("a,b", ',') and an
        // empty string come back unchanged.
        if (s.length() > 0 && s.charAt(s.length() - 1) == c) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Drops the first character only when it is c.
     */
    public static String removeFirstChar(String s, char c) {
        // For example, removeFirstChar(",a", ',') gives "a". Only one character is removed, so
        // ",,a" gives ",a".
        if (s.length() > 0 && s.charAt(0) == c) {
            return s.substring(1);
        }
        return s;
    }

    public static int getDeviceWidth(Context context) {
        // This is measured in pixels for the current display metrics, so it follows the current
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
