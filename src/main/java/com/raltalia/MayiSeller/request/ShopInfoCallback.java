/*
 * Receives a filled ShopBean on success, or false with null otherwise.
 */
package com.raltalia.MayiSeller.request;

import com.raltalia.MayiSeller.Bean.ShopBean;

public interface ShopInfoCallback {
	
	void isSuccess(boolean isSuccess, ShopBean bean);

}
