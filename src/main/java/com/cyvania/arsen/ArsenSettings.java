/*
 * Holds the file manager's user settings as public fields, kept in the private SharedPreferences
 * file "SaAppSettings" through the base class's get and save helpers. refresh loads every app
 * setting plus the kernel's launch, rating and ads values. saveSetts writes only the app settings
 * back. validate returns out-of-range ints to their defaults. The constructor loads the settings,
 * writes them straight back and records a first-launch time once.
 */
package com.cyvania.arsen;

import android.content.Context;

import com.cyvania.kernel.SaAppSettings;

public class ArsenSettings extends SaAppSettings {
    /**
     * These are preference keys; renaming one leaves the stored value unread, and its default is
     * used instead.
     */
    public static final String HOME_FOLDER      = "HomeFolder";
    public static final String VIEW_TYPE        = "ViewType";
    public static final String SORT_ORDER       = "SortOrder";
    public static final String SORT_DIR        = "SortDir";
    public static final String SHOW_HIDDEN_ITEMS    = "ShowHiddenItems";
    public static final String DIRECTORIES_FIRST = "DirectoriesFirst";
    public static final String SHOW_FILE_EXTENSIONS = "ShowFileExtensions";
    public static final String SHOW_THUMBNAILS = "ShowThumbnails";
    public static final String LANGUAGE = "Language";

    /**
     * These are the stored int codes, and validate and getSortOrderPos rely on their exact values.
     */
    public static final int VIEW_TYPE_LIST  = 0;
    public static final int VIEW_TYPE_GRID  = 1;

    public static final int SORT_ORDER_NAME = 0;
    public static final int SORT_ORDER_DATE = 1;
    public static final int SORT_ORDER_SIZE = 2;

    public static final int SORT_DIR_ASC = 0;
    public static final int SORT_DIR_DESC = 1;

    public static final int LANG_DEFAULT = 0;
    public static final int LANG_ENGLISH = 1;

    // Default settings
    public String strHomeFolder = "/";
    public int iViewType = VIEW_TYPE_LIST;
    public int iSortOrder = SORT_ORDER_NAME;
    public int iSortDir = SORT_DIR_ASC;
    public boolean bShowHiddenItems = false;
    public boolean bDirectoriesFirst = true;
    public boolean bShowFileExtensions = true;
    public boolean bShowThumbnails = true;
    public int iLanguage = LANG_DEFAULT;

    //-------------------------------------------------------------------------------------------

    public ArsenSettings(ArsenApp app) {
        super(app);
        refresh(app);
        // Writing straight back stores the defaults for any missing key, so the file holds a full
        // set after the first launch.
        saveSetts();

        // Save the first registered launch if didn't happen to be saved
        if (lFirstRegisteredLaunchMillis==0) {
            // Zero is the default read in refresh, so it marks a launch time that was never saved.
            lFirstRegisteredLaunchMillis = System.currentTimeMillis();
            save("FirstRegisteredLaunchMillis", lFirstRegisteredLaunchMillis);
        }
    }

    //-------------------------------------------------------------------------------------------

    public void refresh(ArsenApp app) {
        // The preferences file is opened before the values below are read.
        spAppSetts = app.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE);

        // When nothing is stored, the home folder comes from ArsenFileSystem rather than from the
        // "/" field initialiser.
        strHomeFolder           = getString(HOME_FOLDER,        ArsenFileSystem.getDefaultHomeFolder());
        iViewType               = getInt(VIEW_TYPE,             VIEW_TYPE_LIST);
        iSortOrder              = getInt(SORT_ORDER,            SORT_ORDER_NAME);
        iSortDir                = getInt(SORT_DIR,              SORT_DIR_ASC);
        bShowHiddenItems        = getBoolean(SHOW_HIDDEN_ITEMS, false);
        bDirectoriesFirst       = getBoolean(DIRECTORIES_FIRST, true);
        bShowFileExtensions     = getBoolean(SHOW_FILE_EXTENSIONS, true);
        bShowThumbnails         = getBoolean(SHOW_THUMBNAILS, true);
        iLanguage               = getInt(LANGUAGE,              LANG_DEFAULT);

        // Kernel
        lFirstRegisteredLaunchMillis = getLong("FirstRegisteredLaunchMillis", 0);
        // These kernel values are only read here. saveSetts does not write them, and the
        // constructor saves the first-launch time on its own.
        bRatingConditionAppSpecific = getBoolean("RatingConditionAppSpecific", false);
        lLastAskForRateMillis = getLong("LastAskForRateMillis", 0);
        iMonetizerAdsMode = getInt("MonetizerAdsMode", 0);
        lMonetizerRemoveAdsLastCheckMillis = getLong("MonetizerRemoveAdsLastCheckMillis", 0);
        lMonetizerRemoveAdsLastRequestMillis = getLong("MonetizerRemoveAdsLastRequestMillis", 0);
    }

    public int getSortOrderPos() {
        // Maps the sort order to a list position: name 0, date 1, size 2, and any other value
        // falls back to 0.
        int iSortOrderPos = SORT_ORDER_NAME;
        if (iSortOrder == SORT_ORDER_DATE)
            iSortOrderPos = 1;
        else if (iSortOrder == SORT_ORDER_SIZE)
            iSortOrderPos = 2;

        return iSortOrderPos;
    }

    /**
     * Puts any value out of its range back to its default.
     */
    public void validate() {
        // The home folder and the boolean settings are not checked. For example, a stored sort
        // order of 5 becomes SORT_ORDER_NAME.
        if (iViewType != VIEW_TYPE_LIST && iViewType != VIEW_TYPE_GRID) iViewType = VIEW_TYPE_LIST;
        if (iSortOrder < SORT_ORDER_NAME || iSortOrder > SORT_ORDER_SIZE) iSortOrder = SORT_ORDER_NAME;
        if (iSortDir != SORT_DIR_ASC && iSortDir != SORT_DIR_DESC) iSortDir = SORT_DIR_ASC;
        if (iLanguage != LANG_DEFAULT && iLanguage != LANG_ENGLISH) iLanguage = LANG_DEFAULT;
    }

    public void saveSetts() {
        // Only the app settings are written here; the kernel fields are saved elsewhere.
        save(HOME_FOLDER,   strHomeFolder);
        save(VIEW_TYPE,     iViewType);
        save(SORT_ORDER,    iSortOrder);
        save(SORT_DIR,      iSortDir);
        save(SHOW_HIDDEN_ITEMS, bShowHiddenItems);
        save(DIRECTORIES_FIRST, bDirectoriesFirst);
        save(SHOW_FILE_EXTENSIONS, bShowFileExtensions);
        save(SHOW_THUMBNAILS, bShowThumbnails);
        save(LANGUAGE,      iLanguage);
    }

}
