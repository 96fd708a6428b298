/*
 * Parses a URL's query into a name-to-value map and reports whether external storage is mounted.
 */
package com.raltalia.MayiSeller.Util;

import android.os.Environment;

import java.util.HashMap;

public class UrlUtil {
	 
	/**
	 * 解析url中的参数
	 * 
	 * @param url
	 */
	public  static HashMap parseQuery(String url) {

		HashMap hm = new HashMap();
		// 参数1 字符串front 参数2 字符串后面的字符串
		String[] frontAndBack = url.split("[?]");
		// no query: no parameters
		if (frontAndBack.length < 2) {
			return hm;
		}
		AppUtil.logInfo(frontAndBack[0], frontAndBack[1]);

		String[] nameValues = frontAndBack[1].split("&");
		AppUtil.logInfo("长度", "" + nameValues.length);
		for (int i = 0; i < nameValues.length; i++) {

			String[] singleNameValue = nameValues[i].split("=");

			// Pairs without a value are skipped, values are not decoded and a later duplicate
			// wins: "x?a=1&b&a=2" gives {a=2}.
			if (singleNameValue.length > 1) {
				hm.put(singleNameValue[0], singleNameValue[1]);
				AppUtil.logInfo(singleNameValue[0], singleNameValue[1]);
			}
		}

		return hm;

	}
	
	/*****
	 * 检测外部存储
	 * @return 是否存在
	 */
	
	public static boolean isExternalStorageMounted(){
		
		if(android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
		
	}
	
	
}
