/*
 * Maps an ArsenItem icon size code to drawable resource ids and fetches media thumbnails from the
 * platform MediaStore. Each drawable getter returns the small or big variant for ICON_SIZE_SMALL
 * or ICON_SIZE_BIG, and 0 for any other code; ArsenItem.setIcon takes 0 as a reason to leave the
 * view unchanged. The two thumbnail methods look the path up in the external content index by its
 * DATA column to get the row _ID, then ask the matching Thumbnails class for a bitmap. They return
 * null when the file is not indexed, when no bitmap comes back, or when a call throws.
 */
package com.cyvania.arsen;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ArsenItemIcon {
	
	/**
	 * Every getter below follows this pattern. The switch knows only the two size codes, so any
	 * other value yields 0, which is never a valid resource id.
	 */
	public static int getPlayBtn(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.play_btn_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.play_btn_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFolder(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFolderSDCard(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_sd_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_sd_big;
		default:
			break;
		}
		
		return 0;
	}
	
	/**
	 * ArsenItem.setIcon uses this for both the home and the storage directory kinds, which is why
	 * it returns the storage drawables.
	 */
	public static int getFolderHome(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_storage_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_storage_big;
		default:
			break;
		}
		
		return 0;
	}
	public static int getFolderCamera(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_camera_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_camera_big;
		default:
			break;
		}
		
		return 0;
	}
	public static int getFolderDocs(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_docs_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_docs_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFolderDownloads(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_downloads_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_downloads_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFolderMovies(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_movies_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_movies_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFolderMusic(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_music_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_music_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFolderPictures(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_folder_pictures_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_folder_pictures_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFile(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFileArchive(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_archive_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_archive_big;
		default:
			break;
		}
		
		return 0;
	}
	
	public static int getFileVideo(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_video_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_video_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFileImage(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_image_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_image_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFilePDF(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_pdf_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_pdf_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFileSound(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_sound_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_sound_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFileText(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_text_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_text_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFileCalc(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_calc_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_calc_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFilePres(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_pres_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_pres_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	public static int getFileWWW(int iIconSize) {
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			return R.drawable.ic_file_www_small;
		case ArsenItem.ICON_SIZE_BIG:
			return R.drawable.ic_file_www_big;
		default:
			break;
		}
		
		return 0;
	}	
	
	/**
	 * An unknown size code keeps the micro kind set before the switch, so it falls back to the
	 * small thumbnail instead of failing.
	 */
	public static Bitmap getVideoThumbnail(String strVideoPath, int iIconSize, ContentResolver cr) {
		// small icons use micro thumbnails, big icons mini thumbnails
		int iThumbnailKind = MediaStore.Video.Thumbnails.MICRO_KIND;
		
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			iThumbnailKind = MediaStore.Video.Thumbnails.MICRO_KIND;
			break;
		case ArsenItem.ICON_SIZE_BIG:
			iThumbnailKind = MediaStore.Video.Thumbnails.MINI_KIND;
			break;			
		default:
			break;
		}		
		
		Cursor c = null;
		
		try {			
			// The stored path is matched exactly through a bound argument. A path written
			// differently from the indexed one finds no row, and the method returns null.
			c = cr.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		            new String[] { MediaStore.Video.Media._ID },
		            MediaStore.Video.Media.DATA + "=?",
		            new String[] { strVideoPath },
		            null);
			
			// If several rows share the path, only the first one supplies the id.
			if (c != null && c.moveToFirst()) {
	            final int id = c.getInt(
	                c.getColumnIndex(MediaStore.Video.Media._ID));
	            // The cursor is closed before the thumbnail call. The finally block checks
	            // isClosed so the cursor is not closed twice.
	            c.close();
	            // A null bitmap falls through to the final return null, the same result as a
	            // missing row.
	            Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr, id, iThumbnailKind, null);
	            if (b != null) {
	            	return b;
	            }
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		
		return null;
	}
	
	
	/**
	 * Works like getVideoThumbnail but against the Images tables; unknown size codes likewise fall
	 * back to the micro kind.
	 */
	public static Bitmap getImageThumbnail(String strImagePath, int iIconSize, ContentResolver cr) {
		
		// small icons use micro thumbnails, big icons mini thumbnails
		int iThumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
		
		switch (iIconSize) {
		case ArsenItem.ICON_SIZE_SMALL:
			iThumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
			break;
		case ArsenItem.ICON_SIZE_BIG:
			iThumbnailKind = MediaStore.Images.Thumbnails.MINI_KIND;
			break;			
		default:
			break;
		}
		
		Cursor c = null;
 		try {
			c = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            new String[] { MediaStore.Images.Media._ID },
		            MediaStore.Images.Media.DATA + "=?",
		            new String[] { strImagePath },
		            null);
			
			// As with video, only the first row with this DATA path supplies the id.
			if (c != null && c.moveToFirst()) {
	            final int id = c.getInt(
	                c.getColumnIndex(MediaStore.Images.Media._ID));
	            
	            // Here the cursor stays open during getThumbnail. It is closed afterwards, both on
	            // the success return and on the fall-through below.
	            Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(cr, id, iThumbnailKind, null);
	            
	            if (b != null) {
	                c.close();
	                return b;
	            }
			}
			
			if (c != null)
				c.close();
			
			return null;
		} catch (Exception e) {
			// Failures are printed and reported as null, the same result as a missing thumbnail,
			// so callers cannot tell the two cases apart.
			e.printStackTrace();
		}
		
		return null;
	}

}
