/*
 * Lets the user pick another member of a group chat and returns that member's id and name to the
 * calling activity. Members come from a local repository scoped by login user and group. The list
 * is filtered by the search box, and the list is refreshed from the server when a network is
 * available. onCreate reads the intent, wires the listeners, draws the cached list, then starts
 * the request. Every redraw, whether from typing, the cancel button or a successful response, goes
 * through initUpView. On success, doSuccess2 rebuilds the cached rows from the JSON "list" array,
 * saves them and redraws.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsJsonMapper;
import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterGroupMembersAt;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoGroupMembersRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PingYinUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsHttpHeaders;
import com.melraro.base.widgets.SideBar;
import com.melraro.greenrobot.dao.GroupMembers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupMembersAt extends BaseNavigateActivity {

	private static final String TAG = "ActivityGroupMembersAt";

	private ListView activity_group_members_at_lv;

	private SideBar activity_group_members_at_sb;
	private TextView mDialogText;

	private EditText include_search_et;
	private View include_search_iv_cancel;
	private View include_rl_no_content;

	private AdapterGroupMembersAt adapterGroupMembersAt;
	private GreenDaoGroupMembersRepository greenDaoGroupMembersRepository;
	/**
	 * Rows currently shown; initUpView replaces this reference, and the item click handler indexes
	 * into it. It starts empty, so the waiting dialog in onPreExecute appears only when nothing is
	 * cached yet.
	 */
	private List<GroupMembers> groupMembers = new ArrayList<>();
	private String loginUserId;
	private String group_id;
	private String groupLordId;

	private UtilsDialog utilsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members_at);
		initView();
		initData();
		initListener();
		initUpView();
		initNet();
	}

	private void initView() {

		activity_group_members_at_lv = (ListView) findViewById(R.id.activity_group_members_at_lv);
		activity_group_members_at_sb = (SideBar) findViewById(R.id.activity_group_members_at_sb);
		mDialogText = (TextView) findViewById(R.id.include_sidebar_list_position_tv);

		include_search_et = (EditText) findViewById(R.id.include_search_et);
		include_search_iv_cancel = findViewById(R.id.include_search_iv_cancel);
		include_rl_no_content = findViewById(R.id.include_rl_no_content);

		// Links the index side bar to the list and to the text view used for its position popup.
		activity_group_members_at_sb.setListView(activity_group_members_at_lv);
		activity_group_members_at_sb.setTextView(mDialogText);
		include_search_et.setHint(getString(R.string.group_chat_members_at_search_hint));
	}

	private void initData() {
		greenDaoGroupMembersRepository = new GreenDaoGroupMembersRepository(this);
		utilsDialog = new UtilsDialog(this);
		Intent intent = getIntent();
		group_id = intent.getStringExtra("group_id");
		groupLordId = intent.getStringExtra("groupLordId");
		loginUserId = MyApplication.loginUserId;
	}

	private void initUpView() {
		String groupMembersName = include_search_et.getText().toString();
		// 替换所有空白字符
		groupMembersName = UtilsString.replaceSpace(groupMembersName);
		// The query is scoped by login user and group and filtered by the search text with all
		// whitespace removed.
		groupMembers = greenDaoGroupMembersRepository.getAllSearch(loginUserId, group_id, groupMembersName);

		// Drops the logged-in user so they cannot pick themselves; the loop stops at the first
		// match, so only one such row is removed.
		for (int i = 0; i < groupMembers.size(); i++) {
			GroupMembers groupMember = groupMembers.get(i);
			String userId = groupMember.getUserId();
			if (UtilsString.equals(userId, loginUserId)) {
				groupMembers.remove(i);
				break;
			}
		}
		LogUtil.v(TAG, "##-->>initUpView(); groupMembers:" + UtilsJsonMapper.toLogJson(groupMembers));

		// The adapter is created once; later redraws only hand it the new list.
		if (adapterGroupMembersAt == null) {
			adapterGroupMembersAt = new AdapterGroupMembersAt(this, groupMembers, groupLordId);
			activity_group_members_at_lv.setAdapter(adapterGroupMembersAt);
		} else {
			adapterGroupMembersAt.setData(groupMembers);
		}

		// The empty-state view shows whenever the filtered result is empty, for example a search
		// that matches no one.
		if (groupMembers.size() == 0) {
			include_rl_no_content.setVisibility(View.VISIBLE);
		} else {
			include_rl_no_content.setVisibility(View.GONE);
		}

	}

	private void initListener() {
		activity_group_members_at_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight onto groupMembers, which holds because the adapter is
				// given this same list.
				GroupMembers groupMember = groupMembers.get(position);
				Intent intent = new Intent();
				intent.putExtra("userId", groupMember.getUserId());
				intent.putExtra("userName", groupMember.getUserName());
				// Returns RESULT_OK with userId and userName, then closes through the top-bar back
				// handler.
				setResult(RESULT_OK, intent);
				onClickTopBack(null);
			}
		});

		include_search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.v(TAG, "##-->>afterTextChanged()-Editable:" + s);
				String groupMembersName = include_search_et.getText().toString();
				// Only plain spaces are stripped here; this check decides the cancel icon's
				// visibility, while the list itself is filtered in initUpView.
				groupMembersName = groupMembersName.replace(" ", "");
				if (TextUtils.isEmpty(groupMembersName)) {
					include_search_iv_cancel.setVisibility(View.INVISIBLE);
				} else {
					include_search_iv_cancel.setVisibility(View.VISIBLE);
				}
				// Every edit triggers a redraw, including clearing the field with the cancel
				// button.
				initUpView();
			}
		});

		include_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers the Enter key on a hardware keyboard as well as the keyboard's
				// search action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String groupMembersName = include_search_et.getText().toString();
					groupMembersName = groupMembersName.replace(" ", "");
					// An empty query shows the search hint as a toast instead of searching;
					// afterTextChanged has already redrawn the full list in that case.
					if (!TextUtils.isEmpty(groupMembersName)) {
						initUpView();
					} else {
						String msg = getString(R.string.group_chat_members_at_search_hint);
						utilsDialog.showToast(msg);
					}
					// Returning true consumes the action so the default handling does not run.
					return true;
				}
				return false;
			}
		});

		include_search_iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this icon and redraws the
				// unfiltered list.
				include_search_et.setText("");
			}
		});
	}

	private void initNet() {
		// Without a network no request is made and only the cached rows are shown.
		if (NetworkUtil.isNetworkAvailable(this)) {
			String url = ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_GROUP_MEMBER_PAGINATOR;
			Map<String, String> params = new HashMap<>();
			params.put("group_id", group_id);
			params.put("page", "1");
			// Requesting page 1 with a size of Long.MAX_VALUE asks for the whole member list in a
			// single page.
			params.put("size", Long.MAX_VALUE + "");
			NetGetPost netGetPost = new NetGetPost(this, new InterfacesNetGetPostResult() {
				@Override
				public void onProgressUpdateNetGetPostV2Result(Integer integer) {

				}

				@Override
				public void onPreExecuteNetGetPostV2Result() {
					if (groupMembers.size() == 0) {
						utilsDialog.showWaiting(getString(R.string.msg_wait));
					}
				}

				@Override
				public void onPostExecuteNetGetPostV2Result(String resultInfo, Object response) {
					// The dialog is dismissed for every outcome; only a message with what == 1 is
					// processed further.
					utilsDialog.dismissConfirm();
					Message msg = MessageUtil.genMessage(resultInfo, ActivityGroupMembersAt.this);
					switch (msg.what) {
						case 1:
							doSuccess2(msg.obj);
							break;
					}
				}
			}, "");
			netGetPost.execute(url, params, UtilsHttpHeaders.getHeaders(this), "GET");
		}
	}

	private void doSuccess2(Object obj) {
		if (obj == null) {
			return;
		}
		if (TextUtils.isEmpty(obj.toString())) {
			return;
		}
		LogUtil.v(TAG, "##-->>getGroupMembers:" + obj.toString());

		// 清空旧数据
		greenDaoGroupMembersRepository.delete(loginUserId, group_id);
		try {
			JSONObject jsb = (JSONObject) obj;
			if (!jsb.isNull("total")) {
				jsb.getInt("total");
			}
			// If "list" is absent, nothing is inserted and the view is not redrawn.
			JSONArray ja = UtilsMy.getJSONArray(jsb, "list");

			if (ja != null) {
				List<GroupMembers> groupMembers = new ArrayList<>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// 主键
					String userId = UtilsMy.JSONGetString(jo, "user_id", "");
					// Entries without a user_id are skipped.
					if (!TextUtils.isEmpty(userId)) {
						// The stored record is reused, and its current values are passed as the
						// fallback for each field missing from the JSON.
						GroupMembers groupMember = greenDaoGroupMembersRepository.getGroupMember(loginUserId, group_id, userId);
						groupMember.setLoginUserId(loginUserId);
						groupMember.setGroup_id(group_id);
						groupMember.setUserId(userId);
						groupMember.setUserName(UtilsMy.JSONGetString(jo, "realname", groupMember.getUserName()));
						groupMember.setUserHead(UtilsMy.JSONGetString(jo, "head", groupMember.getUserHead()));
						groupMember.setRemark(UtilsMy.JSONGetString(jo, "remark", groupMember.getRemark()));
						groupMember.setUType(UtilsMy.JSONGetString(jo, "utype", groupMember.getUType()));
						groupMember.setIsAssistant(UtilsMy.JSONGetString(jo, "identify", groupMember.getIsAssistant()));
						// The display name prefers the remark over the real name; for example, an
						// empty remark with realname "Li" gives "Li".
						String showName = groupMember.getRemark();
						if (TextUtils.isEmpty(showName)) {
							showName = groupMember.getUserName();
						}
						groupMember.setShowName(showName);

						// 名字第一个字符
						String userNameDemp = null;
						if (!TextUtils.isEmpty(showName)) {
							userNameDemp = StringUtil.format(showName.substring(0, 1));
						}
						// A name that starts with a digit, or has no usable first character, gets
						// an empty pinyin; for example, "3A" yields "3", which is a number, so the
						// pinyin is "".
						if (TextUtils.isEmpty(userNameDemp) || StringUtil.isNumber(userNameDemp)) {
							groupMember.setUserNamePinyin("");
						} else {
							if (!TextUtils.isEmpty(showName)) {
								groupMember.setUserNamePinyin(PingYinUtil.getPingYin(showName));
							} else {
								groupMember.setUserNamePinyin("");
							}
						}

						groupMembers.add(groupMember);
					}
				}
				// The rows are saved first, and initUpView then re-reads them so the current
				// search filter and the self-removal still apply.
				greenDaoGroupMembersRepository.insertOrReplace(groupMembers);
				initUpView();
			}
		} catch (Exception e) {
		}
	}

}
