/*
 * Eagerly created singleton: every getInstance returns the same object, and preferences stays null
 * until something assigns it.
 */
package astar.lib.app.core.module.data;

import android.content.SharedPreferences;

/**
 * The app's preferences, set up when the app starts.
 */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public SharedPreferences preferences;

    public static PreferenceStore getInstance() {
        return instance;
    }
}
