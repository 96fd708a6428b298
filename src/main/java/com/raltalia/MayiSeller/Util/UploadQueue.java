/*
 * Serial upload queue: upload checks that the file exists, adds an UploadRequest to a list shared
 * with one UploadWorker thread and wakes it, and the worker sends requests one at a time in
 * arrival order. quit clears the running flag and wakes the worker so it ends.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

public class UploadQueue {
	private Thread worker ;
	private Activity activity;
	ArrayList queue;	
	boolean running;

	public UploadQueue(Activity activity, UploadListener listener) {
		this.activity = activity;
		this.queue = new ArrayList();
		this.running = true;
		this.worker = new UploadWorker(this, activity, listener); 
		this.worker.start();
	}

	
	public void upload(String filePath, String key, Activity activity) {
		File file = new File(filePath);
		if(!file.exists()){
			AppUtil.showToast(activity, filePath+"文件不存在");
		}else{
			UploadRequest request = new UploadRequest(this);
			request.file = file;
			request.name = key;
			// The picture threads call this at once: the queue is changed only under the worker's lock.
			synchronized (this.worker) {
				// Requests are equal by file, so a file already waiting is not added again.
				if(!queue.contains(request)) {
					queue.add(request);
					try{
						worker.notify();
					}catch(Exception ce){
						ce.printStackTrace();
					}
				}
			}	
		}
	}

	/** Ends the worker thread; the screen that made the queue calls it when it is destroyed. */
	public void quit() {
		synchronized (this.worker) {
			running = false;
			worker.notify();
		}
	}
}
