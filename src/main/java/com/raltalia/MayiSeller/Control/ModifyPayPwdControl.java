/*
 * Changes the seller's payment password by posting the old password, the new one and its
 * confirmation with the stored session id, then reports the result through a boolean callback.
 * commit stores the callback and inputs in fields, builds the parameter list, shows a loading
 * dialog and starts BaseAsyncTask. The task's doInBackground joins the response into a JSONObject;
 * its onPostExecute, on the UI thread, checks stateCode and then ok. State code "300" opens
 * LoginActivity and finishes this activity; otherwise the callback gets true or false. A second
 * commit before the first task ends replaces the shared fields that task reads.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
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
 * 处理修改支付密码业务逻辑断
 */
public class ModifyPayPwdControl {

    private Activity context;
    private String uri;
    /**
     * Called at most once per commit, and only when ok could be read; parse errors, a null
     * response and state code 300 skip it.
     */
    private ModifyPayPwdCallBack callback;
    private Dialog dialog;
    private List<NameValuePair> params;

    String oldPayPwd, newPayPwd, newConfirmPayPwd;

    public ModifyPayPwdControl(Activity context) {
        super();
        this.context = context;
    }

    public void commit(String oldPayPwd, String newPayPwd, String newConfirmPayPwd, ModifyPayPwdCallBack call) {
        this.callback = call;
        this.oldPayPwd = oldPayPwd;
        this.newPayPwd = newPayPwd;
        this.newConfirmPayPwd = newConfirmPayPwd;

        uri = "https://s.shop-api.example/api/pay_pwd/modify_pay_pwd.htm";
        ContentUtil.makeLog("URL", "" + uri);

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("oldPayPwd", oldPayPwd));
        params.add(new BasicNameValuePair("newPayPwd", newPayPwd));
        // The new password and its confirmation are sent as given; this method does not check that
        // they match.
        params.add(new BasicNameValuePair("newConfirmPayPwd", newConfirmPayPwd));
        // The session id is read from MyApplication.session at call time, so it must already be
        // set.
        params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.session));

        // The list is replaced by the result of MD5Utils.getMD5uri, and only that result is
        // posted.
        params = MD5Utils.getMD5uri(params);


        dialog = DialogUtil.createLoadingDialog(context, null);
        dialog.show();

        // A fresh task is created per commit since an AsyncTask can be executed only once.
        new BaseAsyncTask().execute();

    }

    class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        private InputStream is;

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any exception, such as a network error, an empty body or non-object JSON, is caught
            // and returned as null.
            try {
                // 2: POST
                HttpEntity entity = HttpUtils.getEntity(uri, ModifyPayPwdControl.this.params, 2, context);

                is = entity.getContent();

                BufferedReader read = new BufferedReader(new InputStreamReader(is));

                String line;

                String json = "";
                // readLine strips line breaks, so the body is joined into one line before parsing.
                while ((line = read.readLine()) != null) {

                    json += line;

                }

                ContentUtil.makeLog("响应json", "" + json);
                // Closed on the success path; the finally block in onPostExecute closes it again.
                is.close();
                return new JSONObject(json);

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }


        @Override
        protected void onPostExecute(JSONObject jo) {
            // Runs on the UI thread after the background work, so dialog, toast and activity calls
            // are allowed.
            super.onPostExecute(jo);

            if (jo != null) {
                try {


                    // A missing ok, message or stateCode throws JSONException, which shows the
                    // parse-failure toast and skips the callback.
                    String status = jo.getString("ok");
                    ContentUtil.makeLog("ok", "" + status);
                    String message = jo.getString("message");
                    String statecode = jo.getString("stateCode");
                    // Checked before ok, so an expired session overrides success; the return still
                    // passes through the finally block, which dismisses the dialog.
                    if ("300".equals(statecode)) {
                        ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        context.finish();
                        return;
                    }
                    // Only the exact string "true" counts as success; the failure branch shows the
                    // server's message instead of the fixed text.
                    if ("true".equals(status)) {
                        ContentUtil.makeToast(context, "修改成功");

                        dialog.dismiss();
                        callback.isSuccess(true);
                    } else {
                        dialog.dismiss();
                        ContentUtil.makeToast(context, message);
                        callback.isSuccess(false);
                    }


                } catch (IllegalStateException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                } catch (JSONException e) {
                    dialog.dismiss();
                    ContentUtil.makeToast(context, "解析异常");
                    e.printStackTrace();
                } finally {

                    // Runs on every path through the try, including the 300 return; dismissing an
                    // already dismissed dialog does nothing.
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
                // Null comes from any failure caught in doInBackground, so a malformed response
                // also shows the timeout toast, and no callback runs.
                dialog.dismiss();
                ContentUtil.makeToast(context, "网络连接超时");

            }
        }
    }


    /**
     * Receives true only when the server's ok field is exactly "true".
     */
    public interface ModifyPayPwdCallBack {
        public void isSuccess(boolean success);
    }

}
