package com.quameto.ctid.security.bjca.api;

/**
 * 定义错误码类
 *
 */
public class errorCode {

	/**
	 * 正确返回
	 */
	public static final String SUCCESS = "0x00";

	/**
	 * 密码没试过
	 */
	public static final String MMJ_NO_USE = "0x01";

	/**
	 * 密码尝试错误，还可尝试的次数
	 */
	public static final String MMJ_NO_DEAL= "0x02";

	/**
	 * 传输出错
	 */
	public static final String Transmission_Error = "0x0A";

	/**
	 * TCP连接错误
	 */
	public static final String TCP_Error = "0x41";

	/**
	 * Test通过，但正式库未登录
	 */
	public static final String Test_No = "0x42";

	/**
	 * 参数错误
	 */
	public static final String Parameter_Error = "0x56";

	/**
	 * 证书无效
	 */
	public static final String Cert_Past = "0x20A";

	/**
	 * 证书吊销
	 */
	public static final String Cert_Revoke = "0x217";

	/**
	 * 证书未开通
	 */
	public static final String Cert_No_Open = "0x20B";

	/**
	 * 验证失败
	 */
	public static final String Sign_No_Past = "0x113";

	/**
	 * 证书不可信
	 */
	public static final String Cert_No_Believe = "0x214";

	/**
	 * 未找到证书
	 */
	public static final String Cert_Error = "0x112";

}
