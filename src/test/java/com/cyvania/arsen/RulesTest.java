/*
 * Checks the rules the app's jobs rest on directly on its objects, without the screen: favorites
 * in ArsenDB, drawer rows built by app.refreshDrawerElements(), ArsenSettings saving and
 * validate(), size and date texts, ArsenFileSystem sorting, moving up, copy targets, extensions,
 * sizes and hashes, and ArsenZipper. Files go under the empty storage root, and the objects are
 * those of the running app, so settings set in a test are the ones its calls read.
 */
package com.cyvania.arsen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/** The rules the jobs rest on: favorites, drawer rows, settings, texts, file system, zip. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    /**
     * Names in list order, for order checks.
     */
    static List<String> names(List<ArsenItem> items) {
        List<String> l = new ArrayList<>();
        for (ArsenItem ai : items) l.add(ai.strName);
        return l;
    }

    @Test
    public void favoritesAddRenameReadRemove() {
        // Apostrophes in paths and names check that quotes are stored and read back as given.
        String p1 = root + "/it's", p2 = root + "/b";
        ArsenDB db = new ArsenDB(app);
        db.open();
        assertTrue(db.insertFavorite(p1, "Zed"));
        assertTrue(db.insertFavorite(p2, "Bob's"));
        // A path can be a favorite only once.
        assertFalse("same path twice", db.insertFavorite(p1, "Again"));
        db.updateFavorite(p1, "Al's");
        db.close();

        // Read after closing and reopening, so what is checked was stored.
        db.open();
        List<ArsenItem> favs = db.getFavorites();
        assertEquals(Arrays.asList("Al's", "Bob's"), names(favs));
        assertEquals(p1, favs.get(0).strPath);
        assertEquals("Bob's", db.getFavorite(p2).strName);
        // An unknown path gives null.
        assertNull(db.getFavorite(root + "/none"));
        assertTrue(db.existsFavorite(p1));
        db.deleteFavorite(p1);
        assertFalse(db.existsFavorite(p1));
        assertEquals(Arrays.asList("Bob's"), names(db.getFavorites()));
        db.close();
    }

    @Test
    public void drawerRows() throws Exception {
        // A visible file of 1500 bytes and a hidden one of 5 in Camera.
        write("DCIM/Camera/p.jpg", new String(new char[1500]).replace('\0', 'x'));
        write("DCIM/Camera/.h", "12345");
        // 100 blocks, 25 free and 25 available; Robolectric's StatFs shadow counts 4096 bytes a
        // block.
        ShadowStatFs.registerStats(root, 100, 25, 25);
        ArsenDB db = new ArsenDB(app);
        db.open();
        db.insertFavorite(root + "/DCIM", "Photos");
        db.close();
        // Both rebuilds are called by hand, as no activity runs yet.
        app.refreshFavList();
        app.refreshDrawerElements();

        List<DrawerListElement> rows = app.listDrawer;
        // The header, then each section as a heading with its rows: one storage, one folder since
        // only Camera exists among the special folders, and the one favorite.
        int[] types = {DrawerListElement.TYPE_HEADER, DrawerListElement.TYPE_HEADING, DrawerListElement.TYPE_ITEM_STORAGE,
                DrawerListElement.TYPE_HEADING, DrawerListElement.TYPE_ITEM, DrawerListElement.TYPE_HEADING, DrawerListElement.TYPE_ITEM};
        assertEquals(types.length, rows.size());
        for (int i = 0; i < types.length; i++) assertEquals("row " + i, types[i], rows.get(i).iType);
        assertEquals(Arrays.asList("Storages", "Folders", "Favorites"), Arrays.asList(rows.get(1).oCtx, rows.get(3).oCtx, rows.get(5).oCtx));

        DrawerListElement storage = rows.get(2);
        assertEquals("Internal storage", app.getNameForDrawer((ArsenItem) storage.oCtx));
        // 75 of the 100 blocks are in use, and 25 × 4096 = 102400 bytes shows as "100 kB".
        assertEquals(75, storage.iParam);
        assertEquals("100 kB free", storage.strParam);

        ArsenItem camera = (ArsenItem) rows.get(4).oCtx;
        assertEquals(root + "/DCIM/Camera", camera.strPath);
        assertEquals(ArsenItem.TYPE_KIND_DIR_CAMERA, camera.iTypeKind);
        // The hidden file is left out, so 1500 of the 1505 bytes count.
        assertEquals(1500, camera.lSizeInBytes);

        assertTrue(rows.get(6).bFavorite);
        // The favorite row shows the name given to it, not the folder's.
        assertEquals("Photos", app.getNameForDrawer((ArsenItem) rows.get(6).oCtx));

        // no favorites; hidden items switched on in the settings screen, then back to the list
        db.open();
        db.deleteFavorite(root + "/DCIM");
        db.close();
        grantStorage();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        app.setts.bShowHiddenItems = true;
        app.setts.saveSetts();
        app.settingsChanged = true;
        // settingsChanged with a pause and resume has the activity rebuild the drawer under the
        // new setting.
        c.pause().resume();
        idle();
        rows = app.listDrawer;
        // Hidden items now count: 1500 + 5.
        assertEquals(1505, ((ArsenItem) rows.get(4).oCtx).lSizeInBytes);
        DrawerListElement last = rows.get(rows.size() - 1);
        // With no favorite, the section ends in a TYPE_NO_ITEMS row.
        assertEquals(DrawerListElement.TYPE_NO_ITEMS, last.iType);
        assertEquals("No items", last.oCtx);
    }

    @Test
    public void settingsSurviveAndValidate() {
        ArsenSettings s = app.setts;
        s.strHomeFolder = root + "/h";
        s.iViewType = ArsenSettings.VIEW_TYPE_GRID;
        s.iSortOrder = ArsenSettings.SORT_ORDER_SIZE;
        s.iSortDir = ArsenSettings.SORT_DIR_DESC;
        s.bShowHiddenItems = true;
        s.bDirectoriesFirst = false;
        s.bShowFileExtensions = false;
        s.bShowThumbnails = false;
        s.iLanguage = ArsenSettings.LANG_ENGLISH;
        s.saveSetts();

        // A fresh object reads the stored values.
        ArsenSettings r = new ArsenSettings(app);
        r.validate();
        assertEquals(root + "/h", r.strHomeFolder);
        // Grid, size, descending and English are stored as 1, 2, 1 and 1.
        assertEquals(Arrays.asList(1, 2, 1, 1), Arrays.asList(r.iViewType, r.iSortOrder, r.iSortDir, r.iLanguage));
        assertEquals(Arrays.asList(true, false, false, false),
                Arrays.asList(r.bShowHiddenItems, r.bDirectoriesFirst, r.bShowFileExtensions, r.bShowThumbnails));

        // Every value out of range goes back to 0.
        r.iViewType = 2;
        r.iSortOrder = 3;
        r.iSortDir = -1;
        r.iLanguage = -1; // what the language list gives for an unknown value
        r.validate();
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(r.iViewType, r.iSortOrder, r.iSortDir, r.iLanguage));
    }

    @Test
    public void sizeAndDateTexts() throws Exception {
        // 0 gives "-"; under 1024 whole bytes show; 1536/1024 = 1.5; 10239/1024 ≈ 9.999 rounds to
        // "10"; 150000/1024 ≈ 146.48 shows as "146"; 11010048 = 10.5 × 1048576; 1342177280 = 1.25
        // × 1073741824.
        String[] expected = {"-", "512 B", "1023 B", "1 kB", "1.5 kB", "10 kB", "146 kB", "10.5 MB", "1.25 GB"};
        long[] sizes = {0, 512, 1023, 1024, 1536, 10239, 150000, 11010048, 1342177280L};
        for (int i = 0; i < sizes.length; i++) assertEquals(expected[i], ArsenItem.getSize(sizes[i], app));

        File f = write("d.txt", "x");
        // The calendar counts months from 0, and hour 15 must show as 3:04 in the default locale's
        // format.
        assertTrue(f.setLastModified(new GregorianCalendar(2021, 0, 5, 15, 4).getTimeInMillis()));
        String text = new ArsenItem(f).getLastModified(app);
        assertTrue(text, text.startsWith("Jan 5, 2021") && text.contains("3:04"));
        Locale def = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("smn")); // a locale whose dates start with a small letter
            // The expected text begins upper-case, so the first letter of the date is raised.
            assertTrue(new ArsenItem(f).getLastModified(app).startsWith("Uđiv 5. 2021"));
        } finally {
            // Restored even when the check fails, since later date texts use the default locale.
            Locale.setDefault(def);
        }
        // A path with no file gives an empty text.
        assertEquals("", new ArsenItem(root + "/gone", "gone").getLastModified(app));
    }

    /**
     * An item with no file behind it, holding just the fields sorting compares.
     */
    static ArsenItem item(String name, boolean dir, long size, long date) {
        ArsenItem ai = new ArsenItem(name);
        ai.iType = dir ? ArsenItem.TYPE_DIR : ArsenItem.TYPE_FILE;
        ai.lSizeInBytes = size;
        ai.lLastModified = date;
        return ai;
    }

    @Test
    public void sortResults() {
        ArsenFileSystem afs = app.afs;
        // b's size 1L << 32 lies beyond the int range and must still sort above c's 2.
        afs.listItems = new ArrayList<>(Arrays.asList(item("b", false, 1L << 32, 3), item("d1", true, 9, 1),
                item("a", false, 0, 5), item("d2", true, 0, 4), item("c", false, 2, 2)));
        ArsenSettings s = app.setts;
        s.bDirectoriesFirst = true;
        s.iSortDir = ArsenSettings.SORT_DIR_DESC;
        afs.sortResults();
        // The sort key as set gives name order here: descending with folders first, d2, d1, then
        // c, b, a.
        assertEquals(Arrays.asList("d2", "d1", "c", "b", "a"), names(afs.listItems));
        s.iSortOrder = ArsenSettings.SORT_ORDER_SIZE;
        afs.sortResults();
        // By size descending: folders 9 then 0, files 2^32, 2, 0.
        assertEquals(Arrays.asList("d1", "d2", "b", "c", "a"), names(afs.listItems));
        s.iSortOrder = ArsenSettings.SORT_ORDER_DATE;
        s.iSortDir = ArsenSettings.SORT_DIR_ASC;
        s.bDirectoriesFirst = false;
        afs.sortResults();
        // By date ascending with folders mixed in: dates 1 to 5 give d1, c, b, d2, a.
        assertEquals(Arrays.asList("d1", "c", "b", "d2", "a"), names(afs.listItems));
    }

    @Test
    public void fileSystemRules() throws Exception {
        ArsenFileSystem afs = app.afs;
        assertFalse("no test-keys, no su", app.bIsRooted);
        new File(root, "a/b").mkdirs();
        afs.strCurrentPath = root + "/a/b";
        // Up from a/b goes to a.
        assertTrue(afs.moveUp(0, 0));
        assertEquals(root + "/a", afs.strCurrentPath);
        // The first segment of the root path, a folder right below "/".
        String top = "/" + root.toPath().getName(0);
        afs.strCurrentPath = top;
        assertTrue(afs.moveUp(0, 0));
        assertEquals("/", afs.strCurrentPath);
        // At "/" moving up stays there and still returns true.
        assertTrue(afs.moveUp(0, 0));
        assertEquals("/", afs.strCurrentPath);
        afs.strCurrentPath = root + "/gone/x";
        // A path that does not exist: moveUp returns false, keeps the path and shows the
        // access-denied toast, as bIsRooted is false.
        assertFalse(afs.moveUp(0, 0));
        assertEquals(root + "/gone/x", afs.strCurrentPath);
        assertEquals(app.getString(R.string.access_denied_without_root), ShadowToast.getTextOfLatestToast());

        // "a" selected in root: not into a nor below it, but into its sibling "ab"
        new File(root, "ab").mkdirs();
        afs.hsSelectedItems.add(root + "/a");
        String src = root.getPath();
        assertFalse(afs.canCopyOrMoveHere(src, root + "/a/b"));
        assertFalse(afs.canCopyOrMoveHere(src, root + "/a"));
        assertFalse(afs.canCopyOrMoveHere(src, src));
        // "ab" shares the start of a's name yet is allowed, so a bare string prefix would not give
        // these results.
        assertTrue(afs.canCopyOrMoveHere(src, root + "/ab"));

        // The last extension, lower-cased; none for a name without a dot, with a trailing dot, or
        // with a dot only in a folder name.
        assertEquals("gz", ArsenFileSystem.getFileExt("a.tar.GZ"));
        assertEquals("", ArsenFileSystem.getFileExt("name"));
        assertEquals("", ArsenFileSystem.getFileExt("name."));
        assertEquals("", ArsenFileSystem.getFileExt("/sd/com.app/readme"));

        write("s/a", "abc");
        write("s/.h", "12345");
        write("s/.hd/x", "1");
        write("s/sub/b", "12");
        // Bytes 3 + 2 from a and sub/b; .h and .hd/x are left out.
        assertEquals(5, afs.getDirSize(new File(root, "s"))); // hidden ones not shown

        String p = write("h", "381").getPath();
        // Lower-case hex digests of the file's bytes; a missing file gives an empty text.
        assertEquals("00ec53c4682d36f5c4359f4ae7bd7ba1", ArsenFileSystem.getMD5(p));
        assertEquals("00f7eea0d077127d2045e251487cfe61189614c7", ArsenFileSystem.getSHA1(p));
        assertEquals("", ArsenFileSystem.getMD5(root + "/gone"));
    }

    @Test
    public void zipAndUnzip() throws Exception {
        write("dir/a.txt", "aaa");
        write("dir/sub/b.txt", "bb");
        write("f.txt", "f");
        ArsenZipper z = new ArsenZipper();
        String zip = root + "/out.zip";
        // A folder and a file zipped by their paths; their names become the top entries.
        z.zipItems(new ArrayList<>(Arrays.asList(root + "/dir", root + "/f.txt")), zip);
        // The unpack folder sits beside the archive, named after it without .zip.
        String target = z.getUnzipFolder(zip);
        assertEquals(root + "/out", target);
        z.unzip(zip, new File(target));
        assertEquals("aaa", read(new File(target, "dir/a.txt")));
        assertEquals("bb", read(new File(target, "dir/sub/b.txt")));
        assertEquals("f", read(new File(target, "f.txt")));
        // Only the two top entries come out.
        assertEquals(2, new File(target).list().length);
        // With "out" now present, the next name has 2 appended.
        assertEquals(root + "/out2", z.getUnzipFolder(zip));

        String evil = root + "/evil.zip";
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(evil))) {
            // Two entry names climb out of the target with "..", and one stays inside.
            for (String name : new String[]{"../evil.txt", "../t2/x.txt", "ok.txt"}) {
                zo.putNextEntry(new ZipEntry(name));
                zo.write('e');
            }
        }
        File t = new File(root, "t");
        // Entries that would land outside the target are not written, while the one inside is.
        z.unzip(evil, t);
        assertFalse(new File(root, "evil.txt").exists());
        assertFalse(new File(root, "t2").exists());
        assertEquals("e", read(new File(t, "ok.txt")));
    }
}
