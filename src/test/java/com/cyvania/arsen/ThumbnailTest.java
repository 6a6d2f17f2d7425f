/*
 * Checks that list rows for images and videos take their icons from the media store, which a
 * content provider registered under the media authority answers by file path. The provider keeps
 * every cursor it returns in a shared static list so that a test can later check each one was
 * closed. That list lives across tests and is cleared where it is counted. One test serves a
 * recognisable 7 by 5 pixel thumbnail and waits for it in every row. The other uses an empty video
 * the provider does not know and checks that the icon loader's threads end and leave no cursor
 * open.
 */
package com.cyvania.arsen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** List icons of images and videos come from the media store. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest extends AppTestBase {

    /** Stands in for the phone's media store: any non-empty file given by its path has id 1. */
    public static class Media extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and every test; a test that counts or
         * checks it clears it first.
         */
        static final List<Cursor> served = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            // Only a lookup by path (_data=?) can match: a file with at least one byte gets one
            // row with id 1, while any other query, or an empty or missing file, gets an empty
            // cursor.
            if ("_data=?".equals(s) && new File(a[0]).length() > 0) c.addRow(new Object[] {1});
            served.add(c);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imageAndVideoRowsShowMediaStoreThumbnails() throws Exception {
        // Decoding a thumbnail the provider serves needs native graphics, which this suite does not use.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        // Makes content queries to the media authority reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Both files hold one byte, so the provider finds both and each row should get a
        // thumbnail.
        write("pic.jpg", "x");
        write("clip.mp4", "x");
        ListView lv = startMain().findViewById(R.id.listMain);
        assertEquals(2, lv.getChildCount());
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            ImageView icon = row.findViewById(R.id.element_icon);
            // The stub thumbnail is 7 pixels wide, so a width of 7 shows the icon came from the
            // media store; it arrives only after background loading, hence the wait.
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 7);
            // A row with a thumbnail leaves its extension label empty, and only the video row
            // shows the play marker.
            assertEquals("", ((TextView) row.findViewById(R.id.element_extension)).getText().toString());
            boolean video = ((TextView) row.findViewById(R.id.element_name)).getText().toString().equals("clip.mp4");
            assertEquals(video ? View.VISIBLE : View.GONE, row.findViewById(R.id.element_play).getVisibility());
        }
    }

    @Test
    public void aVideoTheMediaStoreLacksLeavesNoCursorOpenAndNoLoaderRunning() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Media.served.clear();
        // An empty file gets no row from the provider, so the app finds no thumbnail for it.
        write("new.mp4", "");
        // Threads alive before the start are remembered, so only threads started afterwards are
        // waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        startMain();
        // the loader asks the media store once more a second later, then ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Matching by name prefix also covers nested and anonymous classes of IconLoader, whose
        // names start with its name; the wait ends when none of those new threads is alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t)
                && t.getClass().getName().startsWith(IconLoader.class.getName())));
        // A non-empty list shows the store was asked at all, and every cursor it handed out must
        // be closed.
        assertFalse(Media.served.isEmpty());
        for (Cursor c : Media.served) assertTrue(c.isClosed());
    }
}
