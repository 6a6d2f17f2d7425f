/*
 * Feeds a navigation drawer list from the shared actMain.app.listDrawer, turning each
 * DrawerListElement into one of five row layouts chosen by its iType. getItemViewType and
 * getViewTypeCount let the list hand back a recycled view only for a row of the same type, so the
 * cast of convertView.getTag() to the matching holder in getView relies on that pairing. Only item
 * and storage rows are clickable. getView highlights the row whose path equals the current folder
 * path, and for item rows may pass the icon to the shared icon loader for a thumbnail. A failure
 * while building a row is caught and an empty View is returned instead.
 */
package com.cyvania.arsen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DrawerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private MainActivity actMain;
	
	public DrawerListAdapter (MainActivity _actMain){
		actMain = _actMain;
		// The inflater is fetched once from the activity and reused for every row.
		mInflater = (LayoutInflater) actMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// Falls back to TYPE_ITEM when the lookup throws, for example for a position past the end
		// after the list shrank.
		int iType = DrawerListElement.TYPE_ITEM;
		try {
			iType = actMain.app.listDrawer.get(position).iType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the five TYPE_ constants in DrawerListElement, 0 through 4, because
		// getItemViewType returns those values and the list needs them to lie between 0 and count
		// minus one.
		return 5;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, so headings, the header and
		// the no-items message are not clickable.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Starts false so that a failed lookup leaves the row disabled.
		boolean bEnabled = false;
		try {
			bEnabled = actMain.app.listDrawer.get(position).iType==DrawerListElement.TYPE_ITEM ||
			           actMain.app.listDrawer.get(position).iType==DrawerListElement.TYPE_ITEM_STORAGE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bEnabled;
	}
	
	@Override
	public int getCount() {
		return actMain.app.listDrawer.size();
	}

	@Override
	public DrawerListElement getItem(int position) {
		return actMain.app.listDrawer.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows are inserted or removed above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vMain = null;
		try {	
			// Applies the language choice before any text for the row is resolved, passing true
			// only when the setting is LANG_ENGLISH.
			actMain.app.setLangEnglishOrDefault(actMain.app.setts.iLanguage==ArsenSettings.LANG_ENGLISH);
			
			DrawerListElement dle = actMain.app.listDrawer.get(position);			
			
			ArsenItem ai = null;
			// Only item and storage rows carry an ArsenItem in oCtx; headings carry a String, so
			// the cast is limited to these two types.
			if (dle.iType==DrawerListElement.TYPE_ITEM_STORAGE || dle.iType==DrawerListElement.TYPE_ITEM)			
				ai = (ArsenItem) dle.oCtx;
			
			HolderItem holderItem = null;
			HolderItemStorage holderItemStorage = null;
			HolderHeading holderHeading = null;
			HolderHeader holderHeader = null;
			HolderNoItems holderNoItems = null;
			
			boolean bIsSelected = false;
			
			switch (dle.iType){
			
				case DrawerListElement.TYPE_ITEM_STORAGE:
					if (convertView == null) {
						holderItemStorage = new HolderItemStorage();
						convertView = mInflater.inflate(R.layout.drawer_item_storage, null);
						holderItemStorage.tvName = convertView.findViewById(R.id.drawer_item_s_name);
						holderItemStorage.ivIcon = convertView.findViewById(R.id.drawer_item_s_icon);
						holderItemStorage.tvSpace = convertView.findViewById(R.id.drawer_item_s_space);
						holderItemStorage.progressUsedSpace = convertView.findViewById(R.id.drawer_item_s_usage_progress);
						// Storing the holder in the tag lets a recycled view reuse its child views
						// without searching for them again.
						convertView.setTag(holderItemStorage);
					} else {
						holderItemStorage = (HolderItemStorage) convertView.getTag();
					}
					
					// A storage row is highlighted when its root path equals the folder now shown.
					bIsSelected = ai.strPath.equals(actMain.app.afs.strCurrentPath);
					holderItemStorage.tvName.setText(actMain.app.getNameForDrawer(ai));
					ai.setIcon(ArsenItem.ICON_SIZE_SMALL, holderItemStorage.ivIcon);
					// strParam and iParam come from the storage constructor of DrawerListElement:
					// the free-space text and the used percentage for the bar.
					holderItemStorage.tvSpace.setText(dle.strParam);
					holderItemStorage.progressUsedSpace.setProgress(dle.iParam);
					
					break;
					
				case DrawerListElement.TYPE_ITEM:					
					if (convertView == null) {
						holderItem = new HolderItem();
						convertView = mInflater.inflate(R.layout.drawer_item, null);
						holderItem.tvName = convertView.findViewById(R.id.drawer_item_name);
						holderItem.tvExt = convertView.findViewById(R.id.drawer_item_extension);
						holderItem.ivIcon = convertView.findViewById(R.id.drawer_item_icon);
						holderItem.ivPlay = convertView.findViewById(R.id.drawer_item_play);
						holderItem.tvSize = convertView.findViewById(R.id.drawer_item_size);
						convertView.setTag(holderItem);
					} else {
						holderItem = (HolderItem) convertView.getTag();
					}
										
					bIsSelected = ai.strPath.equals(actMain.app.afs.strCurrentPath);
					holderItem.tvName.setText(actMain.app.getNameForDrawer(ai));
					// When setIcon reports true the extension text is shown; otherwise it is
					// cleared, since a recycled row may still hold an earlier value.
					if(ai.setIcon(ArsenItem.ICON_SIZE_SMALL, holderItem.ivIcon))
						holderItem.tvExt.setText(ai.getIconExtention());
					else
						holderItem.tvExt.setText("");
					
					// Size is shown only for items with a type kind
					if(ai.hasTypeKind()) {
						// Visibility is set in both branches because the recycled view may come
						// from a row that hid the size.
						holderItem.tvSize.setVisibility(View.VISIBLE);
						// A size of zero or less shows the no_items text instead of a formatted
						// size.
						if(ai.lSizeInBytes > 0)
							holderItem.tvSize.setText(ai.getSize(actMain.app));
						else
							holderItem.tvSize.setText(R.string.no_items);
					}
					else
						holderItem.tvSize.setVisibility(View.GONE);
					
					break;					
					
				case DrawerListElement.TYPE_HEADING:
					if (convertView == null) {
						holderHeading = new HolderHeading();
						convertView = mInflater.inflate(R.layout.drawer_heading, null);
						holderHeading.tvName = convertView.findViewById(R.id.drawer_heading_name);
						convertView.setTag(holderHeading);
					} else {
						holderHeading = (HolderHeading) convertView.getTag();
					}
					
					// Heading rows hold their label text in oCtx.
					holderHeading.tvName.setText((String)dle.oCtx);
					
					break;
					
				case DrawerListElement.TYPE_NO_ITEMS:
					
					if (convertView == null) {
						holderNoItems = new HolderNoItems();
						convertView = mInflater.inflate(R.layout.drawer_no_items, null);
						holderNoItems.tvName = convertView.findViewById(R.id.drawer_no_item_txt);
						convertView.setTag(holderNoItems);
					} else {
						holderNoItems = (HolderNoItems) convertView.getTag();
					}
					
					// No-items rows ignore oCtx and show the fixed no_items string.
					holderNoItems.tvName.setText(R.string.no_items);
					
					break;	
					
				case DrawerListElement.TYPE_HEADER:					
					if (convertView == null) {
						holderHeader = new HolderHeader();
						convertView = mInflater.inflate(R.layout.drawer_header, null);
						// The header layout has no views to fill, so its holder is empty and only
						// marks the tag.
						convertView.setTag(holderHeader);
					} else {
						holderHeader = (HolderHeader) convertView.getTag();
					}
					break;			
			}
			
			// Common block for items with thumbnails
			if (dle.iType == DrawerListElement.TYPE_ITEM) {
				// Runs after the switch so the generic icon set above shows first and is later
				// replaced by the loader if a thumbnail arrives; the play overlay is hidden here
				// and made visible again only by the loader for video thumbnails.
				if(actMain.app.setts.bShowThumbnails) {
					holderItem.ivPlay.setVisibility(View.GONE);
					if (ai.isFile()) {
						if (ai.possibleImageThumb())
							actMain.app.iconLoader.setIcon(ai, holderItem.ivIcon, null, holderItem.tvExt, ArsenItem.ICON_SIZE_SMALL, actMain);
						else if (ai.possibleVideoThumb())
							actMain.app.iconLoader.setIcon( ai,
															holderItem.ivIcon,
															holderItem.ivPlay,
															holderItem.tvExt,
															ArsenItem.ICON_SIZE_SMALL,
															actMain);
					}
				}
			}
		
			// Set selection
			if (bIsSelected) 
				convertView.setBackgroundColor(actMain.app.getResColor(R.color.SelectedItem));
			else 
				convertView.setBackgroundResource(R.drawable.drawer_item_bg);
			
			// Headings, the header and the no-items row never set bIsSelected, so they always get
			// the default background.
			vMain = convertView;
		} catch (Exception e) {
			e.printStackTrace();
			// A blank View keeps the list working when any step above throws, for example a cast
			// failing on a tag of another holder type.
			vMain = new View(actMain);
		}
				
		return vMain;
	}
	
	
	// HOLDER (BUFFER) FOR LIST VIEW
	static class HolderHeader {
	  
	}
	
	static class HolderHeading {
	  TextView tvName;
	}
	
	/**
	 * Child views of a TYPE_ITEM row; ivPlay is the overlay the icon loader shows for video
	 * thumbnails.
	 */
	static class HolderItem {	  
	  TextView  tvName;
	  TextView  tvExt;
	  ImageView ivIcon;
	  ImageView ivPlay;
	  TextView  tvSize;
	}
	
	/**
	 * Child views of a storage row, with the used-space bar filled from iParam.
	 */
	static class HolderItemStorage {	  
	  TextView tvName;
	  ImageView ivIcon;
	  TextView tvSpace;
	  ProgressBar progressUsedSpace;
	}
	
	static class HolderNoItems {
	  TextView tvName;
    }
	
	static class HolderInfo {
	  TextView tvName;
    }	
}
