/*
 * Shows a modal progress dialog for a long task, with a title, a text line for the current item
 * and an optional Cancel button. That button asks for confirmation before calling
 * MainActivity.cancelLongLastingTask. update stores the three progress values and redraws. reset
 * clears the values, and a redraw on cleared values closes the dialog instead. close dismisses the
 * dialog and can refresh the main fragment.
 */
package com.cyvania.arsen;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ArsenProgressDialog {

    MainActivity actMain;

    String strCurrent = "";
    int iItemsTotal = 0;
    int iItemsDone = 0;

    AlertDialog dialogMain;

    TextView tvProgress;
    ProgressBar pbProgress;


    public ArsenProgressDialog(MainActivity a, String strTitle, boolean bCancelable) {
        actMain = a;

        View dialog_layout = LayoutInflater.from(actMain).inflate(R.layout.dialog_progress, null);

        tvProgress = dialog_layout.findViewById(R.id.tvProgress);
        pbProgress = dialog_layout.findViewById(R.id.pbProgress);

        if (bCancelable) {
            dialogMain =
                    new AlertDialog.Builder(actMain)
                            .setView(dialog_layout)
                            .setTitle(strTitle + "...")
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // The empty handler only makes the builder add the button. Its
                                // click handler is replaced after show() below, so a click no
                                // longer dismisses the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) { }
                            })
                            .create();
        }
        else {
            dialogMain =
                    new AlertDialog.Builder(actMain)
                            .setView(dialog_layout)
                            .setTitle(strTitle + "...")
                            .create();
        }
        dialogMain.setCanceledOnTouchOutside(false);
        // show() comes before getButton below because AlertDialog creates its buttons when it is
        // first shown.
        dialogMain.show();

        // Returning true consumes every key event, so Back and any other key do nothing while the
        // dialog is up.
        dialogMain.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Disable hardware back button
                return true;
            }
        });

        dialogMain.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builderSure = new AlertDialog.Builder(actMain);
                    builderSure.setTitle(R.string.are_you_sure_q);
                    builderSure.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builderSure.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The title changes at once, but the task stops only at its next
                            // per-item check.
                            dialogMain.setTitle(actMain.app.getResStr(R.string.cancelling) + "...");
                            actMain.cancelLongLastingTask();
                        }
                    });

                    AlertDialog dialogSure = builderSure.create();
                    dialogSure.show();
                }
            }
        );
    }

    /**
     * Example: update(2, 5, "a.txt") shows "2/5 a.txt". With a total of 0 or 1 only the name is
     * shown, and an empty name hides the text line.
     */
    public void update(int iCur, int iTot, String strItem) {
        strCurrent = strItem;
        iItemsDone = iCur;
        iItemsTotal = iTot;

        // All-zero values mean reset() has run, so the dialog closes without refreshing the
        // fragment.
        if (this.isReset())
            this.close(false);
        else {
            if (iItemsTotal<=1)
                tvProgress.setText(strCurrent);
            else
                tvProgress.setText(iItemsDone + "/" + iItemsTotal + " " + strCurrent);
            tvProgress.setVisibility((strCurrent.length()>0)?View.VISIBLE:View.GONE);
            dialogMain.show();
        }
    }

    public boolean isReset() {
        return (strCurrent.length()<=0 && iItemsDone==0 && iItemsTotal==0);
    }

    public void reset() {
        strCurrent = "";
        iItemsDone = 0;
        iItemsTotal = 0;
    }

    public void close(boolean bRefreshFragment) {
        try {
            dialogMain.dismiss();
            // Any exception from dismissing or refreshing is printed and ignored.
            if (bRefreshFragment) actMain.fragMain.refreshFragment(true, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String strTitle) {
        dialogMain.dismiss();
        dialogMain.setTitle(strTitle);
        dialogMain.show();
    }

}
