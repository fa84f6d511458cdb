/*
 * Exercises the doctor picker of a chat group: open calls asDoctor, logs in and launches it with
 * the group id and member ids, and in mode 1 also with the current assistant ids. Tests narrow the
 * list by hospital (answered as a picker result), office (a wheel or a list dialog) and name (an
 * edit dialog), then select rows, save, and check the toast, result code and the group's id array
 * on the stub server. Other cases check the five-assistant cap, the faculty mark and an offline
 * load-more.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.model.Doctor;
import com.melraro.base.widgets.CustomerListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.melraro.base.activity.ListRows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ActivityDoctorAllList from the group settings: doctors to invite, and the group's assistants. */
public class DoctorAllListTest extends AppTest {

	/**
	 * Only type 1 adds the mode and the assistant ids; with any other type assistants is never
	 * read, so null is allowed.
	 */
	private ActivityDoctorAllList open(String groupId, int type, String[] members, String[] assistants) throws Exception {
		asDoctor();
		login("13900000001", "123456");
		Intent i = new Intent(app, ActivityDoctorAllList.class).putExtra("group_id", groupId)
				.putStringArrayListExtra("groupMemberUserIds", new ArrayList<String>(Arrays.asList(members)));
		if (type == 1) {
			i.putExtra("type", 1).putStringArrayListExtra("groupMemberUserIds3", new ArrayList<String>(Arrays.asList(assistants)));
		}
		return launch(ActivityDoctorAllList.class, i);
	}

	/** the list position of a doctor's row */
	private static int row(ListView lv, String userId) {
		// Positions run from 1 to rows(lv) inclusive, the same positions clickRow and item take
		// elsewhere here; an absent id fails with an AssertionError naming it instead of returning
		// a bad index.
		for (int p = 1; p <= rows(lv); p++) {
			if (userId.equals(((Doctor) item(lv, p)).getDoctorId())) {
				return p;
			}
		}
		throw new AssertionError("no row of " + userId);
	}

	/**
	 * optJSONArray gives null for a missing key, so an absent array throws NullPointerException
	 * here; a present one is compared as its JSON text.
	 */
	private static String ids(JSONObject group, String key) {
		return group.optJSONArray(key).toString();
	}

	@Test
	public void filtersByHospitalOfficeFacultyNameAndInvites() throws Exception {
		ActivityDoctorAllList all = open("2", 0, new String[] { "2001", "1001" }, null);
		CustomerListView list = (CustomerListView) all.findViewById(R.id.book_listview);
		await(() -> rows(list) == 10);
		// 2001 is already a member, so tapping it leaves it unselected, and saving with nothing
		// selected gives the empty-choice toast.
		clickRow(list, row(list, "2001"));
		assertFalse(((Doctor) item(list, row(list, "2001"))).isSelect());
		all.onClickSave(null);
		assertEquals(all.getString(R.string.group_chat_choose_doctor_null), toast());

		click(all, R.id.doctor_all_rl_hospital);
		ShadowActivity.IntentForResult pick = shadowOf(all).getNextStartedActivityForResult();
		assertEquals(ActivitySelectProvince.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("PROVINCE", pick.intent.getStringExtra("type"));
		// The province picker is not run: its result, a hospital name and code 1, is handed
		// straight back, and the list narrows to three rows.
		shadowOf(all).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("hospital", "Beijing Central Hospital").putExtra("hospitalCode", "1"));
		await(() -> rows(list) == 3);
		assertEquals("Beijing Central Hospital", ((TextView) all.findViewById(R.id.book_hospital)).getText().toString());

		click(all, R.id.doctor_all_rl_office);
		// With a hospital set, the office choice comes as a wheel; confirming its preset choice
		// leaves only doctor 2002.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel_yes) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.wheel_yes).performClick();
		await(() -> rows(list) == 1);
		assertEquals("2002", ((Doctor) item(list, 1)).getDoctorId());
		assertEquals("Internal Medicine-Cardiology", ((TextView) all.findViewById(R.id.book_office)).getText().toString());

		// another hospital drops the office of the one before
		click(all, R.id.doctor_all_rl_hospital);
		// Picking hospital code 3 empties the office text chosen under the previous hospital.
		pick = shadowOf(all).getNextStartedActivityForResult();
		shadowOf(all).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("hospital", "Shanghai First Hospital").putExtra("hospitalCode", "3"));
		await(() -> rows(list) == 3);
		assertEquals("", ((TextView) all.findViewById(R.id.book_office)).getText().toString());

		// Clearing the hospital brings back all ten rows, and the office tap then shows a list
		// dialog instead of the wheel; its row 2 leaves four doctors.
		click(all, R.id.doctor_all_iv_hospital);
		await(() -> rows(list) == 10);
		click(all, R.id.doctor_all_rl_office);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview) != null);
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview), 2);
		await(() -> rows(list) == 4);
		assertEquals("Ophthalmology", ((TextView) all.findViewById(R.id.book_office)).getText().toString());
		click(all, R.id.doctor_all_iv_office);

		click(all, R.id.doctor_all_rl_name);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.dialog_confirm_edit_et)).setText("Sun");
		name.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		await(() -> rows(list) == 1 && "2003".equals(((Doctor) item(list, 1)).getDoctorId()));
		clickRow(list, 1);
		all.onClickSave(null);
		await(all::isFinishing);
		assertEquals(all.getString(R.string.group_chat_setting_choose_ok), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
		// The save appends the one picked id after the existing members, keeping their order.
		assertEquals("[\"2001\",\"1001\",\"2003\"]", ids(server.find("chatGroups", "group_id", "2"), "members"));
	}

	@Test
	public void atMostFiveAssistants() throws Exception {
		// The server's group 1 gets five more members before the screen opens, so its list shows
		// seven rows.
		JSONObject group = server.find("chatGroups", "group_id", "1");
		for (String id : new String[] { "2003", "2004", "2005", "2006", "2007" }) {
			group.getJSONArray("members").put(id);
		}
		ActivityDoctorAllList all = open("1", 1, new String[] { "2001" }, new String[] { "2002" });
		CustomerListView list = (CustomerListView) all.findViewById(R.id.book_listview);
		await(() -> rows(list) == 7);
		// 2002 comes in as an assistant through the extra, so it starts selected and counts toward
		// the cap.
		assertTrue(((Doctor) item(list, row(list, "2002"))).isSelect());
		for (String id : new String[] { "2003", "2004", "2005", "2006" }) {
			clickRow(list, row(list, id));
		}
		// With 2002 and the four just tapped, five are selected; this sixth tap shows the limit
		// dialog and leaves 2007 unselected.
		clickRow(list, row(list, "2007"));
		Dialog full = ShadowDialog.getLatestDialog();
		assertEquals(all.getString(R.string.group_chat_setting_assistant_5), ((TextView) full.findViewById(R.id.confirm_message)).getText().toString());
		full.findViewById(R.id.confirm_ok).performClick();
		assertFalse(((Doctor) item(list, row(list, "2007"))).isSelect());
		// Unselecting 2002 frees a place, so 2007 can then be picked; the saved administrators are
		// exactly the five ids in the order tapped.
		clickRow(list, row(list, "2002"));
		clickRow(list, row(list, "2007"));
		all.onClickSave(null);
		await(all::isFinishing);
		assertEquals(all.getString(R.string.group_chat_setting_assistant_ok), toast());
		assertEquals("[\"2003\",\"2004\",\"2005\",\"2006\",\"2007\"]", ids(group, "administrators"));
	}

	/** a faculty picked again after the office was cleared is the only one marked */
	@Test
	public void facultyMarkFollowsTheLastPick() throws Exception {
		ActivityDoctorAllList all = open("2", 0, new String[] { "2001", "1001" }, null);
		CustomerListView list = (CustomerListView) all.findViewById(R.id.book_listview);
		await(() -> rows(list) == 10);
		click(all, R.id.doctor_all_rl_office);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview) != null);
		ListView faculties = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		clickRow(faculties, 2);
		await(() -> rows(list) == 4);
		click(all, R.id.doctor_all_iv_office);
		await(() -> rows(list) == 10);
		click(all, R.id.doctor_all_rl_office);
		clickRow(faculties, 1);
		await(() -> "Surgery".equals(((TextView) all.findViewById(R.id.book_office)).getText().toString()));
		int marked = 0;
		for (int p = 0; p < faculties.getAdapter().getCount(); p++) {
			// A faculty row counts as marked when its map holds "1" under key C; exactly one may
			// be.
			marked += "1".equals(((Map<?, ?>) item(faculties, p)).get("C")) ? 1 : 0;
		}
		assertEquals(1, marked);
	}

	/** a load-more tapped offline does not use up a page: back online, the next one brings page 2 */
	@Test
	public void offlineLoadMoreKeepsThePage() throws Exception {
		ActivityDoctorAllList all = open("2", 0, new String[] { "2001", "1001" }, null);
		CustomerListView list = (CustomerListView) all.findViewById(R.id.book_listview);
		await(() -> rows(list) == 10);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// A null active network stands for offline; the load-more then adds nothing and the first
		// ten rows stay.
		network.setActiveNetworkInfo(null);
		loadMore(list);
		assertEquals(10, rows(list));
		// Back online with the saved network info, the next load-more brings the second page: 10
		// plus 2 makes 12, and with every row loaded the footer hides.
		network.setActiveNetworkInfo(online);
		loadMore(list);
		await(() -> rows(list) == 12);
		assertFalse(footerShown(list));
	}
}
