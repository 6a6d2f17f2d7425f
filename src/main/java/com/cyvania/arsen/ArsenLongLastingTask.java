/*
 * Runs one long file operation off the UI thread: zip, unzip, search, set wallpaper, or a per-item
 * copy, move or delete over the selection in app.afs. The operation type and its parameters come
 * from the shared app.LLTS state. onPreExecute takes a partial wake lock and opens an
 * ArsenProgressDialog on MainActivity. doInBackground writes progress into fields that
 * onProgressUpdate passes to that dialog. onPostExecute clears LLTS and the selection, closes the
 * dialog, releases the lock and reports failure with a toast.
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
import java.util.Iterator;

public class ArsenLongLastingTask extends AsyncTask<Void, String, Boolean> {

    /**
     * These progress values are written by doInBackground and read on the UI thread by
     * onProgressUpdate; the string passed to publishProgress is ignored.
     */
    int iTotalItems = 0;
    int iCurrentItem = 0;
    String strCurrentItem = "";

    ArsenApp app;
    MainActivity actMain;

    PowerManager.WakeLock mWakeLock;

    ArsenLongLastingTask(MainActivity actMain) {
        this.actMain = actMain;
        this.app = actMain.app;
    }

    public static void run(MainActivity actMain) {
        new ArsenLongLastingTask(actMain).execute();
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Any step that fails makes the result false, and onPostExecute then tells the user.
        boolean bResult = true;
        try {

            // Types 4-7: zip, unzip, search, set wallpaper
            if (app.LLTS.iType == LongLastingTaskState.TYPE_ZIP
                    || app.LLTS.iType == LongLastingTaskState.TYPE_UNZIP
                    || app.LLTS.iType == LongLastingTaskState.TYPE_SEARCH
                    || app.LLTS.iType == LongLastingTaskState.TYPE_SETTING_WALLPAPER) {

                // Single-step tasks report one item only
                iTotalItems = 1;
                // With iCurrentItem 0, a total of 1 and an empty name, the dialog hides its text
                // line but is not treated as reset.
                publishProgress("");

                ArsenZipper az = new ArsenZipper();

                if (app.LLTS.iType == LongLastingTaskState.TYPE_ZIP) {
                    // The selection is copied before the shared set is cleared, so zipping works
                    // on a snapshot.
                    ArrayList<String> listItems = new ArrayList<>(app.afs.hsSelectedItems);
                    app.afs.hsSelectedItems.clear();
                    bResult = az.zipItems(listItems, app.LLTS.strZipFileName);
                }
                else if (app.LLTS.iType == LongLastingTaskState.TYPE_UNZIP) {
                    // An empty folder name means no folder could be chosen, and then nothing is
                    // unzipped.
                    actMain.app.LLTS.strUnzipFolderName = az.getUnzipFolder(actMain.app.LLTS.strZipFileName);
                    if (actMain.app.LLTS.strUnzipFolderName.length() > 0) {
                        File fUnzipFolder = new File(actMain.app.LLTS.strUnzipFolderName);
                        // mkdirs returns true only if it created the folder, and getUnzipFolder
                        // picks a name that is still free where it can.
                        if (fUnzipFolder.mkdirs()) {
                            bResult = az.unzip(actMain.app.LLTS.strZipFileName, fUnzipFolder);
                            // Points the browser at the new folder, so the refresh done when the
                            // dialog closes shows its contents.
                            app.afs.setCurrentPath(actMain.app.LLTS.strUnzipFolderName, 0, 0);
                        }
                    }
                }
                else if (app.LLTS.iType == LongLastingTaskState.TYPE_SEARCH) {
                    app.afs.searchFiles();
                }
                else if (app.LLTS.iType == LongLastingTaskState.TYPE_SETTING_WALLPAPER) {
                    try {
                        WallpaperManager wm = WallpaperManager.getInstance(app);
                        // A failure here is reported by its own toast and does not make the result
                        // false.
                        wm.setBitmap(BitmapFactory.decodeFile(app.LLTS.strWallpaperPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        app.toast(R.string.failed_to_set_wallpaper);
                    }
                }
            }
            else {
                // Copy, move and delete go through the selection one item at a time. Because &=
                // keeps going after a failure, one bad item makes the result false while the rest
                // are still processed.
                iTotalItems = app.afs.hsSelectedItems.size();
                int iCurIdx = 0;
                Iterator<String> itSelectedItems = app.afs.hsSelectedItems.iterator();

                while (itSelectedItems.hasNext()) {

                    // Cancellation is checked only between items, so the current item always
                    // finishes. A cancel that comes too late stays set until onPreExecute of the
                    // next task clears it, so no task starts cancelled.
                    if (app.bForceLLTCancel) {
                        app.bForceLLTCancel = false;
                        app.LLTS.reset();
                        return true;
                    }

                    File sf = new File(itSelectedItems.next());
                    // iCurrentItem is one-based, so the third of five items shows as 3/5.
                    iCurrentItem = iCurIdx + 1;
                    strCurrentItem = sf.getName();
                    publishProgress("");

                    if (app.LLTS.iType == LongLastingTaskState.TYPE_COPY) {
                        bResult &= app.afs.copyItem(sf.getAbsolutePath());
                    } else if (app.LLTS.iType == LongLastingTaskState.TYPE_MOVE) {

                        String strStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // moveItem is used only when both the current path and the source lie
                        // under external storage. Otherwise the item is copied and then deleted,
                        // and the source is deleted only if the copy succeeded. For example, with
                        // root /sdcard and current path /mnt/usb, moving /sdcard/a copies and then
                        // deletes.
                        if (strStoragePath != null && strStoragePath.length() > 0
                                && app.afs.strCurrentPath.startsWith(strStoragePath)
                                && sf.getAbsolutePath().startsWith(strStoragePath)) {

                            bResult &= app.afs.moveItem(sf.getAbsolutePath());
                        } else {
                            if (app.afs.copyItem(sf.getAbsolutePath())) {
                                bResult &= app.afs.deleteItem(sf.getAbsolutePath());
                            } else bResult = false;
                        }
                    } else if (app.LLTS.iType == LongLastingTaskState.TYPE_DELETE) {
                        bResult &= app.afs.deleteItem(sf.getAbsolutePath());
                    }

                    iCurIdx++;
                }
            }

            // Adds a half-second pause before the result goes to onPostExecute; an exception
            // thrown earlier skips it.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        actMain.apd.update(iCurrentItem, iTotalItems, strCurrentItem);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        app.bForceLLTCancel = false;

        // The partial wake lock keeps the CPU running while the screen may turn off, until
        // onPostExecute releases it.
        if (app.LLTS.isOngoing()) {

            PowerManager pm = (PowerManager) actMain.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            int iTitle = 0;
            switch (app.LLTS.iType) {
                case LongLastingTaskState.TYPE_COPY:
                    iTitle = R.string.copying;
                    break;
                case LongLastingTaskState.TYPE_MOVE:
                    iTitle = R.string.moving;
                    break;
                case LongLastingTaskState.TYPE_DELETE:
                    iTitle = R.string.deleting;
                    break;
                case LongLastingTaskState.TYPE_ZIP:
                    iTitle = R.string.zipping;
                    break;
                case LongLastingTaskState.TYPE_UNZIP:
                    iTitle = R.string.unzipping;
                    break;
                case LongLastingTaskState.TYPE_SEARCH:
                    iTitle = R.string.searching;
                    break;
                case LongLastingTaskState.TYPE_SETTING_WALLPAPER:
                    iTitle = R.string.setting_wallpaper;
                    break;
            }

            // Only copy, move and delete get a Cancel button, matching the per-item cancel check
            // in doInBackground.
            if (
                    (app.LLTS.iType == LongLastingTaskState.TYPE_ZIP)
                            || (app.LLTS.iType == LongLastingTaskState.TYPE_UNZIP)
                            || (app.LLTS.iType == LongLastingTaskState.TYPE_SEARCH)
                            || (app.LLTS.iType == LongLastingTaskState.TYPE_SETTING_WALLPAPER)
                    ) {
                actMain.apd = new ArsenProgressDialog(actMain, actMain.getString(iTitle), false);
            } else {
                actMain.apd = new ArsenProgressDialog(actMain, actMain.getString(iTitle), true);
            }
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The type is captured before LLTS.reset() below, because the wallpaper step runs after
        // it.
        boolean bSetWallPaper = (app.LLTS.iType == LongLastingTaskState.TYPE_SETTING_WALLPAPER);

        app.LLTS.reset();
        // Clearing the selection here also covers a cancelled loop that stopped midway.
        app.afs.hsSelectedItems.clear();

        // reset followed by close(true) dismisses the dialog and refreshes the file list. A
        // progress update arriving after the reset sees isReset and only closes the dialog.
        actMain.apd.reset();
        actMain.apd.close(true);

        mWakeLock.release();
        if (!result) app.toast(R.string.operation_failed);

        // The home screen is opened after a wallpaper task whether or not setting the wallpaper
        // succeeded.
        if (bSetWallPaper) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            actMain.startActivity(i);
        }
    }
}
