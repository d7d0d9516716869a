/*
 * Starts work on an order and fetches that order's working details from the server. run posts the
 * order id and token, and parseStartWork turns the reply into a RequestInfo whose object is a
 * StartWorkInfo. The result goes to the caller's Handler under msgWhat. On success the
 * StartWorkInfo is filled from the reply's infor object. On any failure it stays as freshly built,
 * but it is still attached, so the receiver finds one on every path.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.StartWorkInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始工作   向服务端发送订单orderId，服务端返回订单信息
 */
public class StartWorkThread extends Thread {

    private Handler handler;

    private int msgWhat;

    /**
     * Sent to the server and also copied into the StartWorkInfo, because the fields read from
     * infor do not include the order id.
     */
    private int orderId;

    private final String START_WORK_URL = "http://203.0.113.10:8082/api/techie/working";


    public StartWorkThread(Handler handler, int msgWhat, int orderId) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("token", GrabOneApp.userInfo.getToken());
        LogUtil.LogD("开始工作向服务端发送的数据：  orderid:"+orderId);
        String response = HttpConnUtil.doPost(START_WORK_URL, params);
        LogUtil.LogD("开始工作服务端返回的数据：" + response);
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = parseStartWork(response);
        handler.sendMessage(msg);
    }

    /**
     * 解析开始工作返回数据
     */
    private RequestInfo parseStartWork(String response) {
        RequestInfo requestInfo = new RequestInfo();
        // Created before the empty-reply check so the early return can attach it too, rather than
        // leaving the object empty.
        StartWorkInfo startWorkInfo = new StartWorkInfo();
        if (response == null || response.equals("") || response.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
            requestInfo.setObject(startWorkInfo);
            return requestInfo;
        }
        try {
            JSONObject resultObj = new JSONObject(response);
            requestInfo.setSuccess(resultObj.getBoolean("success"));
            requestInfo.setMsg(resultObj.getString("msg"));
            // Details are read only when success is true; a false reply keeps the server's msg and
            // an unfilled StartWorkInfo.
            if (requestInfo.isSuccess()) {
                // getJSONObject and every get call below throw JSONException if a key is missing
                // or has the wrong type. One absent field stops the fill, keeps the fields already
                // set, and turns the result into a failure.
                JSONObject inforObj = resultObj.getJSONObject("infor");
                startWorkInfo.setOrderId(orderId);//订单id
                startWorkInfo.setOrderNo(inforObj.getString("orderNumber"));//订单号
                startWorkInfo.setClientId(inforObj.getInt("userid"));//客户id
                startWorkInfo.setNickname(inforObj.getString("userNick"));//客户昵称
                startWorkInfo.setIconUrl(inforObj.getString("userFace"));//客户头像地址
                startWorkInfo.setClientPhone(inforObj.getString("userPhone"));//客户手机
                startWorkInfo.setOrderCount(inforObj.getInt("techieOrder"));//累计订单数量
                startWorkInfo.setLicensePlate(inforObj.getString("carNumber"));//车牌
                startWorkInfo.setCarLocPicUrl(inforObj.getString("carAddrimg"));//车位图片地址
                startWorkInfo.setCarLat(inforObj.getDouble("latitude"));//车位纬度
                startWorkInfo.setCarLng(inforObj.getDouble("longitude"));//车位经度
                startWorkInfo.setToolLat(inforObj.getDouble("posLat"));//拿工具处纬度
                startWorkInfo.setToolLng(inforObj.getDouble("posLng"));//拿工具处经度
                startWorkInfo.setContent(inforObj.getString("automatnaddr"));//拿工具地址
                startWorkInfo.setToolCode(inforObj.getString("carryCode"));//获取工具码
                startWorkInfo.setToolBarCode(inforObj.getString("carryQrcode"));//获取工具二维码
                startWorkInfo.setWaiterPhone(inforObj.getString("customerPhone"));//服务人员电话
                // isTool is an integer flag: 0 means no tool pickup, and any other value, such as
                // 1, means a tool must be picked up.
                int isTool = inforObj.getInt("isTool");
                if (isTool == 0)
                    startWorkInfo.setTool(false);//是否捡工具
                else
                    startWorkInfo.setTool(true);//是否捡工具
                startWorkInfo.setOrderStatus(inforObj.getInt("orderStatus"));//订单状态
                startWorkInfo.setRetake(inforObj.getBoolean("isRemake"));//是否重修
                // amount is read as a string and then parsed to a double, so "128.50" becomes
                // 128.5.
                startWorkInfo.setOrderPrice(Double.valueOf(inforObj.getString("amount")));//订单价格
                startWorkInfo.setProject(inforObj.getString("carTypename"));//汽车类型
                // The six start images go into slots 0 to 5 in order: startImage1 fills slot 0 and
                // startImage6 fills slot 5.
                startWorkInfo.setPicByItem(inforObj.getString("startImage1"), 0);
                startWorkInfo.setPicByItem(inforObj.getString("startImage2"), 1);
                startWorkInfo.setPicByItem(inforObj.getString("startImage3"), 2);
                startWorkInfo.setPicByItem(inforObj.getString("startImage4"), 3);
                startWorkInfo.setPicByItem(inforObj.getString("startImage5"), 4);
                startWorkInfo.setPicByItem(inforObj.getString("startImage6"), 5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Logged at error level as well as printed, so parse failures show up in the app log.
            LogUtil.LogE("解析开始工作返回的数据错误："+e.toString());
            requestInfo.setSuccess(false);
            requestInfo.setMsg("数据错误：" + e.toString());
        }
        // Attached after the try so the object is present whether parsing succeeded, stopped
        // partway, or the server reported failure.
        requestInfo.setObject(startWorkInfo);
        return requestInfo;
    }
}
