/*
 * Integer event codes from 100 to 110 for token, order, play-URL, login and order-list outcomes,
 * together with the two callbacks that receive them. Implementers get the event code plus an
 * accompanying object or text.
 */
package com.fenlevan.frame.kit;

public interface EventObsListener {
	/** 获取TOKEN成功. */
	public final static int Event_GetToken_Ok = 100;
	/** 下订单成功. */
	public final static int Event_DoOrder_Ok = 101;
	/** 下订单时，网络有问题失败. */
	public final static int Event_Failed_Network_Order = 102;
	/** 获取TOKEN失败 */
	public final static int Event_Failed_Network_GetToken = 103;

	/** 下订单,返回播放地址成功 */
	public final static int Event_PlayURL_Ok = 104;

	/** 登录时，网络错误 失败 */
	public final static int Event_Failed_Network_Login = 105;
	/** 登录成功 */
	public final static int Event_Login_Ok = 106;
	/** 做操作时 Token 不可用 失败 */
	public final static int Event_Failed_Token_Invalidate = 107;

	/** 获取订单列表 成功 */
	public final static int Event_Query_OrderList_Ok = 108;
	/** 获取订单列表时，网络错误 失败 */
	public final static int Event_Failed_Network_Query_OrderList = 109;

	/** 网络问题 失败 */
	public final static int Event_Failed_Network_Error = 110;

	/**
	 * `event` is expected to be one of the codes above; `debuginfo` may be any object.
	 */
	public void onPublicExecute(int event, Object debuginfo);

	/**
	 * Same event codes, but the detail arrives as text.
	 */
	public void onError(int event, String debuginfo);
}
