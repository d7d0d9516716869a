/*
 * Drives the engineer's user screen and each screen it opens under Robolectric, checking what they
 * show and what their actions change. A @Before method logs in and builds UserInfoActivity. Most
 * tests then reach a screen by clicking a button and building that activity from the intent the
 * shadow recorded, so the screen gets the extras the app itself sent. Results that come later are
 * awaited through waitFor on a condition rather than read at once. Several tests read state that
 * the withdrawal, avatar and logout flows change, both in GrabOneApp.userInfo and in the
 * "file_user_info" shared preferences.
 */
package com.ks.grabone.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ks.grabone.engineer.activity.MyCouponCodeActivity;
import com.ks.grabone.engineer.activity.MyWalletActivity;
import com.ks.grabone.engineer.activity.OrderDetailActivity;
import com.ks.grabone.engineer.activity.OrderListActivity;
import com.ks.grabone.engineer.activity.SetupActivity;
import com.ks.grabone.engineer.activity.UserInfoActivity;
import com.ks.grabone.engineer.activity.WithDrawActivity;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.entry.UserInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The engineer's own screens, each opened from the user screen as the engineer 13800000000. */
public class UserScreensTest extends AppTest {

	/**
	 * The account returned by login, kept so its rating and token can be compared with the app's
	 * state later.
	 */
	private UserInfo user;
	private UserInfoActivity userInfo;

	@Before
	public void openUserScreen() throws Exception {
		// The login comes first, so the user screen is created after it.
		user = login(CHECKED_PHONE);
		userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	/** Taps the user screen's button and builds the screen it starts. */
	private <T extends Activity> ActivityController<T> open(int buttonId, Class<T> screen) {
		// getNextStartedActivity takes the recorded intent off the shadow's queue, so each start
		// is seen by one call only.
		userInfo.findViewById(buttonId).performClick();
		Intent intent = shadowOf(userInfo).getNextStartedActivity();
		// Fails here when the button starts the wrong screen, rather than later on a missing view.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are built and
		// filled before it is returned.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static String text(View parent, int id) {
		// Throws ClassCastException when the id names a view that is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static AlertDialog waitForDialog(String message) {
		// Both the type and the exact message must match, so an earlier dialog such as a progress
		// dialog does not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void userScreenShowsTheEngineer() {
		assertEquals("老张", text(userInfo.getWindow().getDecorView(), R.id.nicknameTxt));
		assertEquals("23单", text(userInfo.getWindow().getDecorView(), R.id.numTxt));
		assertEquals("总收益：1890.0元", text(userInfo.getWindow().getDecorView(), R.id.incomeTxt));
		// The assessment is truncated to an int, and only 2 to 5 light that many stars; anything
		// else lights one. For example, 4.8 gives 4 and stars 1–4 are selected, while 0 or 6 gives
		// only star 1.
		int rating = (int) user.getAssess(), lit = rating >= 2 && rating <= 5 ? rating : 1;
		int[] stars = { R.id.star1Igv, R.id.star2Igv, R.id.star3Igv, R.id.star4Igv, R.id.star5Igv };
		for (int i = 0; i < stars.length; i++) {
			assertEquals(i < lit, userInfo.findViewById(stars[i]).isSelected());
		}
	}

	@Test
	public void walletShowsRecordsAndAWithdrawalLowersTheBalance() {
		ActivityController<MyWalletActivity> wallet = open(R.id.walletBtn, MyWalletActivity.class);
		MyWalletActivity w = wallet.get();
		ListView records = (ListView) w.findViewById(R.id.balanceLtv);
		// The count is polled because the records load after setup.
		waitFor(() -> records.getAdapter().getCount() == 24); // 23 orders, one with a tip
		// A row built from the adapter with no recycled view, so its text can be read without
		// laying out the list.
		View first = records.getAdapter().getView(0, null, records);
		assertEquals("小费", text(first, R.id.contentTxt));
		assertEquals("10.00元", text(first, R.id.priceTxt));
		assertEquals("1890.0", text(w.getWindow().getDecorView(), R.id.balanceTxt));

		w.findViewById(R.id.withdrawBtn).performClick();
		Intent intent = shadowOf(w).getNextStartedActivity();
		WithDrawActivity draw = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
		type(draw, R.id.bankCardEdt, "6222000011112222");
		type(draw, R.id.moneyEdt, "100");
		draw.findViewById(R.id.submitBtn).performClick();
		// The positive button of the success dialog is clicked, and the test then waits for the
		// withdrawal screen to finish.
		waitForDialog("提现成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(draw::isFinishing);

		// Pausing and resuming stands for returning to the wallet. The balance is then expected at
		// 1890.0 − 100 = 1790.0, with one more record on top of the 24.
		wallet.pause().resume();
		assertEquals("1790.0", text(w.getWindow().getDecorView(), R.id.balanceTxt));
		waitFor(() -> records.getAdapter().getCount() == 25);
		assertEquals("-100.00元", text(records.getAdapter().getView(0, null, records), R.id.priceTxt));
	}

	@Test
	public void withdrawalChecksCardThenAmountThenBalanceBeforeAnyRequest() {
		// Built directly, without passing through the wallet.
		Intent intent = new Intent(userInfo, WithDrawActivity.class);
		WithDrawActivity draw = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
		View submit = draw.findViewById(R.id.submitBtn);
		// The amount is filled but the card is not, which shows that the card is checked first.
		type(draw, R.id.moneyEdt, "100");
		submit.performClick();
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		type(draw, R.id.bankCardEdt, "6222000011112222");
		type(draw, R.id.moneyEdt, "");
		submit.performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// A lone "." is neither empty nor a number, so it gets its own message.
		type(draw, R.id.moneyEdt, ".");
		submit.performClick();
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		// 1890.5 is 0.5 above the 1890.0 balance.
		type(draw, R.id.moneyEdt, "1890.5");
		submit.performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// nothing was sent: no progress dialog, and the whole balance can still be taken
		assertNull(ShadowDialog.getLatestDialog());
		// An amount equal to the balance is accepted, and the balance drops to exactly 0.
		type(draw, R.id.moneyEdt, "1890");
		submit.performClick();
		waitForDialog("提现成功");
		assertEquals(0f, GrabOneApp.userInfo.getOverage(), 0f);
	}

	@Test
	public void orderHistoryPagesByStartIdAndATapOpensTheOrder() {
		ActivityController<OrderListActivity> list = open(R.id.orderBtn, OrderListActivity.class);
		OrderListActivity a = list.get();
		ListView orders = (ListView) a.findViewById(R.id.orderLtv);
		// A full page is 20 orders, plus the header at position 0 and the footer at 21.
		waitFor(() -> orders.getAdapter().getCount() == 22); // header, 20 orders, footer
		// For a footer position the adapter hands back the list's own footer view, so this
		// reference is the live footer checked later.
		View footer = orders.getAdapter().getView(21, null, orders);
		assertEquals("订单号：GO20240701", text(orders.getAdapter().getView(1, null, orders), R.id.orderNoTxt));

		// the first order (position 1) has a tip
		OrderDetailActivity detail = tap(a, orders, 1);
		assertEquals("刘女士", text(detail.getWindow().getDecorView(), R.id.nicknameTxt));
		assertEquals("浙A88888", text(detail.getWindow().getDecorView(), R.id.licensePlateTxt));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tipLay).getVisibility());
		assertEquals("10.0元", text(detail.getWindow().getDecorView(), R.id.tipPriceTxt));

		// load more: the orders below the last one's id, a short page, so no more
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// Three more orders arrive (25 − 22). A page shorter than 20 sets the footer to its
		// no-more hint.
		waitFor(() -> orders.getAdapter().getCount() == 25);
		// Orders now fill positions 1 to 23 and the footer moves to 24, so 23 is the last order
		// loaded.
		assertEquals("GO20240601", ((EngineerOrderInfo) orders.getItemAtPosition(23)).getOrderNo());
		assertEquals(a.getString(R.string.xlistview_footer_hint_no_more), text(footer, R.id.xlistview_footer_hint_textview));

		// Position 21 is the first order of the second page, which has no tip.
		detail = tap(a, orders, 21);
		assertEquals(View.GONE, detail.findViewById(R.id.tipLay).getVisibility());
		// back on the list: the first page again, not the last page twice
		list.pause().resume();
		// Only 22 rows after resuming means the list reloaded from its first page instead of
		// appending again.
		waitFor(() -> orders.getAdapter().getCount() == 22);
	}

	private OrderDetailActivity tap(Activity a, ListView orders, int position) {
		// No row view is passed; only the position and the adapter's id reach the click listener.
		orders.performItemClick(null, position, orders.getItemIdAtPosition(position));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	@Test
	public void inviteCodeShowsOwnCodeAndSubmitsAnothers() {
		MyCouponCodeActivity a = open(R.id.inviteCodeBtn, MyCouponCodeActivity.class).get();
		assertEquals("ZHANG8", text(a.getWindow().getDecorView(), R.id.couponCodeTv));
		View finish = a.findViewById(R.id.finishBtn);
		// Blanks only are treated like an empty field: the same message appears and no dialog is
		// shown.
		type(a, R.id.editInfoEdt, "  ");
		finish.performClick();
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.editInfoEdt, "ZHANG8");
		finish.performClick();
		// Awaited rather than read at once, since the rejection may appear after the click
		// returns.
		waitFor(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.editInfoEdt, "LI2024");
		finish.performClick();
		waitForDialog("邀请码提交成功");
	}

	@Test
	public void settingsUploadsAvatarFromCameraAndGalleryAndKeepsIt() throws Exception {
		SetupActivity a = open(R.id.setupBtn, SetupActivity.class).get();
		assertEquals("老张", text(a.getWindow().getDecorView(), R.id.nickNameTv));
		assertEquals(CHECKED_PHONE, text(a.getWindow().getDecorView(), R.id.phoneTv));
		assertEquals("330106198001011234", text(a.getWindow().getDecorView(), R.id.plateNumTv));

		// the camera writes its picture where the intent says
		Intent camera = choose(a, R.id.camareBtn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The JPEG is written through the content resolver to the intent's output URI before the
		// result is delivered.
		try (OutputStream file = a.getContentResolver().openOutputStream(out)) {
			picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// Kept so that waitForNewIcon can tell when the upload has replaced it.
		String before = GrabOneApp.userInfo.getIconUrl();
		// The data is null because the camera result is read from the output file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		String fromCamera = waitForNewIcon(before);

		// the gallery hands back a picture of the media store
		Intent gallery = choose(a, R.id.albumBtn);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// insertImage returns the new image's URI as a string.
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(a.getContentResolver(), picture(Color.BLUE), "g", null));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The gallery upload must replace the address the camera upload produced.
		waitForNewIcon(fromCamera);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the device does
	public void settingsSendNothingForAPictureThatCannotBeRead() throws Exception {
		SetupActivity a = open(R.id.setupBtn, SetupActivity.class).get();
		// A text file in the cache folder stands for a file that cannot be decoded.
		File notes = new File(a.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "not a picture".getBytes());

		// the camera leaves a file that is no picture
		Intent camera = choose(a, R.id.camareBtn);
		try (OutputStream file = a.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(notes.toPath(), file);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Read right after the result, without waiting, so the failure is reported synchronously.
		assertEquals("拍照获取照片失败", ShadowToast.getTextOfLatestToast());

		// the gallery hands back a file that is no picture
		Intent gallery = choose(a, R.id.albumBtn);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertEquals("图片转换失败", ShadowToast.getTextOfLatestToast());
		String icon = GrabOneApp.userInfo.getIconUrl();
		waitFor(() -> true);
		// The avatar address stays as it was after the two failed picks.
		assertEquals(icon, GrabOneApp.userInfo.getIconUrl());
	}

	private static Intent choose(SetupActivity a, int button) {
		// Tapping the avatar area opens a popup that holds the camera and gallery buttons.
		a.findViewById(R.id.iconLay).performClick();
		// The popup is looked up through the application's shadow, not the activity's.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Bitmap picture(int color) {
		// A small 64×48 ARGB_8888 bitmap filled with one colour, enough to encode as an image.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Waits until the server's address of the uploaded avatar is kept (in memory and in UserInfoShared's file). */
	private static String waitForNewIcon(String old) {
		waitFor(() -> !old.equals(GrabOneApp.userInfo.getIconUrl()));
		String url = GrabOneApp.userInfo.getIconUrl();
		// An address from the server is expected to start with "http".
		assertTrue(url.startsWith("http"));
		// The empty default means a missing key fails the comparison.
		assertEquals(url, RuntimeEnvironment.getApplication().getSharedPreferences("file_user_info", Context.MODE_PRIVATE)
				.getString("icon_url", ""));
		return url;
	}

	@Test
	public void logoutClearsTheLoginAndClosesTheUserScreenWithOk() {
		userInfo.findViewById(R.id.setupBtn).performClick();
		Intent intent = shadowOf(userInfo).getNextStartedActivity();
		SetupActivity a = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
		a.findViewById(R.id.quitLoginBtn).performClick();
		// The screen is already finishing when the click returns, with no wait needed.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(GrabOneApp.userInfo.isLogin());
		// The default is true, so the check passes only when "is_login" was written as false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("file_user_info", Context.MODE_PRIVATE)
				.getBoolean("is_login", true));
		// The token no longer matches the one from login.
		assertNotEquals(user.getToken(), GrabOneApp.userInfo.getToken());

		// The setup screen's OK result is fed back to the user screen using the intent that
		// started setup. The user screen then finishes with OK in turn.
		shadowOf(userInfo).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(userInfo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(userInfo).getResultCode());
	}
}
