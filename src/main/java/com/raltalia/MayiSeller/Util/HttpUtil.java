/*
 * Sends HTTP requests through one static DefaultHttpClient whose timeouts and user agent are set
 * when the class loads. sendRequest builds a GET with an encoded query or a POST with a form body;
 * sendRequestWithFile builds a GET or a multipart POST of text parts plus one file. Method code 1
 * means GET and 2 means POST, and both methods return the response entity only for status 200.
 * saveCookie puts a session cookie into the WebView CookieManager.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Shared by both send methods, so its settings and the cookies it keeps apply to every request
	 * made here.
	 */
	public static org.apache.http.impl.client.DefaultHttpClient httpClient = new DefaultHttpClient();

	static {
		// 20000 ms to connect and to wait for data; the user agent is MyApplication.appInfoJson as
		// it stands when this class first loads.
		httpClient.getParams().setParameter("http.connection.timeout", 20000);
		httpClient.getParams().setParameter("http.socket.timeout", 20000);
		httpClient.getParams().setParameter("http.useragent",
				MyApplication.appInfoJson);

	}

	private static Dialog loadingDialog = null;

	/**
	 * Post发送图片的请求
	 * 
	 * @param url
	 * @param nvps
	 *            参数列表
	 * @param method
	 *            请求方式 get为1 post为2
	 * @return
	 */
	public static HttpEntity sendRequestWithFile(String keyName, String url,
			List nvps, int method, String localPath, Activity activity) throws IOException {

		HttpEntity entity = null;//entity 为http实体
		HttpResponse response;
		HttpUriRequest request = null;

		HttpProtocolParams.setUserAgent(new BasicHttpParams(),MyApplication.appInfoJson);
		
		httpClient.getParams().setParameter("http.connection.timeout", 20000);
		httpClient.getParams().setParameter("http.socket.timeout", 20000);

		switch (method) {

		case 1:
			StringBuilder url1 = new StringBuilder(url);
			// Each pair becomes name=value& with only the value URL-encoded as UTF-8, and the last
			// & is dropped: [a=1, b=x y] gives url?a=1&b=x+y.
			if (nvps != null && !nvps.isEmpty()) {
				url1.append('?');
				for (Object element : nvps) {
					NameValuePair tmp = (NameValuePair)element;
					url1.append(tmp.getName()).append('=').append(URLEncoder.encode(tmp.getValue(), "UTF-8")).append('&');
				}
				url1.deleteCharAt(url1.length() - 1);
			}
			AppUtil.logInfo("GET请求", url1.toString());
			request = new HttpGet(url1.toString());
			break;
		case 2:
			request = new HttpPost(url);
			// the file goes up with or without text parts
			if (nvps == null) {
				nvps = new ArrayList();
			}
				AppUtil.logInfo("HTTP URI", "" + url);
				AppUtil.logInfo("HTTP参数", "" + nvps.toString());
				
					MultipartEntityBuilder builder = MultipartEntityBuilder
							.create();
					// Text parts are UTF-8 text/plain; browser-compatible mode writes only the
					// name and filename headers for each part.
					builder.setCharset(Charset.forName(HTTP.UTF_8));// 设置请求的编码格式

					ContentType contentType = ContentType.create("text/plain",
							HTTP.UTF_8);// 设置浏览器兼容模式
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					
			 
	 		for (Object element : nvps) {
							NameValuePair tmp = (NameValuePair)element ;
							StringBody value = new StringBody(tmp.getValue(), contentType);
							builder.addPart(tmp.getName(), value);
							AppUtil.logInfo(tmp.getName(), tmp.getValue());
							
					}
					
					// The file is checked after the text parts are built; when it is missing,
					// nothing is sent and null is returned.
					File file = new File(localPath);
					
					if(!file.exists()){
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						AppUtil.logInfo("上传图片", "图片不存在");
						return entity;
					}
					builder.addBinaryBody(keyName, file);
					AppUtil.logInfo("上传图片2", file.toString());
					HttpEntity multipartEntity = builder.build();
					((HttpPost) request).setEntity(multipartEntity);
				

			break;
		}
		
		// Blocks until the response or a timeout; an IOException here reaches the caller, unlike
		// in sendRequest.
		response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			entity = response.getEntity();
		else if (response.getStatusLine().getStatusCode() == 300) {
			AppUtil.showToast(activity, "登陆已过期,请重新登陆");
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		return entity;
	}

	/**
	 * 发送请求
	 * 
	 * @param url
	 * @param nvps
	 *            参数列表
	 * @param method
	 *            请求方式 get为1 post为2
	 * @return
	 */
	public static HttpEntity sendRequest(String url, List nvps, int method,
			Context context) throws UnsupportedEncodingException {

		HttpEntity entity = null;
		HttpResponse response;
		HttpUriRequest request = null;
		switch (method) {

		case 1:
			StringBuilder url1 = new StringBuilder(url);
			if (nvps != null && !nvps.isEmpty()) {
				url1.append('?');
				for (Object element : nvps) {
					NameValuePair tmp = (NameValuePair)element;
					url1.append(tmp.getName()).append('=').append(URLEncoder.encode(tmp.getValue(), "UTF-8")).append('&');
				}
				url1.deleteCharAt(url1.length() - 1);
			}
			AppUtil.logInfo("GET请求", url1.toString());
			request = new HttpGet(url1.toString());
			break;
		case 2:

			// This URL exists only for the log line and its values are not encoded; the request
			// itself goes to the bare url.
			StringBuilder url2 = new StringBuilder(url);
			if (nvps != null && !nvps.isEmpty()) {
				url2.append('?');
				for (Object element : nvps) {
					NameValuePair tmp = (NameValuePair)element;
					url2.append(tmp.getName()).append('=').append(tmp.getValue()).append('&');
				}
				url2.deleteCharAt(url2.length() - 1);
			}
			AppUtil.logInfo("POST请求", url2.toString());

			request = new HttpPost(url);

			if (nvps != null && !nvps.isEmpty()) {
				AppUtil.logInfo("HTTP URI", "" + url);
				AppUtil.logInfo("HTTP参数", "" + nvps.toString());
				// Parameters go in a UTF-8 application/x-www-form-urlencoded body; with no
				// parameters the POST has no body.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps,"UTF-8");
				((HttpPost) request).setEntity(formEntity);

			}

			break;

		}

		// Any failure, including timeouts, is printed and swallowed, so null means either a
		// non-200 status or a failed call.
		try {
			// 执行http请求
			response = httpClient.execute(request);
			// On 200 the entity's stream still holds the shared client's connection, so the caller
			// must read or consume it before the next request.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				entity = response.getEntity();
			else {
				entity = null;
				// A non-200 body is read to its end and discarded so the connection is released
				// for the next request.
				EntityUtils.consumeQuietly(response.getEntity());
			}
			AppUtil.logInfo("响应状态码",""+response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;

	}

 
	/**
	 * BackKeyListener calls this after Back dismisses the loading dialog.
	 */
	public static void reset() {
	}

	public static void saveCookie(String cookieCode, String cookieValue,
			String domain, String path, Context context) {

		// CookieSyncManager.getInstance fails unless createInstance has run, so it is created on
		// every call.
		CookieSyncManager.createInstance(context);

		CookieManager cookieManager = CookieManager.getInstance();

		// For example, code SID, value abc, domain d and path / give "SID=abc; domain=d;Path=/";
		// the log line below leaves the value out.
		String cookieParams = cookieCode + "=" + cookieValue + "; " + "domain="
				+ domain + ";Path=" + path;

		Log.d("保存cookie", cookieCode + "; domain=" + domain + ";Path=" + path);
		cookieManager.setAcceptCookie(true);
		// Stored against one fixed host, whatever domain is passed.
		cookieManager.setCookie("shopapp.example", cookieParams);

		CookieSyncManager.getInstance().sync();
	}

 

}
