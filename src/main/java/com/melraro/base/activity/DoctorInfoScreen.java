/*
 * Shows a doctor's profile screen. It takes the doctor's user id from an intent extra or from the
 * last segment of the launch URI, asks the server for the profile each time the screen resumes,
 * and fills in name, hospital, office, prices and which service rows are visible. Every request
 * goes through TimeConsumingTask and its reply arrives in doSuccess. The shared field flag records
 * which kind of request was sent last, so doSuccess knows how to read the reply. Following flips
 * relation between "0" and "1". Consulting goes from a confirm dialog to a bottom price wheel,
 * then submits an order and opens OrderDetailScreen. Sharing first caches the avatar to a file and
 * then opens a one-key share sheet.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsSDCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PriceUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsJsonUserInfo;
import com.melraro.greenrobot.dao.DaoDoctorInfo;
import com.melraro.greenrobot.dao.DaoUserInfo;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so the share sheet reports cancel, completion and error back
 * to this activity, which shows each outcome as a toast.
 */
public class DoctorInfoScreen extends BaseNavigateActivity implements PlatformActionListener {
    /**
     * Extra key whose value is read into userId, the id of the doctor's user account, and not into
     * the doctorId field.
     */
    public static final String INTENT_TYPE = "doctorId";
    private static final String TAG = "DoctorInfoScreen";
    private UtilsJsonUserInfo utilsJsonUserInfo;
    private View doctorinfo_rl_graphic;
    private View doctorinfo_rl_phone;
    private ImageView imageView;
    private TextView nameTextView;
    private TextView hospitalTextView;
    private TextView officeTextView;
    private TextView rankTextView;
    private Button sendButton = null;
    private TextView favFlagTextView;
    private View orderInfoView;
    private WheelView wheelView = null;
    private PriceAdapter mPriceAdapter;
    private String userId;
    private String userName;
    private String doctorId;
    /**
     * buy_type values sent with an order, indexed by the wheel's current item. Index 1, the
     * default selection, sends "30".
     */
    private String[] priceNum = new String[]{"7", "30", "90"};
    /**
     * Follow state as a string: "1" means followed and "0" means not followed. It stays "0" until
     * a profile reply carries a follow field.
     */
    private String relation = "0";
    private DaoDoctorInfo daoDoctorInfo;
    private DaoUserInfo daoUserInfo;
    private Dialog menuDialog;
    private View doctorinfo_certification, doctorinfo_goodat;
    private TextView doctorinfo_goodat_tv,doctorinfo_goodat_tv_content;
    private RelativeLayout doctorinfo_rl_share;
    /**
     * Kind of request last sent. doSuccess handles "getDoctorInfo", "freeClinic", "relation",
     * "favChange" and "submit", so it must be set to match the request being executed.
     */
    private String flag = "";//当前请求类型
    private RelativeLayout doctorinfo_rl_focus, doctorinfo_rl_free_clinic, doctorinfo_rl_plus_sign;
    private View doctorinfo_ll_service;
    private TextView doctorinfo_tv_graphic_price, doctorinfo_tv_phone_price;
    private DisplayImageOptions options;//头像参数
    /**
     * Avatar URL. It is also the key under which the avatar is cached to a file; showShare builds
     * that file name from its MD5.
     */
    private String head;//用户头像地址
    private TextView doctorinfo_tv_focus;
    private ImageView doctorinfo_iv_focus;
    private UtilsDialog utilsDialog;
    /**
     * Doctor's bookable time window, copied from the doctor record and forwarded to
     * DoctorCalendar.
     */
    private String startTime, endTime;
    private TextView doctorinfo_tv_plus_sign_price;
    private String plus_price;
private String plus_price_id;
    private String price;
    /**
     * Plus-sign price title already wrapped in a colour font tag. It is forwarded as HTML to the
     * plus-sign application screen.
     */
    private String plus_price_string;

    /**
     * Passed to TimeConsumingTask only for the first profile load. initNet sets it to false
     * afterwards, so reloads on later resumes pass false.
     */
    private boolean isFirstOpen = true;//第一次用这个页面需要网络加载
    /**
     * The first five flags come from the doctor record in initUpView. isBuy comes from the reply's
     * is_buy field and decides whether the consult button opens chat directly.
     */
    private boolean isOrder = false, isBook = false, isFreeClinic = false, isPlusSign = false, isBuy = false, isVerified = false;
    /**
     * Closes the single-button notice shown when the doctor does not accept consultations.
     */
    private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
        }
    };
    /**
     * Which confirm dialog is open, "message" or "cancel". doConfirmAction reads it to decide what
     * the OK button does.
     */
    private String confirmFlag;

    /**
     * initViewBefore runs before the layout is set because it may redirect to login and finish.
     * initData creates utilsDialog, which the share listener uses. The network load is left to
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewBefore();
        setContentView(R.layout.doctor_info_2);
        initView();

        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from chat or order screens, so the follow
        // and purchase state stays current.
        initNet();
    }

    /**
     * Resolves userId. Without the extra and without a login token, it opens LoginScreen and
     * finishes, leaving userId empty so initNet sends nothing. With a token, it takes the last
     * path segment of the data URI. If there is no data string either, userId stays empty.
     */
    private void initViewBefore() {
        userId = getIntent().getStringExtra(INTENT_TYPE);
        if (TextUtils.isEmpty(userId)) {
            ApplicationConstants applicationConstants = ApplicationConstants.getInstant(this);
            if (StringUtil.isEmpty(applicationConstants.getToken())) {
                Intent intent = new Intent(this, LoginScreen.class);
                startActivity(intent);
                Const.overridePendingTransitionFinish(this);
                finish();
            } else {
                String dataStr = getIntent().getDataString();
                if (StringUtil.isNotEmpty(dataStr)) {
                    // For example, a data string ending in "/doctor/123" splits into segments
                    // whose last entry, "123", becomes userId.
                    String[] str = dataStr.split("/");
                    userId = str[str.length - 1];
                }
            }
        }
    }

    private void initView() {
        doctorinfo_ll_service = findViewById(R.id.doctorinfo_ll_service);
        doctorinfo_rl_graphic = findViewById(R.id.doctorinfo_rl_graphic);
        doctorinfo_rl_phone = findViewById(R.id.doctorinfo_rl_phone);
        imageView = (ImageView) findViewById(R.id.doctorinfo_img);
        nameTextView = (TextView) findViewById(R.id.doctorinfo_name);
        hospitalTextView = (TextView) findViewById(R.id.doctorinfo_hospital);
        officeTextView = (TextView) findViewById(R.id.doctorinfo_office);
        rankTextView = (TextView) findViewById(R.id.doctorinfo_rank);
        sendButton = (Button) findViewById(R.id.doctorinfo_send);
        favFlagTextView = (TextView) findViewById(R.id.doctor_info_fav_flag);
        doctorinfo_certification = findViewById(R.id.doctorinfo_certification);
        doctorinfo_goodat = findViewById(R.id.doctorinfo_goodat);
        doctorinfo_goodat_tv = (TextView) findViewById(R.id.doctorinfo_goodat_tv);
        doctorinfo_goodat_tv_content = (TextView) findViewById(R.id.doctorinfo_goodat_tv_content);
        doctorinfo_rl_share = (RelativeLayout) findViewById(R.id.doctorinfo_rl_share);
        doctorinfo_rl_focus = (RelativeLayout) findViewById(R.id.doctorinfo_rl_focus);
        doctorinfo_tv_focus = (TextView) findViewById(R.id.doctorinfo_tv_focus);
        doctorinfo_iv_focus = (ImageView) findViewById(R.id.doctorinfo_iv_focus);
        doctorinfo_tv_graphic_price = (TextView) findViewById(R.id.doctorinfo_tv_graphic_price);
        doctorinfo_tv_phone_price = (TextView) findViewById(R.id.doctorinfo_tv_phone_price);
        doctorinfo_rl_free_clinic = (RelativeLayout) findViewById(R.id.doctorinfo_rl_free_clinic);
        doctorinfo_tv_plus_sign_price = (TextView) findViewById(R.id.doctorinfo_tv_plus_sign_price);
        doctorinfo_rl_plus_sign = (RelativeLayout) findViewById(R.id.doctorinfo_rl_plus_sign);
    }

    private void initData() {
        utilsDialog = new UtilsDialog(this);
        utilsJsonUserInfo = new UtilsJsonUserInfo(this);
        // Shows user_logo while loading, for an empty URL and on failure. It caches in memory and
        // on disk, uses RGB_565 to cut bitmap memory, and rounds the corners with radius 15.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_logo)
                .showImageForEmptyUri(R.drawable.user_logo)
                .showImageOnFail(R.drawable.user_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(15))//是否设置为圆角，弧度为多少
                .build();
    }

    /**
     * The focus row delegates to onClickFav. The share row shares at once when the avatar file is
     * already cached. Otherwise it shows a waiting dialog and lets ImageAsyncTask download the
     * avatar and call showShare when done.
     */
    private void initListener() {
        doctorinfo_rl_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFav(v);
            }
        });
        doctorinfo_rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsSDCard.isBitmapExistInFiles(getApplicationContext(), head)) {
                    showShare();
                } else {
                    utilsDialog.showWaiting(getString(R.string.loading_waiting));
                    new ImageAsyncTask().execute();
                }
            }
        });
    }

    /**
     * Does nothing without a userId or a network connection. flag is set before execute so the
     * reply is parsed as a profile, for example GET_DOCTORINFO_SHOW with "?user_id=123".
     */
    private void initNet() {
        if (StringUtil.isNotEmpty(userId) && NetworkUtil.isNetworkAvailable(this)) {
            flag = "getDoctorInfo";
            TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
            t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_DOCTORINFO_SHOW + "?user_id=" + userId, null, "正在加载...", "GET");
            isFirstOpen = false;
        }
    }

    @Override
    protected void doSuccess(Object obj) {
        try {
            if (flag.equals("getDoctorInfo")) {
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>Get doctor info：" + obj.toString());
                    JSONObject jsonObject = (JSONObject) obj;
                    // The whole reply is parsed as the account's user info, and the nested
                    // doctorinfo object is parsed as the doctor record.
                    daoUserInfo = utilsJsonUserInfo.JSONToDaoUserInfo(jsonObject);
                    if (!jsonObject.isNull("doctorinfo")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("doctorinfo");
                        daoDoctorInfo = utilsJsonUserInfo.JSONToDaoDoctorInfo(jsonObject2);
                    }
                    // daoDoctorInfo is a field, so a reply without doctorinfo still passes this
                    // check if an earlier reply filled it. The error toast appears only when no
                    // doctor record has ever been parsed.
                    if (daoDoctorInfo == null) {
                        showToast(getString(R.string.service_error));
                        return;
                    }
                    if (!jsonObject.isNull("follow")) {
                        relation = jsonObject.getString("follow");
                    }
                    if (!jsonObject.isNull("is_buy")) {
                        // is_buy arrives as a string and is turned into a boolean by
                        // UtilsMy.getBoolean.
                        isBuy = UtilsMy.getBoolean(jsonObject.getString("is_buy"));
                    }
                    initUpView();
                }
            } else if (flag.equals("freeClinic")) {
                // Each field defaults to "" when it is absent or null. The screen then moves to
                // the order detail and closes itself.
                Log.e(TAG, "##-->>freeClinic：" + obj.toString());
                String num = "";
                String price = "";
                String orderId = "";
                String amount = "";
                try {
                    if (!((JSONObject) obj).isNull("num")) {
                        num = ((JSONObject) obj).getString("num");
                    }
                    if (!((JSONObject) obj).isNull("price")) {
                        price = ((JSONObject) obj).getString("price");
                    }
                    if (!((JSONObject) obj).isNull("order_id")) {
                        orderId = ((JSONObject) obj).getString("order_id");
                    }
                    if (!((JSONObject) obj).isNull("total_money")) {
                        amount = ((JSONObject) obj).getString("total_money");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, OrderDetailScreen.class);
                intent.putExtra("doctor_id", doctorId);
                // The count gets a day unit suffix, so "3" becomes "3天". The amount is prefixed
                // with the yuan sign, for example "￥20".
                intent.putExtra("num", num + "天");
                intent.putExtra("name", nameTextView.getText().toString() + " " + hospitalTextView.getText().toString());
                intent.putExtra("amount", "￥" + amount);
                intent.putExtra("orderId", orderId);
                intent.putExtra("status", "0");
                startActivity(intent);
                Const.overridePendingTransition(this);
                finish();
            } else if (flag.equals("relation")) {
                try {
                    // The reply maps the doctor's userId to a follow state. Only "1" changes the
                    // views, to the followed look.
                    relation = ((JSONObject) obj).getString(userId);
                    if ("1".equals(relation)) {
                        favFlagTextView.setText(R.string.msg_doctorinfo_unattention);
                        doctorinfo_iv_focus.setImageResource(R.drawable.doctor_info_focus_yes_new);
                        doctorinfo_rl_focus.setBackgroundResource(R.drawable.shape_doctor_info_bt_yiguanzhu);
                        doctorinfo_tv_focus.setText(getString(R.string.msg_doctorinfo_unattention));
                        doctorinfo_tv_focus.setTextColor(getResources().getColor(R.color.patients_doctor_info_share));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (flag.equals("favChange")) {

                // The reply body is not read here. A successful follow or unfollow flips relation
                // locally and swaps the label, icon, background and text colour to match. Any
                // value other than "0" or "1" changes nothing.
                if ("0".equals(relation)) {
                    relation = "1";
                    favFlagTextView.setText(R.string.msg_doctorinfo_unattention);
                    doctorinfo_iv_focus.setImageResource(R.drawable.doctor_info_focus_yes_new);
                    doctorinfo_rl_focus.setBackgroundResource(R.drawable.shape_doctor_info_bt_yiguanzhu);
                    doctorinfo_tv_focus.setText(getString(R.string.msg_doctorinfo_unattention));
                    doctorinfo_tv_focus.setTextColor(getResources().getColor(R.color.patients_doctor_info_share));
                } else if ("1".equals(relation)) {
                    relation = "0";
                    favFlagTextView.setText(R.string.msg_doctorinfo_attention);
                    doctorinfo_iv_focus.setImageResource(R.drawable.doctor_info_focus_add_new);
                    doctorinfo_rl_focus.setBackgroundResource(R.drawable.shape_doctor_info_bt_bg_b);
                    doctorinfo_tv_focus.setText(getString(R.string.add_focus));
                    doctorinfo_tv_focus.setTextColor(getResources().getColor(R.color.white));
                }
            } else if (flag.equals("submit")) {
                String orderId = "";
                String price = "";
                String amount = "";
                try {
                    // These reads share one try block, so the first missing key skips the later
                    // reads and they keep "". order_id and total_money are the values forwarded.
                    orderId = ((JSONObject) obj).getString("order_id");
                    price = ((JSONObject) obj).getString("price");
                    price = ((JSONObject) obj).getJSONObject("doctorinfo").getString("talk_price");
                    amount = ((JSONObject) obj).getString("total_money");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, OrderDetailScreen.class);
                intent.putExtra("doctor_id", doctorId);
                // Shows the formatted buy type of the wheel's current selection. This needs
                // wheelView, which exists only after openOrderInfo has run.
                intent.putExtra("num", PriceUtil.formatBuyType(priceNum[wheelView.getCurrentItem()]));
                intent.putExtra("name", nameTextView.getText().toString() + " " + hospitalTextView.getText().toString());
                intent.putExtra("amount", "￥" + amount);
                intent.putExtra("orderId", orderId);
                intent.putExtra("status", "0");
                startActivity(intent);
                Const.overridePendingTransition(this);
                // The price dialog is dismissed before finishing so it is not left attached to a
                // closed activity.
                closeOrderInfo();
                finish();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Copies the parsed records into the fields other methods depend on. It replaces userId with
     * the server's value, sets head for sharing, sets price for the wheel, and sets doctorId for
     * orders.
     */
    private void initUpView() {
        userId = daoUserInfo.getUserId();
        userName = daoUserInfo.getUserName();
        head = daoUserInfo.getUserHead();
        price=daoDoctorInfo.getTalk_price();
        ImageLoader.getInstance().displayImage(head, imageView, options);
        nameTextView.setText(userName);
        hospitalTextView.setText(daoDoctorInfo.getHospitalTitle());
        // Joins parent office and office with a space: "A" and "B" give "A B". If only one is
        // present, that one is used. If neither is present, the text is empty.
        String office = "";
        if (!TextUtils.isEmpty(daoDoctorInfo.getPofficeTitle())) {
            office = daoDoctorInfo.getPofficeTitle();
        }
        if (!TextUtils.isEmpty(office) && !TextUtils.isEmpty(daoDoctorInfo.getOfficeTitle())) {
            office += " " + daoDoctorInfo.getOfficeTitle();
        } else if (TextUtils.isEmpty(office) && !TextUtils.isEmpty(daoDoctorInfo.getOfficeTitle())) {
            office = daoDoctorInfo.getOfficeTitle();
        }
        officeTextView.setText(office);
        rankTextView.setText(daoDoctorInfo.getRankTitle());
        String msg_doctorinfo_graphic_price = daoDoctorInfo.getTalk_price_title();
        // Each price title is wrapped in a font tag and rendered by Html.fromHtml so it shows in
        // the accent colour.
        msg_doctorinfo_graphic_price = "<font color='#ff914e'>" + msg_doctorinfo_graphic_price + "</font>";
        doctorinfo_tv_graphic_price.setText(Html.fromHtml(msg_doctorinfo_graphic_price));
        String msg_doctorinfo_phone_price = daoDoctorInfo.getTel_price_title();
        msg_doctorinfo_phone_price = "<font color='#ff914e'>" + msg_doctorinfo_phone_price + "</font>";
        doctorinfo_tv_phone_price.setText(Html.fromHtml(msg_doctorinfo_phone_price));
        String msg_doctorinfo_plus_sign_price = daoDoctorInfo.getPlus_price_title();
        plus_price_string = "<font color='#ff914e'>" + msg_doctorinfo_plus_sign_price + "</font>";
        doctorinfo_tv_plus_sign_price.setText(Html.fromHtml(plus_price_string));


        // The description fills the good-at section, which is shown only when StringUtil.checkStr
        // accepts the text and is hidden otherwise.
        String is_verified = daoDoctorInfo.getDescription();
        if(StringUtil.checkStr(is_verified)) {
            doctorinfo_goodat.setVisibility(View.VISIBLE);
            doctorinfo_goodat_tv.setText(getText(R.string.doctorinfo_goodat_tv));

            doctorinfo_goodat_tv_content.setText(is_verified);

        }else{
            doctorinfo_goodat.setVisibility(View.GONE);
        }



        // Enable flags arrive as strings and are parsed with UtilsMy.getBoolean. The service block
        // is hidden only when none of the four services is enabled, and each row follows its own
        // flag.
        isOrder = UtilsMy.getBoolean(daoDoctorInfo.getTalk_enable());
        isBook = UtilsMy.getBoolean(daoDoctorInfo.getTel_enable());
        isFreeClinic = UtilsMy.getBoolean(daoDoctorInfo.getIs_volunteer());
        isPlusSign = UtilsMy.getBoolean(daoDoctorInfo.getPlus_enable());
        isVerified = UtilsMy.getBoolean(daoDoctorInfo.getIs_verified());
        endTime = daoDoctorInfo.getEnd_time();
        startTime = daoDoctorInfo.getStart_time();
        doctorId = daoDoctorInfo.getDoctorId();
        plus_price_id = daoDoctorInfo.getPlus_price_id();
        if (!(isOrder || isBook || isFreeClinic || isPlusSign)) {
            doctorinfo_ll_service.setVisibility(View.GONE);
        } else {
            doctorinfo_ll_service.setVisibility(View.VISIBLE);
        }
        if (isOrder) {
            doctorinfo_rl_graphic.setVisibility(View.VISIBLE);
        } else {
            doctorinfo_rl_graphic.setVisibility(View.GONE);
        }
        if (isBook) {
            doctorinfo_rl_phone.setVisibility(View.VISIBLE);
        } else {
            doctorinfo_rl_phone.setVisibility(View.GONE);
        }
        if (isFreeClinic) {
            doctorinfo_rl_free_clinic.setVisibility(View.VISIBLE);
        } else {
            doctorinfo_rl_free_clinic.setVisibility(View.GONE);
        }
        if (isPlusSign) {
            doctorinfo_rl_plus_sign.setVisibility(View.VISIBLE);
        } else {
            doctorinfo_rl_plus_sign.setVisibility(View.GONE);
        }
        if(isVerified){
            doctorinfo_certification.setVisibility(View.VISIBLE);
        }else{
            doctorinfo_certification.setVisibility(View.GONE);
        }
        // Only the followed look is applied here. With any other value the focus views keep
        // whatever look they already have.
        if (relation.equals("1")) {
            favFlagTextView.setText(R.string.msg_doctorinfo_unattention);
            doctorinfo_iv_focus.setImageResource(R.drawable.doctor_info_focus_yes_new);
            doctorinfo_rl_focus.setBackgroundResource(R.drawable.shape_doctor_info_bt_yiguanzhu);
            doctorinfo_tv_focus.setText(getString(R.string.msg_doctorinfo_unattention));
            doctorinfo_tv_focus.setTextColor(getResources().getColor(R.color.patients_doctor_info_share));
        }

    }

    @Override
    protected void doFailed(Object obj) {
        // Leaves failure handling entirely to the base activity.
        super.doFailed(obj);
    }

    private void setAddButtonEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    /**
     * Click handler wired from the layout, and the order of the tests matters. A bought
     * consultation opens group chat from the send button or the graphic icon. The free-clinic row
     * opens the order detail directly with a zero amount. Send without consultation enabled shows
     * a notice. Any other view, including send when consultation is enabled but not bought, asks
     * for confirmation, and its OK opens the price wheel.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if ((viewId == R.id.doctorinfo_send || viewId == R.id.doctorinfo_iv_graphic) && isBuy) {
            Intent intent = new Intent(this, ActivityGroupChat.class);
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            startActivity(intent);
            Const.overridePendingTransition(this);
        } else if (viewId == R.id.doctorinfo_rl_free_clinic) {
            if (StringUtil.isNotEmpty(doctorId)) {
                Intent intent = new Intent(this, OrderDetailScreen.class);
                intent.putExtra("doctor_id", doctorId);
                intent.putExtra("num", "1天");
                intent.putExtra("name", nameTextView.getText().toString() + " " + hospitalTextView.getText().toString());
                intent.putExtra("amount", "￥0");
                intent.putExtra("orderId", "");
                intent.putExtra("status", "0");
                // The free-clinic order is opened with an empty orderId and isFreeClinic set; no
                // request is sent from this screen.
                intent.putExtra("isFreeClinic", true);
                startActivity(intent);
                Const.overridePendingTransition(this);
                finish();
            }
        } else if (viewId == R.id.doctorinfo_send && !isOrder) {
            String message = getString(R.string.msg_doctorinfo_order_no);
            utilsDialog.showConfirmOnlyOk("", message, "", doConfirmDialogOn, 1);
        } else {
            confirmFlag="message";
            showConfirmCustom("", getString(R.string.dialog_patient_message));
        }
    }

    /**
     * The view, the wheel and the dialog are created once and reused. The adapter is rebuilt on
     * each open because price can change after a reload, and the selection is reset to index 1.
     * The follow label stops taking clicks while the dialog is open.
     */
    private void openOrderInfo() {
        if (orderInfoView == null) {
            LayoutInflater inflater = getLayoutInflater();
            orderInfoView = inflater.inflate(R.layout.dialog_order_info, null);
            wheelView = (WheelView) orderInfoView.findViewById(R.id.wheel);
            wheelView.setVisibleItems(5);
            wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
            wheelView.setWheelForeground(R.drawable.wheel_val_holo);
            wheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
        }
        mPriceAdapter = new PriceAdapter(this, price);
        wheelView.setViewAdapter(mPriceAdapter);
        wheelView.setCurrentItem(1);
        if (menuDialog == null) {
            menuDialog = new Dialog(this, R.style.DialogLoading);
            menuDialog.setContentView(orderInfoView);
            menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The menu key dismisses the dialog. Returning false lets the key event
                    // continue to other handlers.
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        dialog.dismiss();
                    }
                    return false;

                }
            });
            menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        menuDialog.show();
        setButtonEnabled(false);
    }

    /**
     * Dismisses the price dialog if it was ever created and always makes the follow label
     * clickable again.
     */
    private void closeOrderInfo() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        setButtonEnabled(true);
    }

    /**
     * Needs wheelView, so it can only follow openOrderInfo. It sends type "0", num "1" and
     * buy_type from priceNum at the wheel index, for example "30" for index 1. flag is set first
     * so the reply opens the order detail.
     */
    public void onClickSubmit(View view) {
        if (StringUtil.isNotEmpty(doctorId) && NetworkUtil.isNetworkAvailable(this)) {
            flag = "submit";
            Map<String, String> param = new HashMap<String, String>();
            param.put("doctor_id", doctorId);
            param.put("type", "0");
            param.put("num", "1");
            param.put("buy_type", priceNum[wheelView.getCurrentItem()]);
            TimeConsumingTask t = new TimeConsumingTask(this);
            t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_ORDER_SUBMIT, param, "正在提交...", "POST");
        }
    }

    /**
     * When not followed, it sends the follow request at once. When followed, it only asks for
     * confirmation, and doConfirmAction sends the cancel. Any other relation value falls back to
     * the follow request.
     */
    public void onClickFav(View view) {
        if (StringUtil.isNotEmpty(userId) && NetworkUtil.isNetworkAvailable(this)) {
            String url = ServiceConstants.POST_FOLLOW_ADD;
            if ("0".equals(relation)) {
                url = ServiceConstants.POST_FOLLOW_ADD;
            } else if ("1".equals(relation)) {
                url = ServiceConstants.POST_FOLLOW_CANCEL;
                confirmFlag="cancel";
                showConfirmCustom("", getText(R.string.msg_fav_cancel).toString());
                return;
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("f_uid", userId);
            TimeConsumingTask t = new TimeConsumingTask(this);
            t.execute(ServiceConstants.BASEURL + url, param, "", "POST");
            flag = "favChange";
        }
    }

    /**
     * Layout-wired handler that closes the price dialog without submitting.
     */
    public void onClickBlank(View view) {
        closeOrderInfo();
    }

    /**
     * Changes only whether the follow label takes clicks; the focus row's own listener is not
     * affected.
     */
    private void setButtonEnabled(boolean clickable) {
        favFlagTextView.setClickable(clickable);
    }

    /**
     * Forwards the account id, doctor id, name and bookable time window so the calendar can offer
     * slots.
     */
    public void onClickBook(View view) {
        Intent intent=new Intent(this,DoctorCalendar.class);
        intent.putExtra("userId",userId);
        intent.putExtra("doctorId",doctorId);
        intent.putExtra("name",userName);
        intent.putExtra("startTime",startTime);
        intent.putExtra("endTime",endTime);
        startActivity(intent);
        Const.overridePendingTransition(this);
    }
    /**
     * Passes the HTML-wrapped price title, not a plain price. The name is formatted as
     * "Name（Hospital）".
     */
    public void onClickPlusSign(View view) {
        Intent intent = new Intent(this, ActivityToApplyForPlusSign.class);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("plus_price", plus_price_string);
        intent.putExtra("userName", nameTextView.getText().toString() + "（" + hospitalTextView.getText().toString() + "）");
        startActivity(intent);
        Const.overridePendingTransition(this);
    }
    @Override
    protected void doConfirmAction() {
        if (confirmFlag.equals("cancel")){
            flag = "favChange";
            Map<String, String> param = new HashMap<String, String>();
            param.put("f_uid", userId);
            TimeConsumingTask t = new TimeConsumingTask(this);
            t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_FOLLOW_CANCEL, param, "", "POST");
        }
        if(confirmFlag.equals("message")){
            openOrderInfo();
        }
    }

    /**
     * 分享
     */
    private void showShare() {

        // The cached avatar file is named by the MD5 of its URL in the documents directory. When
        // that file is missing, a doctor.png or patients.png in the same directory is used
        // instead, depending on isDoctor.
        String imagePath = UtilsSDCard.getExternalFilesDirDocuments(this) + UtilsSDCard.MD5(head);//确保分享的图片的路径是正确的

        // The share link is the base URL plus the WAP doctor path plus userId. The shared text is
        // the recommendation string followed by a newline and that link.
        String url = ServiceConstants.BASEURL + ServiceConstants.WAP_DOCTOR + userId;
        String textInfo = getString(R.string.patients_recommended_doctor);
        textInfo = textInfo + "\n" + url;
        final String textFinal = textInfo;

        int ico = 0;
        if (isDoctor()) {
            ico = R.drawable.icon_doctor;
            if (!UtilsSDCard.isFileExist(imagePath)) {
                imagePath = UtilsSDCard.getExternalFilesDirDocuments(this) + "doctor.png";
            }
        } else {
            ico = R.drawable.icon_patient;
            if (!UtilsSDCard.isFileExist(imagePath)) {
                imagePath = UtilsSDCard.getExternalFilesDirDocuments(this) + "patients.png";
            }
        }

        // The SDK is initialized before each share sheet is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        oks.setNotification(ico, getString(R.string.app_name));
        oks.setTitle(userName);
        oks.setTitleUrl(url);
        oks.setText(textFinal);
        oks.setUrl(url);
        oks.setImagePath(imagePath); //分享图片的本地路径

        // Adds a custom copy entry to the sheet that puts the same text and link on the clipboard
        // and confirms with a toast.
        Bitmap enableLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_copy);
        String label = this.getResources().getString(R.string.copy);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("copy", textFinal);
                clip.setPrimaryClip(clipData);
                showToast(getString(R.string.copy_successful));
            }
        };
        oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

        // WechatMoments replaces the title with the full text including the link. ShortMessage
        // drops the image path.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 短信分享不带图片
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(textFinal);
                } else if ("ShortMessage".equals(platform.getName())) {
                    paramsToShare.setImagePath(null);
                }
            }
        });

        // Opens the sheet as a dialog rather than sharing silently, and routes results to
        // onCancel, onComplete and onError.
        oks.setDialogMode();
        oks.setSilent(false);
        oks.setCallback(this);
        oks.show(this);
    }

    /**
     * 取消分享的时候
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
        showToast(getString(R.string.SHARE_CANCEL));

    }

    /**
     * 完成分享的时候
     */
    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        showToast(getString(R.string.SHARE_SUCCESS));
    }

    /**
     * 分享错误的时候
     */
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        showToast(getString(R.string.SHARE_ERROR));
    }

    /**
     * Fetches the avatar from a local path or the network off the main thread and writes it into
     * the file cache. If the write fails, the cache entry is deleted so that isBitmapExistInFiles
     * does not report a partial file.
     */
    class ImageAsyncTask extends AsyncTask<Integer, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap sizeBitmap = UtilsSDCard.GetLocalOrNetBitmap(head);

            if (!UtilsSDCard.bitmapCacheWrite(getApplicationContext(), head, sizeBitmap)) {
                UtilsSDCard.deleteCacheBitmap(getApplicationContext(), head);
            }
            return sizeBitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Closes the dialog if one is showing, then opens the share sheet whether or not the
            // download worked. showShare falls back to a default image file when the cached avatar
            // is missing.
            if (utilsDialog.isShowing()) {
                utilsDialog.dismissConfirm();
            }
            showShare();
        }
    }


    /**
     * Wheel adapter with two entries, the weekly and the monthly price computed by PriceUtil from
     * the talk price. Index 0 pairs with buy_type "7" and index 1 with "30".
     */
    private class PriceAdapter extends AbstractWheelTextAdapter {
        private String[] prices;

        /**
         * Constructor
         */
        protected PriceAdapter(Context context, String price) {
            super(context, R.layout.wheel_layout, 0);
            setItemTextResource(R.id.wheel_name);
            prices = new String[2];
            prices[0] = PriceUtil.calculateWeek(price);
            prices[1] = PriceUtil.calculateMonth(price);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // Always 2, so the wheel offers only the week and month entries.
            return prices.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return prices[index];
        }
    }

}
