/*
 * Runs the app on a 360 by 640 dp screen with native graphics and prints what the main screen
 * shows. Two system properties steer it. When home is given, it is stored as the home folder and
 * the app is started again. When shot is given, it names the PNG file the drawn window is written
 * to. After the main activity starts and a second passes, the window is measured and laid out at
 * the display size, then the breadcrumb and each list row are printed as text.
 */
package com.cyvania.arsen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on a phone-sized screen: mvn -q test -Dtest=Start -Dhome=DIR -Dshot=FILE.png
 * (the host's part only: the home folder setting, the permissions a user grants, and a look at
 * the screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        // An absent property gives an empty string, which skips the home setup.
        String home = System.getProperty("home", "");
        if (home.length() > 0) {
            // the stored setting, read as the app process starts
            app.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE).edit()
                    .putString(ArsenSettings.HOME_FOLDER, new java.io.File(home).getAbsolutePath()).commit();
            app.onCreate();
        }
        MainActivity act = startMain();
        // the floating new-folder button first shows a second after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The window is measured exactly at the display's pixel size and laid out from the top
        // left, so every view has a size before it is drawn.
        View decor = act.getWindow().getDecorView();
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        idle();

        // Joins the text of each TextView in the breadcrumb bar after a leading slash, each
        // followed by a slash, skipping other children; children reading sdcard and docs print as
        // /sdcard/docs/.
        StringBuilder bc = new StringBuilder("/");
        LinearLayout layBC = (LinearLayout) act.findViewById(R.id.layBC);
        for (int i = 0; i < layBC.getChildCount(); i++) {
            if (layBC.getChildAt(i) instanceof TextView) bc.append(((TextView) layBC.getChildAt(i)).getText()).append('/');
        }
        System.out.println("Breadcrumb: " + bc);

        ListView lv = (ListView) act.findViewById(R.id.listMain);
        // A list that isn't visible means the folder shows its empty message; the loop below still
        // goes over whatever the adapter holds.
        if (lv.getVisibility() != View.VISIBLE)
            System.out.println(((TextView) act.findViewById(R.id.txtEmptyDir)).getText());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView info = (TextView) row.findViewById(R.id.element_info);
            // Each row prints its name, and prints its info text after a bar only when the info
            // view is visible.
            System.out.println(((TextView) row.findViewById(R.id.element_name)).getText()
                    + (info.getVisibility() == View.VISIBLE ? "  |  " + info.getText() : ""));
        }

        String shot = System.getProperty("shot", "");
        if (shot.length() > 0) {
            // Draws the whole window into a bitmap the size of the display and writes it as PNG;
            // PNG is lossless, so the quality of 100 has no effect.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + shot);
        }
    }
}
