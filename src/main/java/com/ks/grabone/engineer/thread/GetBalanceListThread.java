/*
 * Background thread that fetches the engineer's income and expense records. It posts the token,
 * parses the JSON array under infor into BalanceInfo objects, and sends the RequestInfo to the
 * caller's Handler tagged with msgWhat. The result's object is always a List of BalanceInfo,
 * possibly empty, so the receiver can cast and iterate it without a null check.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.BalanceInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收支记录列表
 */
public class GetBalanceListThread extends Thread {

    private final String GET_BALANCE_LIST_URL = "http://203.0.113.10:8082/api/techie/income";

    private Handler handler;
    private int msgWhat; // 发送消息的标志

    public GetBalanceListThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> map = new HashMap<>();
        // The token comes from the shared user object at run time; an empty or stale token is sent
        // as it is.
        map.put("token", GrabOneApp.userInfo.getToken());

        String result = HttpConnUtil.doPost(GET_BALANCE_LIST_URL, map);
        LogUtil.LogD("获取技师收支列表服务端返回的数据：" + result);
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = parseBalanceList(result);
        handler.sendMessage(msg);
    }

    /**
     * 将获取技师收支列表信息解析
     */
    private RequestInfo parseBalanceList(String result) {

        RequestInfo requestInfo = new RequestInfo();

        // The list is created up front and attached on every path, including failures.
        List<BalanceInfo> balanceInfos = new ArrayList<>();

        if (result == null || result.equals("") || result.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        } else {
            try {
                JSONObject object = new JSONObject(result);
                requestInfo.setSuccess(object.getBoolean("success"));
                requestInfo.setMsg(object.getString("msg"));
                if (requestInfo.isSuccess()) {
                    JSONArray datas = object.getJSONArray("infor");
                    // Each entry must hold incomeType, amount and createTime. amount stays a
                    // string and createTime is read as a long.
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject data = datas.getJSONObject(i);
                        BalanceInfo balanceInfo = new BalanceInfo();
                        balanceInfo.setIncomeType(data.getString("incomeType"));
                        balanceInfo.setAmount(data.getString("amount"));
                        balanceInfo.setCreateTime(data.getLong("createTime"));
                        balanceInfos.add(balanceInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误："+e.toString());
            }
        }
        // The handler gets the list even when success is false, so callers should check isSuccess
        // before trusting its contents.
        requestInfo.setObject(balanceInfos);
        return requestInfo;
    }
}
