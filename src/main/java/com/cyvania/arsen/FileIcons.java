/*
 * Maps a size code to a drawable resource id for each kind of folder or file icon, and looks up
 * MediaStore thumbnails for image and video paths. Every icon getter takes the same size code: 1
 * gives the small drawable, 2 the big one, and any other value gives 0. FileInfo.setIcon treats 0
 * as "set no image". The two thumbnail methods find the path's row id in the external MediaStore
 * table and then ask MediaStore for a thumbnail of that id. They return null when the path is not
 * indexed, no thumbnail comes back, or an exception occurs.
 */
package com.cyvania.arsen;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class FileIcons
{
    // size: 1 = small, 2 = big
    public static int getFolderIcon(int size) {
        // Stays 0 when size is neither 1 nor 2; an unknown size is not an error, it just yields no
        // resource.
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_small;
                break;
            case 2:
                res = R.drawable.ic_folder_big;
                break;
        }
        return res;
    }

    /**
     * FileInfo.setIcon picks this for directories whose category is 9.
     */
    public static int getSdFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_sd_small;
                break;
            case 2:
                res = R.drawable.ic_folder_sd_big;
                break;
        }
        return res;
    }

    /**
     * FileInfo.setIcon shares this icon between folder categories 1 and 2.
     */
    public static int getStorageFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_storage_small;
                break;
            case 2:
                res = R.drawable.ic_folder_storage_big;
                break;
        }
        return res;
    }

    public static int getCameraFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_camera_small;
                break;
            case 2:
                res = R.drawable.ic_folder_camera_big;
                break;
        }
        return res;
    }

    public static int getDocsFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_docs_small;
                break;
            case 2:
                res = R.drawable.ic_folder_docs_big;
                break;
        }
        return res;
    }

    public static int getDownloadsFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_downloads_small;
                break;
            case 2:
                res = R.drawable.ic_folder_downloads_big;
                break;
        }
        return res;
    }

    public static int getMoviesFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_movies_small;
                break;
            case 2:
                res = R.drawable.ic_folder_movies_big;
                break;
        }
        return res;
    }

    public static int getMusicFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_music_small;
                break;
            case 2:
                res = R.drawable.ic_folder_music_big;
                break;
        }
        return res;
    }

    public static int getPicturesFolderIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_folder_pictures_small;
                break;
            case 2:
                res = R.drawable.ic_folder_pictures_big;
                break;
        }
        return res;
    }

    /**
     * Fallback for non-directories whose extension matches none of the type tests in
     * FileInfo.setIcon.
     */
    public static int getGenericIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_small;
                break;
            case 2:
                res = R.drawable.ic_file_big;
                break;
        }
        return res;
    }

    public static int getArchiveIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_archive_small;
                break;
            case 2:
                res = R.drawable.ic_file_archive_big;
                break;
        }
        return res;
    }

    public static int getVideoIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_video_small;
                break;
            case 2:
                res = R.drawable.ic_file_video_big;
                break;
        }
        return res;
    }

    /**
     * FileInfo.setIcon does not choose this one; it is the only getter here not tied to a file or
     * folder kind.
     */
    public static int getPlayButtonIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.play_btn_small;
                break;
            case 2:
                res = R.drawable.play_btn_big;
                break;
        }
        return res;
    }

    public static int getImageIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_image_small;
                break;
            case 2:
                res = R.drawable.ic_file_image_big;
                break;
        }
        return res;
    }

    public static int getPdfIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_pdf_small;
                break;
            case 2:
                res = R.drawable.ic_file_pdf_big;
                break;
        }
        return res;
    }

    public static int getSoundIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_sound_small;
                break;
            case 2:
                res = R.drawable.ic_file_sound_big;
                break;
        }
        return res;
    }


    public static int getTextIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_text_small;
                break;
            case 2:
                res = R.drawable.ic_file_text_big;
                break;
        }
        return res;
    }

    /**
     * FileInfo.setIcon uses this for extensions accepted by isSpreadsheet (xls, xlsx, ods, xlr).
     */
    public static int getSpreadsheetIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_calc_small;
                break;
            case 2:
                res = R.drawable.ic_file_calc_big;
                break;
        }
        return res;
    }

    public static int getPresentationIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_pres_small;
                break;
            case 2:
                res = R.drawable.ic_file_pres_big;
                break;
        }
        return res;
    }

    public static int getWebIcon(int size) {
        int res = 0;
        switch (size) {
            case 1:
                res = R.drawable.ic_file_www_small;
                break;
            case 2:
                res = R.drawable.ic_file_www_big;
                break;
        }
        return res;
    }

    /**
     * Size code 2 requests MINI_KIND; 1 or any other value keeps MICRO_KIND, so an unexpected size
     * still yields the smallest thumbnail rather than none.
     */
    public static Bitmap getImageThumbnail(String img_path, int actual_size, ContentResolver cr) {
        Bitmap bmDrawable=null;
        try {
            int thumb_size = MediaStore.Images.Thumbnails.MICRO_KIND;
            switch (actual_size) {
                case 2:
                    thumb_size = MediaStore.Images.Thumbnails.MINI_KIND;
                    break;
                case 1:
                    thumb_size = MediaStore.Images.Thumbnails.MICRO_KIND;
                    break;
            }

            // Only _ID is fetched, because getThumbnail is keyed by that row id rather than by
            // path.
            String[] projection = new String[] { MediaStore.Images.Media._ID };
            // The DATA column must equal img_path exactly, passed as a selection argument so the
            // path needs no quoting. A file that is not in the media index gives an empty cursor
            // and a null result.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[] { img_path }, null);
            if (cursor != null) {
                // Only the first matching row is used; further rows with the same path are
                // ignored.
                if (cursor.moveToFirst()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    bmDrawable = MediaStore.Images.Thumbnails.getThumbnail(cr, _id, thumb_size, null);
                    // The cursor is closed on both exits: here when a bitmap came back, and after
                    // the block when it did not.
                    if (bmDrawable != null) {
                        cursor.close();
                        return bmDrawable;
                    }
                }
                cursor.close();
            }

        } catch (Exception ep) {
            // Any failure, such as a missing column or a query error, is reported as null rather
            // than thrown to the caller.
            bmDrawable = null;
            ep.printStackTrace();
        }
        return bmDrawable;
    }

    /**
     * Same lookup as getImageThumbnail but against the Video table. Here the cursor is closed
     * right after the id is read, before the thumbnail is requested.
     */
    public static Bitmap getVideoThumbnail(String vid_path, int actual_size, ContentResolver cr) {
        Bitmap bmDrawable=null;
        try {
            int thumb_size = MediaStore.Video.Thumbnails.MICRO_KIND;
            switch (actual_size) {
                case 2:
                    thumb_size = MediaStore.Video.Thumbnails.MINI_KIND;
                    break;
                case 1:
                    thumb_size = MediaStore.Video.Thumbnails.MICRO_KIND;
                    break;
            }

            String[] projection = new String[] { MediaStore.Video.Media._ID };
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=?", new String[] { vid_path }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // Closing before getThumbnail releases the cursor even if the thumbnail call
                    // throws.
                    cursor.close();
                    bmDrawable = MediaStore.Video.Thumbnails.getThumbnail(cr, _id, thumb_size, null);
                } else cursor.close();
            }
        } catch (Exception ep) {
            // bmDrawable is assigned only when getThumbnail returns, so an exception leaves the
            // result null.
            ep.printStackTrace();
        }
        return bmDrawable;
    }

}
