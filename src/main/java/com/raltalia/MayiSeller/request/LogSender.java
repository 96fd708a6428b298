/*
 * Sends a signed log upload with a type and the URL-encoded log text by handing itself to a
 * LogSaveTask. The task reads url, params, context and callback from this instance, so saveLog
 * sets all of them before execute(). Unlike the other senders here, it shows no dialog and sends
 * no session id.
 */
package com.raltalia.MayiSeller.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.SignUtil;

/**
 * 发送log
 */
public class LogSender {

	Context context;
	List<BasicNameValuePair> params;
	String url;
	LogResultListener callback;

	public LogSender(Context context) {
		this.context = context;
	}

	/**
	 * 发送log
	 * 
	 * @param log
	 *            日志内容,发送前做URL编码
	 * @param type
	 *            日志类型
	 * @param callback
	 *            结果回调
	 */
	public void saveLog(String log, String type, LogResultListener callback) {
		this.callback = callback;
		this.url = "https://s.shop.example/api/savelog.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		try {
			// If encoding throws, log keeps its raw text and is sent unencoded.
			log = URLEncoder.encode(log, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("log", log));
		// Signing has to come after both parameters are added, since only the returned list is
		// sent.
		this.params = SignUtil.signParams(params);
		new LogSaveTask(this).execute();
	}

}
