/*
 * Tests how pushes are handled: each test sends a Getui-style broadcast to the app's package, and
 * GTPushReceiver picks it up. The broadcast helper builds either a client-id message or a
 * pass-through payload and idles the looper so the receiver runs. The tests then check the
 * new-order popup, its countdown, speech, the grab request, the notification and the local
 * rebroadcast. Most tests need the main screen opened through MainScreenTest.openMain first.
 */
package com.ks.grabone.engineer;

import static com.ks.grabone.engineer.MainScreenTest.fix;
import static com.ks.grabone.engineer.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.grabone.engineer.activity.MainActivity;
import com.ks.grabone.engineer.activity.ServingActivity;
import com.ks.grabone.engineer.receiver.GTPushReceiver;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Pushes reach the app as the Getui SDK's broadcasts to GTPushReceiver. */
public class PushTest extends AppTest {

	/**
	 * The popup is expected to speak this text verbatim, so the same constant is used both inside
	 * the payload and in the assertion.
	 */
	private static final String VOICE = "您有新的订单，距离您1.5公里";
	private Application app;
	/**
	 * Counts the pass-through messages sent, so each one gets its own message id: msg-1, msg-2,
	 * and so on.
	 */
	private int messages;

	@Before
	public void takeApplication() {
		app = RuntimeEnvironment.getApplication();
	}

	/** What the push SDK broadcasts to the app: a pass-through message (10001) or its client id (10002). */
	private void broadcast(int action, String extra) {
		Intent intent = new Intent("com.igexin.sdk.action.grabone").setPackage(app.getPackageName()).putExtra("action", action);
		// Action 10002 carries only the client id. Every other action is treated as a pass-through
		// message, with UTF-8 payload bytes, a task id and a message id.
		if (action == 10002) {
			intent.putExtra("clientid", extra);
		} else {
			intent.putExtra("payload", extra.getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "task-1")
					.putExtra("messageid", "msg-" + (++messages));
		}
		app.sendBroadcast(intent);
		// Idling the main looper runs the receiver and anything it posts, so assertions made right
		// after the call already see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String newOrder(int orderId) {
		// A type 1 push for the given order, with a distance of 1500. Only orderId changes between
		// calls, so two calls with the same id describe the same order.
		return "{\"type\":1,\"data\":{\"orderId\":" + orderId + ",\"grabTime\":1735700600,\"address\":\"西湖区文三路 1 号\","
				+ "\"distance\":1500,\"carTypename\":\"大众 帕萨特\",\"carAddrimg\":\"http://203.0.113.10:8082/upload/car101.png\","
				+ "\"amount\":\"98.00\",\"carNumber\":\"浙A12345\",\"voice\":\"" + VOICE + "\"}}";
	}

	private PopupWindow popup() {
		// Returns the most recently shown popup in the application, so after each new-order push
		// it returns that push's popup.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void clientIdReachesTheServer() throws Exception {
		openMain(this, CHECKED_PHONE); // the main screen starts the push SDK, which hands over its client id
		// The SDK's client id arrives on its own after the main screen starts it, so the test
		// waits until the server holds a non-empty id for this engineer.
		waitFor(() -> !server.clientIdOf(CHECKED_PHONE).isEmpty());
		broadcast(10002, "cid-renewed");
		// The renewed id has to replace the earlier one on the server, which shows that each 10002
		// broadcast is forwarded.
		waitFor(() -> "cid-renewed".equals(server.clientIdOf(CHECKED_PHONE)));
	}

	@Test
	public void newOrderShowsPopupWithSpeechAndCountdownUntilType4OrZeroClosesIt() throws Exception {
		openMain(this, CHECKED_PHONE);
		broadcast(10001, newOrder(101));
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		assertEquals("地址：西湖区文三路 1 号", text(popup, R.id.addressTxt));
		// A distance of 1500 in the payload is shown as 1km, so the displayed text drops the
		// fraction.
		assertEquals("距离：1km", text(popup, R.id.distanceTxt));
		assertEquals("项目：大众 帕萨特", text(popup, R.id.projectTxt));
		assertEquals("车牌：浙A12345", text(popup, R.id.licensePlateTxt));
		assertEquals("金额：98.00元", text(popup, R.id.priceTxt));
		assertEquals(VOICE, shadowOf(GrabOneApp.mSpeechSynthesizer).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The countdown starts at 30, so after one second of looper time the button shows 29.
		assertEquals("29", text(popup, R.id.grabOneBtn));

		// A type 4 push closes the open popup without the engineer answering it.
		broadcast(10001, "{\"type\":4}"); // the order is gone
		assertFalse(popup.isShowing());

		broadcast(10001, newOrder(102)); // left unanswered, it closes itself after 30 s
		assertTrue(popup.isShowing());
		// After 29 seconds the button shows 1 and the popup is still open. One more second reaches
		// 0 and closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals("1", text(popup, R.id.grabOneBtn));
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(popup.isShowing());
	}

	@Test
	public void grabTakesTheOrderOnceAndOpensTheServiceFlow() throws Exception {
		MainActivity activity = openMain(this, CHECKED_PHONE);
		// A fix is given before grabbing, so the grab request is sent with a known location.
		fix(30.2741, 120.1551);
		broadcast(10001, newOrder(101));
		popup().getContentView().findViewById(R.id.grabOneBtn).performClick();
		// The popup closes as soon as it is tapped, before the server replies. The started
		// activity is awaited separately.
		assertFalse(popup().isShowing());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent serving = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServingActivity.class.getName(), serving.getComponent().getClassName());
		assertEquals(101, serving.getIntExtra("order_id", 0));
		assertEquals("抢单成功", shadowOf(GrabOneApp.mSpeechSynthesizer).getLastSpokenText());

		broadcast(10001, newOrder(101)); // a late push of the same order: the server refuses it
		popup().getContentView().findViewById(R.id.grabOneBtn).performClick();
		waitFor(() -> "手慢了，订单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
		// The refused grab starts no activity. That null is the second start, after the
		// ServingActivity taken above.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void statusPushesNotifyWhileNoServiceScreenIsActiveAndGoToTheScreenOtherwise() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No main screen is opened, and AppTest leaves GrabOneApp.isActive false, so this status
		// push is shown as a single notification.
		broadcast(10001, "{\"type\":2,\"data\":{\"orderId\":101}}");
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("您的订单状态已更新", shadowOf(shown.get(0)).getContentTitle().toString());

		manager.cancelAll();
		GrabOneApp.isActive = true; // a service screen is in front (its onResume sets this)
		List<String> received = new ArrayList<>();
		// Registering works on a fresh manager because AppTest clears LocalBroadcastManager's
		// singleton before each test.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getStringExtra("data"));
			}
		}, new IntentFilter(GTPushReceiver.BROADCAST_GT_PUSH_DATA));
		String cancel = "{\"type\":3,\"data\":{\"orderId\":\"101\"}}";
		broadcast(10001, cancel);
		// With a service screen marked active, the payload is re-sent locally with exactly the
		// same string under the data extra, and no notification is posted.
		assertEquals(Arrays.asList(cancel), received);
		assertEquals(0, shadowOf(manager).size());
	}
}
