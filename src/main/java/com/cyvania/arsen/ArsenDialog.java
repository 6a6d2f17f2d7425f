/*
 * Builds and shows the file manager's Android dialogs: the per-item action menu, name prompts for
 * zip, save-as, rename, new folder and favorites, a generic two-button confirmation, the favorites
 * context menu and the sort picker. Each ArsenDialog is bound to one ArsenApp and one hosting
 * SaActivity, and every callback casts that activity to MainActivity or TextFileActivity, so
 * callers must pass the matching activity. Most actions communicate through state shared on the
 * app object: the selection set and current path held in app.afs, and the pending operation
 * recorded in app.LLTS before ArsenLongLastingTask.run is called. Menus often open a second
 * ArsenDialog, for example item menu to confirmation to long task. Every dialog is shown first and
 * then passed to setDivider, which needs the window that show creates.
 */
package com.cyvania.arsen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvania.kernel.SaActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Stateless apart from the app and activity references, so callers create a fresh instance for
 * each dialog, including from inside another dialog's callbacks.
 */
public class ArsenDialog {
    /**
     * Shared application object; every dialog reads and writes its afs selection and path state,
     * its LLTS task state and its settings.
     */
    ArsenApp app;

    /**
     * Mode codes passed as iMode to getConfirmation, newFolder and getNewFavorite, where they pick
     * the branch run on the positive button. They are only compared with ==, so the values must
     * stay distinct from each other.
     */
    public static final int MODE_CONFIRM_QUIT_IN_MAIN_ACT = 1;
    public static final int MODE_CONFIRM_REMOVE_FAVORITE_IN_MAIN_ACT = 2;
    public static final int MODE_CONFIRM_REMOVE_FAVORITE_FROM_CONTEXT_MENU = 3;
    public static final int MODE_CONFIRM_QUIT_WITHOUT_SAVING_IN_TEXT_FILE_ACT = 4;
    public static final int MODE_CONFIRM_OVERWRITE_FILE_IN_TEXT_FILE_ACT = 5;
    public static final int MODE_CONFIRM_DELETE_ITEMS_IN_MAIN_ACT = 6;
    public static final int MODE_CONFIRM_COPY_ITEMS_IN_MAIN_ACT = 7;
    public static final int MODE_CONFIRM_MOVE_ITEMS_IN_MAIN_ACT = 8;
    public static final int MODE_CONFIRM_UNZIP_IN_MAIN_ACT = 9;
    public static final int MODE_CONFIRM_RENAME_FAVORITE_FROM_CONTEXT_MENU = 10;
    public static final int MODE_NEW_FOLDER_FROM_MAIN_ACT = 11;
    public static final int MODE_ADD_FAVORITE_FROM_MAIN_ACT = 20;

    /**
     * Activity that hosts each dialog and receives callbacks; handlers cast it to MainActivity or
     * TextFileActivity depending on the method, so a dialog opened from the wrong activity fails
     * with ClassCastException when a button is pressed.
     */
    SaActivity actActual;

    /**
     * Applies the language setting from app.setts before any dialog text is read, so strings
     * fetched later in this object follow the chosen language.
     */
    public ArsenDialog(ArsenApp arsenApp, SaActivity act) {
        app = arsenApp;
        actActual = act;
        app.setLangEnglishOrDefault(app.setts.iLanguage == ArsenSettings.LANG_ENGLISH);
    }

    /**
     * Builds a context menu whose rows depend on what the ArsenItem allows, then dispatches the
     * chosen row. Every optional action gets its list index from a running counter when its row is
     * added, or -1 when it is left out; since the click index is never negative, a -1 entry can
     * never match. For a readable, writable .jpg file that is not a favorite the indices are
     * select 0, copy 1, move 2, delete 3, wallpaper 4, share 5, rename 6, zip 7, favorite 8,
     * shortcut 9, edit 10, and properties is row 11.
     */
    public void getElementMenu(final ArsenItem ai) {

        // Labels are collected in the same order the index variables are assigned, so the order of
        // the blocks below is what ties each row to its action; moving a block without moving its
        // add call would mismatch them.
        ArrayList<String> listPos = new ArrayList<String>();

        int iCurPos = 0;

        // Unzip is offered only for archives, and the zip row further down only for non-archives,
        // so a given item never shows both.
        final int iPosUnzip;
        if (ai.isExtArchive()) {
            iPosUnzip = iCurPos++;
            listPos.add(app.getString(R.string.unzip));
        } else
            iPosUnzip = -1;

        final int iPosSelect;
        if (ai.bCanRead) {
            iPosSelect = iCurPos++;
            listPos.add(app.getString(R.string.select));
        } else
            iPosSelect = -1;

        final int iPosCopy;
        if (ai.bCanRead) {
            iPosCopy = iCurPos++;
            listPos.add(app.getString(R.string.copy));
        } else
            iPosCopy = -1;

        // Move, delete and rename need write access as well as read access; a read-only directory
        // that is already a favorite gets only select 0, copy 1, zip 2, remove favorite 3, home
        // screen 4 and properties 5.
        final int iPosMove;
        if (ai.bCanRead && ai.bCanWrite) {
            iPosMove = iCurPos++;
            listPos.add(app.getString(R.string.move));
        } else
            iPosMove = -1;

        final int iPosDelete;
        if (ai.bCanRead && ai.bCanWrite) {
            iPosDelete = iCurPos++;
            listPos.add(app.getString(R.string.delete));
        } else
            iPosDelete = -1;

        final int iPosSetWallpaper;
        // The extension test is a case-sensitive suffix match on the full path, so a name ending
        // in upper-case .JPG does not get the wallpaper row.
        if (ai.isFile() && (ai.strPath.endsWith(".jpg") || ai.strPath.endsWith(".jpeg") || ai.strPath.endsWith(".png") || ai.strPath.endsWith(".gif"))) {
            iPosSetWallpaper = iCurPos++;
            listPos.add(app.getString(R.string.set_as_wallpaper));
        } else
            iPosSetWallpaper = -1;

        final int iPosShare;
        if (ai.isFile()) {
            iPosShare = iCurPos++;
            listPos.add(app.getString(R.string.share));
        } else
            iPosShare = -1;

        final int iPosRename;
        if (ai.bCanRead && ai.bCanWrite) {
            iPosRename = iCurPos++;
            listPos.add(app.getString(R.string.rename));
        } else
            iPosRename = -1;

        final int iPosZip;
        if (!ai.isExtArchive() && ai.bCanRead) {
            iPosZip = iCurPos++;
            listPos.add(app.getString(R.string.zip));
        } else
            iPosZip = -1;

        // Exactly one of the favorite and unfavorite indices is real and the other is -1, so the
        // menu shows either add or remove depending on whether the path is already stored as a
        // favorite.
        final int iPosFav;
        final int iPosUnfav;
        if (app.isFavorite(ai.strPath)) {
            iPosUnfav = iCurPos++;
            iPosFav = -1;
            listPos.add(app.getString(R.string.remove_from_favorites));
        } else {
            iPosFav = iCurPos++;
            iPosUnfav = -1;
            listPos.add(app.getString(R.string.add_to_favorites));
        }

        // The home screen shortcut row is always present and takes the next index unconditionally.
        final int iPosShortcut = iCurPos++;
        listPos.add(app.getString(R.string.add_to_home_screen));

        final int iPosEdit;
        if (ai.isFile() && ai.bCanRead) {
            iPosEdit = iCurPos++;
            listPos.add(app.getString(R.string.edit_in_text_editor));
        } else
            iPosEdit = -1;

        // Properties is always the last row and has no index variable; the final else in the click
        // handler catches it because every other row is matched first.
        listPos.add(app.getString(R.string.properties));

        // The list dialog needs an array, so the collected labels are copied into a CharSequence
        // array of the same length.
        CharSequence listContent[] = listPos.toArray(new CharSequence[listPos.size()]);

        AlertDialog dialog = new AlertDialog.Builder(actActual)
                .setTitle(ai.strName)
                .setItems(listContent
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity actMain = (MainActivity)actActual;

                                // Selecting only adds the path to the shared selection set and
                                // redraws the list so the fragment can show it as selected.
                                if (which == iPosSelect) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.fragMain.refreshFragment();

                                } else if (which == iPosCopy) {
                                    // Copy and move do not touch the file system here; they select
                                    // the item and record the operation type and current folder as
                                    // source in the shared task state, which the fragment refresh
                                    // can then reflect, leaving the actual work to a later step.
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.app.LLTS.iType = LongLastingTaskState.TYPE_COPY;
                                    actMain.app.LLTS.strSrcFolder = app.afs.strCurrentPath;
                                    actMain.fragMain.refreshFragment();

                                } else if (which == iPosMove) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.app.LLTS.iType = LongLastingTaskState.TYPE_MOVE;
                                    actMain.app.LLTS.strSrcFolder = app.afs.strCurrentPath;
                                    actMain.fragMain.refreshFragment();

                                } else if (which == iPosDelete) {
                                    // Delete selects the item first because the delete
                                    // confirmation mode runs the long task on whatever the shared
                                    // selection holds rather than on a path passed to it.
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.fragMain.refreshFragment();
                                    ArsenDialog ad = new ArsenDialog(app, actMain);
                                    ad.getConfirmation(MODE_CONFIRM_DELETE_ITEMS_IN_MAIN_ACT
                                            , app.getResStr(R.string.are_you_sure_q)
                                            , app.getResStr(R.string.delete_item_q)
                                            , app.getResStr(R.string.cancel)
                                            , app.getResStr(R.string.delete)
                                            , "");

                                } else if (which == iPosRename) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    ArsenDialog ad = new ArsenDialog(app, actMain);
                                    // renameItem copies the path into a File before its dialog
                                    // appears, so clearing the selection right after it returns
                                    // does not change which item gets renamed.
                                    ad.renameItem(app.afs.getFirstSelectedItemPath());
                                    app.afs.hsSelectedItems.clear();

                                } else if (which == iPosZip) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.fragMain.refreshFragment();
                                    ArsenDialog ad = new ArsenDialog(app, actMain);
                                    ad.getZipFileName();

                                } else if (which == iPosUnzip) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.fragMain.refreshFragment();
                                    actMain.app.LLTS.iType = LongLastingTaskState.TYPE_UNZIP;
                                    // The archive path is read out of the selection before the
                                    // selection is cleared, and the unzip task starts at once
                                    // without a confirmation dialog.
                                    actMain.app.LLTS.strZipFileName = app.afs.getFirstSelectedItemPath();
                                    app.afs.hsSelectedItems.clear();
                                    ArsenLongLastingTask.run(actMain);

                                } else if (which == iPosFav) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.fragMain.refreshFragment();
                                    // Favorite add and remove go through the selection: the item
                                    // is selected and then the fragment takes the first selected
                                    // path and adds it to or removes it from favorites.
                                    actMain.fragMain.grabFirstAndAddToFavorites();

                                } else if (which == iPosUnfav) {
                                    app.afs.hsSelectedItems.add(ai.strPath);
                                    actMain.fragMain.refreshFragment();
                                    actMain.fragMain.grabFirstAndDeleteFromFavorites();

                                } else if (which == iPosShortcut) {
                                    final MainActivity actMainFinal = actMain;
                                    // Only when the shortcut was added does the code schedule a
                                    // jump to the home screen one second later; the Handler is
                                    // created on the UI thread that runs this click, so the
                                    // Runnable runs there too.
                                    if (actMain.addShortcutToHomeScreen(ai.strPath)) {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                // A MAIN intent with the HOME category and NEW_TASK
                                                // flag brings up the launcher.
                                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                startMain.addCategory(Intent.CATEGORY_HOME);
                                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                actMainFinal.startActivity(startMain);
                                            }
                                        }, 1000);
                                    }

                                } else if (which == iPosShare) {
                                    // shareFile takes a list of paths, so the single path is
                                    // wrapped in a one-element list.
                                    ArrayList<String> listTmp = new ArrayList<String>();
                                    listTmp.add(ai.strPath);
                                    app.afs.shareFile(listTmp, actMain);

                                } else if (which == iPosEdit) {
                                    // TextFileActivity receives the file to edit through the
                                    // EDIT_FILEPATH extra.
                                    Intent intent = new Intent(actMain, TextFileActivity.class);
                                    intent.putExtra("EDIT_FILEPATH", ai.strPath);
                                    actMain.startActivity(intent);

                                } else if (which == iPosSetWallpaper) {
                                    // Wallpaper setting runs as a long task with the image path
                                    // stored in the shared task state; unlike the other file
                                    // actions it does not touch the selection.
                                    actMain.app.LLTS.iType = LongLastingTaskState.TYPE_SETTING_WALLPAPER;
                                    actMain.app.LLTS.strWallpaperPath = ai.strPath;
                                    ArsenLongLastingTask.run(actMain);

                                } else { // properties
                                    actMain.fragMain.gotoProps(ai.strPath);
                                }
                            }
                        }
                )
                .create();

        dialog.show();
        setDivider(dialog);
    }

    /**
     * Tints the platform title divider of an already shown dialog with the Main color. The divider
     * is looked up by its resource name in the android package; when that id or view does not
     * exist the lookup or the color call throws, and the catch makes the whole method a no-op. It
     * must run after show, because the decor view is created when the dialog is shown.
     */
    public static void setDivider(AlertDialog dialog) {
        try {
            int titleDividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
            titleDivider.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.Main));
        }
        catch (Exception e) {
            // the title divider view may be missing
        }
    }

    /**
     * Offers the ad-removal purchase; the positive button casts the host to MainActivity, so this
     * dialog may only be opened from there.
     */
    public void getRemoveAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(actActual);
        builder.setTitle(R.string.pays_remove_ads_q);
        builder.setMessage(R.string.pays_remove_ads_info);
        builder.setNegativeButton(R.string.maybe_later
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })

                .setPositiveButton(R.string.pays_remove_ads
                                , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The purchase flow is started first and the dialog is
                                        // cancelled afterwards.
                                        MainActivity actMain = (MainActivity) actActual;
                                        actMain.buyRemoveAds();
                                        dialog.cancel();
                                    }
                                }
                );

        AlertDialog dialog = builder.create();
        dialog.show();
        setDivider(dialog);
    }

    /**
     * Prompts for an archive name and starts the zip long task over the current selection in the
     * current folder. The positive button is replaced after show so that invalid input keeps the
     * dialog open instead of the AlertDialog closing it automatically.
     */
    public void getZipFileName() {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);
        final AlertDialog dlg;
        final MainActivity actMain = (MainActivity)actActual;
        input.setId(0);
        linlay.addView(input);
        input.setHint(R.string.enter_file_name);
        // The field is prefilled with the .zip suffix and the cursor is placed before it, so the
        // user only types the base name.
        input.setText(".zip");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        // With only the capitalisation flag and no input class set, the field's input type has no
        // text class bits.
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Padding is converted from dp-like units through app.getPx, giving 12 at the sides and 24
        // above and below.
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        dlg = (new AlertDialog.Builder(actActual))
                .setTitle(R.string.enter_file_name)
                .setView(linlay)

                .setPositiveButton(R.string.zip, new DialogInterface.OnClickListener() {
                    // Empty on purpose: a builder listener is needed to create the button, and its
                    // click handler is replaced in onShow below.
                    public void onClick(DialogInterface d, int which) {
                        //Override below
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();

        // getButton returns the button only once the dialog has been shown, so the real handler is
        // attached in onShow; a View click listener on the button does not trigger the dialog's
        // automatic dismissal.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strName = input.getText().toString();
                        // A name needs at least one character before .zip: ".zip" alone has length
                        // 4 and is rejected, while "a.zip" has length 5 and passes.
                        if (strName.length() >= 5 && strName.endsWith(".zip")) {

                            // The archive is always created in the current folder; an existing
                            // file of the same name only produces advice and leaves the dialog
                            // open for another name.
                            File fCheck = new File(app.afs.strCurrentPath + "/" + strName);
                            if (fCheck.exists())
                                app.advise(app.getResStr(R.string.x_already_exists).replace("#1", strName));
                            else {
                                // The dialog is dismissed before the task state is set and the
                                // task started, so the task's own UI appears once this prompt is
                                // gone.
                                dlg.dismiss();
                                actMain.app.LLTS.iType = LongLastingTaskState.TYPE_ZIP;
                                actMain.app.LLTS.strZipFileName = actMain.app.afs.strCurrentPath + "/" + strName;
                                ArsenLongLastingTask.run(actMain);
                            }

                        } else {
                            // A name without the suffix gets it appended so a second press can
                            // succeed: "notes" becomes "notes.zip". A name that ends in .zip but
                            // is too short, such as ".zip", is left as is and only the advice
                            // appears.
                            if (!strName.endsWith(".zip"))
                                input.setText(strName + ".zip");
                            app.advise(R.string.enter_file_name);
                        }
                    }
                });
            }
        });

        // Pressing the keyboard action key clicks the positive button, so it goes through exactly
        // the same validation.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.performClick();
                return true;
            }
        });
        // Moves the cursor to the start of the prefilled text, in front of ".zip".
        input.setSelection(0);

        dlg.show();
        setDivider(dlg);
        // Set after show so the keyboard opens with the dialog for typing straight into the field.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Save-as prompt for the text editor, prefilled with def. When new_file is true an existing
     * file of that name triggers an overwrite confirmation that carries the name; otherwise the
     * file is saved directly, even over an existing file.
     */
    public void getFileName(String def, boolean new_file) {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);
        final AlertDialog dlg;
        final TextFileActivity actTextFile = (TextFileActivity) actActual;
        final boolean bNewFileMode = new_file;
        input.setId(0);
        linlay.addView(input);
        input.setHint(R.string.enter_file_name);
        input.setText(def);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        dlg = (new AlertDialog.Builder(actActual))
                .setTitle(R.string.save_as)
                .setView(linlay)

                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    // This positive handler is the builder's own listener rather than a replaced
                    // button handler, so the AlertDialog closes after it runs in every case,
                    // including when the name is empty and only the advice is shown.
                    public void onClick(DialogInterface d, int which) {
                        String strName = input.getText().toString();
                        if (strName.length() > 0) {
                            // The existence check uses the file manager's current path joined with
                            // the typed name; what saveFile does with the name is decided by
                            // TextFileActivity.
                            File fCheck = new File(app.afs.strCurrentPath + "/" + strName);
                            if (fCheck.exists() && bNewFileMode) {
                                ArsenDialog ad = new ArsenDialog(app, actActual);
                                ad.getConfirmation(MODE_CONFIRM_OVERWRITE_FILE_IN_TEXT_FILE_ACT
                                        , app.getResStr(R.string.are_you_sure_q)
                                        , app.getResStr(R.string.file_already_exists_overwrite_q)
                                        , app.getResStr(R.string.cancel)
                                        , app.getResStr(R.string.overwrite)
                                        , strName);
                            } else {
                                actTextFile.saveFile(strName);
                            }
                            // Dismissed after either branch; on the overwrite path the
                            // confirmation dialog is already open and carries the name, so saving
                            // continues from there.
                            d.dismiss();
                        } else
                            app.advise(R.string.enter_file_name);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();

        // The keyboard action key clicks the positive button and therefore saves with the same
        // rules as a tap.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.performClick();
                return true;
            }
        });
        input.setSelection(0);

        dlg.show();
        setDivider(dlg);
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Renames a file or folder within its own parent directory. Cancel and Back both refresh the
     * file list so any selection mark disappears; a successful confirm also refreshes, passing
     * true.
     */
    public void renameItem(String path) {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);
        final AlertDialog dlg;
        final File fRename = new File(path);
        final String strActualName = fRename.getName();
        final MainActivity actMain = (MainActivity)actActual;
        input.setId(0);
        linlay.addView(input);
        input.setHint(R.string.enter_new_name);
        input.setText(strActualName);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        // The title is chosen by checking on disk whether the path is currently a directory.
        dlg = (new AlertDialog.Builder(actActual))
                .setTitle(fRename.isDirectory() ? R.string.rename_folder : R.string.rename_file)
                .setView(linlay)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                // Placeholder; the real handler is attached in onShow so that an
                                // empty name keeps the dialog open.
                                public void onClick(DialogInterface d, int which) {
                                    //Override below
                                }
                            })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    actMain.fragMain.refreshFragment();
                                    d.cancel();
                                }
                        })
                .create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strNewName = input.getText().toString();
                        if (strNewName.length() > 0) {
                            // An unchanged name skips renameTo entirely but still refreshes and
                            // closes, as if it had succeeded.
                            if (!strActualName.equals(strNewName)) {
                                // The new File is built from the parent directory and the typed
                                // name, so a name containing slashes points into a subfolder of
                                // the parent.
                                File fNew = new File(fRename.getParent() + "/" + strNewName);
                                // When renameTo returns false no message is shown; the list is
                                // refreshed and the dialog closed anyway.
                                if (fRename.renameTo(fNew)) {
                                    app.toast(R.string.name_changed);
                                }
                            }
                            actMain.fragMain.refreshFragment(true);
                            dlg.dismiss();
                        } else {
                            app.advise(R.string.enter_new_name);
                        }
                    }
                });
            }
        });

        // Back is caught on key up to refresh the list before cancelling; returning false leaves
        // every key to the dialog's normal handling as well.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    actMain.fragMain.refreshFragment();
                    dlg.cancel();
                }
                return false;
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.performClick();
                return true;
            }
        });

        dlg.show();
        setDivider(dlg);

        // Preselects the base name for quick retyping: "report.txt" has its first dot at 6, so
        // "report" is selected; "README" has no dot, so the whole name of length 6 is selected;
        // ".bashrc" has its dot at 0, so nothing is selected. The first dot is used, so "a.tar.gz"
        // selects only "a".
        int iDotPos = strActualName.indexOf(".");
        if (iDotPos < 0)
            iDotPos = strActualName.length();
        // Selection is applied after show, once the field is laid out in the dialog.
        if (iDotPos > 0)
            input.setSelection(0, iDotPos);

        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Prompts for a folder name inside the current path. Only MODE_NEW_FOLDER_FROM_MAIN_ACT has a
     * branch; with any other mode the positive button does nothing and the dialog stays open.
     */
    public void newFolder(final int iMode) {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);
        final AlertDialog dlg;
        input.setId(0);
        input.setHint(R.string.enter_folder_name);
        linlay.addView(input);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        dlg = (new AlertDialog.Builder(actActual))
                .setTitle(R.string.new_folder)
                .setView(linlay)

                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    // Placeholder; replaced in onShow so empty names do not close the dialog.
                    public void onClick(DialogInterface d, int which) {
                        //Override below
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                d.cancel();
                            }
                        }
                )
                .create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String strNewFolderName = input.getText().toString();
                        if (iMode == MODE_NEW_FOLDER_FROM_MAIN_ACT) {
                            MainActivity actMain = (MainActivity)actActual;

                            if (strNewFolderName.length() > 0) {

                                // If a folder of that name already exists it is not recreated; the
                                // view simply navigates into it, without the created toast.
                                if (app.afs.existFolder(strNewFolderName)) {
                                    app.afs.setCurrentPath(app.afs.strCurrentPath + "/" + strNewFolderName, 0, 0);
                                    actMain.fragMain.refreshFragment(true);
                                } else {

                                    // On success the view navigates into the new folder and shows
                                    // a toast; if creation fails there is no message, but the
                                    // dialog still closes.
                                    if (app.afs.createFolder(strNewFolderName)) {
                                        app.afs.setCurrentPath(app.afs.strCurrentPath + "/" + strNewFolderName, 0, 0);
                                        actMain.fragMain.refreshFragment(true);
                                        app.toast(R.string.folder_created);
                                    }
                                }
                                dlg.dismiss();

                            } else {
                                app.advise(R.string.enter_folder_name);
                            }

                        }
                    }
                });
            }
        });

        // The keyboard action key reuses the positive button's validation and creation logic.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.performClick();
                return true;
            }
        });

        dlg.show();
        setDivider(dlg);

        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Renames the display name of a stored favorite; the path stays the same. The current record
     * is read from the database up front to prefill the field, so a path with no stored favorite
     * is not supported here.
     */
    public void renameFavorite(String path) {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);
        final AlertDialog dlg;
        final String strPath = path;
        final MainActivity actMain = (MainActivity)actActual;

        // The database is opened and closed around each single call, here and in the click handler
        // below.
        ArsenDB db = new ArsenDB(app);
        db.open();
        final ArsenItem ai = db.getFavorite(strPath);
        db.close();

        input.setId(0);
        input.setHint(R.string.enter_item_name);
        input.setText(ai.strName);
        linlay.addView(input);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));

        dlg = (new AlertDialog.Builder(actActual))
                .setTitle(R.string.rename_favorite)
                .setView(linlay)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int which) {
                                    //Override below
                                }
                        })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    d.cancel();
                                }
                        })
                .create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String strNewFavName = input.getText().toString();
                        if (strNewFavName.length() > 0) {

                            ArsenDB db = new ArsenDB(app);
                            db.open();
                            // Only the favorite's name changes, keyed by its path, so the drawer
                            // is redrawn afterwards to show the new name.
                            db.updateFavorite(strPath, strNewFavName);
                            db.close();

                            actMain.fragMain.refreshDrawer();
                            dlg.dismiss();

                        } else {
                            app.advise(R.string.enter_item_name);
                        }
                    }
                });
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.performClick();
                return true;
            }
        });

        dlg.show();
        setDivider(dlg);
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Asks for a name for a new favorite at strPath, prefilled with name. Add, Cancel and Back all
     * end with grabFirstAndAddToFavorites, whether or not a record was inserted.
     */
    public void getNewFavorite(final int iMode, final String strPath, final String name) {
        LinearLayout linlay = new LinearLayout(actActual);
        final AppCompatEditText input = new AppCompatEditText(actActual);
        final AlertDialog dlg;
        final MainActivity actMain = (MainActivity)actActual;
        input.setId(0);
        input.setHint(R.string.enter_item_name);
        input.setText(name);
        linlay.addView(input);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linlay.setPadding(app.getPx(12), app.getPx(24), app.getPx(12), app.getPx(24));
        
        dlg = (new AlertDialog.Builder(actActual))
                .setTitle(R.string.add_to_favorites)
                .setView(linlay)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        //Override below
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                actMain.fragMain.grabFirstAndAddToFavorites();
                            }
                        })
                .create();

        // Back is handled on ACTION_DOWN. The listener consumes Back only, so other keys reach
        // the name field.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            actMain.fragMain.grabFirstAndAddToFavorites();
                            dlg.cancel();
                            break;

                        default:
                            break;
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String strNewFavName = input.getText().toString();
                        if (strNewFavName.length() > 0) {

                            ArsenDB db = new ArsenDB(app);
                            db.open();
                            // The insert's result only controls the toast; the dialog closes and
                            // the fragment is told to continue either way.
                            boolean bFavAddSucc = db.insertFavorite(strPath, strNewFavName);
                            db.close();

                            // The success toast appears only for MODE_ADD_FAVORITE_FROM_MAIN_ACT,
                            // so other modes add silently.
                            if (bFavAddSucc)
                                if (iMode == MODE_ADD_FAVORITE_FROM_MAIN_ACT) {
                                    app.toast(R.string.item_added_to_favorites);
                                }

                            actMain.fragMain.grabFirstAndAddToFavorites();
                            dlg.dismiss();

                        } else {
                            app.advise(R.string.enter_item_name);
                        }
                    }
                });
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.performClick();
                return true;
            }
        });

        dlg.show();
        setDivider(dlg);
    }

    /**
     * Generic two-button dialog in which iMode picks the positive action. str_param carries the
     * favorite path for the remove modes, the file name for overwrite and the archive path for
     * unzip; other modes ignore it. An empty title or msg leaves that part out. Modes without a
     * branch, such as MODE_CONFIRM_RENAME_FAVORITE_FROM_CONTEXT_MENU, just close.
     */
    public void getConfirmation(final int iMode, String title, String msg, String btnneg, String btnpos, final String str_param) {

        AlertDialog.Builder builder = new AlertDialog.Builder(actActual);

        // Title and message are set only when non-empty, so passing "" yields a dialog without
        // that part rather than an empty row.
        if (title.length() > 0)
            builder.setTitle(title);
        if (msg.length() > 0)
            builder.setMessage(msg);
        builder
                .setNegativeButton(btnneg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // In the main-activity remove mode even Cancel calls
                                // grabFirstAndDeleteFromFavorites, so the fragment's pending
                                // favorite removal is finished on both buttons.
                                if (iMode == MODE_CONFIRM_REMOVE_FAVORITE_IN_MAIN_ACT) {
                                    MainActivity actMain = (MainActivity)actActual;
                                    actMain.fragMain.grabFirstAndDeleteFromFavorites();
                                }
                                dialog.cancel();
                            }
                        })

                .setPositiveButton(btnpos, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // Quitting clears the shared selection before finishing the
                                    // activity.
                                    if (iMode == MODE_CONFIRM_QUIT_IN_MAIN_ACT) {
                                        app.afs.hsSelectedItems.clear();
                                        MainActivity actMain = (MainActivity)actActual;
                                        actMain.finish();

                                    } else if (iMode == MODE_CONFIRM_REMOVE_FAVORITE_IN_MAIN_ACT) {
                                        // The favorite is removed by the path in str_param, then
                                        // the fragment finishes its own removal flow.
                                        MainActivity actMain = (MainActivity)actActual;
                                        ArsenDB db = new ArsenDB(app);
                                        db.open();
                                        db.deleteFavorite(str_param);
                                        db.close();
                                        app.toast(R.string.item_removed_from_favorites);
                                        actMain.fragMain.grabFirstAndDeleteFromFavorites();

                                    } else if (iMode == MODE_CONFIRM_REMOVE_FAVORITE_FROM_CONTEXT_MENU) {
                                        MainActivity actMain = (MainActivity)actActual;
                                        ArsenDB db = new ArsenDB(app);
                                        db.open();
                                        db.deleteFavorite(str_param);
                                        db.close();
                                        app.toast(R.string.item_removed_from_favorites);
                                        // Also redraws the list, or the row keeps its star.
                                        actMain.fragMain.refreshFragment();

                                    } else if (iMode == MODE_CONFIRM_QUIT_WITHOUT_SAVING_IN_TEXT_FILE_ACT) {
                                        TextFileActivity actTxtFile = (TextFileActivity) actActual;

                                        // The activity is finished here only when showInterstitial
                                        // returns false; when it returns true, closing the editor
                                        // is left to the code behind the interstitial.
                                        if (!app.showInterstitial(actTxtFile.avInterstitial)) {
                                            actTxtFile.finish();
                                        }

                                    } else if (iMode == MODE_CONFIRM_OVERWRITE_FILE_IN_TEXT_FILE_ACT) {
                                        TextFileActivity actTextFile = (TextFileActivity) actActual;
                                        // Saves under the confirmed name, replacing the existing
                                        // file.
                                        actTextFile.saveFile(str_param);

                                    } else if (iMode == MODE_CONFIRM_DELETE_ITEMS_IN_MAIN_ACT) {
                                        // Delete, copy and move only set the task type; they rely
                                        // on the selection and, for copy and move, the source
                                        // folder already placed in the shared state by the caller.
                                        MainActivity actMain = (MainActivity) actActual;
                                        app.LLTS.iType = LongLastingTaskState.TYPE_DELETE;
                                        ArsenLongLastingTask.run(actMain);

                                    } else if (iMode == MODE_CONFIRM_COPY_ITEMS_IN_MAIN_ACT) {
                                        MainActivity actMain = (MainActivity) actActual;
                                        app.LLTS.iType = LongLastingTaskState.TYPE_COPY;
                                        ArsenLongLastingTask.run(actMain);

                                    } else if (iMode ==MODE_CONFIRM_MOVE_ITEMS_IN_MAIN_ACT) {
                                        MainActivity actMain = (MainActivity) actActual;
                                        app.LLTS.iType = LongLastingTaskState.TYPE_MOVE;
                                        ArsenLongLastingTask.run(actMain);

                                    } else if (iMode ==MODE_CONFIRM_UNZIP_IN_MAIN_ACT) {
                                        MainActivity actMain = (MainActivity) actActual;
                                        actMain.app.LLTS.iType = LongLastingTaskState.TYPE_UNZIP;
                                        actMain.app.LLTS.strZipFileName = str_param;
                                        // The archive path comes from str_param, so the selection
                                        // can be cleared before the task starts.
                                        app.afs.hsSelectedItems.clear();
                                        ArsenLongLastingTask.run(actMain);

                                    }
                                    // Every mode, including ones with no branch above, ends by
                                    // cancelling the dialog.
                                    dialog.cancel();
                                }
                            }
                );

        AlertDialog dialog = builder.create();
        dialog.show();
        setDivider(dialog);
    }

    /**
     * Context menu for a favorite in the drawer. The row order is fixed, and the click handler
     * tests the indices 0 open, 1 remove, 2 rename and 3 properties, so the array and the checks
     * must change together.
     */
    public void getFavoriteCtxMenu(String path) {

        final String strPath = path;

        CharSequence listContent[] = new CharSequence[] {
                actActual.getString(R.string.open),
                actActual.getString(R.string.remove_from_favorites),
                actActual.getString(R.string.rename),
                actActual.getString(R.string.properties)
        };

        File fFav = new File(path);
        // The title uses the last path element, not the stored favorite name.
        String strTitle = app.getResStr(R.string.favorite) + ": " + fFav.getName();

        AlertDialog dialog = new AlertDialog.Builder(actActual)
                .setTitle(strTitle)
                .setItems(listContent
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                MainActivity actMain = (MainActivity)actActual;

                                if (which == 3) {
                                    Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                                    intentNew.putExtra("ITEM_PATH", strPath);
                                    actMain.startActivity(intentNew);

                                } else if (which == 2) {
                                    ArsenDB db = new ArsenDB(app);
                                    db.open();
                                    ArsenItem ai = db.getFavorite(strPath);
                                    db.close();
                                    ArsenDialog ad = new ArsenDialog(app, actMain);
                                    ad.renameFavorite(ai.strPath);
    
                                } else if (which == 1) {
                                    ArsenDB db = new ArsenDB(app);
                                    db.open();
                                    ArsenItem ai = db.getFavorite(strPath);
                                    db.close();
                                    ArsenDialog ad = new ArsenDialog(app, actMain);
                                    ad.getConfirmation(MODE_CONFIRM_REMOVE_FAVORITE_FROM_CONTEXT_MENU
                                            , app.getResStr(R.string.are_you_sure_q)
                                            , app.getResStr(R.string.remove_x_from_favorites_q).replace("#1", ai.strName)
                                            , app.getResStr(R.string.cancel)
                                            , app.getResStr(R.string.remove)
                                            , ai.strPath);

                                } else {

                                    // Open builds a fresh ArsenItem from the file system rather
                                    // than from the database.
                                    ArsenItem ai = new ArsenItem(new File(strPath));

                                    if (ai != null) {
                                        // A folder is entered only if canEnter allows it for the
                                        // current root state; otherwise an access-denied advice is
                                        // shown.
                                        if (ai.isDirectory()) {
                                            if (ai.canEnter(app.bIsRooted)) {
                                                app.afs.setCurrentPath(ai.strPath, 0, 0);
                                                actMain.fragMain.refreshFragment(true);

                                            } else {
                                                app.advise(R.string.access_denied_without_root);
                                            }

                                        } else if (ai.isFile()) {
                                            // When openFile returns false the file's properties
                                            // are shown instead.
                                            if (!app.afs.openFile(ai.strPath, actMain)) {
                                                Intent intentNew = new Intent(actMain, PropertiesActivity.class);
                                                intentNew.putExtra("ITEM_PATH", ai.strPath);
                                                actMain.startActivity(intentNew);
                                            }
                                        }
                                    }

                                    // The drawer is closed only after open, whatever its outcome;
                                    // the other rows leave it as it is.
                                    actMain.layDrawer.closeDrawer(actMain.listviewDrawer);
                                }
                            }
                        }
                )
                .create();

        // Back on key down refreshes the file list and dismisses. Returning true consumes every
        // key event, so the dialog's own key handling never receives any key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            MainActivity actMain = (MainActivity)actActual;
                            actMain.fragMain.refreshFragment();
                            dialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
                return true;
            }
        });

        dialog.show();
        setDivider(dialog);
    }

    /**
     * Sort picker in which the radio rows choose the field and the two buttons choose the
     * direction. Either button saves the settings and reloads the file list, and the button for
     * the current direction is highlighted when the dialog appears.
     */
    public void getSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(actActual);
        builder.setTitle(R.string.sort_by);

        CharSequence listContent[] = new CharSequence[] {
                actActual.getString(R.string.name),
                actActual.getString(R.string.date),
                actActual.getString(R.string.size)
        };

        // Preselects the row matching the stored sort order; the rows are name, date, size in that
        // order.
        int iCheckedItem = app.setts.getSortOrderPos();
        builder.setSingleChoiceItems(listContent, iCheckedItem, new DialogInterface.OnClickListener() {
            // Empty on purpose: picking a row only moves the check mark, and the buttons read it
            // back from the ListView.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.ascending
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The checked row is read from the dialog's ListView when the button is
                        // pressed.
                        ListView lw = ((AlertDialog)dialog).getListView();
                        int iSelPos = lw.getCheckedItemPosition();
                        switch (iSelPos) {
                            case 0: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_NAME; break;
                            case 1: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_DATE; break;
                            case 2: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_SIZE; break;
                            // If no row is checked the position is ListView.INVALID_POSITION, -1,
                            // which falls to the default and sorts by name.
                            default: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_NAME; break;
                        }
                        app.setts.iSortDir = ArsenSettings.SORT_DIR_ASC;

                        // Field and direction are persisted before the list is reloaded, so the
                        // reload already uses the new order.
                        app.setts.saveSetts();
                        MainActivity actMain = (MainActivity)actActual;
                        actMain.fragMain.refreshFragment(true);
                        dialog.cancel();
                    }
                })

        .setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ListView lw = ((AlertDialog)dialog).getListView();
                        int iSelPos = lw.getCheckedItemPosition();
                        switch (iSelPos) {
                            case 0: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_NAME; break;
                            case 1: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_DATE; break;
                            case 2: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_SIZE; break;
                            default: app.setts.iSortOrder = ArsenSettings.SORT_ORDER_NAME; break;
                        }
                        app.setts.iSortDir = ArsenSettings.SORT_DIR_DESC;

                        app.setts.saveSetts();
                        MainActivity actMain = (MainActivity)actActual;
                        actMain.fragMain.refreshFragment(true);
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();

        // Icons and colors are set in onShow because the buttons exist only once the dialog is
        // shown.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Drawable drawableAsc = ContextCompat.getDrawable(app, R.drawable.ic_asc);
                // The bounds are shifted left by a tenth of the icon's width while the width is
                // roughly kept; for an intrinsic width of 24, left is (int) -2.4 = -2 and right is
                // (int) 21.6 = 21.
                drawableAsc.setBounds((int) (drawableAsc.getIntrinsicWidth() * -0.1), 0, (int) (drawableAsc.getIntrinsicWidth() * 0.9), drawableAsc.getIntrinsicHeight());
                Drawable drawableAscOn = ContextCompat.getDrawable(app, R.drawable.ic_asc_on);
                drawableAscOn.setBounds((int) (drawableAscOn.getIntrinsicWidth() * -0.1), 0, (int) (drawableAscOn.getIntrinsicWidth() * 0.9), drawableAscOn.getIntrinsicHeight());
                Drawable drawableDesc = ContextCompat.getDrawable(app, R.drawable.ic_desc);
                drawableDesc.setBounds((int) (drawableDesc.getIntrinsicWidth() * -0.1), 0, (int) (drawableDesc.getIntrinsicWidth() * 0.9), drawableDesc.getIntrinsicHeight());
                Drawable drawableDescOn = ContextCompat.getDrawable(app, R.drawable.ic_desc_on);
                drawableDescOn.setBounds((int) (drawableDescOn.getIntrinsicWidth() * -0.1), 0, (int) (drawableDescOn.getIntrinsicWidth() * 0.9), drawableDescOn.getIntrinsicHeight());

                // The descending action is the negative button and ascending the positive one,
                // matching the builder above.
                Button btnDesc = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnDesc.setCompoundDrawables(drawableDesc, null, null, null);
                Button btnAsc = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnAsc.setCompoundDrawables(drawableAsc, null, null, null);

                // The current direction gets the Accent text color and its "on" icon, while the
                // other button keeps its plain icon with the passive color.
                if (app.setts.iSortDir == ArsenSettings.SORT_DIR_ASC) {
                    btnAsc.setTextColor(app.getResColor(R.color.Accent));
                    btnDesc.setTextColor(app.getResColor(R.color.DialogButtonPassive));
                    btnAsc.setCompoundDrawables(drawableAscOn, null, null, null);
                } else {
                    btnDesc.setTextColor(app.getResColor(R.color.Accent));
                    btnAsc.setTextColor(app.getResColor(R.color.DialogButtonPassive));
                    btnDesc.setCompoundDrawables(drawableDescOn, null, null, null);
                }
            }
        });

        dialog.show();
        setDivider(dialog);
    }

}
