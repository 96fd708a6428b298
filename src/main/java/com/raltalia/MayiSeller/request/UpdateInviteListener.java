/*
 * Receives whether the server accepted the new invite person for a protocol.
 */
package com.raltalia.MayiSeller.request;

/**
 * 更新分销邀请人的结果
 */
public interface UpdateInviteListener {

	public void isSuccess(boolean isSuccess);
}
