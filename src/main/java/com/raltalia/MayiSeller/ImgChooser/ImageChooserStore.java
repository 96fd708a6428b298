/*
 * A static list shared across screens. TestPicActivity clears it before adding, so it holds only
 * the latest choice.
 */
package com.raltalia.MayiSeller.ImgChooser;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选中的图片路径: TestPicActivity fills it, AddCommodityActivity and SetDetialActivity read and
 * clear it.
 */
public class ImageChooserStore {

	public static List<String> selectedPaths = new ArrayList<String>();
}
