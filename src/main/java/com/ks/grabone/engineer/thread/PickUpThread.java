/*
 * Requests pickup details for one order and posts them to the caller's Handler. run sends the
 * token and the order number. On success, parsePickUp copies the carry code, QR code and customer
 * phone from infor into a PickUpInfo. The message carries msgWhat and a RequestInfo whose object
 * is that PickUpInfo.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.PickUpInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PickUpThread extends Thread{

    private String PICK_UP_URL = "http://203.0.113.1:8082/api/Techie/filltool";

    /**
     * Order identifier, kept as a String and sent under the key orderid.
     */
    private String orderNO;

    private Handler mHandler;

    private int msgWhat;

    public PickUpThread(Handler handler, int msgWhat, String orderNO) {
        this.mHandler = handler;
        this.msgWhat = msgWhat;
        this.orderNO = orderNO;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        // The token comes from shared app state, which must be set before start.
        paramsMap.put("token", GrabOneApp.userInfo.getToken());
        paramsMap.put("orderid", orderNO);

        LogUtil.LogD("取货向服务端发送的数据："
                + "   orderid:" + orderNO);

        String result = HttpConnUtil.doPost(PICK_UP_URL, paramsMap);
        LogUtil.LogD("取货服务端返回的数据：" + result);

        Message message = new Message();
        message.what = msgWhat;
        message.obj = parsePickUp(result);

        mHandler.sendMessage(message);
    }

    private RequestInfo parsePickUp(String result) {
        RequestInfo requestInfo = new RequestInfo();
        // Created up front so obj holds a PickUpInfo after both branches, empty when the request
        // or parse fails.
        PickUpInfo pickUpInfo = new PickUpInfo();

        // A null, empty or "ERROR" reply skips parsing and gives success false with the fixed
        // failure message.
        if (result == null || result.equals("") || result.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);

                requestInfo.setSuccess(jsonObject.getBoolean("success"));
                requestInfo.setMsg(jsonObject.getString("msg"));

                if (requestInfo.isSuccess()) {
                    JSONObject inforObject = jsonObject.getJSONObject("infor");
                    // The three reads run in order, so a missing key stops there. For example, if
                    // carry_qrcode is absent, the code is already set but the QR code and phone
                    // are not, and the catch marks the request failed.
                    pickUpInfo.setCode(inforObject.getString("carry_code"));
                    pickUpInfo.setQrCode(inforObject.getString("carry_qrcode"));
                    pickUpInfo.setPhone(inforObject.getString("customertel"));
                }

            } catch (JSONException e) {
                LogUtil.LogE("解析取货服务端返回的数据错误：" + e.toString());
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误：" + e.toString());
                e.printStackTrace();
            }
        }

        requestInfo.setObject(pickUpInfo);

        return requestInfo;
    }

}
