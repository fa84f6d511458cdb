/*
 * Shows a group's members in a grid and lets the group owner remove them. onCreate builds the
 * adapter over the shared members list and loads every member at once. Tapping a member opens a
 * screen chosen by whose entry it is, and tapping a cell past the members toggles the adapter's
 * delete mode. onClickDeleterGroupMember remembers a position and asks for confirmation,
 * doConfirmAction posts the removal, and doSuccess, told by flag, either rebuilds the list or
 * drops the removed member and broadcasts its id. A changed note returned from a friend's detail
 * screen is copied into the matching member.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterGroupChatMembers;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.GroupChatMembers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members of a group. The owner can remove members; removals are broadcast with
 * Const.ACTION_GROUP_MEMBERS_DELETE and returned as RESULT_OK.
 */
public class ActivityGroupMembers extends BaseNavigateActivity {
	/**
	 * Request code for the friend detail screen, whose result may carry a new note.
	 */
	private static final int RESULT_REQUEST_NOTE_CHANGE = 1;
	private GridView activity_group_members_gv;
	private AdapterGroupChatMembers adapter;
	private List<GroupChatMembers> members = new ArrayList<>();
	private String group_id, userId, groupLordId, flag = "";
	private boolean isMyGroup;
	/**
	 * Position of the member awaiting a confirmed removal; -1 means none, and it is reset after
	 * each removal succeeds.
	 */
	private int deletePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		activity_group_members_gv = (GridView) findViewById(R.id.activity_group_members_gv);
		Intent intent = getIntent();
		group_id = intent.getStringExtra("group_id");
		userId = intent.getStringExtra("userId");
		isMyGroup = intent.getBooleanExtra("isMyGroup", false);
		groupLordId = intent.getStringExtra("groupLordId");
		adapter = new AdapterGroupChatMembers(this, members, userId, isMyGroup, false, groupLordId);
		activity_group_members_gv.setAdapter(adapter);
		activity_group_members_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past members.size() are cells the adapter adds after the
				// members; tapping one flips delete mode on or off.
				if (position < members.size()) {
					openMember(members.get(position));
				} else {
					adapter.setShowDelete(!adapter.isShowDelete());
					adapter.notifyDataSetChanged();
				}
			}
		});
		loadMembers();
	}

	private void loadMembers() {
		flag = "getGroupMember";
		// Long.MAX_VALUE as the page size asks for every member in a single page.
		new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_GROUP_MEMBER_PAGINATOR
				+ "?group_id=" + group_id + "&page=1&size=" + Long.MAX_VALUE, null, getString(R.string.msg_loading), "GET");
	}

	private void openMember(GroupChatMembers member) {
		Intent intent;
		// The user's own entry opens their own card, whatever their type.
		if (TextUtils.equals(userId, member.getUser_id())) {
			intent = new Intent(this, BarcodeCardScreen.class);
		} else if ("1".equals(member.getUtype())) {
			if (isDoctor()) {
				intent = new Intent(this, ActivityDoctorInfo.class);
				intent.putExtra("userId", member.getUser_id());
			} else {
				intent = new Intent(this, DoctorInfoScreen.class);
				intent.putExtra("doctorId", member.getUser_id());
			}
		} else if (isDoctor()) {
			intent = new Intent(this, FriendDetail.class);
			intent.putExtra("userId", member.getUser_id());
			intent.putExtra("userHead", member.getIco());
			intent.putExtra("userName", member.getName());
			startActivityForResult(intent, RESULT_REQUEST_NOTE_CHANGE);
			Const.overridePendingTransition(this);
			return;
		} else {
			showToast(getString(R.string.group_chat_setting_no_right));
			return;
		}
		startActivity(intent);
		Const.overridePendingTransition(this);
	}

	public void onClickDeleterGroupMember(int position) {
		deletePosition = position;
		// The question is built from the message string, then the member's name, then a question
		// mark.
		showConfirmCustom(getString(R.string.group_chat_setting_members_delete),
				getString(R.string.group_chat_setting_members_delete_msg) + members.get(position).getName()
						+ getString(R.string.question_mark));
	}

	@Override
	protected void doConfirmAction() {
		super.doConfirmAction();
		// The range check skips the post when no position is pending (-1) or when the position no
		// longer fits the list.
		if (deletePosition >= 0 && deletePosition < members.size()) {
			flag = "deleterGroupMember";
			Map<String, String> params = new HashMap<>();
			params.put("group_id", group_id);
			params.put("member_user_id", members.get(deletePosition).getUser_id());
			new TimeConsumingTask(this).execute(ServiceConstants.BASEURL + ServiceConstants.POST_DOCTOR_GROUP_MEMBER_DELETE,
					params, getString(R.string.msg_wait), "POST");
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		if (flag.equals("getGroupMember")) {
			members.clear();
			try {
				JSONArray list = UtilsMy.getJSONArray((JSONObject) obj, "list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					GroupChatMembers member = new GroupChatMembers();
					member.setUser_id(UtilsMy.JSONGetString(jo, "user_id", ""));
					member.setName(UtilsMy.JSONGetString(jo, "realname", ""));
					member.setIco(UtilsMy.JSONGetString(jo, "head", ""));
					member.setUtype(UtilsMy.JSONGetString(jo, "utype", ""));
					member.setIdentify(UtilsMy.JSONGetString(jo, "identify", ""));
					member.setRemark(UtilsMy.JSONGetString(jo, "remark", ""));
					members.add(member);
				}
			} catch (Exception e) {
			}
			adapter.notifyDataSetChanged();
		} else if (flag.equals("deleterGroupMember")) {
			// Removes the member by the stored position and keeps its id for the broadcast.
			String removed = members.remove(deletePosition).getUser_id();
			deletePosition = -1;
			adapter.notifyDataSetChanged();
			Intent broadcast = new Intent(Const.ACTION_GROUP_MEMBERS_DELETE);
			// The action string also serves as the extra's key for the removed user's id.
			broadcast.putExtra(Const.ACTION_GROUP_MEMBERS_DELETE, removed);
			sendBroadcast(broadcast);
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The update is skipped when the detail screen finished without a result intent.
		if (resultCode == RESULT_OK && requestCode == RESULT_REQUEST_NOTE_CHANGE && data != null) {
			String changedId = data.getStringExtra("userId");
			for (GroupChatMembers member : members) {
				// Every member with the returned userId gets the new note. When none matches, no
				// note changes, but the list is still redrawn and RESULT_OK is still set.
				if (TextUtils.equals(changedId, member.getUser_id())) {
					member.setRemark(data.getStringExtra("userNote"));
				}
			}
			adapter.notifyDataSetChanged();
			setResult(RESULT_OK);
		}
	}
}
