/*
 * Runs the pending operation described by app.task on a background thread. A ProgressHelper dialog
 * shows progress, and a partial wake lock keeps the CPU awake. onPreExecute takes the lock and
 * builds the dialog. runTasks does the work and publishes progress through the done, total and
 * currentName fields. finishTask clears the shared task and selection, closes the dialog, releases
 * the lock and reports failure. Types 4 to 7 run as a single step under an uncancellable dialog;
 * copy, move and delete walk app.fileManager.selectedPaths in order and check app.stopRequested
 * before each item.
 */
package com.cyvania.arsen;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.util.ArrayList;

public class FileOperationTask extends AsyncTask<Void, String, Boolean>
{
    /**
     * Written on the background thread before each publishProgress, then read by updateProgress on
     * the UI thread.
     */
    int total = 0;
    int done = 0;
    String currentName = "";

    ArsenApp app;
    MainActivity activity;

    PowerManager.WakeLock mWakeLock;

    FileOperationTask(MainActivity activity){
        this.activity = activity;
        app = this.activity.app;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The wake lock and the dialog are created only when a task is pending; finishTask later
        // releases and closes these same objects.
        if (app.task.isPending()) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off, so long
            // operations continue; the tag is the class name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            // task types: 1 copy, 2 move, 3 delete, 4 zip, 5 unzip, 6 search, 7 set wallpaper
            int title_id = 0;
            switch (app.task.type) {
                case 1:
                    title_id = R.string.copying;
                    break;
                case 2:
                    title_id = R.string.moving;
                    break;
                case 3:
                    title_id = R.string.deleting;
                    break;
                case 4:
                    title_id = R.string.zipping;
                    break;
                case 5:
                    title_id = R.string.unzipping;
                    break;
                case 6:
                    title_id = R.string.searching;
                    break;
                case 7:
                    title_id = R.string.setting_wallpaper;
                    break;
            }

            // These types are one step without a per-file count, so their dialog has no Cancel
            // button.
            if (app.task.type == 4 ||
                    app.task.type == 5 ||
                    app.task.type == 6 ||
                    app.task.type == 7 ) {

                activity.progress = new ProgressHelper(activity,activity.getString(title_id),false); //uncancellable progress, static message

            } else {

                activity.progress = new ProgressHelper(activity,activity.getString(title_id),true); // cancellable progress with per-file status

            }

        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runTasks(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishTask(result);
    }

    @Override
    protected void onProgressUpdate(String... sa) {
        updateProgress(sa);
    }

    /**
     * The dialog shows the done, total and currentName fields rather than the contents of sa.
     */
    protected void updateProgress(String... sa){
        super.onProgressUpdate(sa);
        activity.progress.update(done,total,currentName);
    }

    protected final Boolean runTasks(Void... params) {
        try {
            if ((app.task.type == 4) || (app.task.type == 5) || (app.task.type == 6) || (app.task.type == 7)) {
                // A total of 1 makes ProgressHelper drop the "done/total" prefix. With currentName
                // still empty, its text view is hidden and only the title shows.
                total = 1;
                publishProgress("");
                Archiver az = new Archiver();
                if (app.task.type == 4) {
                    // The selection is copied before it is cleared, so the zip works from its own
                    // list.
                    ArrayList<String> files = new ArrayList<>(app.fileManager.selectedPaths);
                    app.fileManager.selectedPaths.clear();
                    az.zip(files,app.task.archivePath);
                } else if (app.task.type == 5) {
                    activity.app.task.unzipPath = az.getUnzipDirectory(activity.app.task.archivePath);
                    // An empty unzip path means no target directory was chosen, and nothing is
                    // extracted.
                    if (activity.app.task.unzipPath.length() > 0) {
                        File local_dir = new File(activity.app.task.unzipPath);
                        // Extraction and opening the new directory happen only when mkdirs
                        // actually creates it. If the directory already exists, mkdirs returns
                        // false and this step is skipped.
                        if (local_dir.mkdirs()) {
                            az.unzip(activity.app.task.archivePath,local_dir);
                            app.fileManager.openDirectory(activity.app.task.unzipPath, 0, 0);
                        }
                    }
                } else if (app.task.type == 6) {
                    app.fileManager.search();
                } else if (app.task.type == 7) {
                    try {
                        WallpaperManager wpm = WallpaperManager.getInstance(app);
                        // Wallpaper errors are caught and shown with their own message here, so
                        // runTasks still returns true for them.
                        wpm.setBitmap(BitmapFactory.decodeFile(app.task.wallpaperPath));
                    } catch (Exception ep) {
                        ep.printStackTrace();
                        app.showMessage(R.string.failed_to_set_wallpaper);
                    }
                }
            } else {
                File src_file;
                // done is 1-based, so the third of ten items shows as "3/10 name" while it is
                // being processed.
                total = app.fileManager.selectedPaths.size();
                int cnt = 0;
                for (String src_path:app.fileManager.selectedPaths) {
                    // The stop request is consumed and the task reset, then true is returned so
                    // finishTask shows no failure message. Items already processed stay done.
                    if (app.stopRequested) { //stop flag enabled
                        app.stopRequested = false;
                        app.task.reset();
                        return true;
                    }
                    src_file = new File(src_path);
                    done = cnt+1;
                    currentName = src_file.getName();
                    publishProgress("");
                    if (app.task.type == 3) {
                        app.fileManager.delete(src_file.getAbsolutePath());
                    } else if (app.task.type==2) {
                        String esd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // Uses move only when the external storage root is non-empty and prefixes
                        // both app.fileManager.currentPath and the source path.
                        if ((esd_path != null) && (esd_path.length() > 0) && (app.fileManager.currentPath.startsWith(esd_path)) && (src_file.getAbsolutePath().startsWith(esd_path))) {
                            // source and target both on external storage
                            app.fileManager.move(src_file.getAbsolutePath());
                        } else {
                            // copy, then delete the source if the copy succeeded
                            if (app.fileManager.copy(src_file.getAbsolutePath())) {
                                app.fileManager.delete(src_file.getAbsolutePath());
                            }
                        }
                    } else if (app.task.type == 1) {
                        // The result of copy is not checked here, unlike the move branch, which
                        // deletes only after a successful copy.
                        app.fileManager.copy(src_file.getAbsolutePath());
                    }
                    cnt++;
                }
            }
            Thread.sleep(500);  // short pause
        } catch (Exception ep) {
            ep.printStackTrace();
            // finishTask tells the user; the items after the failed one are not done.
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread after runTasks. The type is read before app.task.reset() so the
     * wallpaper check still sees it.
     */
    protected final void finishTask(Boolean result) {
        super.onPostExecute(result);
        boolean finished_wallpaper = app.task.type == 7;
        app.task.reset();
        app.fileManager.selectedPaths.clear();
        // Clearing the counters first keeps the dialog from looking active; dismiss(true) also
        // refreshes the file list so copies, moves and deletions appear.
        activity.progress.reset();
        activity.progress.dismiss(true);
        mWakeLock.release();
        if (!result) app.showMessage(R.string.operation_failed);
        if (finished_wallpaper) {
            // back to Home screen
            Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
            HomeIntent.addCategory(Intent.CATEGORY_HOME);
            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(HomeIntent);
        }
    }

    /**
     * Each call builds a new instance because an AsyncTask can be executed only once.
     */
    public static void start(MainActivity activity) {
        FileOperationTask o = new FileOperationTask(activity);
        o.execute();
    }

}
