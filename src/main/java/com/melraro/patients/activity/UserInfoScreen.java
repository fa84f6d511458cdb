/*
 * Profile form for name, gender, birthday and province/city. It is filled from a stored draft on
 * creation and saved back to that draft when the user leaves through the top back button, so
 * unfinished input survives reopening. Gender is picked on a wheel whose index maps into parallel
 * label and code arrays, and the shown text and the wheel are kept in step. Province and city come
 * back from a selection screen through onActivityResult. After validation and a network check the
 * fields are POSTed, and the success handler parses the reply and moves to the main screen.
 */
package com.melraro.patients.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.City;
import com.melraro.base.model.Location;
import com.melraro.base.model.Province;
import com.melraro.base.model.UserInfo;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.patients.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoScreen extends BaseNavigateActivity {
	/**
	 * Request code sent with the city selection and matched in onActivityResult.
	 */
	private static final int SELECT_CITY_REQUEST = 0;
	private RelativeLayout layout = null;
	private TextView nameTextView = null;
	private TextView genderTextView = null;
	private TextView birthdayTextView = null;
	private WheelView genderWheelView = null;
	private TextView addressTextView = null;
	private RelativeLayout wheelGridLayout = null;
	/**
	 * Parallel arrays indexed by wheel position: index 0 is blank with code "0", index 1 is 女 with
	 * code "2", and index 2 is 男 with code "1".
	 */
	private String[] gender = { "", "女", "男" };
	private String[] genderCode = { "0", "2", "1" };
    private String province="";
    private String city="";
	private String provinceCode = "";
	private String cityCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.patients_info);
        // Registers this screen in the application's shared activity list.
        MyApplication.activitys.add(this);
		layout = (RelativeLayout) this.findViewById(R.id.patients_info_layout);
		nameTextView = (TextView) this.findViewById(R.id.patients_info_name);
		genderTextView = (TextView) this
				.findViewById(R.id.patients_info_gender_value);
		wheelGridLayout = (RelativeLayout) this
				.findViewById(R.id.patientsinfo_wheel);
		addressTextView = (TextView) this
				.findViewById(R.id.patients_info_address);
		birthdayTextView = (TextView) this
				.findViewById(R.id.patients_info_birthday);
		genderWheelView = (WheelView) this
				.findViewById(R.id.patientsinfo_wheel_gender);
		// The wheel starts on index 0, the blank entry, until initData restores a saved gender.
		genderWheelView.setVisibleItems(2); // Number of items
		genderWheelView.setWheelBackground(R.drawable.wheel_bg_holo);
		genderWheelView.setWheelForeground(R.drawable.wheel_val_holo);
		genderWheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				gender);
		adapter.setItemResource(R.layout.wheel_layout);
		adapter.setItemTextResource(R.id.wheel_name);
		genderWheelView.setViewAdapter(adapter);
		genderWheelView.setCurrentItem(0);
		// Hides the soft keyboard whenever the name field loses focus, including focus moved by
		// removeEditFocus.
		nameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				if (!focus) {
					InputMethodManager imm = (InputMethodManager) view
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
				}
			}

		});
		initData();
	}

	/**
	 * Restores the draft field by field, copying only non-empty values, so untouched fields keep
	 * their defaults.
	 */
	private void initData() {
		UserInfo e = ApplicationConstants.getInstant(this).getTempUserInfo();
		if (e != null) {
			if (StringUtil.isNotEmpty(e.getRealName())) {
				nameTextView.setText(e.getRealName());
			}
			// "0" means no gender was chosen
			if (StringUtil.isNotEmpty(e.getGender()) && !"0".equals(e.getGender())) {
				// Code "1" shows 男 with wheel index 2; any other non-empty code except "0" shows 女
				// with wheel index 1.
				genderTextView.setText("1".equals(e.getGender()) ? "男" : "女");
				// keep the wheel in step with the text, the submitted code is read from the wheel
				genderWheelView.setCurrentItem("1".equals(e.getGender()) ? 2 : 1);
			}
			if (e.getLocation() != null) {
                if (e.getLocation().getProvince() != null) {
                    if (StringUtil.isNotEmpty(e.getLocation().getProvince().getCode())) {
                        provinceCode = e.getLocation().getProvince().getCode();
                    }
                    if (StringUtil.isNotEmpty(e.getLocation().getProvince().getTitle())) {
                        province=e.getLocation().getProvince().getTitle();
                    }
                }
                if (e.getLocation().getCity() != null) {
                    if (StringUtil.isNotEmpty(e.getLocation().getCity().getCode())) {
                        cityCode = e.getLocation().getCity().getCode();
                    }
                    if (StringUtil.isNotEmpty(e.getLocation().getCity().getTitle())) {
                        city=e.getLocation().getCity().getTitle();
                    }
                }
                // The address text is shown only when both names are present, but the codes are
                // kept regardless, and validate still requires the text.
                if(StringUtil.isNotEmpty(province)&&StringUtil.isNotEmpty(city)){
                    addressTextView.setText(province+" "+city);
                }

			}
			if (StringUtil.isNotEmpty(e.getBirthday())) {
				birthdayTextView.setText(e.getBirthday());
			}
		}
	}

	/**
	 * 出生日期
	 */
	public void onClickBirthday(View view) {
		// The picker's year, month and day are passed to DatetimeUtil.format exactly as the picker
		// reports them.
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				birthdayTextView.setText(DatetimeUtil.format(year, monthOfYear,
						dayOfMonth));
			}

		};
		// The picker starts at the shown birthday; if none is shown, it starts on today's date
		// twenty years ago.
		Calendar ca = Calendar.getInstance();
		if (StringUtil.isNotEmpty(birthdayTextView.getText().toString())) {
			ca.setTime(DatetimeUtil.parseDate(birthdayTextView.getText()
					.toString()));
		} else {
			ca.set(ca.get(Calendar.YEAR) - 20, ca.get(Calendar.MONTH),
					ca.get(Calendar.DAY_OF_MONTH));
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				dateListener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
				ca.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()); // 阻止选择出生日期大于当前日期
		datePickerDialog.show();
	}

	/**
	 * 性别
	 */
	public void onClickGender(View view) {
		// Clears focus from the name field, sets the wheel to match the shown text, and opens the
		// wheel panel.
		this.removeEditFocus();
		String gender = genderTextView.getText().toString();
		genderWheelView
				.setCurrentItem("男".equals(gender) ? 2 : ("女".equals(gender) ? 1
						: 0));
		wheelGridLayout.setVisibility(View.VISIBLE);
	}

	public void onClickYes(View view) {
		// Choosing index 0 leaves the gender text empty, which validate then rejects.
		genderTextView.setText(gender[genderWheelView.getCurrentItem()]);
		wheelGridLayout.setVisibility(View.GONE);
	}

	public void onClickNo(View view) {
		// Back to the shown gender, since the submitted code is read from the wheel.
		genderWheelView.setCurrentItem("男".equals(genderTextView.getText().toString()) ? 2 : ("女".equals(genderTextView.getText().toString()) ? 1 : 0));
		// Closes the panel without changing the shown gender.
		wheelGridLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Asks the province screen for a city-level choice and names this class as the return target;
	 * the answer arrives in onActivityResult.
	 */
	public void onClickAddress(View view) {
		Intent intent = new Intent(this, ActivitySelectProvince.class);
		intent.putExtra("type", "CITY");
		intent.putExtra("return", "com.melraro.patients.activity.UserInfoScreen");
		startActivityForResult(intent, SELECT_CITY_REQUEST);
		Const.overridePendingTransition(this);
	}

	/**
	 * 完成
	 */
	public void onClickComplete(View view) {
		// Nothing is sent unless validation passes and a network is available.
		if (validate() && NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("realname", nameTextView.getText().toString());
			// The code comes from the displayed text, which validate has checked.
			String shownGender = genderTextView.getText().toString();
			// Text 女 maps to index 1 and code "2", text 男 to index 2 and code "1", and anything
			// else to code "0".
			params.put("gender", genderCode["男".equals(shownGender) ? 2 : ("女".equals(shownGender) ? 1 : 0)]);
			params.put("birthday", birthdayTextView.getText().toString());
			params.put("province", provinceCode);
			params.put("city", cityCode);
			// Sends the form fields as a POST to the update-user-info endpoint, with a saving
			// message shown while it runs.
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_UPDATE_USER_INFO, params, "正在保存...",
					"POST");
		}
	}

	/**
	 * Checks the name, gender, birthday and address in that order; the first empty one shows its
	 * toast and returns false.
	 */
	private boolean validate() {
		if (StringUtil.isEmpty(nameTextView.getText().toString())) {
			Toast.makeText(this, this.getText(R.string.validate_name),
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (StringUtil.isEmpty(genderTextView.getText().toString())) {
			Toast.makeText(this, this.getText(R.string.validate_gender),
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (StringUtil.isEmpty(birthdayTextView.getText().toString())) {
			Toast.makeText(this, this.getText(R.string.birthday),
					Toast.LENGTH_LONG).show();
			return false;
		}
		// The address needs both codes and the shown text, so a draft with codes but no names
		// still fails here.
		if (StringUtil.isEmpty(provinceCode) || StringUtil.isEmpty(cityCode)
				|| StringUtil.isEmpty(addressTextView.getText().toString())) {
			Toast.makeText(this, this.getText(R.string.address),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Logs a non-empty reply and parses it into user info; a JSONException is only logged, and
	 * navigation goes ahead either way.
	 */
	@Override
	protected void doSuccess(Object obj) {
		if (obj != null && !TextUtils.isEmpty(obj.toString())) {
			LogUtil.e("UserInfoScreen", "##-->>注册完成信息服务器返回结果："+obj.toString());
		}
		try {
			MessageUtil.parseUserInfo((JSONObject) obj, this);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("UserInfoScreen", "##-->>注册完成信息服务器返回结果解析异常："+e.toString());
		}
		// Opens the main screen marked as a new registration, clearing activities above it, and
		// closes this form.
		Intent i = new Intent(UserInfoScreen.this, ActivityMain.class);
		i.putExtra("isNewRegister", true);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		Const.overridePendingTransition(UserInfoScreen.this);
		finish();
	}

	/**
	 * Only a RESULT_OK reply is handled, and the superclass sees the result only in that case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CITY_REQUEST:
				province=data.getStringExtra("province");
				provinceCode = data.getStringExtra("provinceCode");
                city=data.getStringExtra("city");
				cityCode = data.getStringExtra("cityCode");
				addressTextView.setText(province + " " + city);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 失去文本框焦点
	private void removeEditFocus() {
		// Moving focus to the root layout takes it off the name field, which triggers the
		// keyboard-hiding listener.
		layout.requestFocus();
	}

	public void onClickBlank(View view) { // 文本框失去焦点
		removeEditFocus();
	}

	/**
	 * Saves the current input as the draft that initData reads, then goes back; the gender code is
	 * read from the wheel, which onClickYes and onClickNo keep matched to the shown text.
	 */
	@Override
	public void onClickTopBack(View view) {
		UserInfo tempUserInfo = new UserInfo();
		tempUserInfo.setRealName(nameTextView.getText().toString());
		tempUserInfo.setGender(genderCode[genderWheelView.getCurrentItem()]);
		tempUserInfo.setBirthday(birthdayTextView.getText().toString());
		Province p=new Province();
		p.setCode(provinceCode);
		p.setTitle(province);
		City c=new City();
		c.setCode(cityCode);
		c.setTitle(city);
		Location l=new Location();
		l.setProvince(p);
		l.setCity(c);
		tempUserInfo.setLocation(l);
		ApplicationConstants.getInstant(this).setTempUserInfo(tempUserInfo);
		super.onClickTopBack(view);
	}
}
