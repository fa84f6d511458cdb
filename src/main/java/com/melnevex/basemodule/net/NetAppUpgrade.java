/*
 * Asks the update server for the latest version and compares its version code with the installed
 * one. If the server's is newer, it shows a confirm dialog. getUpdateVersion sends the request,
 * and by default passes code-1 results to parseResultGetUpdateVersion. That method keeps required
 * and downloadURL in fields, which the dialog's button listeners read later. The Now button either
 * starts ServiceUpgrade for an .apk link or hands the link to UtilsStartIntent. Both buttons then
 * notify the optional InterfacesUpgrade listener.
 */
package com.melnevex.basemodule.net;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.model.NetResult;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.service.ServiceUpgrade;
import com.melnevex.base.utils.UtilsAppInfo;
import com.melnevex.base.utils.UtilsLog;
import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsNetResult;
import com.melnevex.base.utils.UtilsNetwork;
import com.melnevex.base.utils.UtilsPhoneInfo;
import com.melnevex.base.utils.UtilsSharedPreferences;
import com.melnevex.base.utils.UtilsStartIntent;
import com.melnevex.base.utils.UtilsString;
import com.melnevex.base.utils.view.UtilsDialog;
import com.melnevex.basemodule.ConstBaseModule;
import com.melnevex.basemodule.ConstService;
import com.melnevex.basemodule.R;
import com.melnevex.basemodule.interfaces.InterfacesUpgrade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查版本升级
 */
public class NetAppUpgrade {

    private final String TAG="NetAppUpgrade";
    private Context context;

    private InterfacesUpgrade interfacesUpgrade;
    private UtilsDialog utilsDialog;
    /**
     * "1" marks a required update. listenerUpgradeNow reads it to decide whether to dismiss the
     * dialog.
     */
    private String required;
    /**
     * Set from the last parsed response, and empty when the field is absent. The dialog is only
     * shown after parsing, so clicks see this value.
     */
    private String downloadURL;
    /**
     * Created the first time a link that is not an APK has to be opened.
     */
    private UtilsStartIntent  utilsStartIntent;

    /**
     * 构造方法
     * @param context
     */
    public NetAppUpgrade(Context context) {
        this.context=context;
        // One dialog helper per instance, reused by every check and both listeners.
        utilsDialog=new UtilsDialog(context);
    }

    /**
     * 设置监听接口
     * @param interfacesUpgrade
     */
    public void setInterfacesUpgrade(InterfacesUpgrade interfacesUpgrade) {
        this.interfacesUpgrade = interfacesUpgrade;
    }

    /**
     * 检查版本升级
     * @param clientId -Id
     * @param status -在线状态
     * @param interfacesNetGetPostResult
     */
    public void getUpdateVersion(String clientId,String status,InterfacesNetGetPostResult interfacesNetGetPostResult) {
        // Without a network nothing is sent and no callback is invoked.
        if(UtilsNetwork.isNetworkAvailable(context)) {
            //获取设备凭证
            String token=UtilsSharedPreferences.getSharedPreferences(context,ConstBaseModule.SHARED_PREFERENCES_DEVICE_TOKEN,"");
            //获取地址
            String url=UtilsSharedPreferences.getSharedPreferences(context,ConstBaseModule.SHARED_PREFERENCES_UPDATE_VERSION_URL,ConstService.POST_GET_UPDATE_VERSION);

            //参数
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("clientId", clientId);
            // Sent as a number here, while NetGetConfig sends the version code as a string.
            params.put("clientVersion", UtilsAppInfo.getVersionCode(context));
            params.put("status", status);
            params.put("OSVersion", "ANDROID-"+ UtilsPhoneInfo.getVersionRelease());
            params.put("imei", UtilsPhoneInfo.getImei(context));

            //设置凭证
            Map<String, String> mapHeader = new HashMap<String, String>();
            // The Authorization header is only added when a token has been stored; otherwise the
            // request goes without it.
            if(!UtilsString.isEmpty(token)) {
                mapHeader.put("Authorization", "Bearer " + token);
            }

            // A caller-supplied handler replaces this one, so parseResultGetUpdateVersion is not
            // called automatically. That caller must call it to get the dialog.
            if(interfacesNetGetPostResult==null) {
                interfacesNetGetPostResult =new InterfacesNetGetPostResult() {
                    @Override
                    public void onPreExecuteNetGetPostV2Result() {

                    }

                    @Override
                    public void onProgressUpdateNetGetPostV2Result(Integer progress) {

                    }

                    @Override
                    public void onPostExecuteNetGetPostV2Result(String result, Object object) {
                        NetResult mNetResult= UtilsNetResult.getNetResult(result,context);
                        // Only code 1 is parsed; any other code is ignored without notice.
                        switch (mNetResult.getCode()){
                            case 1:
                                //处理结果
                                parseResultGetUpdateVersion(mNetResult.getResult(),object);
                                break;
                            default:
                                break;
                        }
                    }
                };
            }

            NetGetPost netGetPost=new NetGetPost(context, interfacesNetGetPostResult,"getUpdateVersion");
            // Sent as GET under the tag "getUpdateVersion"; NetGetPost defines the two boolean
            // flags.
            netGetPost.execute(url,params,mapHeader,"GET",false,true);
        }
    }

    /**
     * 处理结果：检查版本升级
     * @param result
     * @param object
     * @return
     */
    public boolean parseResultGetUpdateVersion(Object result, Object object) {
        // Stays false unless the dialog is shown, including for a null result or a caught
        // exception.
        boolean isNeedUpgrade=false;
        int clientVersionOld= UtilsAppInfo.getVersionCode(context);
        try {
            JSONObject jsonObject=null;
            if(result!=null){
                jsonObject=((JSONObject) result);
                // required and downloadURL are overwritten even when no update follows, so the
                // fields always reflect the latest response.
                required= UtilsMy.getJSONString(jsonObject,"required","");
                String clientVersionName= UtilsMy.getJSONString(jsonObject,"clientVersionName","");
                downloadURL= UtilsMy.getJSONString(jsonObject,"downloadURL","");
                String releaseNotes= UtilsMy.getJSONString(jsonObject,"releaseNotes","");
                String clientVersion= UtilsMy.getJSONString(jsonObject,"clientVersion","");

                if(!UtilsString.isEmpty(clientVersion)){
                    // A non-numeric value throws, is caught below, and the method returns false.
                    // With installed code 12: server "13" shows the dialog, "12" or "11" does
                    // nothing.
                    int newVersion=Integer.parseInt(clientVersion);
                    //需要更新
                    if(clientVersionOld<newVersion){
                        //保存下载地址
                        if(!UtilsString.isEmpty(downloadURL)){
                            // Kept until the next ApplicationBaseModule construction removes it.
                            UtilsSharedPreferences.setSharedPreferences(context, ConstBaseModule.SHARED_PREFERENCES_DOWNLOAD_APK_URL,downloadURL);
                        }
                        String title=context.getString(R.string.upgrade_dialog_title);
                        String btUpgradeNow=context.getString(R.string.upgrade_dialog_bt_now);
                        // Stays empty for a required update, which shows a single Now button.
                        String btUpgradeNext="";
                        if(!UtilsString.isEmpty(clientVersionName)){
                            // For example, with version name "2.1" the title becomes the dialog
                            // title text plus ":2.1".
                            title+=":"+clientVersionName;
                        }
                        String msg=releaseNotes;
                        // Without release notes, the title text moves into the message body and
                        // the title is left empty.
                        if(UtilsString.isEmpty(msg)){
                            msg=title;
                            title="";
                        }

                        //判断是否强制更新
                        if(!UtilsString.isEmpty(required)&&required.equals("1")){
                            //强制升级
                            utilsDialog.showConfirm(title,msg,btUpgradeNow,listenerUpgradeNow);
                        }else{
                            //非强制升级
                            btUpgradeNext=context.getString(R.string.upgrade_dialog_bt_next);
                            // A non-required update offers both Now and Next buttons.
                            utilsDialog.showConfirm(title,msg,btUpgradeNow,btUpgradeNext, listenerUpgradeNow,listenerUpgradeNext);
                        }
                        isNeedUpgrade=true;

                    }
                }
            }
        } catch (Exception e) {
            // Cast or number errors are logged, and false is returned.
            if(!UtilsString.isEmpty(e.toString())) UtilsLog.e(TAG,"##-->>parseResultGetConfig()-Exception:"+e.toString());
        }

        return isNeedUpgrade;
    }

    /**
     * 弹出对话框监听：立即
     */
    private View.OnClickListener listenerUpgradeNow =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For a required update ("1") the dialog stays showing after the click.
            if(UtilsString.isEmpty(required)||!required.equals("1")){
                //消除对话框
                utilsDialog.dismiss();
            }

            // An empty address only shows a toast, but onClickNow below is still called.
            if(UtilsString.isEmpty(downloadURL)){
                utilsDialog.showToast(context.getString(R.string.upgrade_url_is_error));
            }else {
                //判断地址是否为直接下载的apk文件:如果是apk文件,启动后台服务升级或者跳转到新网页中下载
                if (downloadURL.endsWith(".apk")) {
                    //启动下载apk文件的服务
                    Intent updateService = new Intent(context, ServiceUpgrade.class);
                    //传递下载地址
                    updateService.putExtra("downloadURL", downloadURL);
                    // ServiceUpgrade reads the address from the "downloadURL" extra.
                    context.startService(updateService);
                } else {
                    if (utilsStartIntent == null) utilsStartIntent = new UtilsStartIntent(context);
                    // Any address not ending in ".apk" goes to startOpenUrl instead of the
                    // download service.
                    utilsStartIntent.startOpenUrl(downloadURL);
                }
            }

            // The listener is told after the download attempt, whatever its outcome.
            if(interfacesUpgrade!=null){
                interfacesUpgrade.onClickNow();
            }
        }
    };

    /**
     * 弹出对话框监听:稍后
     */
    private View.OnClickListener listenerUpgradeNext =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed before the optional listener is told.
            utilsDialog.dismiss();
            if(interfacesUpgrade!=null){
                interfacesUpgrade.onClickNext();
            }
        }
    };
}
