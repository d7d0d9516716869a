/*
 * Runs the screen where the engineer takes six photos and then uploads them one after another for
 * the current order. Tapping any of the six thumbnails records its slot and opens the camera. The
 * returned photo is rotated upright and saved to the gallery, then turned into a 400-pixel
 * thumbnail for display and a 1200-pixel copy whose file path is kept for upload. The confirm
 * button needs all six paths, then starts a chain through mHandler: each upload's callback posts
 * an END message, and the handler sends the next file until the sixth succeeds and the screen
 * finishes with RESULT_OK. Push data broadcast while the screen is resumed also goes through the
 * handler, and a push of type 3 ends the screen with RESULT_MSG_CLIENT_CANCEL.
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

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.BDPushRequestInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.StartWorkInfo;
import com.ks.grabone.engineer.publish.Bimp;
import com.ks.grabone.engineer.request.BDPushConstructor;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;
import com.ks.grabone.engineer.utils.PhoneHelper;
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

public class ServingBeforeRetakeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key for the StartWorkInfo that supplies the order id and the client and waiter phone
	 * numbers.
	 */
	public static final String START_WORK_INFO = "start_work_info";

	/**
	 * Message codes for mHandler: START begins the upload chain, END carries the RequestInfo of
	 * one finished upload, and the third code carries raw push data from mReceiver.
	 */
	public static final int HANDLER_MSG_SUBMIT_PIC_START = 1;
	public static final int HANDLER_MSG_SUBMIT_PIC_END = 2;
	private static final int HANDLER_MSG_BROAD_GT_PUSH_DATA = 3;

	/**
	 * onActivityResult ignores results that come back with any other request code.
	 */
	private static final int REQUEST_CODE_CAMARE = 1;

	/**
	 * Its value 1 equals Activity.RESULT_FIRST_USER, so the caller can tell it apart from
	 * RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_MSG_CLIENT_CANCEL = 1;

	private StartWorkInfo startWorkInfo;

	private Button definiteBtn;
	private Button callClientBtn;
	private Button callWaiterBtn;

	private ImageView oneIgv;
	private ImageView twoIgv;
	private ImageView threeIgv;
	private ImageView fourIgv;
	private ImageView fiveIgv;
	private ImageView sixIgv;

	/**
	 * 400-pixel thumbnails shown in the six image views.
	 */
	private Bitmap oneBmp = null;
	private Bitmap twoBmp = null;
	private Bitmap threeBmp = null;
	private Bitmap fourBmp = null;
	private Bitmap fiveBmp = null;
	private Bitmap sixBmp = null;

	/**
	 * File paths of the 1200-pixel copies, one per slot; an empty string means the slot has no
	 * photo yet, which definiteClick checks.
	 */
	private String onePath="";
	private String twoPath="";
	private String threePath="";
	private String fourPath="";
	private String fivePath="";
	private String sixPath="";

	/**
	 * Slot 1 to 6 chosen before the camera opens and read back in onActivityResult. Because it is
	 * static, it outlives this instance for as long as the process lives.
	 */
	private static int position;

	/**
	 * Output file given to the camera; kept because the capture result returns no path when
	 * EXTRA_OUTPUT is set.
	 */
	private static String picFileFullName;
	
	/**
	 * 1-based number of the upload in progress, so the file sent is pathList.get(item-1).
	 */
	private int item=0;
	private final int MAX_COUNT=6;
	/**
	 * Filled by definiteClick in slot order 1 to 6.
	 */
	private List<String> pathList=new ArrayList<String>();

	private ProgressDialog submitPicDialog;
	
	private Handler mHandler;
	private IntentFilter mFilter=new IntentFilter();
	private LocalBroadcastManager mBroadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra is only logged, and the screen still opens.
		startWorkInfo = (StartWorkInfo) getIntent().getSerializableExtra(START_WORK_INFO);
		if (startWorkInfo == null) {
			LogUtil.LogD("获取要的ServingBeforeRetakeInfo为null");
		}
		submitPicDialog = DialogUtil.createProgressDialog(this, "正在上传图片，请稍后...");
		mHandler = new TakePhotoHandler(this);
		// Must match the action that mReceiver checks in onReceive.
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.push.data");
		mBroadManager = LocalBroadcastManager.getInstance(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.atv_serving_before_retake);
		oneIgv = (ImageView) findViewById(R.id.oneIgv);
		twoIgv = (ImageView) findViewById(R.id.twoIgv);
		threeIgv = (ImageView) findViewById(R.id.threeIgv);
		fourIgv = (ImageView) findViewById(R.id.fourIgv);
		fiveIgv = (ImageView) findViewById(R.id.fiveIgv);
		sixIgv = (ImageView) findViewById(R.id.sixIgv);

		definiteBtn = (Button) findViewById(R.id.definiteBtn);
		callClientBtn = (Button) findViewById(R.id.callClientBtn);
		callWaiterBtn = (Button) findViewById(R.id.callWaiterBtn);

		oneIgv.setOnClickListener(this);
		twoIgv.setOnClickListener(this);
		threeIgv.setOnClickListener(this);
		fourIgv.setOnClickListener(this);
		fiveIgv.setOnClickListener(this);
		sixIgv.setOnClickListener(this);
		definiteBtn.setOnClickListener(this);
		callClientBtn.setOnClickListener(this);
		callWaiterBtn.setOnClickListener(this);
	}

	/**
	 * Holds the activity weakly so that queued messages do not keep a finished activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class TakePhotoHandler extends Handler {
		private WeakReference<ServingBeforeRetakeActivity> weakReference;

		public TakePhotoHandler(ServingBeforeRetakeActivity activity) {
			weakReference = new WeakReference<ServingBeforeRetakeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServingBeforeRetakeActivity activity = weakReference.get();
			if (activity != null) {
				switch (msg.what) {
				// Resets item to 1 and sends the first path, so a new tap on confirm always
				// restarts from the first picture.
				case HANDLER_MSG_SUBMIT_PIC_START:
					activity.submitPicDialog.show();
					activity.item=1;
					activity.submitPicDialog.setMessage("正在上传第"+activity.item+"张图片，请稍后..");
					activity.submitPic(activity.pathList.get(activity.item-1), activity.item);
					break;
				// On success the chain stops at MAX_COUNT, otherwise it moves on. For example,
				// after the third success item becomes 4 and pathList.get(3) is sent. Any failure
				// closes the dialog, shows the message and ends the chain.
				case HANDLER_MSG_SUBMIT_PIC_END:
					RequestInfo info = (RequestInfo) msg.obj;
					if (info.isSuccess()) {
						if(activity.item==activity.MAX_COUNT){
							if (activity.submitPicDialog.isShowing())
								activity.submitPicDialog.dismiss();
							CustomToast.showToast("图片上传成功");
							LogUtil.LogD("图片上传成功");
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}else{
							++activity.item;
							activity.submitPicDialog.setMessage("正在上传第"+activity.item+"张图片，请稍后..");
							activity.submitPic(activity.pathList.get(activity.item-1), activity.item);
						}
					} else {
						if (activity.submitPicDialog.isShowing())
							activity.submitPicDialog.dismiss();
						CustomToast.showToast(info.getMsg());
					}
					break;
				case HANDLER_MSG_BROAD_GT_PUSH_DATA:
					String data = (String) msg.obj;
					activity.BDPushOperate(data);
					break;
				}
			}
		}

	}

	/**
	 * Parses the push payload and acts only on successful parses of type 3; other types are
	 * ignored.
	 */
	private void BDPushOperate(String data) {
		BDPushConstructor bdPushConstructor=new BDPushConstructor();
		BDPushRequestInfo info=bdPushConstructor.parsePushRequestInfo(data);
		if(info.isSuccess()){
			switch(info.getType()){
			// the client cancelled the order
			case 3:
				clientCancelOrder();
				break;
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the screen ends only through its button, which returns
	 * RESULT_MSG_CLIENT_CANCEL.
	 */
	private void clientCancelOrder() {
		new AlertDialog.Builder(this).setTitle("客户已取消订单").setCancelable(false)
		.setMessage("请点击确认结束工作")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ServingBeforeRetakeActivity.this.setResult(RESULT_MSG_CLIENT_CANCEL);
				finish();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.definiteBtn:
			definiteClick();
			break;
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
		case R.id.callClientBtn:
			PhoneHelper.callPhone(this, startWorkInfo.getClientPhone());
			break;
		case R.id.callWaiterBtn:
			PhoneHelper.callPhone(this, startWorkInfo.getWaiterPhone());
			break;
		}
	}

	/**
	 * pathList is rebuilt on every tap, so a retry after a failed upload sends the current photos.
	 * The chain starts through mHandler, not by a direct call.
	 */
	public void definiteClick() {
		if ((onePath.equals("")) || (twoPath.equals("")) || (threePath.equals(""))
			|| (fourPath.equals("")) || (fivePath.equals("")) || (sixPath.equals(""))) {
			CustomToast.showToast("请拍摄六张图片");
		} else {
			pathList.clear();
			pathList.add(onePath);
			pathList.add(twoPath);
			pathList.add(threePath);
			pathList.add(fourPath);
			pathList.add(fivePath);
			pathList.add(sixPath);
			Message message=new Message();
			message.what=HANDLER_MSG_SUBMIT_PIC_START;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Sends one multipart POST with the file, its 1-based image number, the order id and the user
	 * token. Success and failure are both turned into a RequestInfo and posted as END, so the
	 * handler alone decides what happens next.
	 */
	private void submitPic(String picPath, int itemNum) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("file", new File(picPath));
		params.addBodyParameter("image",itemNum+"");
		params.addBodyParameter("orderid",startWorkInfo.getOrderId()+"");
		params.addBodyParameter("token",GrabOneApp.userInfo.getToken()+"");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8082/api/techie/shoot", params,
			new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				RequestInfo fail = new RequestInfo();
				fail.setSuccess(false);
				fail.setMsg(error.getMessage() + " " + msg);
				LogUtil.LogE("上传图片失败：" + error.getMessage() + " " + msg);
				
				Message message = new Message();
				message.what = HANDLER_MSG_SUBMIT_PIC_END;
				message.obj = fail;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtil.LogD("上传图片服务端返回的数据：" + info.result);
				RequestInfo result = new RequestInfo();
				try {
					// The reply must be JSON with a boolean "success" and a string "msg"; bad JSON
					// or a missing key counts as a failed upload and carries the exception text.
					JSONObject jsonObject = new JSONObject(info.result);
					result.setSuccess(jsonObject.getBoolean("success"));
					result.setMsg(jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					result.setMsg("数据错误：" + e.toString());
				}
				
				Message message = new Message();
				message.what = HANDLER_MSG_SUBMIT_PIC_END;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Opens the camera only when external storage is mounted. The photo goes to a new timestamped
	 * jpg in the public Pictures directory.
	 */
	public void camare() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File outFile = new File(dir, System.currentTimeMillis() + ".jpg");
			
			picFileFullName = outFile.getAbsolutePath();
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, REQUEST_CODE_CAMARE);
		} else {
			CustomToast.showToast("请确认已插入SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAMARE && resultCode == Activity.RESULT_OK) {
			if (picFileFullName != null) {
				LogUtil.LogD("拍照得到图片路径：" + picFileFullName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500.
				// RGB_565 then takes 2 bytes per pixel, which is about 6 MB.
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				
				// The EXIF rotation is read from the file before decoding so that the bitmap can
				// be turned upright.
				int degree = Bimp.readPictureDegree(picFileFullName);
				
				Bitmap temp = new BitmapFactory().decodeFile(picFileFullName, options);
				temp = Bimp.rotaingImageView(degree, temp);
				
				// Saves the upright bitmap to the gallery and returns a content URI string, or
				// null if the save fails.
				String path = MediaStore.Images.Media.insertImage(getContentResolver(), temp, null, null);
				
				// The bitmap is no longer needed after the save, because the later steps read from
				// the saved file.
				if(temp != null){
					temp.recycle();
				}
				// When the save fails, the slot keeps its previous photo and path.
				if(path == null){
					CustomToast.showToast("拍照获取照片失败");
					return;
				}
				
				// Turns the content URI into a file path. Each slot builds its 400 and 1200
				// versions from that file, and only the 1200 version is saved again and has its
				// path kept for upload.
				path = UriUtil.getRealFilePathByUri(this, Uri.parse(path));
				// If resizing throws, only a toast is shown and the slot keeps its previous bitmap
				// and path.
				switch (position) {
				case 1:
					try {
						oneBmp = Bimp.revitionImageSize(path,400,400);
						Bitmap bigBmp=Bimp.revitionImageSize(path, 1200, 1200);
						String uriStr=MediaStore.Images.Media.insertImage(getContentResolver(), bigBmp, null, null);
						onePath=UriUtil.getRealFilePathByUri(this, Uri.parse(uriStr));
						oneIgv.setImageBitmap(oneBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						twoBmp = Bimp.revitionImageSize(path,400,400);
						Bitmap bigBmp=Bimp.revitionImageSize(path, 1200, 1200);
						String uriStr=MediaStore.Images.Media.insertImage(getContentResolver(), bigBmp, null, null);
						twoPath=UriUtil.getRealFilePathByUri(this, Uri.parse(uriStr));
						twoIgv.setImageBitmap(twoBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						threeBmp = Bimp.revitionImageSize(path,400,400);
						Bitmap bigBmp=Bimp.revitionImageSize(path, 1200, 1200);
						String uriStr=MediaStore.Images.Media.insertImage(getContentResolver(), bigBmp, null, null);
						threePath=UriUtil.getRealFilePathByUri(this, Uri.parse(uriStr));
						threeIgv.setImageBitmap(threeBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						fourBmp = Bimp.revitionImageSize(path,400,400);
						Bitmap bigBmp=Bimp.revitionImageSize(path, 1200, 1200);
						String uriStr=MediaStore.Images.Media.insertImage(getContentResolver(), bigBmp, null, null);
						fourPath=UriUtil.getRealFilePathByUri(this, Uri.parse(uriStr));
						fourIgv.setImageBitmap(fourBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						fiveBmp = Bimp.revitionImageSize(path,400,400);
						Bitmap bigBmp=Bimp.revitionImageSize(path, 1200, 1200);
						String uriStr=MediaStore.Images.Media.insertImage(getContentResolver(), bigBmp, null, null);
						fivePath=UriUtil.getRealFilePathByUri(this, Uri.parse(uriStr));
						fiveIgv.setImageBitmap(fiveBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 6:
					try {
						sixBmp = Bimp.revitionImageSize(path,400,400);
						Bitmap bigBmp=Bimp.revitionImageSize(path, 1200, 1200);
						String uriStr=MediaStore.Images.Media.insertImage(getContentResolver(), bigBmp, null, null);
						sixPath=UriUtil.getRealFilePathByUri(this, Uri.parse(uriStr));
						sixIgv.setImageBitmap(sixBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				}

				LogUtil.LogD("图片路径：" + path);
			} else {
				LogUtil.LogD("PublishActivity中拍照返回的图片路径为null");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("确定要退出吗？").setMessage("退出后工作将被中断")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent data = new Intent();
					// the work was interrupted by leaving this screen
					setResult(ServingBeforeActivity.RESULT_MSG_STOP_WORK, data);
					finish();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// The receiver is registered only while the screen is resumed, paired with the unregister
		// call in onPause, so pushes that arrive while it is paused are not received.
		// GrabOneApp.isActive follows the same window.
		super.onResume();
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

	/**
	 * Checks the action again and passes the "data" string extra to mHandler, so push handling
	 * runs like the upload steps.
	 */
	BroadcastReceiver mReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.ks.grabone.engineer.broadcast.baidu.push.data")){
				Message message=new Message();
				message.what=HANDLER_MSG_BROAD_GT_PUSH_DATA;
				message.obj=intent.getStringExtra("data");
				mHandler.sendMessage(message);
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
