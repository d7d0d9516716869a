/*
 * Background thread that requests one page of available orders. It has the same shape as the
 * completed-order fetch but uses the order-list endpoint and logs the paging values it sends. The
 * token, page size and start id are posted, and the reply is parsed by
 * OrderConstructor.parseOrderList. The result is sent to the caller's Handler under msgWhat.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.request.OrderConstructor;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取订单列表
 */
public class GetOrderListThread extends Thread {

    private final String GET_ORDER_LIST_URL = "http://203.0.113.10:8082/api/techie/orderlist";

    private Handler handler;
    private int msgWhat; // 发送消息的标志
    private int pageSize; // 数据量
    private int startId; // 起始id

    public GetOrderListThread(Handler handler, int msgWhat, int pageSize, int startId) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.pageSize = pageSize;
        this.startId = startId;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", GrabOneApp.userInfo.getToken());
        map.put("pagesize", pageSize);
        map.put("startid", startId);
        // Only the paging values are logged; the token is left out of the log.
        LogUtil.LogD("获取订单列表向服务端发送的数据："+" pagesize:"+pageSize+"  startid:"+startId);
        String result = HttpConnUtil.doPost(GET_ORDER_LIST_URL, map);
        LogUtil.LogD("获取订单列表服务端返回的数据："+result);
        Message msg = new Message();
        msg.what = msgWhat;
        // The parse result is forwarded as it is, so the receiver depends on what parseOrderList
        // returns on error.
        msg.obj = OrderConstructor.parseOrderList(result);
        handler.sendMessage(msg);
    }
}
