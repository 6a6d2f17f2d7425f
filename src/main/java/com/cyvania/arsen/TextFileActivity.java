/*
 * Loads the file named by the EDIT_FILEPATH extra into an EditText and tracks whether it has
 * unsaved edits. Save writes back to the current path. Save as asks for a name and writes into the
 * browser's current folder; saving succeeds before the screen switches to the new file. Back asks
 * for confirmation while edits are unsaved.
 */
package com.cyvania.arsen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.cyvania.kernel.SaActivity;

import java.io.File;

import ads.InterstitialAd;

/**
 * Plain text editor for one file.
 */
public class TextFileActivity extends SaActivity {
    ArsenApp app;
    InterstitialAd avInterstitial;
    EditText etContent;
    String strFilePath;
    boolean bChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ArsenApp) getApplication();
        setContentView(R.layout.activity_text_file);

        avInterstitial = new InterstitialAd(this);
        // This screen loads its own interstitial, separate from the application's.
        avInterstitial.loadAd();

        strFilePath = getIntent().getStringExtra("EDIT_FILEPATH");
        setTitle(new File(strFilePath).getName());
        etContent = findViewById(R.id.etContent);
        // The text is set before the watcher is attached, so loading the file does not mark it as
        // changed.
        etContent.setText(app.afs.getFileContent(strFilePath));
        etContent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Any edit, even one that restores the original text, counts as a change until the
                // next successful save.
                bChanged = true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_file, menu);
        // Save as is offered only when a file can be created in the current folder.
        menu.findItem(R.id.action_save_as).setVisible(app.afs.canCreateFile());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            writeFile(strFilePath);
        } else if (item.getItemId() == R.id.action_save_as) {
            new ArsenDialog(app, this).getFileName(new File(strFilePath).getName(), true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void writeFile(String path) {
        if (app.afs.saveTextFile(path, etContent.getText().toString())) {
            // The path, title and changed flag are updated only on success, so a failed Save as
            // keeps editing the old file.
            strFilePath = path;
            setTitle(new File(path).getName());
            bChanged = false;
            app.toast(R.string.file_saved);
        } else {
            app.advise(R.string.file_not_saved);
        }
    }

    /**
     * Saves the text under the given name in the current folder and goes on editing that file.
     */
    public void saveFile(String name) {
        // Uses afs.strCurrentPath, the folder shown in the browser, which may differ from the
        // edited file's folder.
        writeFile(app.afs.strCurrentPath + "/" + name);
    }

    @Override
    public void onBackPressed() {
        if (bChanged) {
            new ArsenDialog(app, this).getConfirmation(ArsenDialog.MODE_CONFIRM_QUIT_WITHOUT_SAVING_IN_TEXT_FILE_ACT,
                    app.getResStr(R.string.are_you_sure_q), app.getResStr(R.string.quit_without_saving_q),
                    app.getResStr(R.string.cancel), app.getResStr(R.string.quit), "");
        } else {
            finish();
        }
    }
}
