/*
 * Uploads the given client id to the server under the deviceid key, together with the user's
 * token. The reply is only logged and no Handler is notified, so the caller cannot tell whether
 * the upload succeeded.
 */
package com.ks.grabone.engineer.thread;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

/**
 * 提交clientId（作为deviceid上传）
 */
public class SubmitClientIdThread extends Thread {

    private final String SUBMIT_CLIENT_ID_URL = "http://203.0.113.10:8082/api/techie/device";

    private String clientId;

    public SubmitClientIdThread(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceid", clientId);
        params.put("token", GrabOneApp.userInfo.getToken());
        LogUtil.LogD("上传clientId向服务端发送的参数：  deviceid："+clientId);
        String response = HttpConnUtil.doPost(SUBMIT_CLIENT_ID_URL, params);
        // The response goes only to the debug log and is then dropped.
        LogUtil.LogD("上传clientId服务端返回参数：" + response);
    }
}
