/*
 * Background thread that requests one page of the engineer's completed orders. It posts the token,
 * page size and start id to the my-order endpoint and hands the raw reply to
 * OrderConstructor.parseOrderList. Whatever that returns is sent to the caller's Handler under
 * msgWhat.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.request.OrderConstructor;
import com.ks.grabone.engineer.utils.HttpConnUtil;

import java.util.HashMap;

/**
 * 获取已完成的订单列表
 */
public class GetCompleteOrderListThread extends Thread {

    private final String GET_COMPLETE_ORDER_LIST_URL = "http://203.0.113.10:8082/api/techie/myorder";

    private Handler handler;
    private int msgWhat; // 发送消息的标志
    private int pageSize; // 数据量
    private int startId; // 起始id

    public GetCompleteOrderListThread(Handler handler, int msgWhat, int pageSize, int startId) {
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
        // pageSize and startId are sent exactly as given, so the caller chooses the page by
        // passing the id to continue from.
        map.put("pagesize", pageSize);
        map.put("startid", startId);
        String result = HttpConnUtil.doPost(GET_COMPLETE_ORDER_LIST_URL, map);
        Message msg = new Message();
        msg.what = msgWhat;
        // The parsing and error handling for this reply all live in OrderConstructor; this thread
        // adds none of its own.
        msg.obj = OrderConstructor.parseOrderList(result);
        handler.sendMessage(msg);
    }
}
