/*
 * Pairs a folder size with the time in milliseconds it was recorded.
 */
package com.cyvania.arsen;

public class FolderSizeStamp {
	public long lUpdateMillis = 0;
	public long lSize = 0;
	
	public FolderSizeStamp(long _lUpdateMillis, long _lSize){
		lUpdateMillis = _lUpdateMillis;
		lSize = _lSize;
	}
}
