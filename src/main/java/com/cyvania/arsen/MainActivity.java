/*
 * Main browsing screen: it hosts MainFragment and adds a drawer of storages, folders and
 * favorites, a search field in the toolbar, a floating launcher for new folders, and a paste bar
 * for a pending copy or move. All navigation state lives in app.afs and app.LLTS. Each handler
 * changes that state, then calls fragMain.refreshFragment to redraw. Storage permissions are
 * requested at start, and the list is reloaded once both are granted. Extras in launch intents can
 * open a pinned shortcut's folder or the remove-ads dialog.
 */
package com.cyvania.arsen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvania.kernel.SaActivity;

import java.io.File;

import billing.BillingService;

public class MainActivity extends SaActivity {
    /**
     * Both are needed; PERM_allPermsGranted is true only when both are granted.
     */
    static final String[] STORAGE_PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    static final int REQUEST_STORAGE_PERMS = 1;
    /**
     * Written by addShortcutToHomeScreen and read by openShortcutPath.
     */
    static final String EXTRA_SHORTCUT_PATH = "SHORTCUT_PATH";

    ArsenApp app;
    MainFragment fragMain;
    ArsenProgressDialog apd;
    Toolbar toolbar;
    MenuItem miSearch;
    DrawerLayout layDrawer;
    ListView listviewDrawer;
    DrawerListAdapter listadapterDrawer;
    View vSpectreLauncher;
    View vSpectreLL;
    View btnPaste;
    boolean bSpectreLauncherFirstShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ArsenApp) getApplication();
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layDrawer = findViewById(R.id.layDrawer);
        listviewDrawer = findViewById(R.id.listviewDrawer);
        listadapterDrawer = new DrawerListAdapter(this);
        listviewDrawer.setAdapter(listadapterDrawer);
        listviewDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's context object is the item to open, either a folder or a file.
                openDrawerItem((ArsenItem) listadapterDrawer.getItem(position).oCtx);
            }
        });
        listviewDrawer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerListElement dle = listadapterDrawer.getItem(position);
                // Only favorite rows get the context menu. Returning false leaves the long press
                // unconsumed for any other row.
                if (!dle.bFavorite) return false;
                new ArsenDialog(app, MainActivity.this).getFavoriteCtxMenu(((ArsenItem) dle.oCtx).strPath);
                return true;
            }
        });

        vSpectreLauncher = findViewById(R.id.spectreLauncher);
        vSpectreLauncher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new ArsenDialog(app, MainActivity.this).newFolder(ArsenDialog.MODE_NEW_FOLDER_FROM_MAIN_ACT);
            }
        });
        vSpectreLL = findViewById(R.id.spectreLL);
        btnPaste = findViewById(R.id.spectreLLPaste);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The type of the pending task picks the wording and the mode. Any type other than
                // copy is treated as a move.
                boolean bCopy = app.LLTS.iType == LongLastingTaskState.TYPE_COPY;
                new ArsenDialog(app, MainActivity.this).getConfirmation(
                        bCopy ? ArsenDialog.MODE_CONFIRM_COPY_ITEMS_IN_MAIN_ACT : ArsenDialog.MODE_CONFIRM_MOVE_ITEMS_IN_MAIN_ACT,
                        app.getResStr(R.string.are_you_sure_q),
                        app.getResStr(bCopy ? R.string.copy_here_q : R.string.move_here_q),
                        app.getResStr(R.string.cancel),
                        app.getResStr(R.string.paste),
                        "");
            }
        });
        findViewById(R.id.spectreLLCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Drops the pending task and the selection, then redraws the list.
                app.LLTS.reset();
                app.afs.hsSelectedItems.clear();
                fragMain.refreshFragment();
            }
        });

        // Sets the shortcut path in afs before the fragment is found or created here, so unlike
        // onNewIntent no refresh call follows.
        openShortcutPath(getIntent());

        // After the activity is recreated, the fragment manager has already restored the fragment,
        // and reusing it avoids adding a second one. commitNow attaches a new one at once, so
        // fragMain is usable for the rest of this method.
        fragMain = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragMain == null) {
            fragMain = new MainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragMain).commitNow();
        }

        // Only missing permissions trigger the request; the list reloads in
        // onRequestPermissionsResult.
        if (!app.PERM_allPermsGranted(STORAGE_PERMS))
            ActivityCompat.requestPermissions(this, STORAGE_PERMS, REQUEST_STORAGE_PERMS);

        runBuyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws only when the intent carried a folder that can be entered.
        if (openShortcutPath(intent)) fragMain.refreshFragment(true);
        runBuyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app.settingsChanged) {
            // Cleared before the refresh so that one settings change causes one reload.
            app.settingsChanged = false;
            // folder sizes depend on the hidden-items setting
            app.afs.hmFolderSizes.clear();
            fragMain.refreshFragment(true);
        }
    }

    boolean openShortcutPath(Intent intent) {
        String strPath = intent.getStringExtra(EXTRA_SHORTCUT_PATH);
        // The extra is null on a normal launch. The path must be enterable with the current root
        // state.
        if (strPath == null || !ArsenItem.canEnterDir(app.bIsRooted, strPath)) return false;
        // Back steps up only as many levels as the user went down by hand. Starting from a
        // shortcut counts as depth 0, so the next Back asks whether to quit.
        app.afs.iDepthByUser = 0;
        app.afs.setCurrentPath(strPath, 0, 0);
        return true;
    }

    void runBuyIntent(Intent intent) {
        if (intent.getBooleanExtra("RUN_BUY_INTENT", false))
            new ArsenDialog(app, this).getRemoveAdsDialog();
    }

    void openDrawerItem(ArsenItem ai) {
        // Enterable folders are opened in the list. Files go to afs.openFile. Anything else, and
        // any file that openFile cannot open, shows the properties screen.
        if (ai.isDirectory() && ai.canEnter(app.bIsRooted)) {
            app.afs.iDepthByUser = 0;
            app.afs.strSearch = "";
            // miSearch stays null until the options menu has been created.
            if (miSearch != null) miSearch.collapseActionView();
            app.afs.setCurrentPath(ai.strPath, 0, 0);
            fragMain.refreshFragment(true);
        } else if (!ai.isFile() || !app.afs.openFile(ai.strPath, this)) {
            Intent intent = new Intent(this, PropertiesActivity.class);
            intent.putExtra("ITEM_PATH", ai.strPath);
            startActivity(intent);
        }
        // The drawer closes whichever branch ran.
        layDrawer.closeDrawer(listviewDrawer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user denies either permission, nothing is reloaded.
        if (requestCode == REQUEST_STORAGE_PERMS && app.PERM_allPermsGranted(STORAGE_PERMS))
            fragMain.refreshFragment(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        miSearch = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) miSearch.getActionView();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // An empty query is ignored; returning false lets SearchView handle it its own
                // way.
                if (query.length() <= 0) return false;
                app.afs.strSearch = query;
                // ArsenLongLastingTask.run reads the query and the task type, so both must be set
                // before it is called.
                app.LLTS.iType = LongLastingTaskState.TYPE_SEARCH;
                ArsenLongLastingTask.run(MainActivity.this);
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        miSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clears the search and redraws only when results are being shown; otherwise
                // collapsing changes nothing.
                if (app.afs.isSearchMode()) {
                    app.afs.strSearch = "";
                    fragMain.refreshFragment(true);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search field stays while a search is shown, wherever the results lie
        miSearch.setVisible(app.afs.canSearch() || app.afs.isSearchMode());
        // Move up is hidden while results are shown, even if the folder has a parent.
        menu.findItem(R.id.action_move_up).setVisible(app.afs.canMoveUp() && !app.afs.isSearchMode());
        // The title names the view the user would switch to.
        menu.findItem(R.id.action_view_type).setTitle(app.isGrid() ? R.string.list_view : R.string.grid_view);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_move_up) {
            onMoveUpMenuItem(item);
        } else if (id == R.id.action_sort) {
            new ArsenDialog(app, this).getSortDialog();
        } else if (id == R.id.action_view_type) {
            // Toggles and saves the view type, then redraws in the new layout.
            app.setts.iViewType = app.isGrid() ? ArsenSettings.VIEW_TYPE_LIST : ArsenSettings.VIEW_TYPE_GRID;
            app.setts.saveSetts();
            fragMain.refreshFragment(true);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onMoveUpMenuItem(MenuItem item) {
        // Passes the scroll position of whichever view is showing; the list view passes 0 for the
        // offset. The redraw only happens when afs reports that it moved.
        boolean bMoved = app.isGrid()
                ? app.afs.moveUp(fragMain.gridviewMain.getFirstVisiblePosition(), fragMain.getGridFromTop())
                : app.afs.moveUp(fragMain.listviewMain.getFirstVisiblePosition(), 0);
        if (bMoved) fragMain.refreshFragment(true);
    }

    @Override
    public void onBackPressed() {
        // Back tries these in order: close the drawer, leave search, go up one level the user
        // entered, and finally ask whether to quit.
        if (layDrawer.isDrawerOpen(GravityCompat.START)) {
            layDrawer.closeDrawer(GravityCompat.START);
        } else if (app.afs.isSearchMode()) {
            miSearch.collapseActionView();
        } else if (app.afs.iDepthByUser > 0) {
            // The depth is counted down before the move. The menu item argument is not used, so
            // null is passed.
            app.afs.iDepthByUser--;
            onMoveUpMenuItem(null);
        } else {
            new ArsenDialog(app, this).getConfirmation(ArsenDialog.MODE_CONFIRM_QUIT_IN_MAIN_ACT,
                    app.getResStr(R.string.are_you_sure_q), app.getResStr(R.string.quit_q),
                    app.getResStr(R.string.no), app.getResStr(R.string.yes), "");
        }
    }

    /**
     * The launcher is allowed only with no selection, no pending or running task, no search, and a
     * current folder where a folder can be created.
     */
    boolean isSpectreLauncherAllowed() {
        return app.afs.hsSelectedItems.isEmpty() && !app.LLTS.isOngoing()
                && !app.afs.isSearchMode() && app.afs.canCreateFolder();
    }

    void showSpectreLauncher(boolean bAnimate) {
        vSpectreLauncher.setVisibility(View.VISIBLE);
        if (bAnimate) vSpectreLauncher.startAnimation(AnimationUtils.loadAnimation(this, R.anim.grid_item_show));
    }

    void hideSpectreLauncher() {
        vSpectreLauncher.setVisibility(View.GONE);
    }

    void showSpectreLL() {
        // The bar shows only when LLTS allows it. Paste is enabled only when afs allows copying or
        // moving from the source folder into the current one.
        if (!app.LLTS.allowSpectre()) return;
        btnPaste.setEnabled(app.afs.canCopyOrMoveHere(app.LLTS.strSrcFolder, app.afs.strCurrentPath));
        vSpectreLL.setVisibility(View.VISIBLE);
    }

    void hideSpectreLL() {
        vSpectreLL.setVisibility(View.GONE);
    }

    void cancelLongLastingTask() {
        // This method only sets the flag; the running task must check it to stop.
        app.bForceLLTCancel = true;
    }

    boolean possibleAddShortCut() {
        // Exactly one selected item, on a launcher that supports pinned shortcuts.
        return app.afs.hsSelectedItems.size() == 1 && ShortcutManagerCompat.isRequestPinShortcutSupported(this);
    }

    /**
     * Asks the launcher to pin a shortcut that opens this screen on the path; returns whether it
     * was asked.
     */
    boolean addShortcutToHomeScreen(String path) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(this)) return false;
        File f = new File(path);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // A file's shortcut opens its parent folder. For example, ".../Music/a.mp3" stores
        // ".../Music".
        intent.putExtra(EXTRA_SHORTCUT_PATH, f.isDirectory() ? path : f.getParent());
        // The root folder "/" has an empty name, so its path becomes the label.
        String strLabel = f.getName().length() > 0 ? f.getName() : path;
        // The path is also the shortcut id, so pinning the same path again uses the same id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(this, path)
                .setShortLabel(strLabel)
                .setIcon(IconCompat.createWithResource(this, R.drawable.ic_launcher))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(this, info, null);
    }

    void buyRemoveAds() {
        // The purchase answers synchronously. On success, mode 1 is set both in memory and in the
        // saved setting, and possibleInterstitial and showInterstitial read it to stop showing
        // ads.
        if (new BillingService(this).purchase("remove_ads")) {
            app.setts.iMonetizerAdsMode = 1;
            app.setts.save("MonetizerAdsMode", 1);
            app.toast(R.string.ads_removed);
        } else {
            app.advise(R.string.purchase_not_completed);
        }
    }
}
