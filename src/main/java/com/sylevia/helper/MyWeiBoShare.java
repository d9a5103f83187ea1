/*
 * Static app settings for Tencent Weibo sharing; OAuthV2Keeper.readAccessToken copies all three
 * into every OAuthV2 it builds.
 */
package com.sylevia.helper;

/**
 * 腾讯微博分享的应用信息（占位的应用凭据，发布前换成申请到的值）
 */
public class MyWeiBoShare {

	public static String redirectUri = "http://www.newsapp.example";
	public static String clientId = "YOUR_TENCENT_APP_KEY";
	public static String clientSecret = "YOUR_TENCENT_APP_SECRET";
}
