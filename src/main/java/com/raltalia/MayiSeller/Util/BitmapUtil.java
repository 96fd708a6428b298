/*
 * Static bitmap helpers that share no state: proportional scaling to a target width, decoding from
 * a path or File, subsampled decoding of bytes to fit a target size, and saving a bitmap as JPEG.
 */
package com.raltalia.MayiSeller.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 缩放图片到参数指定的宽，对应对缩放高度
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width ,int height) {

		Bitmap newBmp = null;
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Width alone sets the factor and height reuses it, which keeps the aspect ratio; the
		// height argument is not used. Example: 400x300 scaled to width 200 gives factor 0.5 and a
		// 200x150 result.
		float scaleWidth = ((float) width / w);
		float scaleHeight = scaleWidth;
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);

		newBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);

		return newBmp;
	}

	/***
	 * 将文件作为bitmap读出来
	 * 
	 * @param file
	 *            文件
	 * @return bitmap文件
	 */
	public static Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.toString());
	}

	/***
	 * 将字符串作为bitmap读出来
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 将bitmap压缩后读出来
	 * 
	 * @param b
	 *            byte数组
	 * @param width
	 *            要返回的bitmap宽度
	 * @param height
	 *            要返回的bitmap高度
	 * @return
	 */
	public static Bitmap decodeSampledBytes(byte[] b, int width, int height) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels; the second
		// pass decodes with the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(b, 0, b.length, options);

		int widthRatio = options.outWidth / width;
		int heightRatio = options.outHeight / height;

		// The larger integer ratio wins so neither side stays far above the target: 2000x1000 into
		// 500x500 gives ratios 4 and 2, sample size 4, and a 500x250 bitmap.
		options.inSampleSize = widthRatio > heightRatio ? widthRatio


				: heightRatio;

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(b, 0, b.length, options);
	}

	  
	
	public static void saveBitmap(Bitmap bitmap, File file) throws IOException{
		
		if(bitmap == null || file == null){
			return;
		}
		
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		
		if(!file.exists()){
			file.createNewFile();
		}
		
		
		FileOutputStream fos = new FileOutputStream(file);
		// Quality 100; FileOutputStream truncates an existing file, so it is overwritten.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
	}
 
}
