/*
 * Covers the group settings screen for the owner doctor and for a patient member, starting each
 * time from the chat's person icon. The settings helper opens the screen for a result and keeps
 * its intent in a field. Each test can then hand the screen's result intent back to the chat and
 * check what the chat does with it: a new title, a cleared history, a closed screen. Changes are
 * checked in the server's chatGroups rows through the group helper.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melraro.base.R;
import com.melraro.base.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The group settings as the chat's person icon opens them; their results go back to the chat. */
public class GroupSettingTest extends ChatAppTest {
	/**
	 * Intent of the latest settings launch; every settings call replaces it.
	 */
	private Intent settingsIntent;

	/** the person icon of the chat: the settings it opens, with their members loaded */
	private ActivityGroupChatSetting settings(ActivityGroupChat chat) throws Exception {
		click(chat, R.id.navigate_bar_person);
		settingsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityGroupChatSetting s = launch(ActivityGroupChatSetting.class, settingsIntent);
		GridView grid = (GridView) s.findViewById(R.id.group_chat_setting_gv_members);
		// At least 4 cells: a patient sees the 4 members alone, and the owner also gets invite and
		// remove cells.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 4);
		return s;
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(com.melnevex.base.R.id.base_dialog_confirm_bt_right).performClick();
	}

	/**
	 * The server's row for the group; it is null once the group is gone, as the dissolve test
	 * expects.
	 */
	private JSONObject group(String id) {
		return server.find("chatGroups", "group_id", id);
	}

	@Test
	public void ownerRenamesSwitchesAndRemovesAMember() throws Exception {
		asDoctor();
		ActivityGroupChat chat = openGroup("13900000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		ActivityGroupChatSetting s = settings(chat);
		GridView grid = (GridView) s.findViewById(R.id.group_chat_setting_gv_members);
		assertEquals(6, grid.getAdapter().getCount()); // 4 members, invite, remove
		assertEquals("Eye care group", text(s, R.id.group_chat_setting_tv_name));
		assertEquals("Follow-up of Dr. Wang's retina patients.", text(s, R.id.group_chat_setting_tv_group_info_content));

		click(s, R.id.group_chat_setting_rl_name);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_confirm_edit_et)).setText("Retina group");
		edit.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		// The new title is awaited on the server before the screen is checked. Passing the result
		// to the chat renames its title bar too.
		await(() -> "Retina group".equals(group("1").optString("title")));
		settle();
		assertEquals("Retina group", text(s, R.id.group_chat_setting_tv_name));
		shadowOf(chat).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("Retina group", text(chat, R.id.navigate_bar_title));

		// restrict patients, mute, pin
		((CheckBox) s.findViewById(R.id.group_chat_setting_cb_patient_message_no_show)).setChecked(true);
		// Each switch is awaited on the server: is_restrict becomes "200", and fazed gains the
		// owner's id 2001. Pinning shows at once in the preferences under the key "2001
		// group_id1".
		await(() -> "200".equals(group("1").optString("is_restrict")));
		settle();
		((CheckBox) s.findViewById(R.id.group_chat_setting_cb_message_do_not_disturb)).setChecked(true);
		await(() -> group("1").optJSONArray("fazed").toString().contains("2001"));
		settle();
		((CheckBox) s.findViewById(R.id.group_chat_setting_cb_top_chat)).setChecked(true);
		assertTrue(SharedPreferencesUtil.contains(s, "2001 group_id1"));

		// the invite cell offers patients or doctors
		shadowOf(grid).performItemClick(4);
		// The first menu button picks patients. The chooser gets the group id and the current
		// member ids, including Han Mei's 1002.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_bt_1).performClick();
		Intent choose = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(ActivityGroupChatChoosePatients.class.getName(), choose.getComponent().getClassName());
		assertEquals("1", choose.getStringExtra("group_id"));
		assertTrue(choose.getStringArrayListExtra("groupMemberUserIds").contains("1002"));

		// delete mode: a member's mark removes them after a confirm
		settle();
		// Cell 5 turns on delete mode. Han Mei's delete mark is pressed by calling its handler
		// with her position, which is found by user id.
		shadowOf(grid).performItemClick(5);
		int hanPosition = 0;
		while (!"1002".equals(((com.melraro.base.model.GroupChatMembers) grid.getAdapter().getItem(hanPosition)).getUser_id())) {
			hanPosition++;
		}
		s.onClickDeleterGroupMember(hanPosition);
		confirm();
		await(() -> !group("1").optJSONArray("members").toString().contains("1002"));
		// Removing her leaves 3 members plus the invite and remove cells.
		await(() -> grid.getAdapter().getCount() == 5);
	}

	@Test
	public void memberReportsClearsAndQuits() throws Exception {
		ActivityGroupChat chat = openGroup("13800000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		ActivityGroupChatSetting s = settings(chat);
		GridView grid = (GridView) s.findViewById(R.id.group_chat_setting_gv_members);
		assertEquals(4, grid.getAdapter().getCount()); // a patient invites no one
		// a patient opens a doctor's page, not another patient's
		int i = 0;
		while (!"1002".equals(((com.melraro.base.model.GroupChatMembers) grid.getAdapter().getItem(i)).getUser_id())) {
			i++;
		}
		// Han Mei is a patient, so her cell is refused with a toast; cell 0, doctor 2001, opens
		// that doctor's page.
		shadowOf(grid).performItemClick(i);
		assertEquals(s.getString(R.string.group_chat_setting_no_right), toast());
		shadowOf(grid).performItemClick(0);
		assertEquals("2001", shadowOf(s).getNextStartedActivity().getStringExtra("doctorId"));

		click(s, R.id.group_chat_setting_rl_report);
		Dialog report = ShadowDialog.getLatestDialog();
		// Confirming with no reason picked is refused. After the first reason is picked, the
		// report is stored under user 1001.
		report.findViewById(R.id.dialog_report_bt_yes).performClick();
		assertEquals(s.getString(R.string.group_report_dialog_null), toast());
		shadowOf((ListView) report.findViewById(R.id.dialog_report_lv)).performItemClick(0);
		report.findViewById(R.id.dialog_report_bt_yes).performClick();
		await(() -> server.table("chatReports").length() == 1);
		assertEquals("1001", server.table("chatReports").getJSONObject(0).getString("user_id"));

		// clearing the history empties the chat
		click(s, R.id.group_chat_setting_rl_clear_chat_record);
		confirm();
		// The clear goes back to the chat as isClearGroupMessage in the result intent.
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("isClearGroupMessage", false));
		shadowOf(chat).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(s).getResultIntent());

		ActivityGroupChatSetting again = settings(chat);
		// For a member, the bottom button quits: user 1001 leaves the members, the chat finishes
		// on the result, and no local messages of group 1 remain for that user.
		click(again, R.id.group_chat_setting_bt_logout);
		confirm();
		await(() -> again.isFinishing());
		assertFalse(group("1").optJSONArray("members").toString().contains("1001"));
		shadowOf(chat).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		assertTrue(chat.isFinishing());
		assertEquals(0, new com.melraro.base.database.GreenDaoMessageGroupRepository(chat).getAll("1001", "1", 1, 30).size());
	}

	@Test
	public void ownerDissolvesTheGroup() throws Exception {
		asDoctor();
		ActivityGroupChat chat = openGroup("13900000001", 0);
		awaitSocket(() -> rows(chat).size() == 4);
		ActivityGroupChatSetting s = settings(chat);
		// For the owner, the same button dissolves the group and removes its server row.
		click(s, R.id.group_chat_setting_bt_logout);
		confirm();
		await(() -> s.isFinishing());
		assertNull(group("1"));
		shadowOf(chat).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertTrue(chat.isFinishing());
	}

	/** group 2 of Dr. Wang with 22 members and an application: intro, cover, assistants, applications, all members */
	@Test
	public void ownerIntroCoverAssistantsAppliesAndMembers() throws Exception {
		asDoctor();
		// Twenty patients, 3000 to 3019, join group 2, making 22 members in all.
		org.json.JSONArray users = server.table("users"), members = group("2").getJSONArray("members");
		for (int i = 0; i < 20; i++) {
			users.put(new JSONObject().put("user_id", String.valueOf(3000 + i)).put("utype", "2").put("realname", "Patient " + i));
			members.put(String.valueOf(3000 + i));
		}
		ActivityGroupChat chat = openGroup("13900000001", 1);
		awaitSocket(() -> rows(chat).size() == 1);
		// the pending application of the group marks the chat's person icon and the settings' apply row
		com.melraro.base.service.ServiceTask.taskSet.add(com.melraro.base.service.ServiceTask.TYPE_TASK_GET_UNTREATED);
		chat.startService(new Intent(chat, com.melraro.base.service.ServiceTask.class));
		awaitSocket(() -> chat.findViewById(R.id.navigate_iv_red).getVisibility() == android.view.View.VISIBLE);
		ActivityGroupChatSetting s = settings(chat);
		assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.group_chat_setting_iv_apply).getVisibility());
		GridView grid = (GridView) s.findViewById(R.id.group_chat_setting_gv_members);
		await(() -> grid.getAdapter().getCount() == 20); // 18 shown, invite, remove
		click(s, R.id.group_chat_setting_rl_members_more);
		Intent more = shadowOf(s).getNextStartedActivityForResult().intent;
		ActivityGroupMembers all = launch(ActivityGroupMembers.class, more);
		GridView allGrid = (GridView) all.findViewById(R.id.activity_group_members_gv);
		// The full member list shows all 22, not only the 18 in the settings grid.
		await(() -> allGrid.getAdapter() != null && allGrid.getAdapter().getCount() >= 22);

		click(s, R.id.group_chat_setting_rl_group_info);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_confirm_edit_et)).setText("Sugar and eyes");
		edit.findViewById(R.id.dialog_confirm_edit_bt_ok).performClick();
		await(() -> "Sugar and eyes".equals(group("2").optString("intro")));
		settle();
		assertEquals("Sugar and eyes", text(s, R.id.group_chat_setting_tv_group_info_content));

		click(s, R.id.group_chat_setting_rl_assistant);
		Intent assistants = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(ActivityDoctorAllList.class.getName(), assistants.getComponent().getClassName());
		assertEquals(1, assistants.getIntExtra("type", 0));

		// the cover: gallery, crop, preview (which uploads it), then the group's logo
		click(s, R.id.group_chat_setting_rl_cover);
		// The second menu button goes to the gallery. The picked URI leads to a crop intent, and
		// the cropped bitmap in the "data" extra leads to the preview.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_bt_2).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data",
				android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888)));
		Intent preview = shadowOf(s).getNextStartedActivityForResult().intent;
		ImagePreviewScreen p = launch(ImagePreviewScreen.class, preview);
		// Saving the preview finishes it. Its result makes the settings screen upload the cover,
		// which the server keeps as a files URL in logo.
		p.onClickSave(null);
		await(() -> p.isFinishing());
		shadowOf(s).receiveResult(preview, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		await(() -> group("2").optString("logo").contains("/files/"));
		settle();

		// the applications: Han Mei's is consented and she is a member
		click(s, R.id.group_chat_setting_rl_apply);
		Intent applyIntent = shadowOf(s).getNextStartedActivityForResult().intent;
		ActivityGroupChatSettingApply apply = launch(ActivityGroupChatSettingApply.class, applyIntent);
		ListView list = (ListView) apply.findViewById(R.id.group_chat_setting_apply_lv);
		await(() -> list.getAdapter().getCount() == 1);
		// The row view is built straight from the adapter, so its consent button can be pressed.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Han Mei", ((android.widget.TextView) row.findViewById(R.id.adapter_apply_tv_name)).getText().toString());
		row.findViewById(R.id.adapter_apply_bt_consent).performClick();
		// Consent adds Han Mei, 1002, to group 2's members.
		await(() -> group("2").optJSONArray("members").toString().contains("1002"));
		shadowOf(s).receiveResult(applyIntent, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
	}
}
