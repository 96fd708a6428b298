/*
 * Receives the goods-list outcome: a success flag, and a bean list or null.
 */
package com.raltalia.MayiSeller.request;

import java.util.ArrayList;

/**
 *   接收商品列表回调
 */
public interface ReceiveListener
{
	public void onResult(boolean result,ArrayList data);
}
