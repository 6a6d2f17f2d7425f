/*
 * Loads thumbnails for image and video items off the main thread, caching each bitmap under its
 * path plus "_" plus the size type so later calls for the same path and size reuse it. A cache hit
 * sets the image at once. Otherwise a worker thread queries the media store and hands any bitmap
 * to a Handler made on the calling thread, which caches it and updates the views. If that query
 * gives nothing, the worker asks the media scanner to scan the file and retries once after one
 * second. setIcon must run on a thread with a Looper, such as the UI thread, because the Handler
 * is built without an explicit looper.
 */
package com.cyvania.arsen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

public class IconLoader {
	
	private final HashMap<String, Bitmap> hmBitmapsCache = new HashMap<String, Bitmap>();
	
	public IconLoader() {
		reset();
	}
	
	public void reset() {
		hmBitmapsCache.clear();
	}
	
	public void setIcon(final ArsenItem ai, 
						final ImageView ivIcon, 
						final ImageView ivPlay,
						final TextView tvExt,
						final int iType,
						final Context ctx) {
		
		// Try to get icon from the common cache
		if (hmBitmapsCache.containsKey(ai.strPath + "_" + iType)) {			
			final Bitmap bmFetched = hmBitmapsCache.get(ai.strPath + "_" + iType);
			if (bmFetched != null){
				ivIcon.setImageBitmap(bmFetched);
				// The extension label is cleared because the thumbnail replaces the generic icon
				// it belonged to.
				tvExt.setText("");
				if (ivPlay!=null){
					// Only video loads pass ivPlay, so the play overlay appears only for them.
					ivPlay.setImageResource(ArsenItemIcon.getPlayBtn(iType));
					ivPlay.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				final Bitmap bmFetched = (Bitmap) msg.obj;
				// The cache is written only here, on the thread that called setIcon, the same
				// thread that reads it above.
				hmBitmapsCache.put(ai.strPath + "_" + iType, bmFetched);
				ivIcon.setImageBitmap(bmFetched);
				tvExt.setText("");	
				if (ivPlay!=null){
					ivPlay.setImageResource(ArsenItemIcon.getPlayBtn(iType));
					ivPlay.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Each uncached call starts a new thread.
		Thread thread =  new Thread() {
			
			Bitmap getFromMediaStore(){				
				Bitmap bmIcon = null;
				if (ai.possibleImageThumb())
		    		bmIcon = ArsenItemIcon.getImageThumbnail(ai.strPath, iType, ivIcon.getContext().getContentResolver());
		    	else if (ai.possibleVideoThumb())
		    		bmIcon = ArsenItemIcon.getVideoThumbnail(ai.strPath, iType, ivIcon.getContext().getContentResolver());
				return bmIcon;				
			}
			
			@Override
			public void run() {
				Bitmap bmIcon = null;
				boolean bMediaStoreAttempt = false;				
				
			    // Only items that may have an image or video thumbnail query the media store; for
			    // others the thread ends without a message.
			    if (ai.possibleImageThumb() || ai.possibleVideoThumb()){
			    	bmIcon = getFromMediaStore();					
					bMediaStoreAttempt = true;
			    }
			    
			    if (bmIcon!=null){
			    	Message message = handler.obtainMessage(1, bmIcon);
					handler.sendMessage(message);
			    }
			    else if (bMediaStoreAttempt){
				    
				    // Scan the file to refresh the media store					
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				    File f = new File(ai.strPath);
				    Uri contentUri = Uri.fromFile(f);
				    mediaScanIntent.setData(contentUri);
				    ctx.sendBroadcast(mediaScanIntent);
				    
				    // Try to get a thumbnail from the media store - 
				    // immediately after scanning there will be nothing
				    // but in some hidden temporary state - we need to wait a bit
					Looper.prepare();
					Handler laterHandler = new Handler();
						    		 	
				 	laterHandler.postDelayed(new Runnable() {					
						@Override
						public void run() {
							Bitmap bLateIcon = getFromMediaStore();
							if (bLateIcon!=null){				    	
						    	Message message = handler.obtainMessage(1, bLateIcon);
						    	handler.sendMessage(message);
						    }
							Looper.myLooper().quit();
						}
					}, 1000);
					Looper.loop();
			    }
			}
		};
	    thread.start();
	}
}
