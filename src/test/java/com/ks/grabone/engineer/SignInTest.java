/*
 * Drives the engineer app's login, registration, agreement and review screens under Robolectric,
 * using the server, waitFor, login and phone constants inherited from AppTest. Each test builds an
 * activity and fills its fields with type and click. settle waits until the named worker thread
 * class has no live instance and then drains the main looper, so whatever the thread posted is
 * handled before the asserts. phoneAndCode chains phone entry, the code request and reading the
 * code back from the server. takePhoto and pickPhoto feed pictures through the photo popup and
 * receiveResult, and started consumes the next started intent to tell which screen opened.
 */
package com.ks.grabone.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.grabone.engineer.activity.ExamineActivity;
import com.ks.grabone.engineer.activity.LoginActivity;
import com.ks.grabone.engineer.activity.MainActivity;
import com.ks.grabone.engineer.activity.PactActivity;
import com.ks.grabone.engineer.activity.RegisterActivity;
import com.ks.grabone.engineer.thread.GetCodeThread;
import com.ks.grabone.engineer.thread.GetUserInfoThread;
import com.ks.grabone.engineer.thread.LoginThread;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Verification code, log in, register (with the agreement), the review screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest extends AppTest {

	/**
	 * A number used only by the full registration test, which expects the server to accept it as a
	 * new engineer.
	 */
	private static final String NEW_PHONE = "13600000000";

	/** Waits for the app's worker threads of this kind to end, then handles what they posted. */
	private static void settle(Class<? extends Thread> kind) {
		// Polls through waitFor until no thread in the JVM is an instance of kind. Idling the main
		// looper afterwards runs the messages the finished thread posted, such as toasts or
		// activity starts, which would otherwise stay queued.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(kind::isInstance));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Consumes the next started intent from the shadow queue, so a second call returns the
	 * following start. Null means nothing was started, which tests assert for screens that must
	 * stay put.
	 */
	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Types the phone, asks for the code and types the code the SMS brought. */
	private void phoneAndCode(Activity activity, String phone) {
		type(activity, R.id.phoneEdt, phone);
		click(activity, R.id.codeBtn);
		settle(GetCodeThread.class);
		// The code is read back only after settle, because GetCodeThread must have finished its
		// request before the server holds a code for this phone.
		type(activity, R.id.codeEdt, server.codeFor(phone));
	}

	private static Bitmap photo(int color) {
		// The colour is the only thing that differs between pictures: blue for the camera path,
		// green for the gallery path.
		Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Taps the photo button and picks the camera or the gallery in the popup; returns the intent the app started. */
	private static Intent choose(Activity activity, int button, int choice) {
		click(activity, button);
		// The popup is not in the activity's view tree, so the choice button is found through the
		// application's latest popup window; this only works right after the click that opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The camera writes its picture where the capture intent's EXTRA_OUTPUT points. */
	private static void takePhoto(Activity activity, int button) throws Exception {
		Intent capture = choose(activity, button, R.id.camareBtn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The JPEG is written to the Uri the app chose before the result arrives, and the result
		// carries no data intent, so the app must read the picture from that Uri.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			photo(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The gallery hands back a picture of the media store. */
	private static void pickPhoto(Activity activity, int button) {
		Intent pick = choose(activity, button, R.id.albumBtn);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// insertImage stores the green bitmap through the media provider and returns its content
		// Uri as a string, which becomes the pick result's data.
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo(Color.GREEN), "id", null);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	private static int thumbnailWidth(Activity activity, int id) {
		// The cast requires a BitmapDrawable, so calling this before the picture is shown throws.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void codeButtonSendsRequestAndCountsDown() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button codeBtn = (Button) login.findViewById(R.id.codeBtn);
		type(login, R.id.phoneEdt, CHECKED_PHONE);
		codeBtn.performClick();
		// The button is disabled on the click itself, before the request thread ends.
		assertFalse(codeBtn.isEnabled());
		settle(GetCodeThread.class);
		assertEquals(6, server.codeFor(CHECKED_PHONE).length());
		// One second of looper time takes the countdown from 60 to 59; sixty more seconds run it
		// out and re-enable the button with its resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("(59s)", codeBtn.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("再次发送", codeBtn.getText().toString());
		assertTrue(codeBtn.isEnabled());
	}

	@Test
	public void wrongPhoneGetsToastAndNoRequestOnBothScreens() {
		// Both screens share the phone check and button ids, so one body runs against each.
		for (Class<? extends Activity> screen : new Class[] { LoginActivity.class, RegisterActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			ShadowToast.reset();
			// Ten digits must be refused on the spot, with no thread to settle.
			type(activity, R.id.phoneEdt, "1380000000");
			click(activity, R.id.codeBtn);
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
			// Two seconds would move a countdown had one started; the unchanged initial label
			// shows none did.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Button codeBtn = (Button) activity.findViewById(R.id.codeBtn);
			assertTrue(codeBtn.isEnabled());
			assertEquals("获取验证码", codeBtn.getText().toString());
		}
	}

	@Test
	public void loginWithServerCodeStoresEngineerAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		phoneAndCode(login, CHECKED_PHONE);
		click(login, R.id.loginBtn);
		settle(LoginThread.class);
		assertEquals(MainActivity.class.getName(), started(login));
		assertTrue(login.isFinishing());
		// The phone is persisted in the file_user_info preferences under user_phone, and the
		// global userInfo is flagged both logged in and checked.
		assertEquals(CHECKED_PHONE, login.getSharedPreferences("file_user_info", Context.MODE_PRIVATE).getString("user_phone", ""));
		assertTrue(GrabOneApp.userInfo.isLogin() && GrabOneApp.userInfo.isCheck());
	}

	@Test
	public void loginOfAnEngineerNotYetCheckedOpensTheReview() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		phoneAndCode(login, UNCHECKED_PHONE);
		click(login, R.id.loginBtn);
		settle(LoginThread.class);
		// This engineer is not yet reviewed, so login routes to ExamineActivity instead of
		// MainActivity.
		assertEquals(ExamineActivity.class.getName(), started(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void shortOrWrongCodeGetsItsMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phoneEdt, CHECKED_PHONE);
		// A five-character code is rejected locally by length before any request.
		type(login, R.id.codeEdt, "12345");
		click(login, R.id.loginBtn);
		assertEquals("验证码长度为6位", ShadowToast.getTextOfLatestToast());

		phoneAndCode(login, CHECKED_PHONE);
		String code = server.codeFor(CHECKED_PHONE);
		// Builds a wrong six-digit code by dropping the first digit and appending it incremented,
		// 9 wrapping to 0: 482913 becomes 829135. It can never equal the real code, since that
		// would need all digits equal and the last one greater by one.
		type(login, R.id.codeEdt, code.substring(1) + (code.charAt(0) == '9' ? '0' : (char) (code.charAt(0) + 1)));
		click(login, R.id.loginBtn);
		settle(LoginThread.class);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After a wrong code nothing is started and the user stays logged out.
		assertNull(started(login));
		assertFalse(GrabOneApp.userInfo.isLogin());
	}

	@Test
	public void storedLoginSkipsLoginScreen() throws Exception {
		// After a stored login, a freshly built LoginActivity forwards straight on: to Main for a
		// checked engineer, to the review for an unchecked one.
		login(CHECKED_PHONE);
		GrabOneApp.getApplication().onCreate(); // a later start reads the stored login
		assertEquals(MainActivity.class.getName(), started(Robolectric.buildActivity(LoginActivity.class).setup().get()));
		login(UNCHECKED_PHONE);
		GrabOneApp.getApplication().onCreate();
		assertEquals(ExamineActivity.class.getName(), started(Robolectric.buildActivity(LoginActivity.class).setup().get()));
	}

	@Test
	public void registerWithCameraAndGalleryPhotosThenReviewOpens() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.regBtn);
		// The register intent is kept so its result can later be fed back to the login screen.
		Intent regIntent = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, regIntent).setup().get();
		phoneAndCode(reg, NEW_PHONE);
		// One photo comes through the camera path and two through the gallery, covering both ways
		// of picking.
		takePhoto(reg, R.id.oneCamareBtn);
		pickPhoto(reg, R.id.twoCamareBtn);
		pickPhoto(reg, R.id.threeCamareBtn);
		// each shown as a thumbnail (800 x 500 scaled to fit 400 x 400)
		for (int igv : new int[] { R.id.onePicIgv, R.id.twoPicIgv, R.id.threePicIgv }) {
			assertEquals(400, thumbnailWidth(reg, igv));
		}
		click(reg, R.id.regBtn);
		// The test waits for the screen to finish itself instead of settling on a thread class.
		waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(NEW_PHONE, GrabOneApp.userInfo.getUserPhone());
		assertFalse(GrabOneApp.userInfo.isCheck());
		// The third picture is recorded as an http address, not the local content Uri it was
		// picked from.
		assertTrue(GrabOneApp.userInfo.getThreePic().startsWith("http://"));

		// Hands the register screen's result back to login, which must then open the review
		// because the new engineer is unchecked.
		shadowOf(login).receiveResult(regIntent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(ExamineActivity.class.getName(), started(login));
	}

	@Test
	public void agreementButtonOpensAgreement() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.pactBtn);
		Intent pact = shadowOf(reg).getNextStartedActivity();
		assertEquals(PactActivity.class.getName(), pact.getComponent().getClassName());
		PactActivity activity = Robolectric.buildActivity(PactActivity.class, pact).setup().get();
		ArrayList<View> texts = new ArrayList<>();
		// The agreement text is found by a phrase it contains and compared with the whole
		// app_protocol string resource.
		activity.getWindow().getDecorView().findViewsWithText(texts, "本协议", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(activity.getString(R.string.app_protocol), ((TextView) texts.get(0)).getText().toString());
		click(activity, R.id.backIgb);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registerRefusesMissingPhotoAndPhoneRegisteredBefore() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// This phone is already on the server, but the first attempt fails earlier, on the missing
		// ID front photo.
		phoneAndCode(reg, CHECKED_PHONE);
		click(reg, R.id.regBtn);
		assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());

		pickPhoto(reg, R.id.oneCamareBtn);
		pickPhoto(reg, R.id.twoCamareBtn);
		pickPhoto(reg, R.id.threeCamareBtn);
		click(reg, R.id.regBtn);
		// The refusal for an already registered phone comes back asynchronously, so the test polls
		// for its toast, and the screen must stay open.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void reviewShowsPhotosDialsServiceAndChangesAccount() throws Exception {
		login(UNCHECKED_PHONE);
		ExamineActivity examine = Robolectric.buildActivity(ExamineActivity.class).setup().get();
		int[] pics = { R.id.onePicIgv, R.id.twoPicIgv, R.id.threePicIgv };
		// The check passes only once every one of the three ImageViews holds a BitmapDrawable.
		waitFor(() -> { // each loaded from the server and shown
			for (int igv : pics) {
				if (!(((ImageView) examine.findViewById(igv)).getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return true;
		});
		click(examine, R.id.twoPicIgv);
		Intent view = shadowOf(examine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping a picture opens a VIEW intent on that picture's stored address.
		assertEquals(GrabOneApp.userInfo.getTwoPic(), view.getDataString());

		click(examine, R.id.customerTelTv);
		Intent dial = shadowOf(examine).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01012345678", dial.getDataString());

		// The screen's user-info request is allowed to end before the account is changed and the
		// logout is checked.
		settle(GetUserInfoThread.class);
		click(examine, R.id.changeAccountBtn);
		assertEquals(LoginActivity.class.getName(), started(examine));
		assertFalse(GrabOneApp.userInfo.isLogin());
		// is_login is read with default true, so the assert fails unless the flag is stored as
		// false.
		assertFalse(examine.getSharedPreferences("file_user_info", Context.MODE_PRIVATE).getBoolean("is_login", true));
	}

	@Test
	public void reviewOpensMainOnceServerReportsChecked() throws Exception {
		login(UNCHECKED_PHONE);
		ActivityController<ExamineActivity> controller = Robolectric.buildActivity(ExamineActivity.class).setup();
		settle(GetUserInfoThread.class);
		// The first refresh still reports unchecked, so the review screen starts nothing.
		assertNull(started(controller.get()));
		// Once approved on the server, resuming the screen makes it request user info again, and
		// that answer opens MainActivity.
		server.approve(UNCHECKED_PHONE);
		controller.pause().resume(); // the engineer comes back to the screen
		settle(GetUserInfoThread.class);
		assertEquals(MainActivity.class.getName(), started(controller.get()));
		assertTrue(controller.get().isFinishing());
	}
}
