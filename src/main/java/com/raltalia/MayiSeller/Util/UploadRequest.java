/*
 * A file to upload and its key; two requests are equal when their files are, so the queue skips
 * duplicates.
 */
package com.raltalia.MayiSeller.Util;

import java.io.File;

class UploadRequest {
	
	final UploadQueue queue;
	File file;
	String name;

	UploadRequest(UploadQueue queue) {
		this.queue = queue;
	}

	@Override
	public boolean equals(Object o) {
		UploadRequest r = (UploadRequest) o;
		return this.file.equals(r.file);
	}
}
