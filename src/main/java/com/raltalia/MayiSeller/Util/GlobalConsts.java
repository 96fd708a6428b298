/*
 * Holds app-wide constants: the server base address, cookie domain strings, endpoint and page URLs
 * made by appending paths to MAINURL, broadcast action names, and the permission that guards chat
 * broadcasts. Almost every field is a constant expression, so reading it does not initialize the
 * class. WebSocket_Url is the exception: it is computed at run time from MyApplication state.
 * Callers read the fields directly, and nothing here changes at run time.
 */
package com.raltalia.MayiSeller.Util;

import com.raltalia.MayiSeller.Application.MyApplication;

public class GlobalConsts {

	
	public static final String MD5_VALUE="MD5_SALT_PLACEHOLDER";
	
	
	/**
	 * Every field built as MAINURL + path takes this as its prefix, so changing it moves all of
	 * them. For example, Upload_Url is MAINURL followed by "/api/upload_img.htm".
	 */
	public static final String MAINURL =  "https://s.seller-shop.example";
	/**
	 * CookiesKey carries a leading dot, the cookie-domain form that also matches subdomains.
	 * CookiesUrl is the bare host.
	 */
	public static final String CookiesKey = ".seller-shop.example";
	public static final String CookiesUrl = "seller-shop.example";
	/**
	 * Uses its own host and plain http; it is not derived from MAINURL.
	 */
	public static final String ShareSDKUrl = "http://sharesdk.api.seller-shop.example";//分享服务器地址 
	
	/**
	 * Holds exactly the same string as MAINURL.
	 */
	public static final String HomeUrl = MAINURL;
	public static final String IsEnjoyMayi_Url = MAINURL+"/api/login/checkIsMayi.htm";//检查本地登陆的账号是否有店铺
	/**
	 * URLs ending in "?" expect the caller to append the query directly. For example, "a=1&b=2"
	 * yields ".../dologin.htm?a=1&b=2". URLs without the trailing "?" need the caller to add it.
	 */
	public static final String Login_Url = MAINURL+"/api/login/dologin.htm?";//登录url
	public static final String Register_Url = MAINURL+"/api/register/regmobilephone.htm?";//注册url
	
	public static final String SendMessage_Url = MAINURL+"/api/register/sendmbcode.htm?";//注册时发送短信url
	public static final String CheckMessage_Url = MAINURL+"/api/register/activeuser.htm?";//注册时短信验证url
	
	
	/**
	 * SMS codes come from three separate paths: /api/register for sign-up, /api/pwd for password
	 * recovery, and this /api/pay_pwd group for the payment password. Each flow must use its own
	 * pair of send and check URLs.
	 */
	public static final String Sendmbcode_Url = MAINURL+"/api/pay_pwd/sendmbcode.htm";//发送手机验证码
	public static final String Validated_Url = MAINURL+"/api/pay_pwd/validated.htm";//验证手机验证码然后获取paysession
	public static final String Add_pay_pwd_Url = MAINURL+"/api/pay_pwd/add_pay_pwd.htm";//设置支付密码
	public static final String Forget_pay_pwd_Url = MAINURL+"/api/pay_pwd/forget_pay_pwd.htm";//找回支付密码
	public static final String Modify_pay_pwd_Url = MAINURL+"/api/pay_pwd/modify_pay_pwd.htm";//修改支付密码
	public static final String CheckOldPayPWD_Url = MAINURL+"/api/pay_pwd/validate_old_paypwd.htm";//验证旧支付密码
	public static final String HasPayPWD_Url = MAINURL+"/api/pay_pwd/is_pay_pwd.htm";//是否设置支付密码
	
	
	public static final String ForgetSendMessage_Url = MAINURL+"/api/pwd/sendmbcode.htm?";//找回密码时发送短信
	public static final String ForgetCheckMessage_Url = MAINURL+"/api/pwd/mpnext.htm?";//找回密码时短信验证
	public static final String ForgetPassword_Url = MAINURL+"/api/pwd/resetpwd.htm";//提交找回密码
	public static final String Upload_Url = MAINURL+"/api/upload_img.htm";//上传图片
	public static final String loadVersion_Url = MAINURL+"/api/login/getMinVerForAndroid.htm";//检测版本号
	public static final String gethomeinfo_Url = MAINURL+"/api/shortcut/load_home.htm";//获取首页信息
	
	//修改用户、店铺基本信息
	public static final String modifuUserInfo_Url = MAINURL+"/api/user/modify_user.htm";//修改用户信息
	public static final String modifuShop_Url = MAINURL+"/api/shop/modify.htm";//修改店铺信息
	public static final String getShop_Url = MAINURL+"/api/shop/getinfo.htm";//获取店铺基本信息
	/**
	 * These shop-specific upload endpoints are separate from the general Upload_Url, so each image
	 * kind is posted to its own path.
	 */
	public static final String UploadLogo_Url = MAINURL+"/api/shop/upload_logo.htm";//上传商店logo
	public static final String UploadDianzhao_Url = MAINURL+"/api/shop/upload_strokes.htm";//上传商店店招
	public static final String UploadUserHead_Url = MAINURL+"/api/shop/upload_head_portrait.htm";//上传头像
	/**
	 * Ends with "protocolId=", so the caller appends the id. For example, 42 gives
	 * ".../add_protocol_success.htm?type=add&protocolId=42". The next constant is the same page
	 * without type=add.
	 */
	public static final String add_protocol_success_Url = MAINURL+"/distribution/add_protocol_success.htm?type=add&protocolId=";//添加分销成功
	public static final String add_protocol_success_Url2 = MAINURL+"/distribution/add_protocol_success.htm?protocolId=";//更新分销成功
	public static final String Update_invite_person_Url = MAINURL+"/api/distribution/update_invite_person.htm";//更新可分销的用户
	public static final String SendDistribution_Url = MAINURL+"/api/distribution/create_distribu.htm";//发起分销
	public static final String transfer_Url = MAINURL+"/transfer/to_transfer_complete.htm";//补货成功
	
	//商店接口
	public static final String Myshop_Url = MAINURL+"/goods/my_goods.htm";//我的商店商品列表
	public static final String Setshop_Url = MAINURL+"/shop/setting.htm";//店铺设置
	public static final String Addshop_Url = MAINURL+"/api/product/add_goods.htm";//添加商品
	public static final String Modifyshop_Url = MAINURL+"/api/product/modify_goods.htm";//修改商品
	public static final String Getshop_Url = MAINURL+"/api/product/get_product.htm";//获取商品
	public static final String Receive_Url = MAINURL+"/api/product/receive.htm";//签收
	
	//订单接口
	public static final String Orderform_Url = MAINURL+"/order/my_order.htm";// 订单列表
	public static final String Orderdetail_Url = MAINURL+"/order/";//订单详情，后接订单id
	public static final String receipt_success_Url = MAINURL+"/transfer/to_accept_complete.htm";//从买入方签收订单成功url
	public static final String transfer_success_Url = MAINURL+"/api/product/transfer_complete.htm";//转出成功url
	public static final String AcceptComplete = MAINURL+"/api/product/accept_complete.htm";//接货完成url
	
	
	//补货
	public static final String Myuser_Url = MAINURL+"/user/my_user.htm";
	/**
	 * Holds the same path as search_Url, but the two are separate constants, so editing one does
	 * not change the other.
	 */
	public static final String AddReceipt_Url = MAINURL+"/goods/go_search.htm";// 添加补货清单
	public static final String Receipt_Url = MAINURL+"/goods/go_next.htm";// 补货单
	public static final String search_Url =MAINURL+"/goods/go_search.htm";//商品搜索
	public static final String mayiStock_Url =MAINURL+"/transfer/my_transfer_mayi.htm";// 我的进出记录
	public static final String mayicangku_Url = MAINURL+"/set/my_mayi_warehouse.htm";//仓库

	public static final String Yepay_Url = MAINURL+"/api/pay/yepay.htm";//折后价信息
	public static final String ConfirmPay = MAINURL+"/api/pay/confirm_pay.htm";//confirm_pay提交余额支付
	
	//短信设置
	public static final String duanxin_Url = MAINURL+"/shop/to_sms_set.htm";//短信设置页面
	
	//保证金设置
	public static final String danbao_Url = MAINURL+"/set/my_status_1.htm";//保证金设置页面
	
	//运费设置
	public static final String yunfei_Url = MAINURL+"/set/my_freight.htm";//我的运费
	
	//设置售后服务
	public static final String shouhou_Url = MAINURL+"/set/set_after_sale.htm";//设置售后服务
	//账号余额充值
	public static final String account_recharge_Url = MAINURL+"/set/account_recharge.htm";//账号余额充值
	
	//其他个性化设置
	public static final String qitian_Url = MAINURL+"/set/my_status_2.htm";//其他个性化设置页面
	//修改密码
	public static final String modifyPassword_Url = MAINURL+"/user/pwd_edit.htm";//修改密码
		
	public static final String shouru_Url = MAINURL+"/set/my_set.htm";
	
	//帮助
	public static final String help_Url = MAINURL+"/help_center.htm";//帮助中心
	
	//关于我们
	public static final String aboutOur_Url = MAINURL+"/about_us.htm";//关于我们
	
	//注册服务协议
	public static final String register_fuwu_Url = MAINURL+"/mayi_service_agreement.htm";
	//禁售规则
	public static final String register_jinshou_Url = MAINURL+"/prohibit_sale_goods_rule.htm";
	//担保交易
	public static final String register_danbao_Url = MAINURL+"/goto_service.htm";
	
	public static final String userInfo_Url = MAINURL+"/user/basic_info.htm";//个人信息
	
	//查看用户信息
	public static final String userReview_Url = MAINURL+"/comment/my_comment.htm";//我的评价
	public static final String userComment_Url = MAINURL+"/comment/get_comment.htm";//对某个交易的评价
	/**
	 * A full address on another host, not built from MAINURL.
	 */
	public static final String uploadImg = "https://img.partner-shop.example/comment/upload.htm";//上传图片
	
	//查看用户订单连接
	public static final String userOrder_Url = MAINURL+"/user/user_order.htm";//用户订单连接
	
	//转让
	public static final String my_transfer_Url = MAINURL+"/transfer/to_transfer.htm";//我要转让
	public static final String transferOK_Url = MAINURL+"/transfer/add_transfer_ok.htm";//交易成功
	public static final String transferSearch_Url = MAINURL+"/transfer/go_search.htm";
	
	//分销
	public static final String createDistribution_Url = MAINURL+"/distribution/to_create_dtbt_page.htm";//创建分销
	//添加分销商品成功
	public static final String addgoods_success_Url = MAINURL+"/goods/add_goods_success.htm";//添加分销商品
	public static final String distribution_Url = MAINURL+"/distribution/distribution_protocol.htm";//在售分销商品页
	public static final String my_join_protocol_Url = MAINURL+"/distribution/my_join_protocol.htm";//已参与的分销商品页
	
	public static final String GetUserInfo_Url = MAINURL+"/api/user/account_info.htm";//获取我的账户信息，支出-补货、余额、充值、体现；收入-转让、分销
	public static final String chat_to_user_Url = MAINURL+"/user/chat_to_user.htm";//私信
	
	//---------聊天相关-------------
	public static final String GetMessageList_Url= MAINURL+"/api/chat/user_list.htm";//获取消息列表
	public static final String GetMessage_Url = MAINURL+"/api/chat/history.htm";//获取消息记录
	public static final String GetUnRead_Url = MAINURL+"/api/chat/unread.htm";//获取未读消息
	//---------聊天相关End-------------
	
	public static final String ReceiveMessageAaction = "com.mayiSeller.action.receiveMessage";
	/**
	 * Receivers match action strings exactly, so renaming either action means updating every
	 * intent filter and every sender. Newservice broadcasts incoming chat payloads under
	 * ReceiveMessageAaction, with the text in the "message" extra.
	 */
	public static final String SendMessageAaction = "com.mayiSeller.action.sendMessage";
	// only this app (same signature) sends and receives the chat broadcasts
	public static final String MessagePermission = "com.raltalia.MayiSeller.permission.CHAT_MESSAGE";
	//分销详情
	public static final String my_distribution_detail_Url = MAINURL+"/distribution/my_distribution_detail.htm";//已参与的分销商品详情页
	/**
	 * Ends with "orderSn=", so the caller appends the order number.
	 */
	public static final String distribution_orders_Url = MAINURL+"/order/distribution_orders.htm?orderSn=";
	public static final String order_topay_Url = MAINURL+"/order/order_topay.htm";
	
	/**
	 * Not a constant expression. It is evaluated once, when GlobalConsts is first initialized,
	 * from MyApplication.userInfo and sessionId as they are at that moment; later changes to them
	 * are not reflected. userInfo must be non-null at that time, or class initialization fails
	 * with ExceptionInInitializerError.
	 */
	public static final String WebSocket_Url = "ws://im.seller-shop.example:80/websocket?REQUEST_FROM=SELLER_MOBILE_REQUEST&USER_MIX_ID="+MyApplication.userInfo.getUserMixId()+"&MAYI_SELLER_MSID="+MyApplication.sessionId;
		
	/**
	 * Shares the MAINURL prefix like the other API endpoints.
	 */
	public static final String SendError_Url = MAINURL+"/api/savelog.htm";//发送错误异常到服务器
	
}
