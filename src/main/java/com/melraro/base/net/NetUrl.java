/*
 * Builds the HTTP base address and the WebSocket address, picking the test or online host from
 * MyApplication.isDebug.
 */
package com.melraro.base.net;

import com.melraro.base.ui.activity.MyApplication;

/**
 * 保存访问URL
 */

public class NetUrl {
    private static final String ONLINE_HOST = "wap.example/";
    private static final String TEST_HOST = "192.168.1.202:8081/";

    public static String getHost() {
        return MyApplication.isDebug ? "http://" + TEST_HOST : "http://" + ONLINE_HOST;
    }

    public static String getWebSocketUrl(String ticket){
        return MyApplication.isDebug ? "ws://" + TEST_HOST +"?ticket="+ticket : "ws://" + ONLINE_HOST +"?ticket="+ticket;
    }



}
