/*
 * Groups string constants by concern in nested classes: network state labels returned by
 * BaseHelper.getNetWorkState, keys for log records, folder names and HTTP error messages. The
 * nested classes are inner classes, but they hold only compile-time constants, so they are read as
 * CommonStr.NetWorkState.X without any instance.
 */
package com.ks.grabone.engineer.utils;

public class CommonStr {

	/**
	 * APP_ERROR
	 */
	public static final String APP_ERROR = "";

	/**
	 * 获取当前的应用程序的主文件夹的名字
	 */
	public static final String APP_FOLDER_NAME = "bxbwFile";

	/**
	 * 获取当前的网络的状态
	 */
	public class NetWorkState {
		/**
		 * 当前的网络为wifi
		 */
		public static final String NETWORK_STATE_WIFI = "wifi";

		/**
		 * 当前的网络是3g
		 */
		public static final String NETWORK_STATE_3G = "3g";
		/**
		 * 当前的网络为断开网络
		 */
		public static final String NETWORK_STATE_NONE = "none";
	}

	/**
	 * Log日志使用到的一些字符串
	 */
	public class LogTag {
		/**
		 * Log日志的消息
		 */
		public static final String LOGTAG_LOGINFO = "logInfo";

		/**
		 * Log事件的 获取时间
		 */
		public static final String LOGTAG_LOGTIME = "logTime";

		/**
		 * Log事件使用设备的系统的版本
		 */
		public static final String LOGTAG_SYSTEM_RELEASE = "realese";

		/**
		 * Log事件使用设备的手机型号
		 */
		public static final String LOGTAG_PHONE_MODEL = "modle";

		/**
		 * 当前的软件的版本的名称
		 */
		public static final String LOGTAG_VERSION_NAME = "versionName";

		/**
		 * 当前的软件的版本号
		 */
		public static final String LOGTAG_VERSION_CODE = "versionCode";
	}

	/**
	 * Inside CommonStr the simple name File refers to this class and shadows java.io.File.
	 */
	public class File {

		/**
		 * 获取当app 的文件的根目录的名称
		 */
		public static final String ROOT_FILENAME = "bxbw";
	}

	/**
	 * 获取http请求过程中的一些字符串
	 * 
	 */
	public class HttpRequest {
		/**
		 * 服务器返回数据错误信息
		 */
		public static final String FAIL_EMPTY = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\ufffd?";
		/**
		 * 服务器返回数据解析错误信息
		 */
		public static final String FAIL_JSONPARSER = "\u670d\u52a1\u5668\u6570\u636e\u89e3\u6790\u9519\ufffd?";
	}
}
