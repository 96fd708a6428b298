package com.raltalia.MayiSeller.View;

import android.app.Activity;

import com.raltalia.MayiSeller.Bean.CommodityBean;

import java.util.ArrayList;

/**
 * 修改商品 (skeleton)
 */
public class ModifyCommodityActivity extends Activity {

	public static ArrayList list;
	public static ArrayList dellist;
	public static ArrayList detailPicList;
	public static ArrayList deldetailPicList;
	public static CommodityBean shopbean;
}
