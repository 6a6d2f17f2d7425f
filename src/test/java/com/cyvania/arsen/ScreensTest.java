/*
 * Drives the properties screen, the text editor and the settings screen through Robolectric,
 * checking what each shows and what each writes to files, preferences or started intents. Small
 * static helpers read a view's text, take the latest dialog and click its buttons. The start and
 * settings helpers build an activity from its intent and run it through setup, then idle so posted
 * work is done before any assertion. Tests that open MainActivity call grantStorage first. The
 * settings tests read back the activity that a preference click starts through the shadow's next
 * started activity.
 */
package com.cyvania.arsen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The properties screen, the text editor and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /**
     * The view is cast to TextView, so the id must name a TextView or a subclass such as EditText
     * in the activity's layout, or the cast fails.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the most recently shown dialog, so after a click that opens a new one it points at
     * that new dialog; it is null when none was shown, which the back test checks.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is one of the DialogInterface.BUTTON_ constants; idling after the click lets the
     * listener's posted work, and any dialog it opens, finish before the next check.
     */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    <T extends Activity> T start(Class<T> c, String extra, String value) {
        // setup runs the activity through create, start and resume with the given extra in its
        // intent, and the idle afterwards runs work posted during startup.
        T a = Robolectric.buildActivity(c, new Intent(app, c).putExtra(extra, value)).setup().get();
        idle();
        return a;
    }

    SettingsFragment settings(Intent intent) {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // The fragment is looked up in the window's content view, so the cast fails if something
        // other than a SettingsFragment sits there.
        return (SettingsFragment) s.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    SettingsFragment settings() {
        // A plain intent; the overload taking an intent is used to open the restart intent that
        // the language test receives.
        return settings(new Intent(app, SettingsActivity.class));
    }

    @Test
    public void propertiesShowFileFactsChecksumsAndFolderSize() throws Exception {
        // The folder size of docs counts a.txt (5 bytes) and sub/b.bin (11 bytes) but not .hidden,
        // giving the 16 B checked below; if the hidden file were counted it would be 27 B.
        File f = write("docs/a.txt", "hello");
        write("docs/sub/b.bin", "12345678901");
        write("docs/.hidden", "not counted");
        Activity a = start(PropertiesActivity.class, "ITEM_PATH", f.getPath());
        assertEquals("a.txt", text(a, R.id.propsName));
        assertEquals("5 B", text(a, R.id.propsSize));
        assertEquals("RW-", text(a, R.id.propsPermissions));
        // Checksums read ... until they are computed, so the test polls until the SHA-1 is filled
        // in and takes the MD5 as done by then.
        waitFor(() -> !text(a, R.id.propsSHA1).equals("..."));
        assertEquals("5d41402abc4b2a76b9719d911017c592", text(a, R.id.propsMD5));
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", text(a, R.id.propsSHA1));

        // The same screen given the parent folder works out its size in the background, again
        // showing ... until then.
        Activity d = start(PropertiesActivity.class, "ITEM_PATH", f.getParent());
        waitFor(() -> !text(d, R.id.propsSize).equals("..."));
        assertEquals("16 B", text(d, R.id.propsSize));
    }

    /**
     * Opens save-as from the menu, types the name into the field found by view id 0 and confirms;
     * when the name already exists, a second dialog asks about overwriting, and the caller answers
     * it.
     */
    void saveAs(TextFileActivity a, String name) {
        shadowOf(a).clickMenuItem(R.id.action_save_as);
        idle();
        ((EditText) dialog().findViewById(0)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void editorShowsSavesAndSavesAsWithOverwriteQuestion() throws Exception {
        File f = write("a.txt", "old text");
        File other = write("b.txt", "keep");
        TextFileActivity a = start(TextFileActivity.class, "EDIT_FILEPATH", f.getPath());
        EditText et = a.findViewById(R.id.etContent);
        assertEquals("old text", et.getText().toString());

        // Save writes straight away: the file holds the new text with no idle between the click
        // and the read.
        et.setText("new text");
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals("new text", read(f));

        // b.txt exists, so save-as opens a question whose positive button reads overwrite;
        // negative keeps b.txt as it was, positive replaces its content, and the new name c.txt is
        // written with no question.
        saveAs(a, "b.txt");
        assertEquals(app.getString(R.string.overwrite), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("keep", read(other));
        saveAs(a, "b.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("new text", read(other));
        saveAs(a, "c.txt");
        assertEquals("new text", read(new File(root, "c.txt")));

        // a two-byte character across the first 1024-byte read shows as the platform decodes it
        File wide = write("u.txt", "a".repeat(1023) + "\u00e9");
        EditText eu = start(TextFileActivity.class, "EDIT_FILEPATH", wide.getPath()).findViewById(R.id.etContent);
        // The expected text is the file's bytes decoded in one piece with the default charset, so
        // the editor must show exactly that despite the split read.
        assertEquals(new String(Files.readAllBytes(wide.toPath())), eu.getText().toString());
    }

    @Test
    public void editorBackAsksOnlyWithUnsavedChanges() throws Exception {
        File f = write("a.txt", "x");
        TextFileActivity a = start(TextFileActivity.class, "EDIT_FILEPATH", f.getPath());
        // With the text unchanged, back finishes at once and no dialog is ever created.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        TextFileActivity b = start(TextFileActivity.class, "EDIT_FILEPATH", f.getPath());
        ((EditText) b.findViewById(R.id.etContent)).append("y");
        b.onBackPressed();
        idle();
        assertFalse(b.isFinishing());
        // Negative dismisses the question and stays in the editor; a second back asks again, and
        // positive leaves without saving, as the file still holding x shows.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(b.isFinishing());
        b.onBackPressed();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        assertEquals("x", read(f));
    }

    /**
     * Builds every row through the adapter instead of reading on-screen children, so rows not laid
     * out count too; sorting makes the checks independent of list order.
     */
    static List<String> names(MainActivity m) {
        ListView lv = m.fragMain.listviewMain;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.element_name)).getText().toString());
        Collections.sort(names);
        return names;
    }

    @Test
    public void hiddenItemsAndExtensionsSettingsReachTheList() throws Exception {
        write(".hid.txt", "h");
        write("a.txt", "a");
        new File(root, "my.dir").mkdir();
        grantStorage();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // At first, hidden entries are left out and names keep their extensions, so .hid.txt is
        // absent.
        assertEquals(Arrays.asList("a.txt", "my.dir"), names(main.get()));

        // Pausing main before the settings and resuming it afterwards mirrors leaving for the
        // settings and coming back; the list is expected to reflect the new settings after the
        // resume.
        main.pause();
        SettingsFragment sf = settings();
        // Each click toggles one preference, showing hidden items and hiding extensions: .hid.txt
        // becomes .hid and a.txt becomes a, while the folder my.dir keeps its dotted part.
        sf.findPreference("ShowHiddenItems").performClick();
        sf.findPreference("ShowFileExtensions").performClick();
        main.resume();
        idle();
        assertEquals(Arrays.asList(".hid", "a", "my.dir"), names(main.get()));
    }

    @Test
    public void englishLanguageSurvivesTheRestart() {
        SettingsFragment sf = settings();
        Preference lang = sf.findPreference("Language");
        // Before any choice, the summary reads the default_ string.
        assertEquals(app.getString(R.string.default_), lang.getSummary().toString());
        lang.performClick();
        idle();
        // Picks list position 1, which the next check expects to be English; the summary updates
        // in the same fragment.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(app.getString(R.string.english), lang.getSummary().toString());

        // Choosing a language finishes the settings activity and starts a new SettingsActivity;
        // the stored setting is LANG_ENGLISH, and a fragment built from that restart intent shows
        // English too.
        assertTrue(sf.getActivity().isFinishing());
        Intent restart = shadowOf(sf.getActivity()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(ArsenSettings.LANG_ENGLISH, new ArsenSettings(app).iLanguage);
        assertEquals(app.getString(R.string.english), settings(restart).findPreference("Language").getSummary().toString());
    }

    @Test
    public void removeAdsReachesTheBillingStandInAndStaysUnpaid() {
        SettingsFragment sf = settings();
        // Remove ads closes the settings and starts MainActivity with RUN_BUY_INTENT set, so the
        // buy flow runs from the main screen.
        sf.findPreference("RemoveAds").performClick();
        assertTrue(sf.getActivity().isFinishing());
        Intent buy = shadowOf(sf.getActivity()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getBooleanExtra("RUN_BUY_INTENT", false));

        grantStorage();
        Robolectric.buildActivity(MainActivity.class, buy).setup();
        idle();
        // The buy intent makes the main screen open a dialog whose positive button reads
        // pays_remove_ads.
        assertEquals(app.getString(R.string.pays_remove_ads), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming runs the purchase, which comes back unpaid, so the ads mode stays 0 and a
        // purchase_not_completed toast appears.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app.setts.iMonetizerAdsMode);
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndMoreAppsOnlyWithAStore() {
        SettingsFragment sf = settings();
        // The summary is the version string plus the version name, expected as 1.0; with no
        // activity able to handle the more-apps intent, the preference is absent.
        assertEquals(app.getString(R.string.version) + " 1.0", sf.findPreference("VersionName").getSummary().toString());
        assertNull(sf.findPreference("MoreApps"));

        // Registers a made-up store activity for the exact more-apps intent so it resolves; a
        // freshly built settings screen then keeps the preference, and clicking it starts an
        // activity from the application context with MORE_APPS_URI as its data.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(app.getMoreAppsIntent(), store);
        settings().findPreference("MoreApps").performClick();
        assertEquals(ArsenApp.MORE_APPS_URI, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
