/*
 * Shows the current folder's listItems from actMain.app.afs as a grid of single-layout cells, and
 * serves as click listener for each cell's selection checkbox. getView fills a cell from its
 * ArsenItem: name, icon, favorite star, text color by access, the checkbox or the menu button
 * depending on whether anything is selected, a thumbnail through the shared icon loader, and a
 * highlight for selected paths. A checkbox click adds or removes its path in hsSelectedItems,
 * resets the long task state, saves the scroll position and refreshes the fragment so every cell
 * is rebuilt in the new selection mode.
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

public class MainGridAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private MainActivity actMain;
	
	public MainGridAdapter (MainActivity _actMain){
		actMain = _actMain;
		mInflater = (LayoutInflater) actMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getCount() {
		return actMain.app.afs.listItems.size();
	}

	@Override
	public ArsenItem getItem(int position) {
		ArsenItem item = null;
		try {
			item = actMain.app.afs.listItems.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			// An out-of-range position yields an empty ArsenItem instead of an exception.
			item = new ArsenItem();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public void onClick(View v) {		
		// getView sets the tag to the cell's current path on every bind, so a recycled checkbox
		// names the item it shows now.
		String strSelectedPath = (String) v.getTag();
		CheckBox cbSelect = (CheckBox)v;
		if(cbSelect.isChecked())
			actMain.app.afs.hsSelectedItems.add(strSelectedPath);
		else
			actMain.app.afs.hsSelectedItems.remove(strSelectedPath);	
		
		// Any selection change clears the long task state, so the source folder of an earlier task
		// no longer hides checkboxes.
		actMain.app.LLTS.reset();
		// Saves the first visible position and its offset before the refresh so the grid can
		// return to the same scroll spot.
		actMain.app.afs.setVisiblePositions(	
				actMain.fragMain.gridviewMain.getFirstVisiblePosition(),
				actMain.fragMain.getGridFromTop());				
		actMain.fragMain.refreshFragment();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts from an empty item so a failed lookup still yields a blank cell.
		ArsenItem ai = new ArsenItem();
		try {
			ai = actMain.app.afs.listItems.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArsenItemHolder holderAI;
		if (convertView == null) { 
			holderAI = new ArsenItemHolder();
			convertView = mInflater.inflate(R.layout.grid_element, null);
			holderAI.ivIcon = convertView.findViewById(R.id.grid_icon);
			holderAI.ivPlay = convertView.findViewById(R.id.grid_play);		
			holderAI.ivStar = convertView.findViewById(R.id.grid_star);
			holderAI.cbSelect = convertView.findViewById(R.id.grid_check);			
			// The adapter is attached as listener once per new cell; recycled cells keep it.
			holderAI.cbSelect.setOnClickListener(this);
			holderAI.ivMenu = convertView.findViewById(R.id.grid_menu);			
			holderAI.ivMenuGrad = convertView.findViewById(R.id.grid_menu_grad);
			holderAI.tvName = convertView.findViewById(R.id.grid_name);
			holderAI.tvExt = convertView.findViewById(R.id.grid_extension);
			convertView.setTag(holderAI);
		} else { 
			holderAI = (ArsenItemHolder) convertView.getTag();
		}		
		
		// Show/hide checkboxes (always hidden in search mode)
		boolean bIsSelected = false;		
		// Checkboxes appear only in selection mode, that is, when at least one item is selected;
		// with nothing selected the menu button appears instead.
		if (ai.canSelect(actMain.app.bIsRooted) && 
				!actMain.app.afs.isSearchMode() &&
				actMain.app.afs.hsSelectedItems.size()>0 ){
			// While a long task is ongoing, checkboxes are hidden in every folder except its
			// source folder, e.g. after a copy starts in one folder and the user browses to
			// another.
			if (actMain.app.LLTS.isOngoing() && !actMain.app.LLTS.strSrcFolder.equals(actMain.app.afs.strCurrentPath))
				holderAI.cbSelect.setVisibility(View.GONE);
			else
				holderAI.cbSelect.setVisibility(View.VISIBLE);
		}
		else
			holderAI.cbSelect.setVisibility(View.GONE);
		
		String strItemName = actMain.app.getItemName(ai);
		if (!actMain.app.setts.bShowFileExtensions && ai.isFile())
			strItemName = FilenameUtils.removeExtension(strItemName);
		// The name is parsed as HTML, so markup in the text from getItemName is rendered rather
		// than shown literally.
		holderAI.tvName.setText(Html.fromHtml(strItemName));
		
		holderAI.ivStar.setVisibility((actMain.app.isFavorite(ai.strPath) ? View.VISIBLE : View.GONE));
		if (ai.setIcon(ArsenItem.ICON_SIZE_BIG, holderAI.ivIcon))
			holderAI.tvExt.setText(ai.getIconExtention());
		else
			holderAI.tvExt.setText("");
	
		// Grey text for non-accessable items
		if (ai.isDirectory()){
			// Folders turn grey when they cannot be entered, files when they cannot be selected.
			if(ai.canEnter(actMain.app.bIsRooted))
				holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.BlackText));
			else
				holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.GreyText));
		}
		else{
			if(ai.canSelect(actMain.app.bIsRooted))
				holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.BlackText));
			else
				holderAI.tvName.setTextColor(actMain.app.getResColor(R.color.GreyText));
		}
		
		bIsSelected = actMain.app.afs.isSelected(ai.strPath);
		holderAI.cbSelect.setChecked(bIsSelected);
		// The tag carries this cell's path to onClick.
		holderAI.cbSelect.setTag(ai.strPath);
		
		if (actMain.app.afs.hsSelectedItems.size()<=0){
			holderAI.ivMenu.setVisibility(View.VISIBLE);
	    	holderAI.ivMenuGrad.setVisibility(View.VISIBLE);
	    	holderAI.ivMenu.setFocusable(false);
	    	holderAI.ivMenu.setFocusableInTouchMode(false);
	    	holderAI.ivMenu.setClickable(true);	    	
	    	// A final copy is needed by the anonymous listener, which is replaced on each bind so
	    	// it always opens the menu for this cell's item.
	    	final ArsenItem aiFinal = ai; 
	    	holderAI.ivMenu.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ArsenDialog ad = new ArsenDialog(actMain.app, actMain);			
		    		ad.getElementMenu(aiFinal);
			}});	    		    	
		}
		else
		{
			holderAI.ivMenu.setVisibility(View.GONE);
			holderAI.ivMenuGrad.setVisibility(View.GONE);
		}
		
		// The play overlay is hidden on each bind and shown again only by the loader for video
		// thumbnails.
		holderAI.ivPlay.setVisibility(View.GONE);		
		if(ai.isFile()) {		
			if (actMain.app.setts.bShowThumbnails){		
				if (ai.possibleImageThumb())
					actMain.app.iconLoader.setIcon(ai, holderAI.ivIcon, null, holderAI.tvExt, ArsenItem.ICON_SIZE_BIG, actMain);
				else if (ai.possibleVideoThumb())
					actMain.app.iconLoader.setIcon( ai, 
													holderAI.ivIcon, 
													holderAI.ivPlay, 
													holderAI.tvExt, 
													ArsenItem.ICON_SIZE_BIG, 
													actMain);
			}
		}
		
		if (bIsSelected)
			convertView.setBackgroundColor(actMain.app.getResColor(R.color.AccentSelected));
		else
			convertView.setBackground(null);
		
		// Animation
		if (actMain.app.bShowAnimations){
			// When enabled, the animation runs on every bind, including recycled cells while
			// scrolling.
			Animation animation = AnimationUtils.loadAnimation(actMain, R.anim.grid_item_show);
			convertView.startAnimation(animation);
		}		
		return convertView;
	}

	// HOLDER (BUFFER) FOR GRID VIEW
	static class ArsenItemHolder {
	  TextView  tvName;
	  TextView  tvExt;
	  ImageView ivIcon;
	  ImageView ivPlay;
	  ImageView ivStar;
	  CheckBox  cbSelect;
	  ImageView ivMenu;
	  ImageView ivMenuGrad;
	}	
}
