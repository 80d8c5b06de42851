package com.raltenex.library.common.openapi;

/**
 * Ids of the outside services: the share ids are set by PublicActivity.handlershare, the SMS ids
 * are read by HandlerSms.
 */
public class ApiUtils
{
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String sina_APP_ID = "YOUR_SINA_APP_ID";
	public static String weixin_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static String sms_APP_ID = "YOUR_SMS_APP_ID";
	public static String sms_secret_key = "YOUR_SMS_SECRET_KEY";
}
