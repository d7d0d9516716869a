/*
 * Tests the main screen of a logged-in engineer against the stub server. Each test logs in with
 * login, which stores the user, and then builds MainActivity, so the screen starts the way it does
 * for a stored login. Helpers feed GPS fixes through the shadow LocationManager, drive touch and
 * dialog input, and read the result back from the server, the speech synthesizer shadow, and the
 * next started activity. The static openMain and fix are also used by the push and service-flow
 * tests.
 */
package com.ks.grabone.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ks.grabone.engineer.activity.ExamineActivity;
import com.ks.grabone.engineer.activity.LoginActivity;
import com.ks.grabone.engineer.activity.MainActivity;
import com.ks.grabone.engineer.activity.OrderDetailActivity;
import com.ks.grabone.engineer.activity.ServingActivity;
import com.ks.grabone.engineer.activity.UserInfoActivity;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.utils.HttpConnUtil;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a logged-in engineer. */
public class MainScreenTest extends AppTest {

	/** Logs in and opens the main screen as the start does for a stored login; waits for its first requests. */
	static MainActivity openMain(AppTest test, String phone) throws Exception {
		// The login must be stored before the activity is built, because the screen reads the
		// stored login while it is being set up.
		test.login(phone);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns once the latest dialog is gone or hidden, which means the screen's first
		// requests have answered. If no dialog was ever shown, it returns after the first looper
		// idle.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** A location fix from the device's GPS, taken up by the screen's location client. */
	static void fix(double lat, double lng) {
		// The test cannot continue until GrabOneApp.aMapLocation is non-null, which proves the
		// app's location client took the fix and not just the system LocationManager.
		deviceFix(lat, lng);
		waitFor(() -> GrabOneApp.aMapLocation != null);
	}

	private static void deviceFix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Accuracy, wall time and elapsed-realtime nanos are all set, so the location reads as a
		// current, precise GPS fix rather than an empty or stale one.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Pulls the list down past its header's height and lets go. */
	private static void pullDown(ListView list) {
		// The gesture starts at y 10 and moves to y 400, a 390 px drag spread over 100 ms (down at
		// t, move at t+50, up at t+100). That distance has to exceed the pull header's height for
		// the release to trigger a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private boolean online() throws Exception {
		HashMap<String, Object> map = new HashMap<>();
		// Asks the server directly, with the stored token, whether it has the engineer marked as
		// listening. This is independent of what the screen displays.
		map.put("token", GrabOneApp.userInfo.getToken());
		return new JSONObject(HttpConnUtil.doPost("http://203.0.113.1:8082/api/techie/grabwork", map))
				.getJSONObject("infor").getBoolean("isonline");
	}

	private static String spoken() {
		// Reads the last text the app sent to the shared speech synthesizer, so each assertion
		// only sees the most recent utterance.
		return shadowOf(GrabOneApp.mSpeechSynthesizer).getLastSpokenText();
	}

	private static Intent next(Activity activity, Class<?> type) {
		// Takes the next started activity off the shadow's queue, so each call consumes one start.
		// With none queued, the getComponent call fails.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// A condition that is always true makes waitFor idle the main looper exactly once, which
		// delivers the click the dialog posted.
		waitFor(() -> true);
	}

	@Test
	public void grabButtonListensOnlyAfterAFixAndCancelStops() throws Exception {
		MainActivity activity = openMain(this, CHECKED_PHONE);
		View grab = activity.findViewById(R.id.grabOneBtn), cancel = activity.findViewById(R.id.cancelBtn);
		assertEquals(View.GONE, cancel.getVisibility());

		// Tapping before any fix is refused with a toast, and the assertions below show that no
		// listening request reached the server.
		grab.performClick();
		assertEquals("请等待定位成功后再开始接单", ShadowToast.getTextOfLatestToast());
		assertFalse(grab.isSelected());
		assertFalse(online());

		fix(30.2741, 120.1551);
		grab.performClick();
		// The button's selected state changes only after the server answers, so the test waits for
		// it instead of checking right away.
		waitFor(grab::isSelected);
		assertEquals("听单中", ((TextView) grab).getText().toString());
		assertEquals("开始接单了", spoken());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.grabOneBgIgv).getVisibility());
		assertTrue(online());

		// reopened, the screen takes the listening state from the server
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second MainActivity has its own views, so its selected button can only come from the
		// server's state, not from the first screen.
		waitFor(() -> again.findViewById(R.id.grabOneBtn).isSelected());

		cancel.performClick();
		assertFalse(grab.isSelected());
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals("停止接单了", spoken());
		// Stopping is confirmed by the server asynchronously, so the test polls it. The lambda
		// rethrows the checked exception from online because a BooleanSupplier cannot throw it.
		waitFor(() -> {
			try {
				return !online();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void orderListHasHeaderRowPagesByStartIdAndOpensCompletedOrder() throws Exception {
		MainActivity activity = openMain(this, CHECKED_PHONE);
		ListView list = (ListView) activity.findViewById(R.id.orderLtv);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0 of the wrapped adapter is the engineer's own row, so one page of 20 orders gives a
		// count of 21.
		waitFor(() -> rows.getCount() == 21); // the engineer's row and a page of 20 of his 23 orders
		View header = rows.getView(0, null, list);
		assertEquals("老张", ((TextView) header.findViewById(R.id.nicknameTxt)).getText().toString());
		assertEquals("23单", ((TextView) header.findViewById(R.id.numTxt)).getText().toString());
		assertEquals("总收益：1890.0 元", ((TextView) header.findViewById(R.id.incomeTxt)).getText().toString());
		// Item 1 is the first order row. Its id of 30 is the newest, so the page is ordered by id
		// from newest down.
		assertEquals(30, ((EngineerOrderInfo) rows.getItem(1)).getId()); // newest first

		TextView footer = (TextView) list.findViewById(org.com.cctest.R.id.xlistview_footer_hint_textview);
		list.findViewById(org.com.cctest.R.id.xlistview_footer_content).performClick(); // load more
		// Loading more adds the remaining 3 of the 23 orders: 21 + 3 = 24. The footer then reports
		// that nothing is left.
		waitFor(() -> rows.getCount() == 24);
		assertEquals(1, ((EngineerOrderInfo) rows.getItem(23)).getId()); // after the last loaded id
		assertEquals("没有更多了", footer.getText().toString());

		// a refresh starts again from the first page
		pullDown(list);
		// The refresh goes back to 21 rather than staying at 24, which shows that the list is
		// replaced with the first page and not appended to.
		waitFor(() -> rows.getCount() == 21);

		// list position 2 is the first order (0 the pull header, 1 the engineer's row); status 11 opens its detail
		list.performItemClick(null, 2, 2);
		Intent detail = next(activity, OrderDetailActivity.class);
		assertEquals(30, ((EngineerOrderInfo) detail.getSerializableExtra("order_info")).getId());
	}

	@Test
	public void refreshGettingAnEmptyPageEmptiesTheList() throws Exception {
		MainActivity activity = openMain(this, CHECKED_PHONE);
		ListView list = (ListView) activity.findViewById(R.id.orderLtv);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 21);
		// Logging in again overwrites the stored user, so the screen's next request runs under an
		// engineer who has no orders.
		login("13700000000"); // the device now holds an engineer without orders
		pullDown(list);
		// An empty first page must clear the 20 earlier rows, not keep them.
		waitFor(() -> rows.getCount() == 1); // only the engineer's row
	}

	@Test
	public void closedMainScreenNoLongerTakesFixes() throws Exception {
		login(CHECKED_PHONE);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		fix(30.2741, 120.1551);
		main.pause().stop().destroy();
		// aMapLocation is cleared so that any later non-null value can only come from a listener
		// that is still registered.
		GrabOneApp.aMapLocation = null;
		deviceFix(30.2600, 120.1400);
		// Five seconds of looper time gives any leftover location client time to deliver the
		// second fix. The value staying null shows the client was stopped when the screen was
		// destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(GrabOneApp.aMapLocation);
	}

	@Test
	public void refusedTokenOnResumeAsksToLogInAgain() throws Exception {
		login(CHECKED_PHONE);
		// changeAllUserInfo persists this edited token, so the screen built below sends a token
		// the server rejects.
		GrabOneApp.userInfo.setToken("stale-token"); // the stored login the server no longer knows
		new UserInfoShared().changeAllUserInfo();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请点击确认进入登录状态", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		next(activity, LoginActivity.class);
		assertTrue(activity.isFinishing());
		// The stored login is reloaded from storage, so the checks see what confirming the dialog
		// actually wrote, not the values held in memory.
		new UserInfoShared().getAllUserInfo();
		assertFalse(GrabOneApp.userInfo.isLogin());
		assertEquals("", GrabOneApp.userInfo.getToken());
	}

	@Test
	public void orderInProgressReopensServiceFlow() throws Exception {
		login(CHECKED_PHONE);
		HashMap<String, Object> map = new HashMap<>(); // grabbed before the app was closed
		map.put("token", GrabOneApp.userInfo.getToken());
		map.put("orderid", 102);
		// The order is grabbed through the server before the screen exists, so only the screen's
		// startup check can lead to the service flow.
		assertTrue(new JSONObject(HttpConnUtil.doPost("http://203.0.113.1:8082/api/techie/graborder", map)).getBoolean("success"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The service flow is started after a server reply, so the test waits until the activity
		// start has been queued.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(102, next(activity, ServingActivity.class).getIntExtra("order_id", 0));
	}

	@Test
	public void uncheckedEngineerGetsTheCheckRowInsteadOfTheGrabButton() throws Exception {
		MainActivity activity = openMain(this, UNCHECKED_PHONE);
		assertEquals(View.GONE, activity.findViewById(R.id.grabOneBtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkLayout).getVisibility());
		activity.findViewById(R.id.checkTxt).performClick();
		next(activity, ExamineActivity.class);
		// The null next activity shows that, for an unchecked engineer, the screen starts no
		// service flow after opening the check screen.
		assertNull(shadowOf(activity).getNextStartedActivity()); // no service flow checked for him
	}

	@Test
	public void backAsksBeforeQuittingAndMenuOpensUserScreen() throws Exception {
		MainActivity activity = openMain(this, CHECKED_PHONE);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出吗？", shadowOf((AlertDialog) dialog).getTitle().toString());
		// The negative button only dismisses the dialog. The second back press below opens a new
		// dialog, and its positive button finishes the screen.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// A fresh login and screen are used here because the first activity is already finishing.
		MainActivity other = openMain(this, CHECKED_PHONE);
		other.findViewById(R.id.menuIgb).performClick();
		Intent user = next(other, UserInfoActivity.class);
		// logging out on the user screen returns RESULT_OK: the main screen gives way to login
		shadowOf(other).receiveResult(user, Activity.RESULT_OK, null);
		next(other, LoginActivity.class);
		assertTrue(other.isFinishing());
	}
}
