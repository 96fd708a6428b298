/*
 * Adapter with a single row that supplies the whole side drawer as one view. Each getView inflates
 * the drawer layout and sets its content width to three quarters of the window. It also attaches a
 * click listener holding this adapter to each of six menu rows. getItem and getItemId return fixed
 * values because only that one row exists.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;

public class MainDrawerAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	private RelativeLayout moneyRl;
	private RelativeLayout shopRl;
	private RelativeLayout countRl;
	private RelativeLayout settingRl;
	private ImageView userIv;
	private TextView userTv;
	private RelativeLayout userRl;
	private LinearLayout warpll;
	private SharedPreferences pref;
	private RelativeLayout distributionRl;

	public MainDrawerAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Always one row, since the drawer is one inflated layout.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated anew on every call and convertView is ignored, so the row fields below always
		// point into the newest view.
		View view = inflater.inflate(R.layout.home_drawer, null);
		warpll = (LinearLayout) view.findViewById(R.id.home_drawer_warpll);
		// The cast requires the wrap view's parent in home_drawer to be a LinearLayout; any other
		// parent would throw ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) warpll.getLayoutParams();
		// For example, a 1080-pixel-wide window gives 810.
		lp.width = (int) (MyApplication.windowWidth * 0.75);
		warpll.setLayoutParams(lp);
		AppUtil.logInfo("高度", lp.height+"");
		AppUtil.logInfo("宽度", lp.width+"");
		
		moneyRl = (RelativeLayout) view.findViewById(R.id.drawer_money_rl);
		shopRl = (RelativeLayout) view.findViewById(R.id.drawer_shop_rl);
		countRl = (RelativeLayout) view.findViewById(R.id.drawer_count_rl);
		settingRl = (RelativeLayout) view.findViewById(R.id.drawer_setting_rl);
		userRl = (RelativeLayout) view.findViewById(R.id.drawer_myuser_rl);
		distributionRl = (RelativeLayout) view.findViewById(R.id.drawer_fenxiao_rl);
		
		distributionRl.setOnClickListener(new DistributionClickListener(this));
		moneyRl.setOnClickListener(new IncomeClickListener(this));
		shopRl.setOnClickListener(new ModifyShopClickListener(this));
		countRl.setOnClickListener(new StockClickListener(this));
		settingRl.setOnClickListener(new SettingClickListener(this));
		userRl.setOnClickListener(new UserClickListener(this));
		
		return view;
	}

}
