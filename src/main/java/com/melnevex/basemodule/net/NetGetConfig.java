/*
 * Fetches the server configuration and saves each returned address in shared preferences.
 * getConfig first looks for a stored device token. If there is none, it asks NetGetToken for one
 * through interfacesNetGetPostResultGetToken, which calls getConfig again once a non-empty token
 * is saved. With a token, it posts the config request with a bearer header. If the caller gave no
 * handler, a default one passes code-1 results to parseResultGetConfig. That method writes or
 * removes each key through save.
 */
package com.melnevex.basemodule.net;

import android.content.Context;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.model.NetResult;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsAppInfo;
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
 * 获取配置
 */
public class NetGetConfig {
    private final String TAG="NetGetConfig";

    private Context context;
    private String clientId;//设备号
    private String secret;//密钥
    private String status;//在线状态
    private String channelId;//渠道
    /**
     * The caller's handler gets the config result and any failed token result. When null,
     * getConfig fills it with a default handler on its first config request, and later calls reuse
     * it.
     */
    private InterfacesNetGetPostResult interfacesNetGetPostResult;
    /**
     * Only created when no token is stored, then reused.
     */
    private NetGetToken netGetToken;

    /**
     * 构造方法
     * @param context
     * @param clientId
     * @param secret
     * @param status
     * @param channelId
     * @param interfacesNetGetPostResult
     */
    public NetGetConfig(Context context, String clientId, String secret, String status, String channelId, InterfacesNetGetPostResult interfacesNetGetPostResult){
        this.context=context;
        this.clientId=clientId;
        this.secret=secret;
        this.status=status;
        this.channelId=channelId;
        this.interfacesNetGetPostResult=interfacesNetGetPostResult;
    }

    /**
     * 第一次请求,需要获取token
     */
    private InterfacesNetGetPostResult interfacesNetGetPostResultGetToken=new InterfacesNetGetPostResult() {
        @Override
        public void onPreExecuteNetGetPostV2Result() {
            // The token request's start is forwarded, so the caller sees the work begin even
            // before the config request.
            if(interfacesNetGetPostResult!=null){
                interfacesNetGetPostResult.onPreExecuteNetGetPostV2Result();
            }
        }

        // Progress of the token request is not forwarded.
        @Override
        public void onProgressUpdateNetGetPostV2Result(Integer progress) {

        }

        @Override
        public void onPostExecuteNetGetPostV2Result(String result, Object object) {
            NetResult mNetResult= UtilsNetResult.getNetResult(result,context);
            switch (mNetResult.getCode()){
                case 1:
                    //处理原始令牌
                    String token=netGetToken.parseResultGetToken(mNetResult.getResult(),object);
                    // parseResultGetToken has already saved the token, so getConfig reads it back
                    // and now sends the config request.
                    if(!UtilsString.isEmpty(token)){
                        getConfig();
                        break;
                    }
                    //令牌为空时按失败结果回调
                default:
                    // Reached for codes other than 1, and by fall-through from case 1 when the
                    // token is empty. The caller gets the raw token response. If the caller gave
                    // no handler, nothing is reported here, because the default is only created on
                    // the config path.
                    if(interfacesNetGetPostResult!=null){
                        interfacesNetGetPostResult.onPostExecuteNetGetPostV2Result(result,object);
                    }
                    break;
            }
        }
    };

    /**
     * 获取配置信息
     */
    public void getConfig(){
        // Without a network nothing is sent and no callback is invoked.
        if(UtilsNetwork.isNetworkAvailable(context)){
            //获取token
            String token=UtilsSharedPreferences.getSharedPreferences(context,ConstBaseModule.SHARED_PREFERENCES_DEVICE_TOKEN,"");
            // Only an empty stored token triggers the token request.
            if(UtilsString.isEmpty(token)){
                if(netGetToken==null){
                    netGetToken=new NetGetToken(context);
                }
                netGetToken.getToken(clientId,secret,interfacesNetGetPostResultGetToken);
            }else {
                //获取地址
                String url=UtilsSharedPreferences.getSharedPreferences(context,ConstBaseModule.SHARED_PREFERENCES_GET_CONFIG_URL,ConstService.POST_GET_CONFIG);
                //参数
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("clientId", clientId);
                // Sent as a string here, while NetAppUpgrade sends it as a number.
                params.put("clientVersion", UtilsAppInfo.getVersionCode(context)+"");
                params.put("status",status);
                params.put("OSVersion", "ANDROID-"+ UtilsPhoneInfo.getVersionRelease());
                params.put("channelId", channelId);

                //设置凭证
                Map<String, String> mapHeader = new HashMap<String, String>();
                // Always set on this path, because the token was checked non-empty above.
                mapHeader.put("Authorization", "Bearer " + token);

                // The default is stored in the field, so it is created only once per instance.
                if(interfacesNetGetPostResult==null){
                    interfacesNetGetPostResult=new InterfacesNetGetPostResult() {
                        @Override
                        public void onPreExecuteNetGetPostV2Result() {

                        }

                        @Override
                        public void onProgressUpdateNetGetPostV2Result(Integer progress) {

                        }

                        @Override
                        public void onPostExecuteNetGetPostV2Result(String result, Object object) {
                            NetResult mNetResult= UtilsNetResult.getNetResult(result,context);
                            switch (mNetResult.getCode()){
                                case 1:
                                    // Only code 1 is parsed; any other code leaves the saved
                                    // settings as they were.
                                    parseResultGetConfig(mNetResult.getResult(),object);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                }

                NetGetPost netGetPost=new NetGetPost(context, interfacesNetGetPostResult,"getConfig");
                // Sent as POST under the tag "getConfig".
                netGetPost.execute(url,params,mapHeader,"POST",false,true);
            }

        }
    }

    /**
     * 处理结果：获取最新配置信息
     * @param result
     * @param obj
     */
    public void parseResultGetConfig(Object result, Object obj) {
        try {
            JSONObject jsonObject=null;
            // A null result leaves every saved key unchanged.
            if(result!=null){
                jsonObject=((JSONObject) result);
                //获取设备凭证地址
                String getTokenURL= UtilsMy.getJSONString(jsonObject,"getTokenURL","");
                // Each field is handled the same way: an absent or empty value removes its key, so
                // later reads fall back to ConstService. For example, a response without
                // "getTokenURL" makes NetGetToken use POST_GET_TOKEN.
                save(ConstBaseModule.SHARED_PREFERENCES_GET_TOKEN_URL, getTokenURL);

                //获取配置地址
                String getConfigURL= UtilsMy.getJSONString(jsonObject,"getConfigURL","");
                // The next getConfig call uses this address.
                save(ConstBaseModule.SHARED_PREFERENCES_GET_CONFIG_URL, getConfigURL);

                //检查APP更新地址
                String updateVersionURL= UtilsMy.getJSONString(jsonObject,"updateVersionURL","");
                save(ConstBaseModule.SHARED_PREFERENCES_UPDATE_VERSION_URL, updateVersionURL);

                //发送短信动态密码地址
                String getSmsPwd= UtilsMy.getJSONString(jsonObject,"getSmsPwd","");
                save(ConstBaseModule.SHARED_PREFERENCES_GET_SMS_PWD, getSmsPwd);

                //音频通话在线地址
                String ivrOn= UtilsMy.getJSONString(jsonObject,"ivrOn","");
                save(ConstBaseModule.SHARED_PREFERENCES_IVR_ON, ivrOn);

                //音频通话呼叫地址
                String ivrCall= UtilsMy.getJSONString(jsonObject,"ivrCall","");
                save(ConstBaseModule.SHARED_PREFERENCES_IVR_CALL, ivrCall);

                //网络通话在线地址
                String kefuOn= UtilsMy.getJSONString(jsonObject,"kefuOn","");
                save(ConstBaseModule.SHARED_PREFERENCES_KEFU_ON, kefuOn);

                //网络通话呼叫地址
                String kefuCall= UtilsMy.getJSONString(jsonObject,"kefuCall","");
                save(ConstBaseModule.SHARED_PREFERENCES_KEFU_CALL, kefuCall);

                //APi请求地址
                String baseURL= UtilsMy.getJSONString(jsonObject,"baseURL","");
                save(ConstBaseModule.SHARED_PREFERENCES_BASE_URL, baseURL);

                //APi2请求地址
                String baseURL2= UtilsMy.getJSONString(jsonObject,"baseURL2","");
                save(ConstBaseModule.SHARED_PREFERENCES_BASE_URL_2, baseURL2);

                //Socket指令地址
                String socketURL= UtilsMy.getJSONString(jsonObject,"socketURL","");
                save(ConstBaseModule.SHARED_PREFERENCES_SOCKET_URL, socketURL);

                //CMS地址
                String cmsURL= UtilsMy.getJSONString(jsonObject,"cmsURL","");
                save(ConstBaseModule.SHARED_PREFERENCES_CMS_URL, cmsURL);

                //调试模式
                String isDebug= UtilsMy.getJSONString(jsonObject,"isDebug","");
                // Stored as the received text; no conversion to a boolean happens here.
                save(ConstBaseModule.SHARED_PREFERENCES_IS_DEBUG, isDebug);
            }
        } catch (Exception e) {
            // On an exception, for example a result that is not a JSONObject, keys saved before
            // the failure keep their new values. The rest stay unchanged.
            if(!UtilsString.isEmpty(e.toString())) UtilsLog.e(TAG,"##-->>parseResultGetConfig()-Exception:"+e.toString());
        }
    }

    /**
     * 保存,值为空时删除
     * @param name
     * @param value
     */
    private void save(String name,String value){
        // A null or empty value deletes the key instead of storing an empty string.
        if(!UtilsString.isEmpty(value)){
            UtilsSharedPreferences.setSharedPreferences(context, name, value);
        }else{
            UtilsSharedPreferences.remove(context,name);
        }
    }

}
