/*
 * Central table of server addresses plus the user's current location. Every endpoint sits on the
 * BASE_URL host under android/. Many carry a fixed action query, and those ending in "=" expect
 * the caller to append an id or key. The location fields are plain public statics with no
 * synchronization. They are overwritten by the location listener on each fix, and until the first
 * fix they hold the default coordinates and empty strings.
 */
package com.valtavel.wanbaowang.utils;

public class Constants {
	/**
	 * Ends with a slash, so a relative path joins directly: BASE_URL + "android/login.php" gives
	 * exactly LOGIN_URL.
	 */
	public static final String BASE_URL = "https://www.app-host.example/";
	/**
	 * Ends in "key=", so the caller appends the value: INDEX_BASE_URL + "abc" requests
	 * index.php?key=abc.
	 */
	public static final String INDEX_BASE_URL = "https://www.app-host.example/android/index.php?key=";
	/**
	 * The login, logout, registration and profile addresses carry no query string, so any
	 * parameters come from the caller.
	 */
	public static final String LOGIN_URL = "https://www.app-host.example/android/login.php";
	public static final String LOGOUT_URL = "https://www.app-host.example/android/logout.php";
	public static final String REG_URL = "https://www.app-host.example/android/regAct_a.php";
	public static final String MY_URL = "https://www.app-host.example/android/my_a.php";
	/**
	 * The two QR-code addresses name their parameter differently, kk for users and k for groups,
	 * and each already has a=q, so the appended value becomes the last parameter.
	 */
	public static final String USER_QRCODE = "https://www.app-host.example/android/qrcode_user.php?a=q&kk=";
	public static final String QUN_QRCODE = "https://www.app-host.example/android/qrcode_qun.php?a=q&k=";
	/**
	 * These addresses already contain a query, so any extra parameter added by a caller has to
	 * start with "&" rather than "?".
	 */
	public static final String CHONGZHI = "https://www.app-host.example/android/chongzhi.php?action=chongzhi";

	/**
	 * 生成企业年费订单的接口
	 */
	public final static String CREATE_ORDER_URL = "https://www.app-host.example/android/createyearfeeorder.php?action=createyearfeeorder";
	/**
	 * 发普通红包接口
	 */
	public final static String CREATE_HONGBAO_ORDER = "https://www.app-host.example/android/hongbao_order.php?action=normalhongbao";
	/**
	 * 发广告红包接口
	 */
	public final static String CREATE_ADV_HONGBAO_ORDER = "https://www.app-host.example/android/adv_advhongbao_order.php?action=adv_advhongbao";
	/**
	 * 抢红包接口
	 */
	public final static String HONGBAOQIANG = "https://www.app-host.example/android/hongbaoqiang.php?action=hongbaoquang&oid=";
	/**
	 * 查询红包抢的信息详情
	 */
	public final static String HONGBAOQIANGINFOR = "https://www.app-host.example/android/hongbaoqianginfor.php?action=hongbaoquang&oid=";
	/**
	 * 设置点赞接口
	 */
	public final static String DIAN_ZAN_URL = "https://www.app-host.example/android/dianzan.php?id=";
	/**
	 * 进群接口
	 */
	public final static String INTOQUN = "https://www.app-host.example/android/intoqun.php?action=intoqun&qunid=";
	/**
	 * 获取用户信息接口
	 */
	public final static String GETUSERINFOR = "https://www.app-host.example/android/userinfor.php?action=getuserinfor";
	/**
	 * 新建群组接口
	 */
	public final static String NEWQUN = "https://www.app-host.example/android/newqun.php?action=newqun";
	/**
	 * 加载聊天列表
	 */
	public final static String GETCHATLIST = "https://www.app-host.example/android/getchatlistplus.php?action=getqunid";
	/**
	 * 发消息的接口
	 */
	public final static String CHATWITHWHOID = "https://www.app-host.example/android/sendmsgtoqunid.php?id=";
	/**
	 * 获取群信息的接口
	 */
	public final static String GETQUNINFOR = "https://www.app-host.example/android/getquninfor.php?action=getquninfor";

	/**
	 * 获取公共群信息的接口
	 */
	public final static String GETQUNINFOROFGONGGONG = "https://www.app-host.example/android/getquninforofgonggong.php?action=getquninfor";
	/**
	 * 获取我的好友列表
	 */
	public final static String GETMYFRIENDLIST = "https://www.app-host.example/android/getmyfriendlist.php?action=getmyfriendlist";
	/**
	 * 微信登录的接口
	 */
	public final static String LOGINBYWEIXINURL = "https://www.app-host.example/android/loginbyweixin.php?action=loginbyweixin";
	/**
	 * 查询群里面的聊天数据
	 */
	public final static String GETMSGFORMQUNBYQUNID = "https://www.app-host.example/android/getmsgfromqunbyqunid.php?action=getmsg";
	/**
	 * 获取私信的群id的接口
	 */
	public final static String GETSIXINQUNID = "https://www.app-host.example/android/getsixinqunid.php?action=getqunid";
	/**
	 * 获取我的钱包接口
	 */
	public final static String MYMONEY = "https://www.app-host.example/android/mymoneybag.php?action=mbag";
	/**
	 * 查询用户名是否合法的接口
	 */
	public final static String ISABLEUSERNAME = "https://www.app-host.example/android/isableusername.php";
	/**
	 * 获取退群成员的接口
	 */
	public final static String GETQUNMEMBERQUITQUN = "https://www.app-host.example/android/getquitqunmemberlist.php?action=getquitqunmemberlist";
	/**
	 * 刷脸的接口
	 */
	public final static String SHUAFACEAPIURL = "https://www.app-host.example/android/shuafaceupdatepw.php?action=shuaface";
	/**
	 * 刷脸更改密码的地址
	 */
	public final static String SHUAFACEUPDATEPPWD = "https://www.app-host.example/android/shuafaceupdateppwd.php?action=shuafacep";
	/**
	 *更改头像
	 */
	public final static String UPLOADHEADIMG = "https://www.app-host.example/android/uploadheadimg.php?action=sendMultipart";
	/**
	 *更改群头像
	 */
	public final static String UPLOADQUNHEADIMG = "https://www.app-host.example/android/uploadqunheadimg.php?action=newqun";
	/**
	 *上传语音文件
	 */
	public final static String UPLOADLUYINGFILE = "https://www.app-host.example/android/uploadluyingfile.php?action=uploadluyingfile";
	/**
	 *上传视频文件
	 */
	public final static String UPLOADVIDEOFILE = "https://www.app-host.example/android/uploadvideofile.php?action=uploadvideofile";
	/**
	 *更新群的信息
	 */
	public final static String UPDATEQUNDATA = "https://www.app-host.example/android/updatequndata.php?action=updatequndata";
	/**
	 *更新手机号码
	 **/
	public final static String UPDATEMOBILE = "https://www.app-host.example/android/updatemobile.php?action=sendMultipart";
	/**
	 *更新昵称
	 */
	public final static String UPDATENICKNAME = "https://www.app-host.example/android/updatenickname.php?action=sendMultipart";
	/**
	 *提现地址
	 */
	public final static String TIXIANURL = "https://www.app-host.example/android/tixian.php?action=tixian";
	/**
	 * 提现，重新获取数据的地址
	 */
	public final static String TIXIANREDOURL = "https://www.app-host.example/android/tixianredo.php?action=redo";
	/**
	 *提现从后台获取数据的地址
	 */
	public final static String TIXIANNOTESLIST = "https://www.app-host.example/android/tixiannoteslist.php?action=tixian";
	/**
	 *更新真实姓名
	 */
	public final static String UPDATETRUENAME = "https://www.app-host.example/android/bindtruename.php?action=bindtruename";

	/**
	 * 收支账单
	 */
	public final static String SHOUZHIZHANGDANYUE = "https://www.app-host.example/android/shouzhizhangdanyue.php?action=shouzhi";

	/**
	 *删除我的广告
	 */
	public final static String DELETEMYADV = "https://www.app-host.example/android/deletemyadv.php?action=deletemyadv";


	/**
	 *获取附近的群列表
	 */
	public final static String GETNEARBYQUNLIST = "https://www.app-host.example/android/getnearbyqunlist.php?action=getnearbyqunlist";

	/**
	 *获取群的数量
	 */
	public final static String GETNUMBEROFQUN = "https://www.app-host.example/android/getnumberofqun.php?action=getnumberofqun";
	/**
	 *获取我的发布
	 */
	public final static String GETMYPUBLISH = "https://www.app-host.example/android/getmypublish.php?action=getmypublish";


	//用户所在省份
	public static String PROVINCE = "";
	//用户所在城市
	public static String CITY = "";
	//用户所在区
	public static String DISTRICT = "";
	//街道信息
	public static String STREET = "";
	/**
	 * Default coordinates used until the first location fix replaces them. They are doubles, while
	 * the cached float copies keep fewer digits.
	 */
	public static double LATITUDE = 39.914492;
	/**
	 * Replaced together with LATITUDE on each fix, so the pair always comes from the same source:
	 * the defaults or one fix.
	 */
	public static double LONGITUDE = 116.405419;
}
