package com.cyvania.arsen;

/**
 * Records which long task is running, as one of the TYPE_ constants, and the folder it started
 * from; iType 0 means no task.
 */
public class LongLastingTaskState {

	public static final int TYPE_COPY = 1;	
	public static final int TYPE_MOVE = 2;	
	public static final int TYPE_DELETE = 3;	
	public static final int TYPE_ZIP = 4;	
	public static final int TYPE_UNZIP = 5;	
	public static final int TYPE_SEARCH = 6;
	public static final int TYPE_SETTING_WALLPAPER = 7;
	
	public int iType;
	public String strSrcFolder = "";
	public String strZipFileName = ""; // zip + unzip only
	public String strUnzipFolderName = ""; // unzip only
	public String strWallpaperPath = "";
	
	public LongLastingTaskState(){
		reset();
	}
	
	public boolean isOngoing (){
		// Any positive type counts as ongoing.
		return iType>0;
	}
	
	public boolean allowSpectre(){
		// True only for copy and move.
		return iType==TYPE_COPY || iType==TYPE_MOVE;
	}
	
	/**
	 * Clears only the type and source folder; the zip, unzip and wallpaper fields keep their
	 * earlier values.
	 */
	public void reset(){
		iType = 0;
		strSrcFolder = "";
	}	
}
