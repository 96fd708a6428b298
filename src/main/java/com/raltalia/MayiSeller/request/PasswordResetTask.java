/*
 * Runs the password-reset request off the UI thread, then turns the outcome into toasts and a
 * listener call on the UI thread. doInBackground posts the owner's url and params through
 * HttpUtil, joins the response body and parses it as JSON, returning null on any failure.
 * onPostExecute branches on the result: a null result is shown as a network error, stateCode 300
 * sends the user to LoginActivity and finishes the activity, and otherwise the ok field picks
 * success or failure.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordResetTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Kept as a field because it is opened in doInBackground but only closed in the finally of
     * onPostExecute.
     */
    private InputStream stream = null;

    final PasswordResetHelper owner;

    PasswordResetTask(PasswordResetHelper owner) {
        this.owner = owner;
    }

    @Override
    protected JSONObject doInBackground(Void... arg0) {
        JSONObject ret = null;
        try {
            stream = HttpUtil.sendRequest(owner.url, owner.params, 2 ,owner.activity).getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String response = "";
            String line = "";
            // readLine drops line breaks, so the lines are concatenated without them before being
            // parsed.
            while ((line = reader.readLine()) != null) {
                response += line;
            }
            AppUtil.logInfo("响应json", "" + response);
            ret = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if(result != null){
            try {

                // getString throws JSONException if ok, message or stateCode is absent, which
                // sends control to the parse-error branch without calling the listener.
                String ok = result.getString("ok");
                AppUtil.logInfo("ok", "" + ok);
                String message = result.getString("message");
                // Checked before ok, so an expired session never reaches the listener; the finally
                // block still closes the stream and dismisses the dialog.
                if("300".equals(result.getString("stateCode"))){
                    AppUtil.showToast(owner.activity,"登陆已过期,请重新登陆");
                    Intent intent = new Intent(owner.activity, LoginActivity.class);
                    owner.activity.startActivity(intent);
                    owner.activity.finish();
                    return;
                }

                // Any ok value other than the exact text true, such as false, goes to the failure
                // branch and shows the server's message.
                if("true".equals(ok))
                {
                    AppUtil.showToast(owner.activity,"成功重置密码");
                    owner.dialog.dismiss();
                    owner.listener.checkisSuccess(true,null);
                } else {
                    owner.dialog.dismiss();
                    AppUtil.showToast(owner.activity, message);
                    owner.listener.checkisSuccess(false,null);
                }

            } catch (IllegalStateException e) {
                owner.dialog.dismiss();
                e.printStackTrace();
            } catch (JSONException e) {
                owner.dialog.dismiss();
                AppUtil.showToast(owner.activity, "解析异常");
                e.printStackTrace();
            } finally {
                // stream is set whenever a result was parsed, so this normally runs on every path
                // above, including the stateCode 300 return.
                if (stream != null) {
                    try {
                        stream.close();
                        owner.dialog.dismiss();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            // The listener is not called here, so callers only hear about outcomes where the ok
            // field was read.
            owner.dialog.dismiss();
            AppUtil.showToast(owner.activity, "网络连接超时");
        }
    }
}
