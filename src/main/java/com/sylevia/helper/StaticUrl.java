/*
 * Gathers the server addresses the app calls: a few static page URLs built on SERVER_COM, and
 * per-instance endpoint URLs built on TOPURL by adding an action query. getInstance stores the
 * given context in the static mContext on every call and creates the single instance on the first
 * call. The instance URLs are therefore fixed once that first call returns.
 */
package com.sylevia.helper;

import android.content.Context;

import com.tencent.weibo.utils.QHttpClient;

public class StaticUrl {

	private static StaticUrl getInstance = null;
	
	public static Context mContext;

	public static StaticUrl getInstance(Context context) {
		mContext = context;
		if (getInstance == null) {
			getInstance = new StaticUrl();
		}
		return getInstance;
	}

	// 初始类的请求地址
	public static String SERVERURL = "http://203.0.113.8/android_index.php?action=VerificationUrl";
	public static String INIT_COM = "http://203.0.113.8";
	// 无最后的斜杠：/
	// 拼接的最后加上斜杠 /;
	public static String SERVER_COM =  QHttpClient.getServerUrl(mContext);

	/**
	 * Static fields initialize in order when the class first loads, so SERVER_COM is read once and
	 * these three page URLs stay the same whatever context getInstance later receives.
	 */
	public static String DISCLAIMER = SERVER_COM + "/appwebview.php?action=ios_disclaimer";
	public static String PLATFORMINFO = SERVER_COM + "/appwebview.php?action=ios_platform";
	public static String APP_RECOMMEND = SERVER_COM + "/appwebview.php?action=ios_app_recommend";
	
	/**
	 * Example: if SERVER_COM were S, TOPURL is S + /ios_index.php and QICIURL below becomes
	 * S/ios_index.php?action=ios_releaseIndex.
	 */
	public String TOPURL = SERVER_COM+ "/ios_index.php";
	/**
	 * 发行接口
	 * */
	// 发行
	public String QICIURL = TOPURL + "?action=ios_releaseIndex";
	// 发行搜索
	public String SOUSUOURL = TOPURL + "?action=ios_searchIndex";
	// 新闻评论
	public String NEWSREMARK = TOPURL + "?action=ios_remark";
	// 返回信息
	public String RETURN_MSG = TOPURL + "?action=return_msg";
	// 注册
	public String USERREGISTER = TOPURL + "?action=userRegister";
	// 登录
	public String USERLOGIN = TOPURL + "?action=userLogin";
	// 用户属性设置
	public String USERPERSONALSET = TOPURL + "?action=userPersonalSet";
	// 获取新闻评论列表
	public String GETNEWSREMARKLIST = TOPURL + "?action=ios_gain_remark";
	// 专题索引
	public String ZHUANTIURLINDEX = TOPURL + "?action=ios_subjectIndex";
	public String ZHUANTIURLTHIRD = TOPURL + "?action=ios_subjectThird";
	// 检查版本更新
	public String VERSION_CODE_URL = TOPURL + "?action=version_update";

	// 按时间搜索文章（垂直列表结构）
	public String TIMESEARCH_URL = TOPURL + "?action=ios_searchTime";
	// 文章详情
	public String SOUSUODETAILS = TOPURL + "?action=ios_content";

	/**
	 * 发行二级接口
	 * */
	public String QICILISTURL = TOPURL + "?action=android_releaseSecond";
	public String QICI_SEARCH = TOPURL + "?action=android_releaseSearch";

	public String TOPSECONDURL = TOPURL + "?action=android_newslist";
	/**
	 * NotificationService polls this every ten minutes and expects a JSON object with id, title,
	 * content, date and type.
	 */
	public String MSGPUSH = TOPURL + "?action=android_msgpush";

	public String USERMSG = TOPURL + "?action=return_opinion";
	public String CURRENTISSUENEWSLIST = TOPURL + "?action=ios_newslist";
	// 当前期次要闻精选视图数据接口
	public String CURRENTISSUENEWSSELECTLIST = TOPURL + "?action=ios_emphasisIndex";
	public String SEND_OS_MSG = TOPURL + "?action=download";
	public String GET_PIC_WIDTH = TOPURL + "?action=get_theme";
	public String ADVERTISEMENT = TOPURL + "?action=advertisement";
	
	public String ERROR_LOG = TOPURL + "?action=errorLog";
}
