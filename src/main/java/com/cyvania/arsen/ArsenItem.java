/*
 * Describes one file-system entry for listing. The type, name, path, size, timestamp and
 * permission flags are copied once from a java.io.File by initFromFile and are then read from
 * public fields without being refreshed. The extension tests run case-insensitive regexes over the
 * suffix that ArsenFileSystem.getFileExt returns, and setIcon chains those tests to pick a
 * drawable from ArsenItemIcon for a given icon size. Size, date and permission text is built on
 * demand; size and date go through helpers on the ArsenApp passed in. Directories always report an
 * empty extension, so every extension test is false for them.
 */
package com.cyvania.arsen;

import android.widget.ImageView;

import java.io.File;

public class ArsenItem {
	/**
	 * Values for iType. An item built from a name alone keeps TYPE_UNKNOWN, and setIcon then gives
	 * it a file icon but returns false.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_DIR = 1;
	public static final int TYPE_FILE = 2;	
	
	/**
	 * Values for iTypeKind, which select the special folder icons in setIcon. 0 means none, and
	 * hasTypeKind relies on that.
	 */
	public static final int TYPE_KIND_UNKNOWN = 0;
	public static final int TYPE_KIND_DIR_HOME = 1;
	public static final int TYPE_KIND_DIR_STORAGE = 2;
	public static final int TYPE_KIND_DIR_CAMERA = 3;
	public static final int TYPE_KIND_DIR_DOCUMENTS = 4;
	public static final int TYPE_KIND_DIR_DOWNLOADS = 5;
	public static final int TYPE_KIND_DIR_MOVIES = 6;
	public static final int TYPE_KIND_DIR_MUSIC = 7;
	public static final int TYPE_KIND_DIR_PICTURES = 8;
	public static final int TYPE_KIND_DIR_SD_CARD = 9;

	/**
	 * Size codes passed to ArsenItemIcon. For any other value its drawable getters return 0.
	 */
	public static final int ICON_SIZE_SMALL = 1;
	public static final int ICON_SIZE_BIG = 2;

	public int iType = TYPE_UNKNOWN;
	public int iTypeKind = TYPE_KIND_UNKNOWN;
	public String strName = "";
	public String strPath = "";
	public long lSizeInBytes = 0;
	public long lLastModified = 0;
	public boolean bCanExecute = false;
	public boolean bCanRead = false;
	public boolean bCanWrite = false;
	
	public ArsenItem() {}
	public ArsenItem(File f) {
		initFromFile(f);
	}
	public ArsenItem(String name) {
		strName = name;
	}
	/**
	 * Builds a favourite. All fields come from the file at fav_path, then strName is replaced by
	 * the display name, so it can differ from the name on disk.
	 */
	public ArsenItem(String fav_path, String fav_name) {
		File f = new File(fav_path);
		initFromFile(f);
		strName = fav_name;
	}

	/**
	 * The whole extension must match, ignoring case, so "photo.JPG" qualifies and "x.jpg.bak" does
	 * not. This list is not the same as isExtImage: it adds webp and leaves out psd, svg and
	 * others. Any exception is printed and the result is false.
	 */
	public boolean possibleImageThumb() {
		try {			
			return this.getExtention().matches("(?i)(jpg|jpeg|gif|png|bmp|webp|tif|tiff)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean possibleVideoThumb() {
		try {			
			return this.getExtention().matches("(?i)(3gp|mp4|ts|webm|mkv|avi|mov|mpg)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	/**
	 * Picks the largest unit in which the value is under 1024 and formats it with
	 * ctx._nt.getCuteDouble. The second argument is 2 below 10, 1 below 100, and 0 otherwise.
	 * Example: 1536 bytes gives kb 1.5, so the result is getCuteDouble(1.5, 2) + " kB". Exactly
	 * 1048576 gives kb 1024, which is not below 1024, so the MB branch runs with mb 1. Zero or
	 * negative sizes show "-".
	 */
	public static String getSize(long size, ArsenApp ctx)
    {
		String s = "";
		double kb = (size / 1024d);
        double mb = (size / 1048576d);
        double gb = (size / 1073741824d);
		
		if (size <= 0) {
			s = "-";
		}
		else if (size < 1024) {
			s = size + " B";
		}
        else if (kb < 1024)
        {
    		if (kb < 10) {   			    			
    		    s = ctx._nt.getCuteDouble(kb, 2) + " kB";    		    
    		}
    		else if (kb < 100) {   			    			
    		    s = ctx._nt.getCuteDouble(kb, 1) + " kB";    		    
    		}
    		else {
    		    s = ctx._nt.getCuteDouble(kb, 0) + " kB";    		    
    		}
        }
        else if (mb < 1024)
        {
    		if (mb < 10) {   			    			
    		    s = ctx._nt.getCuteDouble(mb, 2) + " MB";    		    
    		}
    		else if (mb < 100) {   			    			
    		    s = ctx._nt.getCuteDouble(mb, 1) + " MB";    		    
    		}
    		else {
    		    s = ctx._nt.getCuteDouble(mb, 0) + " MB";    		    
    		}
        }
        else // >= 1 GB
        {
    		if (gb < 10) {   			    			
    		    s = ctx._nt.getCuteDouble(gb, 2) + " GB";    		    
    		}
    		else if (gb < 100) {   			    			
    		    s = ctx._nt.getCuteDouble(gb, 1) + " GB";    		    
    		}
    		else {
    		    s = ctx._nt.getCuteDouble(gb, 0) + " GB";    		    
    		}
        }
    	
    	return s;
    }	

	
	/**
	 * Directories are matched by iTypeKind, and home and storage share one icon. Every other item,
	 * including unknown types, goes through the extension tests in order: the first match wins and
	 * the plain file icon is the fallback. A resource id of 0, which comes from an unrecognized
	 * size, leaves v untouched. The return value says whether the item is a file, not whether an
	 * icon was set.
	 */
	public boolean setIcon(int iIconSize, ImageView v) {
		int res_id = 0;		
		if (isDirectory()) {			
			if (iTypeKind == TYPE_KIND_DIR_HOME || iTypeKind == TYPE_KIND_DIR_STORAGE)
				res_id = ArsenItemIcon.getFolderHome(iIconSize);                   				
            else if (iTypeKind == TYPE_KIND_DIR_SD_CARD)
            	res_id = ArsenItemIcon.getFolderSDCard(iIconSize);
            else if (iTypeKind == TYPE_KIND_DIR_CAMERA)
            	res_id = ArsenItemIcon.getFolderCamera(iIconSize);                    					
            else if (iTypeKind == TYPE_KIND_DIR_DOCUMENTS)
            	res_id = ArsenItemIcon.getFolderDocs(iIconSize);
            else if (iTypeKind == TYPE_KIND_DIR_DOWNLOADS)
            	res_id = ArsenItemIcon.getFolderDownloads(iIconSize);
            else if (iTypeKind == TYPE_KIND_DIR_MOVIES)
            	res_id = ArsenItemIcon.getFolderMovies(iIconSize);
            else if (iTypeKind == TYPE_KIND_DIR_MUSIC)
            	res_id = ArsenItemIcon.getFolderMusic(iIconSize);
            else if (iTypeKind == TYPE_KIND_DIR_PICTURES)
            	res_id = ArsenItemIcon.getFolderPictures(iIconSize);
            else {
            	res_id = ArsenItemIcon.getFolder(iIconSize);                                		
            }					
		}			
		else
		{
			if (isExtArchive())				
				res_id = ArsenItemIcon.getFileArchive(iIconSize);
			else if (isExtVideo())				
				res_id = ArsenItemIcon.getFileVideo(iIconSize);
			else if (isExtImage())				
				res_id = ArsenItemIcon.getFileImage(iIconSize);				
			else if (this.isExtPDF())				
				res_id = ArsenItemIcon.getFilePDF(iIconSize);
			else if (this.isExtSound())				
				res_id = ArsenItemIcon.getFileSound(iIconSize);				
			else if (this.isExtText())				
				res_id = ArsenItemIcon.getFileText(iIconSize);				
			else if (this.isExtCalc())				
				res_id = ArsenItemIcon.getFileCalc(iIconSize);		
			else if (this.isExtPres())				
				res_id = ArsenItemIcon.getFilePres(iIconSize);
			else if (this.isExtWWW())				
				res_id = ArsenItemIcon.getFileWWW(iIconSize);
			else
				res_id = ArsenItemIcon.getFile(iIconSize);								
		}
		
		if (res_id > 0) {
			v.setImageResource(res_id);			
		}
		
		return isFile();
	}
	
	public boolean isExtWWW() {
		try {			
			return this.getExtention().matches("(?i)(htm|html|php|js|css|xhtml)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtPres() {
		try {			
			return this.getExtention().matches("(?i)(ppt|pptx|pps|odp)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtCalc() {
		try {			
			return this.getExtention().matches("(?i)(xls|xlsx|ods|xlr)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtText() {
		try {			
			return this.getExtention().matches("(?i)(doc|docx|rtf|odt|txt)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtSound() {
		try {			
			return this.getExtention().matches("(?i)(mp3|wav|wma|mid|m4a|m3u|mpa|ra|aif|iff)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtPDF() {
		try {			
			return this.getExtention().matches("(?i)(pdf)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtImage() {
		try {			
			return this.getExtention().matches("(?i)(jpg|jpeg|tif|tiff|gif|png|bmp|psd|ai|eps|ps|svg)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtVideo() {
		try {			
			return this.getExtention().matches("(?i)(wmv|avi|mpg|mov|mp4|mpeg|flv|rm|swf|vob)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	public boolean isExtArchive() {
		try {			
			return this.getExtention().matches("(?i)(zip|zipx|rar|gz)");
		} catch (Exception e) {			
			e.printStackTrace();			
		}		
		return false;
	}
	
	/**
	 * Short badge text: the extension in upper case when it has at most 4 characters, so "jpeg"
	 * gives "JPEG" and "xhtml" gives "". Directories give "".
	 */
	String getIconExtention() {
		String s = "";
		
		if ( !isDirectory() ) {
			String strExt = ArsenFileSystem.getFileExt(strPath);
			if (strExt.length() <= 4)
				s = strExt.toUpperCase();		
		}
		
		return s;
	}
	
	/**
	 * Returning "" for directories is what stops every extension regex from matching them.
	 */
	String getExtention() {
		if (isDirectory())
			return "";
		else
			return ArsenFileSystem.getFileExt(strPath);
	}
	
	String getSize(ArsenApp ctx) {
		return getSize(lSizeInBytes, ctx);
	}
	
	/**
	 * Always three letters. For example, readable and writable but not executable gives "RW-".
	 */
	String getPermissions() {
		return (bCanRead ? "R" : "-") + (bCanWrite ? "W" : "-") + (bCanExecute ? "X" : "-");
	}
	
	public boolean hasTypeKind() {
		return (iTypeKind > 0);
	}
	
	public boolean isDirectory() {
		return (iType  == TYPE_DIR);
	}
	
	public boolean isFile() {
		return (iType  == TYPE_FILE);
	}
	
	public boolean exists() {
		File f = new File(strPath);
		return f.exists();
	}
	
	/**
	 * 0 is treated as unknown and gives "". Otherwise the smart date text from ctx._dt has its
	 * first letter raised to upper case by ctx._tt.
	 */
	public String getLastModified(ArsenApp ctx) {		
		return  lLastModified > 0 ? ctx._tt.getFirstUpper(ctx._dt.getSmartDT(lLastModified, true)) : "";
	}
	
	/**
	 * Rooted mode allows anything, even files. Otherwise the item must be a directory with both
	 * the read and execute flags as they were captured at construction.
	 */
	public boolean canEnter(boolean rooted) {
		if (rooted)
			return true;
		else
			return isDirectory() && bCanRead && bCanExecute;
	}
	
	/**
	 * Unlike canEnter, this checks the disk at call time, in the order exists, is a directory,
	 * readable, executable. Any exception counts as not enterable.
	 */
	public static boolean canEnterDir(boolean rooted, String dir) {
		try {
			File f = new File(dir);
			
			if (rooted)
				return true;
			
			if ( !f.exists() )
				return false;
			else if ( !f.isDirectory() )
				return false;
			else if ( !f.canRead() )
				return false;
			else if ( !f.canExecute() )
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Files need only read access. Directories also need execute, the same rule canEnter uses.
	 */
	public boolean canSelect(boolean rooted) {
		
		if (rooted)
			return true;
			
		if (isDirectory())
			return (bCanRead && bCanExecute);
		else
			return bCanRead;
	}
	
	/**
	 * Copies the File state once, so later changes on disk are not seen until a new item is built.
	 * If a call throws, the fields already set keep their values and the rest keep their defaults.
	 */
	void initFromFile(File f) {
		try {			
			if (f.isDirectory())
				iType  = TYPE_DIR;
			else if (f.isFile())
				iType  = TYPE_FILE;
			else if (f.isFile())
				iType  = TYPE_UNKNOWN;
			
			strName = f.getName();
			strPath = f.getPath();
			lLastModified = f.lastModified();
			lSizeInBytes = f.length();
			bCanExecute = f.canExecute();
			bCanRead = f.canRead();
			bCanWrite = f.canWrite();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
