/*
 * Shows a bottom sheet of receipts the seller can open, built from the list passed as the
 * "ReceiveBean" extra. onCreate creates a ListView in code, attaches DialogAdapter and sizes the
 * window to full width and a third of the height. Row 0 always starts a new receipt; every later
 * row maps to list entry position - 1, and that entry's type, "0" or "1", decides both its label
 * and the screen it opens.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ReceiveBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.util.ArrayList;

public class DialogActivity extends Activity{

	ArrayList list;
	private ListView listview;
	private DialogAdapter adapter;
	LayoutInflater inflater;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater =LayoutInflater.from(this);
		// The extra must hold ReceiveBean entries, because the adapter casts every element to
		// ReceiveBean.
		list =(ArrayList) getIntent().getExtras().getSerializable("ReceiveBean");
		listview =new ListView(this);
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		adapter =new DialogAdapter();
		listview.setAdapter(adapter);
		listview.setBackgroundColor(Color.parseColor("#ffffff"));
		listview.setDivider(null);
		setContentView(listview);
		// Uses the window size stored in MyApplication: full width, a third of the height,
		// anchored to the bottom edge.
		getWindow().setLayout(MyApplication.windowWidth, MyApplication.windowHeight/3);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	class DialogAdapter extends BaseAdapter{

		private TextView tv;


		@Override
		public int getCount() {
			// One extra row for the fixed new-receipt entry: two beans give three rows, and row 2
			// shows list.get(1).
			return list.size()+1;
		}

		@Override
		public Object getItem(int arg0) {
			// getView indexes list directly, so no item object is exposed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			// A new row is inflated for every position, and the shared tv field is pointed at that
			// row's text each time.
			view =inflater.inflate(R.layout.dialogitem, null);
			tv =(TextView) view.findViewById(R.id.dialogitem_tv);
			if(position==0){
				tv.setText("新建收货");
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent =new Intent(DialogActivity.this,NewReceipt.class);
						startActivity(intent);
					}
				});
			}else{
				// Type "0" is labelled as an unfinished receipt and type "1" as a cloud-warehouse
				// transfer awaiting receipt, each followed by the bean's id; any other type keeps
				// the layout's default text.
				if("0".equals(((ReceiveBean)list.get(position-1)).getType())){
					tv.setText("我的未完成收货"+((ReceiveBean)list.get(position-1)).getId());
				}else if("1".equals(((ReceiveBean)list.get(position-1)).getType())){
					tv.setText("我的云仓调拨待收货"+((ReceiveBean)list.get(position-1)).getId());
				}
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The type is read again at click time: for "0" the bean's no becomes
						// acceptNo for NewReceipt, for "1" it becomes tn on a receipt-summary
						// page, and any other type does nothing.
						if("0".equals(((ReceiveBean)list.get(position-1)).getType())){
							Intent intent =new Intent(DialogActivity.this,NewReceipt.class);
							intent.putExtra("url", "https://s.shop.example/goods/go_next.htm?acceptNo="+((ReceiveBean)list.get(position-1)).getNo());
							startActivity(intent);
						}else if("1".equals(((ReceiveBean)list.get(position-1)).getType())){
							Intent intent=new Intent(DialogActivity.this,NewWebViewActivity.class);
							intent.putExtra("title", "收货汇总");
							intent.putExtra("url", "https://s.shop.example/transfer/to_transfer_complete.htm?tn="+((ReceiveBean)list.get(position-1)).getNo());
							startActivity(intent);
						}
					}
				});
			}

			return view;
		}
	}

	@Override
	protected void onPause(){
			super.onPause();
			// Paired with MobclickAgent.onResume so the analytics agent sees this sheet leave and
			// return to the foreground.
			MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		HttpUtil.reset();
	}


}
