package com.raltalia.MayiSeller.Util;

import java.io.File;

class UploadRequest {
	
	final UploadQueue loader;
	File file;
	String name;

	UploadRequest(UploadQueue loader) {
		this.loader = loader;
	}

	@Override
	public boolean equals(Object o) {
		UploadRequest r = (UploadRequest) o;
		return this.file.equals(r.file);
	}
}
