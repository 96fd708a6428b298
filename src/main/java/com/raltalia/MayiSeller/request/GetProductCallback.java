/*
 * Receives a success flag and the loaded product, which is null on failure.
 */
package com.raltalia.MayiSeller.request;

import com.raltalia.MayiSeller.Bean.CommodityBean;

public interface GetProductCallback {
	void isSuccess(boolean flag, CommodityBean bean);
}
