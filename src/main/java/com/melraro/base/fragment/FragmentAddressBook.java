/*
 * Shows the contact list. It fills the list from the local greenDAO store, unless a contact fetch
 * is already queued, and in that case it shows a progress HUD while the list is empty. The user's
 * role decides which adapter and which header rows are used. onResume queues a contact fetch and
 * starts ServiceTask. ReceiverUpView then reloads the contacts when the service broadcasts that it
 * is done, and it also updates three red-dot badges from a string list kept in shared preferences.
 * A floating letter view for the SideBar is added to the window and removed in onDestroyView.
 */
package com.melraro.base.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.FindDoctorScreen;
import com.melraro.base.adapter.AdapterDoctorContact;
import com.melraro.base.adapter.AdapterDoctorListItem;
import com.melraro.base.application.Const;
import com.melraro.base.database.GreenDaoContactRepository;
import com.melraro.base.model.Contact;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.widgets.ProgressHUD;
import com.melraro.base.widgets.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class FragmentAddressBook extends Fragment {

	private static final String TAG = FragmentAddressBook.class.getName();

	/**
	 * This list is static, so it outlives the fragment. A non-empty list left by an earlier
	 * instance stops initData from showing the progress HUD.
	 */
	private static List<Contact> contactList = new ArrayList<>();
	private JSONUtil jsonUtil;

	private View addresslist_rl_search,
			addresslist_tv_search_divider,
			fragment_contact_doctor_case_management_divider,
			fragment_contact_doctor_case_management_rl;

	/**
	 * Holds mDialogText as its own window. initData adds it and onDestroyView removes it.
	 */
	private WindowManager windowManager = null;// 窗口管理者

	private ListView addressList = null;
	private SideBar sideBar = null;
	private TextView mDialogText = null;
	private AdapterDoctorContact contactAdapter = null;
	private AdapterDoctorListItem adapterDoctorListItem = null;
	private Activity activity;
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private ReceiverUpView receiverUpView;

	private ProgressHUD mProgressHUD;
	private String loginUserId;
	private GreenDaoContactRepository greenDaoContactRepository;

	private ArrayList<String> list;
	private TextView addresslist_search;
	private boolean isToolsHide = false; // 搜索框是否隐藏
	private float lastX; // 记住刚开始点击是的坐标
	private float lastY;
	private boolean isUpSlide;
	private ObjectAnimator anim;

	private ImageView contact_iv_group_chat_red, contact_iv_group_chat_red_classroom,
			contact_iv_group_chat_red_family_doctor,
			fragment_contact_doctor_case_management_iv_red;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e(TAG, "onCreate();");
		activity = FragmentAddressBook.this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.e(TAG, "onCreateView();");
		View view = inflater.inflate(R.layout.addresslist, null);
		initView(view);
		initData();
		initListener();

		return view;
	}

	private void initView(View view) {
		addressList = (ListView) view.findViewById(R.id.addresslist_list);
		sideBar = (SideBar) view.findViewById(R.id.addresslist_sidebar);

		// The header row is inflated separately and added with addHeaderView, so list positions
		// are shifted by one. It is added here, before initData calls setAdapter.
		View contactHead = LayoutInflater.from(activity).inflate(
				R.layout.fragment_contact_head, null);
		addresslist_search = (TextView) contactHead
				.findViewById(R.id.addresslist_search);
		addresslist_rl_search = contactHead
				.findViewById(R.id.addresslist_rl_search);
		addresslist_tv_search_divider = contactHead
				.findViewById(R.id.addresslist_tv_search_divider);
		fragment_contact_doctor_case_management_rl = contactHead
				.findViewById(R.id.fragment_contact_doctor_case_management_rl);
		fragment_contact_doctor_case_management_divider = contactHead
				.findViewById(R.id.fragment_contact_doctor_case_management_divider);
		contact_iv_group_chat_red = (ImageView) contactHead
				.findViewById(R.id.contact_iv_group_chat_red);
		contact_iv_group_chat_red_classroom = (ImageView) contactHead
				.findViewById(R.id.contact_iv_group_chat_red_classroom);
		contact_iv_group_chat_red_family_doctor = (ImageView) contactHead
				.findViewById(R.id.contact_iv_group_chat_red_family_doctor);
		fragment_contact_doctor_case_management_iv_red = (ImageView) contactHead
				.findViewById(R.id.fragment_contact_doctor_case_management_iv_red);
		addressList.addHeaderView(contactHead);
	}

	private void initData() {

		loginUserId = MyApplication.loginUserId;
		greenDaoContactRepository = new GreenDaoContactRepository(activity);
		jsonUtil = new JSONUtil(activity);

		// If initData runs again on the same instance, the old receiver is unregistered first, so
		// only one is ever registered.
		if (receiverUpView != null) {
			activity.unregisterReceiver(receiverUpView);
		}
		receiverUpView = new ReceiverUpView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("SHARED_PREFERENCES_GROUP_APPLY_NEW");
		intentFilter.addAction(ServiceTask.ACTION_UP_ACTIVITY_CONTACT);
		activity.registerReceiver(receiverUpView, intentFilter);

		// The store is read only when no contact fetch is queued; otherwise the list waits for
		// ACTION_UP_ACTIVITY_CONTACT. The loop repeats the same full conversion once per stored
		// contact, so the result equals one conversion. With no stored contacts, contactList keeps
		// its earlier contents.
		if (!ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_GET_CONTACT)) {
			List<com.melraro.greenrobot.dao.Contact> contacts = greenDaoContactRepository
					.getAllRankName(loginUserId);
			for (int i = 0; i < contacts.size(); i++) {
				contactList = jsonUtil.Contacts2ToContacts(contacts);
			}
		}

		// The HUD is shown at most once per instance. ReceiverUpView dismisses it when the contact
		// broadcast arrives.
		if (contactList.size() == 0 && mProgressHUD == null) {
			mProgressHUD = ProgressHUD.show(activity,
					FragmentAddressBook.this.getText(R.string.msg_wait), true,
					true, null);
		}
		// Non-doctors get the search row, hidden badges and AdapterDoctorListItem. Doctors get
		// AdapterDoctorContact with no search row. ReceiverUpView checks the same flag to choose
		// which adapter to notify, so only the adapter created here is used.
		if (!MyApplication.isDoctor) {
			addresslist_rl_search.setVisibility(View.VISIBLE);
			addresslist_tv_search_divider.setVisibility(View.VISIBLE);
			contact_iv_group_chat_red.setVisibility(View.GONE);
			contact_iv_group_chat_red_classroom.setVisibility(View.GONE);
			contact_iv_group_chat_red_family_doctor.setVisibility(View.GONE);
			fragment_contact_doctor_case_management_rl.setVisibility(View.GONE);
			fragment_contact_doctor_case_management_divider
					.setVisibility(View.GONE);
			adapterDoctorListItem = new AdapterDoctorListItem(activity,
					contactList, true);
			addressList.setAdapter(adapterDoctorListItem);

			sideBar.setListView(addressList, adapterDoctorListItem);
		} else {
			addresslist_rl_search.setVisibility(View.GONE);
			addresslist_tv_search_divider.setVisibility(View.GONE);
			contactAdapter = new AdapterDoctorContact(activity, contactList);
			addressList.setAdapter(contactAdapter);
			sideBar.setListView(addressList, contactAdapter);
		}

		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		// Sidebar height is screenHeight*450/480 - bottomH - topH, with bottomH = width/4*90/160
		// in integer math. Example: width 1080 gives 270*90/160 = 151, and height 1920 gives 1800
		// - 151 - 97 = 1552.
		int topH = 97;
		int bottomH = ScreenUtil.getWidth(activity) / 4 * 90 / 160;
		sideBar.getLayoutParams().height = ScreenUtil.getHeight(activity) * 450
				/ 480 - bottomH - topH;
		sideBar.setHeight(sideBar.getLayoutParams().height);

		mDialogText = (TextView) LayoutInflater.from(activity).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		// The letter popup is a wrap-content translucent window with no touch or focus, so touches
		// still reach the list under it. Because it belongs to the window and not to this layout,
		// onDestroyView has to remove it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		windowManager.addView(mDialogText, lp);

		sideBar.setTextView(mDialogText);
	}

	private void initListener() {
		// Opens FindDoctorScreen with the scan flag set to true.
		addresslist_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FindDoctorScreen.class);
				intent.putExtra(FindDoctorScreen.INTENT_BOOLEAN_IS_OPEN_SCAN, true);
				startActivity(intent);
				Const.overridePendingTransition(activity);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(TAG, "onResume();");
		// Marks the contact fetch as queued before ServiceTask starts. When initData runs next,
		// this flag makes it skip the local read.
		if (!ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_GET_CONTACT)) {
			ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_GET_CONTACT);
		}
		Intent intent = new Intent(activity, ServiceTask.class);
		activity.startService(intent);
		// For doctors, the stored string is split into a list. Each badge is shown when the list
		// holds its id-list key or its invitation key, and all three are hidden when the list is
		// empty. The broadcast that follows also reaches this fragment's own receiver, which
		// repeats the badge update and redraws the adapter.
		if (MyApplication.isDoctor) {
			String sharedPreferencesString = SharedPreferencesUtil
					.getSharedPreferences(
							activity,
							"SHARED_PREFERENCES_GROUP_APPLY_NEW",
							"");
			list = StringUtil.stringToArrayList(sharedPreferencesString);

			if (list.size() == 0) {
				contact_iv_group_chat_red.setVisibility(View.GONE);
				contact_iv_group_chat_red_classroom.setVisibility(View.GONE);
				contact_iv_group_chat_red_family_doctor.setVisibility(View.GONE);

			} else {
				if (list.contains("groupIdList") || list.contains("invites")) {
					contact_iv_group_chat_red.setVisibility(View.VISIBLE);
				} else {
					contact_iv_group_chat_red.setVisibility(View.GONE);
				}
				if (list.contains("classroomIdList")
						|| list.contains("classroomInvitation")) {
					contact_iv_group_chat_red_classroom
							.setVisibility(View.VISIBLE);
				} else {
					contact_iv_group_chat_red_classroom.setVisibility(View.GONE);
				}
				if (list.contains("communityIdList")
						|| list.contains("communityInvitation")) {
					contact_iv_group_chat_red_family_doctor
							.setVisibility(View.VISIBLE);
				} else {
					contact_iv_group_chat_red_family_doctor
							.setVisibility(View.GONE);
				}
			}
			Intent intentBroad = new Intent();
			intentBroad
					.setAction("SHARED_PREFERENCES_GROUP_APPLY_NEW");
			activity.sendBroadcast(intentBroad);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the overlay window. Setting the field to null makes a second call do nothing.
		if (windowManager != null && mDialogText != null) {
			windowManager.removeView(mDialogText);
			mDialogText = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "onDestroy();");
		if (receiverUpView != null) {
			activity.unregisterReceiver(receiverUpView);
		}
	}

	/**
	 * Handles two actions. The badge action recomputes the badges from preferences. The contact
	 * action reloads the list from the local store and passes it to the active adapter.
	 */
	private class ReceiverUpView extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.v(TAG, "##-->>接收到广播，刷新UI数据...（广播类型：“" + action + "”）");
			if (action
					.equals("SHARED_PREFERENCES_GROUP_APPLY_NEW")) {

				String sharedPreferencesString = SharedPreferencesUtil
						.getSharedPreferences(
								context,
								"SHARED_PREFERENCES_GROUP_APPLY_NEW",
								"");
				list = StringUtil.stringToArrayList(sharedPreferencesString);

				if (list.size() == 0) {
					contact_iv_group_chat_red.setVisibility(View.GONE);
					contact_iv_group_chat_red_classroom.setVisibility(View.GONE);
					contact_iv_group_chat_red_family_doctor
							.setVisibility(View.GONE);
				} else {
					if (list.contains("groupIdList")
							|| list.contains("invites")) {
						contact_iv_group_chat_red.setVisibility(View.VISIBLE);
					} else {
						contact_iv_group_chat_red.setVisibility(View.GONE);
					}
					if (list.contains("classroomIdList") || list.contains("classroomInvitation")) {
						contact_iv_group_chat_red_classroom
								.setVisibility(View.VISIBLE);
					} else {
						contact_iv_group_chat_red_classroom
								.setVisibility(View.GONE);
					}
					if (list.contains("communityIdList") || list.contains("communityInvitation")) {
						contact_iv_group_chat_red_family_doctor
								.setVisibility(View.VISIBLE);
					} else {
						contact_iv_group_chat_red_family_doctor
								.setVisibility(View.GONE);
					}
				}
				// contactList is not changed on this path, so the adapter only redraws its current
				// data.
				if (MyApplication.isDoctor) {
					contactAdapter.notifyDataSetChanged();
				} else {
					adapterDoctorListItem.notifyDataSetChanged();
				}
			} else if (action
					.equals(ServiceTask.ACTION_UP_ACTIVITY_CONTACT)) {
				// Dismisses the HUD that initData showed while the list was empty.
				if (mProgressHUD != null && mProgressHUD.isShowing()) {
					mProgressHUD.dismiss();
				}
				// Replaces the static list with a fresh read of all stored contacts and hands the
				// new list to the adapter that matches the role.
				List<com.melraro.greenrobot.dao.Contact> contacts = greenDaoContactRepository
						.getAllRankName(loginUserId);
				contactList = jsonUtil.Contacts2ToContacts(contacts);
				if (MyApplication.isDoctor) {
					contactAdapter.notifyDataSetChanged(contactList);
				} else {
					adapterDoctorListItem.notifyDataSetChanged(contactList);
				}
			}
		}
	}
}
