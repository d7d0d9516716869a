/*
 * Collects ten post-service photos for an order and uploads them one by one before the activity
 * finishes. Tapping one of ten image slots stores the slot number in position and opens the
 * camera, with the output file path kept in picFileFullName. onActivityResult decodes and rotates
 * that capture, shows a 400-pixel preview in the slot, and records the path of a 1200-pixel copy
 * in the slot's path field. The confirm button refuses to go on until all ten paths are set, then
 * fills pathList and posts a start message to TakePhotoHandler, which uploads image 1 and sends
 * the next image after each successful end message until item reaches MAX_COUNT. A local broadcast
 * receiver, registered only between onResume and onPause, passes push data through the same
 * handler so that a type 3 push can end the activity with a cancel result.
 */
package com.ks.grabone.engineer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.BDPushRequestInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.publish.Bimp;
import com.ks.grabone.engineer.request.BDPushConstructor;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;
import com.ks.grabone.engineer.utils.UriUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务后工作验收规范
 */
public class ServingAfterActivity extends BaseActivity implements View.OnClickListener {

	private TextView servingTypeTxt;
	private TextView tipsTxt;
	/**
	 * The ten tappable photo slots, in the same order as the bitmaps, the path fields and the
	 * position values 1 to 10.
	 */
	private ImageView oneIgv;
	private ImageView twoIgv;
	private ImageView threeIgv;
	private ImageView fourIgv;
	private ImageView fiveIgv;
	private ImageView sixIgv;
	private ImageView sevenIgv;
	private ImageView eightIgv;
	private ImageView nineIgv;
	private ImageView tenIgv;
	private Button definiteBtn;

	/**
	 * Preview bitmaps for each slot, decoded within 400x400 bounds in onActivityResult and kept so
	 * the ImageViews can show them.
	 */
	private Bitmap oneBmp = null;
	private Bitmap twoBmp = null;
	private Bitmap threeBmp = null;
	private Bitmap fourBmp = null;
	private Bitmap fiveBmp = null;
	private Bitmap sixBmp = null;
	private Bitmap sevenBmp = null;
	private Bitmap eightBmp = null;
	private Bitmap nineBmp = null;
	private Bitmap tenBmp = null;

	/**
	 * Paths of the 1200-pixel copies that get uploaded. An empty string means the slot has no
	 * photo yet, and definiteClick relies on that to block submission.
	 */
	private String onePath = "";
	private String twoPath = "";
	private String threePath = "";
	private String fourPath = "";
	private String fivePath = "";
	private String sixPath = "";
	private String sevenPath = "";
	private String eightPath = "";
	private String ninePath = "";
	private String tenPath = "";

	/**
	 * 1-based number of the image being uploaded. The start message sets it to 1 and each
	 * successful upload adds one, and pathList.get(item - 1) picks the file to send.
	 */
	private int item = 0;
	/**
	 * Number of successful uploads after which the handler finishes the activity, which matches
	 * the ten entries that definiteClick puts in pathList.
	 */
	private final int MAX_COUNT = 10;

	public static final String ORDER_ID = "order_id";

	/**
	 * Message codes handled by TakePhotoHandler: start the upload chain, report one upload's
	 * outcome, and pass on push data.
	 */
	public static final int HANDLER_MSG_SUBMIT_PIC_START = 1;
	public static final int HANDLER_MSG_SUBMIT_PIC_END = 2;
	private static final int HANDLER_MSG_BROAD_GT_PUSH_DATA = 3;

	private ProgressDialog submitPicDialog;

	private Handler mHandler;

	/**
	 * Request code that onActivityResult checks before it handles a camera result.
	 */
	private static final int REQUEST_CODE_CAMARE = 1;
	/**
	 * Static, so it is shared by every instance of the class. camare sets it before starting the
	 * camera, and onActivityResult reads it afterward, because the capture intent writes to
	 * EXTRA_OUTPUT and does not return the path.
	 */
	private static String picFileFullName;
	/**
	 * Slot number from 1 to 10, set by onClick just before camare so that onActivityResult knows
	 * which slot the capture fills.
	 */
	private static int position;

	private LocalBroadcastManager mBroadManager;
	/**
	 * Rebuilt by definiteClick in slot order, so index i holds the file for slot i + 1.
	 */
	private List<String> pathList = new ArrayList<String>();
	private IntentFilter mFilter = new IntentFilter();

	/**
	 * Falls back to 0 when the launching intent has no ORDER_ID extra. It is sent as the orderid
	 * field of each upload.
	 */
	private int orderId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any view or upload work, because every submitPic call includes this id.
		orderId = getIntent().getIntExtra(ORDER_ID, 0);

		submitPicDialog = DialogUtil
				.createProgressDialog(ServingAfterActivity.this,
						"正在上传图片，请稍后...", false);
		// Created here on the main thread, so upload callbacks and push data are handled in the
		// order they were posted to this handler.
		mHandler = new TakePhotoHandler(this);
		// Only this action is listened for. The receiver is registered with this filter in
		// onResume.
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.push.data");
		mBroadManager = LocalBroadcastManager.getInstance(this);
		// initView sets the layout and looks up the views, so it must run before anything touches
		// the ImageViews.
		initView();
	}

	private void initView() {
		setContentView(R.layout.atv_serving_after);
		servingTypeTxt = (TextView) findViewById(R.id.servingTypeTxt);
		tipsTxt = (TextView) findViewById(R.id.tipsTxt);
		oneIgv = (ImageView) findViewById(R.id.oneIgv);
		twoIgv = (ImageView) findViewById(R.id.twoIgv);
		threeIgv = (ImageView) findViewById(R.id.threeIgv);
		fourIgv = (ImageView) findViewById(R.id.fourIgv);
		fiveIgv = (ImageView) findViewById(R.id.fiveIgv);
		sixIgv = (ImageView) findViewById(R.id.sixIgv);
		sevenIgv = (ImageView) findViewById(R.id.sevenIgv);
		eightIgv = (ImageView) findViewById(R.id.eightIgv);
		nineIgv = (ImageView) findViewById(R.id.nineIgv);
		tenIgv = (ImageView) findViewById(R.id.tenIgv);
		definiteBtn = (Button) findViewById(R.id.definiteBtn);

		oneIgv.setOnClickListener(this);
		twoIgv.setOnClickListener(this);
		threeIgv.setOnClickListener(this);
		fourIgv.setOnClickListener(this);
		fiveIgv.setOnClickListener(this);
		sixIgv.setOnClickListener(this);
		sevenIgv.setOnClickListener(this);
		eightIgv.setOnClickListener(this);
		nineIgv.setOnClickListener(this);
		tenIgv.setOnClickListener(this);
		definiteBtn.setOnClickListener(this);
	}

	/**
	 * Parses the raw push string into BDPushRequestInfo. A parse that does not report success is
	 * ignored, and only type 3 (order cancelled) leads to any action.
	 */
	private void BDPushOperate(String bdPush) {
		BDPushConstructor bdPushRequest = new BDPushConstructor();
		BDPushRequestInfo bdPushRequestInfo = bdPushRequest
				.parsePushRequestInfo(bdPush);
		if (bdPushRequestInfo.isSuccess()) {
			switch (bdPushRequestInfo.getType()) {
			// 取消订单
			case 3:
				clientCancelOrder();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Non-cancelable dialog, so the worker must press its only button. That button returns
	 * RESULT_MSG_CLIENT_CANCEL from ServingBeforeActivity to the caller and closes this screen.
	 */
	private void clientCancelOrder() {
		AlertDialog.Builder ad = new AlertDialog.Builder(
				ServingAfterActivity.this).setTitle("客户已取消订单")
				.setCancelable(false).setMessage("请点击确认结束工作");

		ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(ServingBeforeActivity.RESULT_MSG_CLIENT_CANCEL);
				finish();
			}
		});
		ad.show();
	}

	@Override
	public void onClick(View v) {
		// For each image slot, position is set before camare runs, because the camera result
		// arrives later with no slot information of its own.
		switch (v.getId()) {
		case R.id.oneIgv:
			position = 1;
			camare();
			break;
		case R.id.twoIgv:
			position = 2;
			camare();
			break;
		case R.id.threeIgv:
			position = 3;
			camare();
			break;
		case R.id.fourIgv:
			position = 4;
			camare();
			break;
		case R.id.fiveIgv:
			position = 5;
			camare();
			break;
		case R.id.sixIgv:
			position = 6;
			camare();
			break;
		case R.id.sevenIgv:
			position = 7;
			camare();
			break;
		case R.id.eightIgv:
			position = 8;
			camare();
			break;
		case R.id.nineIgv:
			position = 9;
			camare();
			break;
		case R.id.tenIgv:
			position = 10;
			camare();
			break;
		case R.id.definiteBtn:
			definiteClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Upload starts only when all ten slots have a path. Any empty one shows a toast asking for
	 * ten pictures, and nothing is sent.
	 */
	public void definiteClick() {
		if (onePath.equals("") || twoPath.equals("") || threePath.equals("")
				|| fourPath.equals("") || fivePath.equals("")
				|| sixPath.equals("") || sevenPath.equals("")
				|| eightPath.equals("") || ninePath.equals("")
				|| tenPath.equals("")) {
			CustomToast.showToast("请拍摄十张图片");
		} else {
			// Cleared first so that repeated presses (for example after a failed upload) still
			// leave exactly ten entries in slot order.
			pathList.clear();
			pathList.add(onePath);
			pathList.add(twoPath);
			pathList.add(threePath);
			pathList.add(fourPath);
			pathList.add(fivePath);
			pathList.add(sixPath);
			pathList.add(sevenPath);
			pathList.add(eightPath);
			pathList.add(ninePath);
			pathList.add(tenPath);

			// The upload chain is started through the handler, so the start step and every later
			// step run on the same thread as the end messages that drive them.
			Message msg = new Message();
			msg.what = HANDLER_MSG_SUBMIT_PIC_START;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends one file as a multipart POST together with its 1-based image number, the order id and
	 * the user's token. Both callbacks turn the outcome into a RequestInfo and post
	 * HANDLER_MSG_SUBMIT_PIC_END, and that is how the handler moves the chain forward.
	 */
	private void submitPic(String pathName, int item) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(pathName));
		params.addBodyParameter("image", item + "");
		params.addBodyParameter("orderid", orderId + "");
		params.addBodyParameter("token", GrabOneApp.userInfo.getToken() + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8082/api/techie/shooted",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// A network or HTTP failure becomes an unsuccessful RequestInfo whose
						// message joins the exception text and the error message, and the handler
						// shows that message in a toast.
						RequestInfo info = new RequestInfo();
						info.setSuccess(false);
						info.setMsg(error.getMessage() + " " + errorMsg);

						LogUtil.LogE("上传图片失败：" + error.getMessage() + " " + errorMsg);

						Message msg = new Message();
						msg.what = HANDLER_MSG_SUBMIT_PIC_END;
						msg.obj = info;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.LogD("上传图片服务端返回的数据：" + responseInfo.result);
						RequestInfo info = new RequestInfo();
						// The body must be JSON with a boolean success and a string msg. A
						// non-JSON body or a missing key is reported as a failure with a
						// data-error message, so the chain stops.
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							info.setSuccess(jobj.getBoolean("success"));
							info.setMsg(jobj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							info.setSuccess(false);
							info.setMsg("数据错误：" + e.toString());
						}

						Message msg = new Message();
						msg.what = HANDLER_MSG_SUBMIT_PIC_END;
						msg.obj = info;
						mHandler.sendMessage(msg);
					}
				});
	}

	// 工作规范拍照接口
	public void camare() {
		// 是否插入SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The capture intent is only built when external storage is mounted. Otherwise a toast
			// asks the user to insert an SD card, and no slot changes.
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);

			// Creates the public Pictures directory if it does not exist, so the camera has a
			// place to write the output file.
			if (!path.exists()) {
				path.mkdirs();
			}

			// The file name is the current time in milliseconds, for example 1500000000000.jpg, so
			// successive captures do not overwrite each other.
			File file = new File(path, System.currentTimeMillis() + ".jpg");
			picFileFullName = file.getAbsolutePath();
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intentFromCapture, REQUEST_CODE_CAMARE);
		} else {
			CustomToast.showToast("请确认已插入SD卡");
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a camera result with RESULT_OK is processed. A cancelled capture leaves every slot
		// as it was.
		if (REQUEST_CODE_CAMARE == requestCode && Activity.RESULT_OK == resultCode) {
			if (picFileFullName != null) {
				LogUtil.LogD("拍照得到图片路径：" + picFileFullName);

				// inSampleSize 2 decodes at half width and half height, for example 4000x3000
				// becomes 2000x1500. RGB_565 uses 2 bytes per pixel instead of 4.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// Reads the capture's rotation from its file and turns the decoded bitmap to
				// match, so the stored image is upright.
				int degree = Bimp.readPictureDegree(picFileFullName);
				Bitmap bitmap = null;
				BitmapFactory bitmapfactory = new BitmapFactory();
				bitmap = Bimp.rotaingImageView(degree,
						bitmapfactory.decodeFile(picFileFullName, options));
				// The rotated bitmap is inserted into MediaStore, and the real path of that entry
				// (picPath) is the source for both sized copies below.
				String uriStr = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null);
				// 回收
				if (bitmap != null) {
					// The bitmap is recycled once it has been inserted, because only the stored
					// copy is used from here on.
					bitmap.recycle();
				}
				// A null URI means the insert failed. The method returns early, and the slot keeps
				// any earlier photo.
				if (uriStr == null) {
					CustomToast.showToast("拍照获取照片失败");
					return;
				}
				Uri uri = Uri.parse(uriStr);
				String picPath = UriUtil.getRealFilePathByUri(
						ServingAfterActivity.this, uri);

				// Every case runs the same steps for its slot: decode a 400-pixel preview, decode
				// a 1200-pixel copy, insert that copy into MediaStore and keep its real path as
				// the upload path. If an IOException occurs, a toast is shown and the slot's path
				// keeps its earlier value.
				switch (position) {
				case 1:
					try {

						oneBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri1Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri1 = Uri.parse(uri1Str);
						onePath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri1);
						// CENTER_CROP fills the slot with the preview and cuts off whatever falls
						// outside the view's bounds.
						oneIgv.setImageBitmap(oneBmp);
						oneIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 2:
					try {

						twoBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri2Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri2 = Uri.parse(uri2Str);
						twoPath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri2);
						twoIgv.setImageBitmap(twoBmp);
						twoIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 3:
					try {

						threeBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri3Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri3 = Uri.parse(uri3Str);
						threePath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri3);
						threeIgv.setImageBitmap(threeBmp);
						threeIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 4:
					try {

						fourBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri4Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri4 = Uri.parse(uri4Str);
						fourPath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri4);
						fourIgv.setImageBitmap(fourBmp);
						fourIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 5:
					try {

						fiveBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri5Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri5 = Uri.parse(uri5Str);
						fivePath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri5);
						fiveIgv.setImageBitmap(fiveBmp);
						fiveIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 6:
					try {

						sixBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri6Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri6 = Uri.parse(uri6Str);
						sixPath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri6);
						sixIgv.setImageBitmap(sixBmp);
						sixIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 7:
					try {

						sevenBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri7Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri7 = Uri.parse(uri7Str);
						sevenPath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri7);
						sevenIgv.setImageBitmap(sevenBmp);
						sevenIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 8:
					try {

						eightBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri8Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri8 = Uri.parse(uri8Str);
						eightPath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri8);
						eightIgv.setImageBitmap(eightBmp);
						eightIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 9:
					try {
						nineBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri9Str = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						Uri uri9 = Uri.parse(uri9Str);
						ninePath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri9);
						nineIgv.setImageBitmap(nineBmp);
						nineIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 10:
					try {

						tenBmp = Bimp.revitionImageSize(picPath, 400, 400);
						bitmap = Bimp.revitionImageSize(picPath, 1200, 1200);
						String uri10Str = MediaStore.Images.Media.insertImage(
								getContentResolver(), bitmap, null, null);
						Uri uri10 = Uri.parse(uri10Str);
						tenPath = UriUtil.getRealFilePathByUri(
								ServingAfterActivity.this, uri10);
						tenIgv.setImageBitmap(tenBmp);
						tenIgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				// A position outside 1 to 10 changes no slot. Only the path is logged.
				default:
					break;
				}
				LogUtil.LogD("图片路径：" + picPath);
			} else {
				LogUtil.LogD("PublishActivity中拍照返回的图片路径为null");
			}
		}
	}

	/**
	 * Holds the activity only through a WeakReference, and any message that arrives after the
	 * activity has been collected is ignored.
	 */
	private static class TakePhotoHandler extends Handler {

		private WeakReference<ServingAfterActivity> weakReference;

		public TakePhotoHandler(ServingAfterActivity activity) {
			this.weakReference = new WeakReference<ServingAfterActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServingAfterActivity activity = this.weakReference.get();
			if (activity != null) {
				switch (msg.what) {
				// Shows the progress dialog, resets item to 1 and uploads pathList.get(0). Later
				// steps are triggered only by end messages.
				case HANDLER_MSG_SUBMIT_PIC_START:
					activity.submitPicDialog.show();

					activity.item = 1;
					activity.submitPicDialog.setMessage("正在上传第" + activity.item
							+ "张图片，请稍后..");
					activity.submitPic(activity.pathList.get(activity.item - 1),
							activity.item);
					break;
				case HANDLER_MSG_SUBMIT_PIC_END:
					RequestInfo info = (RequestInfo) msg.obj;
					// Success after image 10 dismisses the dialog and finishes with RESULT_OK.
					// Otherwise, for example, item 3 becomes 4 and pathList.get(3) is uploaded
					// next.
					if (info.isSuccess()) {
						if (activity.item == activity.MAX_COUNT) {
							if (activity.submitPicDialog.isShowing()) {
								activity.submitPicDialog.dismiss();
							}
							CustomToast.showToast("图片上传成功");
							LogUtil.LogD("图片上传成功");
							// 成功
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						} else {
							activity.item = activity.item + 1;
							activity.submitPicDialog.setMessage("正在上传第"
									+ activity.item + "张图片，请稍后..");
							activity.submitPic(
									activity.pathList.get(activity.item - 1),
									activity.item);
						}
					} else {
						// A failure stops the chain and shows the server or error message.
						// Pressing confirm again restarts the upload from image 1.
						if (activity.submitPicDialog.isShowing()) {
							activity.submitPicDialog.dismiss();
						}
						CustomToast.showToast(info.getMsg());
					}
					break;
				// Push data is handled here on the handler's thread, so any dialog it opens is
				// built on that thread.
				case HANDLER_MSG_BROAD_GT_PUSH_DATA:
					String bdPush = (String) msg.obj;
					activity.BDPushOperate(bdPush);
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Checks the action again before passing the data extra on to the handler, rather than
	 * handling it inside onReceive.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ks.grabone.engineer.broadcast.baidu.push.data")) {
				Message msg = new Message();
				msg.what = HANDLER_MSG_BROAD_GT_PUSH_DATA;
				msg.obj = intent.getStringExtra("data");
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so pushes are handled only while this
		// screen is in the foreground. GrabOneApp.isActive follows the same window.
		mBroadManager.registerReceiver(mReceiver, mFilter);
		GrabOneApp.isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBroadManager.unregisterReceiver(mReceiver);
		GrabOneApp.isActive = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The back key opens a confirmation dialog instead of closing the screen. Confirming returns
	 * RESULT_MSG_STOP_WORK and finishes, and cancelling does nothing. Returning true consumes the
	 * key, and other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder ad = new AlertDialog.Builder(this)
					.setTitle("确定要退出吗？").setMessage("退出后工作将被中断");
			ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent();
					setResult(ServingBeforeActivity.RESULT_MSG_STOP_WORK, i);
					finish();
				}
			});
			ad.show();

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
