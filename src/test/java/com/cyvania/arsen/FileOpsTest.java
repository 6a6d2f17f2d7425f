/*
 * Does file work on real files under the storage root through MainActivity and its MainFragment:
 * rows are selected by long press or checkbox, an item is chosen on the fragment's action mode
 * menu, and the dialogs that follow are answered. Long tasks run on app.LLTS behind the progress
 * dialog act.apd.dialogMain; taskRuns() checks that this dialog shows, waits for the task to end
 * and checks that it closed. Each test writes its files before start(), which fills act and frag,
 * then checks both the files on disk and the screen. Rows are found by name through positions in
 * app.afs.listItems.
 */
package com.cyvania.arsen;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Selecting, copying, moving, deleting, renaming, new folders, zip, favorites, opening, sharing,
 * wallpaper and shortcuts, done as a user does them on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest extends AppTestBase {
    /**
     * Both set by start() and null before it.
     */
    MainActivity act;
    MainFragment frag;

    void start() {
        act = startMain();
        frag = act.fragMain;
    }

    /**
     * Index in the file system's item list, used as the list position too; a missing name fails
     * the test at once instead of giving -1.
     */
    int pos(String name) {
        for (int i = 0; i < app.afs.listItems.size(); i++)
            if (app.afs.listItems.get(i).strName.equals(name)) return i;
        throw new AssertionError(name + " not listed");
    }

    /**
     * The row's view, which the click handlers receive as the clicked view.
     */
    View row(String name) {
        return frag.getViewByPositionInList(pos(name), frag.listviewMain);
    }

    /**
     * Calls the long-click listener directly and asserts it consumed the press; the first long
     * press opens the action mode, and a press on a row already chosen takes it out of the
     * selection.
     */
    void longPress(String name) {
        ListView lv = frag.listviewMain;
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row(name), pos(name), pos(name)));
        idle();
    }

    void tap(String name) {
        frag.listviewMain.performItemClick(row(name), pos(name), pos(name));
        idle();
    }

    void action(int id) {
        // Fails when the item is hidden, so each call also checks that the menu offers the item
        // for the current selection.
        assertTrue(frag.mActionMode.getMenu().findItem(id).isVisible());
        frag.mActionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses positive on the dialog shown last, so each call must follow the dialog it answers.
     */
    static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The name field of ArsenDialog's dialogs, which has id 0. */
    static EditText input() {
        return (EditText) dialog().findViewById(0);
    }

    /**
     * For a confirmation that starts a long task.
     */
    void confirmTask() throws Exception {
        yes();
        taskRuns();
    }

    /**
     * The progress dialog must show as the task begins and be closed once LLTS reports the task
     * over.
     */
    void taskRuns() throws Exception {
        assertTrue(act.apd.dialogMain.isShowing());
        waitFor(() -> !app.LLTS.isOngoing());
        assertFalse(act.apd.dialogMain.isShowing());
    }

    File f(String rel) {
        return new File(root, rel);
    }

    String path(String rel) {
        return f(rel).getAbsolutePath();
    }

    @Test
    public void longPressAndCheckboxesSelectWithCountAndSize() throws Exception {
        // 100 and 1500 bytes, 1600 together.
        write("a.txt", "a".repeat(100));
        write("b.txt", "b".repeat(1500));
        start();
        longPress("a.txt");
        // The title counts the selected items.
        assertEquals("1", frag.mActionMode.getTitle().toString());
        // The size is worked out in the background, so the subtitle stays empty for a while.
        waitFor(() -> frag.mActionMode.getSubtitle().length() > 0);
        assertEquals("100 B", frag.mActionMode.getSubtitle().toString());

        // While selecting, each row shows a checkbox that adds the row as a long press does.
        View cb = row("b.txt").findViewById(R.id.element_check);
        assertEquals(View.VISIBLE, cb.getVisibility());
        cb.performClick();
        idle();
        assertEquals("2", frag.mActionMode.getTitle().toString());
        waitFor(() -> frag.mActionMode.getSubtitle().length() > 0);
        // 100 + 1500 = 1600 bytes, in the same text the size helper gives.
        assertEquals(ArsenItem.getSize(1600, app), frag.mActionMode.getSubtitle().toString());

        // Pressing both again empties the selection, which ends the action mode.
        longPress("a.txt");
        longPress("b.txt");
        assertNull(frag.mActionMode);
        assertTrue(app.afs.hsSelectedItems.isEmpty());
    }

    /**
     * The paste bar shows while items wait to be copied or moved, and its question tells the two
     * apart.
     */
    void pasteHere(boolean copy) throws Exception {
        View paste = act.findViewById(R.id.spectreLLPaste);
        assertEquals(View.VISIBLE, act.findViewById(R.id.spectreLL).getVisibility());
        assertTrue(paste.isEnabled());
        paste.performClick();
        idle();
        assertEquals(act.getString(copy ? R.string.copy_here_q : R.string.move_here_q), message());
        confirmTask();
    }

    @Test
    public void copyThenMoveIntoAnotherFolder() throws Exception {
        write("src/a.txt", "A");
        write("src/b.txt", "B");
        f("dst").mkdir();
        start();
        tap("src");
        longPress("a.txt");
        action(R.id.action_copy);
        // Pasting into the folder the item came from is refused.
        assertFalse(act.findViewById(R.id.spectreLLPaste).isEnabled());
        // The action mode's own up item leaves the source folder and keeps the chosen item.
        action(R.id.action_move_up_ctx);
        tap("dst");
        pasteHere(true);
        assertEquals("A", read(f("dst/a.txt")));
        // A copy leaves the source in place, and the bar goes once the paste is done.
        assertTrue(f("src/a.txt").exists());
        assertEquals(View.GONE, act.findViewById(R.id.spectreLL).getVisibility());

        // Back from dst to the home folder.
        act.onBackPressed();
        idle();
        tap("src");
        longPress("b.txt");
        action(R.id.action_move);
        // Back leaves src with the move still waiting.
        act.onBackPressed();
        idle();
        tap("dst");
        pasteHere(false);
        assertEquals("B", read(f("dst/b.txt")));
        // A move removes the source.
        assertFalse(f("src/b.txt").exists());
    }

    @Test
    public void pasteIsRefusedInsideTheCopiedFolderAndCancelDropsIt() throws Exception {
        write("photos/a.txt", "A");
        start();
        longPress("photos");
        action(R.id.action_copy);
        // Entering the copied folder: a paste there would put the folder inside itself, so the bar
        // shows with paste disabled.
        tap("photos");
        assertEquals(View.VISIBLE, act.findViewById(R.id.spectreLL).getVisibility());
        assertFalse(act.findViewById(R.id.spectreLLPaste).isEnabled());

        // Cancel drops the waiting copy: no task starts, the selection empties, and the bar and
        // the action mode go.
        act.findViewById(R.id.spectreLLCancel).performClick();
        idle();
        assertFalse(app.LLTS.isOngoing());
        assertTrue(app.afs.hsSelectedItems.isEmpty());
        assertEquals(View.GONE, act.findViewById(R.id.spectreLL).getVisibility());
        assertNull(frag.mActionMode);
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        write("a.txt", "A");
        write("d/b.txt", "B");
        start();
        longPress("a.txt");
        // A file and a folder with content, both removed by one delete.
        longPress("d");
        action(R.id.action_delete);
        // The message template holds "#1" for the item count.
        assertEquals(act.getString(R.string.delete_x_items_q).replaceFirst("#1", "2"), message());
        confirmTask();
        assertFalse(f("a.txt").exists());
        assertFalse(f("d").exists());
        // Nothing is left, so the empty-folder panel shows.
        assertEquals(View.VISIBLE, act.findViewById(R.id.layEmptyDir).getVisibility());
    }

    @Test
    public void aCancelDuringTheLastItemDoesNotStopTheNextTask() throws Exception {
        write("a.txt", "A");
        write("b.txt", "B");
        start();
        longPress("a.txt");
        action(R.id.action_delete);
        yes();
        // the item is under way: the loop has passed its last cancel check
        waitFor(() -> act.apd.iItemsDone == 1);
        // Cancel on the progress dialog arrives once the only item is under way.
        act.apd.dialogMain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The latest dialog is answered yes and the first task is followed to its end.
        confirmTask();

        // A cancel left from the first task must not stop this one.
        longPress("b.txt");
        action(R.id.action_delete);
        confirmTask();
        assertFalse(f("b.txt").exists());
    }

    @Test
    public void renameKeepsContent() throws Exception {
        write("a.txt", "A");
        start();
        longPress("a.txt");
        action(R.id.action_rename);
        // The field starts with the current name.
        assertEquals("a.txt", input().getText().toString());
        input().setText("b.txt");
        yes();
        assertFalse(f("a.txt").exists());
        // The content is found under the new name.
        assertEquals("A", read(f("b.txt")));
    }

    @Test
    public void newFolderFromTheLauncherIsCreatedAndOpened() throws Exception {
        start();
        View launcher = act.findViewById(R.id.spectreLauncher);
        // The launcher button shows only after a delay; a second of looper time brings it in.
        assertEquals(View.GONE, launcher.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, launcher.getVisibility());
        launcher.performClick();
        idle();
        input().setText("Work");
        yes();
        // The new folder is entered at once, and as it is empty the panel names it.
        assertTrue(f("Work").isDirectory());
        assertEquals(path("Work"), app.afs.strCurrentPath);
        assertTrue(((TextView) act.findViewById(R.id.txtEmptyDir)).getText().toString().contains("Work"));
    }

    @Test
    public void zipNamedSelectionThenUnzipByTappingIt() throws Exception {
        write("a.txt", "A");
        write("d/b.txt", "B");
        start();
        longPress("a.txt");
        longPress("d");
        // Two items go into one archive.
        action(R.id.action_zip);
        input().setText("pack");
        yes();
        // The name without .zip comes back in the same dialog with the extension added, and a
        // second yes starts the task.
        assertTrue(dialog().isShowing());
        assertEquals("pack.zip", input().getText().toString());
        yes();
        taskRuns();
        assertTrue(f("pack.zip").isFile());

        // Tapping an archive asks to unpack it; the content goes to a folder named after it, which
        // then opens, with subfolders kept.
        tap("pack.zip");
        confirmTask();
        assertEquals(path("pack"), app.afs.strCurrentPath);
        assertEquals("A", read(f("pack/a.txt")));
        assertEquals("B", read(f("pack/d/b.txt")));
    }

    @Test
    public void aCopyOrZipThatFailsIsTold() throws Exception {
        write("a.txt", "A");
        write("b.txt", "B");
        // A folder named a.txt waits in dst, so copying the file a.txt there fails.
        write("dst/a.txt/keep", "K");
        start();
        longPress("a.txt");
        action(R.id.action_copy);
        tap("dst");
        pasteHere(true);
        // The failure is told by toast, and the folder in the way keeps its content.
        assertEquals(act.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("K", read(f("dst/a.txt/keep")));

        // Cleared so the next check sees only the zip's toast.
        ShadowToast.reset();
        act.onBackPressed();
        idle();
        longPress("b.txt");
        // another app removes it before the archive is made
        f("b.txt").delete();
        action(R.id.action_zip);
        // With .zip already given, one yes starts the task.
        input().setText("pack.zip");
        confirmTask();
        // Zipping a chosen file that no longer exists fails and is told the same way.
        assertEquals(act.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the drawer's favorite row and gives its name, or null with none. */
    String longPressDrawerFavorite() {
        // Stops at the first favorite row; the tests keep at most one.
        for (int i = 0; i < act.listadapterDrawer.getCount(); i++)
            if (act.listadapterDrawer.getItem(i).bFavorite) {
                // The long press opens the favorite's options list; the clicked view is null.
                act.listviewDrawer.getOnItemLongClickListener().onItemLongClick(act.listviewDrawer, null, i, i);
                // A fresh row view gives the name the drawer shows.
                View v = act.listadapterDrawer.getView(i, null, act.listviewDrawer);
                return ((TextView) v.findViewById(R.id.drawer_item_name)).getText().toString();
            }
        return null;
    }

    void chooseRow(int which) {
        // Picks a row in the latest dialog's list.
        dialog().getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void favoriteIsStarredListedRenamedAndRemovedFromTheDrawer() throws Exception {
        f("docs").mkdir();
        start();
        // No star while the folder is no favorite.
        assertEquals(View.GONE, row("docs").findViewById(R.id.element_star).getVisibility());
        longPress("docs");
        action(R.id.action_add_to_favorites);
        // The name field starts with the folder's name.
        assertEquals("docs", input().getText().toString());
        // a hardware keyboard types into the name field
        input().requestFocus();
        // A key sent to the dialog reaches the focused field and lands at the cursor, after
        // "docs".
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        assertEquals("docss", input().getText().toString());
        input().setText("My docs");
        yes();
        // Saving ends the action mode, and the row then shows the star.
        assertNull(frag.mActionMode);
        assertEquals(View.VISIBLE, row("docs").findViewById(R.id.element_star).getVisibility());

        assertEquals("My docs", longPressDrawerFavorite());
        // Row 2 of the options renames the favorite.
        chooseRow(2);
        input().setText("Docs");
        yes();
        assertEquals("Docs", longPressDrawerFavorite());
        // Row 1 asks to remove it; the template holds "#1" for the name.
        chooseRow(1);
        assertEquals(act.getString(R.string.remove_x_from_favorites_q).replaceFirst("#1", "Docs"), message());
        yes();
        assertNull(longPressDrawerFavorite());
        // Removal clears the stored favorite and the star.
        assertFalse(app.isFavorite(path("docs")));
        assertEquals(View.GONE, row("docs").findViewById(R.id.element_star).getVisibility());
    }

    @Test
    public void filesOpenByMimeTypeAndShare() throws Exception {
        write("notes.txt", "N");
        write("doc.pdf", "%PDF");
        start();
        tap("notes.txt");
        // Text files open in TextFileActivity with the path in the EDIT_FILEPATH extra; this start
        // is recorded on the application.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(TextFileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(path("notes.txt"), i.getStringExtra("EDIT_FILEPATH"));

        // Other files go to ACTION_VIEW with the type from the extension and a URI whose path is
        // the file.
        tap("doc.pdf");
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/pdf", i.getType());
        assertEquals(path("doc.pdf"), i.getData().getPath());

        longPress("doc.pdf");
        // Share starts a chooser from the activity, wrapping an ACTION_SEND with the file as its
        // stream.
        action(R.id.action_share);
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(path("doc.pdf"), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Robolectric's own ShadowWallpaperManager names a class SDK 35 lacks, so it fails to load. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * The last bitmap handed to the wallpaper manager; static so the test reads it without the
         * shadow instance.
         */
        static Bitmap bmp;

        /**
         * Keeps the bitmap and returns a nonzero id in place of the framework call of this
         * signature.
         */
        @Implementation
        protected int setBitmap(Bitmap b, Rect crop, boolean backup, int which) {
            bmp = b;
            return 1;
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void imageSetAsWallpaperThenHomeScreen() throws Exception {
        // A real 4×4 PNG, so the file decodes to a bitmap.
        try (FileOutputStream out = new FileOutputStream(f("pic.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        longPress("pic.png");
        // Setting the wallpaper runs as a task, after which the home screen is started.
        action(R.id.action_set_as_wallpaper);
        taskRuns();
        assertNotNull(Wallpaper.bmp);
        assertTrue(shadowOf(act).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void shortcutIsPinnedAndOpensTheAppOnThatFolder() throws Exception {
        write("docs/in.txt", "I");
        start();
        longPress("docs");
        action(R.id.action_add_shortcut_ctx);
        // The shortcut is pinned at once; the home screen follows after a second of looper time.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(act).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A new activity built with the shortcut's intent opens that folder and lists its file.
        Robolectric.buildActivity(MainActivity.class, pinned.get(0).getIntent()).setup();
        idle();
        assertEquals(path("docs"), app.afs.strCurrentPath);
        assertEquals("in.txt", app.afs.getItem(0).strName);
    }
}
