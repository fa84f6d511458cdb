/*
 * Checks the contacts tab of ActivityMain for both kinds of login, using the server's users and
 * follows tables. A patient sees followed doctors, sorted so that the side bar can jump to a
 * letter; the search row, the doctor rows and the group-chat header each open their screen. A
 * doctor sees every fan, fetched over more than one page. The header rows show dots taken from a
 * shared-preferences value. Both tests read rows through names and reach the tab through contacts.
 */
package com.melraro.base.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityDoctorCaseManagement;
import com.melraro.base.activity.ActivityGroupChat;
import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.DoctorInfoScreen;
import com.melraro.base.activity.FindDoctorScreen;
import com.melraro.base.activity.FriendDetail;
import com.melraro.base.widgets.SideBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab (FragmentAddressBook): ServiceTask task 0 fills it from the server. */
public class ContactsTest extends AppTest {

	/**
	 * Reads the name view of each data row, skipping header and footer positions. With 1 header, 2
	 * doctors and 1 footer, the count is 4 and i runs from 1 to 2. Each row is built fresh with
	 * getView, so the text shown is what the adapter binds now.
	 */
	private static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) a.getView(i, null, list).findViewById(nameId)).getText().toString());
		}
		return names;
	}

	/**
	 * Logs in, switches to the contacts tab, and runs the pending background tasks so the list is
	 * already filled when the caller reads it.
	 */
	private ActivityMain contacts(String mobile) throws Exception {
		ActivityMain main = (ActivityMain) login(mobile, "123456");
		click(main, R.id.main_rb_contact);
		runTasks();
		return main;
	}

	@Test
	public void patientFollowsSideBarSearchAndDoctorPage() throws Exception {
		server.find("users", "user_id", "2002").put("realname", "张医生"); // pinyin: Z
		ActivityMain main = contacts("13800000001");
		ListView list = (ListView) main.findViewById(R.id.addresslist_list);
		// Dr. Wang (W) comes before 张医生 (pinyin Z), so the rows are in initial-letter order.
		assertEquals(Arrays.asList("Dr. Wang", "张医生"), names(list, R.id.doctor_list_item_name));

		SideBar bar = (SideBar) main.findViewById(R.id.addresslist_sidebar);
		int h = bar.getLayoutParams().height;
		long t = SystemClock.uptimeMillis();
		// y = h × 26.5 / 27 lands halfway into the last of 27 equal bands; for h = 270 that is y =
		// 265. The next assertion expects that touch to select the Z row.
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, h * 26.5f / 27, 0));
		// The selected position counts header rows, so the second doctor is at index 1 plus the
		// header count.
		assertEquals(1 + list.getHeaderViewsCount(), list.getSelectedItemPosition()); // Z: the second doctor

		click(main, R.id.addresslist_search);
		assertEquals(FindDoctorScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The first data row, right after the headers, opens the doctor page for doctor "2001".
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(DoctorInfoScreen.class.getName(), page.getComponent().getClassName());
		assertEquals("2001", page.getStringExtra("doctorId"));

		// header row: the user's groups, one opens in the chat
		click(main, R.id.contact_rl_group_chat);
		// The group list dialog appears only after a load, hence the polling.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Eye care group", groups.getListView().getAdapter().getItem(0));
		shadowOf(groups).clickOnItem(0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityGroupChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("groupId"));
	}

	/** doctor side: the fans, fetched page by page (100 a page), rows open the patient */
	@Test
	public void doctorFansPaged() throws Exception {
		asDoctor();
		// Each of the 120 fans gets a users row (ids 5000 to 5119) and a follows row pointing at
		// user 2001.
		for (int i = 0; i < 120; i++) {
			String id = String.valueOf(5000 + i);
			server.table("users").put(new JSONObject().put("user_id", id).put("mobile", "1370000" + id).put("utype", "2")
					.put("realname", "Fan " + i).put("nickname", "f").put("head", "").put("gender", "1").put("birthday", "1980-01-01")
					.put("province", "110000").put("city", "110100"));
			server.table("follows").put(new JSONObject().put("user_id", id).put("f_uid", "2001").put("remark", ""));
		}
		// new group applications (what task 4 stores) give the header rows their dots
		com.melraro.base.utils.SharedPreferencesUtil.setSharedPreferences(app, "SHARED_PREFERENCES_GROUP_APPLY_NEW", "groupIdList,classroomInvitation");
		ActivityMain main = contacts("13900000001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.contact_iv_group_chat_red).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.contact_iv_group_chat_red_classroom).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.contact_iv_group_chat_red_family_doctor).getVisibility());
		ListView list = (ListView) main.findViewById(R.id.addresslist_list);
		List<String> names = names(list, R.id.adapter_doctor_contact_tv_name);
		// 122 is the 120 added fans plus the 2 people already in the tables (Li Lei and Glaucoma
		// check). At 100 fans a page, the list is complete only if a second page was fetched.
		assertEquals(122, names.size());
		assertTrue(names.containsAll(Arrays.asList("Li Lei", "Glaucoma check", "Fan 0", "Fan 119")));
		// The doctor side has no search row.
		assertEquals(View.GONE, main.findViewById(R.id.addresslist_rl_search).getVisibility());
		// The adapter position is the index in names shifted by the header count.
		int row = list.getHeaderViewsCount() + names.indexOf("Li Lei");
		list.getAdapter().getView(row, null, list).findViewById(R.id.adapter_doctor_contact_rl).performClick();
		Intent friend = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendDetail.class.getName(), friend.getComponent().getClassName());
		assertEquals("1001", friend.getStringExtra("userId"));
		click(main, R.id.fragment_contact_doctor_case_management_rl);
		assertEquals(ActivityDoctorCaseManagement.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
