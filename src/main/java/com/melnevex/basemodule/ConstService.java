/*
 * Builds the default token, config and update URLs by adding REST paths to the two hosts. A URL
 * stored in shared preferences takes precedence over these.
 */
package com.melnevex.basemodule;

public class ConstService {

    /**
     * Fixed when the class initializes, so later changes to ConstHostConfig.HOST do not reach
     * these URLs.
     */
    private static String MELNEVEX_SERVICE=ConstHostConfig.HOST +"/app-service/service/rest";
    private static String PORTAL=ConstHostConfig.HOST_PORTAL +"/portal/service/rest";

    /** 1、身份验证>获取设备凭证 */
    public static String POST_GET_TOKEN=MELNEVEX_SERVICE+"/util.Token/collection/getToken";
    /** 2、信息>获取配置信息 */
    public static String POST_GET_CONFIG=MELNEVEX_SERVICE+"/app.Parameter/collection/getConfig";
    /** 3、APP更新>获取更新版本 */
    public static String POST_GET_UPDATE_VERSION=PORTAL+"/us.AppVer/collection/getUpdateVersion";

}
