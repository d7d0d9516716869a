/*
 * Registers an engineer account from a mobile number, a six-digit SMS code and three ID-card
 * photos (front, back, hand-held). Photo buttons set currentPic and open a chooser; the camera or
 * album result comes back in onActivityResult, which resolves a file path and hands it to
 * saveRegPic to fill that slot. regClick validates the input and posts a start message; RegHandler
 * then uploads the three photos one after another through submitPic, and after the third succeeds
 * it starts RegThread. The code request's reply stores sessionId, which is later sent with the
 * registration.
 */
package com.ks.grabone.engineer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.popup.ChoosePicPop;
import com.ks.grabone.engineer.publish.Bimp;
import com.ks.grabone.engineer.request.UserConstructor;
import com.ks.grabone.engineer.thread.GetCodeThread;
import com.ks.grabone.engineer.thread.RegThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.InputUtil;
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

/** 
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText phoneEdt, codeEdt;
	private ImageView onePicIgv,twoPicIgv,threePicIgv;
	private Button codeBtn,oneCamareBtn,twoCamareBtn,threeCamareBtn, regBtn;
	
	private ProgressDialog mRegDialog; //注册等待框
	
	/**
	 * Request codes that let onActivityResult tell a camera capture from an album pick.
	 */
	private final int REQUEST_CODE_CAMARE = 1, REQUEST_CODE_ALBUM = 2;
	
	/**
	 * Message codes for RegHandler: 3 and 4 drive the photo-upload chain, 1 carries the
	 * registration reply and 2 carries the verification-code reply.
	 */
	public static final int HANDLER_MSG_SUBMIT_PIC_START = 3;
	public static final int HANDLER_MSG_SUBMIT_PIC_END = 4;
	private static final int HANDLER_MSG_REG = 1;
	private static final int HANDLER_MSG_CODE = 2;
	private Handler mHandler;
	
	/**
	 * Paths of the 1200-pixel copies inserted into MediaStore; regClick copies them into pathList
	 * in upload order.
	 */
	private String onePath,twoPath,threePath;
	private List<String> pathList = new ArrayList<String>();
	
	/**
	 * 1-based number of the photo being uploaded; item - 1 indexes pathList, picNames and imgs.
	 */
	private int item = 0;
	private final int MAX_COUNT = 3; //图片上传最大张数
	/**
	 * Set by camare before the camera starts and read back in onActivityResult; being static, it
	 * is shared by all instances of this activity.
	 */
	private static String picFileFullName; //相机获取图片路径
	private int currentPic = 0; //当前上传图片序号 1正面、2反面、3手持
	private String phone = "", code = "";
	/**
	 * Filled at index item - 1 from each upload reply and passed to RegThread once all three are
	 * in.
	 */
	private String[] picNames = new String[3]; //保存图片名称
	private String[] imgs = new String[3];; //保存图片
	/**
	 * Preview bitmaps; regClick treats a null one as a photo not yet chosen.
	 */
	private Bitmap oneBmp,twoBmp,threeBmp;
	
	private int mWaitTime = 60;
	/**
	 * Empty until a code request succeeds; whatever it holds is what RegThread receives.
	 */
	private String sessionId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
		// Created once; shown when uploads start and dismissed on an upload failure or on the
		// registration reply.
		mRegDialog = DialogUtil.createProgressDialog(RegisterActivity.this, "正在注册，请稍等…");
		
		// The keyboard opens 200 ms later on mHandler, so onDestroy's removeCallbacksAndMessages
		// also drops this task if the activity ends first.
		mHandler = new RegHandler(RegisterActivity.this);
		//打开键盘
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputUtil.ShowKeyboard(phoneEdt);
			}
		}, 200);
	}
	
	/**
	 * 加载控件
	 */
	private void initView(){
		setContentView(R.layout.atv_register);
		
		phoneEdt = (EditText) findViewById(R.id.phoneEdt);
		codeEdt = (EditText) findViewById(R.id.codeEdt);
		
		codeBtn = (Button) findViewById(R.id.codeBtn);

		onePicIgv = (ImageView) findViewById(R.id.onePicIgv);
		twoPicIgv = (ImageView) findViewById(R.id.twoPicIgv);
		threePicIgv = (ImageView) findViewById(R.id.threePicIgv);
		
		oneCamareBtn = (Button) findViewById(R.id.oneCamareBtn);
		twoCamareBtn = (Button) findViewById(R.id.twoCamareBtn);
		threeCamareBtn = (Button) findViewById(R.id.threeCamareBtn);

		regBtn = (Button) findViewById(R.id.regBtn);

		//获取验证码,拍照按钮，注册按钮点击事件
		codeBtn.setOnClickListener(this);
		oneCamareBtn.setOnClickListener(this);
		twoCamareBtn.setOnClickListener(this);
		threeCamareBtn.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		findViewById(R.id.pactBtn).setOnClickListener(this);
	}
	
	/**
	 * 上传图片
	 * @param filePath
	 * @param item
	 */
	private void submitPic(String filePath, final int item){
		// Sends a multipart POST holding the file and its number as "image". Both callbacks wrap
		// the outcome in a RequestInfo and post HANDLER_MSG_SUBMIT_PIC_END, so RegHandler alone
		// decides whether to upload the next photo or stop.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(filePath));
		params.addBodyParameter("image", item + "");
		
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		String url = "http://203.0.113.10:8082/api/public/techie_shoot";
		httpUtils.send(method, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failed request becomes an unsuccessful RequestInfo, so the handler dismisses
				// the dialog and shows this message.
				RequestInfo requestInfo = new RequestInfo();
				requestInfo.setSuccess(false);
				requestInfo.setMsg(exception.getMessage() + " " + msg);
				LogUtil.LogE("上传图片失败：" + exception.getMessage() + " " + msg);
				
				Message message = new Message();
				message.what = HANDLER_MSG_SUBMIT_PIC_END;
				message.obj = requestInfo;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.LogD("上传图片服务端返回的数据：" + responseInfo.result);
				// On success the handler expects the object to be a "name;img" string.
				RequestInfo requestInfo = UserConstructor.parseRegPic(responseInfo.result);
				
				Message message = new Message();
				message.what = HANDLER_MSG_SUBMIT_PIC_END;
				message.obj = requestInfo;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oneCamareBtn:
			// currentPic tells saveRegPic which of the three slots the returned image fills.
			currentPic = 1;
			addPic();
			break;
		case R.id.twoCamareBtn:
			currentPic = 2;
			addPic();
			break;
		case R.id.threeCamareBtn:
			currentPic = 3;
			addPic();
			break;
		case R.id.codeBtn:
			// This local phone is only for the code request; the phone field is set in regClick.
			String phone = phoneEdt.getText().toString().trim() + "";
			if(PhoneHelper.isMobileNO(phone)){
				new GetCodeThread(mHandler, HANDLER_MSG_CODE, phone).start();
				
				//发送验证码按钮改为禁用状态 ， 倒计时 60s后改变
				mWaitTime = 60;
				codeBtn.setEnabled(false);
				// First tick after 1 s; TimeRunnable reposts itself each second until the count
				// reaches zero. The button stays disabled whatever the code request returns.
				mHandler.postDelayed(new TimeRunnable(), 1000);
			}else{
				CustomToast.showToast("请输入正确的手机号");
			}
			break;
		case R.id.regBtn:
			regClick();
			break;
		case R.id.pactBtn:
			startActivity(new Intent(this, PactActivity.class));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 注册点击事件逻辑
	 */
	private void regClick(){
		InputUtil.HideKeyboard(phoneEdt);
		
		phone = phoneEdt.getText().toString().trim() + "";
		code = codeEdt.getText().toString().trim() + "";
		// Checks run in order and only the first failure is shown; for example, code "12345" has
		// length 5 and stops at the code check.
		if(!PhoneHelper.isMobileNO(phone)){
			CustomToast.showToast("请输入正确的手机号！");
		}else if(code.length() != 6){
			CustomToast.showToast("验证码长度为6位");
		}else if(oneBmp == null){
			CustomToast.showToast("请上传身份证正面照");
		}else if(twoBmp == null){
			CustomToast.showToast("请上传身份证反面照");
		}else if(threeBmp == null){
			CustomToast.showToast("请上传手持身份证照");
		}else{
			// Rebuilt on every attempt, so a retry after a failed upload sends all three again, in
			// the order front, back, hand-held.
			pathList.clear();
			pathList.add(onePath);
			pathList.add(twoPath);
			pathList.add(threePath);
			
			//开始上传图片
			Message message = new Message();
			// The handler, not this method, resets item to 1 and starts the first upload.
			message.what = HANDLER_MSG_SUBMIT_PIC_START;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * 拍照或者选择图片
	 */
	private void addPic(){
		//隐藏软键盘
		InputUtil.HideKeyboard(phoneEdt);
		// The popup is anchored to phoneEdt; the camera choice goes to camare and the album choice
		// to ACTION_PICK with REQUEST_CODE_ALBUM.
		ChoosePicPop choosePicPop = new ChoosePicPop(this, phoneEdt);
		choosePicPop.setChoosePicPopClickListener(new ChoosePicPop.ChoosePicPopClickListener() {
			@Override
			public void camareBtn() {
				camare();
			}

			@Override
			public void albumBtn() {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
		});
	}
	
	/**
	 * 打开相机
	 */
	private void camare(){
		// 判断SD卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//调用系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to the EXTRA_OUTPUT file, so the result intent is not read for
			// captures; the path kept in picFileFullName is the only way back to the image.
			File picPathFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!picPathFolder.exists()){
				picPathFolder.mkdirs();
			}
			File file = new File(picPathFolder, System.currentTimeMillis() + ".jpg");
			picFileFullName = file.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			//0表示图片质量低，1表示图片质量高
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// 启动意图
			startActivityForResult(intent, REQUEST_CODE_CAMARE);
		}else{
			CustomToast.showToast("请确认已插入SD卡！");
			return;
		}
	}

	/**
	 * 图片接收
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Camera branch: decode at half size (inSampleSize 2 turns 4000x3000 into 2000x1500) with
		// RGB_565 at 2 bytes per pixel, rotate by the degree Bimp reads, insert into MediaStore,
		// then resolve the content URI to a file path for saveRegPic.
		if(requestCode == REQUEST_CODE_CAMARE && resultCode == RESULT_OK){
			if(picFileFullName != null){
				LogUtil.LogD("拍照得到图片路径：" + picFileFullName);
		        BitmapFactory.Options options = new BitmapFactory.Options();  
		        options.inSampleSize = 2;
		        options.inPreferredConfig = Bitmap.Config.RGB_565;  
		        options.inPurgeable = true;  
		        options.inInputShareable = true;
		        //照片旋转
		        int degree = Bimp.readPictureDegree(picFileFullName);
		        Bitmap bitmap = BitmapFactory.decodeFile(picFileFullName, options);
		        bitmap = Bimp.rotaingImageView(degree, bitmap);
		        
		        //解析路径
		        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
		        if(bitmap != null){
		        	// The bitmap is recycled once MediaStore holds its copy, since only the path
		        	// is used from here on.
		        	bitmap.recycle();
		        }
		        if(path == null){
		        	CustomToast.showToast("拍照获取照片失败");
		        	return;
		        }
		        String filePath = UriUtil.getRealFilePathByUri(this, Uri.parse(path));
		        saveRegPic(filePath);
			}else{
				LogUtil.LogE("拍照获取照片失败");
				CustomToast.showToast("拍照获取照片失败");
			}
		}else if(requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK){
			// Album branch: use the returned URI; if there is none, fall back to a "data" bitmap
			// extra inserted into MediaStore to get one.
			Uri uri = data.getData();
			if(uri == null){
				Bundle bundle = data.getExtras();
				if(bundle == null){
					CustomToast.showToast("获取图片失败！");
					return;
				}
				Bitmap bitmap = (Bitmap) bundle.get("data");
		        uri = Uri.parse(
		        		MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
		        if(bitmap != null && !bitmap.isRecycled()){
		        	bitmap.recycle();
		        }
			}
			// If no URI could be obtained, nothing is saved and no message is shown.
			if(uri != null){
				String filePath = UriUtil.getRealFilePathByUri(this, uri);
				saveRegPic(filePath);
			}
		}
	}
	
	/**
	 * 保存三张注册图，按当前序号 1-正面；2-反面；3-手持
	 * @param filePath
	 */
	private void saveRegPic(String filePath){
		// Each case keeps a preview bounded to 400x400 for the ImageView and the regClick check,
		// and inserts a copy bounded to 1200x1200 into MediaStore, keeping its path for upload. An
		// IOException only logs and shows a toast. currentPic 0 (no photo button pressed yet) is
		// ignored.
		switch (currentPic) {
		case 1:
			try {
				oneBmp = Bimp.revitionImageSize(filePath, 400, 400);
				Bitmap tempBmp = Bimp.revitionImageSize(filePath, 1200, 1200);
		        Uri oneUri = Uri.parse(
		        		MediaStore.Images.Media.insertImage(getContentResolver(), tempBmp, null, null));
		        onePath = UriUtil.getRealFilePathByUri(this, oneUri);
		        onePicIgv.setImageBitmap(oneBmp);
			} catch (IOException e) {
				LogUtil.LogE("图片转换失败");
				CustomToast.showToast("图片转换失败");
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				twoBmp = Bimp.revitionImageSize(filePath, 400, 400);
				Bitmap tempBmp = Bimp.revitionImageSize(filePath, 1200, 1200);
		        Uri twoUri = Uri.parse(
		        		MediaStore.Images.Media.insertImage(getContentResolver(), tempBmp, null, null));
		        twoPath = UriUtil.getRealFilePathByUri(this, twoUri);
		        twoPicIgv.setImageBitmap(twoBmp);
			} catch (IOException e) {
				LogUtil.LogE("图片转换失败");
				CustomToast.showToast("图片转换失败");
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				threeBmp = Bimp.revitionImageSize(filePath, 400, 400);
				Bitmap tempBmp = Bimp.revitionImageSize(filePath, 1200, 1200);
		        Uri threeUri = Uri.parse(
		        		MediaStore.Images.Media.insertImage(getContentResolver(), tempBmp, null, null));
		        threePath = UriUtil.getRealFilePathByUri(this, threeUri);
		        threePicIgv.setImageBitmap(threeBmp);
			} catch (IOException e) {
				LogUtil.LogE("图片转换失败");
				CustomToast.showToast("图片转换失败");
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回键
	 * @param view
	 */
	public void back(View view){
		// Hides the keyboard before finishing so it does not stay open over the previous screen.
		InputUtil.HideKeyboard(phoneEdt);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick and any unhandled replies.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Static, with a weak reference, so queued messages do not keep a destroyed activity alive;
	 * messages that arrive after the activity is collected are dropped.
	 */
	private static class RegHandler extends Handler{
		private WeakReference<RegisterActivity> weakReference;
		
		public RegHandler(RegisterActivity activity){
			weakReference = new WeakReference<RegisterActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RegisterActivity activity = weakReference.get();
			if(activity == null){
				return;
			}
			
			RequestInfo requestInfo;
			switch (msg.what) {
			case HANDLER_MSG_SUBMIT_PIC_START:
				activity.mRegDialog.show();
				// Starts the chain at photo 1, which is pathList index 0.
				activity.item = 1; //一张、两张、三张
				activity.submitPic(activity.pathList.get(activity.item - 1), activity.item);
				break;
			case HANDLER_MSG_SUBMIT_PIC_END:
				requestInfo = (RequestInfo) msg.obj;
				
				if(requestInfo.isSuccess()){
					String name_img = (String) requestInfo.getObject();
					// For item 1, a reply "n1;i1" gives picNames[0] = "n1" and imgs[0] = "i1".
					activity.picNames[activity.item - 1] = name_img.split(";")[0].trim() + "";
					activity.imgs[activity.item - 1] = name_img.split(";")[1].trim() + "";
					
					// Trace: item 1 succeeds and becomes 2, then 2 becomes 3; when 3 succeeds,
					// RegThread starts and its reply arrives as HANDLER_MSG_REG.
					if(activity.item == activity.MAX_COUNT){
						//全部上传完成，开始注册
						activity.mRegDialog.setMessage("正在注册，请稍后...");
						LogUtil.LogD("注册图片上传成功");
						new RegThread(activity.mHandler, HANDLER_MSG_REG, 
								activity.phone, activity.code, activity.picNames, activity.imgs, activity.sessionId).start();
					}else{
						activity.item += 1; //两张、三张
						activity.submitPic(activity.pathList.get(activity.item - 1), activity.item);
					}
				}else{
					// Any failed upload ends the chain here; pressing register again restarts it
					// from photo 1.
					if(activity.mRegDialog.isShowing()){
						activity.mRegDialog.dismiss();
					}
					CustomToast.showToast(requestInfo.getMsg());
				}
				break;
			case HANDLER_MSG_REG:
				if(activity.mRegDialog.isShowing()){
					activity.mRegDialog.dismiss();
				}
				requestInfo = (RequestInfo) msg.obj;
				// Success returns RESULT_OK to the caller and closes the page; failure keeps it
				// open with the server message.
				if(requestInfo.isSuccess()){
					Intent intent = new Intent();
					activity.setResult(RESULT_OK, intent);
					InputUtil.HideKeyboard(activity.phoneEdt);
					activity.finish();
				}else{
					CustomToast.showToast(requestInfo.getMsg());
				}
				break;
			case HANDLER_MSG_CODE:
				requestInfo = (RequestInfo) msg.obj;
				if(requestInfo.isSuccess()){
					// Kept for RegThread; a later successful code request overwrites it.
					activity.sessionId = (String) requestInfo.getObject();
				}else{
					CustomToast.showToast(requestInfo.getMsg());
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * 倒计时
	 *
	 */
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			// Runs once per second: starting from 60, the first run shows "(59s)". At zero the
			// count resets to 60, the button reads "再次发送" and is enabled again, and the runnable
			// is not reposted.
			mWaitTime--;
			if (mWaitTime == 0) {
				mWaitTime = 60;
				codeBtn.setText("再次发送");
				codeBtn.setEnabled(true);
				mHandler.removeCallbacks(this);
			} else {
				codeBtn.setText("(" + mWaitTime + "s)");
				mHandler.postDelayed(this, 1000);
			}
		}
	}
}
