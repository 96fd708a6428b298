/*
 * Uploads image files one at a time on a single worker thread. UploadBitmap checks that the file
 * exists, queues a task, and wakes the worker. The worker takes tasks in order, hands each to
 * UploadPicControl, and reports each result through isUploadCallback. The worker waits whenever
 * the list is empty; quit clears isLoop and wakes it so that it exits.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.raltalia.MayiSeller.Control.UploadPicControl;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncImageUpLoader {
	
	private HashMap<String, SoftReference<Bitmap>> caches;
	private ArrayList<ImageLoadTask> tasks;
	private Thread workThread;
	private Activity context;
	private Handler handler;
	private boolean isLoop;

	public AsyncImageUpLoader(Activity context, isUploadCallback callback) {
		this.context = context;
		tasks = new ArrayList<ImageLoadTask>();
		isLoop = true;
		workThread = new Thread() {

			@Override
			public void run() {
				Log.i("info", "工作线程开始运行");
				while (isLoop ) {
					while (isLoop && tasks.isEmpty() == false) {
						final ImageLoadTask task;
						// Inside the anonymous Thread, this is the thread object itself, the same
						// object as workThread. The worker therefore shares one lock with
						// UploadBitmap and quit.
						synchronized (this) {
							task = tasks.remove(0);
						}
						// Each task's result reaches the caller through callback.imageLoaded, with
						// the path, url, w and h passed back by UploadPicControl.
						new UploadPicControl().commit(context,task.path.getPath(), task.params,
								new UploadPicControl.UploadPicCallBack() {

									@Override
									public void isSuccess(boolean success,
											String url, String path,
											String w, String h) {
										callback.imageLoaded(path, url,w,h);

									}
								});
						
					}
					// After quit, the worker leaves here instead of waiting for more tasks.
					if(isLoop == false){
						break;
					}
					synchronized (this) {
						try {
							// waits only while the list is empty: a task added after the check above is taken next
							if (tasks.isEmpty())
								wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Log.i("info", "工作线程结束");
			}
		};
		workThread.start();
	}
	public void quit(){
		isLoop = false;
		// notify must be called while holding the thread's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
    public void  UploadBitmap(String path,final String params,final Activity activity){
    	File s = new File(path);
    	if(s.exists() == false){
    		ContentUtil.makeToast(activity, path + "文件不存在");
    	}else{
    		ImageLoadTask task = new ImageLoadTask();
    		task.path = s;
        	task.params = params;
        	// the list is changed only under the work thread's lock, which the thread also takes
        	synchronized (workThread) {
        		// contains uses ImageLoadTask.equals, so a second request for a file still waiting
        		// in the list is dropped. Once the worker has removed the task, the same path can
        		// be queued again.
        		if(tasks.contains(task) == false){
        			tasks.add(task);
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
        	}
    	}
    				
    }
	public interface isUploadCallback {
		public void imageLoaded(String path, String url, String w, String h);
	}
	
	private class ImageLoadTask {
		private File path;
		private String url;
		private String params;

		@Override
		public boolean equals(Object o) {
			ImageLoadTask d = (ImageLoadTask) o;
			return path.equals(d.path);
		}
	}
}
