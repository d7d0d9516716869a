/*
 * Shows the logged-in user's profile fields from GrabOneApp.userInfo and lets the user replace the
 * avatar or log out. A photo from the camera or the album arrives in onActivityResult and passes
 * through saveIconPic, which puts a small bitmap in the avatar view and stores the path of a
 * larger copy in iconPath. A START message on SetupHandler then calls submitPic, which posts that
 * file with the user's token. Both HTTP callbacks report back through an END message that carries
 * a RequestInfo. Logging out clears the stored login info and returns RESULT_OK to the caller.
 */
package com.ks.grabone.engineer.activity;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.popup.ChoosePicPop;
import com.ks.grabone.engineer.publish.Bimp;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;
import com.ks.grabone.engineer.utils.UriUtil;
import com.ks.grabone.engineer.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 个人资料修改界面
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backIgb;
    /**
     * Every upload step goes through this handler: START begins the upload and END reports its
     * outcome.
     */
    private Handler mHandler;

    /**
     * Message codes read by SetupHandler.handleMessage; START carries no object, while END carries
     * a RequestInfo in obj.
     */
    public static final int HANDLER_MSG_SUBMIT_PIC_START = 1;
    public static final int HANDLER_MSG_SUBMIT_PIC_END = 2;
    private ProgressDialog mRegDialog;

    /**
     * The two request codes tell onActivityResult whether the result came from the camera or from
     * the album picker.
     */
    private final int REQUEST_CODE_CAMARE = 1;
    private final int REQUEST_CODE_ALBUM = 2;
    private LinearLayout iconLay;
    private CircleImageView iconIgv;
    /**
     * Set by saveIconPic and read by the handler when START arrives; it stays null until a picture
     * has been saved once.
     */
    private String iconPath;// 压缩后的图片存储地址
    
    private Bitmap iconBmp;
    private LinearLayout nameLay;
    private TextView nameTv;
    private LinearLayout phoneLay;
    private TextView phoneTv;
    private LinearLayout idCardLay;
    private TextView idCardTv;
    private LinearLayout verNameLay;
    private LinearLayout contectUsLay;
    private Button quitLoginBtn;
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        
        // Created once per activity; the END branch of the handler dismisses it only if it is
        // showing.
        mRegDialog = DialogUtil.createProgressDialog(this, "正在注册，请稍等…");
        // The handler keeps only a weak reference, so queued messages do not keep a finished
        // activity alive.
        mHandler = new SetupHandler(this);
    }

    private void initView() {
        setContentView(R.layout.atv_setup);
        backIgb = (ImageButton) findViewById(R.id.backIgb);
        iconLay = (LinearLayout) findViewById(R.id.iconLay);
        iconIgv = (CircleImageView) findViewById(R.id.iconIgv);
        nameLay = (LinearLayout) findViewById(R.id.nickNameLay);
        nameTv = (TextView) findViewById(R.id.nickNameTv);
        phoneLay = (LinearLayout) findViewById(R.id.phoneLay);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        idCardLay = (LinearLayout) findViewById(R.id.plateNumLay);
        idCardTv = (TextView) findViewById(R.id.plateNumTv);
        verNameLay = (LinearLayout) findViewById(R.id.verNameLay);
        contectUsLay = (LinearLayout) findViewById(R.id.contectUsLay);
        quitLoginBtn = (Button) findViewById(R.id.quitLoginBtn);
        
        backIgb.setOnClickListener(this);
        iconLay.setOnClickListener(this);
        verNameLay.setOnClickListener(this);
        contectUsLay.setOnClickListener(this);
        quitLoginBtn.setOnClickListener(this);
        
        // Filled once at creation from the shared GrabOneApp.userInfo, so the screen does not
        // refresh while it stays open.
        UserInfo.setUserIconByPicName(iconIgv, GrabOneApp.userInfo.getIconUrl());
        nameTv.setText(GrabOneApp.userInfo.getNickname());
        phoneTv.setText(GrabOneApp.userInfo.getUserPhone());
        idCardTv.setText(GrabOneApp.userInfo.getCardId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backIgb:
            finish();
            break;
        case R.id.iconLay:
            addPic();
            break;
        case R.id.quitLoginBtn:
            // Clears the saved login, then RESULT_OK tells UserInfoActivity, which started this
            // screen for a result, to finish as well.
            UserInfoShared shared=new UserInfoShared();
            shared.clearLoginInfo(this);
            setResult(Activity.RESULT_OK);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 选择添加图片方式
     */
    private void addPic() {
        // The popup is anchored to the avatar view, and its two callbacks lead to the camera or
        // the album. An album pick comes back with REQUEST_CODE_ALBUM.
        ChoosePicPop choosePicPop =new ChoosePicPop(this, iconIgv);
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
    
    /**启动相机拍照*/
    private void camare() {
        String sdStatus = Environment.getExternalStorageState();
        // 检测sd卡是否存在
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android自带的相机
            // The photo goes to the public Pictures directory, which is created if it is missing,
            // so the camera app has a place to write.
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // The file is named with the current time in milliseconds, so each shot gets a new
            // name.
            File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
            // With EXTRA_OUTPUT set, the camera writes to the file and returns no image data, so
            // onActivityResult finds the photo through this remembered path.
            picFileFullName = outFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_CODE_CAMARE);
        } else {
            CustomToast.showToast("请确认已插入SD卡！");
        }
    }

    /**
     * Static, so within one process the path outlives this instance if the activity is recreated
     * while the camera is in front.
     */
    private static String picFileFullName; // 照片的完整名

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMARE && resultCode == Activity.RESULT_OK) {
            if (picFileFullName != null) {
                LogUtil.LogD("拍照得到图片路径：" + picFileFullName);
                // 压缩
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500.
                // RGB_565 uses 2 bytes per pixel instead of 4, so that bitmap takes about 6 MB
                // rather than 12 MB.
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // The orientation is read from the file before decoding, and the decoded bitmap is
                // then turned by that angle with Bimp.rotaingImageView.
                int degree = Bimp.readPictureDegree(picFileFullName);
                Bitmap bitmap = BitmapFactory.decodeFile(picFileFullName, options);
                bitmap = Bimp.rotaingImageView(degree, bitmap);

                // insertImage returns a content URI string, or null on failure, which is checked
                // below. The bitmap is recycled first because only the stored copy is used after
                // this.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (path == null) {
                    CustomToast.showToast("拍照获取照片失败");
                    return;
                }
                // Turns the content URI into a file path, because saveIconPic reads the image from
                // disk.
                String truePath = UriUtil.getRealFilePathByUri(SetupActivity.this, Uri.parse(path));

                // The upload starts only if saveIconPic could read and store the image.
                if (saveIconPic(truePath)) {
                    Message message = new Message();
                    message.what = HANDLER_MSG_SUBMIT_PIC_START;
                    mHandler.sendMessage(message);
                }
            } else {
                LogUtil.LogE("拍照获取照片失败");
                CustomToast.showToast("拍照获取照片失败");
            }

        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK ) {
            // Some pickers return no URI and instead put a bitmap under the "data" extra. That
            // bitmap is inserted into the media store so that both cases end with a URI.
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                // 没有返回uri时，从extras中取图片
                Bundle extras = data.getExtras();
                if (extras == null) {
                    CustomToast.showToast("获取图片失败！");
                    return;
                }
                // 将图片存入媒体库并取得其uri
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, null, null));
                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                    imageBitmap.recycle();
                }
            }

            if (selectedImage != null) {
                // Both sources end up here as a real file path, which is handed to saveIconPic.
                String selectImagePathStr = UriUtil.getRealFilePathByUri(SetupActivity.this, selectedImage);

                if (saveIconPic(selectImagePathStr)) {
                    Message message = new Message();
                    message.what = HANDLER_MSG_SUBMIT_PIC_START;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**保存用户需要提交的头像，图片读取失败时返回 false*/
    private boolean saveIconPic(String selectImagePathStr) {
        try {
            // The image is read twice: once with 400 and 400 bounds for the on-screen avatar, and
            // once with 1200 and 1200 bounds for the copy that is inserted into the media store,
            // whose path becomes iconPath for the upload. Only IOException is caught, and in that
            // case false is returned and a toast is shown.
            iconBmp = Bimp.revitionImageSize(selectImagePathStr, 400, 400);
            
            Bitmap bitmap=Bimp.revitionImageSize(selectImagePathStr, 1200, 1200);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            iconPath=UriUtil.getRealFilePathByUri(SetupActivity.this, Uri.parse(path));
            
            iconIgv.setImageBitmap(iconBmp);
            return true;
        } catch (IOException e) {
            LogUtil.LogE("图片转换失败");
            e.printStackTrace();
            CustomToast.showToast("图片转换失败");
            return false;
        }
    }

    /**提交用户头像*/
    private void submitPic(String path){
        // Sends a multipart POST with the image file under "file" and the login token under
        // "token". Both callbacks build a RequestInfo and send it back as an END message.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        params.addBodyParameter("token", GrabOneApp.userInfo.getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8082/api/techie/savetechie", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                RequestInfo requestInfo = new RequestInfo();
                requestInfo.setSuccess(false);
                requestInfo.setMsg(error.getMessage() + " " + msg);
                LogUtil.LogE("上传图片失败：" + error.getMessage() + " " + msg);

                Message message = new Message();
                message.what = HANDLER_MSG_SUBMIT_PIC_END;
                message.obj = requestInfo;
                mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestInfo requestInfo = new RequestInfo();
                LogUtil.LogD("上传图片服务端返回的数据：" + responseInfo.result);
                try {
                    // The reply must hold a boolean "success" and a string "msg". On success it
                    // must also hold an "infor" object whose "face" is the new picture name, which
                    // is saved through UserInfoShared. A missing key raises JSONException, which
                    // turns the result into a failure with the error text.
                    JSONObject jObj = new JSONObject(responseInfo.result);
                    requestInfo.setSuccess(jObj.getBoolean("success"));
                    requestInfo.setMsg(jObj.getString("msg"));
                    if (requestInfo.isSuccess()) {
                        JSONObject infor = jObj.getJSONObject("infor");
                        String picName = infor.getString("face");
                        
                        UserInfoShared shared=new UserInfoShared();
                        shared.setIconUrl(picName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestInfo.setSuccess(false);
                    requestInfo.setMsg("数据错误：" + e.toString());
                }

                Message message = new Message();
                message.what = HANDLER_MSG_SUBMIT_PIC_END;
                message.obj = requestInfo;
                mHandler.sendMessage(message);
            };
        });

    }

    private static class SetupHandler extends Handler {
        private WeakReference<SetupActivity> weakReference;

        public SetupHandler(SetupActivity activity) {
            weakReference = new WeakReference<SetupActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            SetupActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            case HANDLER_MSG_SUBMIT_PIC_START:
                // Uploads the path that saveIconPic set just before the START message was sent.
                activity.submitPic(activity.iconPath);
                break;
            case HANDLER_MSG_SUBMIT_PIC_END:
                RequestInfo requestInfo = (RequestInfo) msg.obj;
                boolean isSuccess = requestInfo.isSuccess();
                // Both outcomes dismiss the dialog, but only a failure shows the server's or the
                // error's message.
                if (isSuccess) {
                    if (activity.mRegDialog.isShowing()) {
                        activity.mRegDialog.dismiss();
                    }
                } else {
                    if (activity.mRegDialog.isShowing()) {
                        activity.mRegDialog.dismiss();
                    }
                    CustomToast.showToast(requestInfo.getMsg());
                }
                break;

            default:
                break;

            }
        }
    }

}
