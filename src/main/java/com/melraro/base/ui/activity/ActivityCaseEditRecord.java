/*
 * Shows the header of one medical case (patient name, gender, age, birthday and case title) and
 * the list of its course records, and lets the user add a record of a chosen category or open an
 * existing one. On creation the screen first copies, creates or updates the case on the server,
 * and that reply then triggers the first load of the record list; the list is loaded again
 * whenever the activity restarts. Every request stores a key in flag before it is sent, and the
 * single callback doNetGetPostResult routes the reply by that key, so a reply is read as belonging
 * to the most recently started request. Adding a record runs in order: category fetch, wheel
 * choice, add request, then navigation to ActivityCaseEditRecordInfo.
 */
package com.melraro.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.img.download.GlobalFlag;
import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoDoctorCasePatientRepository;
import com.melraro.base.database.UserData;
import com.melraro.base.model.RecordOfCase;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;
import com.melraro.base.ui.adapter.RecordOfCaseAdapter;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.Utils;
import com.melraro.base.utils.UtilsDate;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.greenrobot.dao.DoctorCasePatient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病程编辑
 */
public class ActivityCaseEditRecord extends BaseNavigateActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, NetGetPostResult {
    private static final String TAG = "AddCaseRecordActivity";
    /**
     * Intent extra keys read in initData: the caller supplies the case id, the patient user id and
     * the case title, plus the new-case flag that makes initNet create rather than update.
     */
    public static final String INTENT_VALUE_CASE_NAME = "INTENT_VALUE_CASE_NAME";
    public static final String INTENT_VALUE_CASE_ID = "INTENT_VALUE_CASE_ID";
    public static final String INTENT_VALUE_USER_ID = "INTENT_VALUE_USER_ID";
    public static final String INTENT_VALUE_IS_EDIT = "INTENT_VALUE_IS_EDIT";
    public static final String INTENT_VALUE_IS_NEW = "INTENT_VALUE_IS_NEW";
    /**
     * Case title and id start from the intent and are replaced by the server reply after an add or
     * copy, so all later requests use the server's values.
     */
    private String caseName;
    private String caseId;
    /**
     * Patient user id. When non-empty it is sent as "patient" on add and copy, and for a doctor it
     * selects the locally stored patient shown in the header.
     */
    private String caseUserId;
    private ListView record_list;
    private boolean isEdit = false;
    private boolean isNew = false;
    /**
     * Category names and their ids are filled together from one reply, so index i in one array
     * matches index i in the other. They stay null until the first successful fetch, and while
     * null the add button fetches instead of showing the wheel.
     */
    private String[] caseType;
    private String[] caseTypeCode;
    /**
     * Name of the last category chosen on the wheel. It is handed back to showWheel and becomes
     * the casename extra when the newly added record is opened.
     */
    private String selectWheelContent;
    /**
     * Key of the most recently started request, which doSuccessNew reads to decide how to parse a
     * reply. It stays empty until initNet starts the first request.
     */
    private String flag = "";
    private GreenDaoDoctorCasePatientRepository greenDaoDoctorCasePatientRepository;
    /**
     * Stays null unless a doctor opened a patient's case. The updateCase branch checks it to
     * decide whether to redraw the header.
     */
    private DoctorCasePatient doctorCasePatient;
    private UtilsDate utilsDate;
    private Utils utils;
    private TextView case_name_value;
    private RecordOfCaseAdapter mAdapter;// 适配器
    /**
     * Created on the first list reply, then cleared and refilled in place on later replies, so the
     * adapter keeps working on the same instance.
     */
    private ArrayList<RecordOfCase> recordOfCaseList;// 病程列表
    private UtilsDialog utilsDialog;
    /**
     * Value of the intent_type extra. The value "intent_type_value3" makes initNet copy the case.
     */
    private String type;
    // 类别滚轮选择确认
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Closes the dialog first, then reads the picked index; -1 means nothing is selected and
        // no request is sent. Otherwise index i takes the name from caseType and the id from
        // caseTypeCode, so index 2 gives the third category's name and id, and that id is posted
        // as cat_id.
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
            int i = utilsDialog.getWheelViewCurrentItem();
            if (i != -1) {
                selectWheelContent = caseType[i];
                String cat_id = caseTypeCode[i];
                initNetAddCaseRecord(cat_id);// 添加一个病程
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_case_record);
        // Order matters: views are found before initData writes the header into them, and
        // listeners attach to those same views. initNet runs last so its reply handler finds every
        // field already set.
        initView();
        initData();
        initListener();
        initNet();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the stopped activity comes back, so records added or edited on the info screen
        // appear. onCreate does not call this; there the first list load follows the copy, add or
        // update reply.
        initNetGetRecordList();// 取得病程列表
    }

    private void initView() {
        record_list = (ListView) findViewById(R.id.record_list);// 病程列表
        case_name_value = (TextView) findViewById(R.id.case_name_value);// 病例名称
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Helpers used for gender text, date formatting, and the wheel, confirm and toast dialogs.
        utils = new Utils(this);
        utilsDate = new UtilsDate(this);
        utilsDialog = new UtilsDialog(this);
        greenDaoDoctorCasePatientRepository = new GreenDaoDoctorCasePatientRepository(
                this);
        Intent intent = getIntent();
        type = intent.getStringExtra("intent_type");
        caseId = intent.getStringExtra(INTENT_VALUE_CASE_ID);
        caseUserId = intent.getStringExtra(INTENT_VALUE_USER_ID);
        caseName = intent.getStringExtra(INTENT_VALUE_CASE_NAME);
        isEdit = intent.getBooleanExtra(INTENT_VALUE_IS_EDIT, false);
        // When isNew is false and the copy type is absent, initNet updates the existing case named
        // by caseId.
        isNew = intent.getBooleanExtra(INTENT_VALUE_IS_NEW, false);
        // 用户数据
        if (MyApplication.isDoctor && !TextUtils.isEmpty(caseUserId)) {// 医生
            // A doctor with a patient id sees that patient from the local GreenDao store, with the
            // birthday formatted as yyyy-MM-dd and no age.
            doctorCasePatient = greenDaoDoctorCasePatientRepository
                    .getDoctorCasePatient(caseUserId);
            String name = doctorCasePatient.getUserName();
            String gender = doctorCasePatient.getGender();
            String birthday = utilsDate.parseDateToString(
                    doctorCasePatient.getBirthday(), "yyyy-MM-dd");
            initUserInfoView(name, gender, "", birthday);
        } else {// 用户
            // Anyone else sees the logged-in user's profile held in the UserData globals.
            initUserInfoView(UserData.userRealName, UserData.user_gender,
                    UserData.user_age, UserData.user_birthday);
        }
        case_name_value.setText(caseName);
    }

    private void initUserInfoView(String name, String gender, String age,
                                  String birthday) {
        // Name and birthday are written only when non-empty, so a blank value keeps the text
        // already shown. Gender and age always overwrite their fields.
        if (!TextUtils.isEmpty(name)) {
            ((TextView) findViewById(R.id.name_text)).setText(name);
        }
        ((TextView) findViewById(R.id.gender_text)).setText(utils
                .getGender(gender));
        // Age gets the unit string only when present: "35" becomes "35" followed by
        // R.string.annum, and an empty age clears the field.
        String s = age;
        if (!TextUtils.isEmpty(s)) {
            s = s + getString(R.string.annum);
        }
        ((TextView) findViewById(R.id.age_text)).setText(s);
        if (!TextUtils.isEmpty(birthday)) {
            ((TextView) findViewById(R.id.birthday_text)).setText(birthday);
        }
        // 病例名称
        case_name_value.setText(caseName);
    }

    private void initListener() {
        // Only the add row and the list items react to taps; the add row starts the category step.
        findViewById(R.id.add_record_ll).setOnClickListener(this);
        record_list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();// 添加
        if (id == R.id.add_record_ll) {
            // Uses cached categories when present, otherwise fetches them first.
            initNetGetCaseCategory();// 获取病历类别
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores taps that arrive before the first list reply or after an empty one.
        if (recordOfCaseList == null || recordOfCaseList.size() == 0)
            return;
        int record_id = recordOfCaseList.get(position).record_id;
        String name = recordOfCaseList.get(position).catname;
        Bundle bundle = new Bundle();
        bundle.putInt("record_id", record_id);// 病程id
        bundle.putString("casename", name);// 病程类别名称
        // Opens the record's detail screen with its id and category name, the same two extras sent
        // after adding a record.
        IntentUtil.activityForward(this, ActivityCaseEditRecordInfo.class,
                bundle, false);
    }

    /**
     * 初始化网络请求：复制、新建或更新病例
     */
    private void initNet() {
        // Set before any request, so the flag is raised even when no network is available and
        // nothing is sent.
        GlobalFlag.needRefreshCaseList = true;
        // The copy type takes precedence over isNew: with intent_type_value3 the case is copied
        // whatever isNew says. Otherwise isNew chooses between creating and updating.
        if (!TextUtils.isEmpty(type) && type.equals("intent_type_value3")) {
            initNetCaseCopy();
        } else {
            if (isNew) {// 新建一个病例
                initNetCaseAdd();
            } else {// 更新病例
                initNetCaseUpdate();
            }
        }
    }

    /**
     * 复制病例
     */
    private void initNetCaseCopy() {
        // Without a network no request is sent and flag keeps its old value. Every request method
        // below follows the same rule.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 执行网络请求
            flag = "copyCase";
            String url = ServiceConstants.POST_DOCTOR_CASE_CASE_COPY;
            Map<String, String> paramMaps = new HashMap<String, String>();
            paramMaps.put("case_id", caseId);
            // The patient id is added only when present, so a user's own case is copied without
            // it.
            if (!TextUtils.isEmpty(caseUserId)) {// 医生
                paramMaps.put("patient", caseUserId);
            }
            // NetGetPost reports back through doNetGetPostResult on this activity; the loading
            // text and the POST method are passed to execute.
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps,
                    getString(R.string.msg_loading), "POST");
        }
    }

    /**
     * 更新病例
     */
    private void initNetCaseUpdate() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 执行网络请求
            flag = "updateCase";
            String url = ServiceConstants.POST_CASE_UPDATE;
            Map<String, String> paramMaps = new HashMap<String, String>();
            // Sends the case id and the current title. The reply body is only checked for being
            // non-empty.
            paramMaps.put("case_id", caseId);
            paramMaps.put("title", caseName);
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps,
                    getString(R.string.msg_loading), "POST");
        }
    }

    /**
     * 新建一个病例
     */
    private void initNetCaseAdd() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 执行网络请求
            flag = "addCase";
            String url = ServiceConstants.POST_CASE_ADD;
            Map<String, String> paramMaps = new HashMap<String, String>();
            // No case_id is sent. The server's reply supplies it, and doSuccessNew stores it in
            // caseId.
            paramMaps.put("title", caseName);
            if (!TextUtils.isEmpty(caseUserId)) {// 医生
                paramMaps.put("patient", caseUserId);
            }
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps,
                    getString(R.string.msg_loading), "POST");
        }
    }

    /**
     * 获取病历类别
     */
    private void initNetGetCaseCategory() {
        // Categories are fetched once per activity and then served from caseType, unless a parse
        // failure has reset it to null.
        if (caseType != null) {
            // 显示一个类别滚轮选择器
            utilsDialog.showWheel(null, caseType, null, (String[][]) null, null,
                    selectWheelContent, onClickListener, "");
        } else if (NetworkUtil.isNetworkAvailable(this)) {
            // 执行网络请求
            flag = "getCaseCategory";
            String url = ServiceConstants.POST_CASE_CATEGORY;
            Map<String, String> paramMaps = new HashMap<String, String>();
            paramMaps.put("cat_id", caseId);
            paramMaps.put("name", caseName);
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps,
                    getString(R.string.msg_loading), "POST");
        }
    }

    /**
     * 添加一个病程
     */
    private void initNetAddCaseRecord(String cat_id) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 执行网络请求
            flag = "addCaseRecord";
            String url = ServiceConstants.POST_CASE_ADD_RECORD;
            Map<String, String> paramMaps = new HashMap<String, String>();
            // Pairs the category id chosen on the wheel with the current case id.
            paramMaps.put("case_id", caseId);
            paramMaps.put("cat_id", cat_id);
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps,
                    getString(R.string.msg_loading), "POST");
        }
    }

    /**
     * 病程列表
     */
    private void initNetGetRecordList() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 执行网络请求
            flag = "getRecordList";
            String url = ServiceConstants.POST_CASE_RECORD_LIST;
            Map<String, String> paramMaps = new HashMap<String, String>();
            // Uses caseId as it stands at call time, which is the server's id after an add or
            // copy.
            paramMaps.put("case_id", caseId);
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps,
                    getString(R.string.msg_loading), "POST");
        }
    }

    @Override
    public void doNetGetPostResult(Message msg) {

        // Only what == 1 reaches the parser. Any other value is dropped, leaving the screen and
        // flag unchanged.
        switch (msg.what) {
            case 1:// 请求结果成功
                doSuccessNew(msg.obj);
                break;
            default:
                break;
        }

    }

    /**
     * 请求成功
     */
    private void doSuccessNew(Object obj) {
        // Any parse or cast failure, such as a response of the wrong JSON type for the current
        // flag, is logged and ends the handler with no UI change.
        try {
            if (flag.equals("getCaseCategory")) {// 获取病历类别
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>获取病例类别：" + obj.toString());
                    // The category reply must be a JSONArray; anything else fails this cast and
                    // goes to the catch.
                    JSONArray jsonArray = (JSONArray) obj;
                    // Both arrays are sized from the reply before the loop, so an entry with a
                    // null cat_id or name leaves that slot null while the indexes still line up.
                    caseType = new String[jsonArray.length()];
                    caseTypeCode = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // cat_id
                        if (!jsonObject.isNull("cat_id")) {// 病历类别
                            // The integer id is stored as text, so 7 becomes "7", because it is
                            // later posted as a string parameter.
                            caseTypeCode[i] = "" + jsonObject.optInt("cat_id");
                        }
                        // name
                        if (!jsonObject.isNull("name")) {// 名称
                            caseType[i] = jsonObject.optString("name");
                        }
                    }
                    // 显示一个类别滚轮选择器
                    utilsDialog.showWheel(null, caseType, null, (String[][]) null, null,
                            selectWheelContent, onClickListener, "");
                }
            } else if (flag.equals("addCaseRecord")) {// 添加一个病程
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>添加一个病程：" + obj.toString());
                    // Only a non-null record_id opens the new record; otherwise nothing changes on
                    // screen.
                    JSONObject jsonObject = (JSONObject) obj;
                    // record_id
                    if (!jsonObject.isNull("record_id")) {// 病程
                        int record_id = jsonObject.optInt("record_id");
                        // 页面跳转
                        Bundle bundle = new Bundle();
                        bundle.putInt("record_id", record_id);
                        // The wheel's chosen name fills casename here, as catname does in
                        // onItemClick.
                        bundle.putString("casename", selectWheelContent);
                        Intent intent = new Intent(this,
                                ActivityCaseEditRecordInfo.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        Const.overridePendingTransition(this);
                    }
                }
            } else if (flag.equals("updateCase")) {// 更新病例
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>更新病例：" + obj.toString());
                    // This refreshes from the UserData globals, not from the update response; a
                    // doctor's patient header (from initData) stays.
                    if (doctorCasePatient == null) {
                        initUserInfoView(UserData.userRealName, UserData.user_gender, UserData.user_age, UserData.user_birthday);
                    }
                    // On the update path this is the first load of the record list.
                    initNetGetRecordList();
                }
            } else if (flag.equals("addCase")) {// 新建一个病例
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>新建一个病例：" + obj.toString());
                    JSONObject jsonObject = (JSONObject) obj;
                    // Each field falls back to an empty string when missing, as set by the default
                    // passed to JSONGetString.
                    String birthday = UtilsMy.JSONGetString(jsonObject,
                            "birthday", "");
                    caseName = UtilsMy.JSONGetString(jsonObject, "title", "");
                    String name = UtilsMy.JSONGetString(jsonObject, "name", "");
                    String gender = UtilsMy.JSONGetString(jsonObject, "gender",
                            "");
                    String age = UtilsMy.JSONGetString(jsonObject, "age", "");
                    // Replacing caseId here lets the list request below, and any later record
                    // addition, address the newly created case.
                    caseId = UtilsMy.JSONGetString(jsonObject, "case_id", "");
                    // 保存信息
                    UserData.user_birthday = birthday;
                    UserData.user_gender = gender;
                    UserData.user_age = age;
                    UserData.userRealName = name;

                    // 把新的用户信息显示
                    initUserInfoView(name, gender, age, birthday);
                    initNetGetRecordList();
                }
            } else if (flag.equals("getRecordList")) {// 获取病程列表
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>获取病例病程列表：" + obj.toString());
                    JSONArray jsonArray = (JSONArray) obj;
                    if (recordOfCaseList == null) {
                        recordOfCaseList = new ArrayList<>();
                    } else {
                        recordOfCaseList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsoObj = jsonArray.optJSONObject(i);
                        RecordOfCase item = new RecordOfCase();
                        // record_id
                        if (!jsoObj.isNull("record_id")) {
                            item.record_id = jsoObj.optInt("record_id");
                        }
                        // case_id
                        if (!jsoObj.isNull("case_id")) {
                            item.case_id = jsoObj.optInt("case_id");
                        }
                        // cat_id
                        if (!jsoObj.isNull("cat_id")) {
                            item.cat_id = jsoObj.optInt("cat_id");
                        }
                        // user_id
                        if (!jsoObj.isNull("user_id")) {
                            item.user_id = jsoObj.optInt("user_id");
                        }
                        // time
                        if (!jsoObj.isNull("time")) {
                            item.time = jsoObj.optString("time");
                        }
                        // is_delete
                        if (!jsoObj.isNull("is_delete")) {
                            item.is_delete = jsoObj.optInt("is_delete");
                        }
                        // created_time
                        if (!jsoObj.isNull("created_time")) {
                            item.created_time = jsoObj.optString("created_time");
                        }
                        // catname
                        if (!jsoObj.isNull("catname")) {
                            item.catname = jsoObj.optString("catname");
                        }
                        recordOfCaseList.add(item);
                    }
                    // The adapter is built once; later replies only swap its data and notify it.
                    if (mAdapter == null) {
                        // 设置适配器
                        mAdapter = new RecordOfCaseAdapter(this);
                        mAdapter.setData(recordOfCaseList);
                        record_list.setAdapter(mAdapter);
                    } else {
                        mAdapter.setData(recordOfCaseList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (flag.equals("copyCase")) {// 保存病例结果
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>保存病例结果：" + obj.toString());
                    // Parsed exactly like the addCase reply, so caseId switches to the copy's id
                    // before the list loads.
                    JSONObject jsonObject = (JSONObject) obj;
                    String birthday = UtilsMy.JSONGetString(jsonObject,
                            "birthday", "");
                    caseName = UtilsMy.JSONGetString(jsonObject, "title", "");
                    String name = UtilsMy.JSONGetString(jsonObject, "name", "");
                    String gender = UtilsMy.JSONGetString(jsonObject, "gender",
                            "");
                    String age = UtilsMy.JSONGetString(jsonObject, "age", "");
                    caseId = UtilsMy.JSONGetString(jsonObject, "case_id", "");
                    // 保存信息
                    UserData.user_birthday = birthday;
                    UserData.user_gender = gender;
                    UserData.user_age = age;
                    UserData.userRealName = name;

                    // 把新的用户信息显示
                    initUserInfoView(name, gender, age, birthday);
                    initNetGetRecordList();
                }
                // The save toast appears for any successful copy reply, even an empty one that
                // skips the parsing above.
                utilsDialog.showToast(getString(R.string.save_success));
            }
        } catch (Exception e) {
            // 解析失败时记录日志
            LogUtil.v(TAG, "##-->>解析失败(" + flag + ")：" + e.toString());
            // Only the category request cleans up: caseType may be half built when parsing stops.
            // Clearing it makes the next tap on add fetch again instead of showing a partial
            // wheel.
            if (flag.equals("getCaseCategory")) {
                caseType = null;
            }
        }
    }
}
