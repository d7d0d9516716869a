/*
 * Keeps the logged-in user's profile in two places, the shared in-memory object
 * GrabOneApp.userInfo and a private SharedPreferences file, and copies values between them.
 * recordLoginInfo copies a fetched UserInfo field by field into the shared object and then
 * persists the whole set. getAllUserInfo does the reverse, filling the shared object from the file
 * and using false, 0, 0F or "" for any key not yet stored. clearLoginInfo swaps in a fresh
 * UserInfo and writes its values over the stored ones. The single-field setters update memory
 * first and then persist only that one key. Every method except clearLoginInfo dereferences
 * GrabOneApp.userInfo, so it must be non-null before any of them is called.
 */
package com.ks.grabone.engineer.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.UserInfo;

/**
 * Description:登录用户信息
 */
public class UserInfoShared {

	/**
	 * The file name and every key below are the on-disk contract, so renaming one makes values
	 * stored earlier unreadable. Each key must also keep one type, because getAllUserInfo reads it
	 * back with the same typed getter that changeAllUserInfo used to write it.
	 */
	private final String FILE_USER_INFO = "file_user_info";// 存储文件名
	private final String IS_LOGIN = "is_login";// 是否登录
	private final String USER_ID = "user_id";// 用户id，由服务器生成
	private final String NICKNAME = "nickname";// 昵称
	private final String REAL_NAME = "real_name";// 真实名字
	private final String USER_PHONE = "user_phone";// 用户手机号码
	private final String CARD_ID = "card_id";// 用户身份证号码
	private final String ICON_URL = "icon_url";// 头像url
	private final String AGE = "age";// 年龄
	private final String SEX = "sex";// 性别，用数字表示
	private final String PROVINCE = "province";// 省
	private final String CITY = "city";// 城市
	private final String DISTRICT = "district";// 区
	private final String OVERAGE = "overage";// 余额
	private final String ASSESS = "assess";//　技师评分
	private final String ORDER_COUNT = "order_count";//　订单次数
	private final String INTEGRAL = "integral";//　积分
	private final String IS_CHECK = "is_check";// 是否被审核用户
	private final String INVITE_CODE = "invite_code";// 邀请码
	private final String TOKEN = "token";// 用户token
	private final String EXPIRE_TIME = "expire_time";// 用户token生命过期时间
	private final String ONE_PIC = "one_pic";
	private final String TWO_PIC = "two_pic";
	private final String THREE_PIC = "three_pic";

	private Context context;

	public UserInfoShared() {
		// The context is fixed at construction, and every later call resolves the preferences file
		// through it.
		context = GrabOneApp.getApplication();
	}

	// 获取基本存储的文件名称，以及存储方式
	public SharedPreferences getSharedPreferences() {
		// MODE_PRIVATE restricts the file to this app. Each call looks the file up by the same
		// name, so all instances share the same stored data.
		return context.getSharedPreferences(FILE_USER_INFO,
				Context.MODE_PRIVATE);
	}

	// 记录一个编辑
	public SharedPreferences.Editor getEditor() {
		// Each call returns a new Editor. Its puts stay pending until that same editor commits.
		return getSharedPreferences().edit();
	}

	// 将获取的用户信息赋值给全局变量
	public void recordLoginInfo(UserInfo userInfo) {
		// The login flag is forced to true whatever the incoming object holds. Fields are copied
		// onto the existing shared object rather than replacing the reference, so other code
		// holding that reference sees the new values.
		GrabOneApp.userInfo.setLogin(true);
		GrabOneApp.userInfo.setUserId(userInfo.getUserId());
		GrabOneApp.userInfo.setNickname(userInfo.getNickname());
		GrabOneApp.userInfo.setRealName(userInfo.getRealName());
		GrabOneApp.userInfo.setUserPhone(userInfo.getUserPhone());
		GrabOneApp.userInfo.setCardId(userInfo.getCardId());
		GrabOneApp.userInfo.setIconUrl(userInfo.getIconUrl());
		GrabOneApp.userInfo.setAge(userInfo.getAge());
		GrabOneApp.userInfo.setSex(userInfo.getSex());
		GrabOneApp.userInfo.setProvince(userInfo.getProvince());
		GrabOneApp.userInfo.setCity(userInfo.getCity());
		GrabOneApp.userInfo.setDistrict(userInfo.getDistrict());
		GrabOneApp.userInfo.setOverage(userInfo.getOverage());
		GrabOneApp.userInfo.setAssess(userInfo.getAssess());
		GrabOneApp.userInfo.setOrderCount(userInfo.getOrderCount());
		GrabOneApp.userInfo.setIntegral(userInfo.getIntegral());
		GrabOneApp.userInfo.setCheck(userInfo.isCheck());
		GrabOneApp.userInfo.setInviteCode(userInfo.getInviteCode());
		GrabOneApp.userInfo.setToken(userInfo.getToken());
		GrabOneApp.userInfo.setExpireTime(userInfo.getExpireTime());
		GrabOneApp.userInfo.setOnePic(userInfo.getOnePic());
		GrabOneApp.userInfo.setTwoPic(userInfo.getTwoPic());
		GrabOneApp.userInfo.setThreePic(userInfo.getThreePic());
		// This must run after the copies above, because changeAllUserInfo reads every value from
		// the shared object, not from the parameter.
		changeAllUserInfo();
	}

	// 清除用户登录信息----退出登录
	public void clearLoginInfo(Context context) {
		// A new UserInfo carries whatever defaults its constructor gives. Writing it out
		// overwrites every stored key, so a later getAllUserInfo restores the logged-out state. A
		// String getter returning null makes putString remove that key, and the key then reads
		// back as "".
		GrabOneApp.userInfo = new UserInfo();
		changeAllUserInfo();
	}

	// 修改全部用户信息
	public void changeAllUserInfo() {
		// All fields go into one editor and one commit, so the file is never left with only part
		// of a profile written.
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(IS_LOGIN, GrabOneApp.userInfo.isLogin());
		editor.putInt(USER_ID, GrabOneApp.userInfo.getUserId());
		editor.putString(NICKNAME, GrabOneApp.userInfo.getNickname());
		editor.putString(REAL_NAME, GrabOneApp.userInfo.getRealName());
		editor.putString(USER_PHONE, GrabOneApp.userInfo.getUserPhone());
		editor.putString(CARD_ID, GrabOneApp.userInfo.getCardId());
		editor.putString(ICON_URL, GrabOneApp.userInfo.getIconUrl());
		editor.putInt(AGE, GrabOneApp.userInfo.getAge());
		editor.putInt(SEX, GrabOneApp.userInfo.getSex());
		editor.putString(PROVINCE, GrabOneApp.userInfo.getProvince());
		editor.putString(CITY, GrabOneApp.userInfo.getCity());
		editor.putString(DISTRICT, GrabOneApp.userInfo.getDistrict());
		// Balance and score are stored as floats. Reading either back with anything but getFloat
		// would throw ClassCastException.
		editor.putFloat(OVERAGE, GrabOneApp.userInfo.getOverage());
		editor.putFloat(ASSESS, GrabOneApp.userInfo.getAssess());
		editor.putInt(ORDER_COUNT, GrabOneApp.userInfo.getOrderCount());
		editor.putInt(INTEGRAL, GrabOneApp.userInfo.getIntegral());
		editor.putBoolean(IS_CHECK, GrabOneApp.userInfo.isCheck());
		editor.putString(INVITE_CODE, GrabOneApp.userInfo.getInviteCode());
		editor.putString(TOKEN, GrabOneApp.userInfo.getToken());
		editor.putString(EXPIRE_TIME, GrabOneApp.userInfo.getExpireTime());
		editor.putString(ONE_PIC, GrabOneApp.userInfo.getOnePic());
		editor.putString(TWO_PIC, GrabOneApp.userInfo.getTwoPic());
		editor.putString(THREE_PIC, GrabOneApp.userInfo.getThreePic());
		// commit writes synchronously on the calling thread. Its boolean result is ignored, so a
		// failed write goes unnoticed.
		editor.commit();
	}

	// 获取全部用户信息
	public void getAllUserInfo() {
		// The defaults below apply on first launch, before anything has been written.
		SharedPreferences preferences = getSharedPreferences();
		GrabOneApp.userInfo.setLogin(preferences.getBoolean(IS_LOGIN, false));
		GrabOneApp.userInfo.setUserId(preferences.getInt(USER_ID, 0));
		GrabOneApp.userInfo.setNickname(preferences.getString(NICKNAME, ""));
		GrabOneApp.userInfo.setRealName(preferences.getString(REAL_NAME, ""));
		GrabOneApp.userInfo.setUserPhone(preferences.getString(USER_PHONE, ""));
		GrabOneApp.userInfo.setCardId(preferences.getString(CARD_ID, ""));
		GrabOneApp.userInfo.setIconUrl(preferences.getString(ICON_URL, ""));
		GrabOneApp.userInfo.setAge(preferences.getInt(AGE, 0));
		GrabOneApp.userInfo.setSex(preferences.getInt(SEX, 0));
		GrabOneApp.userInfo.setProvince(preferences.getString(PROVINCE, ""));
		GrabOneApp.userInfo.setCity(preferences.getString(CITY, ""));
		GrabOneApp.userInfo.setDistrict(preferences.getString(DISTRICT, ""));
		GrabOneApp.userInfo.setOverage(preferences.getFloat(OVERAGE, 0F));
		GrabOneApp.userInfo.setAssess(preferences.getFloat(ASSESS, 0F));
		GrabOneApp.userInfo.setOrderCount(preferences.getInt(ORDER_COUNT, 0));
		GrabOneApp.userInfo.setIntegral(preferences.getInt(INTEGRAL, 0));
		GrabOneApp.userInfo.setCheck(preferences.getBoolean(IS_CHECK, false));
		GrabOneApp.userInfo.setInviteCode(preferences.getString(INVITE_CODE,
				""));
		GrabOneApp.userInfo.setToken(preferences.getString(TOKEN, ""));
		GrabOneApp.userInfo
				.setExpireTime(preferences.getString(EXPIRE_TIME, ""));
		GrabOneApp.userInfo.setOnePic(preferences.getString(ONE_PIC, ""));
		GrabOneApp.userInfo.setTwoPic(preferences.getString(TWO_PIC, ""));
		GrabOneApp.userInfo.setThreePic(preferences.getString(THREE_PIC, ""));
	}

	// 修改用户头像Url
	public void setIconUrl(String iconUrl) {
		// Only the icon key is rewritten; every other stored value is left as it was.
		GrabOneApp.userInfo.setIconUrl(iconUrl);
		SharedPreferences.Editor editor = getEditor();
		editor.putString(ICON_URL, GrabOneApp.userInfo.getIconUrl());
		editor.commit();
	}

	// 修改昵称
	public void setNickname(String nickname) {
		GrabOneApp.userInfo.setNickname(nickname);
		SharedPreferences.Editor editor = getEditor();
		editor.putString(NICKNAME, GrabOneApp.userInfo.getNickname());
		editor.commit();
	}

	// 修改余额
	public void setOverage(float overage) {
		GrabOneApp.userInfo.setOverage(overage);
		SharedPreferences.Editor editor = getEditor();
		// The parameter is stored directly; it is the same value just placed in memory.
		editor.putFloat(OVERAGE, overage);
		editor.commit();
	}




}
