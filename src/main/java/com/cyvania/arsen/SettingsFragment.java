/*
 * Preference screen whose entries are read from R.xml.settings and stored in the private shared
 * preferences file "SaAppSettings". Each listed preference is seeded with the value currently held
 * in app.setts and routed to onPreferenceChange. A language change also restarts the settings
 * activity so the screen is rebuilt in the new language. The MoreApps and RemoveAds entries are
 * removed or given click actions depending on app state.
 */
package com.cyvania.arsen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Copies each preference change into app.setts and saves it immediately.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    SettingsActivity activity;
    ArsenApp app;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        activity = (SettingsActivity) getActivity();
        app = (ArsenApp) activity.getApplication();
        // The language is applied before preferences are inflated so their titles and summaries
        // use it.
        app.setLangEnglishOrDefault(app.setts.iLanguage == ArsenSettings.LANG_ENGLISH);

        // The preferences file name and mode must be set before addPreferencesFromResource, or the
        // preferences would bind to the default file.
        getPreferenceManager().setSharedPreferencesName("SaAppSettings");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.settings);

        activity.setTitle(R.string.settings);
        setupPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newVal) {
        String prefKey = pref.getKey();
        if (prefKey.equals("DirectoriesFirst")) {
            app.setts.bDirectoriesFirst = (Boolean)newVal;
        }
        else if (prefKey.equals("ShowThumbnails")) {
            app.setts.bShowThumbnails = (Boolean)newVal;
        }
        else if (prefKey.equals("ShowFileExtensions")) {
            app.setts.bShowFileExtensions = (Boolean)newVal;
        }
        else if (prefKey.equals("ShowHiddenItems")) {
            app.setts.bShowHiddenItems = (Boolean)newVal;
        }
        else if (prefKey.equals("Language")) {
            // The stored value is the position of the chosen entry in app.languages, so that
            // list's order has to match the language constants.
            app.setts.iLanguage = app.languages.indexOf(newVal.toString());
            updateLanguageSummary();
        }

        // The flag is set for every change, including keys not handled above.
        app.settingsChanged = true;

        app.setts.validate();
        app.setts.saveSetts();

        if (prefKey.equals("Language")) {
            // Finishing and restarting with the same intent rebuilds the screen in the new
            // language after the settings are saved.
            Intent intent = activity.getIntent();
            activity.finish();
            startActivity(intent);
        }

        // Returning true lets the preference store the new value.
        return true;
    }

    void setupPreferences() {
        // initPreference calls getKey directly, so each of these keys must exist in
        // R.xml.settings.
        initPreference(findPreference("DirectoriesFirst"));
        initPreference(findPreference("ShowThumbnails"));
        initPreference(findPreference("ShowFileExtensions"));
        initPreference(findPreference("ShowHiddenItems"));
        initPreference(findPreference("Language"));
        initPreference(findPreference("VersionName"));

        Preference prefMoreApps = findPreference("MoreApps");
        if(!app.canShowMoreApps())
            ((PreferenceCategory)findPreference("SettsAboutCategory")).removePreference(prefMoreApps);
        else {
            prefMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    app.openMoreApps();
                    // Returning false leaves the click unconsumed, so default handling still runs.
                    return false;
                }
            });
        }

        Preference prefRemoveAds = findPreference("RemoveAds");
        // RemoveAds is hidden once iMonetizerAdsMode is 1. Otherwise a click closes settings and
        // opens MainActivity with the RUN_BUY_INTENT extra.
        if(app.setts.iMonetizerAdsMode == 1) {
            ((PreferenceCategory)findPreference("GeneralCategory")).removePreference(prefRemoveAds);
        }
        else {
            prefRemoveAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    activity.finish();
                    Intent i = new Intent(activity, MainActivity.class);
                    i.putExtra("RUN_BUY_INTENT", true);
                    startActivity(i);
                    return false;
                }
            });
        }

    }

    void updateLanguageSummary() {
        Preference pref = findPreference("Language");
        // Only the default and English languages set a summary; for any other index the existing
        // summary is left as it is.
        if(app.setts.iLanguage == ArsenSettings.LANG_DEFAULT)
            pref.setSummary(getResources().getString(R.string.default_));
        else if(app.setts.iLanguage == ArsenSettings.LANG_ENGLISH)
            pref.setSummary(getResources().getString(R.string.english));
    }

    void showVersion() {
        try {
            Preference pref = findPreference("VersionName");
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // The summary reads the localized "version" string followed by the package's
            // versionName; if the package lookup fails, the summary is left unchanged.
            pref.setSummary(getResources().getString(R.string.version) + " " + pInfo.versionName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initPreference(Preference pref) {
        String prefKey = pref.getKey();
        // Every preference set up here shares this fragment as its change listener, including
        // VersionName.
        pref.setOnPreferenceChangeListener(this);

        if (prefKey.equals("DirectoriesFirst")) {
            // The current setting becomes the default value, which is used only when no value is
            // stored in the preferences file yet.
            pref.setDefaultValue(app.setts.bDirectoriesFirst);
        }
        else if (prefKey.equals("ShowThumbnails")) {
            pref.setDefaultValue(app.setts.bShowThumbnails);
        }
        else if (prefKey.equals("ShowFileExtensions")) {
            pref.setDefaultValue(app.setts.bShowFileExtensions);
        }
        else if (prefKey.equals("ShowHiddenItems")) {
            pref.setDefaultValue(app.setts.bShowHiddenItems);
        }
        else if (prefKey.equals("Language")) {
            pref.setDefaultValue(app.setts.iLanguage);
            updateLanguageSummary();
        }
        else if (prefKey.equals("VersionName")) {
            showVersion();
        }

    }
}
