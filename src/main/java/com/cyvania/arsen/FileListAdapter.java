/*
 * Binds the browser's current file list to rows of a ListView, reading everything live from
 * activity.app on each call instead of keeping its own copy. getCount and getFile read
 * browser.files, and getView inflates or recycles a row, then sets its name, icon, info line,
 * checkbox, menu button and background from the file and the app's selection, clipboard and
 * settings state. Row checkboxes route back to this adapter's onClick, which edits
 * browser.selectedPaths and refreshes the whole list, because the number of selected paths decides
 * which controls every row shows.
 */
package com.cyvania.arsen;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private MainActivity activity;

    public FileListAdapter(MainActivity _a) {
        activity = _a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Any failure, such as a position past the end of browser.files, is logged and answered with a
     * freshly constructed FileInfo, so callers never receive null.
     */
    public FileInfo getFile(int position) {
        FileInfo ret;
        try {ret = activity.app.browser.files.get(position);} catch (Exception e) { e.printStackTrace(); ret = new FileInfo();}
        return ret;
    }

    @Override
    public int getCount() {
        return activity.app.browser.files.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is the id, so ids are not stable when the file list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses one layout, so any recycled convertView can be rebound to any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        try {
            final FileInfo f = getFile(position);
            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
            // row reuses that holder, so every field below must be reset on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.list_element, null);

                holder.icon = (ImageView)vi.findViewById(R.id.element_icon);
                holder.play = (ImageView)vi.findViewById(R.id.element_play);
                holder.star = (ImageView)vi.findViewById(R.id.element_star);
                holder.menu = (ImageView)vi.findViewById(R.id.element_menu);
                holder.check = (CheckBox)vi.findViewById(R.id.element_check);
                // The listener is attached only once, at inflation; the path set as the checkbox
                // tag on each bind tells onClick which file was toggled.
                holder.check.setOnClickListener(this);
                holder.name = (TextView)vi.findViewById(R.id.element_name);
                holder.info = (TextView)vi.findViewById(R.id.element_info);
                holder.extension = (TextView)vi.findViewById(R.id.element_extension);
                vi.setTag(holder);
            }
            else {
                vi = convertView;
                holder = (ViewHolder)vi.getTag();
            }

            // Checkboxes appear only once selection mode has begun, meaning at least one path is
            // selected and selection is not locked, and only for files the current access mode can
            // reach.
            if(!f.canAccess(activity.app.accessMode) || activity.app.browser.isSelectionLocked() || activity.app.browser.selectedPaths.size() <= 0) {
                holder.check.setVisibility(View.GONE);
            }
            else {
                // While the clipboard is active, rows are selectable only in the folder the
                // clipboard was filled from.
                if(activity.app.clipboard.isActive() && !activity.app.clipboard.sourcePath.equals(activity.app.browser.currentPath))
                    holder.check.setVisibility(View.GONE);
                else
                    holder.check.setVisibility(View.VISIBLE);
            }

            String fName = activity.app.getDisplayName(f);
            if(!activity.app.settings.showFileExtensions && f.isFile())
                fName = org.apache.a.a.c.c(fName);

            holder.name.setText(Html.fromHtml(fName));
            holder.star.setVisibility(activity.app.isFavourite(f.path) ? View.VISIBLE : View.GONE);
            // The short extension label is shown only when setIcon returns true; otherwise it is
            // cleared so a recycled row keeps no stale text.
            if(f.setIcon(1, holder.icon)) {
                holder.extension.setText(f.getShortExtension());
            }
            else
                holder.extension.setText("");

            if(f.isDirectory()) {
                // Directories are greyed out when they cannot be modified, and files when they
                // cannot be accessed.
                if(f.canModify(activity.app.accessMode))
                    holder.name.setTextColor(activity.app.getColorById(R.color.BlackText));
                else
                    holder.name.setTextColor(activity.app.getColorById(R.color.GreyText));

                holder.info.setText("");
                holder.info.setVisibility(View.GONE);
            }
            else {
                if(f.canAccess(activity.app.accessMode))
                    holder.name.setTextColor(activity.app.getColorById(R.color.BlackText));
                else
                    holder.name.setTextColor(activity.app.getColorById(R.color.GreyText));

                // modification dates before the year 2000 are not shown
                String mdfTxt = f.lastModified > 946681200473L ? f.getModifiedText(activity.app) : "";
                String szTxt = f.size > 0 ? f.getSizeText(activity.app) : "";
                // The separator appears only when both parts exist, e.g. size 2048 with a date
                // gives "<size> • <date>", while size 0 gives the date alone.
                String info = szTxt + ((mdfTxt.length() > 0 && f.size > 0) ? " \u2022 " : "") + mdfTxt;
                if(info.length() > 0) {
                    holder.info.setText(info);
                    holder.info.setVisibility(View.VISIBLE);
                }
                else
                    holder.info.setVisibility(View.GONE);
            }

            boolean isChecked = activity.app.browser.isSelected(f.path);
            holder.check.setChecked(isChecked);
            holder.check.setTag(f.path);

            // The per-row menu button is offered only when nothing is selected; its listener is
            // rebuilt on each bind so it captures this position's FileInfo.
            if(activity.app.browser.selectedPaths.size() <= 0) {
                holder.menu.setVisibility(View.VISIBLE);
                // Keeping the button unfocusable lets the row itself still receive list item
                // clicks.
                holder.menu.setFocusable(false);
                holder.menu.setFocusableInTouchMode(false);
                holder.menu.setClickable(true);
                final FileInfo fileCopy = f;
                holder.menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileDialogs fd = new FileDialogs(activity.app, activity);
                        fd.showMenu(fileCopy);
                    }
                });
            }
            else
                holder.menu.setVisibility(View.GONE);

            // Reset first because a recycled row may still show the play overlay from a video;
            // only the video branch passes holder.play to the loader.
            holder.play.setVisibility(View.GONE);
            if(f.isFile() && activity.app.settings.showThumbnails) {
                if(f.isImage())
                    activity.app.thumbnailLoader.load(f, holder.icon, null, holder.extension,1, activity);
                else if(f.isVideo())
                    activity.app.thumbnailLoader.load(f, holder.icon, holder.play, holder.extension,1, activity);
            }

            if(isChecked)
                vi.setBackgroundColor(activity.app.getColorById(R.color.AccentSelected));
            else {
                // Unselected rows alternate backgrounds by position, e.g. position 0 uses
                // item_bg_even and position 1 uses item_bg.
                if(position % 2 == 0)
                    vi.setBackgroundResource(R.drawable.item_bg_even);
                else
                    vi.setBackgroundResource(R.drawable.item_bg);
            }

            if(activity.app.animateList)
                vi.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.list_item_show));
        }
        catch (Exception ex) {
            // Any binding error yields an empty View so the list can still render the remaining
            // rows.
            ex.printStackTrace();
            vi = new View(activity);
        }

        return vi;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the path set during getView, and the checkbox's new checked state decides
        // whether it is added to or removed from the selection.
        String fPath = (String)v.getTag();
        if (((CheckBox)v).isChecked()) {
            activity.app.browser.selectedPaths.add(fPath);
        } else {
            activity.app.browser.selectedPaths.remove(fPath);
        }

        // The clipboard is updated after every selection change so its state matches the new
        // selection.
        activity.app.clipboard.update();

        // The first visible row is stored before refreshList so the list can return to the same
        // scroll spot after every row is rebound.
        activity.app.browser.setScrollPosition(activity.listFragment.listView.getFirstVisiblePosition(), 0);
        activity.listFragment.refreshList();
    }

    static class ViewHolder {
        ImageView icon, play, star, menu;
        TextView name, info, extension;
        CheckBox check;
    }
}
