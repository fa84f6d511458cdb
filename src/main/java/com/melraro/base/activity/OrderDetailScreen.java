/*
 * Shows one consultation order and the actions its status allows, with the text and buttons
 * varying by whether isDoctor() is true and whether the order is a free-clinic one. onCreate loads
 * the stored user record and the intent extras, and onResume then fetches the order from the
 * server. The shared flag field is set when a request is issued, and doSuccess branches on it: an
 * order reply refreshes the fields, merges linked cases and rebuilds the bottom bar, and for
 * regular orders it then asks for the balance. Buttons either post at once (pay, deposit,
 * free-clinic apply) or set confirmFlag and open a dialog whose doConfirmAction chooses the
 * endpoint. caseMap and caseList are kept in step and back the linked-case list.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.database.MessageManager;
import com.melraro.base.model.Case;
import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PriceUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.greenrobot.dao.DaoUserInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailScreen extends BaseNavigateActivity {
    /**
     * Names the request whose reply doSuccess should handle: "getOrderInfo", "balance", "pay",
     * "deposit", "addFreeClinic" or "confirm". Any other value makes doSuccess do nothing.
     */
    private String flag = "";
    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
    private LayoutInflater inflater;
    private String userId;
    private String userName;
    private ListView caseListView = null;
    private CaseAdatper caseAdatper = null;
    /**
     * Maps case id to title. It blocks duplicate case ids from both the server reply and the case
     * picker, and its keys are joined into the comma-separated case_id parameter. HashMap order is
     * unspecified, so the ids are sent in no set order.
     */
    private Map<String, String> caseMap = new HashMap<String, String>();
    /**
     * The same list object is handed to CaseAdatper, so adding or removing here and then calling
     * notifyCaseListChanged updates the ListView directly.
     */
    private List<Case> caseList = new ArrayList<Case>();
    private String orderId;
    private String status;
    /**
     * Order price as a plain number string. The leading ￥ is stripped in initData, and an order
     * reply replaces it with transfer_money for doctors or total_money otherwise. initBottomView
     * and the deposit branch parse it with Float.parseFloat.
     */
    private String amount;
    private String period;
    /**
     * Account balance with thousands separators removed, e.g. "1,250.00" becomes "1250.00". It
     * falls back to "0" when StringUtil.checkStr rejects it.
     */
    private String balance;
    /**
     * Set in onClick just before a confirm dialog opens. doConfirmAction reads it to pick the
     * endpoint, and doSuccess reads it to tell a delete apart from the other confirmed actions.
     */
    private String confirmFlag = "";
    private DaoUserInfo daoUserInfo;
    /**
     * Read from the intent in initData. It switches requests to the /talk/volunteer endpoints and
     * changes which bottom-bar parts are shown.
     */
    private boolean isFreeClinic = false;
    private String content = "";
    private EditText orderdetail_content_edit;
    private RelativeLayout orderdetail_content_layout;
    private TextView orderdetail_content;
    /**
     * Only the first order fetch passes true to TimeConsumingTask. It is cleared right after, so
     * later fetches from onResume pass false.
     */
    private boolean isFirstOpen = true;

    /**
     * Filled from the "doctor_id" intent extra only when addFreeClinic runs.
     */
    private String doctorId = "";
    private static final String TAG = "OrderDetailScreen";

    /**
     * call onCreate帧面时初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // daoUserInfo has to be loaded before initData, which reads its balance. initView has to
        // run first as well, because initData writes into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
        daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
        initView();
        initData();
    }

    /**
     * call onResume帧面时初始化
     */
    protected void onResume() {
        // onResume runs after onCreate and again each time the screen returns, so the order is
        // fetched again on every return. Without an order id or a network connection, it only
        // rebuilds the bottom bar from the intent's status.
        super.onResume();
        if (StringUtil.isNotEmpty(orderId) && NetworkUtil.isNetworkAvailable(this)) {
            flag = "getOrderInfo";
            String url = "";
            if (isFreeClinic) {
                url = "/talk/volunteer/getorderinfo";
            } else {
                url = ServiceConstants.GET_ORDER_INFO;
            }
            // true on the first resume only; isFirstOpen is cleared after the task starts.
            TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
            t.execute(ServiceConstants.BASEURL + url + "?order_id=" + orderId, null, "",
                    "GET");
            isFirstOpen = false;
        } else {
            initBottomView();
        }
    }

    /**
     * Container that initBottomView adds the status-specific bottom views to and removes them
     * from.
     */
    private RelativeLayout layout_2;
    private TextView nameLabelTextView;
    private TextView nameTextView;
    private TextView numTextView;
    private TextView periodTextView;
    private TextView amountTextView;
    private ImageView linkImageView;
    private TextView linkTextView;
    private RelativeLayout orderdetail_period_layout;
    /**
     * 初始化UI
     */
    private void initView() {
        // Every view here comes from the activity's own layout; the bottom-bar views are inflated
        // separately in initBottomView.
        orderdetail_content_layout = (RelativeLayout) findViewById(R.id.orderdetail_content_layout);
        orderdetail_content = (TextView) findViewById(R.id.orderdetail_content);
        orderdetail_content_edit = (EditText) findViewById(R.id.orderdetail_content_edit);
        orderdetail_period_layout = (RelativeLayout) findViewById(R.id.orderdetail_period_layout);
        layout_2 = (RelativeLayout) findViewById(R.id.orderdetail_layout);
        nameLabelTextView = (TextView) findViewById(R.id.orderdetail_name_label);
        nameTextView = (TextView) findViewById(R.id.orderdetail_name);
        numTextView = (TextView) findViewById(R.id.orderdetail_num);
        periodTextView = (TextView) findViewById(R.id.orderdetail_period);
        orderdetail_period_2 = (TextView) findViewById(R.id.orderdetail_period_2);
        linkImageView = (ImageView) findViewById(R.id.orderdetail_linkcase);
        linkTextView = (TextView) findViewById(R.id.orderdetail_linkcase_text);
        caseListView = (ListView) findViewById(R.id.orderdetail_caselist);
    }

    /**
     * 初始化系统数据
     */
    private void initData() {
        // Inflater used for the bottom bars; initBottomView also creates it if it is still null.
        inflater = getLayoutInflater();
        caseAdatper = new CaseAdatper(caseList);
        caseListView.setAdapter(caseAdatper);
        if (isDoctor()) {
            nameLabelTextView.setText(R.string.msg_consultation_name);
        }
        // Intent extras give a first display of the order; an order reply in doSuccess later
        // overwrites name, num, amount and status.
        amount = getIntent().getStringExtra("amount");
        nameTextView.setText(getIntent().getStringExtra("name"));
        numTextView.setText(getIntent().getStringExtra("num"));
        orderId = getIntent().getStringExtra("orderId");
        status = getIntent().getStringExtra("status");
        // Removes the currency sign so Float.parseFloat can read the value, e.g. "￥30.00" becomes
        // "30.00".
        if (StringUtil.isNotEmpty(amount) && amount.startsWith("￥")) {
            amount = amount.substring(1, amount.length());
        }
        // Balance comes from the locally stored user record until a "balance" reply replaces it.
        balance = daoUserInfo.getBalance_fund();
        if (!TextUtils.isEmpty(balance) && balance.contains(",")) {
            balance = balance.replace(",","");
        }
        LogUtil.v(TAG, "##-->>余额：" + balance);
        if (!StringUtil.checkStr(balance)) {
            balance = "0";
        }
        // The period row is hidden for free-clinic orders; initBottomView shows it again for
        // status "1" and "5".
        isFreeClinic = getIntent().getBooleanExtra("isFreeClinic", false);
        if (isFreeClinic) {
            orderdetail_period_layout.setVisibility(View.GONE);
            setTitleMy(R.string.free_clinic);
        }
        // Marks as read every unread "system" message whose extra equals this order id.
        if (StringUtil.isNotEmpty(orderId)) {
            String userId = MyApplication.loginUserId;
            List<SocketContent> messageList = MessageManager.loadMessage(this, userId, "system");
            for (SocketContent message : messageList) {
                if (message.getExtra().equals(orderId) && !message.getIs_read()) {
                    MessageManager.markRead(this, message.getMessage_id());
                }
            }
        }
    }
    private View bottomView;
    private View sendBottomView;
    private View agreeBottomView;
    private View deleteBottomView;
    private TextView accountTextView;
    private Button payButton;
    private Button deleteButton;
    private Button depositButton;
    private TextView noticeTextView;
    private TextView noticeTextView1;
    /**
     * 显示底部按钮
     */
    private void initBottomView() {
        // Builds the bottom bar from status and isFreeClinic. It is called again after each order
        // reply and each balance reply, so earlier bars are removed first. This keeps one copy in
        // layout_2 and avoids adding a view that already has a parent, which Android rejects.
        if (inflater == null) {
            inflater = getLayoutInflater();
        }
        // 通过状态决定哪个按钮可以显示，bottom
        if (bottomView != null) {
            layout_2.removeView(bottomView);
        }
        if (sendBottomView != null) {
            layout_2.removeView(sendBottomView);
        }
        if (agreeBottomView != null) {
            layout_2.removeView(agreeBottomView);
        }
        if (deleteBottomView != null) {
            layout_2.removeView(deleteBottomView);
        }
        // Hides the period row again for free-clinic orders; statuses "1" and "5" below turn it
        // back on.
        if (isFreeClinic && orderdetail_period_layout.getVisibility() == View.VISIBLE) {
            orderdetail_period_layout.setVisibility(View.GONE);
        }
        // For any non-empty status the case link text is shown in place of the link image. Status
        // "0" swaps them back so the picker can still be opened. An empty status also shows the
        // image.
        if (StringUtil.isNotEmpty(status)) {
            linkImageView.setVisibility(View.GONE);
            linkTextView.setVisibility(View.VISIBLE);
            if ("0".equals(status)) {// 0
                linkImageView.setVisibility(View.VISIBLE);
                linkTextView.setVisibility(View.GONE);
                // Inflated once and reused on later rebuilds; the removal at the top keeps it from
                // being added twice.
                if (bottomView == null) {
                    bottomView = inflater.inflate(R.layout.order_bottom, null);
                    amountTextView = (TextView) bottomView.findViewById(R.id.orderdetail_amount);
                    accountTextView = (TextView) bottomView
                            .findViewById(R.id.orderdetail_account_label);
                    payButton = (Button) bottomView.findViewById(R.id.orderdetail_pay);
                    depositButton = (Button) bottomView.findViewById(R.id.orderdetail_deposit);
                }
                layout_2.addView(bottomView);
                // For free-clinic orders the money row, tip and cancel are hidden. The pay button
                // is relabelled as the apply button, and the editable content box is shown.
                if (isFreeClinic) {
                    ((RelativeLayout)bottomView.findViewById(R.id.orderdetail_money_layout)).setVisibility(View.GONE);
                    ((TextView)bottomView.findViewById(R.id.orderdetail_tip)).setVisibility(View.INVISIBLE);
                    ((TextView)bottomView.findViewById(R.id.orderdetail_cancel)).setVisibility(View.INVISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    depositButton.setVisibility(View.GONE);
                    payButton.setText(getText(R.string.to_apply_for));
                    orderdetail_content_layout.setVisibility(View.VISIBLE);
                    orderdetail_content.setVisibility(View.GONE);
                    orderdetail_content_edit.setVisibility(View.VISIBLE);
                } else {
                    accountTextView.setText(String.format(getText(R.string.msg_order_account).toString(),
                            new Object[] { balance }));
                    amountTextView.setText(String.format(getText(R.string.msg_doctorinfo_order_amount).toString(),
                            new Object[] { amount }));
                    // Chooses between pay and deposit. With amount "50.00" and balance "30", 50 >
                    // 30, so the deposit button shows. With balance "80", the pay button shows. An
                    // empty balance counts as 0.
                    if (Float.parseFloat(amount) > Float.parseFloat(StringUtil.isEmpty(balance) ? "0" : balance)) {
                        payButton.setVisibility(View.GONE);
                        depositButton.setVisibility(View.VISIBLE);
                    } else {
                        payButton.setVisibility(View.VISIBLE);
                        depositButton.setVisibility(View.GONE);
                    }
                }
            }
            // The send bar is cached like bottomView; only its notice text depends on isDoctor().
            if ("1".equals(status)) {// 1
                if (sendBottomView == null) {
                    sendBottomView = inflater.inflate(R.layout.order_bottom_send, null);
                    noticeTextView1 = (TextView) sendBottomView.findViewById(R.id.orderdetail_notice);
                }
                layout_2.addView(sendBottomView);
                if (isDoctor()) {
                    noticeTextView1.setText(R.string.msg_order_doctor_agree2);
                } else {
                    noticeTextView1.setText(R.string.msg_order_doctor_agree1);
                }
                if (isFreeClinic) {
                    orderdetail_period_layout.setVisibility(View.VISIBLE);
                }
            }
            // Unlike the other bars, this one is inflated fresh on each rebuild. The removal at
            // the top uses the latest reference.
            if ("2".equals(status)) {// 2
                agreeBottomView = inflater.inflate(R.layout.order_bottom_agree, null);
                TextView pAmountTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_patients_amount_label);
                TextView dAmountTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_doctor_amount_label);
                TextView dAmount = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_doctor_amount);
                Button agreeButton = (Button) agreeBottomView.findViewById(R.id.orderdetail_agree);
                TextView rejectTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_reject);
                TextView cancelTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_cancel);
                // Doctors see the doctor amount, agree and reject. Everyone else sees the patient
                // amount label and cancel.
                if (isDoctor()) {
                    dAmountTextView.setVisibility(View.VISIBLE);
                    dAmount.setVisibility(View.VISIBLE);
                    agreeButton.setVisibility(View.VISIBLE);
                    rejectTextView.setVisibility(View.VISIBLE);
                    dAmount.setText(String.format(getText(R.string.msg_doctorinfo_order_amount)
                            .toString(), new Object[] { amount }));
                } else {
                    pAmountTextView.setVisibility(View.VISIBLE);
                    cancelTextView.setVisibility(View.VISIBLE);
                }
                layout_2.addView(agreeBottomView);
                // For free-clinic orders, cancel is relabelled as a cancellation request. The
                // doctor amount is made INVISIBLE, so it still takes its space.
                if (isFreeClinic) {//申请取消
                    cancelTextView.setText(getText(R.string.cancellation_request));
                    dAmountTextView.setVisibility(View.INVISIBLE);
                    dAmount.setVisibility(View.INVISIBLE);
                }
            }
            // Statuses "3", "4", "6" and "7" share one cached delete bar; only the notice text
            // differs between them.
            if ("3".equals(status)) {// 3
                if (deleteBottomView == null) {
                    deleteBottomView = inflater.inflate(R.layout.order_bottom_delete, null);
                    noticeTextView = (TextView) deleteBottomView
                            .findViewById(R.id.orderdetail_notice);
                    deleteButton = (Button) deleteBottomView.findViewById(R.id.orderdetail_delete);
                }
                layout_2.addView(deleteBottomView);
                if (isDoctor()) {
                    noticeTextView.setText(R.string.msg_order_doctor_rejust2);
                } else {
                    noticeTextView.setText(R.string.msg_order_doctor_rejust1);
                }
            }
            if ("4".equals(status)) {// 4
                if (deleteBottomView == null) {
                    deleteBottomView = inflater.inflate(R.layout.order_bottom_delete, null);
                    noticeTextView = (TextView) deleteBottomView
                            .findViewById(R.id.orderdetail_notice);
                    deleteButton = (Button) deleteBottomView.findViewById(R.id.orderdetail_delete);
                }
                layout_2.addView(deleteBottomView);
                if (isDoctor()) {
                    noticeTextView.setText(R.string.msg_order_user_cancel2);
                } else {
                    noticeTextView.setText(R.string.msg_order_user_cancel1);
                }
            }
            // Status "5" adds no bar and only shows the period row for free-clinic orders.
            if ("5".equals(status) && isFreeClinic) {// 5
                orderdetail_period_layout.setVisibility(View.VISIBLE);
            }
            if ("6".equals(status)) {// 6
                if (deleteBottomView == null) {
                    deleteBottomView = inflater.inflate(R.layout.order_bottom_delete, null);
                    noticeTextView = (TextView) deleteBottomView
                            .findViewById(R.id.orderdetail_notice);
                    deleteButton = (Button) deleteBottomView.findViewById(R.id.orderdetail_delete);
                }
                layout_2.addView(deleteBottomView);
                // Status "6" shows the same notice to doctors and patients.
                noticeTextView.setText(R.string.msg_order_timeout);
            }
            if ("7".equals(status)) {// 7
                if (deleteBottomView == null) {
                    deleteBottomView = inflater.inflate(R.layout.order_bottom_delete, null);
                    noticeTextView = (TextView) deleteBottomView
                            .findViewById(R.id.orderdetail_notice);
                    deleteButton = (Button) deleteBottomView.findViewById(R.id.orderdetail_delete);
                }
                layout_2.addView(deleteBottomView);
                // Status "7" swaps the notices used for the two sides.
                if (isDoctor()) {
                    noticeTextView.setText(R.string.msg_order_timeout);
                } else {
                    noticeTextView.setText(R.string.msg_order_doctor_timeout);
                }
            }
        } else {
            // With no status, only the case picker image is shown and no bottom bar is added.
            linkImageView.setVisibility(View.VISIBLE);
            linkTextView.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // Dispatches by view id. Pay and deposit do nothing without a network. Cancel, delete,
        // agree and reject only set confirmFlag and open a dialog; the request is sent later by
        // doConfirmAction.
        int id = v.getId();
        if (id == R.id.orderdetail_pay) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                if (isFreeClinic) {
                    flag = "addFreeClinic";
                    addFreeClinic();
                } else {
                    flag = "pay";
                    // Regular pay first posts the linked cases; the "pay" branch of doSuccess then
                    // opens the payment screen.
                    linkCase();
                }

            }
        } else if (id == R.id.orderdetail_deposit) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                flag = "deposit";
                // Deposit also posts the linked cases first; the "deposit" branch of doSuccess
                // then opens the deposit screen with the shortfall.
                linkCase();
            }
        } else if (id == R.id.navigate_button_orders) {
            gotoOrderList();
        } else if (id == R.id.orderdetail_cancel) {
            if (isFreeClinic) {
                confirmFlag = "cancelFreeClinic";
                showConfirmCustom("", getText(R.string.msg_order_free_clinic_cancel_alert).toString());
            } else {
                confirmFlag = "cancel";
                showConfirmCustom("", getText(R.string.msg_order_cancel_alert).toString());
            }
        } else if (id == R.id.orderdetail_delete) {
            if (isFreeClinic) {
                confirmFlag = "deleteFreeClinic";
            } else {
                confirmFlag = "delete";
            }
            showConfirmCustom("", getText(R.string.msg_order_delete_alert).toString());
        } else if (id == R.id.orderdetail_send) {
            // userId and userName are set only by an order reply, so they are null until a fetch
            // has succeeded. This screen finishes after starting the chat.
            Intent intent = new Intent(this, ActivityGroupChat.class);
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            startActivity(intent);
            Const.overridePendingTransition(this);
            finish();
        } else if (id == R.id.orderdetail_agree) {
            if (isFreeClinic) {
                confirmFlag = "agreeFreeClinic";
            } else {
                confirmFlag = "agree";
            }
            showConfirmCustom("", getString(R.string.dialog_doctor_message));
        } else if (id == R.id.orderdetail_reject) {
            if (isFreeClinic) {
                confirmFlag = "rejectFreeClinic";
            } else {
                confirmFlag = "reject";
            }
            showConfirmCustom("", getText(R.string.msg_order_reject_alert).toString());
        } else if (id == R.id.orderdetail_linkcase) {
            // The picked case comes back through onActivityResult under SELECT_CASE_REQUEST.
            Intent intent = new Intent(this, ActivityCaseList.class);
            intent.putExtra("type", "order");
            startActivityForResult(intent, SELECT_CASE_REQUEST);
            Const.overridePendingTransition(this);
        }
    }

    private void addFreeClinic() {
        // Posts a free-clinic application. Nothing is sent without the "doctor_id" extra or a
        // network connection. The case ids are joined with a trailing comma that is then cut off:
        // keys "12" and "7" give "12,7," and then "12,7". An empty map sends an empty case_id.
        doctorId = getIntent().getStringExtra("doctor_id");
        if (StringUtil.isNotEmpty(doctorId) && NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("doctor_id", doctorId);
            StringBuffer caseBuffer = new StringBuffer();
            for (String id : caseMap.keySet()) {
                caseBuffer.append(id + ",");
            }
            if (caseBuffer.length() > 0) {
                param.put("case_id",
                        caseBuffer.substring(0, caseBuffer.length() - 1));
            } else {
                param.put("case_id", "");
            }

            // Removes every space, e.g. "a b c" becomes "abc". content is left out when
            // StringUtil.checkStr rejects the result.
            String content = orderdetail_content_edit.getText().toString().replace(" ", "");
            if(StringUtil.checkStr(content)){
                param.put("content",content);
            }
            // The reply is handled by the "addFreeClinic" branch of doSuccess, since onClick set
            // flag before calling here.
            TimeConsumingTask t = new TimeConsumingTask(this, true);
            t.execute(ServiceConstants.BASEURL + "/talk/volunteer/addorder",
                    param, "正在提交...", "POST");
        }
    }

    private void linkCase() {
        // Builds the same comma-joined case_id as addFreeClinic and adds order_id. Whether the
        // reply leads to payment or deposit depends on the flag set by onClick before this call.
        Map<String, String> param = new HashMap<String, String>();
        StringBuffer caseBuffer = new StringBuffer();
        for (String id : caseMap.keySet()) {
            caseBuffer.append(id + ",");
        }
        if (caseBuffer.length() > 0) {
            param.put("case_id",
                    caseBuffer.substring(0, caseBuffer.length() - 1));
        } else {
            param.put("case_id", "");
        }
        param.put("order_id", orderId);
        TimeConsumingTask t = new TimeConsumingTask(this);
        t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_ORDER_LINK,
                param, "正在提交付款...", "POST");
    }

    /**
     * 通知病历列表变化
     */
    private void notifyCaseListChanged() {
        // Works because the adapter holds the same caseList instance this activity edits.
        caseAdatper.notifyDataSetChanged();
    }

    /**
     * 跳转到订单列表
     */
    private void gotoOrderList() {
        // Opens the order list and finishes, so back does not return here.
        Intent intent = new Intent(this, OrderListScreen.class);
        startActivity(intent);
        Const.overridePendingTransition(this);
        finish();
    }

    /**
     * 确认后提交对应的订单操作
     */
    protected void doConfirmAction() {
        // Maps confirmFlag to an endpoint. The later checks do not overwrite earlier ones, because
        // at most one value matches. An unmatched flag leaves url empty and nothing is sent. Every
        // action posts only order_id, and the reply goes to the "confirm" branch.
        String url = "";
        if ("cancel".equals(confirmFlag)) {
            url = ServiceConstants.POST_ORDER_CANCEL;
        }
        if ("delete".equals(confirmFlag)) {
            url = ServiceConstants.POST_ORDER_DELETE;
        }
        if ("reject".equals(confirmFlag)) {
            url = ServiceConstants.POST_ORDER_REJECT;
        }
        if ("agree".equals(confirmFlag)) {
            url = ServiceConstants.POST_ORDER_CONFIRM;
        }
        if ("cancelFreeClinic".equals(confirmFlag)) {
            url = "/talk/volunteer/cancelorder";
        }
        if ("deleteFreeClinic".equals(confirmFlag)) {
            url = "/talk/volunteer/deleteorder";
        }
        if ("rejectFreeClinic".equals(confirmFlag)) {
            url = "/talk/volunteer/refuseorder";
        }
        if ("agreeFreeClinic".equals(confirmFlag)) {
            url = "/talk/volunteer/confirmorder";
        }
        if (StringUtil.isNotEmpty(url) && StringUtil.isNotEmpty(orderId)
                && NetworkUtil.isNetworkAvailable(this)) {
            flag = "confirm";
            Map<String, String> param = new HashMap<String, String>();
            param.put("order_id", orderId);
            TimeConsumingTask t = new TimeConsumingTask(this);
            t.execute(ServiceConstants.BASEURL + url, param, "正在提交...",
                    "POST");
        }
    }

    @Override
    protected void doConfirmDialogOnlyOk() {
        // After the base handling of the OK-only dialog, opens the order list and closes this
        // screen. showConfirmOnlyOk is used after a free-clinic application succeeds.
        super.doConfirmDialogOnlyOk();
        Intent intent = new Intent(this, OrderListScreen.class);
        startActivity(intent);
        Const.overridePendingTransition(this);
        finish();
    }

    /**
     * 网络请求后处理事件
     */
    @Override
    protected void doSuccess(Object obj) {
        // A new free-clinic order id from the reply replaces orderId. Its details are fetched at
        // once with isFirstOpen set to true, and the success dialog is shown. The reply is cast to
        // JSONObject.
        if ("addFreeClinic".equals(flag)) {
            if (obj != null && StringUtil.checkStr(obj.toString())) {
                LogUtil.e(TAG, "##-->>申请义诊-doSuccess:" + obj.toString());
            }
            try {
                if (!((JSONObject) obj).isNull("order_id")) {
                    orderId = ((JSONObject) obj)
                            .getString("order_id");
                    if (StringUtil.isNotEmpty(orderId)
                            && NetworkUtil.isNetworkAvailable(this)) {
                        flag = "getOrderInfo";
                        // Forces true for this fetch only, then clears it again so later onResume
                        // fetches pass false.
                        isFirstOpen = true;
                        String url = "/talk/volunteer/getorderinfo";
                        TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
                        t.execute(ServiceConstants.BASEURL + url + "?order_id=" + orderId,
                                null, "", "GET");
                        isFirstOpen = false;
                        showConfirmOnlyOk(-1, R.string.dialog_free_clinic_apply_yes);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("balance".equals(flag)) {
            if (obj != null) {
                try {
                    LogUtil.e(TAG, "##-->>图文咨询订单界面显示余额：" + obj.toString());
                    // The raw balance, still with commas, is saved to the local user record. The
                    // commas are removed only afterwards, for display and comparison.
                    if (!((JSONObject) obj).isNull("balance")) {
                        balance = ((JSONObject) obj)
                                .getString("balance");
                        daoUserInfo.setBalance_fund(this.balance);
                        greenDaoUserInfoRepository.update(daoUserInfo);
                        if (balance.contains(",")) {
                            balance = balance.replace(",", "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (accountTextView != null && !TextUtils.isEmpty(balance)) {
                accountTextView.setText(String.format(getText(R.string.msg_order_account)
                        .toString(), new Object[] { balance }));
            }
            // Rebuilds the bottom bar so the pay/deposit choice uses the new balance.
            initBottomView();
        } else if ("deposit".equals(flag)) {
            if (obj != null && StringUtil.checkStr(obj.toString())) {
                LogUtil.e(TAG, "##-->>充值-doSuccess:" + obj.toString());
            }
            Intent intent = new Intent(this, DepositScreen.class);
            // Reads the balance from the local record again, not from the field, and strips commas
            // the same way initData does.
            String balance = daoUserInfo.getBalance_fund();
            if (!TextUtils.isEmpty(balance) && balance.contains(",")) {
                balance = balance.replace(",","");
            }
            LogUtil.e(TAG, "##-->>充值-amount:" + amount + "\nbalance:" + balance);
            intent.putExtra("balance", balance);
            // Passes the shortfall as two-decimal text. Amount "50" and balance "30.5" give 19.5,
            // formatted "19.50". This screen stays open.
            intent.putExtra("amount", new DecimalFormat("##0.00").format(Float
                    .parseFloat(amount) - Float.parseFloat(StringUtil.checkStr(balance) ? balance : "0")));
            intent.putExtra("return", "booklist");
            startActivity(intent);
            Const.overridePendingTransition(this);
        } else if ("pay".equals(flag)) {
            if (obj != null && StringUtil.checkStr(obj.toString())) {
                LogUtil.e(TAG, "##-->>订单付款-doSuccess:" + obj.toString());
            }
            // Opens the payment screen with the order id, amount and type "1", then finishes.
            Intent intent = new Intent(this, ConsultationPaymentScreen.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("amount", amount);
            intent.putExtra("type", "1");
            startActivity(intent);
            Const.overridePendingTransition(this);
            finish();
        } else if ("confirm".equals(flag)) {
            // A confirmed delete returns RESULT_OK and goes back. Every other confirmed action
            // fetches the order again so the new status redraws the bottom bar.
            if ("delete".equals(confirmFlag) || "deleteFreeClinic".equals(confirmFlag)) {
                setResult(RESULT_OK);
                onClickTopBack(null);
            } else {
                if (StringUtil.isNotEmpty(orderId)
                        && NetworkUtil.isNetworkAvailable(this)) {
                    flag = "getOrderInfo";
                    String url = "";
                    if (isFreeClinic) {
                        url = "/talk/volunteer/getorderinfo";
                    } else {
                        url = ServiceConstants.GET_ORDER_INFO;
                    }
                    TimeConsumingTask t = new TimeConsumingTask(this, true);
                    t.execute(ServiceConstants.BASEURL + url + "?order_id=" + orderId,
                            null, "", "GET");
                }
            }
        } else if (flag.equals("getOrderInfo")) {
            try {
                if (obj != null && StringUtil.checkStr(obj.toString())) {
                    LogUtil.e(TAG, "##-->>获得订单信息-doSuccess:" + obj.toString());
                }
                // A doctor reads the patient from "userinfo". Otherwise the doctor is read from
                // "doctorinfo", with the hospital title appended after a space. That name is also
                // what the send button passes to the chat.
                JSONObject order = (JSONObject) obj;
                if (isDoctor()) {
                    userId = order.getJSONObject("userinfo").getString("user_id");
                    userName = order.getJSONObject("userinfo").getString("realname");
                } else {
                    userId = order.getJSONObject("doctorinfo").getString("user_id");
                    userName = order.getJSONObject("doctorinfo").getString("realname") + " "
                            + order.getJSONObject("doctorinfo")
                            .getJSONObject("hospital").getString("title");
                }
                nameTextView.setText(userName);
                numTextView.setText(PriceUtil.formatBuyType(order.getString("buy_type")));
                // status and amount are taken from the server here, replacing the intent values.
                // Doctors get transfer_money and others total_money.
                status = order.getString("order_status");
                if (isDoctor()) {
                    amount = order.getString("transfer_money");
                } else {
                    amount = order.getString("total_money");
                }
                String startTime = order.getString("start_time");
                String endTime = order.getString("end_time");
                // The period is written only when both times pass checkStr and neither is the
                // all-zero "0000-00-00 00:00:00" value. Otherwise the row keeps its earlier text.
                if (StringUtil.checkStr(startTime) && StringUtil.checkStr(endTime)
                        && !"0000-00-00 00:00:00".equals(startTime)
                        && !"0000-00-00 00:00:00".equals(endTime)) {
                    periodTextView.setText("从" + startTime);
                    orderdetail_period_2.setText("至" + endTime);
                }
                // Non-empty content is shown read-only and the editor is hidden. A missing or
                // empty value hides the whole content row.
                if (!order.isNull("content")) {
                    content = order.getString("content");
                    if (StringUtil.checkStr(content)) {
                        orderdetail_content.setText(content);
                        orderdetail_content_layout.setVisibility(View.VISIBLE);
                        orderdetail_content_edit.setVisibility(View.GONE);
                    } else {
                        orderdetail_content_layout.setVisibility(View.GONE);
                    }
                } else {
                    orderdetail_content_layout.setVisibility(View.GONE);
                }
                // Merges server cases into caseMap and caseList. Ids already present are skipped,
                // so repeated fetches on each onResume do not duplicate rows.
                if (!order.isNull("case")) {
                    obj = (JSONObject) obj;
                    JSONArray caseArray = ((JSONObject) obj).getJSONArray("case");
                    for (int i = 0; i < caseArray.length(); i++) {
                        String caseId = caseArray.getJSONObject(i).getString("case_id");
                        String title = caseArray.getJSONObject(i).getString("title");
                        Case caseItem = new Case();
                        caseItem.setId(caseId);
                        caseItem.setTitle(title);
                        if (!caseMap.containsKey(caseId)) {
                            caseMap.put(caseId, title);
                            caseList.add(caseItem);
                        }
                    }
                }
                notifyCaseListChanged();
                initBottomView();
                // 非义诊订单再查询余额
                if(!isFreeClinic && NetworkUtil.isNetworkAvailable(this)){
                    TimeConsumingTask t = new TimeConsumingTask(this, false);
                    t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_PAYMENTS_BALANCE,
                            null, "", "GET");
                    flag = "balance";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second line of the period row, showing the end time.
     */
    private TextView orderdetail_period_2;

    /**
     * Only RESULT_OK is handled, and super.onActivityResult is called only in that case. A picked
     * case is added to both caseMap and caseList unless its id is already linked, so picking the
     * same case twice adds one row.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case SELECT_CASE_REQUEST:
                        String caseId = data.getStringExtra("caseId");
                        String title = data.getStringExtra("title");
                        if (!caseMap.containsKey(caseId)) {
                            caseMap.put(caseId, title);
                            Case caseItem = new Case();
                            caseItem.setId(caseId);
                            caseItem.setTitle(title);
                            caseList.add(caseItem);
                        }
                        notifyCaseListChanged();
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Lists the linked cases from the activity's caseList. Each row opens that case's details, and
     * while status is "0" each row can also remove its case.
     */
    class CaseAdatper extends BaseAdapter {
        private List<Case> caseList = new ArrayList<Case>();

        public CaseAdatper(List<Case> caseList) {
            this.caseList = caseList;
        }

        @Override
        public int getCount() {
            return caseList.size();
        }

        @Override
        public Object getItem(int position) {
            return caseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Reuses the row and holder when Android passes back an old view. Otherwise it
            // inflates case_link_item and caches its two views in a new holder.
            Case caseItem = (Case) getItem(position);
            ViewHolder viewHolder;
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.case_link_item, null);
                viewHolder.titleTextView = (TextView) contentView.findViewById(R.id.case_title);
                viewHolder.deleteImageView = (ImageView) contentView
                        .findViewById(R.id.case_delete);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // The holder keeps the bound case's id, title and position, and is set as the tag of
            // the clicked views. The listeners read the current item from the tag, not from
            // captured variables.
            viewHolder.id = caseItem.getId();
            viewHolder.title = caseItem.getTitle();
            // The title is wrapped in <u> tags and passed through Html.fromHtml, so it shows
            // underlined.
            viewHolder.titleTextView.setText(Html.fromHtml("<u>" + caseItem.getTitle() + "</u>"));
            viewHolder.titleTextView.setTag(viewHolder);
            viewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    String case_id = viewHolder.id;
                    String title = viewHolder.title;
                    Bundle b = new Bundle();
                    // Passes the case id and title under KEY_CASE_ID and KEY_CASE_NAME to the case
                    // detail screen.
                    b.putString(KEY_CASE_ID, case_id);
                    b.putString(KEY_CASE_NAME, title);
                    IntentUtil.activityForward(OrderDetailScreen.this, ActivityCaseDetail.class,
                            b, false);
                }
            });
            // Refreshed on each bind because recycled rows move between positions; the delete
            // listener removes by this index.
            viewHolder.position = position;
            // Cases can be removed only while status is "0". Removal deletes the id from caseMap
            // and the row at the stored position from caseList, keeping the two in step.
            if ("0".equals(status)) {
                viewHolder.deleteImageView.setTag(viewHolder);
                viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        caseMap.remove(viewHolder.id);
                        caseList.remove(viewHolder.position);
                        notifyCaseListChanged();
                    }
                });
            } else {
                viewHolder.deleteImageView.setVisibility(View.GONE);
            }
            contentView.setClickable(false);
            return contentView;
        }
    }

    /**
     * Holds a row's cached views plus the id, title and position of the case bound to it.
     */
    static class ViewHolder {
        private TextView titleTextView;
        private ImageView deleteImageView;
        private String id;
        private String title;
        private int position;
    }

    /**
     * Bundle keys read by the case detail screen.
     */
    private static final String KEY_CASE_ID = "case_id";
    private static final String KEY_CASE_NAME = "casename";
    /**
     * Request code matched in onActivityResult for the case picker.
     */
    private static final int SELECT_CASE_REQUEST = 0;

}
