/*
 * Runs the app's background network jobs and stores or broadcasts what they return. The jobs cover
 * contacts, case-folder patients, user info, push-device registration, red-dot counters, assistant
 * notices, cache size and queued file uploads. Every network job first checks connectivity and
 * then makes a blocking GET or POST through initNetGet or initNetPost. It turns the reply into a
 * Message, hands the payload to a private parse method, and then writes to local storage or sends
 * a broadcast for the UI. The two paged list jobs share the public page counter and call
 * themselves again for each further page, so the counter is part of their state between calls.
 */
package com.melraro.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoContactRepository;
import com.melraro.base.database.GreenDaoDoctorCasePatientRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.FileUtil;
import com.melraro.base.utils.HttpClientUtil;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.UtilResultParse;
import com.melraro.base.utils.UtilsJsonDoctorCasePatients;
import com.melraro.jpush.ExampleUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行网络请求
 */
public class ServiceTaskExecute {

    private static final String TAG = "ServiceTaskExecute";

    /**
     * Page size sent as the size query value. The paged parsers also use it to decide whether
     * another page remains.
     */
    private static final int size = 100;// 默认数据大小 （分页数据请求）

    private Context context;
    private JSONUtil jsonUtil;
    private UtilResultParse utilResultParse;

    /**
     * 医生病历夹
     */
    private UtilsJsonDoctorCasePatients utilsJsonDoctorCasePatients;

    /**
     * 医生病历夹
     */
    private GreenDaoDoctorCasePatientRepository greenDaoDoctorCasePatientRepository;


    /**
     * 联系人
     */
    private GreenDaoContactRepository greenDaoContactRepository;


    /**
     * Shared by getContact and getDoctorCasePatients. This class only ever increments it and never
     * resets it, so the caller sets it to 1 before starting a fresh load. If the two jobs run one
     * after the other without a reset, the second one starts at a later page.
     */
    public int page = 1;

    /**
     * The fields start as null, so all three of these helpers are always created here. The
     * case-patient helpers are created lazily on first use instead.
     */
    public ServiceTaskExecute(Context context) {
        this.context = context;
        if (jsonUtil == null) {
            jsonUtil = new JSONUtil(context);
        }
        if (greenDaoContactRepository == null) {
            greenDaoContactRepository = new GreenDaoContactRepository(context);
        }
        if (utilResultParse == null) {
            utilResultParse = new UtilResultParse(context);
        }
    }


    /**
     * 1.获取我的患者或者我的医生列表
     */
    public void getContact() {
        // If there is no network, the else branch broadcasts ACTION_NO_NET and sends no request.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);
        if (networkAvailable) {
            String url = "";
            // Doctors page through their patients, while other users request their follow list.
            // Both URLs carry the current size and page.
            if (MyApplication.isDoctor) {
                url = ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_MY_PATIENTS + "?size=" + size + "&page=" + page;
            } else {
                url = ServiceConstants.BASEURL + ServiceConstants.POST_FOLLOW_LIST + "?size=" + size + "&page=" + page;
            }
            try {
                // initNetGet turns any exception into an empty string, so a failed request ends up
                // in the empty-result branch below and does not reach the catch.
                String result = initNetGet(url);
                if (TextUtils.isEmpty(result)) {
                    LogUtil.v(TAG, "##-->>获取我的患者或者我的医生列表结果：null");
                } else {
                    LogUtil.v(TAG, "##-->>获取我的患者或者我的医生列表结果：" + result);
                    // Only reply code 1 is acted on; any other code is dropped without storing
                    // anything.
                    Message msg = MessageUtil.genMessage(result, context);
                    // The table is emptied only when page is 1, so a full reload must start with
                    // page set to 1. The clear runs only when msg.what is 1, so a non-success
                    // reply on page 1 keeps the stored contacts.
                    if(page == 1 && msg.what == 1){
                        if (greenDaoContactRepository == null) {
                            greenDaoContactRepository = new GreenDaoContactRepository(context);
                        }
                        greenDaoContactRepository.clear();
                    }
                    //继续请求列表
                    if (msg.what == 1) {
                        // The parser returns true only when the server total shows more rows
                        // beyond this page.
                        boolean getContactSuccess = getContactSuccess(msg.obj);
                        if (getContactSuccess) {
                            // Each further page is a nested recursive call, so call depth grows
                            // with the number of pages. The page counter is left one past the last
                            // page that was fetched.
                            page++;
                            getContact();
                        }
                    }
                }
            } catch (Exception e) {
                String error = "##-->>getContact();联网获取数据出现问题：";
                if (!TextUtils.isEmpty(e.toString())) {
                    error += e.toString();
                }
                LogUtil.e(TAG, error);
            }
        } else {
            // Only this job and getDoctorCasePatients report a missing network. The other jobs
            // simply do nothing when offline.
            Intent intent = new Intent();
            intent.setAction(ServiceTask.ACTION_NO_NET);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 获取联系人列表成功后解析，返回是否需要继续请求
     */
    private boolean getContactSuccess(Object obj) {
        // Stays false for a null or blank payload and for any parse exception, which ends the
        // paging loop.
        boolean isGoOn = false;//是否需要继续请求
        try {
            if (obj == null || TextUtils.isEmpty(obj.toString())) {
                return isGoOn;
            } else {
                JSONArray jsonArray;
                // For doctors the reply is expected to be an object holding total and list. For
                // other users it is expected to be a bare array. If the shape is wrong, the cast
                // throws and the catch returns false.
                if (MyApplication.isDoctor) {
                    JSONObject jsonObject = (JSONObject) obj;

                    //还有可能没有结果列表，直接获取结果count
                    String resultStr = "0";
                    // Worked example with size 100 and total 250: page 1 gives 100 >= 250, which
                    // is false, so it continues. Page 2 gives 200 >= 250, false again. Page 3
                    // gives 300 >= 250, which is true, so it stops after three requests. A missing
                    // total leaves the count at 0 and stops after page 1.
                    int resultcount = 0;
                    // total is read before list. A non-numeric total throws NumberFormatException,
                    // which reaches the catch before this page's list is saved.
                    if (!jsonObject.isNull("total")) {//其它情况;数量
                        resultStr = jsonObject.getString("total");
                        if (!TextUtils.isEmpty(resultStr)) {
                            resultcount = Integer.parseInt(resultStr);
                        }
                    }

                    // A missing list still allows paging to continue when total says more rows
                    // exist.
                    if (!jsonObject.isNull("list")) {//走正常结果
                        jsonArray = jsonObject.getJSONArray("list");
                        jsonUtil.JSONToContactsDoctor(jsonArray);
                    }


                    //服务器当前返回数据太少，退出联网行为，继续往下走

                    if (page * size >= resultcount) {
                        isGoOn = false;
                    } else {
                        isGoOn = true;
                    }
                } else {
                    // The non-doctor branch never sets isGoOn to true, so only a single page of
                    // follows is requested.
                    jsonArray = (JSONArray) obj;
                    jsonUtil.JSONToContactPatient(jsonArray);
                }
            }
        } catch (Exception e) {
            String error = "##-->>getContactSuccess();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
            isGoOn = false;
        }
        return isGoOn;
    }





    /**
     * 2. 获取当前用户账号信息
     */
    public void getCurrentUserInfo() {
        // Unlike getContact, this job sends no broadcast when offline.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);
        if (networkAvailable) {
            try {
                String url = ServiceConstants.BASEURL + ServiceConstants.GET_CURRENT_USER_INFO;
                String result = initNetGet(url);
                if (TextUtils.isEmpty(result)) {
                    LogUtil.v(TAG, "##-->>获取当前登录用户信息结果：null");
                } else {
                    LogUtil.v(TAG, "##-->>获取当前登录用户信息结果：" + result);
                    Message msg = MessageUtil.genMessage(result, context);
                    // Code 1 stores the user info. WHAT_LOGOUT instead broadcasts ACTION_301000 so
                    // the UI can react; any other code is ignored.
                    if (msg.what == 1) {
                        getCurrentUserInfoSuccess(msg.obj);
                    } else if (msg.what == MessageUtil.WHAT_LOGOUT) {
                        //统一错误码行为
                        String error = "##-->>发送广播通知UI更新，广播类型：（“"
                                + ServiceTask.ACTION_301000 + "”）";
                        LogUtil.v(TAG, error);
                        Intent intentBroad = new Intent();
                        // The payload text rides on the intent under the same key as the action
                        // name, and only when it is non-blank.
                        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                            intentBroad.putExtra(ServiceTask.ACTION_301000, msg.obj.toString());
                        }
                        intentBroad.setAction(ServiceTask.ACTION_301000);
                        context.sendBroadcast(intentBroad);
                    }
                }
            } catch (Exception e) {
                String error = "##-->>getCurrentUserInfo();联网获取数据出现问题：";
                if (!TextUtils.isEmpty(e.toString())) {
                    error += e.toString();
                }
                LogUtil.e(TAG, error);
            }
        }
    }

    /**
     * 获取当前用户账号结果，判断并且执行自身
     */
    private void getCurrentUserInfoSuccess(Object obj) {
        try {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                // A non-object payload fails this cast and is only logged.
                JSONObject jsonObject = (JSONObject) obj;//json对象
                jsonUtil.JSONToUserInfo(jsonObject,context);
            }
        } catch (Exception e) {
            String error = "##-->>getCurrentUserInfoSuccess();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
        }
    }




    /**
     * 2.上传极光推送的注册id
     */
    public String postJpushRegistrationId() {
        // Read before the network check, so it is fetched even when offline. In that case the
        // method returns an empty string.
        String registrationId = JPushInterface.getRegistrationID(context);
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);
        String registrationIdService = "";//服务器返回的ID
        try {
            if (networkAvailable) {
                Map<String, String> param = new ArrayMap<String, String>();
                // app_id tells the server which app is registering: "1" is sent for doctors and
                // "2" for everyone else.
                if (MyApplication.isDoctor) {
                    param.put("app_id", "1");
                } else {
                    param.put("app_id", "2");
                }
                param.put("device_uuid", ExampleUtil.getImei(context, ""));
                // device_token is left out entirely when the push SDK has no registration id yet,
                // rather than sent as an empty value.
                if (!TextUtils.isEmpty(registrationId)) {
                    param.put("device_token", registrationId);
                }
                param.put("device_model", Build.MODEL);
                param.put("device_type", "200");
                param.put("sys_version", "" + Build.VERSION.RELEASE);
                param.put("app_version", ExampleUtil.GetVersion(context));


                String log = "##-->>上传设备信息参数：" + param.toString();
                LogUtil.v(TAG, log);

                // Uses the BASEURL_V3 base, not the BASEURL base that the other jobs use.
                String url = ServiceConstants.BASEURL_V3 + ServiceConstants.POST_DEVICE_REGISTER;
                // A plain form post; the false flag marks a request that is not a file upload.
                // Only ClientProtocolException and IOException are caught inside initNetPost, and
                // any other exception lands in the catch below.
                String result = initNetPost(url, param,false);
                if (TextUtils.isEmpty(result)) {
                    LogUtil.v(TAG, "##-->>上传设备信息结果：null");
                } else {
                    LogUtil.e(TAG, "##-->>上传设备信息结果：" + result);
                    // Parsed with UtilResultParse, not MessageUtil, and here the code acted on is
                    // 0 rather than 1.
                    Message msg = utilResultParse.parsedResult(result);
                    if (msg.what == 0) {
                        registrationIdService = postJpushRegistrationIdSuccess(msg.obj);
                    }
                }
            }
        } catch (Exception e) {
            String error = "##-->>postJpushRegistrationId();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
        }
        // Returns the server device_id. It returns an empty string when offline, on an empty
        // reply, on any other reply code, or on an exception.
        return registrationIdService;
    }

    /**
     * 获取上传推送id的结果，保存服务器返回的设备ID
     */
    private String postJpushRegistrationIdSuccess(Object obj) {
        String registrationId = "";
        try {
            // A blank or missing device_id also yields an empty string, and nothing is saved.
            if (obj == null || TextUtils.isEmpty(obj.toString())) {
                return registrationId;
            } else {
                JSONObject jsonObject = (JSONObject) obj;
                if (!jsonObject.isNull("device_id")) {
                    registrationId = jsonObject.getString("device_id");
                    if (!TextUtils.isEmpty(registrationId)) {
                        // Stored under SHARED_PREFERENCES_DEVICE_ID only when it is non-empty, so
                        // an earlier stored value survives a reply without one.
                        SharedPreferencesUtil.setSharedPreferences(context, "SHARED_PREFERENCES_DEVICE_ID", registrationId);
                        String log = "##-->>注册设备时返回的设备ID“" + registrationId + "”已保存！";
                        LogUtil.v(TAG, log);
                    }
                }

            }
        } catch (Exception e) {
            String error = "##-->>postJpushRegistrationIdSuccess();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
            registrationId = "";
        }
        return registrationId;
    }



    /**
     * 获取小红点
     * 1.管理团未处理消息
     * 2.科研问卷
     */
    public void getUntreated() {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);

        if (networkAvailable) {
            try {

                // The group-request count is fetched only for doctors. Every user then gets the
                // survey check. An exception in the first request skips the second, because both
                // share one try.
                if (MyApplication.isDoctor) {//医生有--管理团未处理消息
                    //管理团未处理消息
                    String url = ServiceConstants.BASEURL + ServiceConstants.GET_GROUP_UNTREATED;
                    String result = initNetGet(url);
                    if (TextUtils.isEmpty(result)) {
                        LogUtil.v(TAG, "##-->>获取未处理消息结果：null");
                        // An empty reply here is only logged, and the survey red-dot request
                        // below still runs.
                    } else {
                        LogUtil.v(TAG, "##-->>获取未处理消息结果：" + result);
                        Message msg = MessageUtil.genMessage(result, context);
                        if (msg.what == 1) {
                            getUntreatedResult(msg.obj);

                        }
                    }
                }

                //都有-- 获取科研问卷-小红点
                String url2 = ServiceConstants.GET_SURVEY_EXIST;
                // The query key depends on the role: doctor_id for doctors and user_id otherwise,
                // both set from loginUserId.
                if (MyApplication.isDoctor) {
                    url2 = url2 + "?doctor_id=" + MyApplication.loginUserId;
                } else {
                    url2 = url2 + "?user_id=" + MyApplication.loginUserId;
                }
                String result2 = initNetGet(url2);
                if (TextUtils.isEmpty(result2)) {
                    LogUtil.v(TAG, "##-->>获取科研模板-小红点：null");
                } else {
                    LogUtil.v(TAG, "##-->>获取科研模板-小红点：" + result2);
                    Message msg2 = MessageUtil.genMessage(result2, context);
                    if (msg2.what == 1) {
                        getUntreatedResult2(msg2.obj);
                    }
                }


            } catch (Exception e) {
                String error = "##-->>getUntreated();联网获取数据出现问题：";
                if (!TextUtils.isEmpty(e.toString())) {
                    error += e.toString();
                }
                LogUtil.e(TAG, error);
            }
        }
    }

    /**
     * 获取未处理人数结果，判断并且执行自身
     */
    private void getUntreatedResult(Object obj) {
        try {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                JSONObject jsonObject = (JSONObject) obj;//json对象
                // The counts are stored before the broadcast so that receivers read fresh data.
                // The broadcast is skipped when the payload is blank.
                jsonUtil.JSONToListUntreated(jsonObject);
                String error = "##-->>发送广播通知UI更新，广播类型：（“SHARED_PREFERENCES_GROUP_APPLY_NEW”）";
                LogUtil.v(TAG, error);
                Intent intentBroad = new Intent();
                intentBroad.setAction("SHARED_PREFERENCES_GROUP_APPLY_NEW");
                context.sendBroadcast(intentBroad);
            }
        } catch (Exception e) {
            String error = "##-->>getUntreatedResult();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
        }
    }

    /**
     * 获取科研模板结果，保存并通知UI更新
     */
    private void getUntreatedResult2(Object obj) {
        try {
            String result2Str = "";
            // Unlike the group result, a blank payload here is still saved as an empty string and
            // still broadcast. That clears any earlier survey flag.
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                result2Str = obj.toString();
            }
            SharedPreferencesUtil.setSharedPreferences(context, "SHARED_PREFERENCES_GET_SURVEY_EXIST", result2Str);
            String error = "##-->>发送广播通知UI更新，广播类型：（“SHARED_PREFERENCES_GROUP_APPLY_NEW”）";
            LogUtil.v(TAG, error);
            // Sends the same action as getUntreatedResult, so one receiver refreshes for both red
            // dots.
            Intent intentBroad = new Intent();
            intentBroad.setAction("SHARED_PREFERENCES_GROUP_APPLY_NEW");
            context.sendBroadcast(intentBroad);
        } catch (Exception e) {
            String error = "##-->>getUntreatedResult2();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
        }
    }


    /**
     * 7.获取小助手消息列表
     */
    public void getNotifyList() {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);
        if (networkAvailable) {
            try {
                String url = ServiceConstants.BASEURL + ServiceConstants.GET_NOTIFY_LIST;
                String result = initNetGet(url);
                if (TextUtils.isEmpty(result)) {
                    LogUtil.v(TAG, "##-->>获取小助手消息结果：null");
                } else {
                    LogUtil.v(TAG, "##-->>获取小助手消息结果：" + result);
                    Message msg = MessageUtil.genMessage(result, context);
                    if (msg.what == 1) {
                        getNotifyListResult(msg.obj);
                    }
                }
            } catch (Exception e) {
                String error = "##-->>getNotifyList();联网获取数据出现问题：";
                if (!TextUtils.isEmpty(e.toString())) {
                    error += e.toString();
                }
                LogUtil.e(TAG, error);
            }
        }
    }

    /**
     * 获取小助手结果，判断并且执行自身
     */
    private void getNotifyListResult(Object obj) {
        try {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                JSONObject jsonObject = (JSONObject) obj;
                // Stores the notices and then broadcasts the unread-count refresh. A parse
                // exception is dropped silently with no log and no broadcast.
                jsonUtil.JSONToListNotify(jsonObject);
                String log = "##-->>发送广播通知UI更新，广播类型：（“com.action.BROADCAST_UP_UNREAD_COUNT”）";
                LogUtil.v(TAG, log);
                Intent intentBroad = new Intent();
                intentBroad.setAction("com.action.BROADCAST_UP_UNREAD_COUNT");
                context.sendBroadcast(intentBroad);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 2.计算缓冲大小.
     */
    public void getCacheSize() {
        String cacheFilesSize = FileUtil.getCacheFilesSize(context);
        // The size is saved before the broadcast because receivers are expected to read it from
        // the cacheSize preference.
        SharedPreferencesUtil.setSharedPreferences(context, "cacheSize", cacheFilesSize);
        Intent intentBroad = new Intent();
        intentBroad.setAction(Const.ACTION_CACHE_SIZE);
        context.sendBroadcast(intentBroad);
    }

    /**
     * 3.删除缓冲.
     */
    public void deleteCache() {
        // Sends no broadcast, so getCacheSize has to be called again to refresh a shown size.
        FileUtil.deleteCacheFile(context);
    }


    /**
     * 9.获取医生病历夹患者列表
     */
    public void getDoctorCasePatients() {
        // Same flow as getContact, with the same shared page counter, the same recursion and the
        // same ACTION_NO_NET broadcast when offline.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);
        if (networkAvailable) {
            // This URL is used as given, without the BASEURL prefix that getContact adds.
            String url = ServiceConstants.GET_DOCTOR_CASE_PATIENT_LIST
                    + "?size=" + size + "&page=" + page;
            try {
                String result = initNetGet(url);
                if (TextUtils.isEmpty(result)) {
                    LogUtil.v(TAG, "##-->>获取病历夹患者列表结果：null");
                } else {
                    LogUtil.v(TAG, "##-->>获取病历夹患者列表结果：" + result);
                    Message msg = MessageUtil.genMessage(result, context);
                    // The same rule as getContact applies here: the case-patient table is cleared
                    // on page 1 only, and only when the reply code is success.
                    if (page == 1 && msg.what == 1) {
                        if (greenDaoDoctorCasePatientRepository == null) {
                            greenDaoDoctorCasePatientRepository = new GreenDaoDoctorCasePatientRepository(context);
                        }
                        greenDaoDoctorCasePatientRepository.clear();
                    }


                    if (msg.what == 1) {//继续请求列表
                        boolean s = getDoctorCasePatientsSuccess(msg.obj);
                        if (s) {
                            // As in getContact, each extra page is one more nested call.
                            page++;
                            getDoctorCasePatients();
                        }
                    }
                }
            } catch (Exception e) {
                String error = "##-->>getDoctorCasePatients();联网获取数据出现问题：";
                if (!TextUtils.isEmpty(e.toString())) {
                    error += e.toString();
                }
                LogUtil.e(TAG, error);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(ServiceTask.ACTION_NO_NET);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 获取病历夹患者列表成功后解析，返回是否需要继续请求
     */
    private boolean getDoctorCasePatientsSuccess(Object obj) {
        boolean isGoOn = false;//是否需要继续请求
        try {
            // A blank payload returns false and ends the paging.
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                JSONObject jsonObject = (JSONObject) obj;//json对象

                //还有可能没有结果列表，直接获取结果count
                String resultStr = "0";
                // Paging follows the same rule as getContactSuccess. With size 100 and total 100,
                // page 1 gives 100 >= 100, so one request is made. With total 101, a second page
                // is requested.
                int resultcount = 0;
                if (!jsonObject.isNull("total")) {//其它情况;数量
                    resultStr = jsonObject.getString("total");
                    if (!TextUtils.isEmpty(resultStr)) {
                        resultcount = Integer.parseInt(resultStr);
                    }
                }

                if (!jsonObject.isNull("list")) {//走正常结果
                    //获取病历夹的病人列表
                    JSONArray JSONArrayDoctorCasePatients = UtilsMy.getJSONArray(jsonObject, "list");
                    // If list is present but cannot be read as an array, paging stops at once,
                    // whatever total says.
                    if (JSONArrayDoctorCasePatients == null) {
                        return false;//已不需要继续请求
                    }
                    // Created lazily and then kept in the field for later pages.
                    if (utilsJsonDoctorCasePatients == null) {
                        utilsJsonDoctorCasePatients = new UtilsJsonDoctorCasePatients(context);
                    }
                    utilsJsonDoctorCasePatients.JSONToDoctorCasePatients(JSONArrayDoctorCasePatients);
                }


                //服务器当前返回数据太少，退出联网行为，继续往下走

                if (page * size >= resultcount) {
                    isGoOn = false;
                } else {
                    isGoOn = true;
                }
            }
        } catch (Exception e) {
            String error = "##-->>getDoctorCasePatientsSuccess();解析出现问题：";
            if (!TextUtils.isEmpty(e.toString())) {
                error += e.toString();
            }
            LogUtil.e(TAG, error);
        }
        return isGoOn;
    }


    /**
     * 41.上传多个文件
     */
    public void upFiles() {
        // When offline the queue is left untouched, and a single broadcast with no extras is sent.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable2(context);
        if (networkAvailable) {
            // ServiceTask.taskFiles is a static queue shared with ServiceTask. Each entry is
            // removed before it is handled, so a failed upload is not retried by this loop.
            for (int i = 0; i < ServiceTask.taskFiles.size(); i++) {
                Map<String, String> map = ServiceTask.taskFiles.get(i);
                ServiceTask.taskFiles.remove(i);
                // the next entry has moved to index i
                i--;
                // Each entry uses key A for the local path, B for the file type and C for the
                // upload URL.
                String fileString = map.get("A");
                if (TextUtils.isEmpty(fileString)) {
                    // Entries with no path, with no type, or that throw during upload all end in a
                    // broadcast with no extras, so receivers cannot tell which file it was.
                    upFilesSendBroadcast("", "", "", "");
                } else {
                    try {
                        String fileType = map.get("B");
                        File file = null;
                        if (!TextUtils.isEmpty(fileType)) {

                            // Types "1" and "2" are read straight from the path. Type "0" goes
                            // through UtilsSDCard.imagePathToFile. For any other non-empty type
                            // the file stays null.
                            if (fileType.equals("2") || fileType.equals("1")) {
                                file = new File(fileString);
                            } else if (fileType.equals("0")) {
                                file = UtilsSDCard.imagePathToFile(context, fileString);
                            }

                            String url = map.get("C");
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("file", file);

                            // The true flag marks a file upload. An empty result makes
                            // upFilesResult fail to parse, and that still produces a broadcast
                            // carrying the path.
                            String result = initNetPost(url, params, true);
                            LogUtil.v(TAG, "##-->>upload image result:" + result);
                            upFilesResult(result, fileString, fileType);
                        } else {
                            upFilesSendBroadcast("", "", "", "");
                        }
                    } catch (Exception e) {
                        upFilesSendBroadcast("", "", "", "");

                    }
                }

            }
        } else {
            upFilesSendBroadcast("", "", "", "");
        }
    }

    /**
     * 获取上传文件信息结果，判断并且执行自身
     */
    private void upFilesResult(String result, String fileString, String fileType) {
        try {
            // Parses the upload reply. Any parse error falls through to a broadcast that has the
            // path and type but no url or id.
            JSONObject jsonObject = new JSONObject(result);
            // Either stat being true or err equal to "0" counts as success. For example,
            // {"err":"0","data":{"url":"u","id":"7"}} sends the url u and the id 7.
            if ( (!jsonObject.isNull("stat") && jsonObject
                    .getBoolean("stat")) || (!jsonObject.isNull("err") && jsonObject
                    .getString("err").equals("0"))) {


                JSONObject JSONObjectData = UtilsMy.getJSONObject(jsonObject, "data");
                if (JSONObjectData != null) {
                    // A field missing from data defaults to an empty string, and
                    // upFilesSendBroadcast then leaves that extra out.
                    String url = UtilsMy.JSONGetString(JSONObjectData, "url", "");
                    String id = UtilsMy.JSONGetString(JSONObjectData, "id", "");
                    upFilesSendBroadcast(fileString, url, id, fileType);
                } else {
                    upFilesSendBroadcast(fileString, "", "", fileType);
                }
            } else {
                upFilesSendBroadcast(fileString, "", "", fileType);
            }

        } catch (Exception e) {
            upFilesSendBroadcast(fileString, "", "", fileType);
        }
    }

    /**
     * 发送上传文件广播
     */
    private void upFilesSendBroadcast(String fileString, String fileUrl, String fileUrlId, String fileType) {

        // Empty values are never put on the intent. A receiver should therefore treat a missing
        // fileUrl as a failed or skipped upload.
        String log = "##-->>发送广播通知UI更新，广播类型：（“" + ServiceTask.ACTION_UP_FILES + "”）";
        LogUtil.v(TAG, log);
        Intent intentBroad = new Intent();
        if (!TextUtils.isEmpty(fileString)) {
            intentBroad.putExtra("fileString", fileString);
        }
        if (!TextUtils.isEmpty(fileUrl)) {
            intentBroad.putExtra("fileUrl", fileUrl);
        }
        if (!TextUtils.isEmpty(fileUrlId)) {
            intentBroad.putExtra("fileUrlId", fileUrlId);
        }
        if (!TextUtils.isEmpty(fileType)) {
            intentBroad.putExtra("fileType", fileType);
        }
        intentBroad.setAction(ServiceTask.ACTION_UP_FILES);
        context.sendBroadcast(intentBroad);

    }


    /**
     * Returns the response body. It returns an empty string if HttpClientUtil throws, and the
     * exception is discarded.
     */
    private String initNetGet(String url) {
        String value = "";
        try {
            String vString = "##-->>Get url : " + url;
            LogUtil.v(TAG, vString);
            value = HttpClientUtil.get(url,context);
        } catch (Exception e) {
        }
        return value;
    }

    private String initNetPost(String url, Map<?, ?> params, boolean file) {
        String value = "";
        try {
            String vString = "##-->>Post url : " + url;
            // The params are appended to the log only when their text is non-blank. For uploads
            // the map holds the File object, so its toString is what gets logged.
            if (params != null && !TextUtils.isEmpty(params.toString())) {
                vString += ("\n" + "##-->>Post param : " + params.toString());
            }

            LogUtil.v(TAG, vString);
            value = HttpClientUtil.post(url, params, context,file);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty string means the post threw one of the two caught exceptions. The stack trace
        // was printed, but nothing went through LogUtil.
        return value;
    }
}
