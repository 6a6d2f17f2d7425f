/*
 * Shows the files of the current folder, held in app.afs, as either a list or a grid, and turns
 * taps and long presses into navigation, file opening or changes to the selection. The selection
 * is the path set app.afs.hsSelectedItems. Whenever it is non-empty, a support action mode offers
 * actions that fit the selection. The app.LLTS task state switches that menu into a navigation
 * mode while a copy or move waits for its destination. refreshFragment is the central path: it
 * syncs the action mode and drawer, reloads items on a full refresh, notifies the active adapter,
 * restores the saved scroll, picks the visible area and rebuilds the breadcrumb. onCreateView must
 * run first, since it sets the activity, app and view fields that every other method uses.
 */
package com.cyvania.arsen;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Both the list and the grid are kept alive with their own adapters and listeners, and
 * organizeScene shows only one of them, chosen by app.isGrid().
 */
public class MainFragment extends Fragment {
    /**
     * Assigned in onCreateView from getActivity(), and assigned again by the
     * LongClickActionModeCallback constructor with the activity it is given.
     */
    MainActivity actMain;
    ArsenApp app;

    View vMain;
    ListView listviewMain;
    GridView gridviewMain;
    MainListAdapter listadapterMain;
    MainGridAdapter gridadapterMain;
    /**
     * Its enabled state is changed by the scroll listeners below and set back to enabled at the
     * start of every refreshFragment.
     */
    ArsenSwipeRefreshLayout laySwipe;
    /**
     * Non-null while the context action mode is on screen, and set back to null in
     * onDestroyActionMode; updateContextMenu uses this null check to decide whether to start a new
     * mode.
     */
    ActionMode mActionMode;

    /**
     * Pull-to-refresh is allowed only when the visible view is scrolled to its very top: position
     * 0 is the first visible item and that child's top edge is at 0. If item 0 is scrolled so its
     * top is at -20 px, the swipe is disabled, and a downward drag scrolls the content instead of
     * refreshing.
     */
    void setSwipeLayScrollPill() {
        try {
            listviewMain.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean bEnableSwipe = false;

                    // The child count check keeps getChildAt(0) from returning null; with no
                    // children the swipe stays disabled until refreshFragment enables it again.
                    if ((listviewMain != null) && (listviewMain.getChildCount() > 0)) {
                        boolean firstItemVisible = listviewMain.getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = listviewMain.getChildAt(0).getTop() == 0;
                        bEnableSwipe = (firstItemVisible && topOfFirstItemVisible);
                    }

                    laySwipe.setEnabled(bEnableSwipe);
                }
            });

            // Same top-of-content rule as the list, applied to the grid; both listeners write to
            // the same laySwipe.
            gridviewMain.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean bEnableSwipe = false;

                    if ((gridviewMain != null) && (gridviewMain.getChildCount() > 0)) {
                        boolean firstItemVisible = gridviewMain.getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = gridviewMain.getChildAt(0).getTop() == 0;
                        bEnableSwipe = (firstItemVisible && topOfFirstItemVisible);
                    }

                    laySwipe.setEnabled(bEnableSwipe);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast means the hosting activity must be a MainActivity; the app and view fields are set
     * here before any listener or refresh can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actMain = (MainActivity) getActivity();
        app = actMain.app;

        vMain = inflater.inflate(R.layout.fragment_main, container, false);

        listviewMain = vMain.findViewById(R.id.listMain);
        gridviewMain = vMain.findViewById(R.id.gridMain);

        laySwipe = vMain.findViewById(R.id.swipe_container);
        laySwipe.setActivity(actMain);
        laySwipe.setColorSchemeResources(R.color.Main, R.color.MainDark);
        laySwipe.setSoundEffectsEnabled(true);

        // A pull-to-refresh resets the saved visible position and offset to 0, so the full reload
        // that follows opens at the top of the folder.
        laySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                app.afs.setVisiblePositions(0, 0);
                refreshFragment(true);
            }
        });

        // The scroll listeners are installed before initFragment, so the swipe state is already
        // tracked when the first full refresh fills the views.
        setSwipeLayScrollPill();
        initFragment();

        return vMain;
    }

    /**
     * Builds the list adapter and the list's tap and long-press handlers; initGRID mirrors this
     * for the grid with grid view ids.
     */
    void initLIST() {
        listadapterMain = new MainListAdapter(actMain);
        listviewMain.setAdapter(listadapterMain);

        listviewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is looked up in app.afs by its position; a null result leaves
                // the tap with no effect.
                ArsenItem ai = app.afs.getItem(position);
                if (ai != null) {
                    // Selection mode: while at least one path is selected and no long-lasting task
                    // is ongoing, a tap toggles the item in the selection instead of opening it.
                    // While a task is ongoing, taps navigate even with items selected.
                    if ((app.afs.hsSelectedItems.size() > 0) && (!app.LLTS.isOngoing())) {
                        if (app.afs.isSelected(ai.strPath)) {
                            app.afs.hsSelectedItems.remove(ai.strPath);
                        } else {
                            app.afs.hsSelectedItems.add(ai.strPath);
                        }

                        // The task state is reset on every selection toggle, both here and in the
                        // long-press handlers.
                        app.LLTS.reset();
                        refreshFragment();
                    } else {

                        // Entering a folder counts one more user-driven level, clears the search
                        // text, collapses the search field, and stores the current scroll position
                        // before a full reload of the new folder.
                        if (ai.isDirectory()) {
                            if (ai.canEnter(app.bIsRooted)) {
                                app.afs.iDepthByUser++;
                                app.afs.strSearch = "";
                                actMain.miSearch.collapseActionView(); // Hide search field
                                // The list passes 0 as the pixel offset because refreshFragment
                                // restores the list only through setSelection; the grid passes
                                // getGridFromTop() instead.
                                app.afs.setCurrentPath(ai.strPath, listviewMain.getFirstVisiblePosition(), 0);
                                refreshFragment(true);
                            } else {
                                app.advise(R.string.access_denied_without_root);
                            }
                        } else if (ai.isFile()) {
                            // In search mode a file always opens PropertiesActivity; otherwise
                            // openFile is tried first, and properties are shown only when it
                            // returns false.
                            if (app.afs.isSearchMode()) {
                                Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                                intentNew.putExtra("ITEM_PATH", ai.strPath);
                                startActivity(intentNew);
                            } else if (!app.afs.openFile(ai.strPath, actMain)) {
                                Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                                intentNew.putExtra("ITEM_PATH", ai.strPath);
                                startActivity(intentNew);
                            }
                        }
                    }
                }
            }
        });

        // Long press toggles selection even when nothing is selected yet, which is how selection
        // mode starts. It is ignored in search mode, but the event is still consumed.
        listviewMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!app.afs.isSearchMode()) {
                        // The item comes from the adapter here, while the tap handler asks
                        // app.afs.
                        ArsenItem ai = listadapterMain.getItem(position);
                        // The row's checkbox is updated directly, so the toggle shows at once
                        // before refreshFragment redraws the list.
                        CheckBox cbSelect = view.findViewById(R.id.element_check);

                        if (app.afs.isSelected(ai.strPath)) {
                            app.afs.hsSelectedItems.remove(ai.strPath);
                            cbSelect.setChecked(false);
                        } else {
                            app.afs.hsSelectedItems.add(ai.strPath);
                            cbSelect.setChecked(true);
                        }

                        actMain.app.LLTS.reset();
                        refreshFragment();
                    }
                    // True consumes the long press. False is returned only when an exception was
                    // caught, for example a row without the element_check checkbox.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    /**
     * Returns the top pixel of the first visible grid child, which is negative when that row is
     * partly scrolled off, for example -35. Returns 0 when there is no child or the lookup throws.
     */
    int getGridFromTop() {
        int viewTop = 0;
        try {
            // Offset of the first visible grid child
            View vFirstView = gridviewMain.getChildAt(0);
            if (vFirstView != null) viewTop = vFirstView.getTop();
        } catch (Exception e) {
            e.printStackTrace();
            viewTop = 0;
        }
        return viewTop;
    }

    /**
     * Same flow as initLIST for the grid, using grid_check and saving the pixel offset of the
     * first row when a folder is entered.
     */
    void initGRID() {
        gridadapterMain = new MainGridAdapter(actMain);
        gridviewMain.setAdapter(gridadapterMain);

        gridviewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArsenItem ai = app.afs.getItem(position);
                if (ai != null) {
                    if ((app.afs.hsSelectedItems.size() > 0) && (!app.LLTS.isOngoing())) {
                        if (app.afs.isSelected(ai.strPath)) {
                            app.afs.hsSelectedItems.remove(ai.strPath);
                        } else {
                            app.afs.hsSelectedItems.add(ai.strPath);
                        }

                        app.LLTS.reset();
                        refreshFragment();
                    } else {
                        if (ai.isDirectory()) {
                            if (ai.canEnter(app.bIsRooted)) {
                                app.afs.iDepthByUser++;
                                app.afs.strSearch = "";
                                actMain.miSearch.collapseActionView(); // Hide search field
                                // Saving both the first visible position and its pixel offset lets
                                // refreshFragment put the grid back at exactly this scroll when
                                // the folder is shown again.
                                app.afs.setCurrentPath(ai.strPath, gridviewMain.getFirstVisiblePosition(), getGridFromTop());
                                refreshFragment(true);
                            } else {
                                app.advise(R.string.access_denied_without_root);
                            }
                        } else if (ai.isFile()) {
                            if (app.afs.isSearchMode()) {
                                Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                                intentNew.putExtra("ITEM_PATH", ai.strPath);
                                startActivity(intentNew);
                            } else if (!app.afs.openFile(ai.strPath, actMain)) {
                                Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                                intentNew.putExtra("ITEM_PATH", ai.strPath);
                                startActivity(intentNew);
                            }
                        }
                    }
                }
            }
        });

        gridviewMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!app.afs.isSearchMode()) {
                        ArsenItem ai = gridadapterMain.getItem(position);
                        CheckBox cbSelect = view.findViewById(R.id.grid_check);

                        if (app.afs.isSelected(ai.strPath)) {
                            app.afs.hsSelectedItems.remove(ai.strPath);
                            cbSelect.setChecked(false);
                        } else {
                            app.afs.hsSelectedItems.add(ai.strPath);
                            cbSelect.setChecked(true);
                        }

                        actMain.app.LLTS.reset();
                        refreshFragment();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    /**
     * The item list is cleared before the adapters are attached, so both bind to an empty list
     * until the full refresh below fills it.
     */
    public void initFragment() {
        app.afs.listItems.clear();

        initLIST();
        initGRID();

        app.forceSoftMenuKey(actMain);

        refreshFragment(true); // Main show
    }

    /**
     * Copy, move and delete have no extra condition: onPrepareActionMode shows them for any
     * selection whenever no task is ongoing.
     */
    boolean possibleCopy() {
        return true;
    }

    boolean possibleMove() {
        return true;
    }

    boolean possibleDelete() {
        return true;
    }

    /**
     * True only when none of the selected paths is already a favorite; an empty selection also
     * gives true. For example, a selection of a favorite and a non-favorite gives false.
     */
    boolean possibleAddToFavorites() {
        boolean canAddToFav = true;

        for (String strCurPath : app.afs.hsSelectedItems) {
            if (app.isFavorite(strCurPath)) {
                canAddToFav = false;
                break;
            }
        }

        return canAddToFav;
    }

    /**
     * True only when every selected path is a favorite; an empty selection gives true. A mixed
     * selection makes this and possibleAddToFavorites both false, so neither favorite action is
     * shown.
     */
    boolean possibleRemoveFromFavorites() {
        boolean allAreFavorites = true;

        for (String strCurPath : app.afs.hsSelectedItems) {
            if (!app.isFavorite(strCurPath)) {
                allAreFavorites = false;
                break;
            }
        }

        return allAreFavorites;
    }

    /**
     * Exactly one selected path is required. The loop returns on its first element, and the suffix
     * test is case-sensitive, so "a.zip" qualifies but "A.ZIP" does not.
     */
    boolean possibleUnzip() {
        if (app.afs.hsSelectedItems.size() == 1) {
            for (String strCurPath : app.afs.hsSelectedItems) {
                return strCurPath.endsWith(".zip");
            }
        }

        return false;
    }

    /**
     * Exactly one selected path with a lower-case .jpg, .jpeg, .png or .gif suffix; the break
     * stops after the single element.
     */
    boolean possibleSetAsWallpaper() {
        boolean bWall = false;

        if (app.afs.hsSelectedItems.size() == 1) {
            for (String strCurPath : app.afs.hsSelectedItems) {
                bWall = strCurPath.endsWith(".jpg") || strCurPath.endsWith(".jpeg") || strCurPath.endsWith(".png") || strCurPath.endsWith(".gif");
                break;
            }
        }

        return bWall;
    }

    /**
     * Rename needs exactly one selected path that app.afs.canRenameFile accepts.
     */
    boolean possibleRenameItem() {
        if (app.afs.hsSelectedItems.size() == 1) {
            for (String strCurPath : app.afs.hsSelectedItems) {
                File f = new File(strCurPath);
                if (app.afs.canRenameFile(f)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sharing is offered when at least one selected path is a readable regular file. For example,
     * a folder plus one readable file gives true, while folders alone give false.
     */
    boolean possibleShareItem() {
        if (app.afs.hsSelectedItems.size() >= 1) {
            for (String strCurPath : app.afs.hsSelectedItems) {
                File f = new File(strCurPath);
                if (f.isFile() && f.canRead()) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean possiblePropertiesItem() {
        return (app.afs.hsSelectedItems.size() == 1);
    }

    /**
     * Handles one favorite per call. The path taken is the first in the set's iteration order,
     * which need not be the order the user selected items. The add-favorite dialog opens only when
     * the path and name are non-empty, and the path leaves the selection either way.
     */
    public void grabFirstAndAddToFavorites() {
        if (app.afs.hsSelectedItems.size() > 0) {
            for (String strCurPath : app.afs.hsSelectedItems) {
                ArsenItem ai = new ArsenItem(new File(strCurPath));
                if ((ai.strPath.length() > 0) && (ai.strName.length() > 0)) {
                    ArsenDialog ad = new ArsenDialog(app, actMain);
                    ad.getNewFavorite(ArsenDialog.MODE_ADD_FAVORITE_FROM_MAIN_ACT, ai.strPath, ai.strName);
                }

                app.afs.hsSelectedItems.remove(ai.strPath);
                // The break must come right after the removal: continuing the for-each after
                // changing the set would throw ConcurrentModificationException with the standard
                // java.util sets.
                break; // Grab only the first from the list
            }
        } else {
            // With an empty selection there is nothing to add, so the view is only refreshed.
            refreshFragment();
        }
    }

    /**
     * Handles one path per call, like grabFirstAndAddToFavorites. The stored favorite is read from
     * the database, and the confirmation dialog is shown only when a favorite with a non-empty
     * path and name is found.
     */
    public void grabFirstAndDeleteFromFavorites() {
        if (app.afs.hsSelectedItems.size() > 0) {
            for (String strCurPath : app.afs.hsSelectedItems) {
                // The database is opened just for this lookup and closed before the dialog is
                // shown.
                ArsenDB db = new ArsenDB(app);
                db.open();
                ArsenItem ai = db.getFavorite(strCurPath);
                db.close();

                if ((ai != null) && (ai.strPath.length() > 0) && (ai.strName.length() > 0)) {
                    ArsenDialog ad = new ArsenDialog(app, actMain);
                    // The favorite's name replaces "#1" in the question, and the path goes to the
                    // dialog as its last argument.
                    ad.getConfirmation(
                            ArsenDialog.MODE_CONFIRM_REMOVE_FAVORITE_IN_MAIN_ACT,
                            app.getResStr(R.string.are_you_sure_q),
                            app.getResStr(R.string.remove_x_from_favorites_q)
                                    .replace("#1", ai.strName),
                            app.getResStr(R.string.cancel),
                            app.getResStr(R.string.remove),
                            ai.strPath);
                }

                // strCurPath is removed rather than ai.strPath because ai is null when the path is
                // not a favorite.
                app.afs.hsSelectedItems.remove(strCurPath);
                break; // Grab only the first from the list
            }
        } else {
            refreshFragment();
        }
    }

    /**
     * On Lollipop or newer, and when app.possibleInterstitial() is false, PropertiesActivity opens
     * with a shared-element transition from the item's icon and name views. It falls back to a
     * plain start when the item or its views cannot be found. In every case a non-empty selection
     * is cleared afterwards.
     */
    public void gotoProps(String path) {
        // Setup the shared element transition
        // App has to be running on system version Lollipop (21) or newer
        if (
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        && !app.possibleInterstitial()
                ) {

            View vItemIcon = null;
            View vItemName = null;

            // A negative position means the path is not in the current item list, so no views are
            // looked up.
            int iItemPos = app.afs.getItemPos(path);
            if (iItemPos >= 0) {
                try {
                    if (app.isGrid()) {
                        View vItem = getViewByPositionInGrid(iItemPos, gridviewMain);
                        vItemIcon = vItem.findViewById(R.id.grid_icon);
                        vItemName = vItem.findViewById(R.id.grid_name);
                    } else {
                        View vItem = getViewByPositionInList(iItemPos, listviewMain);
                        vItemIcon = vItem.findViewById(R.id.element_icon);
                        vItemName = vItem.findViewById(R.id.element_name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both views are needed for the two transition pairs; if either is missing, the plain
            // start below is used.
            if ((vItemIcon != null) && (vItemName != null)) {

                Pair<View, String> p1 = Pair.create(vItemIcon, getString(R.string.transition_name_props_icon));
                Pair<View, String> p2 = Pair.create(vItemName, getString(R.string.transition_name_props_name));

                // The transition names from resources pair these views with the matching views in
                // PropertiesActivity.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(actMain, p1, p2);
                Intent intent = new Intent(actMain, PropertiesActivity.class);
                intent.putExtra("ITEM_PATH", path);
                actMain.startActivity(intent, options.toBundle());
            } else {
                Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                intentNew.putExtra("ITEM_PATH", path);
                startActivity(intentNew);
            }

        } else {
            Intent intentNew = new Intent(actMain, PropertiesActivity.class);
            intentNew.putExtra("ITEM_PATH", path);
            startActivity(intentNew);
        }

        // Clearing the selection and refreshing ends the action mode after the properties screen
        // is started.
        if (app.afs.hsSelectedItems.size() > 0) {
            app.afs.hsSelectedItems.clear();
            refreshFragment();
        }
    }

    /**
     * Returns the on-screen child for a visible position, or else a new view built by the adapter
     * with no view to recycle. Example: first visible 10 with 5 children gives last 14, so
     * position 12 returns child 2 and position 20 returns an adapter-built view.
     */
    public View getViewByPositionInList(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition(); // getFirstVisiblePosition()
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1; // getLastVisiblePosition()

        if ((pos < firstListItemPosition) || (pos > lastListItemPosition)) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Same lookup as getViewByPositionInList, done on the grid's visible children.
     */
    public View getViewByPositionInGrid(int pos, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition(); // getFirstVisiblePosition()
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1; // getLastVisiblePosition()

        if ((pos < firstListItemPosition) || (pos > lastListItemPosition)) {
            return gridView.getAdapter().getView(pos, null, gridView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }

    /**
     * Makes exactly one of four areas visible. The access-denied layout shows unless both storage
     * read and write permissions are granted. Otherwise the empty-folder layout shows when there
     * are no items, and the grid or the list shows when there are.
     */
    public void organizeScene() {
        try {
            if (
                    !app.PERM_allPermsGranted(
                            new String[] {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            })
                    ) {
                vMain.findViewById(R.id.layAccessDenied).setVisibility(View.VISIBLE);
                vMain.findViewById(R.id.layEmptyDir).setVisibility(View.GONE);
                vMain.findViewById(R.id.gridMain).setVisibility(View.GONE);
                vMain.findViewById(R.id.listMain).setVisibility(View.GONE);
            } else {
                // The empty message has three coloured parts joined by single spaces: grey start
                // text, then the folder name or search term in the main colour, then grey end
                // text.
                if (app.afs.listItems.size() <= 0) {
                    vMain.findViewById(R.id.layEmptyDir).setVisibility(View.VISIBLE);
                    vMain.findViewById(R.id.layAccessDenied).setVisibility(View.GONE);
                    vMain.findViewById(R.id.gridMain).setVisibility(View.GONE);
                    vMain.findViewById(R.id.listMain).setVisibility(View.GONE);

                    // Outside search mode the message names the current folder; in search mode it
                    // names the search text that found nothing.
                    if (!app.afs.isSearchMode()) {
                        String strEmptyStart = getString(R.string.folder_is_empty_start);
                        String strEmptyEnd = getString(R.string.folder_is_empty_end);

                        SpannableString span1 = new SpannableString(strEmptyStart);
                        span1.setSpan(new ForegroundColorSpan(app.getResColor(R.color.GreyText)), 0, span1.length(), 0);

                        SpannableString span2 = new SpannableString(actMain.app.afs.fCurrentDir.getName());
                        span2.setSpan(new ForegroundColorSpan(app.getResColor(R.color.Main)), 0, span2.length(), 0);

                        SpannableString span3 = new SpannableString(strEmptyEnd);
                        span3.setSpan(new ForegroundColorSpan(app.getResColor(R.color.GreyText)), 0, span3.length(), 0);

                        ((TextView) vMain.findViewById(R.id.txtEmptyDir)).setText(TextUtils.concat(span1, " ", span2, " ", span3));
                    } else {
                        String strEmptyStart = getString(R.string.x_not_found_start);
                        String strEmptyEnd = getString(R.string.x_not_found_end);

                        SpannableString span1 = new SpannableString(strEmptyStart);
                        span1.setSpan(new ForegroundColorSpan(app.getResColor(R.color.GreyText)), 0, span1.length(), 0);

                        SpannableString span2 = new SpannableString(actMain.app.afs.strSearch);
                        span2.setSpan(new ForegroundColorSpan(app.getResColor(R.color.Main)), 0, span2.length(), 0);

                        SpannableString span3 = new SpannableString(strEmptyEnd);
                        span3.setSpan(new ForegroundColorSpan(app.getResColor(R.color.GreyText)), 0, span3.length(), 0);

                        ((TextView) vMain.findViewById(R.id.txtEmptyDir)).setText(TextUtils.concat(span1, " ", span2, " ", span3));
                    }
                } else {
                    vMain.findViewById(R.id.layEmptyDir).setVisibility(View.GONE);
                    vMain.findViewById(R.id.layAccessDenied).setVisibility(View.GONE);

                    if (app.isGrid()) {
                        vMain.findViewById(R.id.gridMain).setVisibility(View.VISIBLE);
                        vMain.findViewById(R.id.listMain).setVisibility(View.GONE);
                    } else {
                        vMain.findViewById(R.id.listMain).setVisibility(View.VISIBLE);
                        vMain.findViewById(R.id.gridMain).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the action mode when the selection becomes non-empty and finishes it when the
     * selection is empty. When a mode exists, its title becomes the count (three selected items
     * give "3") and the subtitle is blanked. invalidate() makes onPrepareActionMode recompute
     * which actions are visible.
     */
    public void updateContextMenu() {
        try {
            int iSelectedItems = app.afs.hsSelectedItems.size();
            boolean bActionMode = (iSelectedItems > 0);

            if (bActionMode && (mActionMode == null)) {
                mActionMode = actMain.startSupportActionMode(new LongClickActionModeCallback(actMain));
            } else if (!bActionMode && (mActionMode != null)) {
                mActionMode.finish();
            }

            if (mActionMode != null) {
                mActionMode.setTitle("" + iSelectedItems);
                mActionMode.setSubtitle("");
                mActionMode.invalidate();
                // The selected-size task is started again on every update that has an action mode.
                SelectedSizeProberAsyncTask.run(actMain);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds folder sizes from getDirSize and file sizes from File.length. For example, a 1000-byte
     * file and a folder totalling 5000 bytes give 6000. Any exception makes the whole result 0,
     * not a partial sum.
     */
    long getSelectedItemsSize() {
        long lResSize = 0;

        try {
            for (String strCurPath : app.afs.hsSelectedItems) {
                File f = new File(strCurPath);
                if (f.isDirectory()) {
                    lResSize = lResSize + app.afs.getDirSize(f);
                } else {
                    lResSize = lResSize + f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lResSize = 0;
        }

        return lResSize;
    }

    /**
     * Rebuilds the breadcrumb from strCurrentPathHistory, which can be deeper than the current
     * path, so folders left by moving up stay clickable. Example: history "/sdcard/Music/Rock" and
     * current "/sdcard/Music" split into four and three parts (a leading empty part, then the
     * names). The highlight index is therefore 2, so "MUSIC" is highlighted, and "ROCK" stays
     * shown in the dimmed colour.
     */
    public void updateBreadcrumb() {
        try {
            View vHorizBC = actMain.findViewById(R.id.horizScrollBC);
            // The breadcrumb is hidden in search mode and nothing else is rebuilt.
            if (app.afs.isSearchMode()) {
                vHorizBC.setVisibility(View.GONE);
                return;
            } else {
                vHorizBC.setVisibility(View.VISIBLE);
            }

            // When the history differs from the current path but no longer exists on disk, it
            // falls back to the current path, so no crumb points to a removed folder.
            if (!app.afs.strCurrentPath.equals(app.afs.strCurrentPathHistory)) {
                File fTest = new File(app.afs.strCurrentPathHistory);

                if (fTest != null) {
                    if (!fTest.exists()) {
                        app.afs.strCurrentPathHistory = app.afs.strCurrentPath;
                    }
                }
            }

            // Get history array
            String[] tabBC = app.afs.strCurrentPathHistory.split("/");

            // Get real position array
            String[] tabTmp = app.afs.strCurrentPath.split("/");
            // Highlighting uses this count. "/".split("/") returns an empty array, so at the root
            // the index is -1 and no text crumb is highlighted; the home icon's "on" image marks
            // the root instead.
            int iRealPathElements = (tabTmp != null) ? tabTmp.length : 0;

            if (tabBC != null) {
                final LinearLayout llBC = actMain.findViewById(R.id.layBC);

                // Click listeners are detached from the old crumbs before the views are removed.
                if (llBC.getChildCount() > 0) {
                    for (int i = 0; i < llBC.getChildCount(); i++) {
                        View v = llBC.getChildAt(i);
                        v.setOnClickListener(null);
                    }
                }

                llBC.removeAllViews();

                // HOME first:
                String strCurrentPath = "/";
                View vScrollTo = null;

                ImageView ivHome = new ImageView(actMain);
                // Away from the root, the home icon is the scroll target unless the highlighted
                // crumb replaces it below.
                if (!app.afs.strCurrentPath.equals("/")) {
                    ivHome.setImageResource(R.drawable.bc_home);
                    vScrollTo = ivHome;
                } else {
                    ivHome.setImageResource(R.drawable.bc_home_on);
                }
                ivHome.setPadding(app.getPx(12), 0, app.getPx(14), 0);
                llBC.addView(ivHome);

                ivHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ArsenItem.canEnterDir(app.bIsRooted, "/")) {
                            app.afs.iDepthByUser = 0;
                            app.afs.setCurrentPath("/", 0, 0);
                            refreshFragment(true);
                        } else {
                            app.advise(R.string.access_denied_without_root);
                        }
                    }
                });

                // SHOW REST
                if (tabBC.length > 0) {
                    for (int i = 0; i < tabBC.length; i++) {
                        // Empty parts are skipped, such as the one before a leading "/" or between
                        // doubled slashes.
                        if (tabBC[i].length() > 0) {
                            ImageView ivSeparator = new ImageView(actMain);
                            ivSeparator.setImageResource(R.drawable.bc_separator);
                            llBC.addView(ivSeparator);

                            // Cumulate pure string for the future path
                            strCurrentPath += ((!strCurrentPath.endsWith("/")) ? "/" : "") + tabBC[i];

                            TextView tvBC = (TextView) actMain.getLayoutInflater().inflate(R.layout.breadcrumb, null);
                            tvBC.setText(tabBC[i].toUpperCase());

                            if (i == iRealPathElements-1) { // Highlight the current directory
                                tvBC.setTextColor(app.getResColor(R.color.White));
                                vScrollTo = tvBC;
                            } else {
                                tvBC.setTextColor(app.getResColor(R.color.WhiteTrans));
                            }

                            tvBC.setPadding(app.getPx(12), 0, app.getPx(12), 0);

                            // Each crumb captures its own copy of the prefix built so far, so a
                            // click opens that ancestor and not the last path built.
                            final String strPath = strCurrentPath;
                            tvBC.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A crumb or home click resets the depth count and opens the
                                    // target at scroll position 0 and offset 0.
                                    if (ArsenItem.canEnterDir(app.bIsRooted, strPath)) {
                                        app.afs.iDepthByUser = 0;
                                        app.afs.setCurrentPath(strPath, 0, 0);
                                        refreshFragment(true);
                                    } else {
                                        app.advise(R.string.access_denied_without_root);
                                    }
                                }
                            });

                            llBC.addView(tvBC);
                        }
                    }
                }

                // The scroll waits 300 ms because the crumbs were just added and their getLeft()
                // values only hold real positions once the row has been laid out.
                final View vScrollToFinal = vScrollTo;

                // Scroll to the current directory:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        HorizontalScrollView horScrollView = actMain.findViewById(R.id.horizScrollBC);
                        if (vScrollToFinal != null) {
                            horScrollView.scrollTo(vScrollToFinal.getLeft(), 0);
                        }
                    }
                }, 300);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reloads favorites and drawer entries in the app, then tells the drawer adapter to redraw
     * them.
     */
    public void refreshDrawer() {
        try {
            app.refreshFavList();
            app.refreshDrawerElements();
            actMain.listadapterDrawer.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Light refresh: the item list is not reloaded and no animation is requested.
     */
    public void refreshFragment() {
        refreshFragment(false, false);
    }

    /**
     * A true argument reloads the current folder with animations enabled.
     */
    public void refreshFragment(boolean full) {
        refreshFragment(full, false);
    }

    /**
     * Hides the two launcher overlays and re-syncs the action mode and drawer. On a full refresh
     * it reloads items, except in search mode where the results are kept. It then notifies the
     * active adapter, restores the saved scroll, and updates visibility, breadcrumb and options
     * menu. After 500 ms it stops the refresh indicator and the animations.
     */
    public void refreshFragment(boolean full, boolean force_no_anim) {
        try {
            actMain.hideSpectreLauncher();
            actMain.hideSpectreLL();

            laySwipe.setEnabled(true); // System may disable it before
            updateContextMenu();
            refreshDrawer();

            // Animations are on only for a full refresh without force_no_anim, and the delayed
            // task below turns them off 500 ms later.
            app.bShowAnimations = full && !force_no_anim;

            // The saved scroll state is looked up per current path; a path with no entry starts at
            // position 0 and offset 0.
            int iFirstVisiblePosition = (app.hmFirstVisiblePosition.get(app.afs.strCurrentPath) != null) ? app.hmFirstVisiblePosition.get(app.afs.strCurrentPath) : 0;
            int iFromGridTop = (app.hmFromGridTop.get(app.afs.strCurrentPath) != null) ? app.hmFromGridTop.get(app.afs.strCurrentPath) : 0;

            if (full) {
                app.iconLoader.reset();

                if (!app.afs.isSearchMode()) {
                    app.afs.listItems.clear();
                    app.afs.refreshMainList();
                }
            }

            if (app.isGrid()) {
                gridadapterMain.notifyDataSetChanged();

                // Scroll is restored only when nothing is selected, so toggling an item does not
                // jump the view back to the saved position.
                if (app.afs.hsSelectedItems.size() <= 0) {
                    // The grid restores both position and pixel offset; a duration of 0 applies it
                    // without a visible scroll, while the list below restores only the position.
                    gridviewMain.smoothScrollToPositionFromTop(iFirstVisiblePosition, iFromGridTop, 0);
                }
            } else {
                listadapterMain.notifyDataSetChanged();

                if (app.afs.hsSelectedItems.size() <= 0) {
                    listviewMain.setSelection(iFirstVisiblePosition);
                }
            }

            organizeScene();
            updateBreadcrumb();

            actMain.invalidateOptionsMenu();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Stop the refresh indicator and the animations
                    laySwipe.setRefreshing(false);
                    app.bShowAnimations = false;
                }
            }, 500);

            // The first time the launcher is allowed it appears after 1000 ms with true, and on
            // later refreshes it appears at once with false.
            if (actMain.isSpectreLauncherAllowed()) {
                if (!actMain.bSpectreLauncherFirstShow) {
                    actMain.bSpectreLauncherFirstShow = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            actMain.showSpectreLauncher(true);
                        }
                    }, 1000);
                } else{
                    actMain.showSpectreLauncher(false);
                }
            }

            // The LL overlay hidden at the start is shown again while a long-lasting task is
            // ongoing.
            if (app.LLTS.isOngoing()) actMain.showSpectreLL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action mode callback shared by list and grid; its constructor writes the outer fragment's
     * actMain field.
     */
    private class LongClickActionModeCallback implements ActionMode.Callback {
        public LongClickActionModeCallback(MainActivity act) {
            actMain = act;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // While the mode is shown the activity toolbar is hidden, and on Lollipop or newer the
            // translucent status bar flag is cleared so the dark main colour can be set.
            // onDestroyActionMode puts both back.
            mode.getMenuInflater().inflate(R.menu.main_context, menu);
            actMain.toolbar.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actMain.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                actMain.getWindow().setStatusBarColor(app.getResColor(R.color.MainDark));
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Two menu states: while a task is ongoing only move-up and new-folder can show, to
            // pick a destination; otherwise the selection actions appear, each gated by its
            // possible check.
            if (app.LLTS.isOngoing()) {
                actMain.showSpectreLL();

                menu.findItem(R.id.action_move_up_ctx).setVisible(app.afs.canMoveUp());
                menu.findItem(R.id.action_new_folder).setVisible(app.afs.canCreateFolder());

                menu.findItem(R.id.action_copy).setVisible(false);
                menu.findItem(R.id.action_move).setVisible(false);
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_add_to_favorites).setVisible(false);
                menu.findItem(R.id.action_delete_from_favorites).setVisible(false);
                menu.findItem(R.id.action_share).setVisible(false);
                menu.findItem(R.id.action_rename).setVisible(false);
                menu.findItem(R.id.action_zip).setVisible(false);
                menu.findItem(R.id.action_unzip).setVisible(false);
                menu.findItem(R.id.action_set_as_wallpaper).setVisible(false);
                menu.findItem(R.id.action_add_shortcut_ctx).setVisible(false);
                menu.findItem(R.id.action_edit_in_text_editor).setVisible(false);
                menu.findItem(R.id.action_properties).setVisible(false);
            } else {
                menu.findItem(R.id.action_move_up_ctx).setVisible(false);
                menu.findItem(R.id.action_new_folder).setVisible(false);

                menu.findItem(R.id.action_copy).setVisible(possibleCopy());
                menu.findItem(R.id.action_move).setVisible(possibleMove());
                menu.findItem(R.id.action_delete).setVisible(possibleDelete());
                menu.findItem(R.id.action_add_to_favorites).setVisible(possibleAddToFavorites());
                menu.findItem(R.id.action_delete_from_favorites).setVisible(possibleRemoveFromFavorites());
                menu.findItem(R.id.action_share).setVisible(possibleShareItem());
                menu.findItem(R.id.action_rename).setVisible(possibleRenameItem());
                // Zip is offered for every selection, with no check.
                menu.findItem(R.id.action_zip).setVisible(true);
                menu.findItem(R.id.action_unzip).setVisible(possibleUnzip());
                menu.findItem(R.id.action_set_as_wallpaper).setVisible(possibleSetAsWallpaper());
                menu.findItem(R.id.action_add_shortcut_ctx).setVisible(actMain.possibleAddShortCut());

                // VIEW / EDIT in text editor
                menu.findItem(R.id.action_edit_in_text_editor).setVisible(app.afs.canEditFile());

                menu.findItem(R.id.action_properties).setVisible(possiblePropertiesItem());
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each branch handles one action and then returns true. Copy and move do no file work
            // here: they record the task type and source folder in app.LLTS and refresh the action
            // mode.
            if (item.getItemId() == R.id.action_new_folder) {
                new ArsenDialog(app, actMain).newFolder(ArsenDialog.MODE_NEW_FOLDER_FROM_MAIN_ACT);
            } else if (item.getItemId() == R.id.action_move_up_ctx) {
                actMain.onMoveUpMenuItem(null);
            } else if (item.getItemId() == R.id.action_copy) {
                actMain.app.LLTS.iType = LongLastingTaskState.TYPE_COPY;
                actMain.app.LLTS.strSrcFolder = app.afs.strCurrentPath;
                updateContextMenu();
            } else if (item.getItemId() == R.id.action_move) {
                actMain.app.LLTS.iType = LongLastingTaskState.TYPE_MOVE;
                actMain.app.LLTS.strSrcFolder = app.afs.strCurrentPath;
                updateContextMenu();
            } else if (item.getItemId() == R.id.action_delete) {
                ArsenDialog ad = new ArsenDialog(app, actMain);

                String strQuestion;

                // With more than one item, the count replaces the first "#1" in the question; for
                // example, 4 items put "4" there.
                if (app.afs.hsSelectedItems.size() > 1) {
                    strQuestion = app.getResStr(R.string.delete_x_items_q)
                            .replaceFirst("#1", "" + app.afs.hsSelectedItems.size());
                } else {
                    strQuestion = app.getResStr(R.string.delete_item_q);
                }

                // The empty last argument stands in contrast to favorite removal, which passes the
                // path to the same confirmation dialog.
                ad.getConfirmation(
                        ArsenDialog.MODE_CONFIRM_DELETE_ITEMS_IN_MAIN_ACT,
                        app.getResStr(R.string.are_you_sure_q),
                        strQuestion,
                        app.getResStr(R.string.cancel),
                        app.getResStr(R.string.delete),
                        "");
            } else if (item.getItemId() == R.id.action_add_to_favorites) {
                grabFirstAndAddToFavorites();
            } else if (item.getItemId() == R.id.action_delete_from_favorites) {
                grabFirstAndDeleteFromFavorites();
            } else if (item.getItemId() == R.id.action_rename) {
                ArsenDialog ad = new ArsenDialog(app, actMain);
                // The dialog gets the first selected path, and the selection is then cleared
                // without a refresh here.
                ad.renameItem(app.afs.getFirstSelectedItemPath());
                app.afs.hsSelectedItems.clear();
            } else if (item.getItemId() == R.id.action_zip) {
                ArsenDialog ad = new ArsenDialog(app, actMain);
                ad.getZipFileName();
            } else if (item.getItemId() == R.id.action_unzip) {
                // Unzip and set-as-wallpaper store their single input path in app.LLTS, clear the
                // selection, and start the long-lasting task at once.
                actMain.app.LLTS.iType = LongLastingTaskState.TYPE_UNZIP;
                actMain.app.LLTS.strZipFileName = app.afs.getFirstSelectedItemPath();
                app.afs.hsSelectedItems.clear();
                ArsenLongLastingTask.run(actMain);
            } else if (item.getItemId() == R.id.action_set_as_wallpaper) {
                actMain.app.LLTS.iType = LongLastingTaskState.TYPE_SETTING_WALLPAPER;
                actMain.app.LLTS.strWallpaperPath = app.afs.getFirstSelectedItemPath();
                app.afs.hsSelectedItems.clear();
                ArsenLongLastingTask.run(actMain);
            } else if (item.getItemId() == R.id.action_add_shortcut_ctx) {
                // Only when the shortcut is added is the home screen launched, 1000 ms later, in a
                // new task; the selection is cleared either way.
                if (actMain.addShortcutToHomeScreen(app.afs.getFirstSelectedItemPath())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Switch to the home screen after adding the shortcut
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                    }, 1000);
                }

                app.afs.hsSelectedItems.clear();
                refreshFragment();
            } else if (item.getItemId() == R.id.action_share) {
                // The selected paths are copied into a new list before the selection is cleared on
                // the lines that follow.
                ArrayList<String> paths = new ArrayList<String>(app.afs.hsSelectedItems);
                app.afs.shareFile(paths, actMain);

                app.afs.hsSelectedItems.clear();
                refreshFragment();
            } else if (item.getItemId() == R.id.action_properties) {
                // gotoProps clears the selection and refreshes by itself.
                gotoProps(app.afs.getFirstSelectedItemPath());
            } else if (item.getItemId() == R.id.action_edit_in_text_editor) {
                Intent intent = new Intent(actMain, TextFileActivity.class);
                intent.putExtra("EDIT_FILEPATH", app.afs.getFirstSelectedItemPath());
                startActivity(intent);

                app.afs.hsSelectedItems.clear();
                refreshFragment();
            }

            // Returning true marks every click as handled; the mode ends only when an action
            // empties the selection and updateContextMenu finishes it.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The field is nulled before the selection is cleared and the view refreshed.
            // Otherwise the nested updateContextMenu call would still see the old mode and try to
            // update it.
            mActionMode = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actMain.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // The task state and the selection are both reset, so closing the mode cancels both
            // the selection and any prepared copy or move.
            app.LLTS.reset();
            app.afs.hsSelectedItems.clear();
            refreshFragment();
            actMain.toolbar.setVisibility(View.VISIBLE);
        }
    }

}
