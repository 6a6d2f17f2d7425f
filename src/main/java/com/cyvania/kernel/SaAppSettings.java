/*
 * Wraps the private "SaAppSettings" preferences file with typed getters and savers, and holds
 * public fields for the kernel's own values. The constructor only opens the file and does not load
 * the fields, so they keep their defaults until code assigns them.
 */
package com.cyvania.kernel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the "SaAppSettings" preferences file, and the kernel's own values kept in it.
 */
public class SaAppSettings {
    public SharedPreferences spAppSetts;

    /**
     * These start at 0 or false. Nothing in this class fills or saves them.
     */
    public long lFirstRegisteredLaunchMillis = 0;
    public boolean bRatingConditionAppSpecific = false;
    public long lLastAskForRateMillis = 0;
    public int iMonetizerAdsMode = 0;
    public long lMonetizerRemoveAdsLastCheckMillis = 0;
    public long lMonetizerRemoveAdsLastRequestMillis = 0;

    public SaAppSettings(Context ctx) {
        spAppSetts = ctx.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE);
    }

    /**
     * Returns def when the key is absent. A value stored with another type throws
     * ClassCastException.
     */
    public String getString(String key, String def) {
        return spAppSetts.getString(key, def);
    }

    public int getInt(String key, int def) {
        return spAppSetts.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return spAppSetts.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return spAppSetts.getLong(key, def);
    }

    public void save(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this call already sees the new value.
        spAppSetts.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        spAppSetts.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        spAppSetts.edit().putBoolean(key, value).apply();
    }

    public void save(String key, long value) {
        spAppSetts.edit().putLong(key, value).apply();
    }
}
