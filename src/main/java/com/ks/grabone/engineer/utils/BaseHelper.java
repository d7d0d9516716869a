/*
 * Collects independent static helpers over the Android framework for display settings, click
 * throttling, size and time formatting, text cleanup, device, storage and network queries, and
 * short toasts. The only shared state is the cached Toast used by makeToast. getScreenSize is
 * built from getPhoneWidth and getPhoneHeight, and obtainLastUpdate relies on numberToString for
 * two-digit padding. Most methods take a Context or Activity and query system services directly.
 */
package com.ks.grabone.engineer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.UUID;

public class BaseHelper {

	/**
	 * Reused by makeToast so that repeated calls replace the visible text instead of queuing
	 * separate toasts.
	 */
	private static Toast toast = null;

	/**
	 * Starts from a default Configuration that carries only the given fontScale and applies it to
	 * the context's Resources. Other fields therefore come from defaults, not from the current
	 * configuration.
	 */
	public static void initFontSize(Context context, float fontScale) {
		Resources resources = context.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		config.fontScale = fontScale;

		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Same as the overload above with a scale of 1, the normal font size.
	 */
	public static void initFontSize(Context context) {
		Resources resources = context.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		config.fontScale = 1;

		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Returns true when the same view was accepted less than 500 ms ago. The last accepted click
	 * time is kept in the view's tag under key -1 and is only replaced when a click passes.
	 * Example: clicks at 1000 and 1300 ms give false, then true. A click at 1600 ms is compared
	 * with 1000, not 1300, so it passes.
	 */
	public static boolean checkQuickClick(View view) {
		Object object = view.getTag(-1);

		long curClickTime = System.currentTimeMillis();
		if (object != null && object instanceof Long) {
			long lastClickTime = (long) object;
			if (curClickTime - lastClickTime < 500) {
				return true;
			} else {
				view.setTag(-1, curClickTime);
			}
		} else {
			view.setTag(-1, curClickTime);
		}
		return false;
	}

	public static void sendSmS(Context context,String note) {

		// An "smsto:" URI with no number opens the SMS composer without a recipient, prefilled
		// with the note in the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", note);
		context.startActivity(mIntent);

	}

	/**
	 * 格式化文件的大小
	 * 
	 * @param fileS
	 * @return
	 */
	public static String getFormatFileSize(long fileS) {
		// The "#.00" pattern always gives two decimals. Example: 1536 bytes is 1536/1024 = 1.5,
		// giving "1.50K", and 512 gives "512.00B". Zero is handled separately as "0.0B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0.0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 过滤非法字符，将各种各样的空格转变为普通空格，将全角转换为半角
	 * 
	 * @param textView
	 * @param strText
	 * 
	 */
	public static void setTextview(TextView textView, String strText) {
		String tempDBC = TextHelper.ToDBC(strText);
		tempDBC = TextHelper.stringFilter(tempDBC);
		textView.setText(tempDBC);
	}



	/**
	 * 判断GPS是否开启
	 * 
	 * @param context
	 * @return true 表示开启
	 */
	public static final boolean isGpsOpen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 获取一个随机的id
	 * @return
	 */
	public static String getRandomId() {
		// Gives a random UUID as 32 hex characters without hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 获取应用屏幕像素
	 *
	 * @param activity
	 * @return
	 */
	public static String getScreenSize(Activity activity) {

		// Returns pixels as "width*height", for example "1080*1920".
		return getPhoneWidth(activity) + "*" + getPhoneHeight(activity);

	}

	/**
	 * 获取当前应用程序空间的根目录
	 *
	 * @return
	 */
	public static String getStorePath() {
		// Returns null when external storage is not mounted, so callers must handle a null root.
		String state = Environment.getExternalStorageState();
		String root = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return root;
	}

	/**
	 * 获取当前的网络状态
	 *
	 * @param context
	 * @return
	 */
	public static String getNetWorkState(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a cellular radio has no mobile network info.
		NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null mobile state never equals CONNECTED, so on such devices only Wi-Fi can make the
		// result differ from none.
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = conManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		String netWorkState = CommonStr.NetWorkState.NETWORK_STATE_NONE;
		// Wi-Fi is checked first, so when both networks are connected the result is wifi.
		if (wifi == NetworkInfo.State.CONNECTED) {
			// wifi已连接
			netWorkState = CommonStr.NetWorkState.NETWORK_STATE_WIFI;
		} else {
			// 看看是否是移动网络
			if (mobile == NetworkInfo.State.CONNECTED) {
				// 2g / 3G 已连接
				netWorkState = CommonStr.NetWorkState.NETWORK_STATE_3G;
			}

		}
		return netWorkState;
	}

	/**
	 * 判断网络状态
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Checks only that the active network is available, not that it is connected. With no
		// active network, it returns false.
		if (null != activeNetInfo && activeNetInfo.isAvailable()) {
			return true;
		}

		return false;

	}

	/**
	 * 获取屏幕的高度
	 *
	 * @param activity
	 * @return
	 */
	public static int getPhoneHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获取屏幕的宽度
	 *
	 * @param activity
	 * @return
	 */
	public static int getPhoneWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取当前硬件标识
	 *
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		try {
			// Exceptions from getDeviceId are logged and "" is returned. A null from getDeviceId
			// itself is returned unchanged.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			Log.e("exception", "获取硬件标示错误");
		}
		return deviceId;
	}

	/**
	 * 获取当前版本号
	 *
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName is normalised to "". On an exception the initial "" is
			// returned.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 显示短提示
	 *
	 * @param context
	 * @param str
	 */
	public static void makeToast(Context context, String str) {
		// Null, empty and whitespace-only text is ignored and no toast is shown.
		if (TextUtils.isEmpty(str) || str.trim().length() == 0) {
			return;
		}

		if (toast == null) {
			// The application context is used so that the long-lived cached toast holds no
			// Activity.
			toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();

	}

	/**
	 * 获取一个默认的时间
	 *
	 * @return 上次更新时间：制作成例如（上次更新时间：11/28  17:26）
	 */
	public static String obtainLastUpdate() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		String text = "\u4e0a\u6b21\u66f4\u65b0\u65f6\u95f4\ufffd?";

		// Calendar.MONTH is zero-based, hence the +1. For example, March is 2+1=3, which
		// numberToString turns into "03".
		text += numberToString(calendar.get(Calendar.MONTH) + 1) + "/";
		text += numberToString(calendar.get(Calendar.DAY_OF_MONTH)) + "  ";
		text += numberToString(calendar.get(Calendar.HOUR_OF_DAY)) + ":";
		text += numberToString(calendar.get(Calendar.MINUTE));

		return text;

	}

	/**
	 * 将一个数字转换成两位的字符串
	 *
	 * @param number
	 *            需要转换的数字
	 * @return 按需求转换之后的字符串
	 */
	public static String numberToString(int number) {

		String result = "";

		// Single-digit values get a leading zero, for example 7 becomes "07", while 12 stays "12".
		if (number <= 9) {
			result = "0" + number;
		} else {
			result = number + "";
		}

		return result;
	}

	/**
	 * 检查是否安装某一个浏览器
	 *
	 * @param context
	 *            上下文对象
	 * @param packname
	 *            包名
	 * @return true 表示该浏览器已安装在手机上 false 表示该浏览器没有安装在手机上
	 */
	public static boolean checkBrowser(Context context, String packname) {
		boolean hasApplication = false;
		if (null != packname && !"".equals(packname)) {
			PackageManager pckMan = context
					.getPackageManager();
			try {
				// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
				// NameNotFoundException leaves the result false, as does a null or empty package
				// name.
				ApplicationInfo info = pckMan.getApplicationInfo(packname,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (null != info) {
					hasApplication = true;
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return hasApplication;
	}
}
