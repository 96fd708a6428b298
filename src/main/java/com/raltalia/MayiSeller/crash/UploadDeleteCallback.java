/*
 * Deletes a saved crash report once LogSender reports a successful upload; on failure the file
 * stays, so the next init retries it.
 */
package com.raltalia.MayiSeller.crash;

import com.raltalia.MayiSeller.request.LogResultListener;

import java.io.File;

class UploadDeleteCallback implements LogResultListener
{
	private final File file;
	final CrashHandler crashHandler;

	UploadDeleteCallback(final CrashHandler crashHandler, final File file)
	{
		this.crashHandler = crashHandler;
		this.file = file;
	}

	@Override
	public void onResult(final boolean result)
	{
		if (result) {
			file.delete();
		}
	}
}
