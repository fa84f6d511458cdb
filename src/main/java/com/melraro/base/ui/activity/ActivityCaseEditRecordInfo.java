/*
 * Shows the fields of one case record as a list, lets the user edit each field according to its
 * kind, and lets the user delete the whole record. The record id and title come from the launching
 * intent, and each onResume reloads the field list by POST when the network is available. Each
 * network call sets the shared flag just before it runs, and doSuccessNew reads flag to choose how
 * to parse the reply. Kinds 2 and 3 open a separate edit screen, 5 opens a date dialog, 6 picks a
 * hospital through onActivityResult, and 7 fetches that hospital's offices for a two-level wheel.
 * Date, hospital and office choices are uploaded through updateField and copied into the local
 * rows without a reload.
 */
package com.melraro.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterCaseRecordInfo;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.CaseRecordInfo;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDate;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsJsonCaseRecordInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCaseEditRecordInfo extends BaseNavigateActivity
        implements AdapterView.OnItemClickListener, NetGetPostResult {

    /**
     * Request code for the hospital picker; onActivityResult handles only this code.
     */
    private static final int SELECT_PROVINCE_REQUEST = 0;

    private List<CaseRecordInfo> caseRecordInfos;
    private AdapterCaseRecordInfo adapterCaseRecordInfo;
    /**
     * Holds the type of the most recent request only; doSuccessNew parses every reply according to
     * its current value.
     */
    private String flag = "";                                   //网络请求的标记，用于区分网络请求
    private TextView del_record;                                //删除
    private String hospitalName, hospitalCode;
    private ListView record_case_listview;
    /**
     * Taken from the intent extras with getInt, so it stays 0 when the key is absent; it is sent
     * as a string in every request and update.
     */
    private int record_id;
    /**
     * Index of the last tapped row, or -1 before any tap; the date and office handlers skip their
     * update while it is -1.
     */
    private int sele = -1;
    private String name;

    /**
     * Parallel arrays: pofficesTitle[i] and pofficesId[i] describe a top-level office, and
     * officesTitle[i][j] and officesId[i][j] describe its j-th child. The getProffice reply fills
     * them, and wheel positions index into them.
     */
    private String[] pofficesTitle;
    private String[] pofficesId;
    private String[][] officesTitle;
    private String[][] officesId;

    private final static String TAG = "ListRecordOfCaseActivity";

    private UtilsDialog utilsDialog;
    private UtilsDate utilsDate;
    private UtilsJsonCaseRecordInfo utilsJsonCaseRecordInfo;

    /**
     * initView must run before initListener, because the delete listener is attached to the footer
     * view that initView creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_record_of_case);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not just in onCreate, makes edits saved on the field edit screen appear
        // when the user comes back.
        initNetGetRecordInfoList();
    }

    private void initView() {
        record_case_listview = (ListView) findViewById(R.id.record_case_listview);
        View foot_textview = LayoutInflater.from(this).inflate(R.layout.foot_textview, null);
        del_record = (TextView) foot_textview.findViewById(R.id.del_record);
        // The footer comes after the data rows, so a tap on it reaches onItemClick with a position
        // equal to the list size.
        record_case_listview.addFooterView(foot_textview);
    }

    private void initData() {
        utilsJsonCaseRecordInfo = new UtilsJsonCaseRecordInfo(this);
        utilsDate = new UtilsDate(this);
        utilsDialog = new UtilsDialog(this);
        //获取传进来的值
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            record_id = bundle.getInt("record_id");                 //电子病历的id
            name = bundle.getString("casename");
        }
        titleTextView.setText("" + name);
    }

    private void initListener() {
        record_case_listview.setOnItemClickListener(this);
        del_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = getString(R.string.dialog_message_delete_case_record);
                // Deletion happens only through doConfirmDialogOn; cancelling only closes the
                // dialog.
                utilsDialog.showConfirm("", message, doConfirmDialogOn, doConfirmDialogOff);
            }
        });
    }


    /**
     * 确认删除
     */
    private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
            initNetDeleteRecord();
        }
    };

    /**
     * Also used as the OK handler of the message shown when no hospital is known yet.
     */
    private View.OnClickListener doConfirmDialogOff = new View.OnClickListener() {
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
        }
    };

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores taps before the list has loaded and taps on the delete footer, whose position
        // equals caseRecordInfos.size().
        if (caseRecordInfos == null || position >= caseRecordInfos.size()) return;
        sele = position;                    //点击位置
        CaseRecordInfo caseRecordInfo = caseRecordInfos.get(position);
        String kind = caseRecordInfo.getKind();
        String attr_val = caseRecordInfo.getAttr_val();
        // This local string from the row shadows the int field; it goes only to the edit screen,
        // while date and office uploads use the field.
        String record_id = caseRecordInfo.getRecord_id();//跳转的

        String fieldname = caseRecordInfo.getFieldname();
        String key = caseRecordInfo.getKey();
        if (!TextUtils.isEmpty(kind)) {

            //输入框  下拉框 输入数字
            if (kind.equals("2") || kind.equals("3")) {
                Intent intent = new Intent(this, ActivityCaseEditRecordInfoField.class);
                intent.putExtra("INTENT_EXTRA_RECORD_ID", record_id);
                intent.putExtra("INTENT_EXTRA_FIELD", key);
                intent.putExtra("INTENT_EXTRA_FIELD_NAME", fieldname);//跳转的
                intent.putExtra("INTENT_EXTRA_ATTR_VAL", attr_val);//跳转的
                intent.putExtra("INTENT_EXTRA_KIND", kind);//判断用
                startActivity(intent);
                Const.overridePendingTransition(this);
                //日期
            } else if (kind.equals("5")) {
                String title = getString(R.string.dialog_title_case_record_time);
                // The chosen date is read in onClickListenerTime when the dialog is confirmed.
                utilsDialog.showDialogTime(title, null, onClickListenerTime, false, false, false, false);
                //医院

            } else if (kind.equals("6")) {
                selectHospital();
            } else if (kind.equals("7")) {
                //先获取医院的id
                for (int i = 0; i < caseRecordInfos.size(); i++) {
                    CaseRecordInfo caseRecordInfo2 = caseRecordInfos.get(i);
                    if ("6".equals(caseRecordInfo2.getKind())) {
                        hospitalCode = caseRecordInfo2.getExtid();
                    }
                }
                // Rows of other kinds, or rows with an empty kind, do nothing on tap.
                onClickSelectOffice();
            }
        }
    }

    //选择医院
    public void selectHospital() {
        Intent intent = new Intent(this, ActivitySelectProvince.class);
        intent.putExtra("type", "PROVINCE");
        intent.putExtra("title", getText(R.string.hospital));
        startActivityForResult(intent, SELECT_PROVINCE_REQUEST);
        Const.overridePendingTransition(this);
    }

    //选择科室
    public void onClickSelectOffice() {
        // Without a hospital code, no office request is sent and only a message is shown.
        if (TextUtils.isEmpty(hospitalCode)) {
            String message = getString(R.string.dialog_message_office_hospital_null);
            utilsDialog.showConfirmOnlyOk("", message, "", doConfirmDialogOff, 1);
        } else {
            initNetGetProffice();
        }
    }

    // 显示科室
    private void showWheel() {
        // The wheel receives only the titles; onClickListener later finds the ids at the same
        // positions in officesId.
        utilsDialog.showWheel(null, null, pofficesTitle, officesTitle, "", "", onClickListener, "");
    }

    // 选择日期
    private DialogInterface.OnClickListener onClickListenerTime = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {
            Date date2 = utilsDialog.getTimeDate();
            // The pattern gives a zero-padded year-month-day string, which is both uploaded and
            // shown in the row.
            String date = utilsDate.parseDateToString(date2, "yyyy-MM-dd");
            if (sele != -1) {
                // Uses the record's own id as extid, the tapped row's key as the field name, and
                // the date as text. It then updates the local row and refreshes the adapter
                // instead of fetching the list again.
                updateField(record_id + "", caseRecordInfos.get(sele).getKey(), date);
                caseRecordInfos.get(sele).setText(date);
                adapterCaseRecordInfo.setData(caseRecordInfos);
            }
        }
    };

    //选择科室
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
            int positionA = utilsDialog.getWheelViewACurrentItem();
            int positionB = utilsDialog.getWheelViewBCurrentItem();
            // A wheel position of -1 means that wheel has no selection, so nothing is uploaded.
            if (positionA == -1 || positionB == -1) return;
            if (sele != -1) {
                //选择科室
                String officeTitle = officesTitle[positionA][positionB];
                String officeId = officesId[positionA][positionB];
                updateField(officeId, caseRecordInfos.get(sele).getKey(), officeTitle);
                caseRecordInfos.get(sele).setText(officeTitle);
                adapterCaseRecordInfo.setData(caseRecordInfos);
            }

        }
    };

    //网络获取 病历详细信息
    private void initNetGetRecordInfoList() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            flag = "getRecordInfoList";
            String url = ServiceConstants.POST_CASE_INFO_RECORD_INFO;
            Map<String, String> paramMaps = new HashMap<String, String>();
            paramMaps.put("record_id", record_id + "");

            // The activity passes itself as the result callback, so the reply arrives in
            // doNetGetPostResult.
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps, getString(R.string.msg_loading), "POST");
        }
    }

    //删除
    private void initNetDeleteRecord() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            flag = "deleteRecord";
            String url = ServiceConstants.POST_CASE_INFO_RECORD_DELETE;
            Map<String, String> paramMaps = new HashMap<String, String>();
            paramMaps.put("record_id", record_id + "");

            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, paramMaps, getString(R.string.msg_delete), "POST");
        }
    }

    //获取科室名字
    private void initNetGetProffice() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            flag = "getProffice";
            // The hospital id is sent as a query parameter of a GET, so no parameter map is
            // passed.
            String url = ServiceConstants.BASEURL + ServiceConstants.GET_HOSPITAL_OFFICE + "?id=" + hospitalCode;
            NetGetPost netGetPost = new NetGetPost(this, true, this);
            netGetPost.execute(url, null, getString(R.string.msg_wait), "GET");
        }
    }

    /**
     * 上传 ：医院, 科室, 日期
     */
    public void updateField(String extid, String field, String text) {
        // Packs the id and the display text into one JSON value, which is uploaded under the given
        // field of this record.
        String fieldValue = utilsJsonCaseRecordInfo.TextToJSON(extid, text, "", "", null);
        utilsJsonCaseRecordInfo.initNetUpload(record_id + "", field, fieldValue);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picker results are ignored, so the current hospital and offices stay
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PROVINCE_REQUEST:
                    hospitalCode = intent.getStringExtra("hospitalCode");
                    hospitalName = intent.getStringExtra("hospital");
                    if (StringUtil.checkStr(hospitalName)) {
                        // Choosing a hospital also clears the office on the server, because an
                        // office belongs to one hospital; the local kind-7 rows are blanked below
                        // to match.
                        updateField(hospitalCode, "hospital", hospitalName);
                        updateField("", "office", "");
                        for (int i = 0; i < caseRecordInfos.size(); i++) {
                            CaseRecordInfo caseRecordInfo = caseRecordInfos.get(i);
                            String kind = caseRecordInfo.getKind();
                            if (!TextUtils.isEmpty(kind)) {
                                //检验 ： 科室
                                if (kind.equals("7")) {
                                    caseRecordInfos.get(i).setText("");
                                }
                            }
                        }
                        // Writes the hospital name into the row at sele, which is the hospital row
                        // tapped before the picker opened.
                        caseRecordInfos.get(sele).setText(hospitalName);
                        adapterCaseRecordInfo.setData(caseRecordInfos);
                    }
                    break;
            }
        }
    }

    @Override
    public void doNetGetPostResult(Message msg) {
        // Only result code 1 is processed; any other code leaves the screen unchanged.
        switch (msg.what) {
            case 1:
                doSuccessNew(msg.obj);
                break;
        }
    }

    private void doSuccessNew(Object obj) {
        // Any exception, including a failed cast or a missing array, is logged. The screen then
        // simply stays as it was.
        try {
            if (flag.equals("getRecordInfoList")) {                 //病历信息列表
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>getRecordInfoList();" + obj.toString());
                    // A reply that is not a JSONObject fails this cast and ends in the catch
                    // block.
                    JSONObject jsonObject = (JSONObject) obj;
                    caseRecordInfos = utilsJsonCaseRecordInfo.JSONToCaseRecordInfo(jsonObject);
                    // The adapter is created and attached once, on the first reply; later reloads
                    // only swap its data.
                    if (adapterCaseRecordInfo == null) {
                        adapterCaseRecordInfo = new AdapterCaseRecordInfo(this, caseRecordInfos);
                        record_case_listview.setAdapter(adapterCaseRecordInfo);
                    } else {
                        adapterCaseRecordInfo.setData(caseRecordInfos);
                    }
                }
            } else if (flag.equals("deleteRecord")) {
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>deleteRecord();" + obj.toString());
                }
                // The toast and the return to the previous screen happen even when the reply body
                // is empty.
                utilsDialog.showToast(getString(R.string.delete_success));
                onClickTopBack(null);
            } else if (flag.endsWith("getProffice")) {//获取所有科室
                if (obj == null || TextUtils.isEmpty(obj.toString()))
                    return;
                LogUtil.v(TAG, "##-->>getProffice();" + obj.toString());
                JSONObject jsonObject = (JSONObject) obj;
                JSONArray jsonArray = UtilsMy.getJSONArray(jsonObject, "offices");
                // When the reply has no offices array, the arrays from an earlier reply stay in
                // place, and the wheel below is shown with them (or with null arrays if none were
                // ever loaded).
                if (jsonArray != null) {
                    // Arrays are sized to the office count; three offices with 2, 0 and 4 children
                    // give officesTitle rows of length 2, 0 and 4.
                    pofficesTitle = new String[jsonArray.length()];//存储科室名
                    pofficesId = new String[jsonArray.length()];//存储科室id
                    officesTitle = new String[jsonArray.length()][];
                    officesId = new String[jsonArray.length()][];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                        //得到科室名字
                        pofficesTitle[i] = jsonObject2.optString("title");
                        //得到科室id
                        pofficesId[i] = jsonObject2.optString("id");
                        //得到子科室
                        JSONArray children = jsonObject2.optJSONArray("children");
                        // Each child array is sized to its own office's children, so the second
                        // wheel can have a different length for each first-wheel position.
                        String[] item2data = new String[children.length()];
                        String[] item2Id = new String[children.length()];
                        for (int j = 0; j < children.length(); j++) {
                            //得到子科室名字，id
                            JSONObject obj2 = children.optJSONObject(j);
                            item2data[j] = obj2.optString("title");
                            item2Id[j] = obj2.optString("id");
                        }
                        officesTitle[i] = item2data;
                        officesId[i] = item2Id;
                    }
                }
                //选择科室
                showWheel();
            }
        } catch (Exception e) {
            // The flag is logged so the failed request type can be identified.
            LogUtil.e(TAG, "doSuccessNew " + flag, e);
        }
    }

}
