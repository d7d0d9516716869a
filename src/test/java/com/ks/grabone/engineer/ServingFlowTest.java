/*
 * Tests the service flow of order 101 against the stub server, one step per test. orderAt brings
 * the order to a status by making the requests of the earlier steps directly, then asserts the
 * status the server reports. open builds ServingActivity and waits for its StartWorkThread. child
 * and back imitate a screen being started on top of it and returning its result. takePhotos plays
 * the camera by writing a JPEG to each capture intent's output URI through the media provider
 * AppTest registers. Thread-based steps are awaited with settle, and countdowns are advanced with
 * idle.
 */
package com.ks.grabone.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ks.grabone.engineer.activity.BasicNaviActivity;
import com.ks.grabone.engineer.activity.MainActivity;
import com.ks.grabone.engineer.activity.ServingActivity;
import com.ks.grabone.engineer.activity.ServingAfterActivity;
import com.ks.grabone.engineer.activity.ServingBeforeActivity;
import com.ks.grabone.engineer.activity.ServingBeforeRetakeActivity;
import com.ks.grabone.engineer.activity.ServingCompleteActivity;
import com.ks.grabone.engineer.activity.ServingProcessActivity;
import com.ks.grabone.engineer.entry.StartWorkInfo;
import com.ks.grabone.engineer.thread.KeepGrabOneThread;
import com.ks.grabone.engineer.thread.PickUpThread;
import com.ks.grabone.engineer.thread.StartServingThread;
import com.ks.grabone.engineer.thread.StartWorkThread;
import com.ks.grabone.engineer.thread.StopGrabOneThread;
import com.ks.grabone.engineer.thread.SubmitCompleteServingThread;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The service flow of order 101 (seed) from the grab to the completion screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServingFlowTest extends AppTest {

	/**
	 * Every helper and request uses this one order id, which also goes into the intents built by
	 * order().
	 */
	private static final int ORDER = 101;
	private static final String API = "http://203.0.113.10:8082/api/techie/";
	private static final String CANCEL = "{\"type\":3,\"data\":{\"orderId\":\"101\"}}";
	/**
	 * Photo slots in on-screen order. takePhotos uses index n-1 for photo n, so the six
	 * before-photos use the first six entries and the ten after-photos use all of them.
	 */
	private static final int[] PHOTOS = { R.id.oneIgv, R.id.twoIgv, R.id.threeIgv, R.id.fourIgv, R.id.fiveIgv, R.id.sixIgv,
			R.id.sevenIgv, R.id.eightIgv, R.id.nineIgv, R.id.tenIgv };

	/**
	 * The ServingActivity controller from the last open or child call. back delivers results to it
	 * and resumes it.
	 */
	private ActivityController<ServingActivity> serving;

	// ---- the server's side ----

	private JSONObject call(String url) throws Exception {
		// Every server call carries the token, the order id and device type 2. A URL that does not
		// start with http is added to the techie API path, so call("working") reaches API +
		// "working".
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", GrabOneApp.userInfo.getToken());
		map.put("orderid", ORDER);
		map.put("devicetype", 2);
		return new JSONObject(HttpConnUtil.doPost(url.startsWith("http") ? url : API + url, map));
	}

	private int status() throws Exception {
		// Reads the order's status as the server holds it. The tests compare against it after each
		// step.
		return call("working").getJSONObject("infor").getInt("orderStatus");
	}

	/** Sends the order's photos as the photo screens do (xUtils multipart). */
	private void upload(String url, int count) throws Exception {
		// One blue JPEG is written to the cache directory and sent for every image index from 1 to
		// count, so all photos of a batch are identical.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture().compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		for (int i = 1; i <= count; i++) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("file", file);
			params.addBodyParameter("image", "" + i);
			params.addBodyParameter("orderid", "" + ORDER);
			params.addBodyParameter("token", GrabOneApp.userInfo.getToken());
			AtomicBoolean done = new AtomicBoolean();
			// Uploads run one at a time. waitFor idles the looper until the success callback has
			// been delivered, and a failure callback throws an AssertionError to fail the test.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, API + url, params, new RequestCallBack<String>() {
				public void onSuccess(ResponseInfo<String> info) {
					done.set(true);
				}

				public void onFailure(HttpException error, String msg) {
					throw new AssertionError(msg);
				}
			});
			waitFor(done::get);
		}
	}

	/** The engineer takes order 101, and the flow's earlier steps bring it to this status on the server. */
	private void orderAt(int status) throws Exception {
		login(CHECKED_PHONE);
		// Grabbing the order puts it at status 3, so orderAt(3) makes no further requests.
		assertTrue(call("graborder").getBoolean("success"));
		// Each threshold adds one step. For example, orderAt(7) grabs, fetches the tools (5),
		// arrives (6) and uploads six before-photos (7). It then asserts the server reports 7.
		if (status > 3) call("fetchtool");
		if (status > 5) call("arrived");
		if (status > 6) upload("shoot", 6);
		// Status 8 depends on the customer, so the stub server sets it directly instead of an
		// engineer request.
		if (status > 7) server.customerSets(ORDER, 8);
		if (status > 8) call("startwork");
		if (status > 9) upload("shooted", 10);
		assertEquals(status, status());
	}

	// ---- the device's side ----

	private static Bitmap picture() {
		return picture(Color.BLUE);
	}

	private static Bitmap picture(int color) {
		// A 480 by 320 bitmap filled with one colour, so the pixel at (0,0) shows which picture
		// was kept, even after JPEG compression.
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The colour of the order's stored before-photo 1, as the server serves it. */
	private int storedPhotoColor() throws Exception {
		// The server returns the before-photo 1 URL in the working reply. The picture is fetched
		// from it and its corner pixel decoded.
		String address = call("working").getJSONObject("infor").getString("startImage1");
		try (InputStream in = new URL(address).openStream()) {
			return BitmapFactory.decodeStream(in).getPixel(0, 0);
		}
	}

	/** The order as the service flow hands it to its screens. */
	private static Intent order() {
		StartWorkInfo info = new StartWorkInfo();
		info.setOrderId(ORDER);
		// The same StartWorkInfo is put under both the start_work_info and order_info keys, next
		// to order_id, so every photo, process and completion screen finds the key it reads.
		return new Intent().putExtra("order_id", ORDER).putExtra("start_work_info", info).putExtra("order_info", info);
	}

	private static void settle(Class<? extends Thread> kind) {
		// Waits until no live thread of that class remains, then idles the looper once more so the
		// handler messages the thread posted are also handled.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(kind::isInstance));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle(int seconds) {
		// Advances the main looper clock, which drives the screens' countdown timers without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static Intent next(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps a call button; returns the number the dialer got. */
	private static String dial(Activity activity, int id) {
		click(activity, id);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// The dialer intent's data is a tel URI, so its scheme-specific part is the dialled
		// number.
		return intent.getData().getSchemeSpecificPart();
	}

	/** Answers the latest dialog with its positive button; returns its message. */
	private static String confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// String.valueOf turns a dialog with no message into the text null instead of throwing.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** A payload from the push service, as its SDK broadcasts it to the app. */
	private static void push(String payload) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.grabone")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("action", 10001)
				.putExtra("payload", payload.getBytes()).putExtra("taskid", "t1").putExtra("messageid", "m1"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the service flow for the order as MainActivity does, and waits for the order. */
	private ServingActivity open() {
		// Only the order id is passed, matching what MainActivity starts the flow with. The
		// order's details come from StartWorkThread, which settle waits out.
		serving = Robolectric.buildActivity(ServingActivity.class, new Intent().putExtra(ServingActivity.ORDER_ID, ORDER)).setup();
		settle(StartWorkThread.class);
		return serving.get();
	}

	/** Opens the screen the service flow started, which then covers it. */
	private <T extends Activity> ActivityController<T> child(Class<T> type) {
		// next consumes the start from the service flow's queue. The flow is paused so the child
		// screen is the resumed one, as it would be when covering it.
		Intent intent = next(serving.get(), type);
		serving.pause();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The screen closes and the flow gets its result. */
	private void back(ActivityController<? extends Activity> child) {
		Activity activity = child.get();
		assertTrue(activity.isFinishing());
		child.pause().stop().destroy();
		// The child's own intent, result code and result intent are handed to the flow, which is
		// then resumed the way it would be when the child closes.
		shadowOf(serving.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		serving.resume();
	}

	/** Photos first..last: the camera writes its picture where each tap's intent asks; each is shown as a thumbnail. */
	private static void takePhotos(Activity activity, int first, int last) throws Exception {
		takePhotos(activity, first, last, Color.BLUE);
	}

	private static void takePhotos(Activity activity, int first, int last, int color) throws Exception {
		// The loop covers photos first through last inclusive. takePhotos(a, 6, 6) touches only
		// PHOTOS[5].
		for (int i = first - 1; i < last; i++) {
			ImageView igv = (ImageView) activity.findViewById(PHOTOS[i]);
			Drawable placeholder = igv.getDrawable();
			igv.performClick();
			Intent capture = shadowOf(activity).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The picture is written to the URI the capture intent asked for, because that is
			// where the screen reads it back after RESULT_OK.
			try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
				picture(color).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
			// The thumbnail's drawable has to be replaced by the taken photo, not left as the
			// placeholder.
			assertNotSame(placeholder, igv.getDrawable());
		}
	}

	private static int color(Activity activity, int id) {
		// Reads the pixel at (0,0) of the drawable's bitmap, which the tests compare against
		// expected ARGB values.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	// ---- the steps ----

	@Test
	public void toolStepShowsOrderAndCodesThenToolsAreTaken() throws Exception {
		orderAt(3);
		ServingActivity activity = open();
		assertEquals("陈先生", text(activity, R.id.nicknameTxt));
		assertEquals("13600000001", text(activity, R.id.phoneTxt));
		assertEquals("浙A12345", text(activity, R.id.licensePlateTxt));
		assertEquals("西湖区文三路工具柜 3 号", text(activity, R.id.servingContentTxt));
		assertEquals("23单", text(activity, R.id.numTxt));
		assertEquals("取工具码：T101", text(activity, R.id.codeTxt));
		assertEquals("条形码：6901234500101", text(activity, R.id.txt));
		// The first marker is expected to be the car, placed at the order's coordinates.
		Marker car = ((MapView) activity.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0);
		assertEquals(30.2745, car.getPosition().latitude, 1e-9);
		assertEquals(120.1530, car.getPosition().longitude, 1e-9);
		click(activity, R.id.carLocPicIgb);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("car101.png"));
		assertEquals(View.GONE, shown(activity, R.id.definiteBtn));
		// Before the tools are taken, the confirm button is hidden and the failure button dials
		// the service desk.
		assertEquals("4008001234", dial(activity, R.id.failureBtn)); // no tools: the service desk

		click(activity, R.id.successBtn);
		// The pickup request runs off the main thread, so the test waits for the confirm button to
		// appear before checking the server reached status 5.
		waitFor(() -> shown(activity, R.id.definiteBtn) == View.VISIBLE);
		assertEquals(5, status());
		assertEquals(View.GONE, shown(activity, R.id.toolLayout));
		assertEquals(View.VISIBLE, shown(activity, R.id.navigateBtn));

		// Back asks before stopping work
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		confirm();
		assertTrue(activity.isFinishing());
		assertEquals(ServingBeforeActivity.RESULT_MSG_STOP_WORK, shadowOf(activity).getResultCode());
	}

	@Test
	public void refusedToolPickupStaysOnTheToolStep() throws Exception {
		orderAt(3);
		ServingActivity activity = open();
		// The customer's cancel is set after the screen has loaded, so only the pickup request is
		// refused. The tool step stays visible and the confirm button stays hidden.
		server.customerSets(ORDER, 12);
		click(activity, R.id.successBtn);
		waitFor(() -> "订单已被客户取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, shown(activity, R.id.toolLayout));
		assertEquals(View.GONE, shown(activity, R.id.definiteBtn));
	}

	@Test
	public void navigationRoutesFromTheFixToTheToolsThenToTheCar() throws Exception {
		orderAt(3);
		MainActivity main = MainScreenTest.openMain(this, CHECKED_PHONE);
		MainScreenTest.fix(30.2600, 120.1400);
		// the order in progress reopens the service flow
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The ServingActivity is built from the intent that MainActivity itself started, so it is
		// the screen reached from the main screen's check for an order in progress.
		serving = Robolectric.buildActivity(ServingActivity.class, next(main, ServingActivity.class)).setup();
		settle(StartWorkThread.class);
		ServingActivity activity = serving.get();
		// Two seconds of looper time let the location client's next poll run, so the second fix
		// becomes the map's location.
		idle(2); // the location client's interval
		MainScreenTest.fix(30.2610, 120.1410);
		AMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
		waitFor(() -> map.getMyLocation() != null);
		assertEquals(30.2610, map.getMyLocation().getLatitude(), 1e-9);

		click(activity, R.id.navigateBtn);
		Intent navi = next(activity, BasicNaviActivity.class);
		assertEquals(30.2610, navi.getDoubleExtra(BasicNaviActivity.START_LAT, 0), 1e-9);
		// The first route runs from the current fix to the tool point. After the tools are taken,
		// the second route ends at the car's coordinates.
		assertEquals(30.2712, navi.getDoubleExtra(BasicNaviActivity.END_LAT, 0), 1e-9);
		assertEquals(120.1498, navi.getDoubleExtra(BasicNaviActivity.END_LNG, 0), 1e-9);
		BasicNaviActivity guidance = Robolectric.buildActivity(BasicNaviActivity.class, navi).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> state = new ArrayList<>();
		guidance.getWindow().getDecorView().findViewsWithText(state, "导航中", View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view in the guidance screen shows the navigating text once it has started.
		assertEquals(1, state.size());

		click(activity, R.id.successBtn);
		waitFor(() -> shown(activity, R.id.definiteBtn) == View.VISIBLE);
		click(activity, R.id.navigateBtn);
		navi = next(activity, BasicNaviActivity.class);
		assertEquals(30.2745, navi.getDoubleExtra(BasicNaviActivity.END_LAT, 0), 1e-9);
		assertEquals(120.1530, navi.getDoubleExtra(BasicNaviActivity.END_LNG, 0), 1e-9);
	}

	@Test
	public void arrivalIsSubmittedAndOpensTheBeforePhotos() throws Exception {
		orderAt(5);
		ServingActivity activity = open();
		assertEquals(View.GONE, shown(activity, R.id.toolLayout));
		click(activity, R.id.definiteBtn);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ORDER, next(activity, ServingBeforeActivity.class).getIntExtra(ServingBeforeActivity.ORDER_ID, 0));
		// The arrival moves the server to status 6, and the before-photo screen is started for the
		// same order id.
		assertEquals(6, status());
	}

	@Test
	public void sixBeforePhotosUploadOneByOneThenTheCustomerIsAwaited() throws Exception {
		orderAt(6);
		open();
		ActivityController<ServingBeforeActivity> photos = child(ServingBeforeActivity.class);
		ServingBeforeActivity activity = photos.get();
		takePhotos(activity, 1, 5);
		click(activity, R.id.definiteBtn);
		// With only five photos taken, submitting is refused with a toast and nothing is uploaded.
		// The sixth photo allows it.
		assertEquals("请拍摄六张图片", ShadowToast.getTextOfLatestToast());
		takePhotos(activity, 6, 6);
		click(activity, R.id.definiteBtn);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, status());

		back(photos);
		// After the photos come back, the flow shows the waiting time row and the text asking the
		// engineer to wait for the customer.
		assertEquals(View.VISIBLE, shown(serving.get(), R.id.servingTimeLayout));
		assertEquals("拍照完成，请等待客户确认照片...", text(serving.get(), R.id.servingContentTxt));
	}

	@Test
	public void photosRetakenAfterARefusedUploadAreTheOnesSent() throws Exception {
		orderAt(5);
		// not yet at the car: the photos are refused until the arrival is sent
		resendAfterRetake(ServingBeforeActivity.class, () -> call("arrived"));
		// the photos are in: the retaken ones are refused until the customer asks again
		resendAfterRetake(ServingBeforeRetakeActivity.class, () -> server.customerSets(ORDER, 6));
	}

	/** A refused upload, then photo 1 taken again in red and all sent again: the server keeps the red one. */
	private void resendAfterRetake(Class<? extends Activity> screen, Callable<?> unblock) throws Exception {
		Activity activity = Robolectric.buildActivity(screen, order()).setup().get();
		takePhotos(activity, 1, 6);
		click(activity, R.id.definiteBtn);
		// The first upload is refused while the order is not at the right status. The test waits
		// for that toast before unblocking.
		waitFor(() -> "订单状态不正确".equals(ShadowToast.getTextOfLatestToast()));
		unblock.call();
		takePhotos(activity, 1, 1, Color.RED);
		click(activity, R.id.definiteBtn);
		waitFor(activity::isFinishing);
		int stored = storedPhotoColor();
		// Photo 1 is retaken in red. JPEG compression shifts the channels, so the check uses
		// ranges rather than an exact pixel value.
		assertTrue(Color.red(stored) > 200 && Color.blue(stored) < 60);
	}

	@Test
	public void photoScreensSayWhenTheCameraLeftNoPicture() throws Exception {
		login(CHECKED_PHONE);
		for (Class<? extends Activity> screen : new Class[] { ServingBeforeActivity.class, ServingBeforeRetakeActivity.class,
				ServingAfterActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen, order()).setup().get();
			activity.findViewById(PHOTOS[0]).performClick();
			Intent capture = shadowOf(activity).getNextStartedActivity();
			// Bytes that do not decode as an image are written to the output URI, so each screen's
			// read of the photo fails.
			try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write("not a picture".getBytes());
			}
			shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
			assertEquals("拍照获取照片失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void refusedRetakeUploadStopsWithTheServersMessage() throws Exception {
		orderAt(7);
		server.customerSets(ORDER, 6); // the customer asks for the photos again
		open();
		ServingBeforeRetakeActivity activity = child(ServingBeforeRetakeActivity.class).get();
		assertEquals("13600000001", dial(activity, R.id.callClientBtn));
		assertEquals("4008001234", dial(activity, R.id.callWaiterBtn));
		takePhotos(activity, 1, 6);
		// The cancel is set after the photos are taken, so it is the upload itself that the server
		// refuses.
		server.customerSets(ORDER, 12);
		click(activity, R.id.definiteBtn);
		waitFor(() -> "订单已被客户取消".equals(ShadowToast.getTextOfLatestToast()));
		idle(1);
		// One second later the screen is still open and its progress dialog has been dismissed.
		assertFalse(activity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void waitingCountdownEndLeadsToTheServiceScreen() throws Exception {
		orderAt(7);
		ServingActivity activity = open();
		assertEquals("等待超过2分钟系统将自动确认", text(activity, R.id.tipsTxt));
		// The wait counts down from 2 minutes (120 s), so one second leaves 01:59.
		idle(1);
		assertEquals("01:59", text(activity, R.id.timeTxt));
		idle(100);
		// At 101 s no dialog is open yet. The extra 30 s below covers the late ticks, after which
		// the confirm dialog appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle(30); // the ticks run a little late
		assertEquals("客户已经确认照片，请点击确认开始服务", confirm());
		Intent process = next(activity, ServingProcessActivity.class);
		assertEquals(ORDER, ((StartWorkInfo) process.getSerializableExtra(ServingProcessActivity.START_WORK_INFO)).getOrderId());
	}

	@Test
	public void statusPushWhileWaitingReloadsTheOrderAndLeadsOn() throws Exception {
		orderAt(7);
		ServingActivity activity = open();
		server.customerSets(ORDER, 8);
		push("{\"type\":2,\"data\":{\"orderId\":101}}");
		// The status push makes the flow reload the order. Waiting for StartWorkThread lets that
		// reload finish before the dialog is answered.
		settle(StartWorkThread.class);
		assertEquals("客户已经确认照片，请点击确认开始服务", confirm());
		next(activity, ServingProcessActivity.class);
	}

	@Test
	public void serviceScreenTimerCallsPickUpCodeAndCompletion() throws Exception {
		orderAt(8);
		open();
		confirm();
		ActivityController<ServingProcessActivity> process = child(ServingProcessActivity.class);
		ServingProcessActivity activity = process.get();
		settle(StartServingThread.class);
		// Opening the process screen starts the service, which moves the server from status 8 to
		// 9.
		assertEquals(9, status());
		assertEquals("陈先生", text(activity, R.id.nicknameTxt));
		assertEquals("浙A12345", text(activity, R.id.licensePlateTxt));
		idle(1);
		// The service timer counts down from 20 minutes. After 1 s it shows 19:59, and 5 more
		// minutes give 14:59. The progress image colour changes between the two checks.
		assertEquals("19:59", text(activity, R.id.timeTxt));
		assertEquals(0xFFC8E6C9, color(activity, R.id.progressIgv));
		idle(5 * 60);
		assertEquals("14:59", text(activity, R.id.timeTxt));
		assertEquals(0xFF81C784, color(activity, R.id.progressIgv));
		assertEquals("13600000001", dial(activity, R.id.phoneIgb));
		assertEquals("4008001234", dial(activity, R.id.callWaiterBtn));

		click(activity, R.id.addGoodsBtn);
		// The code popup appears only after PickUpThread answers. It shows a six-digit code.
		settle(PickUpThread.class);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(((TextView) pop.findViewById(R.id.codeTxt)).getText().toString().matches("邀请码：\\d{6}"));

		click(activity, R.id.definiteBtn);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		back(process);
		next(serving.get(), ServingAfterActivity.class); // then the after-photos
		// The time is read after the screen has closed. The unchanged text five seconds later
		// shows that its countdown stopped.
		String left = text(activity, R.id.timeTxt);
		idle(5);
		assertEquals(left, text(activity, R.id.timeTxt)); // the countdown ended with its screen
	}

	@Test
	public void refusedServiceStartShowsTheServersMessage() throws Exception {
		orderAt(8);
		server.customerSets(ORDER, 12);
		// The cancel is set before the screen opens, so the service start request is refused and
		// its message is shown as a toast.
		Robolectric.buildActivity(ServingProcessActivity.class, order()).setup();
		settle(StartServingThread.class);
		assertEquals("订单已被客户取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tenAfterPhotosThenTheCountdownFinishesTheOrderAndPays() throws Exception {
		orderAt(9);
		open();
		ActivityController<ServingAfterActivity> photos = child(ServingAfterActivity.class);
		ServingAfterActivity activity = photos.get();
		takePhotos(activity, 1, 9);
		click(activity, R.id.definiteBtn);
		// With nine photos taken, submitting is refused. The tenth allows the upload, which moves
		// the server to status 10.
		assertEquals("请拍摄十张图片", ShadowToast.getTextOfLatestToast());
		takePhotos(activity, 10, 10);
		click(activity, R.id.definiteBtn);
		waitFor(activity::isFinishing);
		assertEquals(10, status());

		back(photos);
		assertEquals("服务完成，请等待客户确认照片...", text(serving.get(), R.id.servingContentTxt));
		// 125 s covers the 120 s wait with its late ticks. The completion is then submitted by
		// SubmitCompleteServingThread.
		idle(125);
		settle(SubmitCompleteServingThread.class);
		assertEquals(11, status());
		JSONObject income = call("income").getJSONArray("infor").getJSONObject(0);
		assertEquals("订单收入", income.getString("incomeType"));
		assertEquals("98.00", income.getString("amount"));
		// 1988.0 is 1890.0, the total the main screen shows for this engineer, plus 98.00 for
		// order 101.
		assertEquals(1988.0, call("http://203.0.113.10:8082/api/public/techietoken").getJSONObject("infor").getDouble("account"), 1e-9);
		assertEquals("客户已经确认服务后照片，请点击确认继续", confirm());
		next(serving.get(), ServingCompleteActivity.class);
	}

	@Test
	public void completionScreenRestsOrGoesOnListeningBackToTheMainScreen() throws Exception {
		orderAt(10);
		server.customerSets(ORDER, 11); // the customer confirms the after-photos
		open();
		confirm();
		// The completion intent is only peeked here so it stays queued for child. It is kept so a
		// second completion screen can be built from it.
		Intent intent = shadowOf(serving.get()).peekNextStartedActivity();
		ActivityController<ServingCompleteActivity> complete = child(ServingCompleteActivity.class);
		ServingCompleteActivity activity = complete.get();
		assertEquals("订单号：GO20250101", text(activity, R.id.orderNoTxt));
		assertEquals("车牌：浙A12345", text(activity, R.id.licensePlateTxt));
		assertEquals("类型：大众 帕萨特", text(activity, R.id.servingTypeTxt));
		assertEquals("金额：98.0元", text(activity, R.id.orderPriceTxt));
		click(activity, R.id.restBtn);
		// The progress dialog stays up until StopGrabOneThread finishes, so a second tap is not
		// possible in the meantime.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // no second tap until the reply
		settle(StopGrabOneThread.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back(complete);
		assertTrue(serving.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(serving.get()).getResultCode());
		// Choosing to rest sends is_stop true back through the flow, which finishes with
		// RESULT_OK.
		assertTrue(shadowOf(serving.get()).getResultIntent().getBooleanExtra("is_stop", false));

		ServingCompleteActivity again = Robolectric.buildActivity(ServingCompleteActivity.class, intent).setup().get();
		click(again, R.id.continueBtn);
		settle(KeepGrabOneThread.class);
		assertTrue(again.isFinishing());
		// Choosing to continue returns IS_STOP false, and the server reports the engineer as
		// online again.
		assertFalse(shadowOf(again).getResultIntent().getBooleanExtra(ServingCompleteActivity.IS_STOP, true));
		assertTrue(call("grabwork").getJSONObject("infor").getBoolean("isonline"));
	}

	@Test
	public void cancelPushEndsTheFlowFromEachScreen() throws Exception {
		orderAt(9);
		open();
		ActivityController<ServingAfterActivity> after = child(ServingAfterActivity.class);
		push(CANCEL);
		assertEquals("请点击确认结束工作", confirm());
		// A cancel push on a child screen finishes it with RESULT_MSG_CLIENT_CANCEL. back passes
		// that code on to the flow, which then finishes too.
		assertEquals(ServingBeforeActivity.RESULT_MSG_CLIENT_CANCEL, shadowOf(after.get()).getResultCode());
		back(after);
		assertTrue(serving.get().isFinishing()); // the flow ends with its screen
		serving.pause().stop().destroy();

		for (Class<? extends Activity> screen : new Class[] { ServingBeforeActivity.class, ServingBeforeRetakeActivity.class,
				ServingProcessActivity.class }) {
			// Each photo or process screen is built alone from order(), and the same cancel push
			// finishes it with the cancel result code.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, order()).setup();
			push(CANCEL);
			confirm();
			assertTrue(controller.get().isFinishing());
			assertEquals(ServingBeforeActivity.RESULT_MSG_CLIENT_CANCEL, shadowOf(controller.get()).getResultCode());
			controller.pause().stop().destroy();
		}

		open();
		push(CANCEL);
		// Without a child screen, the flow shows its own dialog and finishes itself.
		assertEquals("请点击确认结束工作流程", confirm());
		assertTrue(serving.get().isFinishing());
		serving.pause().stop().destroy();

		// With status 12 set on the server, reopening the flow ends it from the loaded order
		// alone, without any push.
		server.customerSets(ORDER, 12); // reopened after the cancel, the order's status ends it
		open();
		assertEquals("请点击确认结束工作流程", confirm());
		assertTrue(serving.get().isFinishing());
	}
}
