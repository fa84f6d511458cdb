/*
 * Lets the signed-in user edit their profile (name, nickname, gender, birthday, city and avatar)
 * and sends changes to the server. onCreate reads the user id from shared preferences, loads that
 * user's local record, fills the views, and only then attaches listeners. Later edits reach doSave
 * in three ways: focus loss, the done key, or the text watcher on the gender, birthday and address
 * views. doSave validates and posts the form, and doSuccess copies the shown values into the local
 * record and the shared UserInfo. The avatar follows its own chain of activity results and is
 * written only to the local record.
 */
package com.melraro.patients.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.base.utils.UtilsSDCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.activity.BarcodeCardScreen;
import com.melraro.base.activity.ImagePreviewScreen;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.model.UserInfo;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.TakePicUtil;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.patients.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class UserInfoUpdateScreen extends BaseNavigateActivity {
	/**
	 * Request codes for startActivityForResult, which onActivityResult routes on, so each must
	 * stay distinct.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int CROP_REQUEST_CODE = 3;
	private static final int SELECT_CITY_REQUEST = 4;

	/**
	 * sigleWheelView is built lazily in showWheel and reused on later calls. layout is the root
	 * view that removeEditFocus hands focus to.
	 */
	private View sigleWheelView, layout;
	private Dialog menuDialog;
	/**
	 * Local record loaded in initData. doSuccess and the avatar result change and write back this
	 * same instance.
	 */
	private DaoUserInfo daoUserInfo;

	private DisplayImageOptions options;

	private RelativeLayout wheel_one;
	private WheelView wheelView;
	private TextView genderTextView, birthdayTextView, addressTextView,
			nameTextView, nickTextView;
	/**
	 * Parallel arrays: index 0 is 女 with code 2, index 1 is 男 with code 1. The wheel lists gender,
	 * and shownGenderIndex maps the shown text back to an index into genderCode.
	 */
	private String[] gender = { "女", "男" };
	private String[] genderCode = { "2", "1" };

	/**
	 * Filled by onActivityResult from the city selector before the address text changes; validate
	 * needs both codes non-empty.
	 */
	private String province = "", city = "", provinceCode = "", cityCode = "";
	/**
	 * userName and nick hold the last loaded or saved values that the focus listeners compare
	 * against; doSuccess refreshes them.
	 */
	private String userName = "", nick = "", head, userGender, birthday;
	private ImageView imageView;
	/**
	 * Path of the camera output file, set by the capture handlers and read back when the capture
	 * result arrives.
	 */
	private String tempFile;

	private String loginUserId;
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patients_info_update);
		loginUserId = SharedPreferencesUtil.getSharedPreferences(this, "userinfo_userId", "");
		options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.group_chat_logo_default)
		.showImageOnFail(R.drawable.group_chat_logo_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(15)).build();
		// Order matters: views before data, and data before listeners. Otherwise filling the
		// gender, address and birthday views would fire the watcher and run doSave as the screen
		// opens.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		layout = findViewById(R.id.useinfoupdate_layout);
		imageView = (ImageView) findViewById(R.id.userinfoupdate_image);
		nameTextView = (TextView) findViewById(R.id.patients_info_name);
		nickTextView = (TextView) findViewById(R.id.patients_info_nick);
		genderTextView = (TextView) findViewById(R.id.patients_info_gender_value);
		addressTextView = (TextView) findViewById(R.id.patients_info_address);
		birthdayTextView = (TextView) findViewById(R.id.patients_info_birthday);
	}

	private void initData() {

		if (greenDaoUserInfoRepository == null) {
			greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
		}
		// Looked up by the id read in onCreate; the fields below cache its values for the focus
		// comparisons and for doSave.
		daoUserInfo = greenDaoUserInfoRepository.getUserInfo(loginUserId);
		
		
		userName = daoUserInfo.getUserName();
		head=daoUserInfo.getUserHead();
		nick = daoUserInfo.getUserNameNickname();
		provinceCode = daoUserInfo.getProvinceId();
		province = daoUserInfo.getProvinceTitle();
		cityCode =daoUserInfo.getCityId();
		city = daoUserInfo.getCityTitle();
		userGender = daoUserInfo.getGender();
		birthday=daoUserInfo.getBirthday();
		
		nameTextView.setText(userName);
		nickTextView.setText(nick);
		addressTextView.setText(province + " " + city);
		// Maps codes to labels: 1 shows 男, 2 shows 女, and any other value leaves the gender empty,
		// which validate later rejects.
		genderTextView.setText("1".equals(userGender)?"男":("2".equals(userGender)?"女":""));
		birthdayTextView.setText(birthday);
		
		// Loads the avatar URL asynchronously with the rounded, cached options built in onCreate;
		// the fallback drawables cover empty and failed loads.
		ImageLoader
		.getInstance()
		.displayImage(head, imageView,options);
	}

	private void initListener() {
		// Shared by the gender, address and birthday views, so any text change on them runs
		// doSave. This includes changes from the wheel, the date picker or the city selector.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				doSave();
			}
		};
		nameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String userNameEdit = nameTextView.getText().toString();
				// The edited name is compared with userName, the last loaded or saved value, not
				// with the text at focus gain. No save happens when both names are empty.
				if (!hasFocus
						&& (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userNameEdit))
						&& !userNameEdit.equals(userName)) {
					doSave();
				}
			}
		});
		nameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done hides the keyboard and moves focus away, so the focus listener above
				// decides whether to save. Other actions return false and are left to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					removeEditFocus();
					handled = true;
				}
				return handled;
			}
		});
		nickTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String nickEdit = nickTextView.getText().toString();
				// Unlike the name check, an empty nickname never saves, so clearing the nickname
				// alone is not sent.
				if (!hasFocus && !TextUtils.isEmpty(nickEdit)
						&& !nickEdit.equals(nick)) {
					doSave();
				}
			}
		});
		nickTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					removeEditFocus();
					handled = true;
				}
				return handled;
			}
		});
		genderTextView.addTextChangedListener(textWatcher);
		addressTextView.addTextChangedListener(textWatcher);
		birthdayTextView.addTextChangedListener(textWatcher);

	}

	public void onClickBirthday(View view) {
		removeEditFocus();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				// Setting the text fires the shared watcher, so picking a date saves at once.
				// monthOfYear is the picker's zero-based month.
				birthdayTextView.setText(DatetimeUtil.format(year, monthOfYear,
						dayOfMonth));
			}
		};
		Calendar calendar = Calendar.getInstance();
		// Opens on the shown birthday when there is one; otherwise on today's month and day twenty
		// years back.
		if(StringUtil.isNotEmpty(birthdayTextView.getText().toString())){
			calendar.setTime(DatetimeUtil.parseDate(birthdayTextView.getText().toString()));
		}else{
			calendar.set(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Caps selection at the current moment so a future birthday cannot be picked.
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		datePickerDialog.show();
	}

	public void onClickGender(View view) {
		showWheel(gender);
	}

	public void onClickAddress(View view) {
		removeEditFocus();
		Intent intent = new Intent(this, ActivitySelectProvince.class);
		// The selector's reply comes back to onActivityResult under SELECT_CITY_REQUEST with
		// province and city titles and codes.
		intent.putExtra("type", "CITY");
		intent.putExtra("return",
				"com.melraro.patients.activity.UserInfoScreen");
		startActivityForResult(intent, SELECT_CITY_REQUEST);
		Const.overridePendingTransition(this);
	}

	private void doSave() {
		// Validation runs first and shows a toast on failure. With no network the save is dropped
		// without any message or retry.
		if (validate() && NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("nickname", nickTextView.getText().toString());
			params.put("realname", nameTextView.getText().toString());

			// Gender is sent only after the wheel has been built once; until then the request
			// carries no gender parameter.
			if (wheelView != null) {
				params.put("gender", genderCode[shownGenderIndex()]);
			}
			params.put("birthday", birthdayTextView.getText().toString());
			params.put("province", provinceCode);
			params.put("city", cityCode);

			// The request runs through the base activity's task with the save message. doSuccess
			// is the override here that writes the values locally.
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_UPDATE_USER_INFO, params,
					getString(R.string.msg_save), "POST");
		}
	}

	/**
	 * Maps the shown label back to an index; for example, 男 gives 1, and genderCode[1] is 1. If
	 * the text matches no label it falls back to the wheel position, so callers check that
	 * wheelView exists first.
	 */
	private int shownGenderIndex() {
		String shown = genderTextView.getText().toString();
		for (int i = 0; i < gender.length; i++) {
			if (gender[i].equals(shown)) {
				return i;
			}
		}
		return wheelView.getCurrentItem();
	}

	/**
	 * Checks name, gender, birthday, then address in that order and toasts only the first failure;
	 * the nickname is never checked.
	 */
	private boolean validate() {
		boolean result = false;
		if (StringUtil.isEmpty(nameTextView.getText().toString())) {
			Toast.makeText(this, getText(R.string.validate_name),Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(genderTextView.getText().toString())) {
			Toast.makeText(this, getText(R.string.validate_gender),Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(birthdayTextView.getText().toString())) {
			Toast.makeText(this, getText(R.string.validate_birthday),Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(provinceCode)
				|| StringUtil.isEmpty(cityCode)
				|| StringUtil.isEmpty(addressTextView.getText().toString())) {
			Toast.makeText(this, getText(R.string.validate_address),Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void doSuccess(Object obj) {
		// Writes the shown values, not anything read from obj, into the local record, then mirrors
		// them into the in-memory UserInfo.
		daoUserInfo.setUserName(nameTextView.getText().toString());
		daoUserInfo.setUserNameNickname(nickTextView.getText().toString());
		if (wheelView != null) {
			daoUserInfo.setGender(genderCode[shownGenderIndex()]);
		}
		daoUserInfo.setBirthday(birthdayTextView.getText().toString());
		daoUserInfo.setProvinceTitle(province);
		daoUserInfo.setProvinceId(provinceCode);
		daoUserInfo.setCityTitle(city);
		daoUserInfo.setCityId(cityCode);
		greenDaoUserInfoRepository.update(daoUserInfo);
		
		ApplicationConstants  applicationConstants=ApplicationConstants
				.getInstant(this);
	    // Refreshing these makes the focus listeners compare later edits against the saved values,
	    // so an unchanged field does not save again.
	    userName=nameTextView.getText().toString();
		nick=nickTextView.getText().toString();
		UserInfo userInfo = applicationConstants.getUserInfo();
		userInfo.setRealName(userName);
		userInfo.setNickName(nick);
		
		if (wheelView != null) {
			userInfo.setGender(genderCode[shownGenderIndex()]);
		}
		userInfo.setBirthday(birthdayTextView.getText().toString());
		userInfo.getLocation().getProvince().setCode(provinceCode);
		userInfo.getLocation().getProvince().setTitle(province);
		userInfo.getLocation().getCity().setCode(cityCode);
		userInfo.getLocation().getCity().setTitle(city);
		applicationConstants
		.setUserInfo(userInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and the super call is skipped for all other results
		// too.
		if (resultCode == RESULT_OK) {
			Uri imageFile;
			switch (requestCode) {
			// The image flow runs in this order: gallery or camera, then crop (CROP_REQUEST_CODE),
			// then ImagePreviewScreen (RESULT_REQUEST_CODE). The preview returns the bitmap.
			case IMAGE_REQUEST_CODE:
				imageFile = data.getData();
				startPhotoZoom(imageFile);
				break;
			case CAMERA_REQUEST_CODE:
				// Reads the capture from tempFile, set just before the camera was launched.
				File file = new File(tempFile);
				imageFile = Uri.fromFile(file);
				startPhotoZoom(imageFile);
				break;
			case RESULT_REQUEST_CODE:
				// Only the avatar is persisted here, straight to the local record. No profile
				// update request is sent.
				// The preview saves the uploaded head itself and returns "url" only for groups.
				head = data.hasExtra("url") ? data.getStringExtra("url") : greenDaoUserInfoRepository.getUserInfo(loginUserId).getUserHead();
				imageView
						.setImageBitmap((Bitmap) data.getExtras().getParcelable(
								"bitmap"));
				daoUserInfo.setUserHead(head);
				greenDaoUserInfoRepository.update(daoUserInfo);
				break;
			case CROP_REQUEST_CODE:
				previewImage(data);
				break;
			case SELECT_CITY_REQUEST:
				// Codes and titles are set before the text change because that change fires
				// doSave, which reads provinceCode and cityCode.
				province = data.getStringExtra("province");
				provinceCode = data.getStringExtra("provinceCode");
				city = data.getStringExtra("city");
				cityCode = data.getStringExtra("cityCode");
				addressTextView.setText(province + " " + city);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onClickCamera(View view) {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = TakePicUtil.getLocalImgPath(this);
		// Without an SD card no output file is requested.
		if (UtilsSDCard.hasSDcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(tempFile)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	public void onClickPhoto(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	public void onClickImage(View view) {
		showDialogMenuBottom(getString(R.string.menu_camera),
				getString(R.string.menu_photo));
	}

	/**
	 * After the base handling, launches the same camera capture as onClickCamera.
	 */
	@Override
	public void onClickAddPatients(View view) {
		super.onClickAddPatients(view);
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = TakePicUtil.getLocalImgPath(this);
		if (UtilsSDCard.hasSDcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(tempFile)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/**
	 * After the base handling, opens the same gallery picker as onClickPhoto.
	 */
	@Override
	public void onClickAddDoctor(View view) {
		super.onClickAddDoctor(view);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	public void onClickBarcode(View view) {
		Intent intent = new Intent(this, BarcodeCardScreen.class);
		startActivity(intent);
		Const.overridePendingTransition(this);
	}

	private void previewImage(Intent data) {
		if (data != null) {
			Intent intent = new Intent(this, ImagePreviewScreen.class);
			// Because startPhotoZoom sets return-data, the crop returns its bitmap in the data
			// extra, which is passed on to the preview.
			intent.putExtra("data", (Bitmap) data.getExtras().getParcelable(
					"data"));
			intent.putExtra("return",
					"com.melraro.base.activity.UserInfoScreen");
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}

	/**
	 * Requests a square crop scaled to 320 by 320 pixels, with the bitmap returned inline in the
	 * result rather than as a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	public void onClickBlank(View view) {
		removeEditFocus();
	}

	private void removeEditFocus() {
		// When the root layout takes focus, the edited field loses it and its focus listener runs
		// the save check.
		layout.requestFocus();
	}

	public void showWheel(String[] parentDepartOne) {
		// Inflates and styles the wheel only once; later calls reuse it and only reset the adapter
		// and selection.
		if (sigleWheelView == null) {
			sigleWheelView = getLayoutInflater().inflate(
					R.layout.wheel_sigle_new, null);
			wheel_one = (RelativeLayout) sigleWheelView
					.findViewById(R.id.wheel_one);
			wheelView = (WheelView) sigleWheelView.findViewById(R.id.wheel);
			wheelView.setVisibleItems(2);
			wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
			wheelView.setWheelForeground(R.drawable.wheel_val_holo);
			wheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
		}
		// Starts at the first entry, so with no gender shown the wheel opens on 女.
		wheelView.setCurrentItem(0);
		if (parentDepartOne != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheelView.setViewAdapter(new ParentAdapter(this, parentDepartOne));
			// preselect the entry matching the currently shown gender
			if(StringUtil.isNotEmpty(genderTextView.getText().toString())){
				String titleStr = genderTextView.getText().toString();
				int i=0;
				for(String c:parentDepartOne){
					if(titleStr.equals(c)){
						wheelView.setCurrentItem(i);
					}
					i++;
				}
			}
		}
		if (menuDialog == null) {
			menuDialog = new Dialog(this, R.style.DialogLoading);
			menuDialog.setContentView(sigleWheelView);
			// The menu key dismisses the dialog, but returning false leaves the event unconsumed.
			menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});
			menuDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		menuDialog.show();

	}

	/**
	 * Supplies the wheel's rows from a string array; the row count and labels come straight from
	 * it.
	 */
	private class ParentAdapter extends AbstractWheelTextAdapter {
		private String[] parent;

		protected ParentAdapter(Context context, String[] parent) {
			super(context, R.layout.wheel_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_name);
			this.parent = parent;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return parent.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return parent[index];
		}
	}

	public void onClickWheelButton(View view) {
		switch (view.getId()) {
		case R.id.wheel_yes:
			// Setting the text fires the watcher, so confirming saves immediately. The gender
			// read by doSave is this same selection.
			genderTextView.setText(gender[wheelView.getCurrentItem()]);

			break;
		// Cancel changes nothing; both buttons fall through to dismiss the dialog.
		case R.id.wheel_cancel:

			break;
		default:
			break;
		}
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

}
