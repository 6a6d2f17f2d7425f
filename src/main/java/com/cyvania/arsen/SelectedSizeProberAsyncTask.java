/*
 * Works out the total size of the selected items on a background thread, then writes it as the
 * subtitle of the main fragment's action mode. doInBackground stores the sum in lSelSize, and
 * onPostExecute reads it on the UI thread.
 */
package com.cyvania.arsen;

import android.os.AsyncTask;

public class SelectedSizeProberAsyncTask extends AsyncTask<Void, String, Boolean> {

    MainActivity actMain;
    ArsenApp app;
    long lSelSize = 0;

    SelectedSizeProberAsyncTask(MainActivity activity) {
        actMain = activity;
        app = actMain.app;

        lSelSize = 0;
    }

    public static void run(MainActivity activity) {
        new SelectedSizeProberAsyncTask(activity).execute();
    }

    /**
     * Always reports success; if summing fails, lSelSize stays 0 and the subtitle shows "0 B".
     */
    @Override
    protected final Boolean doInBackground(Void... none) {
        try {
            lSelSize = actMain.fragMain.getSelectedItemsSize();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected final void onPostExecute(final Boolean success) {
        try {
            super.onPostExecute(success);

            // A zero total skips the size formatter and shows the fixed "0 B" text.
            if (lSelSize > 0)
                actMain.fragMain.mActionMode.setSubtitle(ArsenItem.getSize(lSelSize, app));
            else
                actMain.fragMain.mActionMode.setSubtitle("0 B");

            // Invalidating the action mode makes it redraw with the new subtitle.
            actMain.fragMain.mActionMode.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
