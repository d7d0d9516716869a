/*
 * Shows orders in a paged pull-to-refresh list and opens OrderDetailActivity for a tapped row.
 * GetCompleteOrderListThread fetches each page, and OrderListHandler receives its result as a
 * RequestInfo and adds that page to orderList, which the adapter shares. startId carries the
 * paging position: 0 marks a refresh that replaces the list, and any other value is the id of the
 * last loaded order. isLoading allows one fetch at a time; it is set before the thread starts and
 * cleared when the thread's message arrives.
 */
package com.ks.grabone.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.adapter.OrderLtvAdp;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.thread.GetCompleteOrderListThread;
import com.ks.grabone.engineer.utils.CustomToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.com.cctest.view.XListView;

public class OrderListActivity extends BaseActivity implements View.OnClickListener{

    
    private static final int HANDLER_MSG_GET_COMPLETE_ORDER_LIST = 1;
    
    private ImageButton backIgb;
    private XListView orderLtv;
    private OrderLtvAdp orderAdp;
    /**
     * The adapter is given this same list instance, so the handler changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<EngineerOrderInfo> orderList = new ArrayList<EngineerOrderInfo>();
    private OrderListHandler mHandler;
    
    private int startId = 0;
    /**
     * Page size sent with each request; a reply shorter than this marks the end of the data.
     */
    private int pageSize = 20;
    private boolean isLoading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created on the UI thread in onCreate, so handleMessage runs there and can
        // touch views and fields without locking.
        mHandler = new OrderListHandler(this);
        initView();
        initLtv();
    }

    
    private void initView(){
        setContentView(R.layout.atv_order_list);
        backIgb = (ImageButton) findViewById(R.id.backIgb);
        orderLtv = (XListView) findViewById(R.id.orderLtv);
        
        backIgb.setOnClickListener(this);
    }
    
    
    private void initLtv(){
        orderAdp = new OrderLtvAdp(this, orderList);
        orderLtv.setAdapter(orderAdp);
        
        orderLtv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Position 0 (the list's header) and anything past the list size are ignored.
                // Position p opens entry p - 1, so position 1 opens the first order.
                if(position < 1 || position > orderList.size()){
                    return ;
                }
                Intent intent = new Intent();
                intent.putExtra(OrderDetailActivity.ORDER_INFO, orderList.get(position - 1));
                intent.setClass(OrderListActivity.this, OrderDetailActivity.class);
                startActivity(intent);
            }
        });
        
        orderLtv.setXListViewListener(new XListView.IXListViewListener(){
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
    
    private void startGetOrderListThread(boolean isRefresh){
        // A request made while another is in flight is dropped, for example a pull-to-refresh
        // during load-more; both indicators then stop when the first fetch answers.
        if(isLoading){
            return ;
        }
        if(isRefresh){
            startId = 0;
        }else{
            // With 0 or 1 loaded orders, startId keeps its previous value. After a refresh that
            // value is 0, so a load-more then repeats the first page and the handler treats the
            // reply as a refresh.
            if(orderList.size() > 1){
                startId = orderList.get(orderList.size() - 1).getId();
            }
        }
        isLoading = true;
        new GetCompleteOrderListThread(mHandler, HANDLER_MSG_GET_COMPLETE_ORDER_LIST, pageSize, startId).start();
    }
    
    /**
     * The handler calls this for every reply, success or failure, to end both the refresh and
     * load-more indicators and set the refresh-time text.
     */
    private void onLoad(){
        orderLtv.stopRefresh();
        orderLtv.stopLoadMore();
        orderLtv.setRefreshTime("刚刚");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backIgb:
            finish();
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Loads the first page again, so rows already loaded by load-more are not appended twice.
        startGetOrderListThread(true);
    }
    
    
    
    private class OrderListHandler extends Handler{
        
        private WeakReference<OrderListActivity> weakReference;
        
        public OrderListHandler(OrderListActivity activity){
            weakReference = new WeakReference<OrderListActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OrderListActivity activity = weakReference.get();
            if(activity == null){
                return ;
            }
            switch (msg.what) {
            case HANDLER_MSG_GET_COMPLETE_ORDER_LIST:
                activity.isLoading = false;
                activity.onLoad();
                RequestInfo requestInfo = (RequestInfo) msg.obj;
                if(requestInfo.isSuccess()){
                    List<EngineerOrderInfo> orderInfos = (List<EngineerOrderInfo>) requestInfo.getObject();
                    if(orderInfos.size() > 0) {
                        // startId 0 means this reply answers a refresh, so the old rows are
                        // replaced; otherwise the page is appended after the last order. An empty
                        // page leaves orderList unchanged, even on a refresh.
                        if(activity.startId == 0){
                            activity.orderList.clear();
                        }
                        for (EngineerOrderInfo orderInfo : orderInfos) {
                            activity.orderList.add(orderInfo);
                        }
                        activity.orderAdp.notifyDataSetChanged();
                    }
                    // When exactly one order is loaded, the footer is hidden.
                    if(activity.orderList.size() == 1){
                        activity.orderLtv.setFootHide();
                    }
                    // With pageSize 20, for example, a reply of 7 orders or an empty reply
                    // switches the footer to its no-more state.
                    if(orderInfos.size() < activity.pageSize){
                        activity.orderLtv.setNoMore();
                    }
                }else{
                    // On failure the list stays as it was, and the request's message is shown in a
                    // toast.
                    CustomToast.showToast(requestInfo.getMsg());
                }
                break;

            default:
                break;
            }
        }
           
    }
    
    
}
