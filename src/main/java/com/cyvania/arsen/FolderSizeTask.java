/*
 * Computes the size of the current folder on a background thread and shows it in the list
 * fragment's size dialog. doInBackground delegates to computeSize, which stores the result in the
 * size field; onPostExecute then formats that field on the UI thread, or shows "0 B" when the size
 * is zero.
 */
package com.cyvania.arsen;

import android.os.AsyncTask;

public class FolderSizeTask extends AsyncTask<Void, Void, Boolean> {
    MainActivity activity;
    ArsenApp app;
    long size;

    FolderSizeTask(MainActivity activity) {
        this.activity = activity;
        this.app = activity.app;
        this.size = 0;
    }

    public static void start(MainActivity _a) {
        // A new task is created for every call, since an AsyncTask instance can be executed only
        // once.
        new FolderSizeTask(_a).execute();
    }

    protected final Boolean computeSize(Void... n) {
        try {
            // If the calculation throws, size stays 0 and the dialog will show "0 B".
            size = activity.listFragment.calculateSize();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected final void showSize(Boolean print) {
        try {
            super.onPostExecute(print);
            if(size > 0)
                activity.listFragment.sizeDialog.setSizeText(FileInfo.formatSize(size, app));
            else
                activity.listFragment.sizeDialog.setSizeText("0 B");

            activity.listFragment.sizeDialog.update();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        return computeSize(params);
    }

    @Override
    protected void onPostExecute(Boolean print) {
        showSize(print);
    }
}
