/*
 * Signs request parameters: signParams adds the user's mix id when known, sorts the pairs as
 * name=value strings, joins only their values with a fixed salt and appends the upper-case hex MD5
 * of that as the code parameter. md5 also names ImageLoader's cache files.
 */
package com.raltalia.MayiSeller.Util;

import com.raltalia.MayiSeller.Application.MyApplication;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 签名工具
 */
public class SignUtil {

	/**
	 * md5加密算法
	 * 
	 * @param s
	 *            要加密的字符串
	 * @return 加密后的字符串
	 */
	public static final String md5(final String s) {

		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte gives two upper-case hex digits, high nibble first, with & 0xf
				// dropping sign bits: byte 0xAB gives "AB", so 16 bytes give 32 characters.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据集合内容,构造签名字符串
	 * 
	 * @param al
	 *            排好序的名值对集合
	 * @return
	 */
	public static String buildSignString(ArrayList al) {

		StringBuffer sb = new StringBuffer();
		String[] nameValue = null;
		for (int i = 0; i < al.size(); i++) {

			// Only the text between the first and second '=' is kept, so a value holding '=' is
			// cut there and an empty value adds nothing.
			nameValue = al.get(i).toString().split("=");
			if (nameValue.length > 1) {
				sb.append(nameValue[1]);
			}
		}

		sb.append("YOUR_SIGN_SALT");

		return sb.toString();
	}

	/**
	 * 加签
	 * 
	 * @param nvps
	 * @return
	 */
	public static List signParams(List nvps) {
		ArrayList al = new ArrayList();
		String signStr ;
        
		if(MyApplication.userInfo.getUserMixId()!=null){
			// nvps must be mutable: the mix id and the code pair are added to it, and the same
			// list is returned.
			nvps.add(new BasicNameValuePair("USER_MIX_ID",MyApplication.userInfo.getUserMixId()));
		}
		
		for (Object element : nvps) {
			NameValuePair tmp = (NameValuePair)element ;
			String key = tmp.getName();
			String value = tmp.getValue();
			al.add(key + "=" + value);
		}
		// 按照a~z排列
		Collections.sort(al);
		AppUtil.logInfo("排序集合", "" + al);

		signStr = md5(buildSignString(al));
		AppUtil.logInfo("md5", "" + signStr);
		// 写入code参数
		nvps.add(new BasicNameValuePair("code", signStr));
		return nvps;
	}
}
