/*
 * Shows a modal progress dialog for a running operation and updates its text from counters the
 * caller passes in. The constructor builds and shows the dialog at once and blocks Back and
 * outside touches. In cancellable mode, Cancel opens a yes/no confirmation; Yes retitles the
 * dialog and calls activity.cancelOperation. update stores done, total and the status text, then
 * either refreshes the dialog or, when all three are empty, closes it.
 */
package com.cyvania.arsen;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressHelper
{
    AlertDialog dialog;
    MainActivity activity;
    ProgressBar pb;
    TextView tv;
    String status_text = "";
    int total = 0;
    int done = 0;

    public ProgressHelper(final MainActivity activity, String title, boolean cancellable) {
        this.activity = activity;
        View pView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_progress, null);
        tv = (TextView)pView.findViewById(R.id.tvProgress);
        pb = (ProgressBar)pView.findViewById(R.id.pbProgress);
        if (cancellable)
            dialog = new AlertDialog.Builder(this.activity)
                    .setView(pView)
                    .setTitle(title+"...")
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Left empty because the button's click listener is replaced after show,
                        // which stops a tap from closing the dialog directly.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }})
                    .create();
        else
            dialog = new AlertDialog.Builder(this.activity)
                .setView(pView)
                .setTitle(title+"...")
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // swallow all keys, including Back
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        // getButton is called after show() because AlertDialog exposes its buttons only once
        // shown.
        Button btnCansel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnCansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.are_you_sure_q);
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        String t = activity.app.getResString(R.string.cancelling);
                        ProgressHelper.this.dialog.setTitle(t + "...");
                        activity.cancelOperation();
                    }
                });
                builder.create().show();
            }});
    }

    public void update(int tDone,int tTotal,String tStatus) {
        status_text = tStatus;
        done = tDone;
        total = tTotal;
        if (isIdle()) {
            dismiss(false);
        } else {
            // A total of 0 or 1 shows just the status; done 3, total 10 and "a.jpg" give "3/10
            // a.jpg".
            if (total <= 1)
                tv.setText(status_text);
            else
                tv.setText(done+"/"+total+" "+status_text);
            // An empty status hides the text view, leaving the title and the progress bar.
            tv.setVisibility(status_text.length()>0 ? View.VISIBLE : View.GONE);
            dialog.show();
        }
    }

    public void dismiss(boolean refreshFileList) {
        try {
            dialog.dismiss();
            if (refreshFileList)
                activity.fileList.refresh(true,true);
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    public boolean isIdle() {
        // Idle means all three values are back at their reset state; update closes the dialog in
        // that case.
        return ((status_text.length()<=0) && (done==0) && (total==0));
    }

    public void reset() {
        status_text = "";
        done = 0;
        total = 0;
    }
}
