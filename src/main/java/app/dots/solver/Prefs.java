/*
 * Reads and writes int and long values in one private SharedPreferences file named by the static
 * PREFS_NAME; because that field is public and not final, changing it points every later call at a
 * different file.
 */
package app.dots.solver;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static String PREFS_NAME = "BradezoAndroid";

    /**
     * A key that was never written reads back as defaultValue.
     */
    public static int getInt(Context context, String name, int defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(name, defaultValue);
    }

    public static long getLong(Context context, String name, long defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(name, defaultValue);
    }

    /**
     * Returns null for a null context instead of throwing here.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean putInt(Context context, String name, int value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        return editor.commit();
    }

    public static boolean putLong(Context context, String name, long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        return editor.commit();
    }
}
