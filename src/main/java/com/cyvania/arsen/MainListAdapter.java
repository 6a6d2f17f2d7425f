/*
 * Backs the main file list with the items held in the app's shared list state (afs), building one
 * row per item and keeping row checkboxes in step with the shared set of selected paths. getView
 * fills or reuses a row through a cached view holder, choosing which controls show from the
 * selection, search mode and LLTS state. A checkbox click goes through onClick, which edits the
 * selected set, keeps the scroll position and asks the fragment to redraw, so every row is rebuilt
 * with the new state.
 */
package com.cyvania.arsen;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.io.FilenameUtils;

public class MainListAdapter extends BaseAdapter implements View.OnClickListener
{
    private MainActivity actMain;
    private LayoutInflater mInflater;

    public MainListAdapter(MainActivity act)
    {
        actMain = act;
        mInflater = (LayoutInflater) actMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Every row uses the same layout, so there is one view type, and any recycled row can be
     * handed back for any position.
     */
    @Override
    public int getItemViewType(int i)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getCount()
    {
        return actMain.app.afs.listItems.size();
    }

    /**
     * An index outside the list logs the error and returns a new empty ArsenItem instead of
     * throwing.
     */
    @Override
    public ArsenItem getItem(int i)
    {
        ArsenItem item;
        try {
            item = actMain.app.afs.listItems.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            item = new ArsenItem();
        }
        return item;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Runs only for row checkboxes, whose tag getView sets to the item's path, so the cast and the
     * tag read hold for every click that reaches here.
     */
    @Override
    public void onClick(View view)
    {
        String strSelectedPath = (String) view.getTag();
        CheckBox cbSelect = (CheckBox)view;

        if (cbSelect.isChecked())
            actMain.app.afs.hsSelectedItems.add(strSelectedPath);
        else
            actMain.app.afs.hsSelectedItems.remove(strSelectedPath);

        actMain.app.LLTS.reset();

        // Stores the first visible position before the refresh so the list does not jump back to
        // the top when rows are rebuilt.
        actMain.app.afs.setVisiblePositions(actMain.fragMain.listviewMain.getFirstVisiblePosition(), 0);
        actMain.fragMain.refreshFragment();
    }

    /**
     * Both reads fall back instead of throwing: a missing item becomes an empty ArsenItem, and any
     * other failure returns a blank View so the list keeps drawing.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try {
            ArsenItem ai = new ArsenItem();
            try {
                ai = actMain.app.afs.listItems.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArsenItemHolder holderAI;
            // The holder caches the child views in the row's tag, so findViewById runs only when a
            // row is first inflated, not each time it is reused.
            if (convertView == null) {
                holderAI = new ArsenItemHolder();

                convertView = mInflater.inflate(R.layout.list_element, null);
                holderAI.ivIcon = convertView.findViewById(R.id.element_icon);
                holderAI.ivPlay = convertView.findViewById(R.id.element_play);
                holderAI.ivStar = convertView.findViewById(R.id.element_star);
                holderAI.ivMenu = convertView.findViewById(R.id.element_menu);

                holderAI.cbSelect = convertView.findViewById(R.id.element_check);
                holderAI.cbSelect.setOnClickListener(this);

                holderAI.tvName = convertView.findViewById(R.id.element_name);
                holderAI.tvInfo = convertView.findViewById(R.id.element_info);
                holderAI.tvExt = convertView.findViewById(R.id.element_extension);

                convertView.setTag(holderAI);
            } else
                holderAI = (ArsenItemHolder) convertView.getTag();

            // The checkbox is shown only once a selection exists; rows start selecting through
            // other paths, and the checkbox then stays hidden for unselectable items and in search
            // mode.
            if (!ai.canSelect(actMain.app.bIsRooted) || actMain.app.afs.isSearchMode() || actMain.app.afs.hsSelectedItems.size() <= 0)
                holderAI.cbSelect.setVisibility(View.GONE);
            else {
                // While LLTS is ongoing, only rows in its source folder may change selection; in
                // any other folder the checkbox is hidden.
                if ((actMain.app.LLTS.isOngoing() && !actMain.app.LLTS.strSrcFolder.equals(actMain.app.afs.strCurrentPath)))
                    holderAI.cbSelect.setVisibility(View.GONE);
                else
                    holderAI.cbSelect.setVisibility(View.VISIBLE);
            }

            String strItemName = actMain.app.getItemName(ai);
            if (!actMain.app.setts.bShowFileExtensions && ai.isFile())
                strItemName = FilenameUtils.removeExtension(strItemName);

            holderAI.tvName.setText(Html.fromHtml(strItemName));

            holderAI.ivStar.setVisibility(actMain.app.isFavorite(ai.strPath) ? View.VISIBLE : View.GONE);

            // A true result from setIcon means the icon shows a label, so the extension text is
            // filled in; otherwise it is cleared so a reused row keeps no old text.
            if (ai.setIcon(ArsenItem.ICON_SIZE_SMALL, holderAI.ivIcon))
                holderAI.tvExt.setText(ai.getIconExtention());
            else
                holderAI.tvExt.setText("");

            if (ai.isDirectory()) {
                if (ai.canEnter(actMain.app.bIsRooted))
                    holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.BlackText));
                else
                    holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.GreyText));

                holderAI.tvInfo.setText("");
                holderAI.tvInfo.setVisibility(View.GONE);
            } else {
                if (ai.canSelect(actMain.app.bIsRooted))
                    holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.BlackText));
                else
                    holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.GreyText));

                String strLastMod = "";
                // Only timestamps above this fixed threshold get a date; smaller values leave the
                // date blank.
                if (ai.lLastModified > 946681200473L)
                    strLastMod = ai.getLastModified(actMain.app);

                // The bullet appears only when both parts exist: a size with a date gives "size •
                // date", a zero size with a date gives just the date, and neither hides the info
                // line.
                String strInfo = (ai.lSizeInBytes > 0 ? ai.getSize(actMain.app) : "") +
                        (strLastMod.length() > 0 && (ai.lSizeInBytes > 0) ? " \u2022 " : "") +
                        strLastMod;

                if (strInfo.length() > 0) {
                    holderAI.tvInfo.setText(strInfo);
                    holderAI.tvInfo.setVisibility(View.VISIBLE);
                } else
                    holderAI.tvInfo.setVisibility(View.GONE);
            }

            boolean bIsSelected = actMain.app.afs.isSelected(ai.strPath);
            holderAI.cbSelect.setChecked(bIsSelected);
            holderAI.cbSelect.setTag(ai.strPath);

            // The per-item menu is hidden while any item is selected, so it cannot act on one item
            // in the middle of a selection.
            if (actMain.app.afs.hsSelectedItems.size() > 0)
                holderAI.ivMenu.setVisibility(View.GONE);
            else {
                holderAI.ivMenu.setVisibility(View.VISIBLE);

                // Without focus the menu icon does not take over focus from the list row, so taps
                // on the rest of the row still reach the list.
                holderAI.ivMenu.setFocusable(false);
                holderAI.ivMenu.setFocusableInTouchMode(false);
                holderAI.ivMenu.setClickable(true);
                final ArsenItem aiFinal = ai;
                holderAI.ivMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArsenDialog ad = new ArsenDialog(actMain.app, actMain);
                        ad.getElementMenu(aiFinal);
                    }
                });
            }

            // Hidden first on every bind so a reused row never keeps the play mark from a video.
            holderAI.ivPlay.setVisibility(View.GONE);
            if (ai.isFile() && actMain.app.setts.bShowThumbnails) {
                // Images get no play overlay (null), while videos pass ivPlay so the loader can
                // show it over the thumbnail.
                if (ai.possibleImageThumb())
                    actMain.app.iconLoader.setIcon(ai, holderAI.ivIcon, null, holderAI.tvExt, ArsenItem.ICON_SIZE_SMALL, actMain);
                else if (ai.possibleVideoThumb())
                    actMain.app.iconLoader.setIcon(ai, holderAI.ivIcon, holderAI.ivPlay, holderAI.tvExt, ArsenItem.ICON_SIZE_SMALL, actMain);
            }

            if (bIsSelected)
                convertView.setBackgroundColor(actMain.app.getResColor(R.color.AccentSelected));
            else {
                // Unselected rows alternate backgrounds by position: position 4 gets item_bg_even
                // and position 3 gets item_bg.
                if ((position % 2) == 0)
                    convertView.setBackgroundResource(R.drawable.item_bg_even);
                else
                    convertView.setBackgroundResource(R.drawable.item_bg);
            }

            if (actMain.app.bShowAnimations) {
                Animation animation = AnimationUtils.loadAnimation(actMain, R.anim.list_item_show);
                convertView.startAnimation(animation);
            }

            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            return new View(actMain);
        }
    }

    static class ArsenItemHolder {
        ImageView ivIcon;
        ImageView ivStar;
        ImageView ivPlay;
        TextView tvName;
        ImageView ivMenu;
        CheckBox cbSelect;
        TextView tvInfo;
        TextView tvExt;
    }
}
