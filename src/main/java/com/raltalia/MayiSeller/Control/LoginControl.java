/*
 * Logs a seller in by posting the account and password on a background task and, on success,
 * filling the shared user-info object in MyApplication. Login stores the callback, builds the
 * parameter list in fields, shows a loading dialog and starts BaseAsyncTask. The task's
 * doInBackground reads the whole response into a JSONObject, and its onPostExecute, on the UI
 * thread, checks stateCode and then ok. A stateCode of "300" opens LoginActivity and finishes the
 * current activity; otherwise the callback gets the session key, the isSetShop flag and the user
 * bean, or false with nulls. Login and the task share uri, params, callback and dialog, so a
 * second Login before the first task ends replaces values that task still reads.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.DialogUtil;
import com.raltalia.MayiSeller.Util.HttpUtils;
import com.raltalia.MayiSeller.Util.MD5Utils;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理登陆业务逻辑断
 *
 * @Titile: LoginControl.java
 */

public class LoginControl {

    /**
     * The 300 branch calls finish() on this activity, so it must be the screen that should close
     * when the session has expired.
     */
    private Activity context;
    private String uri;
    /**
     * Called at most once per Login, from onPostExecute, and only when ok is read; parse errors, a
     * null response and state code 300 end without calling it.
     */
    private IsScuccessCallBack callback;
    private Dialog dialog;
    /**
     * Built by Login and read on the background thread in doInBackground, so it must be set before
     * execute() runs.
     */
    private List<NameValuePair> params;

    public LoginControl(Activity context) {
        super();
        this.context = context;
    }

    public void Login(String name, String psw, IsScuccessCallBack call) {
        this.callback = call;

        uri = "https://s.shop-api.example/api/login/dologin.htm?";
        ContentUtil.makeLog("URL", "" + uri);

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("loginVO.account", name));
        params.add(new BasicNameValuePair("loginVO.password", psw));


        // The list is replaced by whatever MD5Utils.getMD5uri returns, and only that result is
        // sent.
        params = MD5Utils.getMD5uri(params);


        dialog = DialogUtil.createLoadingDialog(context, null);
        dialog.show();

        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        new BaseAsyncTask().execute();

    }

    class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Kept as a field so the finally block in onPostExecute can close the stream that
         * doInBackground opened.
         */
        private InputStream is;

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // 2: POST
                HttpEntity entity = HttpUtils.getEntity(uri, LoginControl.this.params, 2, context);

                is = entity.getContent();

                // No charset is given, so the reader decodes with the platform default charset.
                BufferedReader read = new BufferedReader(new InputStreamReader(is));

                String line;

                String json = "";
                // readLine drops line terminators, so a multi-line body is joined into one string;
                // the JSON parser does not need the newlines.
                while ((line = read.readLine()) != null) {

                    json += line;

                }

                // 响应中含有 sessionKey，只记录长度
                ContentUtil.makeLog("响应json", "" + json.length());
                return new JSONObject(json);

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jo) {
            super.onPostExecute(jo);

            if (jo != null) {
                try {


                    // getString throws JSONException when ok, message or stateCode is missing,
                    // which leads to the parse-failure toast with no callback; Android's
                    // JSONObject also turns a boolean ok into the string "true".
                    String status = jo.getString("ok");
                    ContentUtil.makeLog("ok", "" + status);
                    String message = jo.getString("message");
                    String statecode = jo.getString("stateCode");
                    // Checked before ok, so an expired session wins even when ok is true; the
                    // return still runs the finally block, which closes the stream and dismisses
                    // the dialog.
                    if ("300".equals(statecode)) {
                        ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        context.finish();
                        return;
                    }
                    // Only the exact string "true" counts as success; any other value goes to the
                    // failure branch with the server's message.
                    if ("true".equals(status)) {
                        dialog.dismiss();
                        ContentUtil.makeToast(context, message);

                        // Each data field is read separately; a missing one throws after the
                        // dialog is dismissed and the success toast is shown, so the parse-failure
                        // toast follows and the callback is skipped.
                        String sessionid = jo.getJSONObject("data").getString("sessionKey");
                        String issetshop = jo.getJSONObject("data").getString("isSetShop");
                        //保存用户信息
                        if (MyApplication.userinfobean == null) {
                            // An existing bean is reused, so fields not set below keep values from
                            // an earlier login.
                            MyApplication.userinfobean = new UserInfoBean();


                        }
                        // 用户头像
                        String headPortraitUrl = jo.getJSONObject("data").getString("headPortraitUrl");
                        MyApplication.userinfobean.setHeadIvUrl(headPortraitUrl);

                        // 用户id
                        String userId = jo.getJSONObject("data").getString("userId");
                        MyApplication.userinfobean.setUserId(userId);

                        // 用户昵称
                        String nickname = jo.getJSONObject("data").getString("nickname");
                        MyApplication.userinfobean.setNickName(nickname);

                        String userMixId = jo.getJSONObject("data").getString("userMixId");

                        //是否设置支付密码
                        String hasPayPwd = jo.getJSONObject("data").getString("hasPayPwd");
                        MyApplication.userinfobean.setHasPayPwd(hasPayPwd);

                        MyApplication.userinfobean.setUserMixId(userMixId);

                        // 是否代言人
                        int isDistribution = jo.getJSONObject("data").getInt("isDistribution");
                        MyApplication.userinfobean.setIsDistribution(isDistribution);


                        // The session key and isSetShop are not stored in the bean; they reach the
                        // caller only through this callback.
                        callback.isSuccess(true, sessionid, issetshop, MyApplication.userinfobean);


                    } else {
                        dialog.dismiss();
                        ContentUtil.makeToast(context, message);
                        callback.isSuccess(false, null, null, null);
                    }


                } catch (IllegalStateException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                } catch (JSONException e) {
                    dialog.dismiss();
                    ContentUtil.makeToast(context, " 登陆失败，解析异常");
                    e.printStackTrace();
                } finally {

                    // Runs on every path through the try, including the 300 return; dismissing a
                    // dialog that is already dismissed does nothing.
                    if (is != null) {
                        try {
                            is.close();
                            dialog.dismiss();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // doInBackground returns null for every failure it catches, so malformed responses
                // also show the timeout toast, and the callback is not called.
                dialog.dismiss();
                ContentUtil.makeToast(context, "网络连接超时");

            }
        }
    }

    /**
     * For a failed login, sessionid, issetshop and info are all null.
     */
    public interface IsScuccessCallBack {
        public void isSuccess(boolean issuccess, String sessionid, String issetshop, UserInfoBean info);
    }

}
