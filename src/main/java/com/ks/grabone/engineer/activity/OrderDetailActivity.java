/*
 * Shows a single order read-only. onCreate takes the EngineerOrderInfo passed under ORDER_INFO and
 * closes the screen if it is absent. initView then binds the layout views, and initData copies the
 * order's fields into them. initView must run before initData, because initData writes to the
 * views that initView looks up. The back button only finishes the activity.
 */
package com.ks.grabone.engineer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.utils.LogUtil;

public class OrderDetailActivity extends BaseActivity {

    /**
     * This is the extra key callers use to pass the order; the value must be a Serializable
     * EngineerOrderInfo, as OrderListActivity supplies it.
     */
    public static final String ORDER_INFO = "order_info";
    private static final int HANDLER_MSG_ORDER_DETAILS = 1;

    private ImageButton backIgb;
    private ImageView iconIgv;
    private TextView nicknameTxt;
    private TextView orderCountTxt;
    private TextView licensePlateTxt;
    private TextView phoneTxt;
    private TextView isPayTxt;
    private TextView moneyTxt;
    private TextView servingNameTxt;
    private TextView servingMoneyTxt;
    private LinearLayout tipLay;
    private TextView tipPriceTxt;
    
    private EngineerOrderInfo orderInfo;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderInfo = (EngineerOrderInfo) getIntent().getSerializableExtra(ORDER_INFO);
        // Without an order there is nothing to show, so the activity logs and finishes before any
        // content view is set. The return keeps initView and initData from running on a null
        // order.
        if(orderInfo == null){
            LogUtil.LogE("订单详情获取到的orderinfo为null");
            finish();
            return;
        }
        initView();
        initData();
    }

    
    private void initView(){
        setContentView(R.layout.atv_order_detail);
        backIgb = (ImageButton) findViewById(R.id.backIgb);
        iconIgv = (ImageView) findViewById(R.id.iconIgv);
        nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);
        orderCountTxt = (TextView) findViewById(R.id.orderCountTxt);
        licensePlateTxt = (TextView) findViewById(R.id.licensePlateTxt);
        phoneTxt = (TextView) findViewById(R.id.phoneTxt);
        isPayTxt = (TextView) findViewById(R.id.isPayTxt);
        moneyTxt = (TextView) findViewById(R.id.moneyTxt);
        servingNameTxt = (TextView) findViewById(R.id.servingNameTxt);
        // The view with id orderPriceTxt is held as servingMoneyTxt; in initData it and moneyTxt
        // both receive the order price.
        servingMoneyTxt = (TextView) findViewById(R.id.orderPriceTxt);
        tipLay = (LinearLayout) findViewById(R.id.tipLay);
        tipPriceTxt = (TextView) findViewById(R.id.tipPriceTxt);
        
        backIgb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                OrderDetailActivity.this.finish();
            }
        });
    }
    
    private void initData(){
        UserInfo.setUserIconByPicName(iconIgv, orderInfo.getIconUrl());
        nicknameTxt.setText(orderInfo.getNickname());
        // Counts and prices are shown as the raw value followed by a unit suffix; for example, an
        // order count of 12 is displayed as 12 with the suffix appended.
        orderCountTxt.setText(orderInfo.getOrderCount() + "单");
        licensePlateTxt.setText(orderInfo.getLicensePlate());
        phoneTxt.setText(orderInfo.getPhone());
        moneyTxt.setText(orderInfo.getOrderPrice() + "元");
        servingNameTxt.setText(orderInfo.getCarType());
        servingMoneyTxt.setText(orderInfo.getOrderPrice() + "元");
        // When the order has no tip, the tip row is set to GONE rather than left empty, so its
        // space disappears from the layout.
        if(orderInfo.isTip()){
            tipLay.setVisibility(View.VISIBLE);
            tipPriceTxt.setText(orderInfo.getTipPrice() + "元");
        }else{
            tipLay.setVisibility(View.GONE);
        }
    }
    
    
}
