/*
 * Drives MainActivity under Robolectric the way a user would, with taps on list rows, breadcrumb
 * clicks, menu items, dialog buttons and the search view, and checks what the list, grid and
 * drawer then show. The static helpers read row texts by asking the adapter to build each row, and
 * each action that posts work is followed by idle() so the main looper delivers it before the next
 * assertion. Each test writes its files under the empty storage root before the activity starts.
 * Search is followed until app.LLTS reports no ongoing task.
 */
package com.cyvania.arsen;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, browsing, list or grid, sorting, search and the drawer, driven through MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

    /**
     * Builds every row afresh from the adapter with no recycled view, so rows off the screen are
     * read too; a row lacking the given id gives null in its place.
     */
    static List<String> texts(AdapterView<?> av, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < av.getAdapter().getCount(); i++) {
            TextView tv = av.getAdapter().getView(i, null, (ViewGroup) av).findViewById(id);
            r.add(tv == null ? null : tv.getText().toString());
        }
        return r;
    }

    /**
     * Reads the list view only; grid rows keep their names under another id, so grid checks call
     * texts() directly.
     */
    static List<String> names(MainActivity m) {
        return texts((ListView) m.findViewById(R.id.listMain), R.id.element_name);
    }

    /**
     * The clicked view is null and the position doubles as the row id.
     */
    static void click(AdapterView<?> av, int pos) {
        av.performItemClick(null, pos, pos);
        idle();
    }

    /**
     * The name must be listed, since indexOf gives -1 otherwise.
     */
    static void tap(MainActivity m, String name) {
        click((ListView) m.findViewById(R.id.listMain), names(m).indexOf(name));
    }

    /**
     * Only TextView children of the bar count as crumbs; any other child is skipped.
     */
    static List<TextView> crumbs(MainActivity m) {
        List<TextView> r = new ArrayList<>();
        LinearLayout bc = m.findViewById(R.id.layBC);
        for (int i = 0; i < bc.getChildCount(); i++)
            if (bc.getChildAt(i) instanceof TextView) r.add((TextView) bc.getChildAt(i));
        return r;
    }

    /**
     * Texts are compared whole and with case; crumbs show folder names upper-cased, so folder "a"
     * is looked up as "A". Gives null when none matches.
     */
    static TextView crumb(MainActivity m, String text) {
        for (TextView tv : crumbs(m)) if (tv.getText().toString().equals(text)) return tv;
        return null;
    }

    static int vis(MainActivity m, int id) {
        return m.findViewById(id).getVisibility();
    }

    static void menu(MainActivity m, int id) {
        shadowOf(m).clickMenuItem(id);
        idle();
    }

    /**
     * The latest dialog Robolectric saw shown, cast for its buttons and list; a dialog of another
     * class fails the cast.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void button(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    // Without permission the access-denied panel shows and permission is asked; granting lists the home folder
    @Test
    public void startAsksForPermissionThenListsHome() throws Exception {
        // Written before the activity exists; they are listed only once permission is granted.
        write("docs/a.txt", "x");
        write("b.txt", "y");
        // Built without grantStorage(), so the activity starts with no storage permission.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, vis(m, R.id.layAccessDenied));
        assertEquals(View.GONE, vis(m, R.id.listMain));
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        assertTrue(Arrays.asList(req.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

        grantStorage();
        // The shadow records the request but gives no answer, so the result is delivered by hand;
        // granting on the shadow first lets later permission checks pass as well.
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.GONE, vis(m, R.id.layAccessDenied));
        assertEquals(View.VISIBLE, vis(m, R.id.listMain));
        // The folder comes ahead of the file.
        assertEquals(Arrays.asList("docs", "b.txt"), names(m));
    }

    // An empty home folder shows the empty-folder text with its name
    @Test
    public void emptyHomeShowsEmptyFolderText() {
        MainActivity m = startMain();
        assertEquals(View.VISIBLE, vis(m, R.id.layEmptyDir));
        assertEquals(View.GONE, vis(m, R.id.listMain));
        String txt = ((TextView) m.findViewById(R.id.txtEmptyDir)).getText().toString();
        // The empty-folder text names the folder by its last path segment.
        assertTrue(txt, txt.contains(root.getName()));
    }

    // Tap into folders, jump back by crumb, move up by menu, pull to refresh
    @Test
    public void browseByTapCrumbMenuAndRefresh() throws Exception {
        write("a/b/f.txt", "x");
        MainActivity m = startMain();
        tap(m, "a");
        tap(m, "b");
        assertEquals(Arrays.asList("f.txt"), names(m));
        assertNotNull(crumb(m, "B"));

        // Clicking an upper crumb jumps straight to that level.
        crumb(m, "A").performClick();
        idle();
        assertEquals(Arrays.asList("b"), names(m));

        menu(m, R.id.action_move_up);
        assertEquals(Arrays.asList("a"), names(m));

        write("new.txt", "n");
        SwipeRefreshLayout swipe = m.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout offers no getter for its listener, so its private field is read by
        // reflection and called as a pull gesture would call it; the test depends on that field
        // keeping this name inside the support library.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        idle();
        // The file written after the first listing shows only after the refresh.
        assertEquals(Arrays.asList("a", "new.txt"), names(m));
    }

    // Back climbs the levels the user entered, then asks to quit; yes finishes
    @Test
    public void backClimbsEnteredLevelsThenAsksToQuit() throws Exception {
        write("a/b/f.txt", "x");
        MainActivity m = startMain();
        tap(m, "a");
        tap(m, "b");
        // Each back press undoes one level the user tapped into.
        m.onBackPressed();
        idle();
        assertEquals(Arrays.asList("b"), names(m));
        m.onBackPressed();
        idle();
        assertEquals(Arrays.asList("a"), names(m));
        // Reaching the home folder by back shows no quit dialog yet.
        assertNull(ShadowDialog.getLatestDialog());

        // One more back keeps the folder and asks to quit; the activity finishes only on the
        // positive answer.
        m.onBackPressed();
        idle();
        assertEquals(Arrays.asList("a"), names(m));
        assertFalse(m.isFinishing());
        button(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
    }

    // The options menu switches to the grid, and the choice is saved
    @Test
    public void viewTypeSwitchesToGridAndIsSaved() throws Exception {
        write("a.txt", "x");
        MainActivity m = startMain();
        menu(m, R.id.action_view_type);
        // Grid and list swap visibility, and the grid rows carry their names under their own id.
        assertEquals(View.VISIBLE, vis(m, R.id.gridMain));
        assertEquals(View.GONE, vis(m, R.id.listMain));
        assertEquals(Arrays.asList("a.txt"), texts((AdapterView<?>) m.findViewById(R.id.gridMain), R.id.grid_name));
        // A fresh ArsenSettings reads the stored value, so the choice was saved and not only
        // shown.
        assertEquals(ArsenSettings.VIEW_TYPE_GRID, new ArsenSettings(app).iViewType);
    }

    /**
     * The row picks the key, 0 name, 1 date and 2 size as used below, and the button picks the
     * direction, positive ascending and negative descending.
     */
    void sort(MainActivity m, int which, int button) {
        menu(m, R.id.action_sort);
        AlertDialog d = dialog();
        d.getListView().performItemClick(null, which, which);
        button(d, button);
    }

    // Sort by name/date/size, ascending/descending; directories stay first
    @Test
    public void sortReordersRowsDirectoriesFirst() throws Exception {
        // An empty file inside d makes d a folder, which stays ahead of the files in every order
        // below.
        write("d/x", "");
        // Dates lie 100 s back and differ by known steps: b at t, c at t+2000, a at t+3000.
        long t = System.currentTimeMillis() - 100000;
        write("a.txt", "aaa").setLastModified(t + 3000);
        write("b.txt", "b").setLastModified(t);
        write("c.txt", "cc").setLastModified(t + 2000);
        MainActivity m = startMain();
        // Name ascending is the order at start.
        assertEquals(Arrays.asList("d", "a.txt", "b.txt", "c.txt"), names(m));
        // Sizes are a 3 bytes, c 2 and b 1, so descending gives a, c, b.
        sort(m, 2, AlertDialog.BUTTON_NEGATIVE); // size, descending
        assertEquals(Arrays.asList("d", "a.txt", "c.txt", "b.txt"), names(m));
        sort(m, 1, AlertDialog.BUTTON_POSITIVE); // date, ascending
        assertEquals(Arrays.asList("d", "b.txt", "c.txt", "a.txt"), names(m));
        sort(m, 0, AlertDialog.BUTTON_NEGATIVE); // name, descending
        assertEquals(Arrays.asList("d", "c.txt", "b.txt", "a.txt"), names(m));
    }

    /**
     * Submits the query as the keyboard's search key would; the search runs on app.LLTS off the
     * main thread, so the looper is run until that task ends and once more for the results it
     * posts back.
     */
    void search(MainActivity m, String q) throws InterruptedException {
        m.miSearch.expandActionView();
        ((SearchView) m.miSearch.getActionView()).setQuery(q, true);
        idle();
        waitFor(() -> !app.LLTS.isOngoing());
        idle();
    }

    // Search lists hits from subfolders, "not found" names the query, collapsing restores
    @Test
    public void searchListsHitsNotFoundAndCollapseRestores() throws Exception {
        write("x/y/needle.txt", "n");
        write("other.txt", "o");
        MainActivity m = startMain();
        // The hit lies two folders down, so search looks through subfolders, while other.txt does
        // not match.
        search(m, "needle");
        assertEquals(Arrays.asList("needle.txt"), names(m));

        search(m, "zzqq");
        // With no hits the empty panel shows, and its text carries the query.
        assertEquals(View.VISIBLE, vis(m, R.id.layEmptyDir));
        String txt = ((TextView) m.findViewById(R.id.txtEmptyDir)).getText().toString();
        assertTrue(txt, txt.contains("zzqq"));

        // Collapsing the search view brings back the folder listing with no new tap.
        m.miSearch.collapseActionView();
        idle();
        assertEquals(Arrays.asList("x", "other.txt"), names(m));
    }

    // Drawer: storage with free space, existing special folders with sizes, "no items", tap opens
    @Test
    public void drawerShowsStorageFoldersAndOpensOne() throws Exception {
        // Camera exists but is empty, Music holds one file of 5 bytes, and no Movies folder
        // exists.
        new File(root, "DCIM/Camera").mkdirs();
        write("Music/song.mp3", "12345");
        MainActivity m = startMain();
        ListView lv = m.listviewDrawer;
        List<String> names = texts(lv, R.id.drawer_item_name);
        List<String> sizes = texts(lv, R.id.drawer_item_size);
        // The storage row keeps its label under its own ids, so its index comes from those, not
        // from the folder names.
        int iStorage = texts(lv, R.id.drawer_item_s_name).indexOf("Internal storage");
        assertTrue(iStorage >= 0);
        assertTrue(texts(lv, R.id.drawer_item_s_space).get(iStorage).endsWith(" free"));
        // An empty special folder shows "No items" in place of a size.
        assertEquals("No items", sizes.get(names.indexOf("Camera")));
        int iMusic = names.indexOf("Music");
        assertEquals("5 B", sizes.get(iMusic));
        // A special folder gets a row only when it exists.
        assertFalse(names.contains("Movies"));
        // With no favorites, that section shows its own "No items" row.
        assertTrue(texts(lv, R.id.drawer_no_item_txt).contains("No items"));

        // Opened without animation, so the drawer counts as open at once.
        m.layDrawer.openDrawer(lv, false);
        assertTrue(m.layDrawer.isDrawerOpen(lv));
        click(lv, iMusic);
        for (int i = 0; i < 10; i++) { // the drawer slides shut as frames are drawn
            // Ten steps of 50 ms, each with a draw, let the close finish; the 1×1 bitmap only
            // gives the draw a canvas.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            m.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        // Tapping the Music row opens that folder in the main list and shuts the drawer.
        assertEquals(Arrays.asList("song.mp3"), names(m));
        assertFalse(m.layDrawer.isDrawerOpen(lv));
    }

    // Breadcrumb: climbing up keeps the deeper crumbs, the current one highlighted; another branch replaces them
    @Test
    public void breadcrumbKeepsHistoryWhenClimbing() throws Exception {
        write("a/b/f.txt", "x");
        write("ab/c/g.txt", "x");
        MainActivity m = startMain();
        // Folder "ab" sits beside "a" so that the later tap into "a" starts a second branch.
        tap(m, "ab");
        tap(m, "c");
        menu(m, R.id.action_move_up);
        // White marks the current crumb; a deeper crumb kept from the climb shows another color.
        int white = app.getResColor(R.color.White);
        assertEquals(white, crumb(m, "AB").getCurrentTextColor());
        assertNotEquals(white, crumb(m, "C").getCurrentTextColor());
        // A kept deeper crumb still leads back down when clicked.
        crumb(m, "C").performClick();
        idle();
        assertEquals(Arrays.asList("g.txt"), names(m));

        // Two climbs reach the home folder, and tapping into "a" there drops the AB and C crumbs.
        menu(m, R.id.action_move_up);
        menu(m, R.id.action_move_up);
        tap(m, "a");
        assertEquals(white, crumb(m, "A").getCurrentTextColor());
        assertNull(crumb(m, "AB"));
    }

    // Back while a search shows leaves the search and stays in the folder
    @Test
    public void backInSearchModeLeavesSearch() throws Exception {
        write("a/needle.txt", "n");
        write("a/other.txt", "o");
        MainActivity m = startMain();
        tap(m, "a");
        // The search runs inside folder a, one level below home.
        search(m, "needle");
        assertEquals(Arrays.asList("needle.txt"), names(m));
        m.onBackPressed();
        idle();
        // Back ends the search and lists the whole folder again, not its parent.
        assertEquals(Arrays.asList("needle.txt", "other.txt"), names(m));
        // The depth the user entered stays at one level after leaving the search.
        assertEquals(1, app.afs.iDepthByUser);
    }
}
