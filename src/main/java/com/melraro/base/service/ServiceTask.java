/*
 * Runs queued integer task codes from the public static taskSet, one at a time, on a background
 * thread of a started service. onStartCommand builds its helpers lazily and starts a worker thread
 * only when no loop is running. run() then calls performTask repeatedly. Each pass reads the head
 * code, hands the work to ServiceTaskExecute, broadcasts an action for some codes so listeners can
 * refresh, and then removes the head. When the queue is found empty, the loop clears isCycle and
 * stops the service. onBind returns null, so the service is used only through start commands.
 */
package com.melraro.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 服务任务
 */
public class ServiceTask extends Service implements Runnable {
    private static final String TAG = "ServiceTask";
    private ServiceTaskExecute serviceTaskExecute;
    /**
     * Codes that performTask switches on; a code with no matching case does no work but is still
     * removed from the queue.
     */
    public static final int TYPE_TASK_GET_CONTACT = 0;
    public static final int TYPE_TASK_GET_CURRENT_USER_INFO = 1;
    public static final int TYPE_TASK_POST_JPUSH_REGISTRATION_ID = 3;
    public static final int TYPE_TASK_GET_UNTREATED = 4;
    public static final int TYPE_TASK_GET_NOTIFY_LIST = 5;
    public static final int TYPE_TASK_GET_CACHE_SIZE = 6;
    public static final int TYPE_TASK_CLEAR_CACHE = 7;
    public static final int TYPE_TASK_GET_DOCTOR_CASE_PATIENTS = 8;
    public static final int TYPE_TASK_UPLOAD_FILE = 9;
    /**
     * Actions are prefixed with MyApplication.packageName; of these constants, performTask sends
     * only the first three.
     */
    public static final String ACTION_UP_ACTIVITY_CONTACT = MyApplication.packageName
            + ".upActivityContact";
    public static final String ACTION_UP_ACTIVITY_USER_INFO = MyApplication.packageName
            + ".getCurrentUserInfo";
    public static final String ACTION_UP_ACTIVITY_DOCTOR_CASE_PATIENTS = MyApplication.packageName
            + ".upActivityDoctorCasePatients";
    public static final String ACTION_301000 = MyApplication.packageName + ".doLogout";
    public static final String ACTION_NO_NET = MyApplication.packageName + ".noNet";
    public static final String ACTION_UP_FILES = MyApplication.packageName + ".upFiles";
    /**
     * FIFO queue of task codes. The head is removed only after its task finishes, so a running
     * code stays in the list; duplicate codes are kept and each one runs.
     */
    public static List<Integer> taskSet = Collections.synchronizedList(new ArrayList<Integer>());
    public static List<Map<String, String>> taskFiles = new ArrayList<Map<String, String>>();
    private JSONUtil jsonUtil;
    /**
     * Worker thread. A Thread cannot be started twice, so it is reused only while still in the NEW
     * state.
     */
    private Thread threadTask;
    /**
     * This flag allows only one running loop per service instance and keeps the loop running. It
     * is cleared when the queue empties or in onDestroy.
     */
    private volatile boolean isCycle = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Helpers are created on the first command and kept for later commands to the same service
        // instance.
        if (serviceTaskExecute == null) {
            serviceTaskExecute = new ServiceTaskExecute(this);
        }
        if (jsonUtil == null) {
            jsonUtil = new JSONUtil(this);
        }
        if (threadTask == null) {
            threadTask = new Thread(this);
        }
        // Only a start command that finds no running loop starts a thread. Later commands just
        // add codes to taskSet, and the running loop picks them up.
        synchronized (this) {
            if (!isCycle) {
                isCycle = true;
                try {
                    // Starting a finished thread throws IllegalThreadStateException, so a new
                    // Thread replaces it.
                    if (threadTask.getState() != Thread.State.NEW) {
                        threadTask = new Thread(this);
                    }
                    threadTask.start();
                } catch (Exception e) {
                    // A start failure is logged with the exception text appended when it has any.
                    String string = "##-->>线程启动异常：";
                    if (e != null && !TextUtils.isEmpty(e.toString())) {
                        string += e.toString();
                    }
                    LogUtil.e(TAG, string);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        while (isCycle) {
            // With nothing queued, the flag is cleared and the service stops. The break
            // then ends the loop.
            synchronized (this) {
                // The empty check and the flag clear use the same lock as the start decision in
                // onStartCommand, so the two cannot interleave: a command either finds the loop
                // live or sees isCycle false and starts a new thread.
                if (taskSet == null || taskSet.size() == 0) {
                    // 退出服务
                    LogUtil.v(TAG, "##-->>任务为空，退出服务！");
                    isCycle = false;
                    Intent backIntent = new Intent(this, ServiceTask.class);
                    this.stopService(backIntent);
                    break;
                }
            }
            // Runs outside the lock, so start commands are not blocked while a long task runs.
            performTask();
        }
    }

    @Override
    public void onDestroy() {
        if (isCycle) {
            // Clearing the flag does not interrupt the thread; run() exits after the current
            // performTask returns.
            isCycle = false;
        }
        super.onDestroy();
    }

    /**
     * For example, with taskSet [1, 6] the first pass calls getCurrentUserInfo, broadcasts
     * ACTION_UP_ACTIVITY_USER_INFO and removes 1, leaving [6]. The next pass calls getCacheSize,
     * and the pass after that finds the queue empty and stops the service.
     */
    private void performTask() {
        final int nowTheTaskCode = taskSet.get(0);
        LogUtil.v(TAG, "##-->>正在执行任务...（任务代码：“" + nowTheTaskCode + "”）");
        switch (nowTheTaskCode) {
            case TYPE_TASK_GET_CONTACT:
                // Resets the executor's page field to 1 before fetching.
                serviceTaskExecute.page = 1;
                serviceTaskExecute.getContact();

                LogUtil.v(TAG, "##-->>发送广播通知UI更新，广播类型：（“" + ACTION_UP_ACTIVITY_CONTACT
                        + "”）");
                // The broadcast goes out only after the call returns.
                Intent intent = new Intent();
                intent.setAction(ACTION_UP_ACTIVITY_CONTACT);
                sendBroadcast(intent);
                break;
            case TYPE_TASK_GET_CURRENT_USER_INFO:
                serviceTaskExecute.getCurrentUserInfo();

                LogUtil.v(TAG, "##-->>发送广播通知UI更新，广播类型：（“" + ACTION_UP_ACTIVITY_USER_INFO
                        + "”）");
                Intent intent2 = new Intent();
                intent2.setAction(ACTION_UP_ACTIVITY_USER_INFO);
                sendBroadcast(intent2);
                break;
            case TYPE_TASK_GET_DOCTOR_CASE_PATIENTS:
                serviceTaskExecute.page = 1;
                serviceTaskExecute.getDoctorCasePatients();

                LogUtil.v(TAG, "##-->>发送广播通知UI更新，广播类型：（“"
                        + ACTION_UP_ACTIVITY_DOCTOR_CASE_PATIENTS + "”）");
                Intent intent3 = new Intent();
                intent3.setAction(ACTION_UP_ACTIVITY_DOCTOR_CASE_PATIENTS);
                sendBroadcast(intent3);
                break;
            case TYPE_TASK_POST_JPUSH_REGISTRATION_ID:

                // The returned value travels as an extra whose key is the same string as the
                // action.
                String deviceID = serviceTaskExecute.postJpushRegistrationId();

                LogUtil.v(TAG, "##-->>发送广播通知UI更新，广播类型：（“"
                        + "SHARED_PREFERENCES_GET_DEVICE_ID" + "”）");

                Intent intent5 = new Intent();
                intent5.setAction("SHARED_PREFERENCES_GET_DEVICE_ID");
                intent5.putExtra("SHARED_PREFERENCES_GET_DEVICE_ID",
                        deviceID);
                sendBroadcast(intent5);

                break;
            case TYPE_TASK_GET_UNTREATED:
                // These codes trigger no broadcast from this class.
                serviceTaskExecute.getUntreated();
                break;
            case TYPE_TASK_GET_NOTIFY_LIST:
                serviceTaskExecute.getNotifyList();
                break;
            case TYPE_TASK_GET_CACHE_SIZE:
                serviceTaskExecute.getCacheSize();
                break;
            case TYPE_TASK_CLEAR_CACHE:
                serviceTaskExecute.deleteCache();
                break;
            case TYPE_TASK_UPLOAD_FILE:
                serviceTaskExecute.upFiles();
                break;
            default:
                break;
        }

        // taskSet is public and other code can change it while a task runs; the size check keeps
        // remove(0) off an empty list.
        if (taskSet.size() > 0) {
            taskSet.remove(0);
        }
    }

}
