/*
 * Holds the logged-in technician's profile fields, login flag and token as a serializable bean,
 * and also offers static picture helpers. The three set…ByPicName helpers differ only in target
 * edge length and all go through loadPic. loadPic downloads on a new thread, decodes twice to
 * choose a power-of-two sample size, and posts the bitmap back to the view's thread.
 * enterImageBrowse hands one address from a list to the system image viewer.
 */
package com.ks.grabone.engineer.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.ks.grabone.engineer.utils.AppConfig;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 登录的技师信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 头像、小图、大图的边长(px) */
	private static final int ICON_SIZE = 160;
	private static final int SMALL_SIZE = 240;
	private static final int LARGE_SIZE = 720;

	/**
	 * The defaults describe a logged-out user: login is false, the id is 0 and every text field is
	 * empty.
	 */
	private boolean login = false;
	private int userId = 0;
	private String nickname = "";
	private String realName = "";
	private String userPhone = "";
	private String cardId = "";
	private String iconUrl = "";
	private int age = 0;
	private int sex = 0;
	private String province = "";
	private String city = "";
	private String district = "";
	private float overage = 0;
	private float assess = 0;
	private int orderCount = 0;
	private int integral = 0;
	private boolean check = false;
	private String inviteCode = "";
	/**
	 * token and expireTime are plain strings, and expireTime is not parsed here.
	 */
	private String token = "";
	private String expireTime = "";
	private String onePic = "";
	private String twoPic = "";
	private String threePic = "";

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public float getOverage() {
		return overage;
	}

	public void setOverage(float overage) {
		this.overage = overage;
	}

	public float getAssess() {
		return assess;
	}

	public void setAssess(float assess) {
		this.assess = assess;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getOnePic() {
		return onePic;
	}

	public void setOnePic(String onePic) {
		this.onePic = onePic;
	}

	public String getTwoPic() {
		return twoPic;
	}

	public void setTwoPic(String twoPic) {
		this.twoPic = twoPic;
	}

	public String getThreePic() {
		return threePic;
	}

	public void setThreePic(String threePic) {
		this.threePic = threePic;
	}

	// 头像
	public static void setUserIconByPicName(ImageView imageView, String picName) {
		loadPic(imageView, picName, ICON_SIZE);
	}

	// 小图
	public static void setSmallPicByPicName(ImageView imageView, String picName) {
		loadPic(imageView, picName, SMALL_SIZE);
	}

	// 大图
	public static void setLargePicByPicName(ImageView imageView, String picName) {
		loadPic(imageView, picName, LARGE_SIZE);
	}

	/**
	 * Loads the picture from its address off the main thread, scaled down to fit size x size, and
	 * sets it on the view. An empty name leaves the view's placeholder.
	 */
	private static void loadPic(final ImageView imageView, final String picName, final int size) {
		// A null name is handled the same way as an empty one. Both return before any thread
		// starts, so the view keeps whatever image it already shows.
		if (picName == null || "".equals(picName)) {
			return;
		}
		// Each call starts its own thread with no cache or cancellation. If a view is loaded
		// twice, two downloads run and the later one to finish is the image that stays.
		new Thread() {
			@Override
			public void run() {
				try {
					// picName is used directly as a full URL. A bare file name throws
					// MalformedURLException, which the catch below logs.
					HttpURLConnection conn = (HttpURLConnection) new URL(picName).openConnection();
					conn.setConnectTimeout(AppConfig.HTTP_TIMEOUT_CONNECTION);
					conn.setReadTimeout(AppConfig.HTTP_SOTIMOUT);
					// readAll closes the stream, and the connection is released right after.
					byte[] data = HttpConnUtil.readAll(conn.getInputStream());
					conn.disconnect();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first pass only fills outWidth and outHeight, without allocating any
					// pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					options.inSampleSize = 1;
					// Doubles the sample size while one more halving would still leave both sides
					// at least size. E.g. a 2000x1500 picture with size 240: 2 gives 1000x750, 4
					// gives 500x375, and 8 would give 250x187, which fails on height. So the
					// sample size stays 4 and the picture decodes to 500x375. For bytes that are
					// not an image the sizes are -1, the loop never runs, and the decode below
					// returns null.
					while (options.outWidth / (options.inSampleSize * 2) >= size
							&& options.outHeight / (options.inSampleSize * 2) >= size) {
						options.inSampleSize *= 2;
					}
					options.inJustDecodeBounds = false;
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (bitmap != null) {
						// Views may only be changed on the UI thread, so the bitmap is posted to
						// the view's queue instead of being set from this worker thread.
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// A bad address, a timeout or an I/O error is only logged, and the view is
					// left as it was.
					LogUtil.LogE("加载图片失败：" + picName + " " + e.toString());
				}
			}
		}.start();
	}

	/**
	 * Shows the picture at position with the platform's image viewer.
	 */
	public static void enterImageBrowse(Context context, List<String> pics, int position) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(pics.get(position)), "image/*");
		context.startActivity(intent);
	}
}
