/*
 * Lets the engineer photograph six numbered slots before starting work, then uploads all six
 * pictures for the order. Tapping a slot stores its number in position and launches the camera
 * into a new file whose path is kept in picFileFullName; onActivityResult decodes and rotates that
 * file, saves a 400-pixel preview into the slot's ImageView and a 1200-pixel copy whose path goes
 * into the slot's path field. The confirm button checks that every path is filled, copies them
 * into pathList and starts TakePhotoHandler, which uploads one picture at a time and starts the
 * next only when the previous upload reports success. While the screen is resumed, push broadcasts
 * are relayed through the same handler, and a push of type 3 shows a cancel dialog.
 */
package com.ks.grabone.engineer.activity;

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
 * 工作前拍摄图片页面
 */
public class ServingBeforeActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Request code checked in onActivityResult so that only results from the camera intent started
	 * in camare are handled.
	 */
	private static final int REQUEST_CODE_CAMARE = 1;
	
	/**
	 * Starts the upload chain at picture 1.
	 */
	private static final int HANDLER_MSG_SUBMIT_PIC_START = 1;
	
	/**
	 * Carries a RequestInfo for one finished upload, whether it succeeded or failed.
	 */
	private static final int HANDLER_MSG_SUBMIT_PIC_END = 2;

	/**
	 * Carries the raw push string taken from the broadcast's "data" extra.
	 */
	private static final int HANDLER_MSG_BROAD_GT_PUSH_DATA = 3;
	
	/**
	 * Result sent to the caller when the user confirms leaving through the back key; RESULT_OK is
	 * sent instead once all six uploads succeed.
	 */
	public static final int RESULT_MSG_STOP_WORK = 2;
	
	/**
	 * Result sent to the caller when the user confirms the client-cancel dialog.
	 */
	public static final int RESULT_MSG_CLIENT_CANCEL = 1;
	
	public static final String ORDER_ID = "order_id";
	
	/**
	 * Set in camare just before the camera starts and read in onActivityResult; being static, it
	 * is shared by every instance of this activity in the process.
	 */
	private static String picFileFullName;
	
	private Button definiteBtn;

	private ProgressDialog submitPicDialog;
	private Handler mHandler;

	private ImageView oneIgv;
	
	private ImageView twoIgv;
	
	private ImageView threeIgv;
	
	private ImageView fourIgv;
	
	private ImageView fiveIgv;
	
	private ImageView sixIgv;
	
	/**
	 * Preview bitmaps are held in fields for as long as their ImageView shows them.
	 */
	private Bitmap oneBmp = null;
	
	private Bitmap twoBmp = null;
	
	private Bitmap threeBmp = null;
	
	private Bitmap fourBmp = null;
	
	private Bitmap fiveBmp = null;
	
	private Bitmap sixBmp = null;
	
	/**
	 * Empty until a shot for that slot has been processed; definiteClick treats an empty string as
	 * a missing picture.
	 */
	private String onePath = "";
	
	private String twoPath = "";
	
	private String threePath = "";
	
	private String fourPath = "";
	
	private String fivePath = "";
	
	private String sixPath = "";
	
	/**
	 * Slot number 1 to 6 that the pending camera result belongs to; 0 or any other value matches
	 * no case and the result is dropped.
	 */
	private static int position = 0;
	
	/**
	 * One-based index of the picture being uploaded; it is also sent as the "image" field, and
	 * pathList.get(item - 1) selects the file.
	 */
	private int item = 0;
	
	/**
	 * Upload count after which the chain stops and the screen closes.
	 */
	private final int MAX_COUNT = 6;
	
	private List<String> pathList = new ArrayList<>();
	
	private LocalBroadcastManager mBroadManager;
	
	/**
	 * Read from the ORDER_ID extra, defaulting to 0, and sent with every upload.
	 */
	private int orderId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getIntExtra(ORDER_ID, 0);
		submitPicDialog = DialogUtil.createProgressDialog(this, "正在上传图片，请稍后...", false);
		mHandler = new TakePhotoHandler(this);
		// mFilter is built by its field initializer before onCreate runs, so it already exists
		// here; the receiver itself is registered only in onResume.
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.push.data");
		mBroadManager = LocalBroadcastManager.getInstance(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.atv_serving_before);
		oneIgv = (ImageView) findViewById(R.id.oneIgv);
		twoIgv = (ImageView) findViewById(R.id.twoIgv);
		threeIgv = (ImageView) findViewById(R.id.threeIgv);
		fourIgv = (ImageView) findViewById(R.id.fourIgv);
		fiveIgv = (ImageView) findViewById(R.id.fiveIgv);
		sixIgv = (ImageView) findViewById(R.id.sixIgv);
		definiteBtn = (Button) findViewById(R.id.definiteBtn);
		
		oneIgv.setOnClickListener(this);
		twoIgv.setOnClickListener(this);
		threeIgv.setOnClickListener(this);
		fourIgv.setOnClickListener(this);
		fiveIgv.setOnClickListener(this);
		sixIgv.setOnClickListener(this);
		definiteBtn.setOnClickListener(this);
	}
	
	/**
	 * 百度推送消息操作（只处理取消订单的消息）
	 * @param bdPush
	 */
	private void BDPushOperate(String bdPush){
		BDPushConstructor constructor = new BDPushConstructor();
		BDPushRequestInfo mRequestInfo = constructor.parsePushRequestInfo(bdPush);
		// Only a successfully parsed push is acted on, and only type 3 leads to clientCancelOrder;
		// other types are ignored.
		if(mRequestInfo.isSuccess()){
			switch (mRequestInfo.getType()) {
			case 3:
				clientCancelOrder();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 客户取消订单
	 */
	private void clientCancelOrder(){
		// Not cancelable, so the only way out is the confirm button, which returns
		// RESULT_MSG_CLIENT_CANCEL and closes the screen.
		new AlertDialog.Builder(this).setTitle("客户已取消订单").setCancelable(false).setMessage("请点击确认结束工作").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_MSG_CLIENT_CANCEL);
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
			// position must be set before camare so that onActivityResult writes the result into
			// this slot.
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
		default:
			break;
		}
	}

	/**
	 * 点击确认完成开始工作
	 */
	public void definiteClick() {
		//开始向服务器上传图片
		if (!onePath.equals("") && !twoPath.equals("")
				&& !threePath.equals("") && !fourPath.equals("")
				&& !fivePath.equals("") && !sixPath.equals("")) {
			// Cleared first so that pressing confirm again, for example after a failed upload,
			// does not append a second set of six paths.
			pathList.clear();
			pathList.add(onePath);
			pathList.add(twoPath);
			pathList.add(threePath);
			pathList.add(fourPath);
			pathList.add(fivePath);
			pathList.add(sixPath);
			// Routed through the handler so the upload chain starts and continues on the thread
			// that created the handler.
			Message msg = new Message();
			msg.what = HANDLER_MSG_SUBMIT_PIC_START;
			mHandler.sendMessage(msg);
		}else{
			CustomToast.showToast("请拍摄六张图片");
		}
	}

	/**
	 * 上传图片
	 */
	private void submitPic(String picPath, int itemNum) {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Each upload is a POST with the file, its slot number, the order id and the token;
		// appending "" turns a null token into the text "null".
		params.addBodyParameter("file", new File(picPath));
		params.addBodyParameter("image", itemNum + "");
		params.addBodyParameter("orderid", orderId + "");
		params.addBodyParameter("token", GrabOneApp.userInfo.getToken() + "");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8082/api/techie/shoot", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String errorMsg) {
				RequestInfo mRequestInfo = new RequestInfo();
				mRequestInfo.setSuccess(false);
				mRequestInfo.setMsg(error.getMessage()+" "+errorMsg);
				LogUtil.LogE("上传图片失败："+error.getMessage()+" "+errorMsg);
				Message msg = new Message();
				msg.what = HANDLER_MSG_SUBMIT_PIC_END;
				msg.obj = mRequestInfo;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.LogD("上传图片服务端返回的数据："+responseInfo.result);
				RequestInfo mRequestInfo = new RequestInfo();
				// The body must be JSON holding a boolean "success" and a string "msg"; a
				// malformed body or a missing key is reported as a failure with a "数据错误" message.
				try {
					JSONObject mJsonObject = new JSONObject(responseInfo.result);
					mRequestInfo.setSuccess(mJsonObject.getBoolean("success"));
					mRequestInfo.setMsg(mJsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					mRequestInfo.setSuccess(false);
					mRequestInfo.setMsg("数据错误："+e.toString());
				}
				Message msg = new Message();
				msg.what = HANDLER_MSG_SUBMIT_PIC_END;
				msg.obj = mRequestInfo;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 相机拍照
	 */
	public void camare() {
		//检查SD卡是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			 // 创建File对象，用于存储拍照后的图片，存储在公共图片目录  
			 File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);  
			 if (!outDir.exists()) {
				 outDir.mkdirs();  
			 }
			 // Each shot gets a new file named from the current time in milliseconds, so earlier
			 // shots are not overwritten.
			 File outFile = new File(outDir,System.currentTimeMillis() + ".jpg");
			 picFileFullName = outFile.getAbsolutePath();
			 // 将拍照结果保存至outFile的Uri中  
			 i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));  
			 i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置为高质量
			 startActivityForResult(i, REQUEST_CODE_CAMARE);  
		}else{
			CustomToast.showToast("请确认已插入SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot, or any other request, leaves the slot unchanged.
		if (requestCode == REQUEST_CODE_CAMARE && resultCode == RESULT_OK) {
			if(picFileFullName != null){
				LogUtil.LogD("拍照得到图片路径："+picFileFullName);
				//将图片放入内存并且进一步压缩处理
				//获取图片缩略图，内存图片用于显示，本地图片用于上传
				BitmapFactory.Options opts=new BitmapFactory.Options();//获取缩略图显示到屏幕上
				// A sample size of 2 decodes at half the width and half the height, for example
				// 4000x3000 becomes 2000x1500, and RGB_565 stores 2 bytes per pixel.
				opts.inSampleSize=2;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				// The degree from Bimp.readPictureDegree is applied by Bimp.rotaingImageView so
				// that the stored copy is upright.
				int degree = Bimp.readPictureDegree(picFileFullName);
				BitmapFactory mBitmapFactory = new BitmapFactory();
				Bitmap cbp= mBitmapFactory.decodeFile(picFileFullName,opts);
				cbp = Bimp.rotaingImageView(degree, cbp);//修复全屏拍照图片旋转问题
				// insertImage saves the bitmap to the media store and returns its content URI
				// string, or null on failure; on null the slot is left untouched and a toast is
				// shown.
				String uri = MediaStore.Images.Media.insertImage(getContentResolver(), cbp, null, null);
				// The decoded bitmap is recycled because only the stored copy is used from here
				// on.
				if(cbp!=null)cbp.recycle();//回收图片所占的内存
				if(uri == null){
					CustomToast.showToast("拍照获取照片失败");
					return;
				}
				// The file path of the stored copy is resolved through UriUtil so that Bimp can
				// read it again by path.
				String picPath = UriUtil.getRealFilePathByUri(ServingBeforeActivity.this, Uri.parse(uri));//获取真实的图片路径
				// Each case makes two versions of the shot: a 400x400-bounded bitmap for the
				// slot's ImageView, and a 1200x1200-bounded bitmap stored again whose path is the
				// one uploaded. If Bimp throws an IOException, the slot keeps its previous path
				// and preview.
				switch (position) {
				case 1:
					try {
						oneBmp = Bimp.revitionImageSize(picPath, 400, 400);
						Bitmap zipBmp = Bimp.revitionImageSize(picPath, 1200, 1200);
						onePath = UriUtil.getRealFilePathByUri(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), zipBmp, null, null)));
						oneIgv.setImageBitmap(oneBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						twoBmp = Bimp.revitionImageSize(picPath, 400, 400);
						Bitmap zipBmp = Bimp.revitionImageSize(picPath, 1200, 1200);
						twoPath = UriUtil.getRealFilePathByUri(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), zipBmp, null, null)));
						twoIgv.setImageBitmap(twoBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						threeBmp = Bimp.revitionImageSize(picPath,400, 400);
						Bitmap zipBmp = Bimp.revitionImageSize(picPath, 1200, 1200);
						threePath = UriUtil.getRealFilePathByUri(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), zipBmp, null, null)));
						threeIgv.setImageBitmap(threeBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						fourBmp = Bimp.revitionImageSize(picPath,400, 400);
						Bitmap zipBmp = Bimp.revitionImageSize(picPath, 1200, 1200);
						fourPath = UriUtil.getRealFilePathByUri(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), zipBmp, null, null)));
						fourIgv.setImageBitmap(fourBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						fiveBmp = Bimp.revitionImageSize(picPath,400, 400);
						Bitmap zipBmp = Bimp.revitionImageSize(picPath, 1200, 1200);
						fivePath = UriUtil.getRealFilePathByUri(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), zipBmp, null, null)));
						fiveIgv.setImageBitmap(fiveBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				case 6:
					try {
						sixBmp = Bimp.revitionImageSize(picPath,400, 400);
						Bitmap zipBmp = Bimp.revitionImageSize(picPath, 1200, 1200);
						sixPath = UriUtil.getRealFilePathByUri(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), zipBmp, null, null)));
						sixIgv.setImageBitmap(sixBmp);
					} catch (IOException e) {
						LogUtil.LogE("图片转换失败");
						CustomToast.showToast("图片转换失败");
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				LogUtil.LogD("图片路径："+picPath);
			}else{
				// Reached when picFileFullName is null, for example if no file was created for
				// this shot.
				LogUtil.LogD("PublishActivity中拍照返回的图片路径为null");
			}
		}
	}
	
	private IntentFilter mFilter = new IntentFilter();
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the push action is relayed; parsing happens later in BDPushOperate on the
			// handler.
			if(intent.getAction().equals("com.ks.grabone.engineer.broadcast.baidu.push.data")){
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
		// screen is in the foreground; GrabOneApp.isActive follows the same span.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true; the screen closes only when the user
		// confirms, and "取消" just dismisses the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// 创建退出对话框
			new AlertDialog.Builder(this).setTitle("确定要退出吗？").setMessage("退出后工作将被中断").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent();
					// The Intent carries no extras; the caller reads only the result code.
					setResult(RESULT_MSG_STOP_WORK, mIntent);
					finish();
				}
			}).show();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Static, holding the activity only through a WeakReference, so messages still queued do not
	 * keep a finished activity alive; if the activity is gone, the message is ignored.
	 */
	private static class TakePhotoHandler extends Handler{
		
		private WeakReference<ServingBeforeActivity> weakReference;
		
		public TakePhotoHandler(ServingBeforeActivity mActivity) {
			weakReference = new WeakReference<ServingBeforeActivity>(mActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServingBeforeActivity mActivity = weakReference.get();
			if(mActivity != null){
				switch (msg.what) {
				// Resets item to 1 and uploads pathList.get(0), which is the slot one picture.
				case HANDLER_MSG_SUBMIT_PIC_START:
					mActivity.submitPicDialog.show();
					mActivity.item = 1;
					mActivity.submitPicDialog.setMessage("正在上传第"+mActivity.item+"张图片，请稍后..");
					mActivity.submitPic(mActivity.pathList.get(mActivity.item-1), mActivity.item);
					break;
				case HANDLER_MSG_SUBMIT_PIC_END:
					// After a success, for example with item 3, item becomes 4 and pathList.get(3)
					// is uploaded; a success at item 6 closes the screen with RESULT_OK. A failure
					// dismisses the dialog and keeps item, and pressing confirm again restarts the
					// chain from picture 1.
					RequestInfo mRequestInfo = (RequestInfo) msg.obj;
					if(mRequestInfo.isSuccess()){
						if(mActivity.item == mActivity.MAX_COUNT){
							if(mActivity.submitPicDialog.isShowing()){
								mActivity.submitPicDialog.dismiss();
							}
							CustomToast.showToast("图片上传成功");
							LogUtil.LogD("图片上传成功");
							mActivity.setResult(RESULT_OK);
							mActivity.finish();
						}else{
							mActivity.item++;
							mActivity.submitPicDialog.setMessage("正在上传第"+mActivity.item+"张图片，请稍后..");
							mActivity.submitPic(mActivity.pathList.get(mActivity.item-1), mActivity.item);
						}
					}else{
						if(mActivity.submitPicDialog.isShowing()){
							mActivity.submitPicDialog.dismiss();
						}
						CustomToast.showToast(mRequestInfo.getMsg());
					}
					break;
				case HANDLER_MSG_BROAD_GT_PUSH_DATA:
					// Passed to BDPushOperate, which handles only the cancel type.
					String data = (String) msg.obj;
					mActivity.BDPushOperate(data);
					break;
				default:
					break;
				}
			}
		}
	}
}
