/*
 * Application object that holds the state shared by every screen: the settings, the long-lasting
 * task state, the position maps, the file system helper, the favorites and the drawer rows.
 * Activities cast getApplication() to this class to reach that state, so it lives as long as the
 * process. onCreate builds these parts in a fixed order, then applies the language setting and
 * starts loading an interstitial ad. The drawer list is rebuilt from storage sizes, a fixed set of
 * folders and the favorites read from the database. The rest are helpers for resources, toasts,
 * permissions, ads and the store search intent.
 */
package com.cyvania.arsen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.cyvania.kernel.SaDateTools;
import com.cyvania.kernel.SaNumberTools;
import com.cyvania.kernel.SaTextTools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ads.InterstitialAd;

public class ArsenApp extends Application {
    public static final String MORE_APPS_URI = "market://search?q=pub:Cyvania";

    // Drawer shortcuts under the storage root, each with its type kind
    static final String[] DRAWER_FOLDERS = {"/DCIM/Camera", "/Documents", "/Download", "/Movies", "/Music", "/Pictures"};
    /**
     * Parallel to DRAWER_FOLDERS: the kind at index i belongs to the folder at index i, so both
     * arrays must keep the same order and length.
     */
    static final int[] DRAWER_FOLDER_KINDS = {ArsenItem.TYPE_KIND_DIR_CAMERA, ArsenItem.TYPE_KIND_DIR_DOCUMENTS,
            ArsenItem.TYPE_KIND_DIR_DOWNLOADS, ArsenItem.TYPE_KIND_DIR_MOVIES, ArsenItem.TYPE_KIND_DIR_MUSIC,
            ArsenItem.TYPE_KIND_DIR_PICTURES};

    public SaNumberTools _nt = new SaNumberTools();
    public SaDateTools _dt = new SaDateTools();
    public SaTextTools _tt = new SaTextTools();

    /**
     * Created in onCreate before afs, so any code that runs after onCreate sees a loaded value.
     */
    public ArsenSettings setts;
    public LongLastingTaskState LLTS;
    public HashMap<String, Integer> hmFirstVisiblePosition;
    public HashMap<String, Integer> hmFromGridTop;
    public ArsenFileSystem afs;

    /**
     * Set once in onCreate; MainActivity and PropertiesActivity pass it to the checks that decide
     * whether a folder can be entered.
     */
    public boolean bIsRooted = false;
    public boolean bShowAnimations = false;
    /**
     * Set to true by MainActivity.cancelLongLastingTask; this class never clears it.
     */
    public boolean bForceLLTCancel = false;
    /**
     * Read and cleared by MainActivity.onResume, which then empties the folder size cache and
     * redraws the list.
     */
    public boolean settingsChanged = false;
    public IconLoader iconLoader = new IconLoader();
    public ArrayList<DrawerListElement> listDrawer = new ArrayList<>();
    /**
     * refreshFavList swaps in a new list instead of editing this one, and never leaves it null.
     */
    public ArrayList<ArsenItem> listFav = new ArrayList<>();
    public List<String> languages;
    public InterstitialAd adInterstitial;

    /**
     * Captured in onCreate before setLangEnglishOrDefault can change the default, so switching
     * English off can return to the device language.
     */
    Locale localeDefault;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before setLangEnglishOrDefault, which may replace the process default locale.
        localeDefault = Locale.getDefault();
        languages = Arrays.asList(getResources().getStringArray(R.array.language_values));

        // ArsenFileSystem's constructor reads the settings, the task state and the position maps
        setts = new ArsenSettings(this);
        LLTS = new LongLastingTaskState();
        hmFirstVisiblePosition = new HashMap<>();
        hmFromGridTop = new HashMap<>();
        afs = new ArsenFileSystem(this);

        // Checked once at startup; a later change in root access is not seen until the process
        // restarts.
        bIsRooted = RootUtils.isRooted();
        // Needs setts to be loaded first, because it reads the saved language choice.
        setLangEnglishOrDefault(setts.iLanguage == ArsenSettings.LANG_ENGLISH);

        adInterstitial = new InterstitialAd(this);
        adInterstitial.loadAd();
    }

    public boolean isGrid() {
        return setts.iViewType == ArsenSettings.VIEW_TYPE_GRID;
    }

    /**
     * Linear scan with exact string equality, so a path with a trailing slash does not match the
     * same folder stored without one.
     */
    public boolean isFavorite(String path) {
        for (ArsenItem ai : listFav) {
            if (ai.strPath.equals(path)) return true;
        }
        return false;
    }

    /**
     * Opens and closes the database on each call. A null result becomes an empty list, so
     * isFavorite and refreshDrawerElements can always iterate.
     */
    public void refreshFavList() {
        ArsenDB db = new ArsenDB(this);
        db.open();
        ArrayList<ArsenItem> list = db.getFavorites();
        db.close();
        listFav = (list != null) ? list : new ArrayList<ArsenItem>();
    }

    /**
     * Reads listFav as it stands, so call refreshFavList first to show current favorites. The new
     * list is filled completely before it replaces listDrawer.
     */
    public void refreshDrawerElements() {
        ArrayList<DrawerListElement> list = new ArrayList<>();
        list.add(new DrawerListElement("", DrawerListElement.TYPE_HEADER));

        list.add(new DrawerListElement(getResStr(R.string.storages), DrawerListElement.TYPE_HEADING));
        addStorage(list, ArsenFileSystem.getDefaultHomeFolder(), false);
        String strSD = afs.getSDCardPath();
        // An empty path means no SD card was found, so no second storage row is added.
        if (strSD.length() > 0) addStorage(list, strSD, true);

        list.add(new DrawerListElement(getResStr(R.string.folders), DrawerListElement.TYPE_HEADING));
        for (String strFolder : DRAWER_FOLDERS) {
            File f = new File(ArsenFileSystem.getDefaultHomeFolder() + strFolder);
            // Only folders that pass the shortcut check get a row. Each row's size comes from
            // afs.getDirSize, which runs on the calling thread.
            if (DrawerListElement.isProperDrawerShortcut(f))
                list.add(new DrawerListElement(f, DrawerListElement.TYPE_ITEM, getItemTypeKind(f.getPath()), afs.getDirSize(f)));
        }

        list.add(new DrawerListElement(getResStr(R.string.favorites), DrawerListElement.TYPE_HEADING));
        for (ArsenItem ai : listFav) list.add(new DrawerListElement(ai, true));
        // With no favorites, a single placeholder row keeps the heading from standing alone.
        if (listFav.isEmpty()) list.add(new DrawerListElement(getResStr(R.string.no_items), DrawerListElement.TYPE_NO_ITEMS));

        listDrawer = list;
    }

    void addStorage(ArrayList<DrawerListElement> list, String path, boolean bIsSDCard) {
        long lTotal = afs.getTotalSize(path);
        long lFree = afs.getFreeSize(path);
        // Used share in whole percent, truncated. For example, total 64 and free 16 gives (48 *
        // 100) / 64 = 75. A total of 0 gives 0 and avoids dividing by zero.
        int iUsed = (lTotal > 0) ? (int) ((lTotal - lFree) * 100 / lTotal) : 0;
        String strFree = ArsenItem.getSize(lFree, this) + " " + getResStr(R.string.free);
        list.add(new DrawerListElement(new File(path), iUsed, strFree, bIsSDCard));
    }

    /**
     * Only the storage root and the exact paths built from DRAWER_FOLDERS get a special kind. For
     * example, the home folder plus "/Music" matches index 4 and returns TYPE_KIND_DIR_MUSIC; any
     * other path returns TYPE_KIND_UNKNOWN.
     */
    public int getItemTypeKind(String path) {
        String strStorage = ArsenFileSystem.getDefaultHomeFolder();
        if (path.equals(strStorage)) return ArsenItem.TYPE_KIND_DIR_STORAGE;
        for (int i = 0; i < DRAWER_FOLDERS.length; i++) {
            if (path.equals(strStorage + DRAWER_FOLDERS[i])) return DRAWER_FOLDER_KINDS[i];
        }
        return ArsenItem.TYPE_KIND_UNKNOWN;
    }

    /**
     * The name shown in the lists; the root folder has none, so its path stands for it.
     */
    public String getItemName(ArsenItem ai) {
        return ai.strName.length() > 0 ? ai.strName : ai.strPath;
    }

    /**
     * Storages show their kind; any other row shows its item name, which for a favorite is the
     * name it was given.
     */
    public String getNameForDrawer(ArsenItem ai) {
        if (ai.iTypeKind == ArsenItem.TYPE_KIND_DIR_STORAGE) return getResStr(R.string.internal_storage);
        if (ai.iTypeKind == ArsenItem.TYPE_KIND_DIR_SD_CARD) return getResStr(R.string.sd_card);
        return getItemName(ai);
    }

    public void setLangEnglishOrDefault(boolean bEnglish) {
        Locale loc = bEnglish ? Locale.ENGLISH : localeDefault;
        Configuration conf = getResources().getConfiguration();
        // Returns early when the resources already use this locale, which skips a needless
        // configuration update.
        if (loc.equals(conf.locale)) return;
        Locale.setDefault(loc);
        conf.setLocale(loc);
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    public String getResStr(int id) {
        return getResources().getString(id);
    }

    public int getResColor(int id) {
        return ContextCompat.getColor(this, id);
    }

    public int getPx(int dp) {
        // Rounds to the nearest pixel. For example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void toast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    public void advise(int id) {
        advise(getResStr(id));
    }

    public void advise(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when every permission in the array is granted; an empty array returns true.
     */
    public boolean PERM_allPermsGranted(String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Makes the overflow menu show on devices with a hardware menu key too.
     */
    public void forceSoftMenuKey(Activity act) {
        try {
            ViewConfiguration config = ViewConfiguration.get(act);
            // Reflection on a private field of the ViewConfiguration instance for this activity.
            // Setting it to false makes the framework treat the device as having no menu key.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // the field is missing on newer systems, which show the overflow menu anyway
        }
    }

    public boolean possibleInterstitial() {
        // Mode 1 is the value buyRemoveAds stores after a successful purchase, so ads never show
        // once it is set.
        return setts.iMonetizerAdsMode != 1 && adInterstitial.isLoaded();
    }

    /**
     * Shows the ad and returns true only when ads are on and it has loaded.
     */
    public boolean showInterstitial(InterstitialAd ad) {
        // Unlike possibleInterstitial, this checks the ad passed in, which may be another screen's
        // own ad. A null ad returns false.
        if (setts.iMonetizerAdsMode == 1 || ad == null || !ad.isLoaded()) return false;
        ad.show();
        return true;
    }

    Intent getMoreAppsIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_URI));
        // Needed because openMoreApps starts the activity from the application context, which is
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public boolean canShowMoreApps() {
        // False when no installed app can handle the market URI. Check this before openMoreApps,
        // because startActivity throws ActivityNotFoundException when nothing can handle the
        // intent.
        return !getPackageManager().queryIntentActivities(getMoreAppsIntent(), 0).isEmpty();
    }

    public void openMoreApps() {
        startActivity(getMoreAppsIntent());
    }
}
