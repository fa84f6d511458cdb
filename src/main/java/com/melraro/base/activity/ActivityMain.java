/*
 * Hosts three tab fragments, created once in onCreate and swapped by hide and show in showTab,
 * with current tracking the visible one. The action-bar text belongs to the doctor-finder tab.
 * Whether it shows depends on current and on the value set from outside through setAllVisibility.
 * A receiver registered in onCreate and unregistered in onDestroy forwards login expiry to
 * MyApplication.doLogout. Three contact rows share one group request, whose answer doSuccess turns
 * into a chooser dialog.
 */
package com.melraro.base.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnevex.basemodule.net.NetAppUpgrade;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.fragment.FragmentAddressBook;
import com.melraro.base.fragment.FragmentAppointment;
import com.melraro.base.fragment.FragmentSession;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.AppShortCutUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.UtilsJsonSocket;
import com.melraro.patients.activity.MyCaseActivity;
import com.melraro.patients.activity.UserInfoUpdateScreen;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen after login: sessions, contacts and the doctor finder as tabs, with the unread
 * badge, and the entries to consultations, cases, the profile and the questionnaires.
 */
public class ActivityMain extends BaseNavigateActivity {

	/**
	 * Only results with this request code are handed to the doctor-finder fragment in
	 * onActivityResult.
	 */
	private static final int SELECT_HOSPITAL_REQUEST = 3;

	private FragmentSession fragmentSession;
	private FragmentAddressBook fragmentAddressBook;
	private FragmentAppointment fragmentAppointment;
	/**
	 * Null until the first showTab, so the first call hides nothing.
	 */
	private Fragment current;
	private RadioGroup tabGroup;
	private TextView unreadTextView;
	/**
	 * Kept apart from the view so that switching back to the finder tab restores the last value
	 * set.
	 */
	private int allVisibility = View.GONE;
	private UtilsJsonSocket utilsJsonSocket;

	/** ServiceTask reports an expired login (code 49010) with this action: back to the login screen. */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing message becomes "", so doLogout always gets a string.
			String msg = intent.getStringExtra(ServiceTask.ACTION_301000);
			((MyApplication) getApplicationContext()).doLogout(msg == null ? "" : msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.activitys.add(this);
		// "isInMain" is "0" while this screen exists and is set back to "1" in onDestroy.
		SharedPreferencesUtil.setSharedPreferences(this, "isInMain", "0");
		setBackVisibility(false);
		utilsJsonSocket = new UtilsJsonSocket(this, MyApplication.loginUserId);
		registerReceiver(logoutReceiver, new IntentFilter(ServiceTask.ACTION_301000));

		tabGroup = (RadioGroup) findViewById(R.id.main_rg_tab);
		unreadTextView = (TextView) findViewById(R.id.main_tv_unread);
		// Doctors do not get the case, profile and questionnaire entries.
		if (MyApplication.isDoctor) {
			findViewById(R.id.main_tv_case).setVisibility(View.GONE);
			findViewById(R.id.main_tv_profile).setVisibility(View.GONE);
			findViewById(R.id.main_tv_questionnaires).setVisibility(View.GONE);
		}
		action_bar_right_tv.setText(R.string.clear_filter);
		action_bar_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentAppointment.doAction();
			}
		});

		// The fragments must exist before check is called below, because check fires the listener
		// and so showTab.
		fragmentSession = new FragmentSession();
		fragmentAddressBook = new FragmentAddressBook();
		fragmentAppointment = new FragmentAppointment();
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// A new registration starts on the doctor finder.
		tabGroup.check(getIntent().getBooleanExtra("isNewRegister", false) ? R.id.main_rb_appointment
				: R.id.main_rb_session);

		// Login has checked for an upgrade already; a start straight from the splash screen has not.
		if (getIntent().getBooleanExtra("isUpdateVersion", false)) {
			new NetAppUpgrade(this).getUpdateVersion("YOUR_UPGRADE_APP_KEY", "PRD", null);
		}
	}

	/**
	 * An id other than contact or appointment falls back to the session tab. Choosing the tab
	 * already shown returns before any transaction. Fragments are hidden rather than replaced, so
	 * each keeps its views between switches.
	 */
	private void showTab(int checkedId) {
		Fragment fragment;
		int title;
		if (checkedId == R.id.main_rb_contact) {
			fragment = fragmentAddressBook;
			title = R.string.contacts;
		} else if (checkedId == R.id.main_rb_appointment) {
			fragment = fragmentAppointment;
			title = R.string.find_doctor;
		} else {
			fragment = fragmentSession;
			title = R.string.messages;
		}
		if (fragment == current) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_fl_content, fragment);
		}
		// executePendingTransactions applies the change at once, so the fragment is attached
		// before upViewShow and the title update run.
		ft.commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
		current = fragment;
		setTitleMy(title);
		if (fragment == fragmentAppointment) {
			fragmentAppointment.upViewShow();
		}
		// Runs after current is set, because the visibility depends on which tab is current.
		updateClearVisibility();
	}

	/**
	 * Shows the clear-filters action of the doctor finder while any filter is set.
	 */
	public void setAllVisibility(int visibility) {
		allVisibility = visibility;
		updateClearVisibility();
	}

	private void updateClearVisibility() {
		// For example, with a filter set and the contacts tab shown the action is GONE; back on
		// the finder, the stored value applies again.
		action_bar_right_tv.setVisibility(current == fragmentAppointment ? allVisibility : View.GONE);
	}

	/**
	 * Counts the unread messages for the session tab badge and the launcher shortcut.
	 */
	public void countUnread() {
		int count = utilsJsonSocket.getCountMessageIsRead100();
		unreadTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// Zero hides the badge, and 150 shows "99+"; the launcher shortcut gets the plain count
		// string.
		unreadTextView.setText(count > 99 ? "99+" : String.valueOf(count));
		AppShortCutUtil.addNumShortCut(this, SplashScreen.class, true, String.valueOf(count), true);
	}

	/** The wheel dialog of the doctor finder binds its buttons to this activity. */
	public void onClickWheelButton(View view) {
		fragmentAppointment.onClickWheelButton(view);
	}

	public void onClickConsultation(View view) {
		startScreen(ConsultationScreen.class);
	}

	public void onClickMyCase(View view) {
		startScreen(MyCaseActivity.class);
	}

	public void onClickProfile(View view) {
		startScreen(UserInfoUpdateScreen.class);
	}

	public void onClickQuestionnaires(View view) {
		startScreen(ActivitySrtList.class);
	}

	/** Contact header: the patient management and case library of the doctor. */
	public void onClickCaseManagement(View view) {
		startScreen(ActivityDoctorCaseManagement.class);
	}

	/** Contact header rows: the user's groups, one to open in the chat. */
	public void onClickGroupChat(View view) {
		// Group chat, classroom and family doctor all send the same request and show the same
		// chooser.
		loadGroups();
	}

	public void onClickClassroom(View view) {
		loadGroups();
	}

	public void onClickFamilyDoctor(View view) {
		loadGroups();
	}

	private void loadGroups() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_MY_GROUP, null,
					getString(R.string.msg_loading), "GET");
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		// Groups that are missing, not an object answer, or empty end in a toast and no dialog.
		JSONArray groups = obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("groups") : null;
		if (groups == null || groups.length() == 0) {
			showToast(getString(R.string.msg_no_group));
			return;
		}
		// Three arrays indexed alike, so the dialog position picks the id, title and logo of one
		// group.
		final String[] ids = new String[groups.length()];
		final String[] titles = new String[groups.length()];
		final String[] logos = new String[groups.length()];
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			ids[i] = group.optString("group_id");
			titles[i] = group.optString("title");
			logos[i] = group.optString("logo");
		}
		new AlertDialog.Builder(this).setTitle(R.string.contact_group_chat)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, and it indexes the arrays filled above.
						Intent intent = new Intent(ActivityMain.this, ActivityGroupChat.class);
						intent.putExtra("groupId", ids[which]);
						intent.putExtra("groupName", titles[which]);
						intent.putExtra("groupHead", logos[which]);
						startActivity(intent);
						Const.overridePendingTransition(ActivityMain.this);
					}
				}).show();
	}

	private void startScreen(Class<?> cls) {
		startActivity(new Intent(this, cls));
		Const.overridePendingTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored.
		if (requestCode == SELECT_HOSPITAL_REQUEST && resultCode == RESULT_OK && data != null) {
			fragmentAppointment.upDataView(data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not just close this screen: it goes to ActivityBase.ExitApp, and the key is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityBase.ExitApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver in onCreate.
		unregisterReceiver(logoutReceiver);
		MyApplication.activitys.remove(this);
		SharedPreferencesUtil.setSharedPreferences(this, "isInMain", "1");
	}
}
