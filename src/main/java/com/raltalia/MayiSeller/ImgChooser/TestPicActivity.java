/*
 * Builds folders from one MediaStore query and shows them in a ListView, then shows the chosen
 * folder's pictures in a GridView. Selection lives in each ImageItem's isSelected, so ticks stay
 * when the user goes back and opens another folder. The count on the commit button is recomputed
 * over all folders on every tap. On commit, the store is cleared and refilled with every ticked
 * path in folder order. Pressing back from the folder list finishes without touching the store.
 */
package com.raltalia.MayiSeller.ImgChooser;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalia.MayiSeller.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册: lists the device's pictures by folder (ImageBucket), the user ticks pictures in a folder
 * and taps 完成; the chosen paths go to ImageChooserStore.selectedPaths. The caller
 * (MyApplication.pickerCaller) reads them in its onResume and checks the limit of 10.
 */
public class TestPicActivity extends Activity {

	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * images is the open folder's own list, not a copy, so toggling isSelected through the grid
	 * changes the bucket itself.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	private ListView bucketLv;
	private GridView gridView;
	private TextView commitTv;
	private BaseAdapter gridAdapter;

	/** 按文件夹读出相册图片 */
	final void loadBuckets() {
		// LinkedHashMap keeps folders in the order their first picture came from the cursor.
		// Pictures are grouped by folder name alone, so two folders with the same display name
		// merge into one.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// No selection or sort order is given, so every external image comes back in the
		// provider's default order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, null);
		// A null cursor leaves buckets empty, and the folder list is then blank.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// The full picture path doubles as the thumbnail; the grid samples it down when
				// decoding.
				item.thumbnailPath = item.imagePath;
				String name = cursor.getString(2);
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		buckets = new ArrayList<ImageBucket>(map.values());
	}

	/**
	 * Counts ticks across all folders, not only the open one, which matches what commit will
	 * store.
	 */
	private int selectedCount() {
		int n = 0;
		for (ImageBucket b : buckets) {
			for (ImageItem i : b.imageList) {
				if (i.isSelected) {
					n++;
				}
			}
		}
		return n;
	}

	private void setViews() {
		bucketLv = (ListView) findViewById(R.id.testpic_bucket_lv);
		gridView = (GridView) findViewById(R.id.testpic_gv);
		commitTv = (TextView) findViewById(R.id.testpic_commit_tv);
		List<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets) {
			// The label is the folder name plus its picture count; for example, a folder named A
			// with 12 pictures shows "A (12)".
			names.add(b.bucketName + " (" + b.count + ")");
		}
		bucketLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		gridAdapter = new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public ImageItem getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells can be cast straight back to ImageView, because this adapter only
				// ever makes ImageViews.
				ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(TestPicActivity.this);
				// Cells fill the column width and are 200 px tall.
				iv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 8 decodes at one eighth of the width and height, so a 4000x3000
				// photo becomes 500x375.
				opts.inSampleSize = 8;
				// Decoding runs on the UI thread at every bind. A file that cannot be decoded
				// gives null and leaves the cell empty.
				iv.setImageBitmap(BitmapFactory.decodeFile(getItem(position).thumbnailPath, opts));
				// 选中的图片带红框
				iv.setPadding(6, 6, 6, 6);
				// An alpha of zero makes the background transparent, so unselected cells show no
				// frame. The 6 px padding leaves the selected frame visible around the picture.
				iv.setBackgroundColor(getItem(position).isSelected ? 0xFFD34E50 : 0x00000000);
				return iv;
			}
		};
		gridView.setAdapter(gridAdapter);
	}

	private void setListeners() {
		bucketLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				images = buckets.get(position).imageList;
				gridAdapter.notifyDataSetChanged();
				bucketLv.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap toggles, so a second tap on the same picture unticks it.
				images.get(position).isSelected = !images.get(position).isSelected;
				gridAdapter.notifyDataSetChanged();
				commitTv.setText("完成(" + selectedCount() + ")");
			}
		});
		findViewById(R.id.testpic_back_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From a folder back to the folder list; from the list the picker closes unchanged.
				if (gridView.getVisibility() == View.VISIBLE) {
					gridView.setVisibility(View.GONE);
					bucketLv.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});
		commitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so an earlier choice never mixes with this one. With no ticks, the
				// store ends up empty.
				ImageChooserStore.selectedPaths.clear();
				for (ImageBucket b : buckets) {
					for (ImageItem i : b.imageList) {
						if (i.isSelected) {
							ImageChooserStore.selectedPaths.add(i.imagePath);
						}
					}
				}
				// No result Intent is set; the paths travel only through the static store.
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testpic);
		// Buckets must be loaded before setViews builds the folder labels from them, and the views
		// must exist before setListeners attaches to them.
		loadBuckets();
		setViews();
		setListeners();
	}
}
