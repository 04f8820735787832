/*
 * Gives every part of the app one shared handle on a private SharedPreferences file. getInstance
 * creates the handle lazily, and each typed getter or put goes straight through to that file with
 * the default given. Keys are plain strings chosen by the callers; this class knows none of them.
 */
package com.elvevan.usbterps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's own SharedPreferences file, kept apart from the default
 * preferences (MainActivity.backupLegacyPreference copies "agreed" over from those once).
 * <p>
 * There is one instance per process holding one SharedPreferences, so a value put from any screen
 * reaches every listener registered here. Writes use apply(): the new value is visible to readers
 * at once and listeners are called on the main thread, while the disk write happens in the
 * background.
 */
public class TerpsPreferenceManager {

    /**
     * Every key the app stores here, such as agreed and KEY_CONFIG_LOGGING, lives in this file, so
     * renaming it would start the app with none of them.
     */
    private static final String PREFERENCE_FILE_NAME = "terps_preferences";

    /**
     * volatile, so a thread that sees a non-null instance in the unlocked first check also sees
     * its fully built sharedPreferences.
     */
    private static volatile TerpsPreferenceManager instance;

    private final SharedPreferences sharedPreferences;

    private TerpsPreferenceManager(Context context) {
        // MODE_PRIVATE limits access to this app's own user id.
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the application context is kept, so an Activity passed in is not leaked.
     */
    public static TerpsPreferenceManager getInstance(Context context) {
        // The unlocked check keeps later calls cheap, and the second check inside the lock stops
        // two threads that both saw null from building two instances. Once the instance exists,
        // the context argument of later calls is ignored.
        if (instance == null) {
            synchronized (TerpsPreferenceManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    // Falls back to the passed context only when getApplicationContext returns
                    // null.
                    instance = new TerpsPreferenceManager(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when the key is not set.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * SharedPreferences throws ClassCastException when the key was stored with another type, for
     * example a boolean put under a key later read here.
     */
    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Returns null when the key is not set.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void put(String key, boolean value) {
        // Each put opens its own editor, so writing several keys means several apply() calls, and
        // listeners are notified for each one separately.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences keeps listeners only weakly, so the caller must hold its own reference to
     * the listener (MainActivity keeps it in a field) or it may stop being called.
     */
    public void registerPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
