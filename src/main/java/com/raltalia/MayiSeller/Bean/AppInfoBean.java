/*
 * Write-only holder of device and app details. It has setters but no getters, so its values are
 * read only when the whole object is serialized.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

/**
 * 设备与应用信息; Gson turns it into the user agent (MyApplication.appInfoJson).
 */
public class AppInfoBean implements Serializable {
	//系统类型
	private String systemType;
	//应用版本
	private String appVersion;
	//系统版本
	private String systemVersion;
	//手机型号
	private String model;

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
