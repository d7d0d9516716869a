/*
 * Holds process-wide state in static fields: the logged-in user, the latest location, a flag for
 * the service screens, and a speech engine. onCreate stores the instance, calls
 * UserInfoShared().getAllUserInfo() at startup, and creates the TextToSpeech engine. The engine
 * switches to Chinese only once its asynchronous init reports success.
 */
package com.ks.grabone.engineer;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.amap.api.location.AMapLocation;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.shared.UserInfoShared;

import java.util.Locale;

/**
 * 应用：登录的技师、最近一次定位、语音播报
 */
public class GrabOneApp extends Application {

	/**
	 * Set in onCreate, so getApplication returns null until this process's Application has been
	 * created.
	 */
	private static GrabOneApp application;

	public static UserInfo userInfo = new UserInfo();

	/** 最近一次定位，定位前为 null */
	public static AMapLocation aMapLocation;

	/** 服务流程的界面在前台时为 true */
	public static boolean isActive = false;

	/** 语音播报（平台的 TextToSpeech） */
	public static TextToSpeech mSpeechSynthesizer;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		new UserInfoShared().getAllUserInfo();
		mSpeechSynthesizer = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// This runs in the engine's init callback, so the engine keeps its default
					// language until then.
					mSpeechSynthesizer.setLanguage(Locale.CHINA);
				}
			}
		});
	}

	public static GrabOneApp getApplication() {
		return application;
	}

	public static void speak(String text) {
		// QUEUE_FLUSH drops anything still queued or speaking, so the newest text wins. The text
		// also serves as the utterance id.
		mSpeechSynthesizer.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
	}
}
