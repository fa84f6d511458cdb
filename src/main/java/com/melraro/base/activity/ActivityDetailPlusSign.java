/*
 * Shows one plus-sign order fetched from the server by the "order_id" intent extra and lets the
 * viewer pay, accept, reject, cancel or delete it, depending on the order status and on whether
 * the user is a doctor. onResume calls initNet to GET the detail, and doSuccess routes each
 * response by the shared flag field, which is set before each request or confirmation is started.
 * upView turns the status code into visible views and sets buttonOkType, which the two button
 * listeners read to choose their action. Reject, cancel and delete pass through a confirmation and
 * doConfirmAction, while accept goes through a bottom dialog with a date-time picker. After an
 * action succeeds the detail is reloaded, except after delete, which leaves the screen with
 * RESULT_OK.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.greenrobot.dao.DaoUserInfo;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailPlusSign extends BaseNavigateActivity {
    private static final String TAG = "ActivityDetailPlusSign";
    private TextView plus_sign_detail_state;
    private TextView plus_sign_detail_order_number;
    private TextView plus_sign_detail_order_price;
    private TextView plus_sign_detail_content;
    private TextView plus_sign_detail_name;
    private TextView plus_sign_detail_time;
    private TextView plus_sign_detail_place;
    private RelativeLayout plus_sign_detail_time_place_layout;
    private RelativeLayout plus_sign_detail_pay_layout;
    private Button plus_sign_detail_ok;
    private Button plus_sign_detail_refuse;
    private TextView plus_sign_detail_name_label;
    private TextView plus_sign_detail_tip;
    private TextView plus_sign_detail_balance_amount;

    /**
     * Names the request in flight, or the action a confirmation dialog will run; doConfirmAction
     * and doSuccess both branch on it, so it must be set before each request starts.
     */
    private String flag = "";
    /**
     * Balance string from the balance response; it may contain thousands separators, so commas are
     * removed before each parse.
     */
    private String balance;
    /**
     * Order amount as sent in the detail response; the pay button and the balance branch parse it
     * as a float.
     */
    private String total_money;
    /**
     * Button mode set by upView: "100" (awaiting payment), "300" (awaiting processing) or
     * "500200600" (rejected, cancelled or expired). It stays empty until the first detail arrives,
     * so both buttons do nothing before then; upView never clears it, so statuses 400 and 700 keep
     * an earlier value.
     */
    private String buttonOkType = "";
    /**
     * True only for the first detail load; it is passed to TimeConsumingTask then and set to
     * false, so refreshes from later onResume calls pass false.
     */
    private boolean isFristOpen = true;
    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
    /**
     * Stored record of the logged-in user; the balance branch writes the fetched balance back into
     * it, and the pay button reads it.
     */
    private DaoUserInfo daoUserInfo;
    /**
     * Accept dialog, built on first use by showDialog and reused afterwards; it is dismissed when
     * the accept request succeeds.
     */
    private Dialog dialog;
    private EditText dialog_plus_sign_detail_content_edit;
    private RelativeLayout dialog_plus_sign_detail_time_rl;
    private TextView dialog_plus_sign_detail_time;
    private Button dialog_plus_sign_detail_ok;
    /**
     * Taken from the intent; every button handler and doConfirmAction return early when it is
     * empty.
     */
    private String order_id;
    /**
     * Date-time picker dialog, created once by onClickTime and reused.
     */
    Dialog dialogTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_plus_sign);
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        initNet();
    }

    private void initView() {
        plus_sign_detail_state = (TextView) findViewById(R.id.plus_sign_detail_state);
        plus_sign_detail_order_number = (TextView) findViewById(R.id.plus_sign_detail_order_number);
        plus_sign_detail_order_price = (TextView) findViewById(R.id.plus_sign_detail_order_price);
        plus_sign_detail_content = (TextView) findViewById(R.id.plus_sign_detail_content);

        plus_sign_detail_name_label = (TextView) findViewById(R.id.plus_sign_detail_name_label);
        plus_sign_detail_name = (TextView) findViewById(R.id.plus_sign_detail_name);
        plus_sign_detail_time = (TextView) findViewById(R.id.plus_sign_detail_time);
        plus_sign_detail_place = (TextView) findViewById(R.id.plus_sign_detail_place);
        plus_sign_detail_time_place_layout = (RelativeLayout) findViewById(R.id.plus_sign_detail_time_place_layout);

        plus_sign_detail_pay_layout = (RelativeLayout) findViewById(R.id.plus_sign_detail_pay_layout);

        plus_sign_detail_ok = (Button) findViewById(R.id.plus_sign_detail_ok);
        plus_sign_detail_refuse = (Button) findViewById(R.id.plus_sign_detail_refuse);
        plus_sign_detail_tip = (TextView) findViewById(R.id.plus_sign_detail_tip);
        plus_sign_detail_balance_amount = (TextView) findViewById(R.id.plus_sign_detail_balance_amount);

    }

    /**
     * Chooses the name label from MyApplication.isDoctor and loads the local user record for
     * MyApplication.loginUserId.
     */
    private void initData() {
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
        daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
        if (MyApplication.isDoctor) {
            plus_sign_detail_name_label.setText(getString(R.string.msg_plus_sign_name));
        } else {
            plus_sign_detail_name_label.setText(getString(R.string.msg_plus_sign_name_patients));
        }
        Intent intent = getIntent();
        // If the extra is missing, initNet still appends this value to its query string as-is.
        order_id = intent.getStringExtra("order_id");
    }


    private void initListener() {
        // The OK button's action depends on buttonOkType; with no order id or no network it
        // returns silently.
        plus_sign_detail_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(order_id)) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(ActivityDetailPlusSign.this)) {
                    return;
                }
                // Pay mode compares the order amount with the balance, with commas removed and an
                // empty balance counted as 0. For example, total "150" against balance "1,200.50"
                // gives 150 > 1200.5, which is false, so the payment screen opens.
                if (buttonOkType.equals("100")) {
                    // 点击得是立即支付
                    if (Float.parseFloat(total_money) > Float
                            .parseFloat(StringUtil.isEmpty(balance) ? "0"
                                    : balance.replace(",", ""))) {
                        // 余额不足
                        Intent intent = new Intent(ActivityDetailPlusSign.this,
                                DepositScreen.class);
                        // This local shadows the balance field and re-reads the value that the
                        // balance branch stored in the user record.
                        String balance = daoUserInfo.getBalance_fund();
                        if (!TextUtils.isEmpty(balance)
                                && balance.contains(",")) {
                            balance = balance.replace(",", "");
                        }
                        LogUtil.e(TAG, "##-->>充值-amount:" + total_money + "\nbalance:" + balance);
                        intent.putExtra("balance", balance);
                        DecimalFormat format = new DecimalFormat("##0.00");
                        // The deposit amount is the shortfall formatted to two decimals: a total
                        // of 150 and a balance of 80.5 give "69.50". The balance is counted as 0
                        // unless StringUtil.checkStr accepts it.
                        intent.putExtra("amount",
                                format.format(Float.parseFloat(total_money) - Float.parseFloat(StringUtil.checkStr(balance) ? balance : "0")));
                        intent.putExtra("return", "booklist");
                        startActivity(intent);
                        Const.overridePendingTransition(ActivityDetailPlusSign.this);
                    } else {
                        // 余额足
                        Intent intent = new Intent(ActivityDetailPlusSign.this,
                                ConsultationPaymentScreen.class);
                        // Enough balance: the payment screen gets the order id, the unparsed
                        // amount and type "3".
                        intent.putExtra("orderId", order_id);
                        intent.putExtra("amount", total_money);
                        intent.putExtra("type", "3");
                        startActivity(intent);
                        Const.overridePendingTransition(ActivityDetailPlusSign.this);
                    }
                } else if (buttonOkType.equals("300")) {
                    // In pending mode a doctor opens the accept dialog and a patient is asked to
                    // confirm cancelling; the confirmed action is carried by flag.
                    if (isDoctor()) {
                        // 接单
                        showDialog();
                    } else {
                        // 取消预约
                        flag = "patientsCancelPlusOrder";
                        showConfirmCustom("", getText(R.string.is_plus_sign_cancel)
                                .toString());
                    }
                } else if (buttonOkType.equals("500200600")) {
                    // 删除 不能与其他按钮的type重复的数字
                    flag = "patientsDeletePlusOrder";
                    // Closed orders (rejected, cancelled or expired) only offer delete, after
                    // confirmation.
                    showConfirmCustom("", getText(R.string.msg_order_delete_alert)
                            .toString());
                }
            }

        });
        // The second button rejects for a doctor in pending mode, cancels in pay mode, and does
        // nothing in the other cases, including a patient in pending mode.
        plus_sign_detail_refuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(order_id)) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(ActivityDetailPlusSign.this)) {
                    return;
                }

                if (buttonOkType.equals("300")) {
                    if (isDoctor()) {
                        // 拒绝
                        flag = "doctorRejectPlusOrder";
                        showConfirmCustom("", getText(R.string.is_plus_sign_reject).toString());
                    }
                } else if (buttonOkType.equals("100")) {
                    // 取消预约
                    flag = "patientsCancelPlusOrder";
                    showConfirmCustom("", getText(R.string.is_plus_sign_cancel)
                            .toString());
                }
            }

        });
    }

    @Override
    protected void doConfirmAction() {
        super.doConfirmAction();
        if (TextUtils.isEmpty(order_id) || !NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        String url = "";
        if (flag.equals("doctorRejectPlusOrder")) {
            // 拒绝
            url = ServiceConstants.POST_ORDER_PLUS_REJECT;
        } else if (flag.equals("patientsCancelPlusOrder")) {
            // 取消
            url = ServiceConstants.POST_ORDER_PLUS_CANCEL;
        } else if (flag.equals("patientsDeletePlusOrder")) {
            // 删除
            url = ServiceConstants.POST_ORDER_PLUS_DELETE;
        }
        if (!TextUtils.isEmpty(url)) {
            // Reject, cancel and delete all post only order_id; the response comes back to
            // doSuccess under the same flag.
            Map<String, String> param = new HashMap<String, String>();
            param.put("order_id", order_id);
            BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
            t.execute(ServiceConstants.BASEURL + url, param, getString(R.string.msg_submit_in), "POST");
        }
    }

    /**
     * Does nothing when offline, leaving the views as they are; otherwise it GETs the order detail
     * with order_id in the query string.
     */
    private void initNet() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            flag = "getPlusSignOrderDetail";
            String url = ServiceConstants.BASEURL
                    + ServiceConstants.GET_ORDER_PLUS_INFO;
            url += "?order_id=" + order_id;
            BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this, isFristOpen);
            t.execute(url, null, getString(R.string.msg_loading), "GET");
            isFristOpen = false;
        }
    }

    @Override
    protected void doSuccess(Object obj) {
        super.doSuccess(obj);
        if (flag.equals("getPlusSignOrderDetail")) {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.v(TAG, "##-->>获取加号订单详情：" + obj.toString());
                try {
                    // A response that is not a JSONObject fails this cast and falls to the catch
                    // below, which shows a service-error toast.
                    JSONObject jsonObject = (JSONObject) obj;
                    // Each field updates its view only when present and non-empty, so a field
                    // missing from a refresh keeps the text from an earlier load.
                    if (!jsonObject.isNull("remark")) {
                        String remark = jsonObject.getString("remark");
                        if (!TextUtils.isEmpty(remark)) {
                            plus_sign_detail_content.setText(remark);
                        }
                    }
                    if (!jsonObject.isNull("order_id")) {
                        // This local shadows the order_id field, so the id used by later requests
                        // is never replaced by the response.
                        String order_id = jsonObject.getString("order_id");
                        if (!TextUtils.isEmpty(order_id)) {
                            plus_sign_detail_order_number.setText(order_id);
                        }
                    }
                    if (!jsonObject.isNull("total_money")) {
                        total_money = jsonObject.getString("total_money");
                        if (!TextUtils.isEmpty(total_money)) {
                            // The price is rounded to a whole number and given the yuan suffix:
                            // "150.6" shows as "151元".
                            DecimalFormat format = new DecimalFormat("##0");
                            String plus_price_string = format.format(Float.parseFloat(total_money)) + "元";
                            plus_sign_detail_order_price.setText(plus_price_string);
                        }
                    }
                    // A doctor sees the patient's realname and a patient sees the doctor_name,
                    // matching the label chosen in initData.
                    if (isDoctor()) {
                        if (!jsonObject.isNull("realname")) {
                            String realname = jsonObject.getString("realname");
                            if (!TextUtils.isEmpty(realname)) {
                                plus_sign_detail_name.setText(realname);
                            }
                        }
                    } else {
                        if (!jsonObject.isNull("doctor_name")) {
                            String doctor_name = jsonObject
                                    .getString("doctor_name");
                            if (!TextUtils.isEmpty(doctor_name)) {
                                plus_sign_detail_name.setText(doctor_name);
                            }
                        }
                    }
                    if (!jsonObject.isNull("visit_time")) {
                        String visit_time = jsonObject.getString("visit_time");
                        if (!TextUtils.isEmpty(visit_time)) {
                            plus_sign_detail_time.setText(visit_time);
                        }
                    }
                    if (!jsonObject.isNull("note")) {
                        String note = jsonObject.getString("note");
                        if (!TextUtils.isEmpty(note)) {
                            plus_sign_detail_place.setText(note);
                        }
                    }
                    // Status is read last, so total_money is already set when upView starts the
                    // balance request whose result compares against it.
                    if (!jsonObject.isNull("status")) {
                        String status = jsonObject.getString("status");
                        if (!TextUtils.isEmpty(status)) {
                            upView(status);
                        }
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.service_error));
                }
            }
        }
        // This chain is checked after the detail branch and against the current flag. In status
        // 100, upView has just set flag to "balance", so the detail object reaches the balance
        // branch, which acts only if that object has a "balance" key.
        if (flag.equals("patientsCancelPlusOrder")) {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.e(TAG, "##-->>患者取消加号订单结果：" + obj.toString());
            }
            // Cancel, accept and reject all finish by reloading the detail, and upView then
            // redraws the new status.
            initNet();
        } else if (flag.equals("doctorAcceptPlusOrder")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.e(TAG, "##-->>医生接受订单结果：" + obj.toString());
            }
            initNet();
        } else if (flag.equals("doctorRejectPlusOrder")) {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.e(TAG, "##-->>医生拒绝订单结果：" + obj.toString());
            }
            initNet();
        } else if (flag.equals("patientsDeletePlusOrder")) {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.e(TAG, "##-->>患者删除订单结果：" + obj.toString());
            }
            // 上一个页面可能要刷新
            setResult(Activity.RESULT_OK);
            onClickTopBack(null);
        } else if (flag.equals("balance")) {
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                LogUtil.e(TAG, "##-->>获取账户余额：" + obj.toString());
                try {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (!jsonObject.isNull("balance")) {
                        balance = jsonObject.getString("balance");
                        if (!TextUtils.isEmpty(balance)) {
                            // 成功获取并设置余额
                            daoUserInfo.setBalance_fund(balance);
                            greenDaoUserInfoRepository.update(daoUserInfo);
                            plus_sign_detail_balance_amount.setVisibility(View.VISIBLE);
                            plus_sign_detail_balance_amount.setText(String.format(getText(R.string.msg_order_account).toString(), balance));
                            if (Float.parseFloat(total_money) > Float
                                    .parseFloat(StringUtil.isEmpty(balance) ? "0" : balance.replace(",", ""))) {
                                // 余额不足，显示：充值
                                plus_sign_detail_ok.setText(getString(R.string.btn_order_deposit));
                                plus_sign_detail_ok.setBackgroundResource(R.drawable.button_bg_selector);
                            } else {
                                // 余额足够，显示：立即支付
                                plus_sign_detail_ok.setText(getString(R.string.pay_immediately));
                                plus_sign_detail_ok.setBackgroundResource(R.drawable.button_bg_selector);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 根据不同的状态，更新页面显示
    private void upView(String status) {
        // Everything that depends on status is reset first, so a reload after a status change does
        // not keep buttons or sections from the previous status.
        plus_sign_detail_time_place_layout.setVisibility(View.GONE);
        plus_sign_detail_pay_layout.setVisibility(View.VISIBLE);
        plus_sign_detail_tip.setVisibility(View.GONE);
        plus_sign_detail_refuse.setVisibility(View.GONE);
        plus_sign_detail_balance_amount.setVisibility(View.GONE);
        if (MyApplication.isDoctor) {
            plus_sign_detail_tip.setText(Html.fromHtml(getString(R.string.msg_plus_sign_detail_tip_doctor)));
        } else {
            plus_sign_detail_tip.setText(Html.fromHtml(getString(R.string.msg_plus_sign_detail_tip)));
        }
        // Awaiting payment: a balance request is started here with flag "balance", and the second
        // button becomes cancel.
        if ("100".equals(status)) {// 待支付
            status = "<font color='#F38300'>待支付</font>";
            buttonOkType = "100";
            plus_sign_detail_tip.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable(this)) {
                flag = "balance";
                TimeConsumingTask t = new TimeConsumingTask(this, false);
                t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_PAYMENTS_BALANCE, null, "", "GET");
            }

            plus_sign_detail_refuse.setVisibility(View.VISIBLE);
            // 预约了 就是能取消
            plus_sign_detail_refuse.setText(getString(R.string.btn_order_cancel));
            plus_sign_detail_refuse.setBackgroundResource(R.drawable.green_bg_disable);

        } else if ("400".equals(status)) {// 已接受
            // Accepted: the agreed time and place are shown in place of the pay section; the OK
            // button is not changed here.
            status = "<font color='#8FC31F'>已接受</font>";
            plus_sign_detail_time_place_layout.setVisibility(View.VISIBLE);
            plus_sign_detail_pay_layout.setVisibility(View.GONE);
        } else if ("300".equals(status)) {// 待处理
            status = "<font color='#7ECAED'>待处理</font>";
            buttonOkType = "300";
            if (isDoctor()) {
                plus_sign_detail_refuse.setVisibility(View.VISIBLE);
                plus_sign_detail_refuse.setText(getString(R.string.apply_refuse));
                plus_sign_detail_refuse.setBackgroundResource(R.drawable.green_bg_disable);

                plus_sign_detail_ok.setText(getString(R.string.apply_accept_time));
                plus_sign_detail_ok.setBackgroundResource(R.drawable.button_bg_selector);
                plus_sign_detail_tip.setVisibility(View.VISIBLE);
            } else {
                plus_sign_detail_ok.setText(getString(R.string.btn_order_cancel));
                plus_sign_detail_ok.setBackgroundResource(R.drawable.green_bg_disable);
            }

        } else if ("700".equals(status)) {// 已删除
            status = "<font color='#37444A'>已删除</font>";
            plus_sign_detail_pay_layout.setVisibility(View.GONE);
        } else {// 已拒绝 患者已取消 ，已过期
            if ("500".equals(status)) {
                status = "<font color='#37444A'>已拒绝</font>";
            } else if ("200".equals(status)) {
                status = "<font color='#F37800'>患者已取消</font>";
            } else if ("600".equals(status)) {
                status = "<font color='#CCCCCC'>已过期</font>";
            }
            buttonOkType = "500200600";
            plus_sign_detail_ok.setText(getString(R.string.order_delete));
            plus_sign_detail_ok.setBackgroundResource(R.drawable.green_bg_disable);
        }
        plus_sign_detail_state.setText(Html.fromHtml(status));
    }


    /**
     * 接单对话框
     */
    private void showDialog() {
        if (dialog == null) {
            LayoutInflater inflater = getLayoutInflater();
            View customerView = inflater.inflate(R.layout.dialog_plus_sign_detail_time_note, null);
            dialog_plus_sign_detail_time_rl = (RelativeLayout) customerView.findViewById(R.id.dialog_plus_sign_detail_time_rl);
            dialog_plus_sign_detail_time = (TextView) customerView.findViewById(R.id.dialog_plus_sign_detail_time);
            dialog_plus_sign_detail_content_edit = (EditText) customerView.findViewById(R.id.dialog_plus_sign_detail_content_edit);
            dialog_plus_sign_detail_ok = (Button) customerView.findViewById(R.id.dialog_plus_sign_detail_ok);

            dialog = new Dialog(this, R.style.DialogLoading);
            dialog.setContentView(customerView);
            dialog_plus_sign_detail_time_rl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickTime();
                }
            });
            dialog_plus_sign_detail_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the visit time is required; the note is sent only when non-empty.
                    if (validate()) {
                        if (TextUtils.isEmpty(order_id)) {
                            return;
                        }
                        if (!NetworkUtil.isNetworkAvailable(ActivityDetailPlusSign.this)) {
                            return;
                        }
                        flag = "doctorAcceptPlusOrder";
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("order_id", order_id);
                        // The picker text has the form year-MM-dd HH:mm, so ":00" adds the seconds
                        // field, turning 09:05 into 09:05:00.
                        param.put("visit_time", dialog_plus_sign_detail_time.getText().toString() + ":00");
                        String noteString = dialog_plus_sign_detail_content_edit.getText().toString();
                        if (!TextUtils.isEmpty(noteString)) {
                            param.put("note", noteString);
                        }
                        TimeConsumingTask t = new TimeConsumingTask(ActivityDetailPlusSign.this);
                        t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_ORDER_PLUS_ACCEPT, param, "正在提交...", "POST");
                    }
                }
            });
            Window dialogWindow = dialog.getWindow();
            // Shown at the bottom at full screen width, set through the window's layout
            // parameters.
            dialogWindow.setGravity(Gravity.BOTTOM); // 显示在底部
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtil.getWidth(this);
            dialogWindow.setAttributes(lp);
        }
        dialog.show();

    }


    /**
     * Rejects only an empty time and shows a toast in that case; the format is whatever
     * onClickTime wrote.
     */
    private boolean validate() {
        boolean flag = true;
        String timeString = dialog_plus_sign_detail_time.getText().toString();
        if (TextUtils.isEmpty(timeString)) {
            flag = false;
            showToast(getText(R.string.time_plus_sign_null));
        }
        return flag;
    }


    private void onClickTime() {
        // The picker is built and preset only once; later openings show the same dialog with the
        // pickers' last state.
        if (dialogTime == null) {
            // 日期控件
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 如果dialog中装了多个控件，就要写一个xml布局了
            View view = View.inflate(this, R.layout.date_time_dialog, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

            builder.setView(view);

            final Calendar cal = Calendar.getInstance();

            // 获取明天的时间，并设置为DatePicker的默认时间
            long now = System.currentTimeMillis();
            // Adds 86,400,000 ms, so the default is the same clock time tomorrow.
            cal.setTimeInMillis(now + 24 * 60 * 60 * 1000);

            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            datePicker.setCalendarViewShown(false);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

            // 已选择的时间
            int inType = dialog_plus_sign_detail_time.getInputType();
            dialog_plus_sign_detail_time.setInputType(InputType.TYPE_NULL);
            dialog_plus_sign_detail_time.setInputType(inType);
            String begin = dialog_plus_sign_detail_time.getText().toString();
            // An already chosen "date time" text is parsed back into the pickers. DatePicker
            // months are zero-based, so the parsed month is reduced by one: "05" becomes 4.
            if (begin.split(" ").length > 1) {
                String data = begin.split(" ")[0];
                String time = begin.split(" ")[1];
                if (data.split("-").length > 1) {
                    datePicker.init(Integer.parseInt(data.split("-")[0]),
                            Integer.parseInt(data.split("-")[1]) - 1, Integer
                                    .parseInt(data.split("-")[2]), null);
                }
                if (time.split(":").length > 1) {
                    timePicker.setCurrentHour(Integer.parseInt(time.split(":")[0]));
                    timePicker.setCurrentMinute(Integer.parseInt(time.split(":")[1]));
                }
            }

            // 设置title
            builder.setTitle(getString(R.string.plus_sign_order_dialog_title_time));

            // 设置position按钮
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The date uses zero-padded month and day, and hour and minute are
                            // padded by hand, so hour 9 and minute 5 become "09:05".
                            StringBuffer sb = new StringBuffer();
                            sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                    datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                            sb.append(" ");
                            sb.append(timePicker.getCurrentHour() < 10 ? ("0" + timePicker.getCurrentHour())
                                    : timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute() < 10 ? ("0" + timePicker.getCurrentMinute()) : timePicker.getCurrentMinute());
                            dialog_plus_sign_detail_time.setText(sb);
                            // Closes the picker after writing the time; the accept dialog stays
                            // open for submission.
                            dialog.cancel();
                        }
                    });
            dialogTime = builder.create();
        }

        dialogTime.show();

    }
}
