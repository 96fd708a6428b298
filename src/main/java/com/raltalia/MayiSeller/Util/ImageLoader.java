/*
 * Finds an image in three steps: soft-referenced bitmaps in memory, then a disk file named by the
 * MD5 of the URL, and otherwise it queues an ImageRequest for a background thread and returns
 * null. Finished bitmaps reach the listener later through ImageHandler. The request list and
 * running flag are shared with that thread under its monitor, and quit stops it.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {  
	/**
	 * Maps a URL to a SoftReference of its Bitmap, so the VM may clear entries when memory runs
	 * low.
	 */
	HashMap memoryCache;
	private Thread thread;
	private Context context;	
	ArrayList requests;
	Handler handler;
	boolean running;	

	public ImageLoader(Activity activity, ImageLoadListener listener) {
		this.context = activity;
		this.handler = new ImageHandler(this, listener);
		this.requests = new ArrayList();
		this.running = true;
		this.memoryCache = new HashMap();
		this.thread = new ImageLoaderThread(this, activity); 
		this.thread.start();
	}	
	
	//取得图片缓存的路径
	public File getCacheFile(String url) {
		String md5 = SignUtil.md5(url);
		File cacheDir = context.getExternalCacheDir();
		File file = new File(cacheDir, md5);

		return file;
	}

	public Bitmap loadBitmap(String url) {	
		Bitmap image = null;
		//检查这张图片是否在内存中有缓存,如果有,就返回这张图
		if (memoryCache.containsKey(url)) {
			SoftReference reference = (SoftReference)memoryCache.get(url);
			image = (Bitmap)reference.get();
			if (image != null) {
				return image;
			}else {				
				// A cleared reference is removed and the lookup falls through to disk.
				memoryCache.remove(url);
			}			
		}
		//检查这张图片在硬盘中是否有缓存,如果有,则返回这张图
		image = BitmapUtil.decodeFile(getCacheFile(url));		
		if (image != null) {				
			return image;
		}
		//将请求包装起来,放进一个集合里面		
		ImageRequest request = new ImageRequest(this);
		request.url = url;
		// the list is changed only under the thread's lock, which the thread also takes
		synchronized (this.thread) {
			// ImageRequest.equals matches by URL, so a URL already waiting is not queued twice,
			// though each call still returns null.
			if(!requests.contains(request)){
				requests.add(request);
				try{
					thread.notify();
				}catch(Exception ce){
					ce.printStackTrace();
				}
			}
		}
		return null;
	}

	/** Ends the download thread; the screen calls it when the list that shows the images goes. */
	public void quit() {
		synchronized (this.thread) {
			running = false;
			thread.notify();
		}
	}
}
