package com.ks.grabone.engineer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.request.UserConstructor;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.utils.HttpConnUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stub.media.StubMediaProvider;
import stub.server.StubServer;

/** Base of the app's tests: the stand-in server in this JVM behind the proxy setting, the phone's media store and SD card. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String CHECKED_PHONE = "13800000000";
	protected static final String UNCHECKED_PHONE = "13900000000";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// statics as a new process has them: no fix yet, no service screen, no local receivers
		GrabOneApp.aMapLocation = null;
		GrabOneApp.isActive = false;
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		server = StubServer.start(0, "stubs/seed.json");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Robolectric.setupContentProvider(StubMediaProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (worker threads and server replies), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the engineer in as the login screen does (code from the server's SMS), storing him with UserInfoShared. */
	protected UserInfo login(String phone) throws Exception {
		HashMap<String, Object> map = new HashMap<>();
		map.put("phone", phone);
		String session = new JSONObject(HttpConnUtil.doPost("http://203.0.113.10:8082/api/public/sms", map))
				.getJSONObject("infor").getString("sessionid");
		map.put("validate", server.codeFor(phone));
		map.put("devicetype", 2);
		String reply = HttpConnUtil.doPostAddSessionId("http://203.0.113.1:8082/api/public/techie_login", map, session);
		UserInfo user = UserConstructor.parseUserInfo(new JSONObject(reply).getJSONObject("infor"));
		new UserInfoShared().recordLoginInfo(user);
		return user;
	}
}
