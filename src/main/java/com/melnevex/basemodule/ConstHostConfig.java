/*
 * Holds the hosts from which ConstService builds its default request URLs. HOST is changeable and
 * is replaced at startup.
 */
package com.melnevex.basemodule;

public class ConstHostConfig {
    /** 主机地址（正式） */
    public static String HOST="http://api.m.service-one.example";

    /** 主机地址-Portal（正式），应用更新需要用到 */
    public static String HOST_PORTAL="http://admin.portal-one.example";

}
