/*
 * Shows the user's avatar, nickname, order count, total income and star rating from
 * GrabOneApp.userInfo, and opens the wallet, order list, coupon code and settings screens.
 * initData runs in onCreate and again in every onResume, so changes made on other screens show
 * when the user comes back. Settings is started for a result: when SetupActivity logs out it
 * returns RESULT_OK, and this activity passes RESULT_OK on to its own caller and finishes.
 */
package com.ks.grabone.engineer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.utils.LogUtil;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backIgb;
    private ImageView iconIgv;
    private TextView nicknameTxt;
    private ImageView star1Igv, star2Igv, star3Igv, star4Igv, star5Igv;
    private TextView numTxt, incomeTxt;
    private Button walletBtn, orderBtn, inviteCodeBtn, setupBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.atv_user_info);
        backIgb = (ImageButton) findViewById(R.id.backIgb);
        iconIgv = (ImageView) findViewById(R.id.iconIgv);
        nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);
        star1Igv = (ImageView) findViewById(R.id.star1Igv);
        star2Igv = (ImageView) findViewById(R.id.star2Igv);
        star3Igv = (ImageView) findViewById(R.id.star3Igv);
        star4Igv = (ImageView) findViewById(R.id.star4Igv);
        star5Igv = (ImageView) findViewById(R.id.star5Igv);
        numTxt = (TextView) findViewById(R.id.numTxt);
        incomeTxt = (TextView) findViewById(R.id.incomeTxt);
        walletBtn = (Button) findViewById(R.id.walletBtn);
        orderBtn = (Button) findViewById(R.id.orderBtn);
        inviteCodeBtn = (Button) findViewById(R.id.inviteCodeBtn);
        setupBtn = (Button) findViewById(R.id.setupBtn);
        backIgb.setOnClickListener(this);
        walletBtn.setOnClickListener(this);
        orderBtn.setOnClickListener(this);
        inviteCodeBtn.setOnClickListener(this);
        setupBtn.setOnClickListener(this);
    }

    private void initData() {
        UserInfo.setUserIconByPicName(iconIgv, GrabOneApp.userInfo.getIconUrl());
        nicknameTxt.setText(GrabOneApp.userInfo.getNickname());
        // The order count is shown with the suffix 单, and the total income with the label 总收益 and
        // the unit 元.
        numTxt.setText(GrabOneApp.userInfo.getOrderCount() + "单");
        incomeTxt.setText("总收益：" + GrabOneApp.userInfo.getOverage() + "元");
        // The cast drops any fractional part, so a rating of 3.7 lights three stars. Values 2 to 5
        // select that many stars from the left. Any other value, including 0, 1, negative numbers
        // or anything above 5, falls to default and selects only the first star.
        switch ((int) GrabOneApp.userInfo.getAssess()) {
        case 2:
            star1Igv.setSelected(true);
            star2Igv.setSelected(true);
            star3Igv.setSelected(false);
            star4Igv.setSelected(false);
            star5Igv.setSelected(false);
            break;
        case 3:
            star1Igv.setSelected(true);
            star2Igv.setSelected(true);
            star3Igv.setSelected(true);
            star4Igv.setSelected(false);
            star5Igv.setSelected(false);
            break;
        case 4:
            star1Igv.setSelected(true);
            star2Igv.setSelected(true);
            star3Igv.setSelected(true);
            star4Igv.setSelected(true);
            star5Igv.setSelected(false);
            break;
        case 5:
            star1Igv.setSelected(true);
            star2Igv.setSelected(true);
            star3Igv.setSelected(true);
            star4Igv.setSelected(true);
            star5Igv.setSelected(true);
            break;
        default:
            star1Igv.setSelected(true);
            star2Igv.setSelected(false);
            star3Igv.setSelected(false);
            star4Igv.setSelected(false);
            star5Igv.setSelected(false);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backIgb:
            finish();
            break;
        case R.id.walletBtn:
            Intent wallet = new Intent();
            wallet.setClass(this, MyWalletActivity.class);
            startActivity(wallet);
            break;
        case R.id.orderBtn:
            Intent order = new Intent();
            order.setClass(this, OrderListActivity.class);
            startActivity(order);
            break;
        case R.id.inviteCodeBtn:
            Intent invitecode = new Intent();
            invitecode.setClass(this, MyCouponCodeActivity.class);
            startActivity(invitecode);
            break;
        case R.id.setupBtn:
            Intent intent = new Intent();
            intent.setClass(this, SetupActivity.class);
            // Settings is started for a result, so a logout there can also close this screen (see
            // onActivityResult).
            startActivityForResult(intent, REQUEST_CODE_QUIT_LOGIN);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first display initData runs twice. After
        // that it refreshes the values each time the user returns.
        initData();
    }

    /**
     * The only request code this activity starts anything with, and the only one that
     * onActivityResult checks.
     */
    private final int REQUEST_CODE_QUIT_LOGIN = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SetupActivity returns RESULT_OK only after a logout, so that result is passed up the
        // chain and this screen closes too.
        if (requestCode == REQUEST_CODE_QUIT_LOGIN && resultCode == Activity.RESULT_OK) {
            LogUtil.LogD("接收到退出登录的信息");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
