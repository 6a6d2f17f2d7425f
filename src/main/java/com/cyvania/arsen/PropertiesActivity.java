/*
 * Reads the item path from the ITEM_PATH extra and fills the quick fields at once. Fields that
 * take longer start as "..." and are replaced when one PropsTask finishes.
 */
package com.cyvania.arsen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;

/**
 * Shows one item's properties; the folder size and the file checksums are worked out off the UI
 * thread.
 */
public class PropertiesActivity extends AppCompatActivity {
    ArsenApp app;
    ArsenItem ai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ArsenApp) getApplication();
        setContentView(R.layout.activity_properties);
        setTitle(R.string.properties);

        // The extra is set by MainActivity.openDrawerItem.
        ai = new ArsenItem(new File(getIntent().getStringExtra("ITEM_PATH")));
        // Uses the same path-based kind as the drawer, so storage and drawer folders get their own
        // kind here too.
        ai.iTypeKind = app.getItemTypeKind(ai.strPath);
        ai.setIcon(ArsenItem.ICON_SIZE_BIG, findViewById(R.id.propsIcon));
        setText(R.id.propsName, app.getItemName(ai));
        setText(R.id.propsPath, ai.strPath);
        setText(R.id.propsModified, ai.getLastModified(app));
        setText(R.id.propsPermissions, ai.getPermissions());
        // Folders hide the checksum block and wait for their size. Files show their size at once
        // and wait for their checksums.
        if (ai.isDirectory()) {
            setText(R.id.propsSize, "...");
            findViewById(R.id.layPropsChecksums).setVisibility(View.GONE);
        } else {
            setText(R.id.propsSize, ai.getSize(app));
            setText(R.id.propsMD5, "...");
            setText(R.id.propsSHA1, "...");
        }
        new PropsTask().execute();
    }

    void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    class PropsTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... none) {
            // A folder yields one value, its size; a file yields two, MD5 then SHA-1.
            // onPostExecute tells the two apart with the same isDirectory check.
            if (ai.isDirectory())
                return new String[] {ArsenItem.getSize(app.afs.getDirSize(new File(ai.strPath)), app)};
            return new String[] {ArsenFileSystem.getMD5(ai.strPath), ArsenFileSystem.getSHA1(ai.strPath)};
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread, so it can write to the views.
            if (ai.isDirectory()) {
                setText(R.id.propsSize, result[0]);
            } else {
                setText(R.id.propsMD5, result[0]);
                setText(R.id.propsSHA1, result[1]);
            }
        }
    }
}
