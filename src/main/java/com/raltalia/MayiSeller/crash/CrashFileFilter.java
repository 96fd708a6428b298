/*
 * Accepts only names ending in ".cr", the suffix CrashHandler gives saved reports, so pending ones
 * can be listed.
 */
package com.raltalia.MayiSeller.crash;

import java.io.File;
import java.io.FilenameFilter;

class CrashFileFilter implements FilenameFilter
{
	final CrashHandler crashHandler;

	CrashFileFilter(final CrashHandler crashHandler)
	{
		this.crashHandler = crashHandler;
	}

	public boolean accept(final File dir, final String name)
	{
		return name.endsWith(".cr");
	}
}
