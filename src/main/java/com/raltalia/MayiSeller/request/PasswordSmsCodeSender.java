/*
 * Starts an SMS code request for a phone number. sendCode fills the fields that
 * PasswordSmsCodeTask reads, shows a loading dialog and runs the task. The fields must be set
 * before execute because the task reads them from this object when it runs.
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

public class PasswordSmsCodeSender {

    PasswordSmsCodeCallback listener;
    Activity activity;
    String url;
    List<NameValuePair> params;
    Dialog dialog ;
    public PasswordSmsCodeSender(Activity activity) {

        this.activity = activity;
    }

    public void sendCode(String phone, String msid, PasswordSmsCodeCallback listener) {

        this.listener = listener;
        this.url = "https://s.shop.example/api/pwd/sendmbcode.htm?";
        AppUtil.logInfo("URL", "" + url);

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobilephone", phone));
        // The session id is optional. Without it, only the phone number is signed and sent.
        if(msid != null)
            params.add(new BasicNameValuePair("MAYI_SELLER_MSID", msid));
        params = SignUtil.signParams(params);

        dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
        dialog.show();
        new PasswordSmsCodeTask(this).execute();
    }
}
