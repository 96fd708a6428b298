/*
 * Gets VersionCheckTask's outcome; the version text is null whenever isSuccess is false.
 */
package com.raltalia.MayiSeller.request;

public interface VersionCallback {
	void isSuccess(boolean isSuccess, String version);
}
