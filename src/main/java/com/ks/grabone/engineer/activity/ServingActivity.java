/*
 * Runs an engineer's on-site workflow for one order: it loads the order, shows tool pickup and
 * navigation on an embedded map, and then hands off to the photo and service child screens in
 * turn. A StartWorkThread loads the order into startWorkInfo through MainHandler, and initData
 * chooses the screen state from the order status. Push broadcasts reach a local receiver, are
 * forwarded as handler messages, and either reload the order or show a cancel dialog. Child
 * screens report back through onActivityResult, which moves on to the next step. A one-second
 * countdown on the handler advances the client-confirmation waits on its own. The receiver and
 * wake lock are held only between onResume and onPause.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.ServingLayoutOperate;
import com.ks.grabone.engineer.ToolLayoutOperate;
import com.ks.grabone.engineer.entry.BDPushRequestInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.StartWorkInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.request.BDPushConstructor;
import com.ks.grabone.engineer.thread.StartWorkThread;
import com.ks.grabone.engineer.thread.SubmitCompleteServingThread;
import com.ks.grabone.engineer.thread.SubmitGetToClientLocThread;
import com.ks.grabone.engineer.thread.SubmitTakeToolThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;
import com.ks.grabone.engineer.utils.PhoneHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 开始工作选择工具上得车以及开始服务的地图导航
 * 
 */
public class ServingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key the launcher must set; getIntExtra yields 0 when it is missing, and
	 * onCreate then toasts and finishes.
	 */
	public static final String ORDER_ID = "order_id";
	/**
	 * Shared by the worker threads, the countdown and the receiver, so every UI change they cause
	 * runs on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Request codes let onActivityResult tell which child screen returned, so they must stay
	 * distinct from each other.
	 */
	private final int REQUEST_CODE_SERVING_BEFORE = 4;// 去做前拍照
	private final int REQUEST_CODE_SERVING_BEFORE_RETAKE = 5;// 去做前拍照(重拍)
	private final int REQUEST_CODE_SERVING_START = 6;// 开始服务
	private final int REQUEST_CODE_SERVING_AFTER = 7;// 完成后拍照
	private final int REQUEST_CODE_SERVING_COMPLETE = 8;// 完成服务
	/**
	 * Message codes for mHandler; each worker thread is given one, posts its reply under it, and
	 * MainHandler switches on it.
	 */
	private static final int HANDLER_MSG_BROAD_GT_PUSH_DATA = 3;// 广播GT透传数据
	private static final int HANDLER_MSG_TAKE_TOOL = 4;// 提交取了工具
	private static final int HANDLER_MSG_GET_TO_CLIENT_LOC = 5;// 提交去了客户地点
	private static final int HANDLER_MSG_GET_ORDER_DETAIL = 6;// 推送来之后获取订单详情
	/**
	 * Filled with the two local broadcast actions in onCreate and registered only while the screen
	 * is resumed.
	 */
	private IntentFilter mFilter = new IntentFilter();
	private AMap aMap;
	private MapView mapView;
	private Marker clientMarker;
	/**
	 * Set when the map activates the location source; it stays null until then, so the receiver
	 * checks it before forwarding fixes.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private ImageButton backIgb;// 返回按钮
	private Button definiteBtn;// 确定到达客户地点按钮
	private Button navigateBtn;// 导航按钮
	private LinearLayout servingLayout;
	private RelativeLayout toolLayout;
	private LocalBroadcastManager mBroadManager;
	private ProgressDialog operateDialog;// 操作对话框
	private ActionBarDrawerToggle mDrawerToggle;
	private long mExitTime;
	/**
	 * Replaced by the order id carried in an order-status push, so later submissions use the
	 * pushed order.
	 */
	private int orderId = 0;
	/**
	 * Null until the first order-detail reply succeeds; the click handlers and layout callbacks
	 * read it, so they depend on that reply.
	 */
	private StartWorkInfo startWorkInfo;
	private ServingLayoutOperate servingLayoutOperate;
	private ToolLayoutOperate toolOperate;
	private TimeRunnable timeRunnable;
	/**
	 * Countdown in seconds, decremented by TimeRunnable; both wait states set it to 120 before
	 * starting the timer.
	 */
	private int mWaitTime = 1000;// 等待客户确认时间，单位秒
	private int SERVING_STATUS_BEFORE_WAIT_CLIENT = 1;// 服务前等待客户确认照片状态
	private int SERVING_STATUS_AFTER_WAIT_CLIENT = 2;// 服务后等待客户确认照片状态
	/**
	 * Tells TimeRunnable which confirmation to fire when the countdown reaches zero.
	 */
	private int servingStatus = SERVING_STATUS_AFTER_WAIT_CLIENT;
	private PowerManager powerManager = null;
	/**
	 * Acquired in onResume and released in onPause, so the two calls stay paired.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Chooses the navigation target: true routes to the tool location, false to the client's car.
	 */
	private boolean isTool = true;// 是否是去取工具的状态
	/**
	 * Lets the before-service confirmation open only once, even when both the countdown and an
	 * order reload with status 8 reach it.
	 */
	private boolean isBeforeClientPic = false;
	private boolean isAfterClientPic = false;;// 是否已经做了客户确认
	/**
	 * Holds the activity weakly so pending worker replies don't keep a closed screen alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class MainHandler extends Handler {
		WeakReference<ServingActivity> weakReference = null;

		public MainHandler(ServingActivity activity) {
			weakReference = new WeakReference<ServingActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServingActivity servingActivity = weakReference.get();
			if (servingActivity != null) {
				switch (msg.what) {
				case HANDLER_MSG_BROAD_GT_PUSH_DATA:
					String json = (String) msg.obj;
					servingActivity.BDPushOperate(json);
					break;
				case HANDLER_MSG_TAKE_TOOL:
					// Each reply case first closes the progress dialog its request opened, whether
					// or not the request succeeded.
					if (servingActivity.operateDialog.isShowing()) {
						servingActivity.operateDialog.dismiss();
					}
					RequestInfo takeToolInfo = (RequestInfo) msg.obj;
					// Once the server takes the tool pickup, the layout switches to the go-to-client
					// state, so navigation now targets the car.
					if (takeToolInfo.isSuccess()) {
						servingActivity.navigateBtn.setVisibility(View.VISIBLE);
						servingActivity.takeTool();
					} else {
						CustomToast.showToast(takeToolInfo.getMsg());
					}
					break;
				case HANDLER_MSG_GET_TO_CLIENT_LOC:
					if (servingActivity.operateDialog.isShowing()) {
						servingActivity.operateDialog.dismiss();
					}
					RequestInfo getToClientInfo = (RequestInfo) msg.obj;
					if (getToClientInfo.isSuccess()) {
						// A successful arrival starts the first before-service photo, so the
						// first-time photo screen is used rather than the retake one.
						servingActivity.startWorkInfo.setRetake(false);
						servingActivity.getToClientPic();
					} else {
						CustomToast.showToast(getToClientInfo.getMsg());
					}
					break;
				case HANDLER_MSG_GET_ORDER_DETAIL:
					if (servingActivity.operateDialog.isShowing()) {
						servingActivity.operateDialog.dismiss();
					}
					RequestInfo orderInfo = (RequestInfo) msg.obj;
					// On failure the dialog just closes and the screen keeps its current step.
					if (orderInfo.isSuccess()) {
						// Replacing the order and rerunning initData moves the layout to whatever
						// step the new status maps to.
						servingActivity.startWorkInfo = (StartWorkInfo) orderInfo.getObject();
						servingActivity.initData();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = this.getIntent().getIntExtra(ORDER_ID, 0);
		if (orderId == 0) {
			CustomToast.showToast("订单ID为0");
			finish();
		}
		// Created before any request so that every handler case can dismiss it.
		operateDialog = DialogUtil.createProgressDialog(this, "正在获取服务进度，请稍后...", false);
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.location.data");
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.push.data");
		mBroadManager = LocalBroadcastManager.getInstance(this);
		mHandler = new MainHandler(this);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		timeRunnable = new TimeRunnable();
		// initView has to run before initMap, because initMap uses the mapView that the layout
		// lookup assigns.
		initView();
		initMap(savedInstanceState);

		if (!operateDialog.isShowing()) {
			operateDialog.show();
		}
		operateDialog.setMessage("正在获取订单信息，请稍后...");
		// Until this reply arrives startWorkInfo is null; the reply is handled under
		// HANDLER_MSG_GET_ORDER_DETAIL.
		new StartWorkThread(mHandler, HANDLER_MSG_GET_ORDER_DETAIL, orderId).start();
	}

	private void initView() {
		this.setContentView(R.layout.atv_serving);
		backIgb = (ImageButton) findViewById(R.id.backIgb);
		definiteBtn = (Button) findViewById(R.id.definiteBtn);
		navigateBtn = (Button) findViewById(R.id.navigateBtn);
		backIgb.setOnClickListener(this);
		definiteBtn.setOnClickListener(this);
		navigateBtn.setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.mapView);
		servingLayout = (LinearLayout) findViewById(R.id.servingLayout);
		servingLayoutOperate = new ServingLayoutOperate(this, servingLayout);
		servingLayoutOperate.setServingLayoutOperateListener(new ServingLayoutOperate.ServingLayoutOperateListener() {
			@Override
			public void carLocPicClick() {
				// Opens the image browser on a one-item list at index 0: the car location photo.
				List<String> imagePaths = new ArrayList<String>();
				imagePaths.add(startWorkInfo.getCarLocPicUrl());
				UserInfo.enterImageBrowse(ServingActivity.this, imagePaths, 0);
			}
		});
		toolLayout = (RelativeLayout) findViewById(R.id.toolLayout);
		toolOperate = new ToolLayoutOperate(this, toolLayout);
		toolOperate.setToolLayoutOperateClickListener(new ToolLayoutOperate.ToolLayoutOperateClickListener() {
			@Override
			public void successClick() {
				// Submits the tool pickup; on success the reply switches the screen through
				// takeTool.
				if (!operateDialog.isShowing()) {
					operateDialog.show();
				}
				new SubmitTakeToolThread(mHandler, HANDLER_MSG_TAKE_TOOL, startWorkInfo.getOrderId()).start();
			}

			@Override
			public void failureClick() {
				// When pickup fails, the engineer can phone the waiter number taken from the
				// order.
				PhoneHelper.callPhone(ServingActivity.this, startWorkInfo.getWaiterPhone());
			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// The map pulls its location from this source; fixes are pushed in by the broadcast
		// receiver through mListener.
		aMap.setLocationSource(new LocationSource() {
			@Override
			public void deactivate() {
			}

			@Override
			public void activate(LocationSource.OnLocationChangedListener listener) {
				mListener = listener;
			}
		});
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(this.getResources().getColor(R.color.title_bg));
		// 自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(1);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// Zoom level 15 is applied once the map has finished loading.
				CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15);
				aMap.moveCamera(cameraUpdate);
			}
		});
	}

	private void initData() {
		// 初始化订单信息
		servingLayoutOperate.setServingType(1);
		servingLayoutOperate.setNickname(startWorkInfo.getNickname());
		servingLayoutOperate.setPhone(startWorkInfo.getClientPhone());
		servingLayoutOperate.setLicensePlate(startWorkInfo.getLicensePlate());
		servingLayoutOperate.setServingContent(startWorkInfo.getContent());
		servingLayoutOperate.setNum(startWorkInfo.getOrderCount());
		// 初始化取工具区域
		toolOperate.setCode(startWorkInfo.getToolCode());
		toolOperate.setBarCode(startWorkInfo.getToolBarCode());
		// 客户车辆经纬度（地图标注），每次重新加载订单时替换旧的标注
		if (clientMarker != null) {
			clientMarker.remove();
		}
		clientMarker = aMap.addMarker(new MarkerOptions().title("车辆位置").position(new LatLng(startWorkInfo.getCarLat(), startWorkInfo.getCarLng()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.local_icon)));
		
		// A reload reporting 8 after the engineer's photo opens the confirmation dialog, for
		// example. Any status outside 3 to 12 only shows an error toast.
		if (startWorkInfo.getOrderStatus() == 3 || startWorkInfo.getOrderStatus() == 4) {// 开工、完工
			// 开始工作界面
			startWork();
		} else if (startWorkInfo.getOrderStatus() == 5) {// 取工具中
			// 取工具界面
			takeTool();
		} else if (startWorkInfo.getOrderStatus() == 6) {// 去客户地点
			// 工程师自己拍照界面
			getToClientPic();
		} else if (startWorkInfo.getOrderStatus() == 7) {// 保养前工程师自己拍照
			// 等待客户确认，进入倒计时
			servingBeforeEngineerPic();
		} else if (startWorkInfo.getOrderStatus() == 8) {// 保养前客户确认照片
			// 进入保养处理界面
			servingBeforeClientPic();
		} else if (startWorkInfo.getOrderStatus() == 9) {//保养中保养完成
			// 完成后拍照界面
			servingComplete();
		} else if (startWorkInfo.getOrderStatus() == 10) {// 保养完成工程师自己拍照
			// 等待客户确认，进入倒计时
			servingCompleteEngineerPic();
		} else if (startWorkInfo.getOrderStatus() == 11) {// 保养完成客户确认照片
			// 进入保养完成界面
			servingCompleteClientPic();
		} else if (startWorkInfo.getOrderStatus() == 12) {//客户取消订单
			clientCancelOrder();
		} else {
			CustomToast.showToast("数据错误");
		}
	}

	/**
	 * Returns to the tool step: the tool panel is shown, the back and arrival buttons are hidden,
	 * and navigation targets the tool.
	 */
	private void startWork() {
		isTool = true;
		servingLayoutOperate.show();
		backIgb.setVisibility(View.GONE);
		toolOperate.show();
		definiteBtn.setVisibility(View.GONE);
	}

	/**
	 * After pickup the arrival button appears, and backIgb lets the engineer go back to the tool
	 * panel.
	 */
	private void takeTool() {
		isTool = false;
		backIgb.setVisibility(View.VISIBLE);
		toolOperate.hide();
		definiteBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * The retake flag picks the screen: the retake screen receives the whole order and the
	 * first-time screen only its id. Both results are handled alike in onActivityResult.
	 */
	private void getToClientPic() {
		navigateBtn.setVisibility(View.GONE);
		toolOperate.hide();
		if (startWorkInfo.isRetake()) {
			Intent intent = new Intent();
			intent.putExtra("start_work_info", startWorkInfo);
			intent.setClass(this, ServingBeforeRetakeActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_SERVING_BEFORE_RETAKE);
		} else {
			Intent intent = new Intent();
			intent.putExtra("order_id", startWorkInfo.getOrderId());
			intent.setClass(this, ServingBeforeActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_SERVING_BEFORE);
		}
	}

	/**
	 * Starts a 120-second wait. The first tick comes after one second and shows 01:59, and the
	 * confirmation fires on the 120th tick.
	 */
	private void servingBeforeEngineerPic() {
		navigateBtn.setVisibility(View.GONE);
		toolOperate.hide();
		definiteBtn.setVisibility(View.GONE);
		backIgb.setVisibility(View.GONE);
		servingLayoutOperate.show();
		servingLayoutOperate.setServingType(2);
		servingLayoutOperate.setServingContent("拍照完成，请等待客户确认照片...");
		servingLayoutOperate.setTips("等待超过2分钟系统将自动确认");
		servingStatus = SERVING_STATUS_BEFORE_WAIT_CLIENT;
		mWaitTime = 2 * 60;
		// Removing pending ticks first keeps a second entry into this step from running two timers
		// that would count down twice as fast.
		mHandler.removeCallbacks(timeRunnable);
		mHandler.postDelayed(timeRunnable, 1000);
	}

	private void servingBeforeClientPic() {
		// The flag is never reset, so at most one dialog opens per activity instance.
		if (!isBeforeClientPic) {
			isBeforeClientPic = true;
			mHandler.removeCallbacks(timeRunnable);
			servingLayoutOperate.setServingType(1);
			servingLayoutOperate.setServingContent("客户已确认");
			// The dialog can't be cancelled, so the engineer has to confirm to move into the
			// service process screen.
			new AlertDialog.Builder(ServingActivity.this).setCancelable(false).setMessage("客户已经确认照片，请点击确认开始服务").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("order_info", startWorkInfo);
					intent.setClass(ServingActivity.this, ServingProcessActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SERVING_START);// 跳转到确认开始服务界面
				}
			}).show();
		}
	}

	/**
	 * RESULT_OK from this screen moves to the after-service confirmation wait.
	 */
	private void servingComplete() {
		Intent intent = new Intent();
		intent.putExtra("order_id", startWorkInfo.getOrderId());
		intent.setClass(this, ServingAfterActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE_SERVING_AFTER);
	}

	/**
	 * Same wait as before service, but with servingStatus set to the after state, so reaching zero
	 * also submits service completion.
	 */
	private void servingCompleteEngineerPic() {
		navigateBtn.setVisibility(View.GONE);
		toolOperate.hide();
		servingLayoutOperate.setServingType(2);
		definiteBtn.setVisibility(View.GONE);
		servingLayoutOperate.setServingContent("服务完成，请等待客户确认照片...");
		servingLayoutOperate.setTips("等待超过2分钟系统将自动确认");
		servingStatus = SERVING_STATUS_AFTER_WAIT_CLIENT;
		mWaitTime = 2 * 60;
		mHandler.removeCallbacks(timeRunnable);
		mHandler.postDelayed(timeRunnable, 1000);
	}

	private void servingCompleteClientPic() {
		// Guards against opening the dialog twice when both the timer and a status-11 reload
		// arrive.
		if (!isAfterClientPic) {
			isAfterClientPic = true;
			mHandler.removeCallbacks(timeRunnable);
			new AlertDialog.Builder(ServingActivity.this).setCancelable(false).setMessage("客户已经确认服务后照片，请点击确认继续").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("start_work_info", startWorkInfo);
					intent.setClass(ServingActivity.this, ServingCompleteActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SERVING_COMPLETE);
				}
			}).show();
		}
	}

	/**
	 * BDPush操作
	 */
	private void BDPushOperate(String json) {
		// Only push types 2 and 3 are acted on; a failed parse or any other type is ignored.
		BDPushConstructor pushConstructor = new BDPushConstructor();
		BDPushRequestInfo bdPushInfo = pushConstructor.parsePushRequestInfo(json);
		if (bdPushInfo.isSuccess()) {
			switch (bdPushInfo.getType()) {
			case 2:// 订单状态变化
				// The pushed object is the order id; replacing orderId means the completion
				// submission in TimeRunnable uses it.
				orderId = (Integer) bdPushInfo.getObject();
				// The reply reruns initData, so a status change pushed from the server moves this
				// screen to the matching step.
				new StartWorkThread(mHandler, HANDLER_MSG_GET_ORDER_DETAIL, orderId).start();
				break;
			case 3:// 客户取消订单
				clientCancelOrder();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIgb:
			startWork();
			break;
		case R.id.definiteBtn:
			definiteClick();
			break;
		case R.id.navigateBtn:
			if (isTool) {
				Intent intent = new Intent();
				// The start point is the app-wide last location fix and the end point is the
				// tool's coordinates from the order.
				LogUtil.LogD("取工具导航传递的参数：" + GrabOneApp.aMapLocation.getLatitude() + " " + GrabOneApp.aMapLocation.getLongitude() + " " + startWorkInfo.getToolLat() + " " + startWorkInfo.getToolLng());
				intent.putExtra("start_lat", GrabOneApp.aMapLocation.getLatitude());
				intent.putExtra("start_lng", GrabOneApp.aMapLocation.getLongitude());
				intent.putExtra("end_lat", startWorkInfo.getToolLat());
				intent.putExtra("end_lng", startWorkInfo.getToolLng());
				intent.setClass(this, BasicNaviActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				LogUtil.LogD("去客户地点导航传递的参数：" + GrabOneApp.aMapLocation.getLatitude() + " " + GrabOneApp.aMapLocation.getLongitude() + " " + startWorkInfo.getCarLat() + " " + startWorkInfo.getCarLng());
				intent.putExtra("start_lat", GrabOneApp.aMapLocation.getLatitude());
				intent.putExtra("start_lng", GrabOneApp.aMapLocation.getLongitude());
				intent.putExtra("end_lat", startWorkInfo.getCarLat());
				intent.putExtra("end_lng", startWorkInfo.getCarLng());
				intent.setClass(this, BasicNaviActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void definiteClick() {
		// The reply arrives under HANDLER_MSG_GET_TO_CLIENT_LOC, and on success the before-service
		// photo screen opens.
		if (!operateDialog.isShowing()) {
			operateDialog.show();
		}
		new SubmitGetToClientLocThread(mHandler, HANDLER_MSG_GET_TO_CLIENT_LOC, startWorkInfo.getOrderId()).start();
	}
	
	/**
	 * Closes the workflow without setting a result, after the engineer confirms.
	 */
	private void clientCancelOrder() {//客户取消订单
		new AlertDialog.Builder(this).setCancelable(false).setTitle("客户取消订单").setMessage("请点击确认结束工作流程").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both photo request codes lead to the same client-confirmation wait.
		if (requestCode == REQUEST_CODE_SERVING_BEFORE || requestCode == REQUEST_CODE_SERVING_BEFORE_RETAKE) {// 服务前拍照
			if (resultCode == Activity.RESULT_OK) {// 拍照成功
				servingBeforeEngineerPic();// 等待客户点击
			}
		}
		// A stop-work result is passed up to this screen's caller before finishing.
		if (requestCode == REQUEST_CODE_SERVING_BEFORE || requestCode == REQUEST_CODE_SERVING_BEFORE_RETAKE || requestCode == REQUEST_CODE_SERVING_AFTER || requestCode == REQUEST_CODE_SERVING_START) {// 服务前拍照/服务后拍照/开始服务
			if (resultCode == ServingBeforeActivity.RESULT_MSG_STOP_WORK) {// 停止工作
				this.setResult(ServingBeforeActivity.RESULT_MSG_STOP_WORK);
				finish();
			}
		}
		if (requestCode == REQUEST_CODE_SERVING_START) {// 开始服务
			if (resultCode == Activity.RESULT_OK) {// 开始服务
				servingComplete();// 完成后拍照
			}
		}
		if (requestCode == REQUEST_CODE_SERVING_AFTER) {// 完成后拍照
			if (resultCode == Activity.RESULT_OK) {// 完成服务自己拍照
				servingCompleteEngineerPic();// 等待客户点击
			}
		}
		// The final step: the child's is_stop flag, false if absent, is forwarded to this screen's
		// caller with RESULT_OK.
		if (requestCode == REQUEST_CODE_SERVING_COMPLETE) {// 完成服务
			if (resultCode == Activity.RESULT_OK) {// 完工成功
				Intent intent = new Intent();
				intent.putExtra("is_stop", data.getBooleanExtra("is_stop", false));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		if (requestCode == REQUEST_CODE_SERVING_BEFORE || requestCode == REQUEST_CODE_SERVING_BEFORE_RETAKE || requestCode == REQUEST_CODE_SERVING_AFTER || requestCode == REQUEST_CODE_SERVING_START) {// 客户取消订单
			// Result 1 means the customer cancelled the order on a child screen. It closes this
			// screen without setting a result.
			if (resultCode == ServingBeforeActivity.RESULT_MSG_CLIENT_CANCEL) {
				finish();
			}
		}
	}

	/**
	 * 监听返回事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always asks for confirmation and returns true, consuming the press; the
		// menu key is consumed and ignored.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("确定要退出吗？").setMessage("退出后工作将被中断").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.LogD("停止工作");
					// Uses the same stop-work result the children return, so the caller handles
					// both cases alike.
					setResult(ServingBeforeActivity.RESULT_MSG_STOP_WORK);
					finish();
				}
			}).show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Pushes and location fixes are only delivered to this screen while it is resumed.
		mBroadManager.registerReceiver(mReceiver, mFilter);
		wakeLock.acquire();
		// Marks this screen as in the foreground while resumed; onPause clears it.
		GrabOneApp.isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		mBroadManager.unregisterReceiver(mReceiver);
		wakeLock.release();
		GrabOneApp.isActive = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Drops pending replies and countdown ticks so that none runs after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The push payload goes through the handler, so pushes share the same message path as
			// the worker replies.
			if (intent.getAction().equals("com.ks.grabone.engineer.broadcast.baidu.push.data")) {
				Message msg = new Message();
				msg.what = HANDLER_MSG_BROAD_GT_PUSH_DATA;
				msg.obj = intent.getStringExtra("data");
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.ks.grabone.engineer.broadcast.baidu.location.data")) {
				if (mListener != null) {
					// Forwards the app-wide last location to the map's location source, which
					// moves the location dot.
					mListener.onLocationChanged(GrabOneApp.aMapLocation);// 显示系统小蓝点
				}
			}
		}
	};

	/**
	 * 等待客户确认订单计时runnable
	 * 
	 */
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			// The decrement comes before the check, so starting from 120 the count reaches 0 on
			// the 120th tick.
			mWaitTime--;
			if (mWaitTime == 0) {
				mHandler.removeCallbacks(this);
				if (servingStatus == SERVING_STATUS_BEFORE_WAIT_CLIENT) {
					servingBeforeClientPic();
				} else if (servingStatus == SERVING_STATUS_AFTER_WAIT_CLIENT) {
					servingCompleteClientPic();
					// Submits completion for orderId, which a status push may have replaced.
					new SubmitCompleteServingThread(orderId).start();// 提交服务完成
				}
			} else {
				// For example, 75 seconds left gives minute 1 and second 15, shown as 01:15.
				int minute = mWaitTime / 60;
				int second = mWaitTime % 60;
				servingLayoutOperate.setTime(String.format("%02d:%02d", minute, second));
				mHandler.postDelayed(this, 1000);
			}
		}
	}
}
