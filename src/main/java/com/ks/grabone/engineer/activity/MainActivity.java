/*
 * Runs the engineer's main screen. It shows a paged order list, switches listening for new orders
 * on and off, and reacts to pushed order offers. Worker threads get the shared MainHandler and a
 * message code, and their results return as Messages whose obj is a RequestInfo. handleMessage
 * then updates the views and may start the next step, such as the user info, then an order-status
 * check, then ServingActivity. Local broadcasts are forwarded into the same handler only between
 * onResume and onPause. Each successful location fix is stored in GrabOneApp.aMapLocation, and the
 * grab button needs that fix before it will start listening.
 */
package com.ks.grabone.engineer.activity;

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
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.adapter.MainOrderListLtvAdp;
import com.ks.grabone.engineer.entry.BDPushRequestInfo;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.entry.GrabOneInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.popup.NewOrderPop;
import com.ks.grabone.engineer.request.BDPushConstructor;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.thread.CheckOrderStatusThread;
import com.ks.grabone.engineer.thread.GetOrderListThread;
import com.ks.grabone.engineer.thread.GetUserInfoThread;
import com.ks.grabone.engineer.thread.GrabOneStatusThread;
import com.ks.grabone.engineer.thread.GrabOneThread;
import com.ks.grabone.engineer.thread.StartGrabOneThread;
import com.ks.grabone.engineer.thread.StopGrabOneThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.com.cctest.view.XListView;

/**
 * Every asynchronous result is applied on the main thread through mHandler, so the view fields
 * below are only touched from that thread.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
    
	/**
	 * Sent with no extras after each successful location fix, so receivers must read the location
	 * from GrabOneApp.aMapLocation.
	 */
	public static final String BROADCAST_MSG_BAIDU_LOCATION_DATA = "com.ks.grabone.engineer.broadcast.baidu.location.data";
	/**
	 * This broadcast reaches the handler as HANDLER_MSG_BROAD_BACK, and that case does nothing.
	 */
	public static final String BROADCAST_MSG_BACK_QUIT_APP = "com.ks.grabone.engineer.broadcast.back.quit.app";
	/**
	 * onCreate adds both handled actions to this filter, and onResume registers mReceiver with it.
	 */
	private IntentFilter mFilter = new IntentFilter();
	private LocalBroadcastManager mBroadManager;
	/**
	 * A MainHandler bound to this activity, passed to every worker thread as the place to deliver
	 * results.
	 */
	private Handler mHandler;
	
	// 高德地图定位
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	
	private ImageButton menuIgb;
	private XListView orderLtv;
	private MainOrderListLtvAdp orderAdp;
	private List<EngineerOrderInfo> orderList = new ArrayList<EngineerOrderInfo>();
	/**
	 * Paging cursor for GetOrderListThread: 0 means a refresh, otherwise it holds the id of the
	 * last loaded order.
	 */
	private int startId = 0;
	private int pageSize = 20;
	/**
	 * Blocks a second list request while one is running. It is cleared only when
	 * HANDLER_MSG_GET_ORDER_LIST arrives, whether or not the request succeeded.
	 */
	private boolean isLoading = false;
	
	/**
	 * Popup for a pushed offer, anchored to menuIgb and built in initPop.
	 */
	private NewOrderPop newOrderPop = null;
	
	private RelativeLayout grabOneLayout;
	private ImageView grabOneBgIgv;
	private Button grabOneBtn;
	private Button cancelBtn;
	
	/**
	 * Endless rotation on grabOneBgIgv that marks the listening state. It is started and cleared
	 * together with the button text.
	 */
	private Animation ani;
	
	private TextView checkTxt;
	private RelativeLayout checkLayout;
	
	private long mExitTime;
	
	private ProgressDialog operateDialog;
	
	/**
	 * The wake lock is held from onResume to onPause, and the two calls are paired so acquire and
	 * release stay balanced.
	 */
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Values for Message.what. They only need to be unique among themselves, so reusing 11 as a
	 * request code below causes no clash.
	 */
	private static final int HANDLER_MSG_BROAD_BACK = 1;
	private static final int HANDLER_MSG_BROAD_QIUT_LOGIN = 2;
	private static final int HANDLER_MSG_BROAD_BAIDU_DATA = 3;
	private static final int HANDLER_MSG_GRAB_ONE = 5;
	private static final int HANDLER_MSG_GET_USER_INFO = 6;
	private static final int HANDLER_MSG_GET_ORDER_LIST = 7;
	private static final int HANDLER_MSG_START_GRAB_ONE = 8;
	private static final int HANDLER_MSG_STOP_GRAB_ONE = 9;
	private static final int HANDLER_MSG_IS_GRAB_ONE = 11;
	private static final int HANDLER_MSG_CHECK_ORDER_STATUS = 12;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int REQUEST_MSG_SERVING_COMPLETE = 10;
	private static final int REQUEST_MSG_USER_INFO = 11;
	/**
	 * Seconds left before the offer popup closes by itself. BDPushOperate sets it to 30.
	 */
	private int mWaitTime = 0;
	/**
	 * The latest pushed offer. Its order id is what GrabOneThread tries to grab.
	 */
	private GrabOneInfo grabOneInfo = new GrabOneInfo();
	private TimeRunnable timeRunnable;
	/**
	 * One-second countdown for the offer popup. Starting from 30, the first 29 runs update the
	 * popup's button with 29 down to 1 and repost. The 30th run reaches 0, dismisses the popup and
	 * stops reposting.
	 */
	private class TimeRunnable implements Runnable{

		@Override
		public void run() {
			mWaitTime--;
			if(0 == mWaitTime){
				// There is no repost on this branch, so removeCallbacks only clears any copy that
				// was queued twice.
				mHandler.removeCallbacks(this);
				if((null != newOrderPop) && newOrderPop.isShowing()){
					newOrderPop.dismiss();
				}
			}else{
				if(null != newOrderPop){
					if(newOrderPop.isShowing()){
						newOrderPop.setGrabOneBtn(mWaitTime);
					}
				}
				// Reposting itself is what makes the countdown tick once per second.
				mHandler.postDelayed(this, 1000);
			}
		}
		
	}
	
    /**
     * The order matters: the handler, dialog and broadcast manager must exist before initLoc and
     * initPop use them, and initView must run before the methods that touch views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mFilter.addAction(BROADCAST_MSG_BACK_QUIT_APP);
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.push.data");
		mBroadManager = LocalBroadcastManager.getInstance(this);
		mHandler = new MainHandler(this);
        operateDialog = DialogUtil.createProgressDialog(this, "正在抢单，请稍等...", false);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        // FULL_WAKE_LOCK keeps the screen at full brightness while it is held, so offers stay
        // visible and can be heard.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  
        timeRunnable = new TimeRunnable();
        
        initView();
        
        initLoc();
        
        initLtv();
        
        initData();
        
        initPop();
        
        
        // Pivot values of 0.5 relative to the parent make one turn take 3000 ms at constant speed
        // around that centre.
        ani = new RotateAnimation(
				0.0f, 360, Animation.RELATIVE_TO_PARENT, 0.5f,
	            Animation.RELATIVE_TO_PARENT, 0.5f);  
	    ani.setDuration(3000);  
	    ani.setInterpolator(new LinearInterpolator());    
	    ani.setRepeatCount(Animation.INFINITE);    //循环旋转 
	    
	    // 初始化个推
	    PushManager.getInstance().initialize(this.getApplicationContext());
	    
	    // 获取听单状态
	    new GrabOneStatusThread(mHandler, HANDLER_MSG_IS_GRAB_ONE).start();

        // Only a checked user loads the first page here. Later pulls from the list are not gated
        // by this check.
        if(GrabOneApp.userInfo.isCheck()){
            startGetOrderListThread(true);
        }
        
    }
    /**
     * setContentView has to run before the findViewById calls. The cancel button stays hidden
     * until listening starts.
     */
    private void initView(){
    	setContentView(R.layout.atv_main);
    	menuIgb = (ImageButton) findViewById(R.id.menuIgb);
    	orderLtv = (XListView) findViewById(R.id.orderLtv);
    	grabOneLayout = (RelativeLayout) findViewById(R.id.grabOneLayout);
    	grabOneBgIgv = (ImageView) findViewById(R.id.grabOneBgIgv);
    	grabOneBtn = (Button) findViewById(R.id.grabOneBtn);
    	cancelBtn = (Button) findViewById(R.id.cancelBtn);
    	menuIgb.setOnClickListener(this);
    	grabOneBtn.setOnClickListener(this);
    	cancelBtn.setOnClickListener(this);
    	cancelBtn.setVisibility(View.GONE);
    	checkLayout = (RelativeLayout) findViewById(R.id.checkLayout);
    	checkTxt = (TextView) findViewById(R.id.checkTxt);
    	checkTxt.setOnClickListener(this);
    	
    }
    
    /**
     * The adapter holds the same orderList instance, so the handler changes the list in place and
     * calls notifyDataSetChanged.
     */
    private void initLtv(){
    	orderAdp = new MainOrderListLtvAdp(MainActivity.this, orderList);
		orderLtv.setPullRefreshEnable(true);
		orderLtv.setPullLoadEnable(true);
		orderLtv.setAdapter(orderAdp);
		orderLtv.setFootHide();
		orderLtv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.LogD("被点击的position:"+position+" "+orderList.size());
				// Position p reads orderList.get(p-1), and p > 1 skips index 0, which holds the
				// placeholder. For example, position 2 opens orderList[1], the first real order,
				// and only if its status is 11.
				if(position > 1 && position <= orderList.size() &&orderList.get(position-1).getOrderStatus() == 11){
					Intent intent = new Intent(MainActivity.this, OrderDetailActivity.class);
					intent.putExtra("order_info", orderList.get(position-1));
					startActivity(intent);
				}
			}
		});
		orderLtv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
					startGetOrderListThread(true);
			}
			@Override
			public void onLoadMore() {
					startGetOrderListThread(false);
			}
		});
    }
    /**
     * While a request is running, refresh and load-more calls are dropped, not queued. A refresh
     * resets the cursor to 0. Load-more uses the last order's id, but keeps the previous startId
     * when the list holds only the placeholder.
     */
    private void startGetOrderListThread(boolean isRefresh){
		if(!isLoading){
			if(isRefresh){
				startId = 0;
			}else{
				if(orderList.size() > 1)
				startId = orderList.get(orderList.size()-1).getId();
			}
			isLoading = true;
			new GetOrderListThread(mHandler, HANDLER_MSG_GET_ORDER_LIST, pageSize, startId).start();
		}
    }
    /**
     * Ends both the pull-to-refresh and the load-more indicators after each list response.
     */
    private void onLoad() {
		orderLtv.stopRefresh();
		orderLtv.stopLoadMore();
		orderLtv.setRefreshTime("刚刚");
	}
    
    /**
     * Requests continuous high-accuracy fixes with addresses every 2000 ms, with mock locations
     * refused. Each fix goes to aMapLocationListener until onDestroy stops the client.
     */
    private void initLoc(){
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(aMapLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }
    
    /**
     * 初始化数据
     */
    private void initData(){
        
        if(GrabOneApp.userInfo.isCheck()){ // 已审核
        	checkLayout.setVisibility(View.GONE);
        	grabOneLayout.setVisibility(View.VISIBLE);
        	// The listening indicator is hidden in both branches. The status message and the start
        	// or stop handlers show it again.
        	grabOneBgIgv.setVisibility(View.GONE);
        	grabOneBtn.setVisibility(View.VISIBLE);
        	checkTxt.setOnClickListener(null);
        }else{ // 未审核
        	checkLayout.setVisibility(View.VISIBLE);
        	grabOneLayout.setVisibility(View.VISIBLE);
        	grabOneBgIgv.setVisibility(View.GONE);
        	grabOneBtn.setVisibility(View.GONE);
        	checkTxt.setOnClickListener(this);
        }
    }
    
    /**
     * A grab tap shows the wait dialog and starts GrabOneThread with the current offer's order id,
     * and the result comes back as HANDLER_MSG_GRAB_ONE. Dismissing the popup for any reason stops
     * the voice prompt.
     */
    private void initPop(){
    	newOrderPop = new NewOrderPop(MainActivity.this, menuIgb);
    	newOrderPop.setNewOrderPopClickListener(new NewOrderPop.NewOrderPopClickListener(){
			@Override
			public void grabOneClick() {
				if(!operateDialog.isShowing()){
					operateDialog.show();
				}
				operateDialog.setMessage("正在抢单，请稍后...");
				new GrabOneThread(mHandler, HANDLER_MSG_GRAB_ONE, grabOneInfo.getOrderId()).start();
			}
    	});
    	newOrderPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				GrabOneApp.mSpeechSynthesizer.stop();
			}
		});
    }
    
    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive. A message that arrives after the activity has been collected is ignored.
     */
    static class MainHandler extends Handler{
		WeakReference<MainActivity> weakReference;
		public MainHandler(MainActivity activity){
			weakReference = new WeakReference<MainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity activity = weakReference.get();
			if(null != activity){
				switch(msg.what){
				// On success, shows the listening state: selected button, spinning background and
				// cancel button. On failure, only the server message is shown.
				case HANDLER_MSG_START_GRAB_ONE: // 开始抢单
					RequestInfo requestInfo = (RequestInfo) msg.obj;
					if(requestInfo.isSuccess()){
						activity.grabOneBtn.setSelected(true);
						activity.grabOneBgIgv.setVisibility(View.VISIBLE);
						activity.grabOneBtn.setText("听单中");
					    activity.cancelBtn.setVisibility(View.VISIBLE);
					    
					    GrabOneApp.mSpeechSynthesizer.stop();
						GrabOneApp.speak("开始接单了");
					    activity.grabOneBgIgv.startAnimation(activity.ani);
					}else{
						CustomToast.showToast(requestInfo.getMsg());
					}
					break;
				// The cancel click already reset the UI without waiting for the server, so the
				// stop result needs no handling.
				case HANDLER_MSG_STOP_GRAB_ONE: // 停止抢单
					break;
				// After a successful refresh, a checked user goes on to an order-status check
				// under the wait dialog. A failure forces the user to confirm, which clears the
				// stored login and opens LoginActivity.
				case HANDLER_MSG_GET_USER_INFO:
					RequestInfo userRequestInfo = (RequestInfo) msg.obj;
					if(userRequestInfo.isSuccess()){
						activity.initData();
						if(GrabOneApp.userInfo.isCheck()){
						    if(!activity.operateDialog.isShowing()){
								activity.operateDialog.show();
							}
							activity.operateDialog.setMessage("正在检查订单状态，请稍后...");
						    new CheckOrderStatusThread(activity.mHandler, HANDLER_MSG_CHECK_ORDER_STATUS).start();
						}
					}else{
						LogUtil.LogD("验证用户信息失败");
						new AlertDialog.Builder(activity)
				        .setMessage("请点击确认进入登录状态")
				        .setCancelable(false)
				        .setPositiveButton("确认", new DialogInterface.OnClickListener(){
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	UserInfoShared shared = new UserInfoShared();
				            	shared.clearLoginInfo(activity);
				            	Intent intent = new Intent();
				            	intent.setClass(activity, LoginActivity.class);
				            	activity.startActivity(intent);
				            	activity.finish();
				            }
				        }).show();
					}
					break;
				case HANDLER_MSG_GET_ORDER_LIST: // 刷新订单
					// Cleared before the result is checked, so a failed request does not block
					// later loads.
					activity.isLoading = false;
					activity.onLoad();
					RequestInfo listRequestInfo = (RequestInfo) msg.obj;
					if(listRequestInfo.isSuccess()){
						@SuppressWarnings("unchecked")
						List<EngineerOrderInfo> pageList = (List<EngineerOrderInfo>) listRequestInfo.getObject();
						// A load-more page that comes back empty leaves the list untouched. A
						// refresh always rebuilds it.
						if(pageList.size() > 0 || activity.startId == 0){
							// startId 0 means a refresh. The list is rebuilt with the placeholder
							// at index 0 and then the new page, also when the page is empty.
							if(activity.startId == 0){ // 刷新，需要先清除再添加
								activity.orderList.clear();
								activity.orderList.add(new EngineerOrderInfo());
								activity.orderAdp.notifyDataSetChanged();
							}
							for(EngineerOrderInfo orderInfo : pageList){
								activity.orderList.add(orderInfo);
							}
							activity.orderAdp.notifyDataSetChanged();
						}
						// Only the placeholder is left, so there are no orders and the footer is
						// hidden.
						if(activity.orderList.size() == 1){
							activity.orderLtv.setFootHide();
						}
						// A short page means the end of the list. With pageSize 20, 7 returned
						// orders call setNoMore, while exactly 20 leave load-more enabled.
						if(pageList.size() < activity.pageSize){
							activity.orderLtv.setNoMore();
						}
					}else{
						CustomToast.showToast(listRequestInfo.getMsg());
					}
					break;
				case HANDLER_MSG_GRAB_ONE:
					if(activity.operateDialog.isShowing()){ // 取消掉等待对话框
						activity.operateDialog.dismiss();
					}
					// Speech is stopped before the result is read, so whether the grab succeeded
					// or failed, the offer's prompt goes quiet.
					GrabOneApp.mSpeechSynthesizer.stop();
					RequestInfo grabRequestInfo = (RequestInfo) msg.obj;
					// msg.arg1 is read as the grabbed order's id and passed to ServingActivity as
					// order_id.
					int orderId = msg.arg1;
					if(grabRequestInfo.isSuccess()){
						if(null != activity.newOrderPop){
							activity.newOrderPop.dismiss();
						}
						GrabOneApp.mSpeechSynthesizer.stop();
						GrabOneApp.speak("抢单成功");
						Intent intent = new Intent();
						intent.putExtra("order_id", orderId);
						intent.setClass(activity, ServingActivity.class);
						activity.startActivityForResult(intent, REQUEST_MSG_SERVING_COMPLETE);
					}else{
						CustomToast.showToast(grabRequestInfo.getMsg());
					}
					break;
				case HANDLER_MSG_BROAD_BAIDU_DATA:
					String baiDuDataJson = (String) msg.obj;
					activity.BDPushOperate(baiDuDataJson);
					break;
				case HANDLER_MSG_BROAD_BACK:
					break;
				// Clears the stored login and restarts at LoginActivity with is_start set, then
				// finishes this screen.
				case HANDLER_MSG_BROAD_QIUT_LOGIN:
					UserInfoShared shared = new UserInfoShared();
					shared.clearLoginInfo(activity);
					Intent intent = new Intent();
					intent.putExtra("is_start", true);
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
					break;
				// Syncs the button with the server's listening flag. A failed request leaves the
				// current UI as it is.
				case HANDLER_MSG_IS_GRAB_ONE:
					RequestInfo onLineRequestInfo = (RequestInfo) msg.obj;
					if(onLineRequestInfo.isSuccess()){
					    boolean isOnLine = (Boolean) onLineRequestInfo.getObject();
					    if(isOnLine){
							activity.grabOneBgIgv.setVisibility(View.VISIBLE);
					    	activity.grabOneBtn.setSelected(true);
							activity.grabOneBtn.setText("听单中");
						    activity.cancelBtn.setVisibility(View.VISIBLE);
						    activity.grabOneBgIgv.startAnimation(activity.ani);
					    }else{
							activity.grabOneBgIgv.setVisibility(View.GONE);
							activity.grabOneBgIgv.clearAnimation();
							activity.grabOneBtn.setSelected(false);
							activity.grabOneBtn.setText("抢单");
						    activity.cancelBtn.setVisibility(View.GONE);
					    }
					}
					break;
				case HANDLER_MSG_CHECK_ORDER_STATUS:
					if(activity.operateDialog.isShowing()){ // 取消掉等待对话框
						activity.operateDialog.dismiss();
					}
					RequestInfo statusRequestInfo = (RequestInfo) msg.obj;
					if(statusRequestInfo.isSuccess()){
						int servingOrderId = (Integer) statusRequestInfo.getObject();
						// A non-zero id means an order is already being served, so ServingActivity
						// is reopened for it. An id of 0 keeps the user on this screen.
						if(0!= servingOrderId){
							intent = new Intent();
							intent.putExtra("order_id", servingOrderId);
							intent.setClass(activity, ServingActivity.class);
							activity.startActivityForResult(intent, REQUEST_MSG_SERVING_COMPLETE);
						}
					}
					break;
				}
			}
		}
    }
    
    /**
     * 百度推送的数据操作
     * @param baiDuDataJson
     */
    private void BDPushOperate(String baiDuDataJson){
    	BDPushConstructor constructor = new BDPushConstructor();
    	BDPushRequestInfo requestInfo = constructor.parsePushRequestInfo(baiDuDataJson);
    	if(!requestInfo.isSuccess()){
    		CustomToast.showToast(requestInfo.getMsg());
    	}else{
        	switch(requestInfo.getType()){
        	case 1:
        		grabOneInfo = (GrabOneInfo) requestInfo.getObject();
        		if(null == newOrderPop){
        			initPop();
        		}
        		// An offer that arrives while the popup is showing still replaces grabOneInfo, but
        		// it does not restart the voice or the countdown.
        		if(!newOrderPop.isShowing()){
        			GrabOneApp.speak(grabOneInfo.getVoice());
        			newOrderPop.showAndSetData(grabOneInfo);
        			mWaitTime = 30;
        			// The old countdown is removed before posting, so only one TimeRunnable is
        			// queued at a time.
        			mHandler.removeCallbacks(timeRunnable);
        			mHandler.postDelayed(timeRunnable, 1000);
        		}
        		break;
        	case 4:
            	// This assumes initPop has already run, as onCreate does, since newOrderPop is
            	// used without a null check here.
            	if(newOrderPop.isShowing()){
            		newOrderPop.dismiss();
            	}
        		GrabOneApp.mSpeechSynthesizer.stop();
        		break;
        	}
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menuIgb:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, UserInfoActivity.class);
			startActivityForResult(intent, REQUEST_MSG_USER_INFO);
			break;
		case R.id.grabOneBtn:
			// A tap while listening does nothing, and listening can only start once at least one
			// location fix has been stored.
			if(!grabOneBtn.isSelected()){
				if(null != GrabOneApp.aMapLocation){
					new StartGrabOneThread(mHandler, HANDLER_MSG_START_GRAB_ONE).start();
				}else{
					CustomToast.showToast("请等待定位成功后再开始接单");
				}
			}
			break;
		case R.id.cancelBtn:
			// The idle state is shown right away, before StopGrabOneThread replies.
			grabOneBgIgv.setVisibility(View.GONE);
			grabOneBgIgv.clearAnimation();
			grabOneBtn.setSelected(false);
			grabOneBtn.setText("抢单");
		    cancelBtn.setVisibility(View.GONE);
		    new StopGrabOneThread(mHandler, HANDLER_MSG_STOP_GRAB_ONE).start();
		    GrabOneApp.mSpeechSynthesizer.stop();
		    GrabOneApp.speak("停止接单了");
			break;
		case R.id.checkTxt:
			intent = new Intent();
			intent.setClass(MainActivity.this, ExamineActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Back opens a confirmation and returns true, so the default back action never runs.
	 * Confirming finishes the activity. The menu key is consumed with no action.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
            new AlertDialog.Builder(this)
			.setTitle("您确定要退出吗？")
			.setMessage("退出后将接收不到新的消息推送")
			.setPositiveButton("确认", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
        	return true;
        } else {   
            return super.onKeyDown(keyCode, event);   
        }   
        return true;   
    } 
    
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        LogUtil.LogD("接收到返回："+requestCode+"  "+resultCode);
        // A RESULT_OK from ServingActivity expects data with is_stop. True shows the idle state,
        // false shows the listening state again.
        if(requestCode == REQUEST_MSG_SERVING_COMPLETE && resultCode == RESULT_OK){
        		boolean isStop = data.getBooleanExtra("is_stop", false);
        		if(isStop){
        			grabOneBgIgv.setVisibility(View.GONE);
        			grabOneBgIgv.clearAnimation();
        			grabOneBtn.setSelected(false);
        			grabOneBtn.setText("抢单");
        		    cancelBtn.setVisibility(View.GONE);
        		}else{
        			grabOneBgIgv.setVisibility(View.VISIBLE);
    		    	grabOneBtn.setSelected(true);
    				grabOneBtn.setText("听单中");
    			    cancelBtn.setVisibility(View.VISIBLE);
    			    grabOneBgIgv.startAnimation(ani);
        		}
        }else if(requestCode == REQUEST_MSG_SERVING_COMPLETE && resultCode == ServingBeforeActivity.RESULT_MSG_STOP_WORK){
        	LogUtil.LogD("接收到停止工作");
        	finish();
        }else if(requestCode == REQUEST_MSG_USER_INFO && resultCode == RESULT_OK){
        	Intent intent = new Intent();
        	intent.setClass(MainActivity.this, LoginActivity.class);
        	startActivity(intent);
        	finish();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Push and quit broadcasts are only received while the activity is in the foreground.
    	mBroadManager.registerReceiver(mReceiver, mFilter);
    	wakeLock.acquire(); 
    	// User info is fetched again on every resume, which in turn rechecks review status and any
    	// order in service.
    	new GetUserInfoThread(mHandler, HANDLER_MSG_GET_USER_INFO).start();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with the registration and acquire in onResume, so each pause undoes exactly one
    	// resume.
    	mBroadManager.unregisterReceiver(mReceiver);
    	wakeLock.release();  
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The continuous location started in onCreate ends with this screen.
    	mLocationClient.stopLocation();
    	mLocationClient.onDestroy();
    }
    
    /**
     * Forwards both actions into mHandler so they are processed in order with the thread results.
     * Push data travels as the raw JSON string in the data extra.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BROADCAST_MSG_BACK_QUIT_APP)){
				Message msg = new Message();
				msg.what = HANDLER_MSG_BROAD_BACK;
				mHandler.sendMessage(msg);
			}else if(intent.getAction().equals("com.ks.grabone.engineer.broadcast.baidu.push.data")){
				String baiDuDataJson = intent.getStringExtra("data");
				Message msg = new Message();
				msg.what = HANDLER_MSG_BROAD_BAIDU_DATA;
				msg.obj = baiDuDataJson;
				mHandler.sendMessage(msg);
			}
		}
		
	};
	
	/**
     * 高德地图定位结果回调
     */
	private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null ) {
				// Error code 0 is a successful fix. On any other code, GrabOneApp.aMapLocation
				// keeps the last good fix, or stays null until the first one arrives.
				if (location.getErrorCode() == 0) {
					// These getter results are discarded. Only the stored location object below is
					// used.
					location.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
					location.getLatitude();// 获取纬度
					location.getLongitude();// 获取经度
					location.getAccuracy();// 获取精度信息
					location.getAddress();// 地址，如果option中设置isNeedAddress为false，则没有此结果
					location.getCountry();// 国家信息
					location.getProvince();// 省信息
					location.getCity();// 城市信息
					location.getDistrict();// 城区信息
					location.getStreet();// 街道信息
					location.getStreetNum();// 街道门牌号信息
					
					// Stored in the app-wide field that the grab button checks before it starts
					// listening.
					GrabOneApp.aMapLocation = location;
					
					Intent intent = new Intent();
		            intent.setAction(MainActivity.BROADCAST_MSG_BAIDU_LOCATION_DATA);
					mBroadManager.sendBroadcast(intent);
					
				}
			}
		}
	};
}
