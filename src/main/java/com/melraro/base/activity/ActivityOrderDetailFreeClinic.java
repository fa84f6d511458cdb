/*
 * Shows one order's details and the actions allowed for its status, letting the user attach case
 * records before paying. Intent extras fill the screen first. Each resume then fetches the order
 * from the server, and doSuccess parses it and asks for the account balance; the balance reply
 * stores the balance and rebuilds the bottom bar through initBottomView. Because every request
 * lands in the same doSuccess, the flag field names the request in flight and picks the branch,
 * and confirmFlag records which confirm dialog led to doConfirmAction. caseMap and caseList are
 * kept in step and shared with the list adapter.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.model.Case;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PriceUtil;
import com.melraro.base.utils.ScreenUtil;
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

/**
 * Order detail screen whose button clicks arrive through onClick, matched by view id, and whose
 * server replies arrive through the doSuccess, doFailed and doError callbacks.
 */
public class ActivityOrderDetailFreeClinic extends BaseNavigateActivity {
    /**
     * Log tag; only onActivityResult writes with it.
     */
    private String TAG = "OrderDetailScreen";
    /**
     * Root layout that receives whichever bottom bar initBottomView inflates for the current
     * status.
     */
    private RelativeLayout layout_2;
    private TextView nameLabelTextView;
    private TextView nameTextView;
    private TextView numTextView;
    private TextView periodTextView;
    private TextView amountTextView;
    private TextView accountTextView;
    private TextView noticeTextView;
    private TextView noticeTextView1;
    private TextView linkTextView;
    private Button payButton;
    private Button depositButton;
    private Button deleteButton;
    private ImageView linkImageView;
    /**
     * Only one of bottomView, sendBottomView, agreeBottomView and deleteBottomView is attached
     * after initBottomView; each keeps its reference so the next rebuild can detach it.
     */
    private View bottomView;
    private View deleteBottomView;
    private View sendBottomView;
    private View agreeBottomView;
    /**
     * Set once from the intent in initData; onResume, linkCase and doConfirmAction send no order
     * request when it is empty.
     */
    private String orderId;
    /**
     * Order status code; extras set it first and each parsed order reply replaces it. It picks the
     * bottom bar and whether attached cases can be removed.
     */
    private String status;

    private String userId;
    private String userName;
    private String period;
    private String amount;
    private String balance;
    /**
     * Which confirm dialog is open: "agree", "cancel", "delete" or "reject". doConfirmAction maps
     * it to an endpoint, and doSuccess checks it for "delete".
     */
    private String confirmFlag = "";
    /**
     * Names the request whose reply doSuccess expects: "balance", "deposit", "pay" or "confirm".
     * Any other value, including the empty start value, is read as an order-info reply.
     */
    private String flag = "";
    private ListView caseListView = null;
    private CaseAdatper caseAdatper = null;
    /**
     * Case id to title for the attached cases. It exists to reject duplicates and supplies the ids
     * linkCase sends; every key has one matching entry in caseList.
     */
    private Map<String, String> caseMap = new HashMap<String, String>();
    /**
     * Same list object the adapter shows, so changes made here show up after notifyDataSetChanged.
     */
    private List<Case> caseList = new ArrayList<Case>();
    /**
     * Request code for the case picker started from the link-case icon.
     */
    private static final int SELECT_CASE_REQUEST = 0;
    private DaoUserInfo daoUserInfo;
    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;

    private boolean isFreeClinic= false;

    /**
     * Cleared after the first order request; until then the num and period rows are hidden, and
     * the value goes to the request task's second argument.
     */
    private boolean isFirstOpen = true;

    // True while the order request sent on resume has not been answered.
    private boolean orderPending = false;

    /**
     * Loads the logged-in user's stored record before initData, which reads the balance from it,
     * and binds the adapter to the shared caseList before any case is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
        daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
        layout_2 = (RelativeLayout) findViewById(R.id.orderdetail_layout);
        nameLabelTextView = (TextView) findViewById(R.id.orderdetail_name_label);
        nameTextView = (TextView) findViewById(R.id.orderdetail_name);
        numTextView = (TextView) findViewById(R.id.orderdetail_num);
        periodTextView = (TextView) findViewById(R.id.orderdetail_period);
        linkImageView = (ImageView) findViewById(R.id.orderdetail_linkcase);
        linkTextView = (TextView)findViewById(R.id.orderdetail_linkcase_text);
        caseListView = (ListView) findViewById(R.id.orderdetail_caselist);
        caseAdatper = new CaseAdatper(this, caseList);
        caseListView.setAdapter(caseAdatper);
        initData();
    }

    /**
     * Rebuilds the bottom bar for the current status. It first detaches every bar left by an
     * earlier call, since a balance reply calls this again after each order refresh. For status
     * "0" the case picker icon is shown and Pay or Deposit is offered. Statuses "1" to "7", other
     * than "5", get a send, agree or delete bar with a doctor-specific or patient-specific notice;
     * any other non-empty status gets no bar. An empty status keeps the picker icon.
     */
    private void initBottomView() {
        LayoutInflater inflater = this.getLayoutInflater();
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

        if (StringUtil.isNotEmpty(status)) {
            linkImageView.setVisibility(View.GONE);
            linkTextView.setVisibility(View.VISIBLE);
            if ("0".equals(status)) {
                linkImageView.setVisibility(View.VISIBLE);
                linkTextView.setVisibility(View.GONE);
                // Inflated with a null parent, so addView gives it the layout's default
                // parameters.
                bottomView = inflater.inflate(R.layout.order_bottom, null);
                amountTextView = (TextView) bottomView
                        .findViewById(R.id.orderdetail_amount);
                accountTextView = (TextView) bottomView
                        .findViewById(R.id.orderdetail_account_label);
                payButton = (Button) bottomView
                        .findViewById(R.id.orderdetail_pay);
                depositButton = (Button) bottomView
                        .findViewById(R.id.orderdetail_deposit);
                layout_2.addView(bottomView);
                accountTextView.setText(String.format(
                        getText(R.string.msg_order_account).toString(), balance));
                amountTextView.setText(String.format(
                        getText(R.string.msg_doctorinfo_order_amount).toString(),
                        amount));
                // Pay is offered only when the balance covers the amount; an equal balance counts
                // as covered. Thousands commas are stripped from the balance and a missing balance
                // counts as 0; a non-numeric value throws NumberFormatException here.
                if (Float.parseFloat(amount) > Float.parseFloat(StringUtil.isEmpty(balance) ? "0" : balance.replace(",", ""))) {
                    payButton.setVisibility(View.GONE);
                    depositButton.setVisibility(View.VISIBLE);
                } else {
                    payButton.setVisibility(View.VISIBLE);
                    depositButton.setVisibility(View.GONE);
                }
            }

            if ("1".equals(status)) {
                sendBottomView = inflater.inflate(
                        R.layout.order_bottom_send, null);
                noticeTextView1 = (TextView) sendBottomView
                        .findViewById(R.id.orderdetail_notice);
                layout_2.addView(sendBottomView);
                if (isDoctor()) {
                    noticeTextView1.setText(R.string.msg_order_doctor_agree2);
                } else {
                    noticeTextView1.setText(R.string.msg_order_doctor_agree1);
                }
            }

            // The doctor sees their own amount plus agree and reject; the other party sees the
            // patient amount label and cancel.
            if ("2".equals(status)) {
                agreeBottomView = inflater.inflate(
                        R.layout.order_bottom_agree, null);
                TextView pAmountTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_patients_amount_label);
                TextView dAmountTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_doctor_amount_label);
                TextView dAmount = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_doctor_amount);
                Button agreeButton = (Button) agreeBottomView
                        .findViewById(R.id.orderdetail_agree);
                TextView rejectTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_reject);
                TextView cancelTextView = (TextView) agreeBottomView
                        .findViewById(R.id.orderdetail_cancel);
                if (isDoctor()) {
                    dAmountTextView.setVisibility(View.VISIBLE);
                    dAmount.setVisibility(View.VISIBLE);
                    agreeButton.setVisibility(View.VISIBLE);
                    rejectTextView.setVisibility(View.VISIBLE);
                    dAmount.setText(String.format(getText(
                            R.string.msg_doctorinfo_order_amount).toString(),
                            amount));
                } else {
                    pAmountTextView.setVisibility(View.VISIBLE);
                    cancelTextView.setVisibility(View.VISIBLE);
                }
                layout_2.addView(agreeBottomView);
            }

            // Statuses "3", "4", "6" and "7" share the delete bar and differ only in the notice;
            // "6" uses one notice for both roles.
            if ("3".equals(status)) {
                deleteBottomView = inflater.inflate(
                        R.layout.order_bottom_delete, null);
                noticeTextView = (TextView) deleteBottomView
                        .findViewById(R.id.orderdetail_notice);
                deleteButton = (Button) deleteBottomView
                        .findViewById(R.id.orderdetail_delete);
                layout_2.addView(deleteBottomView);
                if (isDoctor()) {
                    noticeTextView.setText(R.string.msg_order_doctor_rejust2);
                } else {
                    noticeTextView.setText(R.string.msg_order_doctor_rejust1);
                }

            }

            if ("4".equals(status)) {
                deleteBottomView = inflater.inflate(
                        R.layout.order_bottom_delete, null);
                noticeTextView = (TextView) deleteBottomView
                        .findViewById(R.id.orderdetail_notice);
                deleteButton = (Button) deleteBottomView
                        .findViewById(R.id.orderdetail_delete);
                layout_2.addView(deleteBottomView);
                if (isDoctor()) {
                    noticeTextView.setText(R.string.msg_order_user_cancel2);
                } else {
                    noticeTextView.setText(R.string.msg_order_user_cancel1);
                }

            }

            if ("6".equals(status)) {
                deleteBottomView = inflater.inflate(
                        R.layout.order_bottom_delete, null);
                noticeTextView = (TextView) deleteBottomView
                        .findViewById(R.id.orderdetail_notice);
                deleteButton = (Button) deleteBottomView
                        .findViewById(R.id.orderdetail_delete);
                layout_2.addView(deleteBottomView);
                noticeTextView.setText(R.string.msg_order_timeout);
            }

            if ("7".equals(status)) {
                // The notice texts are swapped against status "6": here the doctor gets
                // msg_order_timeout and the other party gets msg_order_doctor_timeout.
                deleteBottomView = inflater.inflate(
                        R.layout.order_bottom_delete, null);
                noticeTextView = (TextView) deleteBottomView
                        .findViewById(R.id.orderdetail_notice);
                deleteButton = (Button) deleteBottomView
                        .findViewById(R.id.orderdetail_delete);
                layout_2.addView(deleteBottomView);
                if (isDoctor()) {
                    noticeTextView
                            .setText(R.string.msg_order_timeout);
                } else {
                    noticeTextView.setText(R.string.msg_order_doctor_timeout);
                }

            }
        } else {
            linkImageView.setVisibility(View.VISIBLE);
            linkTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the screen from intent extras before any server reply. The stored balance is read from
     * the local user record with its thousands commas removed, so the comparison in initBottomView
     * sees a plain number.
     */
    private void initData() {
        isFreeClinic = getIntent().getBooleanExtra("isFreeClinic",false);
        if(isFirstOpen){
            ((RelativeLayout)findViewById(R.id.orderdetail_num_layout)).setVisibility(View.GONE);
            ((RelativeLayout)findViewById(R.id.orderdetail_period_layout)).setVisibility(View.GONE);
        }
        if(isDoctor()){
            nameLabelTextView.setText(R.string.msg_consultation_name);
        }
        amount = getIntent().getStringExtra("amount");
        nameTextView.setText(getIntent().getStringExtra("name"));
        numTextView.setText(getIntent().getStringExtra("num"));
        orderId = getIntent().getStringExtra("orderId");
        period = getIntent().getStringExtra("period");
        status = getIntent().getStringExtra("status");
        // Strips a leading currency sign so that amount parses as a float; "￥120.00" becomes
        // "120.00".
        if (StringUtil.isNotEmpty(amount) && amount.startsWith("￥")) {
            amount = amount.substring(1, amount.length());
        }

        if (StringUtil.isNotEmpty(period)) {
            periodTextView.setText(period);
        }

        balance = daoUserInfo.getBalance_fund();
        if (!TextUtils.isEmpty(balance) && balance.contains(",")) {
            balance = balance.replace(",", "");
        }

    }

    /**
     * Handles every clickable view by id. Pay and Deposit are ignored while the resume order
     * request is unanswered, because the bar and amounts may still change. Both first post the
     * case links and set flag so the reply opens the payment or deposit screen. Cancel, delete,
     * agree and reject only open a confirm dialog; the request is sent later from doConfirmAction.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.orderdetail_pay) {
            if (!orderPending && NetworkUtil.isNetworkAvailable(this)) {
                linkCase();
                // Set straight after the request starts; doSuccess reads it to choose the payment
                // branch.
                flag = "pay";
            }
        } else if (viewId == R.id.orderdetail_deposit) {
            if (!orderPending && NetworkUtil.isNetworkAvailable(this)) {
                linkCase();
                flag = "deposit";

            }
        } else if (viewId == R.id.navigate_button_orders) {
            gotoOrderList();
        } else if (viewId == R.id.orderdetail_cancel) {
            confirmFlag = "cancel";
            showConfirmCustom("",
                    getText(R.string.msg_order_cancel_alert).toString());
        } else if (viewId == R.id.orderdetail_delete) {
            confirmFlag = "delete";
            showConfirmCustom("",
                    getText(R.string.msg_order_delete_alert).toString());
        } else if (viewId == R.id.orderdetail_send) {
            // userId and userName come from the last parsed order reply and stay null if none has
            // arrived.
            Intent intent = new Intent(this, ActivityGroupChat.class);
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            startActivity(intent);
            finish();
        } else if (viewId == R.id.orderdetail_agree) {
            confirmFlag = "agree";
            showConfirmCustom("",
                    getString(R.string.dialog_doctor_message));
        } else if (viewId == R.id.orderdetail_reject) {
            confirmFlag = "reject";
            showConfirmCustom("",
                    getText(R.string.msg_order_reject_alert).toString());
        } else if(viewId == R.id.orderdetail_linkcase){
            Intent intent = new Intent(this, ActivityCaseList.class);
            intent.putExtra("type","order");
            startActivityForResult(intent,SELECT_CASE_REQUEST);
        }
    }

    /**
     * Posts the attached case ids for this order as one comma-separated string, for example
     * "12,7", or an empty string when none are attached. HashMap key order decides the id order,
     * which need not match the order shown in the list.
     */
    private void linkCase(){
        Map<String,String> param = new HashMap<>();
        StringBuffer caseBuffer = new StringBuffer();
        for(String id:caseMap.keySet()){
            caseBuffer.append(id+",");
        }
        if(caseBuffer.length()>0){
            // Removes the trailing comma that each id appended.
            param.put("case_id",caseBuffer.substring(0,caseBuffer.length()-1));
        }else{
            param.put("case_id","");
        }
        param.put("order_id",orderId);
        BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(
                ActivityOrderDetailFreeClinic.this);
        t.execute(ServiceConstants.BASEURL
                        + ServiceConstants.POST_ORDER_LINK,param,
                "正在提交付款...", "POST");
    }

    /**
     * Adds the picked case unless its id is already attached, then resizes the list. Results that
     * are not RESULT_OK are ignored, and super is then not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_CASE_REQUEST:
                    // A result with RESULT_OK is expected to carry its data intent; a null one
                    // would throw here.
                    String caseId = data.getStringExtra("caseId");
                    String title = data.getStringExtra("title");
                    Log.d(TAG, caseId + "/" + title);
                    if (!caseMap.containsKey(caseId)) {
                        caseMap.put(caseId, title);
                        Case case1 = new Case();
                        case1.setId(caseId);
                        case1.setTitle(title);
                        caseList.add(case1);
                    }
                    notifyCaseListChanged();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Gives the list a fixed height of 20dp per row plus 10dp, for example 3 cases give 70dp in
     * pixels, and then redraws the rows.
     */
    private void notifyCaseListChanged() {
        ViewGroup.LayoutParams params = caseListView.getLayoutParams();
        params.height = caseList.size() * ScreenUtil.dip2px(ActivityOrderDetailFreeClinic.this, 20) + ScreenUtil.dip2px(ActivityOrderDetailFreeClinic.this, 10);
        caseListView.setLayoutParams(params);
        caseAdatper.notifyDataSetChanged();
    }



    /**
     * Opens the order list and closes this screen.
     */
    private void gotoOrderList() {
        Intent intent = new Intent(this, OrderListScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs after the user confirms a dialog. It maps confirmFlag to its endpoint and posts the
     * order id, and nothing is sent if no flag matched, the order id is empty or there is no
     * network.
     */
    @Override
    protected void doConfirmAction() {
        String url = "";
        if ("agree".equals(confirmFlag))
            url = ServiceConstants.POST_ORDER_CONFIRM;
        if ("cancel".equals(confirmFlag))
            url = ServiceConstants.POST_ORDER_CANCEL;
        if ("delete".equals(confirmFlag))
            url = ServiceConstants.POST_ORDER_DELETE;
        if ("reject".equals(confirmFlag))
            url = ServiceConstants.POST_ORDER_REJECT;
        if (StringUtil.isNotEmpty(url) && StringUtil.isNotEmpty(orderId) && NetworkUtil.isNetworkAvailable(this)) {
            flag = "confirm";
            Map<String, String> param = new HashMap<>();
            param.put("order_id", orderId);
            BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(
                    ActivityOrderDetailFreeClinic.this);
            t.execute(ServiceConstants.BASEURL
                            + url,
                    param, "正在提交...", "POST");
        }
    }

    /**
     * Both failure paths clear orderPending so that Pay and Deposit respond again after a failed
     * request.
     */
    @Override
    protected void doFailed(Object obj) {
        super.doFailed(obj);
        orderPending = false;
    }

    @Override
    protected void doError() {
        super.doError();
        orderPending = false;
    }

    /**
     * Handles each reply by the flag set when its request was sent. An order-info reply fills the
     * views, merges the server's cases into the attached list and then asks for the balance. The
     * balance reply saves the balance locally and rebuilds the bottom bar. A confirm reply closes
     * the screen after a delete; otherwise it fetches the order again, and because flag is then
     * cleared that reply goes through the order-info branch.
     */
    @Override
    protected void doSuccess(Object obj) {
        if ("balance".equals(flag)) {
            JSONObject balanceJsonObject;
            balanceJsonObject = (JSONObject) obj;
            try {
                balance = balanceJsonObject.getString("balance");
                // Saves the new balance to the local user record so the deposit branch and later
                // visits read the same value.
                daoUserInfo.setBalance_fund(balance);
                greenDaoUserInfoRepository.update(daoUserInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (accountTextView != null) {
                accountTextView.setText(String.format(
                        getText(R.string.msg_order_account).toString(),
                        balance));
            }
            // The bottom bar waits until the balance is known, because status "0" compares the
            // amount against it.
            initBottomView();
            flag = "";
        } else if ("deposit".equals(flag)) {
            Intent intent = new Intent(
                    ActivityOrderDetailFreeClinic.this,
                    DepositScreen.class);
            String balance = daoUserInfo.getBalance_fund();
            if (!TextUtils.isEmpty(balance) && balance.contains(",")) {
                balance = balance.replace(",", "");
            }
            intent.putExtra("balance", balance);
            // Sends the shortfall with two decimals: amount "120" and balance "35.5" give "84.50".
            // An invalid balance string counts as 0.
            intent.putExtra("amount", new DecimalFormat("##0.00")
                    .format(Float.parseFloat(amount)
                            - Float.parseFloat(StringUtil.checkStr(balance) ? balance : "0")));
            intent.putExtra("return", "booklist");
            startActivity(intent);
            flag = "";
        } else if ("pay".equals(flag)) {
            Intent intent = new Intent(
                    ActivityOrderDetailFreeClinic.this,
                    ConsultationPaymentScreen.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("amount", amount);
            intent.putExtra("type","1");
            startActivity(intent);
            // Closes this screen after opening payment; the order is not refreshed here.
            finish();
            flag = "";
        } else if ("confirm".equals(flag)) {
            if ("delete".equals(confirmFlag)) {
                // Tells the caller a delete went through, then closes.
                setResult(RESULT_OK);
                finish();
            } else {
                if (StringUtil.isNotEmpty(orderId) && NetworkUtil.isNetworkAvailable(ActivityOrderDetailFreeClinic.this)) {
                    BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(
                            ActivityOrderDetailFreeClinic.this,false);
                    t.execute(ServiceConstants.BASEURL
                                    + ServiceConstants.GET_ORDER_INFO + "?order_id="
                                    + orderId,
                            null, "", "GET");
                }
            }
            flag = "";
        } else {
            // Order-info reply: the pending guard is lifted before parsing, even if parsing fails.
            orderPending = false;
            try {
                JSONObject order = (JSONObject) obj;
                // A doctor sees the patient's info and the transfer amount; anyone else sees the
                // doctor's name plus hospital title and the total amount.
                if (isDoctor()) {
                    userId = order.getJSONObject("userinfo").getString(
                            "user_id");
                    userName = order.getJSONObject("userinfo").getString(
                            "realname");
                } else {
                    userId = order.getJSONObject("doctorinfo").getString(
                            "user_id");
                    userName = order.getJSONObject("doctorinfo").getString(
                            "realname")
                            + " "
                            + order.getJSONObject("doctorinfo").getJSONObject("hospital")
                            .getString("title");
                }
                nameTextView.setText(userName);
                numTextView.setText(PriceUtil.formatBuyType(order
                        .getString("buy_type")));
                status = order.getString("order_status");
                if (isDoctor()) {
                    amount = order.getString("transfer_money");
                } else {
                    amount = order.getString("total_money");
                }
                String startTime = order.getString("start_time");
                String endTime = order.getString("end_time");
                // The all-zero datetime means no dates are set; period then keeps its earlier
                // value, starting from the intent extra.
                if (!"0000-00-00 00:00:00".equals(startTime)
                        && !"0000-00-00 00:00:00".equals(endTime)) {
                    period = DatetimeUtil.parseDateStr(
                            startTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                            + " 至 "
                            + DatetimeUtil.parseDateStr(endTime,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy-MM-dd");
                }
                periodTextView.setText(period);
                // Server cases are added only when their id is not yet attached, so cases the user
                // picked locally remain.
                if (!order.isNull("case")) {
                    JSONObject jsonObject = (JSONObject) obj;
                    JSONArray caseArray = jsonObject.getJSONArray("case");
                    for (int i = 0; i < caseArray.length(); i++) {
                        String caseId = caseArray.getJSONObject(i).getString("case_id");
                        String title = caseArray.getJSONObject(i).getString("title");
                        Case case1 = new Case();
                        case1.setId(caseId);
                        case1.setTitle(title);
                        if(!caseMap.containsKey(caseId)){
                            caseMap.put(caseId,title);
                            caseList.add(case1);
                        }
                    }
                }
                notifyCaseListChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (NetworkUtil.isNetworkAvailable(this)) {
                BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(
                        ActivityOrderDetailFreeClinic.this,false);
                t.execute(ServiceConstants.BASEURL
                                + ServiceConstants.GET_PAYMENTS_BALANCE,
                        null, "",
                        "GET");
                // Set after the request starts so the reply goes to the balance branch.
                flag = "balance";
            }
        }
    }

    /**
     * Fetches the order each time the screen resumes, so a return from payment, deposit or the
     * case picker shows fresh data. The task receives isFirstOpen, which is true only for the
     * first request, and orderPending blocks Pay and Deposit until a reply or failure arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtil.isNotEmpty(orderId) && NetworkUtil.isNetworkAvailable(ActivityOrderDetailFreeClinic.this)) {
            BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(
                    ActivityOrderDetailFreeClinic.this,isFirstOpen);
            t.execute(ServiceConstants.BASEURL
                            + ServiceConstants.GET_ORDER_INFO + "?order_id="
                            + orderId,
                    null, "", "GET");
            isFirstOpen = false;
            orderPending = true;
        }
    }
    /**
     * Lists the attached cases. It keeps a reference to the activity's caseList, not a copy, so
     * the activity's adds and removals reach it.
     */
    class CaseAdatper extends BaseAdapter {
        private Context context;
        private List<Case> caseList = new ArrayList<Case>();

        public CaseAdatper(Context context, List<Case> caseList) {
            this.context = context;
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
            // Uses the row position as the id, since cases carry string ids.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            Case case1 = (Case) getItem(position);
            final ViewHolder viewHolder;

            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(
                        ActivityOrderDetailFreeClinic.this.getApplicationContext()).inflate(R.layout.case_link_item,
                        null);
                viewHolder.titleTextView = (TextView) contentView
                        .findViewById(R.id.case_title);
                viewHolder.deleteImageView = (ImageView) contentView
                        .findViewById(R.id.case_delete);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            viewHolder.id = case1.getId();
            viewHolder.title = case1.getTitle();
            // The title is wrapped in underline tags before HTML parsing so it looks like a link.
            viewHolder.titleTextView.setText(Html
                    .fromHtml("<u>" + case1.getTitle() + "</u>"));
            // The holder is stored on each clickable view so its listener reads that row's current
            // id, title and position at click time.
            viewHolder.titleTextView.setTag(viewHolder);
            viewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    String case_id = viewHolder.id;
                    String title = viewHolder.title;
                    Bundle b = new Bundle();
                    b.putString("case_id", case_id);
                    b.putString("casename", title);
                    IntentUtil.activityForward(ActivityOrderDetailFreeClinic.this,
                            ActivityCaseDetail.class, b, false);
                }
            });

            // Stored so the delete listener removes the row shown at that position when getView
            // last ran.
            viewHolder.position = position;
            if("0".equals(status)) {
                viewHolder.deleteImageView.setTag(viewHolder);
                viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        caseMap.remove(viewHolder.id);
                        caseList.remove(viewHolder.position);
                        notifyCaseListChanged();
                    }
                });
            }else{
                viewHolder.deleteImageView.setVisibility(View.GONE);
            }
            return contentView;
        }
    }

    /**
     * Per-row cache of child views plus the bound case's id, title and position, kept on the row
     * through setTag.
     */
    static class ViewHolder {
        private TextView titleTextView;
        private ImageView deleteImageView;
        private String id;
        private String title;
        private int position;
    }
}
