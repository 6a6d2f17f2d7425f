/*
 * One row of the drawer list: iType picks the row kind, and oCtx carries an ArsenItem for item and
 * storage rows or a String label for the others. Each constructor fills only the fields its row
 * kind needs, and isProperDrawerShortcut checks whether a folder may be offered as a drawer entry.
 */
package com.cyvania.arsen;

import java.io.File;

public class DrawerListElement {

	public int iType = TYPE_ITEM;
	public boolean bFavorite = false;  // For Drawer items only
	public int iParam = 0; // Percents used on Drawer storages
	public String strParam = ""; // Freespace/summary on Drawer storages
	public Object oCtx = null;
	
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_ITEM_STORAGE = 1;
	public static final int TYPE_HEADING = 2;
	public static final int TYPE_NO_ITEMS = 3;
	public static final int TYPE_HEADER = 4;
	
	public DrawerListElement(ArsenItem ai, boolean _bFavorite){
		oCtx = ai;
		iType = TYPE_ITEM;
		bFavorite = _bFavorite;
	}
	
	public DrawerListElement(File f, int _iType, int _iTypeKind, long _lSizeInBytes){
		ArsenItem ai = new ArsenItem(f);
		
		ai.iTypeKind = _iTypeKind;
		// The size is copied only when _iTypeKind is positive.
		if (_iTypeKind>0)
			ai.lSizeInBytes = _lSizeInBytes;
		
		oCtx = ai;
		iType = _iType;
	}
	
	public DrawerListElement(File f, int _iPercentageUsed, String _strFreeSpace, boolean bIsSDCard){
		ArsenItem ai = new ArsenItem(f);
		ai.iTypeKind = bIsSDCard ? ArsenItem.TYPE_KIND_DIR_SD_CARD : ArsenItem.TYPE_KIND_DIR_STORAGE;
		oCtx = ai;
		
		iType = TYPE_ITEM_STORAGE;
		iParam = _iPercentageUsed;
		strParam = _strFreeSpace;
	}
	
	public DrawerListElement(String strMsg, int _iType){
		oCtx = strMsg;
		iType = _iType;
	}
	
	public static boolean isProperDrawerShortcut(File f){
		try {
			// A folder qualifies only if it exists, is a directory, and can be both entered and
			// read; any exception counts as not qualifying.
			if(f.isDirectory() && f.canExecute() && f.canRead() && f.exists())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
