/*
 * Hosts a five-tab bottom bar whose icon and label areas move a CustomViewPager to pages 0 to 4.
 * On creation it records the screen size in MyApplication, then looks up views and attaches click
 * listeners. It also handles results from a started activity: digit-only text is refused as a
 * barcode, and other text is opened as a browsable URI. The back key must be pressed twice within
 * two seconds to end the process. The views, pager, adapter and fragment list are static fields,
 * so each onCreate replaces the values that every instance shares.
 */
package com.raltalia.MayiSeller.View;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.MayiSeller.Adapter.FragmentsPagerAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomViewPager;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.home.HomeFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
    /**
     * These are assigned in setViews on every onCreate, and the anonymous click listeners read
     * them through the class rather than capturing locals.
     */
    public static RelativeLayout homeRl;
    public static ImageView homeIv;
    public static TextView homeTv;
    public static RelativeLayout userRl;
    public static ImageView userIv;
    public static TextView userTv;
    public static RelativeLayout listRl;
    public static ImageView listIv;
    public static TextView listTv;
    public static RelativeLayout shopRl;
    public static ImageView shopIv;
    public static TextView shopTv;
    public static RelativeLayout settingRl;
    public static ImageView settingIv;
    public static TextView settingTv;

    public static CustomViewPager mainvp;
    public static FragmentsPagerAdapter vpAdapter;
    /**
     * Page order in this list is the pager index that the tab listeners pass to setCurrentItem.
     */
    public static ArrayList<Fragment> list = new ArrayList<>();
    /**
     * This is true only during the two-second window after a first back press, and a Timer thread
     * sets it back to false.
     */
    static  Boolean isExit = false;
    /**
     * The first press sets the flag, shows a toast and schedules the reset 2000 ms later. A second
     * press while the flag is still true finishes the activity and ends the process.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own background thread, not the UI thread.
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            // System.exit(0) ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    /**
     * 是否全是数字
     */
    public static boolean isNumeric(String str){
        // The loop scans from the last character back to the first and stops at the first
        // non-digit. For example, "12a" fails at index 2 straight away. An empty string skips the
        // loop and counts as numeric. Character.isDigit also accepts non-ASCII Unicode digits, and
        // a null str throws at length().
        int num = str.length();
        while (--num >= 0) {
            if (!Character.isDigit(str.charAt(num))){
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. On RESULT_OK, data is expected to carry a
        // "result" string extra.
        if(resultCode==RESULT_OK){
            Bundle bundle = data.getExtras();
            String str=bundle.getString("result");
            // An all-digit result such as "6901234567890" is treated as a barcode and only shows a
            // toast. Any other text is handed to the system as a VIEW intent.
            if (!isNumeric(str)){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(str + "");
                intent.setData(content_url);
                AppUtil.logInfo("二维码", str);
                // resolveActivity returns null when no installed app can handle the URI, and in
                // that case nothing is opened and the user gets no message.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }else{
                AppUtil.showToast(this, "不能扫描条形码");
            }

        }
    }

    /**
     * Each listener makes its own tab active with the "_1" drawable and #D34E50 text, and resets
     * the other four to the plain drawable and white text. Adding or reordering a tab means
     * editing all five blocks and keeping the indices in line with the page list.
     */
    private void setListeners() {
        homeRl .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeIv.setImageResource(R.drawable.icon1_1_2x);
                homeTv.setTextColor(Color.parseColor("#D34E50"));

                userIv.setImageResource(R.drawable.icon2_2x);
                userTv.setTextColor(Color.parseColor("#ffffff"));
                listIv.setImageResource(R.drawable.icon3_2x);
                listTv.setTextColor(Color.parseColor("#ffffff"));
                shopIv.setImageResource(R.drawable.icon4_2x);
                shopTv.setTextColor(Color.parseColor("#ffffff"));
                settingIv.setImageResource(R.drawable.icon5_2x);
                settingTv.setTextColor(Color.parseColor("#ffffff"));

                // Index 0 is the first entry in list.
                mainvp.setCurrentItem(0);
            }
        });

        userRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeIv.setImageResource(R.drawable.icon1_2x);
                homeTv.setTextColor(Color.parseColor("#ffffff"));

                userIv.setImageResource(R.drawable.icon2_1_2x);
                userTv.setTextColor(Color.parseColor("#D34E50"));
                listIv.setImageResource(R.drawable.icon3_2x);
                listTv.setTextColor(Color.parseColor("#ffffff"));
                shopIv.setImageResource(R.drawable.icon4_2x);
                shopTv.setTextColor(Color.parseColor("#ffffff"));
                settingIv.setImageResource(R.drawable.icon5_2x);
                settingTv.setTextColor(Color.parseColor("#ffffff"));

                mainvp.setCurrentItem(1);
            }
        });

        listRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeIv.setImageResource(R.drawable.icon1_2x);
                homeTv.setTextColor(Color.parseColor("#ffffff"));

                userIv.setImageResource(R.drawable.icon2_2x);
                userTv.setTextColor(Color.parseColor("#ffffff"));
                listIv.setImageResource(R.drawable.icon3_1_2x);
                listTv.setTextColor(Color.parseColor("#D34E50"));
                shopIv.setImageResource(R.drawable.icon4_2x);
                shopTv.setTextColor(Color.parseColor("#ffffff"));
                settingIv.setImageResource(R.drawable.icon5_2x);
                settingTv.setTextColor(Color.parseColor("#ffffff"));

                mainvp.setCurrentItem(2);
            }
        });

        shopRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeIv.setImageResource(R.drawable.icon1_2x);
                homeTv.setTextColor(Color.parseColor("#ffffff"));

                userIv.setImageResource(R.drawable.icon2_2x);
                userTv.setTextColor(Color.parseColor("#ffffff"));
                listIv.setImageResource(R.drawable.icon3_2x);
                listTv.setTextColor(Color.parseColor("#ffffff"));
                shopIv.setImageResource(R.drawable.icon4_1_2x);
                shopTv.setTextColor(Color.parseColor("#D34E50"));
                settingIv.setImageResource(R.drawable.icon5_2x);
                settingTv.setTextColor(Color.parseColor("#ffffff"));

                mainvp.setCurrentItem(3);
            }
        });

        settingRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeIv.setImageResource(R.drawable.icon1_2x);
                homeTv.setTextColor(Color.parseColor("#ffffff"));

                userIv.setImageResource(R.drawable.icon2_2x);
                userTv.setTextColor(Color.parseColor("#ffffff"));
                listIv.setImageResource(R.drawable.icon3_2x);
                listTv.setTextColor(Color.parseColor("#ffffff"));
                shopIv.setImageResource(R.drawable.icon4_2x);
                shopTv.setTextColor(Color.parseColor("#ffffff"));
                settingIv.setImageResource(R.drawable.icon5_1_2x);
                settingTv.setTextColor(Color.parseColor("#D34E50"));

                mainvp.setCurrentItem(4);
            }
        });
    }

    /**
     * This must run after setContentView, because findViewById returns null until the layout is
     * inflated.
     */
    private void setViews() {
        homeRl = (RelativeLayout) findViewById(R.id.main_home_rl);
        homeIv = (ImageView) findViewById(R.id.iv1);
        homeTv = (TextView) findViewById(R.id.tv1);
        userRl = (RelativeLayout) findViewById(R.id.main_user_rl);
        userIv = (ImageView) findViewById(R.id.iv2);
        userTv = (TextView) findViewById(R.id.tv2);
        listRl= (RelativeLayout) findViewById(R.id.main_list_rl);
        listIv = (ImageView) findViewById(R.id.iv3);
        listTv = (TextView) findViewById(R.id.tv3);
        shopRl= (RelativeLayout) findViewById(R.id.main_shop_rl);
        shopIv= (ImageView) findViewById(R.id.iv4);
        shopTv = (TextView) findViewById(R.id.tv4);
        settingRl= (RelativeLayout) findViewById(R.id.main_setting_rl);
        settingIv = (ImageView) findViewById(R.id.iv5);
        settingTv = (TextView) findViewById(R.id.tv5);

        mainvp = (CustomViewPager) findViewById(R.id.main_vp);
        // the list is static: a recreated screen starts it again instead of adding to the old one
        list.clear();
        list.add(new HomeFragment());
        // The adapter receives the shared static list, so later changes to list change what the
        // pager can show.
        vpAdapter=new FragmentsPagerAdapter(getSupportFragmentManager(),list);
        mainvp.setAdapter(vpAdapter);
        // A limit of 5 keeps up to five pages on each side of the current one alive instead of
        // letting the pager destroy them when they go off-screen.
        mainvp.setOffscreenPageLimit(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The size is measured in pixels from the default display and stored globally. It is
        // refreshed each time onCreate runs, so other classes see the size from the most recent
        // creation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyApplication.windowWidth=dm.widthPixels;
        MyApplication.windowHeight=dm.heightPixels;
        setViews();
        // Listener setup comes after setViews because the listeners dereference the static fields
        // that setViews fills.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destruction of this activity, including when the system recreates it.
        HttpUtil.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling never finishes the
        // activity. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            AppUtil.logInfo("back","返回");

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
