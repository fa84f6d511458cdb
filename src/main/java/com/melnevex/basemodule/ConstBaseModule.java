/*
 * Holds the shared-preferences key names used by the network classes. They store the device token
 * and its lifetime, the addresses sent in the server config, the APK download address and the
 * debug flag.
 */
package com.melnevex.basemodule;

public class ConstBaseModule {
    //-----SharedPreferences-----
    public static final String SHARED_PREFERENCES_DEVICE_TOKEN = "DEVICE_TOKEN";//设备token
    /**
     * NetGetToken stores this as text made from the integer expiresIn value, with "0" when the
     * field is absent.
     */
    public static final String SHARED_PREFERENCES_DEVICE_TOKEN_EXPIRES_IN = "DEVICE_TOKEN_EXPIRES_IN";//设备token有效期

    /**
     * This key and the next two override the defaults in ConstService when NetGetToken,
     * NetGetConfig and NetAppUpgrade build their request URLs. They are filled from the config
     * response.
     */
    public static final String SHARED_PREFERENCES_GET_TOKEN_URL = "GET_TOKEN_URL";//获取设备token地址
    public static final String SHARED_PREFERENCES_GET_CONFIG_URL = "GET_CONFIG_URL";//获取配置地址
    public static final String SHARED_PREFERENCES_UPDATE_VERSION_URL = "UPDATE_VERSION_URL";//检查APP更新地址
    public static final String SHARED_PREFERENCES_GET_SMS_PWD = "GET_SMS_PWD";//发送短信动态密码地址
    public static final String SHARED_PREFERENCES_IVR_ON = "IVR_ON";//音频通话在线地址
    public static final String SHARED_PREFERENCES_IVR_CALL = "IVR_CALL";//音频通话呼叫地址
    public static final String SHARED_PREFERENCES_KEFU_ON = "KEFU_ON";//网络通话在线地址
    public static final String SHARED_PREFERENCES_KEFU_CALL = "KEFU_CALL";//网络通话呼叫地址
    public static final String SHARED_PREFERENCES_BASE_URL = "BASE_URL";//API请求地址
    public static final String SHARED_PREFERENCES_BASE_URL_2 = "BASE_URL_2";//API2请求地址
    public static final String SHARED_PREFERENCES_SOCKET_URL = "SOCKET_URL";//Socket指令地址
    public static final String SHARED_PREFERENCES_CMS_URL = "CMS_URL";//CMS地址
    /**
     * NetAppUpgrade writes this when it finds a newer version. It is removed each time
     * ApplicationBaseModule is constructed.
     */
    public static final String SHARED_PREFERENCES_DOWNLOAD_APK_URL = "DOWNLOAD_APK_URL";//下载APK文件的地址
    /**
     * Saved as the raw string from the config response, and removed when that field is empty.
     */
    public static final String SHARED_PREFERENCES_IS_DEBUG = "IS_DEBUG";//调试模式

}
