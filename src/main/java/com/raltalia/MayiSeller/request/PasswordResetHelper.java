/*
 * Builds a signed password-reset request, shows a loading dialog and starts a PasswordResetTask
 * that reads this object's url, params, activity, dialog and listener fields directly. Those
 * fields are the shared state between the two classes, so resetPassword must set them all before
 * execute is called. A second call replaces them, including for any task still running.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordResetHelper {

    PasswordResetResultListener listener;
    Activity activity;
    String url;
    List<NameValuePair> params;

    Dialog dialog ;
    public PasswordResetHelper(Activity activity) {
        this.activity = activity;

    }

    public void resetPassword(String password, String repassword , String msid ,
                              PasswordResetResultListener listener) {


        this.listener = listener;
        this.url = "https://s.shop.example/api/pwd/resetpwd.htm";
        AppUtil.logInfo("URL", "" + url);

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("findPwdVO.password",password));
        params.add(new BasicNameValuePair("findPwdVO.repassword",repassword));
        params.add(new BasicNameValuePair("MAYI_SELLER_MSID", msid));
        // The signed list replaces params, so the task posts what signParams returns rather than
        // the three fields added above.
        params = SignUtil.signParams(params);

        // A new dialog is made on each call; PasswordResetTask dismisses it once the response has
        // been handled.
        dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
        dialog.show();
        new PasswordResetTask(this).execute();
    }
}
