/*
 * Receives HomeDataTask's result; when the reply says not ok, both strings are null and every flag
 * is false.
 */
package com.raltalia.MayiSeller.request;

public interface HomeCallback {
	public void homeloadSuccess(boolean isSuccess, 
								String goodsNum, 
								String orderNum, 
								boolean isUnShipment,
								boolean hasQuestionOrder,
								boolean hasUnAnswered,
								boolean hasReceive);
}
