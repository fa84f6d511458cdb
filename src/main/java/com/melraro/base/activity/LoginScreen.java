/*
 * Login screen that checks the typed phone and password, posts them to one of two login endpoints
 * picked by Const.TYPE_LOGIN, and routes the user onward from the user info in the response.
 * onCreate runs three setup steps in order: views, then data (upgrade check, auto-login flag,
 * broadcast receiver), then listeners; the receiver is unregistered in onDestroy. In the device-ID
 * flow, doLogin shows a waiting dialog and starts ServiceTask, and ReceiverLogin later either
 * re-runs onLoginBtnClick or reports the failure. Screens started with request code 0 close this
 * one when they return RESULT_OK.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsString;
import com.melnevex.basemodule.net.NetAppUpgrade;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.AppShortCutUtil;
import com.melraro.base.utils.EnvUtil;
import com.melraro.base.utils.HttpClientUtil;
import com.melraro.base.utils.IMEIUtil;
import com.melraro.base.utils.JavaUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.ManifestUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the navigation bar's save slot for "forgot password" and overrides the base doSuccess
 * hook to handle the login response.
 */
public class LoginScreen extends BaseNavigateActivity {

    private static final String TAG = "LoginScreen";

    private EditText telEditText;
    private EditText passwordEditText;
    /**
     * Its checked state mirrors the SHARE_USER_LOGIN_AUTO flag in the SHARE_USER_LOGIN_INFO
     * preferences.
     */
    private CheckBox autoLogin;// 自动登录按钮

    /**
     * Both class-name fields are filled from this activity's manifest meta-data in doSuccess and
     * then loaded with Class.forName.
     */
    private String forwardClassName = "";// 反射的pkg包名+activity名
    private String mainClassName = "";// 反射的pkg包名+activity名
    private UtilsDialog utilsDialog;
    private NetAppUpgrade netAppUpgrade;

    /**
     * The unchecked branch of onLoginBtnClick uses this field without fetching it again, so it
     * depends on initData having set it.
     */
    private SharedPreferences sharedPreferences; // 存储登录状态信息
    private ReceiverLogin receiverLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // initView has to run first, because initData reads the checkbox that initView looks up.
        initView();
        initData();
        initListener();

        // Adds this screen to MyApplication's static activity list.
        MyApplication.activitys.add(this);
    }

    private void initView() {
        telEditText = (EditText) findViewById(R.id.login_edit_tel);
        passwordEditText = (EditText) findViewById(R.id.login_edit_password);
        autoLogin = (CheckBox) findViewById(R.id.login_auto_lgoin);
        // The save slot shows the forgot-password text and a tap on it lands in onClickSave. The
        // back button is hidden.
        setSaveTextView(R.string.forget_password);
        setSaveVisibility(true);
        setBackVisibility(false);
    }

    private void initData() {

        utilsDialog = new UtilsDialog(this);
        netAppUpgrade = new NetAppUpgrade(this);
        netAppUpgrade.getUpdateVersion("YOUR_UPGRADE_APP_KEY", "PRD", null); // 升级检测

        // An optional "msg" extra is shown in an OK-only dialog under the logout title. If it is
        // missing or empty, no dialog appears.
        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            showConfirmOnlyOk(getString(R.string.logout_dialog_title), msg);
        }

        sharedPreferences = getSharedPreferences(SHARE_USER_LOGIN_INFO, Context.MODE_PRIVATE);
        // Defaults to true, so the box starts checked when no flag has been stored yet.
        autoLogin.setChecked(sharedPreferences.getBoolean(SHARE_USER_LOGIN_AUTO, true));

        AppShortCutUtil.addNumShortCut(LoginScreen.this, SplashScreen.class, true, "0", true);

        // The environment name is shown as a toast only when it is non-empty.
        if (!TextUtils.isEmpty(EnvUtil.getEnv())) {
            showToast(EnvUtil.getEnv());
        }

        // 以下为获取设备ID及无网络的广播
        receiverLogin = new ReceiverLogin();
        // Covers the device-ID result and ServiceTask's no-network action. ReceiverLogin handles
        // both, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SHARED_PREFERENCES_GET_DEVICE_ID");
        intentFilter.addAction(ServiceTask.ACTION_NO_NET);
        registerReceiver(receiverLogin, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverLogin != null) {
            unregisterReceiver(receiverLogin);
        }
    }

    private void initListener() {
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the flag is saved as soon as the box is
                // toggled, before any login attempt.
                sharedPreferences = getSharedPreferences(SHARE_USER_LOGIN_INFO, Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean(SHARE_USER_LOGIN_AUTO, isChecked).commit();
            }
        });
    }

    /*********************************************************************
     * ***********************************************************
     * BaseActivity 公共方法**********************************************
     * *******************************************************************
     */

    @Override
    public void onClickSave(View view) {
        // Passing null works because forgetPassword never reads its view argument.
        forgetPassword(null);
    }

    /*********************************************************************
     * ***********************************************************
     * 业务方法********************************************************
     * *******************************************************************
     */


    /**
     * 登录响应
     */
    public void onLoginBtnClick(View v) {
        String tel = telEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The flag is saved before doLogin validates the fields, so it is stored even when
        // validation then rejects the input.
        if (autoLogin.isChecked()) {
            sharedPreferences = getSharedPreferences(SHARE_USER_LOGIN_INFO, Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(SHARE_USER_LOGIN_AUTO, true).commit();
        } else {
            // Unchecking clears the whole login-info file, then stores the flag as false so the
            // box stays unchecked on the next start.
            sharedPreferences.edit().clear().putBoolean(SHARE_USER_LOGIN_AUTO, false).commit();
        }

        doLogin(tel, password);
    }

    /**
     * 注册响应
     */
    public void onRegistClick(View v) {
        // The fields are cleared before leaving. Request code 0 means a RESULT_OK from
        // registration closes this screen in onActivityResult.
        telEditText.setText("");
        passwordEditText.setText("");
        Intent intent = new Intent(this, RegistScreen.class);
        startActivityForResult(intent, 0);
        Const.overridePendingTransition(this);
    }

    /**
     * 忘记密码
     *
     * @param view
     */
    public void forgetPassword(View view) {
        Intent intent = new Intent(this, ForgetPwdScreen.class);
        // Whatever phone text is typed, even empty, goes along as the "tel" extra.
        intent.putExtra("tel", telEditText.getText().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Const.overridePendingTransition(this);
    }

    /**
     * 处理登录
     *
     * @param tel      登录的手机号
     * @param password 登录的密码
     */
    private void doLogin(String tel, String password) {
        // The phone is checked before the password, so only the first blank field gets an alert
        // and no request is sent.
        if (!JavaUtil.notNullOrBlank(tel)) {
            showAlert(getText(R.string.validate_login_tel));
        } else if (!JavaUtil.notNullOrBlank(password)) {
            showAlert(getText(R.string.validate_login_password));
        } else {

            // 0 selects the plain login flow and 1 selects the device-ID flow. Any other value
            // sends nothing.
            switch (Const.TYPE_LOGIN) {
                case 0:
                    // In this flow the password goes under "pwd", dev_type is always "2", and
                    // device_token is added only when a push registration ID is stored.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("account", tel);
                    params.put("pwd", password);
                    params.put("client", ManifestUtil.getClient(this));
                    params.put("dev_type", 2 + "");
                    params.put("dev", IMEIUtil.getImei(this));
                    String regId = SharedPreferencesUtil.getSharedPreferences(this,
                            JPushInterface.EXTRA_REGISTRATION_ID, "");
                    if (!TextUtils.isEmpty(regId)) {
                        params.put("device_token", regId);
                    }

                    // Without a network this branch sends nothing and shows no message.
                    if (NetworkUtil.isNetworkAvailable(this)) {

                        String url = ServiceConstants.BASEURL
                                + ServiceConstants.POST_LOGIN;
                        // The task receives the URL, the parameter map, the progress text and the
                        // HTTP method, in that order.
                        BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
                        t.execute(url, params, "正在登录...", "POST");
                    }
                    break;
                case 1:
                    // This flow needs a device ID stored in preferences before it can log in.
                    String device_id = SharedPreferencesUtil.getSharedPreferences(this, "SHARED_PREFERENCES_DEVICE_ID", "");
                    if (TextUtils.isEmpty(device_id)) {
                        // 没有设备ID时先通过后台任务获取，获取后由广播重新登录
                        utilsDialog.showWaiting(getString(R.string.msg_login));
                        // The registration task type is queued only if it is not already present,
                        // and then ServiceTask is started to run it.
                        if (!ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_POST_JPUSH_REGISTRATION_ID)) {
                            ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_POST_JPUSH_REGISTRATION_ID);
                        }
                        Intent intentServiceTask = new Intent(this, ServiceTask.class);
                        startService(intentServiceTask);
                    } else {
                        // Same fields as flow 0, except the password key is "password" and
                        // device_id is added. The request goes to the V3 base URL.
                        Map<String, String> params1 = new HashMap<String, String>();
                        params1.put("account", tel);
                        params1.put("password", password);
                        params1.put("client", ManifestUtil.getClient(this));
                        params1.put("dev_type", 2 + "");
                        params1.put("dev", IMEIUtil.getImei(this));
                        String regId1 = SharedPreferencesUtil.getSharedPreferences(this, JPushInterface.EXTRA_REGISTRATION_ID, "");
                        if (!TextUtils.isEmpty(regId1)) {
                            params1.put("device_token", regId1);
                        }
                        if (!TextUtils.isEmpty(device_id)) {
                            params1.put("device_id", device_id);
                        }
                        if (NetworkUtil.isNetworkAvailable(this)) {
                            String url = ServiceConstants.BASEURL_V3 + ServiceConstants.POST_AUTH_LOGIN;
                            BaseActivity.TimeConsumingTask t1 = new BaseActivity.TimeConsumingTask(this);
                            t1.execute(url, params1, "正在登录...", "POST");
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 保存登录返回的 Token，昵称为空时进入完善资料界面
     *
     * @param obj
     */
    private void doSuccessNew(Object obj) {
        try {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.v(TAG, "##-->>登陆成功");
            }
            JSONObject jsonObject = (JSONObject) obj;
            JSONObject userInfo = null;
            String token = "", realname = "", nickname = "", user_id = "";
            if (!jsonObject.isNull("token")) {
                token = jsonObject.getString("token");
            }
            if (!jsonObject.isNull("userinfo")) {
                userInfo = jsonObject.getJSONObject("userinfo");
                if (!userInfo.isNull("realname")) {
                    realname = userInfo.getString("realname");
                }
                if (!userInfo.isNull("nickname")) {
                    nickname = userInfo.getString("nickname");
                }
                if (!userInfo.isNull("user_id")) {
                    user_id = userInfo.getString("user_id");
                }
                MessageUtil.parseUserInfo(userInfo, this);
            }
            if (!TextUtils.isEmpty(token)) {
                if (!TextUtils.isEmpty(user_id)) {
                    HttpClientUtil.setToken(token, user_id, this);
                } else {
                    HttpClientUtil.setToken(token, this);
                }
            }
            if (StringUtil.isEmpty(nickname)) {

                Intent intent = new Intent(this, UserInfoScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 0);
                Const.overridePendingTransition(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects obj to be a JSONObject. It stores the token, hands userinfo to
     * MessageUtil.parseUserInfo, then routes: an empty nickname goes to UserInfoScreen; a nickname
     * with an empty realname goes to the manifest "forward" activity; when both are set it opens
     * the main activity and finishes. With no userinfo, nothing navigates.
     */
    @Override
    protected void doSuccess(Object obj) {
        try {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.v(TAG, "##-->>登陆成功");
            }

            JSONObject jsonObject = (JSONObject) obj;
            // The token is kept for the request headers, the socket and the next start.
            if (!jsonObject.isNull("token")) {
                HttpClientUtil.setToken(jsonObject.getString("token"), this);
            }

            JSONObject userInfo = null;
            String nickname = "";
            String realname = "";

            if (!jsonObject.isNull("userinfo")) {

                // The UtilsMy getters fall back to "" when a key is absent, so the checks below
                // see empty strings rather than null.
                userInfo = UtilsMy.getJSONObject(jsonObject, "userinfo");
                nickname = UtilsMy.getJSONString(userInfo, "nickname", "");
                realname = UtilsMy.getJSONString(userInfo, "realname", "");

                MessageUtil.parseUserInfo(userInfo, this);

                if (!StringUtil.isEmpty(nickname)) {

                    if (!TextUtils.isEmpty(realname)) {

                        // A nonzero TYPE_MAIN_TAB_ACTIVITY opens ActivityMain directly. Zero opens
                        // the class named by the manifest meta-data key "main".
                        if (Const.TYPE_MAIN_TAB_ACTIVITY != 0) {

                            Intent intent = new Intent(this, ActivityMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isUpdateVersion", false);
                            startActivity(intent);
                            Const.overridePendingTransition(this);
                            // Only this path finishes right away. The other paths use request code
                            // 0, and this screen closes when they return RESULT_OK.
                            finish();
                        } else {

                            mainClassName = ManifestUtil.getActivityMetaValue(this, getComponentName(), "main");
                            Intent intent = new Intent(this, Class.forName(mainClassName));

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isUpdateVersion", false);
                            startActivity(intent);
                            Const.overridePendingTransition(this);
                            finish();
                        }

                    } else {

                        forwardClassName = ManifestUtil.getActivityMetaValue(this, getComponentName(), "forward");
                        Intent intent = new Intent(this, Class.forName(forwardClassName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 0);
                        Const.overridePendingTransition(this);
                    }

                } else {

                    Intent intent = new Intent(this, UserInfoScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
                    Const.overridePendingTransition(this);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // If the manifest names a class that cannot be loaded, the error is only printed and
            // the user stays on the login screen.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as the user backing out of registration, leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {// 自定义请求代码

                case 0:
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 正常的关闭

                // Back is consumed here and routed to ActivityBase.ExitApp. Returning true stops
                // the default handling, which would only finish this screen.
                ActivityBase.ExitApp(this);

                isReturn = true;
                break;
            default:
                // Every other key gets the normal activity handling.
                isReturn = super.onKeyDown(keyCode, event);
                break;
        }
        return isReturn;
    }


    /**
     * Finishes a pending device-ID login, or reports the failure, when ServiceTask broadcasts a
     * result.
     */
    private class ReceiverLogin extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {

                LogUtil.v(TAG, "接收到广播刷新UI，广播类型：" + action);
                if (action.equals("SHARED_PREFERENCES_GET_DEVICE_ID")) {

                    String deviceId = intent.getStringExtra("SHARED_PREFERENCES_GET_DEVICE_ID");

                    // It acts only while the waiting dialog is showing, which doLogin's device-ID
                    // flow opens. Broadcasts that arrive at any other time are ignored.
                    if (utilsDialog.isShowing()) {
                        utilsDialog.dismissConfirm();

                        if (UtilsString.isEmpty(deviceId)) {
                            utilsDialog.showToast(getString(R.string.login_failure));
                        } else {

                            // The retry passes a null view and doLogin reads the device ID from
                            // preferences, not from this extra. If none is stored by then, it
                            // shows the waiting dialog and starts ServiceTask again.
                            if (Const.TYPE_LOGIN == 1) {
                                onLoginBtnClick(null);
                            }
                        }
                    }

                } else if (action.equals(ServiceTask.ACTION_NO_NET)) {
                    // A pending login's waiting dialog is closed and replaced by a network-error
                    // toast.
                    if (utilsDialog.isShowing()) {
                        utilsDialog.dismissConfirm();
                        utilsDialog.showToast(getString(R.string.error_netlink));
                    }
                }
            }
        }
    }

}
