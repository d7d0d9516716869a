/*
 * Performs a wallet withdrawal request on a background thread and reports the outcome to the
 * caller's Handler. run() sends the card number, amount and the session token from
 * GrabOneApp.userInfo to HttpConnUtil.doPost, then passes the raw response to parseWithWrap.
 * parseWithWrap turns it into a RequestInfo, and on success it also stores the returned balance
 * through UserInfoShared. That result is posted as a Message tagged with msgWhat, so one Handler
 * can tell it apart from other requests.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提现
 */
public class WithWrapThread extends Thread {
    /**
     * 请求接口地址
     */
    private final String WITH_WRAP_URL = "http://203.0.113.10:8082/api/techie/withdraw";
    /**
     * cardno：银行卡
     * amount：提现金额
     */
    private String bankCard, money;
    private Handler handler;
    private int msgWhat;

    public WithWrapThread(Handler handler, int msgWhat, String bankCard, String money) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.bankCard = bankCard;
        this.money = money;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardno", bankCard);
        map.put("amount", money);
        map.put("token", GrabOneApp.userInfo.getToken());

        LogUtil.LogD("提现获取到的数据：   cardno：" + bankCard + "   amount：" + money);
        String result = HttpConnUtil.doPost(WITH_WRAP_URL, map);
        LogUtil.LogD("提现服务端返回的数据：" + result);
        Message msg = new Message();
        msg.what = msgWhat;
        // Parsing runs on this worker thread, so the stored balance is already updated when the
        // Handler receives the message.
        msg.obj = parseWithWrap(result);
        handler.sendMessage(msg);
    }

    /**
     * 解析提交可提现返回结果
     *
     * @param result 被解析的String类型数据
     * @return
     */
    private RequestInfo parseWithWrap(String result) {
        RequestInfo requestInfo = new RequestInfo();
        // A null, empty or "ERROR" response skips JSON parsing entirely and yields success=false
        // with a fixed failure message.
        if (result != null && !result.equals("") && !result.equals("ERROR")) {
            JSONObject object;
            try {
                object = new JSONObject(result);
                requestInfo.setSuccess(object.getBoolean("success"));
                requestInfo.setMsg(object.getString("msg"));
                if (requestInfo.isSuccess()) {
                    // Only a successful reply is read for "infor.balance". A missing key throws
                    // JSONException, and the catch block then turns the result into a failure even
                    // though "success" was true.
                    object = object.getJSONObject("infor");
                    float overage = (float) object.getDouble("balance");
                    //更新钱包余额
                    UserInfoShared shared = new UserInfoShared();
                    shared.setOverage(overage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.LogE("解析提现返回的数据失败：" + e.toString());
                // This overrides any success flag already set from the response, so a partly
                // parsed reply is always reported as failed.
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误：" + e.toString());
            }
        } else {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        }
        return requestInfo;
    }
}
