/*
 * Requests a device token by posting the app id, secret and several device identifiers to the
 * token URL. parseResultGetToken saves the returned token and its expiresIn value in shared
 * preferences and returns the token. NetGetConfig calls getToken with its own handler and then
 * calls parseResultGetToken itself. With no handler, a default one parses code-1 results.
 */
package com.melnevex.basemodule.net;

import android.content.Context;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.model.NetResult;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsLog;
import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsNetResult;
import com.melnevex.base.utils.UtilsNetwork;
import com.melnevex.base.utils.UtilsPhoneInfo;
import com.melnevex.base.utils.UtilsSharedPreferences;
import com.melnevex.base.utils.UtilsString;
import com.melnevex.basemodule.ConstBaseModule;
import com.melnevex.basemodule.ConstService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取设备凭证
 */
public class NetGetToken {
    /**
     * The log tag is the fully qualified class name.
     */
    private final String TAG = NetGetToken.class.getName();
    private Context context;

    /**
     * 构造函数
     * @param context
     */
    public NetGetToken(Context context) {
        this.context=context;
    }

    /**
     * 获取设备凭证
     * @param appId
     * @param secret
     * @param interfacesNetGetPostResult
     */
    public void getToken(String appId, String secret, InterfacesNetGetPostResult interfacesNetGetPostResult) {
        // Without a network nothing is sent and no callback is invoked.
        if(UtilsNetwork.isNetworkAvailable(context)) {
            //获取地址
            String url=UtilsSharedPreferences.getSharedPreferences(context,ConstBaseModule.SHARED_PREFERENCES_GET_TOKEN_URL,ConstService.POST_GET_TOKEN);

            //参数
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appId", appId);
            params.put("secret", secret);
            params.put("grantType", "client");
            // deviceUUID and imei are both filled from getImei, so they carry the same value.
            params.put("deviceUUID", UtilsPhoneInfo.getImei(context));
            params.put("deviceModel", UtilsPhoneInfo.getPhoneModel());
            params.put("deviceType", "0");
            params.put("sysVersion", UtilsPhoneInfo.getVersionRelease());
            params.put("imei", UtilsPhoneInfo.getImei(context));
            params.put("imisi", UtilsPhoneInfo.getIMSI(context));
            params.put("mac", UtilsPhoneInfo.getMacAddress(context));

            // The default handler saves the token but gives it to no caller, and it ignores codes
            // other than 1.
            if (interfacesNetGetPostResult == null) {
                interfacesNetGetPostResult = new InterfacesNetGetPostResult() {
                    @Override
                    public void onPreExecuteNetGetPostV2Result() {

                    }

                    @Override
                    public void onProgressUpdateNetGetPostV2Result(Integer progress) {

                    }

                    @Override
                    public void onPostExecuteNetGetPostV2Result(String result, Object object) {
                        NetResult mNetResult = UtilsNetResult.getNetResult(result, context);
                        switch (mNetResult.getCode()) {
                            case 1:
                                //处理原始凭证
                                parseResultGetToken(mNetResult.getResult(), object);
                                break;
                            default:
                                break;
                        }
                    }
                };
            }

            NetGetPost netGetPost = new NetGetPost(context, interfacesNetGetPostResult, "getToken");
            // No header map is passed, since the token request is the one that obtains a bearer
            // token.
            netGetPost.execute(url, params, null, "POST", false, true);
        }
    }

    /**
     * 处理结果：获取凭证
     * @param result
     * @param obj
     * @return
     */
    public String parseResultGetToken(Object result, Object obj) {
        // Returned unchanged when the result is null or the cast fails.
        String token = "";
        try {
            JSONObject jsonObject = null;
            if (result != null) {
                // The token and expiresIn are saved even when absent. A response without "token"
                // stores an empty token, so the next getConfig call requests a new one.
                jsonObject = ((JSONObject) result);
                //获取设备凭证
                token = UtilsMy.getJSONString(jsonObject, "token", "");
                //凭证有效期
                int expiresIn = UtilsMy.getJSONInt(jsonObject, "expiresIn", 0);

                //保存Token
                UtilsSharedPreferences.setSharedPreferences(context, ConstBaseModule.SHARED_PREFERENCES_DEVICE_TOKEN, token);
                //保存Token的有效期
                UtilsSharedPreferences.setSharedPreferences(context, ConstBaseModule.SHARED_PREFERENCES_DEVICE_TOKEN_EXPIRES_IN, "" + expiresIn);

            }
        } catch (Exception e) {
            // The logged exception ends parsing. The method returns whatever token was read before
            // the failure, which is empty if the cast failed.
            if(!UtilsString.isEmpty(e.toString())) UtilsLog.e(TAG,"##-->>parseResultGetToken()-Exception:"+e.toString());
        }

        // NetGetConfig treats an empty return as a failed token request.
        return token;
    }

}
