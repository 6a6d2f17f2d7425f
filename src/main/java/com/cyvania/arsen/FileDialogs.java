/*
 * Builds and shows the file manager's dialogs for naming a zip archive, creating a folder, adding,
 * renaming or removing favorites, confirming actions, the file and favorite context menus,
 * renaming, save-as and choosing the sort order. Each dialog reads a typed name or a chosen list
 * position. It then writes the result into shared app state (app.explorer.selectedPaths and
 * currentPath, the app.operation fields, app.settings) or into FavoritesDatabase. After that it
 * either starts FileOperationTask or refreshes the files fragment. Menus chain into other dialogs:
 * the file menu puts a path into selectedPaths before opening the confirm, rename or zip dialog
 * that acts on it. Most methods cast activity to MainActivity or TextFileActivity, so the caller
 * must pass the matching activity.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvania.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDialogs
{
	ArsenApp app;
	BaseActivity activity;
	/**
	 * The theme is applied on every construction, before any dialog is built, so each new
	 * FileDialogs picks up the current theme setting.
	 */
	public FileDialogs(ArsenApp app, BaseActivity activity) 
	{
		this.app = app;		
		this.activity = activity;
		app.applyTheme(app.settings.theme == 1);		
	}
	
	/**
	 * Static helper that every show method calls right after show(). It finds the platform's
	 * "titleDivider" view by its resource name and tints it with the app's Main color.
	 */
	public static void setTitleDividerColor(AlertDialog dialog)
	{
		try
		{
			// getIdentifier returns 0 when the platform has no such id. The lookup then finds no
			// view, and the resulting exception is swallowed below, so the call does nothing on
			// such devices.
			int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
			View divider = dialog.getWindow().getDecorView().findViewById(dividerId); 
			divider.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.Main));		
		}
		catch (Exception e) {}
	}
	
	/**
	 * Asks for the name of a new archive in the current folder, then starts the archive operation
	 * for whatever is currently in the shared selection.
	 */
	public void showZipNameDialog() 
	{
		final AppCompatEditText input = new AppCompatEditText(activity);
		LinearLayout ll = new LinearLayout(activity);
		final MainActivity main = (MainActivity) activity;
		input.setId(0);
		ll.addView(input);
		input.setHint(R.string.enter_file_name);
		// The field is prefilled with the extension. With the cursor placed at 0 below, the user
		// types the base name in front of ".zip".
		input.setText(".zip");
		input.setLayoutParams(new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ll.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));
		// The positive button is rewired in onShow so the dialog stays open on invalid input
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.enter_file_name)
			.setView(ll)
			.setPositiveButton(R.string.zip, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } })
			.create();
	
		// The positive listener can only be replaced after the dialog is shown, because getButton
		// returns the button only then. Replacing it keeps the dialog open whenever validation
		// fails, which the builder's listener could not do.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(DialogInterface dialogInterface) 
			{		
				android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						String zipFileName = input.getText().toString();
						// At least 5 characters are required, so ".zip" alone (4) is rejected
						// while "a.zip" (5) passes. The check is case-sensitive.
						if (zipFileName.length() >= 5 && zipFileName.endsWith(".zip"))
						{
							// The target is resolved against the explorer's current folder. An
							// existing file with that name shows an error and leaves the dialog
							// open for another try.
							File f = new File(app.explorer.currentPath +"/"+ zipFileName);
							if (f.exists())
								app.showError(app.getResString(R.string.x_already_exists).replace("#1", zipFileName));								
							else 
							{
								// The dialog is dismissed before the operation fields are set and
								// the task starts, so it is gone while the task runs.
								dialog.dismiss();
								// The operation state is shared through app.operation: mode 4 and
								// archivePath must both be set before FileOperationTask.start
								// reads them.
								main.app.operation.mode = 4;
								main.app.operation.archivePath = main.app.explorer.currentPath+"/"+zipFileName;						
								FileOperationTask.start(main);
							}
						} 
						else 
						{
							// A missing extension is appended for the user. For example, "photos"
							// becomes "photos.zip". A warning is shown and the dialog stays open,
							// so the user confirms with a second tap.
							if (!zipFileName.endsWith(".zip")) input.setText(zipFileName+".zip");
							app.showWarning(R.string.enter_file_name);
						}
					}
				});
			}
		});

		// The keyboard's action key runs the same validation as tapping the positive button, and
		// returning true stops the editor's default action.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override                        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});
		
		input.setSelection(0);	
		dialog.show();
		setTitleDividerColor(dialog);
		// Requests the soft keyboard once the window exists, so the name can be typed immediately.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Asks for a folder name and then creates it inside the explorer's current folder or opens it.
	 * The mode argument selects the behaviour.
	 */
	public void showNewFolderDialog(final int mode)
	{
		final AppCompatEditText input = new AppCompatEditText(activity);
		LinearLayout ll = new LinearLayout(activity);
		input.setId(0);
		input.setHint(R.string.enter_folder_name);
		ll.addView(input);		
		input.setLayoutParams(new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ll.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.new_folder)
			.setView(ll)
			.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } })
			.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(DialogInterface dialogInterface) 
			{		
				android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						String folderName = input.getText().toString();
						// Only mode 11 is handled. For any other mode the click does nothing and
						// the dialog stays open.
						if (mode == 11)
						{
							MainActivity main = ((MainActivity) activity);
							if (folderName.length() > 0) 
							{
								// An existing folder with that name is opened instead of being
								// created again. In both branches the path is built before
								// openFolder changes currentPath.
								if (app.explorer.folderExists(folderName)) 
								{	
									app.explorer.openFolder(app.explorer.currentPath +"/"+ folderName, 0, 0);
									main.filesFragment.refresh(true);		
								} 
								else if (app.explorer.createFolder(folderName)) 
								{
									app.explorer.openFolder(app.explorer.currentPath +"/"+ folderName, 0, 0);
									main.filesFragment.refresh(true);		
									app.showMessage(R.string.folder_created);
								}
								dialog.dismiss();
							} 
							else app.showWarning(R.string.enter_folder_name);
						}
					}
				});
			}
		});
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override                        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});
		
		dialog.show();
		setTitleDividerColor(dialog);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Asks for a display name and stores path under that name in the favorites database. The name
	 * argument prefills the field.
	 */
	public void showAddFavoriteDialog(final int mode, final String path, String name)
	{		
		final AppCompatEditText input = new AppCompatEditText(activity);
		LinearLayout ll = new LinearLayout(activity);
		final MainActivity main = (MainActivity) activity;
		input.setId(0);
		input.setHint(R.string.enter_item_name);
		input.setText(name);
		ll.addView(input);		
		input.setLayoutParams(	new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		ll.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.add_to_favorites)
			.setView(ll)
			.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { main.filesFragment.handleAddFavorite(); } })
			.create();  
		
		// Back is routed through the same handler as Cancel. The action is taken on ACTION_DOWN
		// only, but true is returned for both the down and the up back event, so the default back
		// handling never runs.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
				{
					main.filesFragment.handleAddFavorite();
					dialog.cancel();
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});    		
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(DialogInterface dialogInterface) 
			{		
				android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						String name = input.getText().toString();
						// An empty name warns and keeps the dialog open. Any non-empty name is
						// written.
						if (name.length() > 0)
						{
							// The database is opened and closed around the single write.
							FavoritesDatabase db = new FavoritesDatabase(app);
							db.open();									
							boolean added = db.addFavorite(path, name);	
							db.close();	
							// The confirmation toast appears only when the write succeeded and
							// mode is 20. handleAddFavorite runs whether or not the row was added.
							if (added && mode == 20) 
								app.showMessage(R.string.item_added_to_favorites);
							main.filesFragment.handleAddFavorite();
							dialog.dismiss();
						}
						else app.showWarning(R.string.enter_item_name);
					}
				});
			}
		});
			
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override                        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});

		dialog.show();
		setTitleDividerColor(dialog);
	}
	
	/**
	 * Shows a yes/no dialog whose positive button runs the numbered action. The extra argument
	 * carries the path or file name that the action needs. title and message must be non-null: an
	 * empty string omits that part of the dialog.
	 */
	public void showConfirmDialog(	final int action,
									final String title,
									final String message,
									final String caption_no,
									final String caption_yes,
									final String extra	)
	{		
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		if (title.length() > 0) adb.setTitle(title);
		if (message.length() > 0) adb.setMessage(message);
		// The negative button also runs cleanup for action 2, so the favorite-removal flow in the
		// files fragment ends on Cancel too.
		adb.setNegativeButton(caption_no,
				new DialogInterface.OnClickListener() 
				{ 
					@Override public void onClick(DialogInterface dialog, int which) 
					{ 
						if (action == 2)
						{
							MainActivity main = ((MainActivity) activity);
							main.filesFragment.handleRemoveFavorite();
						}
						dialog.cancel();
					} 
				})
			.setPositiveButton(caption_yes,
				new DialogInterface.OnClickListener() 
				{ 
					@Override public void onClick(DialogInterface dialog, int which) 
					{ 
						// Each branch casts activity to the type it needs. Actions 1–3 and 6–9
						// require MainActivity, and actions 4–5 require TextFileActivity.
						if (action == 1)
						{
							// Action 1 empties the selection before finishing the main activity.
							app.explorer.selectedPaths.clear();
							MainActivity main = ((MainActivity) activity);
							main.finish();
						} 
						else if (action == 2)
						{
							MainActivity main = ((MainActivity) activity);
							// Actions 2 and 3 both delete the favorite keyed by extra and differ
							// only in the follow-up. Action 2 ends the fragment's removal flow,
							// while action 3 reloads the favorites list.
							FavoritesDatabase db = new FavoritesDatabase(app);
							db.open();
							db.removeFavorite(extra);
							db.close();
							app.showMessage(R.string.item_removed_from_favorites);
							main.filesFragment.handleRemoveFavorite();									
						}	
						else if (action == 3)
						{
							MainActivity main = ((MainActivity) activity);
							FavoritesDatabase db = new FavoritesDatabase(app);
							db.open();
							db.removeFavorite(extra);
							db.close();
							app.showMessage(R.string.item_removed_from_favorites);
							main.filesFragment.refreshFavorites();							
						}
						else if (action == 4)
						{
							TextFileActivity main = ((TextFileActivity) activity);
							// Action 4 finishes the editor only when handleLeave returns false for
							// the current content and settings.
							if (!app.handleLeave(main.fileContent, app.settings))
								main.finish();
						}
						else if (action == 5)
						{
							TextFileActivity main = (TextFileActivity) activity;
							// Action 5 saves under the file name passed in extra, which is how the
							// save-as dialog confirms an overwrite.
							main.saveAs(extra);						
						}
						else if (action == 6)
						{
							MainActivity main = ((MainActivity) activity);
							// Actions 6, 7 and 8 set operation modes 3, 1 and 2 and start the task
							// on the selection that is already in place. The file menu's delete
							// entry uses action 6.
							app.operation.mode = 3;							
							FileOperationTask.start(main);		
						}
						else if (action == 7)
						{
							MainActivity main = ((MainActivity) activity);
							app.operation.mode = 1;							
							FileOperationTask.start(main);	
						}
						else if (action == 8)
						{
							MainActivity main = ((MainActivity) activity);
							app.operation.mode = 2;							
							FileOperationTask.start(main);	
						}	
						else if (action == 9)
						{							
							MainActivity main = ((MainActivity) activity);
							// Action 9 sets mode 5 with extra as the archive path, and clears the
							// selection before starting the task.
							main.app.operation.mode = 5;
							main.app.operation.archivePath = extra;
							app.explorer.selectedPaths.clear();
							FileOperationTask.start(main);
						}
						// The dialog is cancelled after every action, including any number that
						// matches no branch.
						dialog.cancel();
					} 
				});
		AlertDialog dialog = adb.create();
		dialog.show();
		setTitleDividerColor(dialog);
	}

	/**
	 * Shows the long-press menu for one file or folder. Only the entries that fit its type and
	 * permissions are listed, and the chosen position is mapped back to an action.
	 */
	public void showFileMenu(final FileInfo info)
	{
		// Each option's position in the list, or -1 when the option is not shown
		List<CharSequence> labels = new ArrayList<>();
		// The counter i gives each added entry its position. Every option starts at -1, which
		// never equals a clicked position, so hidden options can't be chosen. Example: a readable,
		// writable folder that is not a favorite gets select 0, copy 1, move 2, delete 3, rename
		// 4, zip 5, add favorite 6, home screen 7 and properties 8.
		int i = 0;
		int unzip = -1;
		if (info.isZip()) 
		{
			labels.add(app.getString(R.string.unzip));
			unzip = i;
			i++;
		}
		int select = -1;
		if (info.readable) 
		{
			labels.add(app.getString(R.string.select));
			select = i;
			i++;
		}
		int copy = -1;		
		if (info.readable) 
		{
			labels.add(app.getString(R.string.copy));
			copy = i;
			i++;
		}
		int move = -1;		
		if (info.readable && info.writable) 
		{
			labels.add(app.getString(R.string.move));
			move = i;
			i++;
		}
		int delete = -1;		
		if (info.readable && info.writable) 
		{
			labels.add(app.getString(R.string.delete));
			delete = i;
			i++;
		}
		int wallpaper = -1;
		// The wallpaper entry appears only for files with these four extensions, compared
		// case-sensitively, so "photo.JPG" gets no entry.
		if (info.isFile() && (info.path.endsWith(".jpg") || info.path.endsWith(".jpeg") || info.path.endsWith(".png") || info.path.endsWith(".gif")))
		{
			labels.add(app.getString(R.string.set_as_wallpaper));
			wallpaper = i;
			i++;		
		}
		int share = -1;
		if (info.isFile()) 
		{
			labels.add(app.getString(R.string.share));
			share = i;
			i++;		
		}
		int rename = -1;
		if (info.readable && info.writable) 
		{
			labels.add(app.getString(R.string.rename));
			rename = i;
			i++;		
		}
		int zip = -1;
		if (!info.isZip() && info.readable) 
		{
			labels.add(app.getString(R.string.zip));
			zip = i;
			i++;			
		}
		int addFavorite = -1;
		int removeFavorite = -1;
		// Exactly one of the two favorite entries is listed, depending on whether the path is
		// already a favorite.
		if (app.isFavorite(info.path)) 
		{
			labels.add(app.getString(R.string.remove_from_favorites));
			removeFavorite = i;
			i++;				
		} 
		else 
		{
			labels.add(app.getString(R.string.add_to_favorites));	
			addFavorite = i;
			i++;							
		} 
		// Home screen and properties are always listed. Properties gets no index variable because
		// it is handled by the final else branch.
		labels.add(app.getString(R.string.add_to_home_screen));
		int homeScreen = i;
		i++;							 
		int edit = -1;
		if (info.isFile() && info.readable) 
		{
			labels.add(app.getString(R.string.edit_in_text_editor));
			edit = i;
			i++;
		}
		labels.add(app.getString(R.string.properties));
		CharSequence[] items = (CharSequence[]) labels.toArray(new CharSequence[labels.size()]);			
		
		// Copies into final locals so the anonymous click listener can read the computed
		// positions.
		final int _select = select;
		final int _copy = copy;
		final int _move = move;
		final int _delete = delete;
		final int _rename = rename;
		final int _zip = zip;
		final int _unzip = unzip;
		final int _addFavorite = addFavorite;
		final int _removeFavorite = removeFavorite;
		final int _homeScreen = homeScreen;
		final int _share = share;
		final int _edit = edit;
		final int _wallpaper = wallpaper;
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(info.name)
			.setItems(items, new DialogInterface.OnClickListener() 
				{	
					@Override public void onClick(DialogInterface dialog, int which) 
					{
						final MainActivity main = (MainActivity) activity;
						if  (which == _select)
						{
							// Select, copy and move only add the path to the selection and refresh
							// it. Copy and move also record the mode and source folder for a later
							// paste, but start no task here.
							app.explorer.selectedPaths.add(info.path); 
							main.filesFragment.refreshSelection();
						}
						else if (which == _copy)
						{
							app.explorer.selectedPaths.add(info.path); 
							main.app.operation.mode = 1;
							main.app.operation.sourcePath = app.explorer.currentPath;
							main.filesFragment.refreshSelection();
						}
						else if (which == _move)
						{
							app.explorer.selectedPaths.add(info.path); 
							main.app.operation.mode = 2;
							main.app.operation.sourcePath = app.explorer.currentPath;
							main.filesFragment.refreshSelection();
						}
						else if (which == _delete)
						{
							// Delete selects the item and then asks for confirmation through
							// showConfirmDialog action 6, which starts the operation.
							app.explorer.selectedPaths.add(info.path); 				
							main.filesFragment.refreshSelection();
							FileDialogs fd = new FileDialogs(app, main);
							fd.showConfirmDialog(	6,
													app.getResString(R.string.are_you_sure_q),
													app.getResString(R.string.delete_item_q),
													app.getResString(R.string.cancel),
													app.getResString(R.string.delete),
													"");
						}
						else if (which == _rename)
						{
							app.explorer.selectedPaths.add(info.path); 	
							FileDialogs fd = new FileDialogs(app, main);
							// The rename dialog captures the path when it is built, so the
							// selection can be cleared right after it opens.
							fd.showRenameDialog(app.explorer.getFirstSelectedPath());
							app.explorer.selectedPaths.clear();
						}	
						else if (which == _zip)
						{
							// The selection is left in place here, because the zip name dialog
							// starts the archive operation on it.
							app.explorer.selectedPaths.add(info.path); 				
							main.filesFragment.refreshSelection();
							FileDialogs fd = new FileDialogs(app, main);
							fd.showZipNameDialog();
						}
						else if (which == _unzip)
						{
							app.explorer.selectedPaths.add(info.path); 				
							main.filesFragment.refreshSelection();
							main.app.operation.mode = 5;
							// Unzip reads the archive path from the selection it has just made,
							// then clears the selection before starting the task.
							main.app.operation.archivePath = app.explorer.getFirstSelectedPath();
							app.explorer.selectedPaths.clear();
							FileOperationTask.start(main);
						}
						else if (which == _addFavorite)
						{
							app.explorer.selectedPaths.add(info.path);
							main.filesFragment.refreshSelection();
							main.filesFragment.handleAddFavorite();							
						}
						else if (which == _removeFavorite)
						{
							app.explorer.selectedPaths.add(info.path);
							main.filesFragment.refreshSelection();
							main.filesFragment.handleRemoveFavorite();
						}
						else if (which == _homeScreen)
						{
							// When the shortcut is added, the home screen is launched after 1000
							// ms through a Handler on the current thread's looper.
							if (main.addToHomeScreen(info.path)) 
							{
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() 
								{
									public void run() 
									{
										Intent startMain = new Intent(Intent.ACTION_MAIN);
										startMain.addCategory(Intent.CATEGORY_HOME);
										startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										main.startActivity(startMain);
									}
								}, 1000);
							}
						}
						else if  (which == _share)
						{
							// Sharing reuses the multi-file share with a one-element list.
							ArrayList<String> files = new ArrayList<>();
							files.add(info.path);
							app.explorer.shareFiles(files, main);
						}
						else if (which == _edit)
						{							
							// Opens the text editor activity with the path in the EDIT_FILEPATH
							// extra.
							Intent intent = new Intent(main, TextFileActivity.class);
							intent.putExtra("EDIT_FILEPATH", info.path);
							main.startActivity(intent);	
						}						
						else if (which == _wallpaper)
						{
							main.app.operation.mode = 7;
							main.app.operation.wallpaperPath = info.path;
							FileOperationTask.start(main);
						}
						else 
						{
							// Reached only for the last entry, properties, because every other
							// position matches one of the branches above.
							main.filesFragment.showProperties(info.path);
						}
					}
				})
			.create();

		dialog.show();
		setTitleDividerColor(dialog);
	}

	/**
	 * Renames the file or folder at path within its parent folder. The current name is prefilled.
	 */
	public void showRenameDialog(final String path)
	{
		final AppCompatEditText input = new AppCompatEditText(activity);
		LinearLayout ll = new LinearLayout(activity);
		final File f = new File(path);
		final String oldName = f.getName();
		final MainActivity main = (MainActivity) activity;
		input.setId(0);
		ll.addView(input);
		input.setHint(R.string.enter_new_name);
		input.setText(oldName);
		input.setLayoutParams(new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ll.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(f.isDirectory() ? R.string.rename_folder : R.string.rename_file)
			.setView(ll)
			.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { main.filesFragment.refreshSelection(); dialog.cancel(); } })
			.create(); 			
			
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(DialogInterface dialogInterface) 
			{		
				android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						String newName = input.getText().toString();
						if (newName.length() > 0)
						{
							int result = 0;
							// An unchanged name skips the rename, but the list is still refreshed
							// and the dialog dismissed.
							if (oldName.equals(newName)) result = -1;
							else 	
							{
								// The new file stays in the same parent folder. A success message
								// is shown only when renameTo returns true. If it fails, the
								// dialog closes without a message.
								File newFile = new File(f.getParent() +"/"+ newName);
								if (f.renameTo(newFile))  result = 0;
								else result = -2;
								if (result == 0)
									app.showMessage(R.string.name_changed);
							}
							main.filesFragment.refresh(true);
							dialog.dismiss();
						}
						else app.showWarning(R.string.enter_new_name);
					}
				});				
			}
		});
				
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{					
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Back is acted on at ACTION_UP. Returning false leaves the default key handling
				// in place.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
				{
					main.filesFragment.refreshSelection();
					dialog.cancel();		
				}
				return false;
			}
		});    
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override                        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});

		dialog.show();
		setTitleDividerColor(dialog);
		// Preselect the name without its extension
		int i = oldName.indexOf(".");
		if (i < 0) i = oldName.length();
		if (i > 0) input.setSelection(0, i);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}	
	
	/**
	 * Asks the text editor for a file name in the explorer's current folder and saves under it.
	 * The overwrite flag decides whether an existing file needs confirmation.
	 */
	public void showSaveAsDialog(String name, final boolean overwrite)
	{
		final AppCompatEditText input = new AppCompatEditText(activity);
		LinearLayout ll = new LinearLayout(activity);
		final TextFileActivity main = (TextFileActivity) activity;
		input.setId(0);
		ll.addView(input);
		input.setHint(R.string.enter_file_name);
		input.setText(name);
		input.setLayoutParams(new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		ll.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.save_as)
			.setView(ll)
			.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() 
				{ 
					// This positive button uses the builder's listener instead of one set in
					// onShow, so the click passes through AlertDialog's standard handling.
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						String fileName = input.getText().toString();
						if (fileName.length() > 0)
						{
							File f = new File(app.explorer.currentPath +"/"+ fileName);
							// Confirmation is asked only when the file exists and overwrite is
							// true. Otherwise saveAs runs directly, even over an existing file.
							if (f.exists() && overwrite)
							{							
								FileDialogs fd = new FileDialogs(app, activity);
								fd.showConfirmDialog(	5,
														app.getResString(R.string.are_you_sure_q),
														app.getResString(R.string.file_already_exists_overwrite_q),
														app.getResString(R.string.cancel),
														app.getResString(R.string.overwrite),
														fileName);
							} 
							else main.saveAs(fileName);
							dialog.dismiss();							
						} 
						else app.showWarning(R.string.enter_file_name);
					} 					
				})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } })
			.create(); 

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override                        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});
		
		input.setSelection(0);		
		dialog.show();
		setTitleDividerColor(dialog);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}	

	/**
	 * Lets the user choose name, date or size and then ascending or descending order. The choice
	 * is saved in settings and the file list is refreshed.
	 */
	public void showSortDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.sort_by);
		String as[] = new String[3]; 
		as[0] = activity.getString(R.string.name);
		as[1] = activity.getString(R.string.date);
		as[2] = activity.getString(R.string.size);
		// The list starts checked at the saved choice. The empty listener lets the list keep track
		// of the checked row, which the buttons read later.
		b.setSingleChoiceItems(as, app.settings.getSortChoice(), 
			new DialogInterface.OnClickListener()
				{ 
					@Override
					public void onClick(DialogInterface dialog, int which)
					{ 
					} 
				});			
		b.setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AlertDialog dialog1 = (AlertDialog)dialog;
				ListView layout = dialog1.getListView();
				// Maps the checked row to sortBy. With no row checked the position is -1, and the
				// default case falls back to 0.
				switch (layout.getCheckedItemPosition())
				{
					case 0: 
						app.settings.sortBy = 0;
						break;
					case 1:
						app.settings.sortBy = 1;
						break;
					case 2: 
						app.settings.sortBy = 2;
						break;
					default:
						app.settings.sortBy = 0;
						break;
				}			
				// The positive button always stores ascending order (0) and the negative button
				// descending (1). Both save settings before refreshing.
				app.settings.sortOrder = 0;
				app.settings.save();
				MainActivity main = (MainActivity) activity;
				main.filesFragment.refresh(true);
				dialog.cancel();
			}
		});
		b.setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{ 		
				AlertDialog dialog1 = (AlertDialog)dialog;
				ListView layout = dialog1.getListView();
				switch (layout.getCheckedItemPosition())
				{						
					case 0: 
						app.settings.sortBy = 0;
						break;
					case 1:
						app.settings.sortBy = 1;
						break;
					case 2: 
						app.settings.sortBy = 2;
						break;
					default:
						app.settings.sortBy = 0;
						break;
				}		
				app.settings.sortOrder = 1;
				app.settings.save();
				MainActivity main = (MainActivity) activity;
				main.filesFragment.refresh(true);
				dialog.cancel();
			}
		});
		final AlertDialog dialog = b.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{		
			@Override
			public void onShow(DialogInterface di) 
			{
				// Bounds must be set before setCompoundDrawables. Each icon is shifted left by a
				// tenth of its width: for a width of 48, left is (int)-4.8 = -4 and right is
				// (int)43.2 = 43.
				Drawable asc = ContextCompat.getDrawable(app, R.drawable.ic_asc);
				asc.setBounds(  (int)(asc.getIntrinsicWidth() *-0.1),
								0,
								(int)(asc.getIntrinsicWidth() *0.9),
								asc.getIntrinsicHeight());

				Drawable ascOn = ContextCompat.getDrawable(app, R.drawable.ic_asc_on);
				ascOn.setBounds((int)(ascOn.getIntrinsicWidth() *-0.1),
								0,
								(int)(ascOn.getIntrinsicWidth() *0.9),
								ascOn.getIntrinsicHeight());

				Drawable desc = ContextCompat.getDrawable(app, R.drawable.ic_desc);
				desc.setBounds(	(int)(desc.getIntrinsicWidth() *-0.1),
								0,
								(int)(desc.getIntrinsicWidth() *0.9),
								desc.getIntrinsicHeight());

				Drawable descOn = ContextCompat.getDrawable(app, R.drawable.ic_desc_on);
				descOn.setBounds(	(int)(descOn.getIntrinsicWidth() *-0.1),
									0,
									(int)(descOn.getIntrinsicWidth() *0.9),
									descOn.getIntrinsicHeight());

				android.widget.Button buttonDesc = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				buttonDesc.setCompoundDrawables(desc, null, null, null);
				android.widget.Button buttonAsc = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				buttonAsc.setCompoundDrawables(asc, null, null, null);

				// The button for the currently saved order is highlighted with the accent color
				// and its "on" icon, and the other button is dimmed.
				if (app.settings.sortOrder == 0) 
				{
					buttonAsc.setTextColor(app.getResColor(R.color.Accent));
					buttonDesc.setTextColor(app.getResColor(R.color.DialogButtonPassive));
					buttonAsc.setCompoundDrawables(ascOn, null, null, null);
				} 
				else 
				{										
					buttonDesc.setTextColor(app.getResColor(R.color.Accent));
					buttonAsc.setTextColor(app.getResColor(R.color.DialogButtonPassive));
					buttonDesc.setCompoundDrawables(descOn, null, null, null);
				}	
			}
		});
		
		dialog.show();
		setTitleDividerColor(dialog);
	}

	/**
	 * Renames the favorite stored under path. Its current name is read from the database before
	 * the dialog is built.
	 */
	public void showRenameFavoriteDialog(final String path)
	{
		final AppCompatEditText input = new AppCompatEditText(activity);
		LinearLayout ll = new LinearLayout(activity);
		final MainActivity main = (MainActivity) activity;
		FileInfo info;
		FavoritesDatabase db = new FavoritesDatabase(app);
		db.open();
		// getFavorite's result is used without a null check, so path must already be a stored
		// favorite.
		info = db.getFavorite(path);
		db.close();
		input.setId(0);
		input.setHint(R.string.enter_item_name);
		input.setText(info.name);
		ll.addView(input);
		input.setLayoutParams(	new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));		
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		ll.setPadding(app.dpToPx(12), app.dpToPx(24), app.dpToPx(12), app.dpToPx(24));
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.rename_favorite)
			.setView(ll)
			.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } })
			.create(); 
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(DialogInterface dialogInterface) 
			{		
				android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						String name = input.getText().toString();
						if (name.length() > 0)
						{
							FavoritesDatabase db = new FavoritesDatabase(app);
							db.open();									
							// The rename is keyed by path, and only the display name changes.
							db.renameFavorite(path, name);
							db.close();
							main.filesFragment.refreshFavorites();
							dialog.dismiss();
						}
						else app.showWarning(R.string.enter_item_name);
					}
				});
			}
		});
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override                        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});
		
        dialog.show();
		setTitleDividerColor(dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}	

	/**
	 * Shows the menu for a favorite, with open, remove, rename and properties at fixed positions
	 * 0–3.
	 */
	public void showFavoriteMenu(final String path)
	{
		CharSequence[] items = {activity.getString(R.string.open),
								activity.getString(R.string.remove_from_favorites),
								activity.getString(R.string.rename),
								activity.getString(R.string.properties)};
		// The title uses the last path segment, not the stored display name.
		String title = app.getResString(R.string.favorite) +": "+ new File(path).getName();
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						MainActivity main = (MainActivity) activity;
						if  (which == 3)
						{							
							Intent intent = new Intent(main, PropertiesActivity.class);
							intent.putExtra("ITEM_PATH", path);
							main.startActivity(intent);	
						}
						else if (which == 2)
						{
							// Reloads the favorite and passes its stored path to the rename
							// dialog.
							FavoritesDatabase db = new FavoritesDatabase(app);
							db.open();
							FileInfo info = db.getFavorite(path);
							db.close();
							FileDialogs fd = new FileDialogs(app, main);
							fd.showRenameFavoriteDialog(info.path);
						}
						else if (which == 1)
						{
							FavoritesDatabase db = new FavoritesDatabase(app);
							db.open();
							FileInfo info = db.getFavorite(path);
							db.close();
							FileDialogs fd = new FileDialogs(app, main);
							// Removal is confirmed through action 3. The favorite's name replaces
							// "#1" in the message.
							fd.showConfirmDialog(	3,
													app.getResString(R.string.are_you_sure_q),
													app.getResString(R.string.remove_x_from_favorites_q).replace("#1", info.name),
													app.getResString(R.string.cancel),
													app.getResString(R.string.remove),
													info.path);
						}
						else 
						{
							// Position 0 opens the item. Folders open only when canModify passes
							// under the current root setting, and otherwise a warning is shown.
							FileInfo info = new FileInfo(new File(path));
							if (info != null)
							{
								if (info.isDirectory()) 
								{
									if (info.canModify(app.rootEnabled))
									{
										app.explorer.openFolder(info.path, 0, 0);
										main.filesFragment.refresh(true);
									} 
									else app.showWarning(R.string.access_denied_without_root);
								} 
								else if (info.isFile())
								{
									// A file that openFile can't handle falls back to its
									// properties screen.
									if (!app.explorer.openFile(info.path, main))
									{
										Intent intent = new Intent(main, PropertiesActivity.class);
										intent.putExtra("ITEM_PATH", info.path);
										main.startActivity(intent);	
									}
								}
							}
							main.drawerLayout.i(main.drawerView); 		
						}
					}
				})
			.create();
		// Returning true consumes every key event sent to this dialog. Only the back press on
		// ACTION_DOWN refreshes the selection and dismisses it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
				{
					MainActivity main = (MainActivity) activity;
					main.filesFragment.refreshSelection();
					dialog.dismiss();
				}
				return true;
			}
		});      
		dialog.show();
		setTitleDividerColor(dialog);
	}
}
