/*
 * Shows the seller's settings screen and routes each row to another screen or action. onCreate
 * inflates the layout, setViews looks up the rows and fills in the installed version name, and
 * setListeners then wires each row, so setViews must run first or the listeners would attach to
 * null fields. Most rows open NewWebViewActivity with a page address and heading. The pay-password
 * row picks the PasswordSettingActivity flag from a cached preference or a server check. The quit
 * row confirms, then clears cookies, stored login keys and the shared socket before returning to
 * LoginActivity.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Service.Myservice;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.PayPasswordCallback;
import com.raltalia.MayiSeller.request.PayPasswordCheckRequest;

public class SettingActivity extends Activity {
    private RelativeLayout userinfoRl,backRl;
    private RelativeLayout incomeRl;
    private RelativeLayout aboutOurRl;
    private RelativeLayout helpRl;
    private RelativeLayout versionRl;
    private RelativeLayout margeRl;
    private RelativeLayout quitRl;
    private TextView versionTv;
    /**
     * Holds the quit dialog built by the most recent showQuitDialog call; each call replaces it
     * with a new one.
     */
    private Dialog dialog;

    /**
     * Relies on setViews having assigned every row field; apart from the pay-password and quit
     * rows, each listener only starts an activity or finishes.
     */
    private void setListeners() {
        incomeRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Web rows pass the page address under the "url" key and the heading text under
                // "title".
                Intent intent = new Intent(SettingActivity.this, NewWebViewActivity.class);
                intent.putExtra("url", "https://s.seller.example/set/my_set.htm");
                intent.putExtra("title", "我的帐户");
                startActivity(intent);
            }
        });
        aboutOurRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NewWebViewActivity.class);
                intent.putExtra("url", "https://s.seller.example/about_us.htm");
                intent.putExtra("title", "关于我们");
                startActivity(intent);

            }
        });
        helpRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NewWebViewActivity.class);
                intent.putExtra("url", "https://s.seller.example/help_center.htm");
                intent.putExtra("title", "新手帮助");
                startActivity(intent);
            }
        });
        margeRl.setOnClickListener(new OnClickListener() {
            // Reassigned on every click, so each click reads the current default preferences
            // rather than a copy from an earlier click.
            private SharedPreferences pref;

            @Override
            public void onClick(View v) {
                pref = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
                // A cached "1" means a pay password is already known to exist, so the server check
                // is skipped. A missing key defaults to "0" and forces the check, for example
                // right after logout removes "hasPayPwd".
                if (!"1".equals(pref.getString("hasPayPwd", "0"))) {
                    PayPasswordCheckRequest checkRequest = new PayPasswordCheckRequest(SettingActivity.this);
                    // Both branches open the same screen; the server answer only decides whether
                    // the "hasPayPwd" extra is true or false.
                    checkRequest.checkPayPassword(new PayPasswordCallback() {
                        @Override
                        public void isSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                Intent intent = new Intent(SettingActivity.this, PasswordSettingActivity.class);
                                intent.putExtra("hasPayPwd", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SettingActivity.this, PasswordSettingActivity.class);
                                intent.putExtra("hasPayPwd", false);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(SettingActivity.this, PasswordSettingActivity.class);
                    intent.putExtra("hasPayPwd", true);
                    startActivity(intent);
                }
            }
        });
        quitRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
        backRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               // Back only finishes this screen; nothing is saved or reset here.
               finish();

            }
        });
        userinfoRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ModifyUserInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    private void setViews() {
        userinfoRl = (RelativeLayout) findViewById(R.id.setting_userinfo_rl);
        backRl = (RelativeLayout) findViewById(R.id.addshop_back_rl);
        incomeRl = (RelativeLayout) findViewById(R.id.setting_income_rl);
        aboutOurRl = (RelativeLayout) findViewById(R.id.setting_aboutour_rl);
        versionRl = (RelativeLayout) findViewById(R.id.setting_version_rl);
        versionTv = (TextView) findViewById(R.id.setting_version_tv);
        versionTv.setText(getVersion());
        helpRl = (RelativeLayout) findViewById(R.id.setting_help_rl);
        margeRl = (RelativeLayout) findViewById(R.id.setting_marge_rl);
        quitRl = (RelativeLayout) findViewById(R.id.setting_quit_rl);

    }

    /**
     * Reads versionName from the package manager for this app's own package; if the lookup throws,
     * the stack trace is printed and null is returned.
     */
    public String getVersion() {
        String versionName = null;
        try {
            PackageInfo pinfo = null;
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews, because findViewById searches the content view.
        setContentView(R.layout.settingfragment);
        setViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including when the quit flow finishes this activity.
        HttpUtil.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired across onPause and onResume so session time is
        // measured per visible period.
        MobclickAgent.onPause(SettingActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(SettingActivity.this);
    }

    protected void showQuitDialog() {
        dialog = new DialogBuilder(this).setMessage("确定要退出吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            private SharedPreferences pref;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // createInstance must come before CookieSyncManager.getInstance below, which
                // throws IllegalStateException if no instance was created.
                CookieSyncManager.createInstance(SettingActivity.this);
                // 清空cookie
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Removes only session cookies; persistent cookies that carry an expiry time are
                // not removed by this call.
                cookieManager.removeSessionCookie();
                CookieSyncManager.getInstance().sync();
                pref = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
                // Each key is removed in its own committed edit, so every removal is written
                // synchronously. Together they drop the session, identity, stored password and
                // cached flags, so the next login starts fresh and the pay-password row checks the
                // server again.
                pref.edit().remove("sessionId").commit();
                pref.edit().remove("headUrl").commit();
                pref.edit().remove("nickname").commit();
                pref.edit().remove("userId").commit();
                pref.edit().remove("password").commit();
                pref.edit().remove("userMixId").commit();
                pref.edit().remove("hasPayPwd").commit();
                pref.edit().remove("isDistribution").commit();
                // webSocket is a static field on Myservice shared across the app; a socket that
                // exists but is not connected is left as it is.
                if (null != Myservice.webSocket && Myservice.webSocket.isConnected()) {
                    Myservice.webSocket.disconnect();
                    Myservice.webSocket = null;
                }
                // The login screen is started before finishing so the task still has a screen to
                // show. The dialog dismissed here is the callback's DialogInterface parameter, not
                // the field.
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

}
