/*
 * Debug screen that lists three entries: ScreenInfo, PhoneInfo and SelectorImage. Tapping the
 * first shows a dialog of screen metrics read through UtilsScreen, and tapping the second shows
 * device and network details read through UtilsPhoneInfo. Tapping the third opens
 * ActivityImageSelector. Both dialogs share one UtilsDialog and a single OK listener that
 * dismisses it. The item's position in the list chooses the action.
 */
package com.melraro.base.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.base.utils.UtilsPhoneInfo;
import com.melnevex.base.utils.UtilsScreen;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityImageSelector;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.utils.UtilsDialog;

import java.util.ArrayList;

public class ActivityTest extends BaseNavigateActivity {
    private UtilsDialog utilsDialog;
    /**
     * Entry order matters: click positions 0–2 map to these entries, and the dialogs use entries 0
     * and 1 as their titles.
     */
    private ArrayList<String> mArrayList = new ArrayList<>();
    private ListView activity_test_lv;

    /**
     * Appends to the field and returns the same list, so a second call would add the three labels
     * again.
     */
    private ArrayList<String> getData() {
        mArrayList.add("ScreenInfo");
        mArrayList.add("PhoneInfo");
        mArrayList.add("SelectorImage");
        return mArrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // The order is fixed because initData and initListener both use the ListView found by
        // initView.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        activity_test_lv = (ListView) this.findViewById(R.id.activity_test_lv);
    }

    private void initData() {
        // Created before the listener is attached, so a click always finds a dialog helper.
        utilsDialog = new UtilsDialog(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_expandable_list_item_1, getData());
        activity_test_lv.setAdapter(arrayAdapter);
    }

    private void initListener() {
        activity_test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the entry's index from getData.
                switch (position) {
                    case 0:
                        onClick0();
                        break;
                    case 1:
                        onClick1();
                        break;
                    case 2: {
                        Intent intent = new Intent(ActivityTest.this, ActivityImageSelector.class);
                        startActivity(intent);
                        Const.overridePendingTransition(ActivityTest.this);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void onClick0() {
        int width = UtilsScreen.getWidth(this);
        int height = UtilsScreen.getHeight(this);
        // Converts 20dp to px, then converts that px value back to dp. The dialog shows both
        // results, and the second label is built from the px number.
        int pxTopIntValue = UtilsScreen.dip2px(this, 20.0F);
        int dpTopIntValue = UtilsScreen.px2dip(this, pxTopIntValue);
        double screenPhysicalSize = UtilsScreen.getScreenPhysicalSize(this);
        boolean isTablet = UtilsScreen.isTablet(this);
        int statusBarHeight = UtilsScreen.getStatusBarHeight(this);
        String message = "ScreenWidth:" + width;
        message += "\nScreenHeight:" + height;
        message += "\n20dpToPx:" + pxTopIntValue;
        message += "\n" + pxTopIntValue + "pxToDp:" + dpTopIntValue;
        message += "\nScreenPhysicalSize:" + screenPhysicalSize;
        message += "\nIsTablet:" + isTablet;
        message += "\nStatusBarHeight:" + statusBarHeight;
        // The title comes from entry 0, and the same OK listener closes the dialog.
        utilsDialog.showConfirmOnlyOk(mArrayList.get(0), message, "", doConfirmDialogOn, 3);
    }

    private void onClick1() {
        int networkType = UtilsPhoneInfo.getNetworkType(this);
        String networkTypeName = UtilsPhoneInfo.getNetworkTypeName(this);
        String imeiByTelephonyManager = UtilsPhoneInfo.getImei(this);
        String iccid = UtilsPhoneInfo.getICCID(this);
        String imsi = UtilsPhoneInfo.getIMSI(this);
        String tel = UtilsPhoneInfo.getTel(this);
        String phoneModel = UtilsPhoneInfo.getPhoneModel();
        String versionRelease = UtilsPhoneInfo.getVersionRelease();
        String macAddress = UtilsPhoneInfo.getMacAddress(this);
        // The labels below treat element 0 as the model and element 1 as the frequency, so each
        // array needs at least two elements.
        String[] cupInfoArr = UtilsPhoneInfo.getCpuInfo();
        String[] memoryArr = UtilsPhoneInfo.getTotalMemory(this);
        String platphoneBrand = UtilsPhoneInfo.getPhoneBrand();

        String message = "NetworkTypeName:" + networkType + "-" + networkTypeName;
        message += "\nMacAddress:" + macAddress;
        message += "\nCupModel:" + cupInfoArr[0];
        message += "\nCupFrequency:" + cupInfoArr[1];
        message += "\nMemoryTotal:" + memoryArr[0];
        message += "\nMemoryAvail:" + memoryArr[1];
        message += "\nPhoneBrand:" + platphoneBrand;
        message += "\nPhoneModel:" + phoneModel;
        message += "\nReleaseVersion:" + versionRelease;
        message += "\nIMEI:" + imeiByTelephonyManager;
        message += "\nICCID:" + iccid;
        message += "\nIMSI:" + imsi;
        message += "\nTEL:" + tel;
        // The title comes from entry 1, the PhoneInfo label.
        utilsDialog.showConfirmOnlyOk(mArrayList.get(1), message, "", doConfirmDialogOn,
                3);
    }

    /**
     * Shared by both dialogs; it only dismisses the confirm dialog.
     */
    private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
        }
    };
}
