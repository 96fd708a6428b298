/*
 * Submits an edited product, passed in as a JSON string, together with the stored session id, and
 * reports the result through a one-argument callback. commit stores the callback and parameter
 * list in fields, shows a loading dialog and starts BaseAsyncTask. That task posts the parameters
 * on a background thread, joins the response into a JSONObject, and in onPostExecute checks
 * stateCode, then ok. State code "300" opens LoginActivity and finishes this activity; otherwise
 * the callback gets true or false. Because commit and the task share these fields, a second commit
 * before the first task ends replaces values that task still reads.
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
 * 处理修改商品详情业务逻辑断
 */

public class ModifyCommodityControl {

    private Activity context;
    private String uri;
    /**
     * Called at most once per commit, only when ok could be read; parse errors, a null response
     * and state code 300 end without calling it.
     */
    private ModifyShopsIsScuccessCallBack callback;
    private Dialog dialog;
    private List<NameValuePair> params;
    ArrayList<String> mainlist;
    ArrayList<String> list;

    public ModifyCommodityControl(Activity context) {
        super();
        this.context = context;
    }

    public void commit(String productJson, ModifyShopsIsScuccessCallBack call) {
        this.callback = call;

        uri = "https://s.shop-api.example/api/product/modify_goods.htm";
        ContentUtil.makeLog("URL", "" + uri);

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("productJson", productJson));
        // The session id is read from MyApplication.session when commit runs, so that field must
        // already hold the current session.
        params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.session));


        // The parameter list is replaced by the result of MD5Utils.getMD5uri, and only that result
        // is posted.
        params = MD5Utils.getMD5uri(params);


        dialog = DialogUtil.createLoadingDialog(context, null);
        dialog.show();

        // A new task is needed for each commit because an AsyncTask instance runs only once.
        new BaseAsyncTask().execute();

    }

    class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        private InputStream is;

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any exception, such as a network error, an empty body or non-object JSON, is caught
            // and becomes null.
            try {
                // 2: POST
                HttpEntity entity = HttpUtils.getEntity(uri, ModifyCommodityControl.this.params, 2, context);

                is = entity.getContent();

                BufferedReader read = new BufferedReader(new InputStreamReader(is));

                String line;

                String json = "";
                while ((line = read.readLine()) != null) {

                    json += line;

                }

                // The full response body is logged here.
                ContentUtil.makeLog("响应json", "" + json);
                // Closed on the success path; the finally block in onPostExecute closes it again
                // and dismisses the dialog.
                is.close();
                return new JSONObject(json);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jo) {
            // Runs on the UI thread, so dialog, toast and activity calls are allowed here.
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
                    // runs the finally block, which dismisses the dialog.
                    if ("300".equals(statecode)) {
                        ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        context.finish();
                        return;
                    }
                    if ("true".equals(status)) {
                        dialog.dismiss();
                        // Success always shows a fixed toast; only failure shows the server's
                        // message.
                        ContentUtil.makeToast(context, "提交成功");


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
                // Null comes from any failure caught in doInBackground, so bad JSON also shows the
                // timeout toast, and no callback runs.
                dialog.dismiss();
                ContentUtil.makeToast(context, "网络连接超时");

            }
        }
    }


    public interface ModifyShopsIsScuccessCallBack {
        public void isSuccess(boolean issuccess);
    }


}
