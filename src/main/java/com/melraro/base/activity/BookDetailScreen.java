/*
 * Shows one outpatient booking and lets the patient or the doctor act on it, depending on the
 * booking status and the user's role. onResume loads the booking from the server. Each reply
 * reaches doSuccess, which reads the shared flag string to learn which request finished. A
 * booking-info reply fills the fields, merges linked cases and then asks for the account balance.
 * The balance reply builds the status-specific bottom view. Button taps either post the linked
 * cases or record confirmFlag and open a confirmation dialog, whose doConfirmAction sends the
 * matching request.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.database.MessageManager;
import com.melraro.base.model.Case;
import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.AudioPlayUtil;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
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
 * 门诊预订详情
 */
public class BookDetailScreen extends BaseNavigateActivity {

    private String TAG = "BookDetailScreen";
    /**
     * Container that holds the status-specific bottom view; initBottomView removes the previous
     * bottom view from it before adding a new one.
     */
    private RelativeLayout layout_2;
    private TextView nameLabelTextView;
    private TextView nameTextView;
    private TextView timeTextView;
    private EditText contentEditText;
    private TextView contentTextView;
    private ImageView linkImageView;
    private TextView linkTextView;
    private ListView caseListView = null;
    private CaseAdatper caseAdatper = null;

    // bottomView
    private View bottomView;

    /**
     * Payment area (amount, balance, pay and deposit buttons); initBottomView makes it visible
     * only when status is "0".
     */
    private RelativeLayout payLayout;
    private TextView amountTextView;
    private TextView balanceTextView;
    private Button payButton;
    private Button depositButton;

    /**
     * Local record of the logged-in user; doSuccess reads its balance_fund for a deposit and
     * writes it back after a balance reply.
     */
    private DaoUserInfo daoUserInfo;
    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;

    private TextView verifyTextView = null;

    /**
     * Booking id from the intent extras. A value containing a comma skips every booking-info
     * reload, so only a single id is ever fetched.
     */
    private String bookId;
    private String name;
    private String time;
    /**
     * Booking status code as a string. It decides the bottom layout and, through the adapter,
     * whether linked cases can be removed ("0" only).
     */
    private String status;
    /**
     * Order amount string. It is parsed with Float.parseFloat in initBottomView and in the deposit
     * branch, and for doctors it is replaced by the transfer amount.
     */
    private String amount;
    /**
     * Balance as returned by the server. It may contain thousands commas, which are stripped
     * before parsing.
     */
    private String balance;
    /**
     * Verification code from the booking info; it is shown on the success layout and appended to
     * the dial string.
     */
    private String verify;

    /**
     * Names the request whose reply doSuccess handles next: "deposit", "balance", "confirm",
     * "supply", or empty for a booking-info reply.
     */
    private String flag = "";
    /**
     * Action the confirmation dialog is for ("agree", "reject", "cancel" or "delete");
     * doConfirmAction and the confirm branch of doSuccess branch on it.
     */
    private String confirmFlag = "";

    /**
     * Text typed into the content box before opening the case list. A later booking-info reply
     * puts it back instead of the server text.
     */
    private String cContent;

    /**
     * Doctor and time data from the last booking-info reply, passed on to DoctorCalendar when the
     * booking is modified.
     */
    private String dUserId;
    private String dDoctorId;
    private String dName;
    private String dStartTime;
    private String dEndTime;

    private static final int SELECT_CASE_REQUEST = 0;
    /**
     * Linked cases keyed by case id, used to skip duplicates; its keys become the "case" parameter
     * in linkCase.
     */
    private Map<String, String> caseMap = new HashMap<String, String>();
    /**
     * Same cases in display order. This list object is shared by reference with the adapter, so
     * changes show after notifyCaseListChanged.
     */
    private List<Case> caseList = new ArrayList<Case>();

    /**
     * True only until the first booking-info request from onResume; every later request passes
     * false to the task.
     */
    private boolean isFirstOpen = true;
    /**
     * Shared player for the recordings; parseRecordObj replaces it, and onDestroy stops it if it
     * is playing.
     */
    private AudioPlayUtil mAudioPlayUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookdetail);

        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
        // Loaded once here; doSuccess later reads and updates this same object.
        daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);

        layout_2 = (RelativeLayout) findViewById(R.id.bookdetail_layout);

        payLayout = (RelativeLayout) findViewById(R.id.bookdetail_pay_layout);
        amountTextView = (TextView) findViewById(R.id.bookdetail_amount);
        balanceTextView = (TextView) findViewById(R.id.bookdetail_account_label);
        payButton = (Button) findViewById(R.id.bookdetail_pay);
        depositButton = (Button) findViewById(R.id.bookdetail_deposit);

        nameLabelTextView = (TextView) findViewById(R.id.bookdetail_name_label);
        nameTextView = (TextView) findViewById(R.id.bookdetail_name);
        timeTextView = (TextView) findViewById(R.id.bookdetail_time);
        contentEditText = (EditText) findViewById(R.id.bookdetail_content_edit);
        contentTextView = (TextView) findViewById(R.id.bookdetail_content);
        linkImageView = (ImageView) findViewById(R.id.bookdetail_linkcase);
        linkTextView = (TextView) findViewById(R.id.bookdetail_linkcase_text);

        caseListView = (ListView) findViewById(R.id.bookdetail_caselist);
        // The adapter gets the activity's own caseList, not a copy made here.
        caseAdatper = new CaseAdatper(this, caseList);
        caseListView.setAdapter(caseAdatper);

        // initData fills the screen from intent extras first, so something shows before the server
        // reply arrives in onResume.
        initData();
        resizeView();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        // onResume also runs when returning from the case list or other screens, so the booking is
        // reloaded each time the screen comes back. This happens only with a single id and an
        // available network.
        if (StringUtil.isNotEmpty(bookId) && !bookId.contains(",") && NetworkUtil.isNetworkAvailable(this)) {
            TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
            // Arguments are URL, parameters (none for a GET), progress message and HTTP method.
            // Clearing flag makes doSuccess treat the reply as booking info.
            t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_BOOK_INFO + "?book_id=" + bookId, null, "", "GET");
            isFirstOpen = false;
            flag = "";
        }

        super.onResume();
    }

    /**
     * 数据解析
     */
    private void initData() {

        // Patients see a different label for the name row than the doctor's default.
        if (!isDoctor()) {
            nameLabelTextView.setText(R.string.msg_consultation_book_name);
        }

        bookId = getIntent().getStringExtra("bookId");
        name = getIntent().getStringExtra("name");
        time = getIntent().getStringExtra("time");
        status = getIntent().getStringExtra("status");
        amount = getIntent().getStringExtra("amount");
        nameTextView.setText(name);
        if (StringUtil.isNotEmpty(time)) {
            // Several times joined by commas are shown one per line; for example "a,b" becomes "a"
            // and "b" on separate lines.
            timeTextView.setText(time.replaceAll(",", "\r\n"));
        }
        amountTextView.setText(String.format(getText(R.string.msg_doctorinfo_order_amount).toString(), amount));

        String loginUserId = MyApplication.loginUserId;

        // Every system message whose extra equals this booking id and is still unread gets marked
        // read.
        List<SocketContent> messageList = MessageManager.loadMessage(this, loginUserId, "system");
        for (SocketContent message : messageList) {
            if (message.getExtra().equals(bookId)) {
                if (!message.getIs_read()) {
                    MessageManager.markRead(this, message.getMessage_id());
                }
            }
        }

    }

    /**
     * 处理业务逻辑
     */
    @Override
    protected void doSuccess(Object obj) {
        // Top-up request: the cases were posted first, then this branch opens the deposit screen
        // with the missing amount.
        if ("deposit".equals(flag)) {
            Intent intent = new Intent(this, DepositScreen.class);
            String balance = daoUserInfo.getBalance_fund();
            // Thousands separators are removed so parseFloat accepts the balance; for example
            // "1,200" becomes "1200".
            if (!TextUtils.isEmpty(balance) && balance.contains(",")) {
                balance = balance.replace(",", "");
            }
            LogUtil.e(TAG, "##-->>充值-amount:" + amount + "\nbalance:" + balance);
            intent.putExtra("balance", balance);
            // The missing amount is amount minus balance, formatted without decimals; for example
            // amount "150" and balance "30" give "120". A balance that StringUtil.checkStr rejects
            // counts as 0.
            intent.putExtra("amount", new DecimalFormat("##0").format(Float.parseFloat(amount)
                    - Float.parseFloat(StringUtil.checkStr(balance) ? balance : "0")));
            intent.putExtra("return", "booklist");
            startActivity(intent);
            Const.overridePendingTransition(this);
            flag = "";
        }
        else if ("balance".equals(flag)) {
            // Balance reply: when present, the balance is stored in the field and in the local
            // user record. The bottom view is built even when the reply is null or fails to parse,
            // using the balance the field already holds.
            if (obj != null) {
                try {
                    LogUtil.e(TAG, "##-->>电话咨询订单界面显示余额：" + obj.toString());
                    JSONObject jsonObject = (JSONObject) obj;
                    if (!jsonObject.isNull("balance")) {
                        balance = jsonObject.getString("balance");
                        daoUserInfo.setBalance_fund(balance);
                        greenDaoUserInfoRepository.update(daoUserInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            initBottomView();
            flag = "";
        }
        else if ("confirm".equals(flag)) {
            // A deleted booking reports RESULT_OK and closes the screen. Other confirmed actions
            // report RESULT_OK and reload the booking so the bottom view follows the new status.
            if ("delete".equals(confirmFlag)) {
                this.setResult(RESULT_OK);
                onClickTopBack(null);
            }
            else {
                this.setResult(RESULT_OK);

                if (StringUtil.isNotEmpty(bookId) && !bookId.contains(",") && NetworkUtil.isNetworkAvailable(this)) {
                    TimeConsumingTask t = new TimeConsumingTask(this, false);
                    t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_BOOK_INFO + "?book_id=" + bookId, null, "", "GET");
                    flag = "";
                }
            }
            flag = "";
        }
        else if ("supply".equals(flag)) {
            // The cases were posted successfully, so the flow continues to payment.
            gotoPay();
            flag = "";
        }
        else {
            try {
                // Uses optJSONArray, so a missing "record" passes null and parseRecordObj does
                // nothing.
                parseRecordObj(((JSONObject) obj).optJSONArray("record"));
                contentEditText.setText(((JSONObject) obj).getString("content"));
                // Text saved before opening the case list wins over the server text, so a reload
                // does not discard what the user typed.
                if (StringUtil.isNotEmpty(cContent)) {
                    contentEditText.setText(cContent);
                }
                contentTextView.setText(((JSONObject) obj).getString("content"));
                verify = ((JSONObject) obj).getString("verify");
                // verifyTextView is set only once a status "1" bottom view has been built, so the
                // first load skips this.
                if (verifyTextView != null) {
                    verifyTextView.setText(String.format(getText(R.string.msg_book_verify).toString(), verify));
                }

                JSONObject doctorInfo = ((JSONObject) obj).getJSONObject("doctorInfo");
                dUserId = doctorInfo.getString("user_id");
                dDoctorId = doctorInfo.getString("doctor_id");
                dName = doctorInfo.getString("realname");
                dStartTime = ((JSONObject) obj).getString("start_time");
                dEndTime = ((JSONObject) obj).getString("end_time");

                // A patient sees the doctor's name followed by the hospital title; a doctor sees
                // the patient's name.
                if (!isDoctor()) {
                    name = ((JSONObject) obj).getJSONObject("doctorInfo").getString("realname") + " "
                            + ((JSONObject) obj).getJSONObject("doctorInfo").getJSONObject("hospital").getString("title");
                }
                else {
                    name = ((JSONObject) obj).getJSONObject("userinfo").getString("realname");
                }

                // Shown as the start in yyyy-MM-dd HH:mm, a dash, then only the end's HH:mm, since
                // the range is assumed to fall on one day.
                time = DatetimeUtil.parseDateStr(((JSONObject) obj).getString("start_time"), "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm")
                        + "-"
                        + DatetimeUtil.parseDateStr(((JSONObject) obj).getString("end_time"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                status = ((JSONObject) obj).getString("book_status");

                // Doctors see transfer_money in place of total_money.
                amount = ((JSONObject) obj).getString("total_money");
                if (isDoctor()) {
                    amount = ((JSONObject) obj).getString("transfer_money");
                }

                nameTextView.setText(name);
                timeTextView.setText(time);
                amountTextView.setText(String.format(getText(R.string.msg_doctorinfo_order_amount).toString(), amount));

                // Server cases are merged through caseMap, so repeated reloads add no duplicates
                // and cases added locally stay in the list.
                if (!((JSONObject) obj).isNull("case")) {
                    JSONArray caseArray = ((JSONObject) obj).getJSONArray("case");
                    for (int i = 0; i < caseArray.length(); i++) {
                        String caseId = caseArray.getJSONObject(i).getString("case_id");
                        String title = caseArray.getJSONObject(i).getString("title");
                        Case case1 = new Case();
                        case1.setId(caseId);
                        case1.setTitle(title);
                        if (!caseMap.containsKey(caseId)) {
                            caseMap.put(caseId, title);
                            caseList.add(case1);
                        }
                    }
                }

                notifyCaseListChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The balance request is chained here; initBottomView runs only from its reply, so
            // with no network the bottom view is not rebuilt.
            if (NetworkUtil.isNetworkAvailable(this)) {
                TimeConsumingTask t = new TimeConsumingTask(this, false);
                t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_PAYMENTS_BALANCE, null, "", "GET");
                flag = "balance";
            }
        }
    }

    private void notifyCaseListChanged() {
        ViewGroup.LayoutParams params = caseListView.getLayoutParams();
        // The list gets a fixed height of 20dp per case plus 10dp; for example, 3 cases give 70dp.
        params.height = caseList.size() * ScreenUtil.dip2px(this, 20) + ScreenUtil.dip2px(this, 10);
        caseListView.setLayoutParams(params);

        caseAdatper.notifyDataSetChanged();
    }

    private void parseRecordObj(JSONArray array) {
        if (array != null) {
            // Any playback is stopped before the player is replaced, so the old player is not left
            // playing.
            if (mAudioPlayUtil != null && mAudioPlayUtil.isPlaying()) {
                mAudioPlayUtil.stopPlay();
            }
            mAudioPlayUtil = new AudioPlayUtil(this);
            LayoutInflater inflate = LayoutInflater.from(this);
            View record_view = findViewById(R.id.record_view);
            record_view.setVisibility(View.VISIBLE);
            LinearLayout record_viewgroup = (LinearLayout) record_view.findViewById(R.id.record_viewgroup);
            // Old items are cleared so that reloading the booking does not duplicate recordings.
            record_viewgroup.removeAllViews();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);

                final String record_file = obj.optString("record_file");
                String time = obj.optString("time");

                View record_item = inflate.inflate(R.layout.record_play_item, null);
                final ImageView play_img = (ImageView) record_item.findViewById(R.id.play_img);
                play_img.setTag(obj.optString("id"));
                TextView audio_time_text = (TextView) record_item.findViewById(R.id.audio_time_text);
                final View loading_view = record_item.findViewById(R.id.loading_view);
                audio_time_text.setText(time + "");
                record_item.findViewById(R.id.play_record).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every item shares one player and points it at its own file on each tap.
                        // Tapping any item while something plays stops playback instead of
                        // starting this file.
                        mAudioPlayUtil.setParams(record_file, play_img, loading_view);
                        if (mAudioPlayUtil.isPlaying()) {
                            mAudioPlayUtil.stopPlay();
                        }
                        else {
                            mAudioPlayUtil.playAudio();
                        }
                    }
                });
                record_viewgroup.addView(record_item);
            }
        }
    }

    /**
     * 初始化底部view
     */
    private void initBottomView() {
        LayoutInflater inflater = getLayoutInflater();
        // No status means a new booking: the content is editable and cases can be linked. The
        // payment area and bottom view are left as they are.
        if (StringUtil.isEmpty(status)) {
            contentEditText.setVisibility(View.VISIBLE);
            contentTextView.setVisibility(View.GONE);
            linkImageView.setVisibility(View.VISIBLE);
            linkTextView.setVisibility(View.GONE);
        }
        else {
            // Hidden first, then shown again only for status "0".
            payLayout.setVisibility(View.GONE);

            if ("0".equals(status)) {
                contentEditText.setVisibility(View.VISIBLE);
                linkImageView.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                contentTextView.setVisibility(View.GONE);

                balanceTextView.setText(String.format(getText(R.string.msg_order_account).toString(), balance));
                // The amount must parse as a number or parseFloat throws. Thousands commas are
                // stripped from balance, and a missing balance counts as 0. The pay button shows
                // only when the balance covers the amount; otherwise only the deposit button
                // shows.
                if (Float.parseFloat(amount) > Float.parseFloat(StringUtil.isEmpty(balance) ? "0" : balance.replace(",", ""))) {
                    payButton.setVisibility(View.GONE);
                    depositButton.setVisibility(View.VISIBLE);
                }
                else {
                    payButton.setVisibility(View.VISIBLE);
                    depositButton.setVisibility(View.GONE);
                }
            }
            else {
                contentEditText.setVisibility(View.GONE);
                contentTextView.setVisibility(View.VISIBLE);
                linkImageView.setVisibility(View.GONE);
                linkTextView.setVisibility(View.VISIBLE);
            }
            // Only one bottom view is attached at a time. A status code not matched below leaves
            // none.
            if (bottomView != null) {
                layout_2.removeView(bottomView);
            }

            // Statuses 4, 5, 6 and 7 share the delete layout and differ only in the notice text,
            // which also depends on the user's role.
            if ("6".equals(status) || "4".equals(status) || "7".equals(status) || "5".equals(status)) {
                // 预定取消或删除或超时
                bottomView = inflater.inflate(R.layout.book_bottom_delete, null);
                TextView noticeTextView = (TextView) bottomView.findViewById(R.id.bookdetail_notice);

                if ("4".equals(status)) {
                    if (isDoctor()) {
                        noticeTextView.setText(getText(R.string.msg_order_doctor_rejust2));
                    }
                    else {
                        noticeTextView.setText(getText(R.string.msg_order_doctor_rejust1));
                    }
                }
                else if ("6".equals(status)) {
                    if (isDoctor()) {
                        noticeTextView.setText(getText(R.string.msg_order_user_cancel2));
                    }
                    else {
                        noticeTextView.setText(getText(R.string.msg_order_user_cancel1));
                    }
                }
                else if ("7".equals(status)) {
                    noticeTextView.setText(getText(R.string.msg_order_timeout));
                }
                else if ("5".equals(status)) {
                    if (isDoctor()) {
                        noticeTextView.setText(getText(R.string.msg_order_doctor_rejust3));
                    }
                    else {
                        // For status 5 the patient gets the same text a doctor gets for status 4.
                        noticeTextView.setText(getText(R.string.msg_order_doctor_rejust2));
                    }
                }

                layout_2.addView(bottomView);
            }
            TextView pAmountTextView;
            // Status 2: the doctor gets the amount plus agree, reject and modify; the patient gets
            // the amount label and cancel.
            if ("2".equals(status)) {
                // 待同意
                bottomView = inflater.inflate(R.layout.book_bottom_agree, null);
                pAmountTextView = (TextView) bottomView.findViewById(R.id.bookdetail_patients_amount_label);
                TextView dAmountTextView = (TextView) bottomView.findViewById(R.id.bookdetail_doctor_amount_label);
                TextView dAmount = (TextView) bottomView.findViewById(R.id.bookdetail_doctor_amount);
                Button agreeButton = (Button) bottomView.findViewById(R.id.bookdetail_agree);
                TextView rejectTextView = (TextView) bottomView.findViewById(R.id.bookdetail_reject);
                TextView cancelTextView = (TextView) bottomView.findViewById(R.id.bookdetail_cancel);
                TextView modifyTextView = (TextView) bottomView.findViewById(R.id.bookdetail_doctor_modify);

                if (isDoctor()) {
                    dAmountTextView.setVisibility(View.VISIBLE);
                    dAmount.setVisibility(View.VISIBLE);

                    agreeButton.setVisibility(View.VISIBLE);
                    rejectTextView.setVisibility(View.VISIBLE);

                    modifyTextView.setVisibility(View.VISIBLE);
                    dAmount.setText(String.format(getText(R.string.msg_doctorinfo_order_amount).toString(), amount));
                }
                else {
                    pAmountTextView.setVisibility(View.VISIBLE);
                    cancelTextView.setVisibility(View.VISIBLE);
                }

                layout_2.addView(bottomView);
            }

            // Status 3 reverses the roles: the patient gets agree, reject and modify, and the
            // doctor only sees a waiting message.
            if ("3".equals(status)) {
                // 待确认
                bottomView = inflater.inflate(R.layout.book_bottom_agree, null);
                pAmountTextView = (TextView) bottomView.findViewById(R.id.bookdetail_patients_amount_label);
                TextView dAmount = (TextView) bottomView.findViewById(R.id.bookdetail_doctor_amount);
                Button agreeButton = (Button) bottomView.findViewById(R.id.bookdetail_agree);
                TextView rejectTextView = (TextView) bottomView.findViewById(R.id.bookdetail_reject);
                TextView modifyTextView = (TextView) bottomView.findViewById(R.id.bookdetail_doctor_modify);

                if (!isDoctor()) {
                    agreeButton.setVisibility(View.VISIBLE);
                    rejectTextView.setVisibility(View.VISIBLE);

                    modifyTextView.setVisibility(View.VISIBLE);
                    dAmount.setText(String.format(getText(R.string.msg_doctorinfo_order_amount).toString(), amount));
                }
                else {
                    pAmountTextView.setVisibility(View.VISIBLE);
                    pAmountTextView.setText(getText(R.string.msg_book_wait));
                }

                layout_2.addView(bottomView);
            }

            // Status 1: the field verifyTextView is assigned here so that a later booking-info
            // reply can update the code in place.
            if ("1".equals(status)) {
                // 1-预订成功
                bottomView = inflater.inflate(R.layout.book_bottom_success, null);
                TextView book_bottom_tip = (TextView) bottomView.findViewById(R.id.book_bottom_tip);
                TextView noticeTextView = (TextView) bottomView.findViewById(R.id.book_bottom_notice);
                TextView booknoTextView = (TextView) bottomView.findViewById(R.id.book_bottom_bookno);
                verifyTextView = (TextView) bottomView.findViewById(R.id.book_bottom_verify);
                TextView modifyTextView = (TextView) bottomView.findViewById(R.id.bookdetail_doctor_modify);
                TextView tipTextView = (TextView) bottomView.findViewById(R.id.book_bottom_consult);
                TextView consultTextView = (TextView) bottomView.findViewById(R.id.book_bottom_consult);

                booknoTextView.setText(String.format(getText(R.string.msg_book_bookno).toString(), bookId));

                if (StringUtil.isNotEmpty(verify)) {
                    verifyTextView.setText(String.format(getText(R.string.msg_book_verify).toString(), verify));
                }

                // Doctors do not see the tip, booking number, verification code or consult action;
                // they see modify and a doctor-specific notice.
                if (isDoctor()) {
                    book_bottom_tip.setVisibility(View.INVISIBLE);

                    booknoTextView.setVisibility(View.INVISIBLE);
                    verifyTextView.setVisibility(View.INVISIBLE);
                    tipTextView.setVisibility(View.INVISIBLE);
                    consultTextView.setVisibility(View.INVISIBLE);
                    modifyTextView.setVisibility(View.VISIBLE);
                    noticeTextView.setText(getText(R.string.msg_book_doctor_success));
                }

                layout_2.addView(bottomView);
            }

        }
    }

    /**
     * 按钮点击事件
     */
    public void onClick(View v) {
        if (v.getId() == R.id.navigate_button_books) {
            gotoBookList();
        }

        // 补充病历
        else if (v.getId() == R.id.bookdetail_pay) {
            // The cases and content are posted first; the "supply" reply then leads to gotoPay.
            if (NetworkUtil.isNetworkAvailable(this)) {
                linkCase();
                flag = "supply";
            }
        }
        // 充值
        else if (v.getId() == R.id.bookdetail_deposit) {
            // The cases and content are posted first; the "deposit" reply then opens the deposit
            // screen.
            if (NetworkUtil.isNetworkAvailable(this)) {
                flag = "deposit";
                linkCase();
            }
        }
        // 取消订单
        else if (v.getId() == R.id.bookdetail_cancel) {
            // Cancel, delete, reject and agree only record confirmFlag and show the dialog; the
            // request itself is sent from doConfirmAction.
            confirmFlag = "cancel";
            showConfirmCustom("", getText(R.string.msg_book_cancel_alert).toString());
        }

        // 删除订单
        else if (v.getId() == R.id.bookdetail_delete) {
            confirmFlag = "delete";
            showConfirmCustom("", getText(R.string.msg_order_delete_alert).toString());
        }
        // 拒绝订单
        else if (v.getId() == R.id.bookdetail_reject) {
            confirmFlag = "reject";
            showConfirmCustom("", getText(R.string.msg_book_reject_alert).toString());
        }
        // 填写日历
        else if (v.getId() == R.id.bookdetail_doctor_modify) {
            // Opens the calendar in modify mode with the doctor data from the last booking-info
            // reply, and closes this screen.
            Intent intent = new Intent(this, DoctorCalendar.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("userId", dUserId);
            intent.putExtra("doctorId", dDoctorId);
            intent.putExtra("name", dName);
            intent.putExtra("startTime", dStartTime);
            intent.putExtra("endTime", dEndTime);
            intent.putExtra("modify", "1");
            startActivity(intent);
            Const.overridePendingTransition(this);
            finish();
        }
        // 门诊咨询
        else if (v.getId() == R.id.book_bottom_consult) {
            String code = "";
            // The code is a comma pause followed by the booking id, the code and "#". For example,
            // id "12" and code "34" give ",1234#". Without both values the number is dialed alone.
            if (StringUtil.isNotEmpty(bookId) && StringUtil.isNotEmpty(verify)) {
                code = "," + bookId + verify + "#";
            }
            // ACTION_CALL dials directly and needs the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000-000-000" + code));
            startActivity(intent);
            Const.overridePendingTransition(this);
        }
        // 同意
        else if (v.getId() == R.id.bookdetail_agree) {
            confirmFlag = "agree";
            showConfirmCustom("", getString(R.string.dialog_doctor_message));
        }
        // 关联病历
        else if (v.getId() == R.id.bookdetail_linkcase) {
            // The typed text is kept before leaving, because the reload in onResume would
            // otherwise overwrite the box with the server text.
            cContent = contentEditText.getText().toString();
            Intent intent = new Intent(this, ActivityCaseList.class);
            intent.putExtra("type", "book");
            startActivityForResult(intent, SELECT_CASE_REQUEST);
            Const.overridePendingTransition(this);
        }

    }

    /**
     * Posts the content, the linked case ids and the booking id. The reply is routed by whatever
     * flag holds when it arrives.
     */
    private void linkCase() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("content", contentEditText.getText().toString());

        StringBuffer caseBuffer = new StringBuffer();
        // Ids follow HashMap iteration order, not list order; for example, ids 5 and 9 give
        // "[5,9]" or "[9,5]".
        for (String id : caseMap.keySet()) {
            caseBuffer.append(id + ",");
        }
        // Drops the trailing comma. With no cases, an empty string is sent instead of "[]".
        if (caseBuffer.length() > 0) {
            param.put("case", "[" + caseBuffer.substring(0, caseBuffer.length() - 1) + "]");
        }
        else {
            param.put("case", "");
        }
        // The booking id is sent as a one-element bracketed list.
        param.put("bookids", "[" + bookId + "]");

        TimeConsumingTask t = new TimeConsumingTask(this);
        t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_BOOK_SUPPLY, param, "正在提交付款...", "POST");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and in that case super.onActivityResult is not
        // called either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case SELECT_CASE_REQUEST:
                String caseId = data.getStringExtra("caseId");
                String title = data.getStringExtra("title");
                Log.d(TAG, caseId + "/" + title);
                // A case that is already linked is ignored, but the list is still re-laid out.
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

    @Override
    protected void doConfirmAction() {
        // Every branch sets flag to "confirm" so the reply reaches the confirm branch of
        // doSuccess; nothing is sent without a network.
        if ("agree".equals(confirmFlag)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                flag = "confirm";
                Map<String, String> param = new HashMap<String, String>();
                param.put("book_id", bookId);
                TimeConsumingTask t = new TimeConsumingTask(this);
                t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_BOOK_CONFIRM, param, "正在提交...", "POST");
            }
        }
        else {
            String url = "";
            String msg = "";
            Map<String, String> param = new HashMap<String, String>();
            if ("reject".equals(confirmFlag)) {
                url = ServiceConstants.POST_BOOK_REJECT;
                param.put("book_id", bookId);
                msg = "正在提交...";
            }
            else if ("cancel".equals(confirmFlag)) {
                url = ServiceConstants.POST_BOOK_CANCEL;
                // The cancel endpoint takes the id under "ids", while reject and delete use
                // "book_id".
                param.put("ids", bookId);
                msg = "正在取消预约...";
            }
            else if ("delete".equals(confirmFlag)) {
                url = ServiceConstants.POST_BOOK_DELETE;
                param.put("book_id", bookId);
                msg = "正在删除记录...";
            }

            if (NetworkUtil.isNetworkAvailable(this)) {
                flag = "confirm";
                TimeConsumingTask t = new TimeConsumingTask(this);
                t.execute(ServiceConstants.BASEURL + url, param, msg, "POST");
            }
        }
    }

    /**
     * 跳转支付
     */
    private void gotoPay() {
        // Payment type "2" is passed with the booking and amount, and this screen is closed.
        Intent intent = new Intent(this, ConsultationPaymentScreen.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("amount", amount);
        intent.putExtra("type", "2");
        startActivity(intent);
        Const.overridePendingTransition(this);
        finish();
    }

    /**
     * 跳转订单列表
     */
    private void gotoBookList() {
        Intent intent = new Intent(this, BookListScreen.class);
        startActivity(intent);
        Const.overridePendingTransition(this);
        finish();
    }

    /**
     * 动态调整组件大小
     */
    private void resizeView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.bookdetail_detail_layout);
        // The scroll area is set to two fifths of the screen height; for example, 1920 px gives
        // 768 px.
        scrollView.getLayoutParams().height = ScreenUtil.getHeight(this) * 2 / 5;
    }

    /**
     * Holds a row's views along with the id, title and position of the case it shows; the click
     * listeners read these back from the view tags.
     */
    static class ViewHolder {
        private ImageView deleteImageView;
        private String id;
        private int position;
        private TextView titleTextView;
        private String title;
    }

    /**
     * Adapter over the activity's shared case list; item ids are simply positions.
     */
    class CaseAdatper extends BaseAdapter {
        private List<Case> caseList = new ArrayList<Case>();
        private Context context;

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
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup arg2) {
            final Case case1 = (Case) getItem(position);
            ViewHolder viewHolder = null;
            // Rows are inflated only when no recycled view is offered; otherwise the holder is
            // taken from the tag.
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.case_link_item, null);
                viewHolder.titleTextView = (TextView) contentView.findViewById(R.id.case_title);
                viewHolder.deleteImageView = (ImageView) contentView.findViewById(R.id.case_delete);
                contentView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            viewHolder.id = case1.getId();
            viewHolder.title = case1.getTitle();
            // The title is wrapped in an underline tag and rendered as HTML so it looks like a
            // link.
            viewHolder.titleTextView.setText(Html.fromHtml("<u>" + case1.getTitle() + "</u>"));
            viewHolder.titleTextView.setTag(viewHolder);
            // Tapping a title opens the case detail with the id and title of the case in that row.
            viewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    String case_id = viewHolder.id;
                    String title = viewHolder.title;
                    Bundle b = new Bundle();
                    b.putString("case_id", case_id);
                    b.putString("casename", title);
                    IntentUtil.activityForward(BookDetailScreen.this, ActivityCaseDetail.class, b, false);
                }
            });
            viewHolder.position = position;

            // Cases can be removed only while status is "0". Removal updates both caseMap and
            // caseList so the posted ids match the list.
            if ("0".equals(status)) {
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
            }
            else {
                // In any other status the delete icon is hidden.
                viewHolder.deleteImageView.setVisibility(View.GONE);
            }

            return contentView;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops any recording that is still playing when the screen is destroyed.
        if (mAudioPlayUtil != null && mAudioPlayUtil.isPlaying()) {
            mAudioPlayUtil.stopPlay();
        }
        super.onDestroy();
    }

}
