package com.cyvania.arsen;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric starts it: ArsenApp is created first, with the home folder on the
 * test's own external storage, which each test gets empty.
 */
abstract class AppTestBase {
    ArsenApp app;
    File root;

    @Before
    public void setUpApp() {
        app = (ArsenApp) RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    MainActivity startMain() {
        grantStorage();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return act;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    File write(String relPath, String content) throws Exception {
        File f = new File(root, relPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
