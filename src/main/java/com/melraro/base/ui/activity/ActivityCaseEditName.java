/*
 * Lets the user type a case name, suggests matching sickness titles fetched from the server as
 * they type, and passes the chosen name on to the next step of case editing. Each text change
 * calls initNetGetUnionKeywords, which starts a GET when no lookup is pending. doNetGetPostResult
 * then feeds doSuccessNew, which refills unionList and shows or hides the suggestion list. Picking
 * a suggestion writes its title into the text box. The "next step" button validates the name and
 * forwards it, together with the case id, user id and flags received in the launching intent, to
 * the following screen.
 */
package com.melraro.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.img.download.GlobalFlag;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityDoctorCasePatientAdd;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.SearchSickness;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and network-result listener, so every callback below shares the
 * fields of one instance.
 */
public class ActivityCaseEditName extends BaseNavigateActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NetGetPostResult {
	private static final String TAG = "AddCaseActivity";

	private EditText content;
	private ListView union_list;

	private UtilsDialog utilsDialog;

	/**
	 * Holds the suggestions from the last successful lookup. It stays null until the first
	 * response, so readers check for null.
	 */
	private ArrayList<SearchSickness> unionList;
	private UnionAdapter mUnionAdapter;
	protected LayoutInflater mInflater;
	/**
	 * True while a lookup is in flight. Keystrokes made meanwhile start no new lookup until the
	 * response clears it.
	 */
	private boolean isRequest = false;
	/**
	 * Set when a suggestion is picked while a lookup is still pending, so that late response is
	 * discarded instead of reopening the list.
	 */
	private boolean dropResult = false;
	private String caseId;
	private String caseName;
	private String caseUserId;
	private boolean isEdit = false; // Edit the case or not
	private boolean isNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_case);
		// initData fills the text box before initListener attaches the watcher, so a name passed
		// in the intent does not trigger a lookup on open.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes the current text box content each time the screen resumes.
		GlobalFlag.cur_caseName = content.getText().toString();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.content);
		union_list = (ListView) findViewById(R.id.union_list);
	}

	private void initData() {
		utilsDialog = new UtilsDialog(this);
		mInflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		caseId = intent.getStringExtra("INTENT_VALUE_CASE_ID");
		caseUserId = intent.getStringExtra("INTENT_VALUE_USER_ID");
		caseName = intent.getStringExtra("INTENT_VALUE_CASE_NAME");
		isEdit = intent.getBooleanExtra("INTENT_VALUE_IS_EDIT", false);
		isNew = intent.getBooleanExtra("INTENT_VALUE_IS_NEW", false);
		if (!TextUtils.isEmpty(caseName)) {
			content.setText(caseName);
		}
		mUnionAdapter = new UnionAdapter();
		union_list.setAdapter(mUnionAdapter);
	}

	private void initListener() {
		findViewById(R.id.next_step).setOnClickListener(this);
		union_list.setOnItemClickListener(this);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				initNetGetUnionKeywords(s.toString());
			}
		});

		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text box hides any open suggestion list without clearing it.
				if (union_list.getVisibility() == View.VISIBLE) {
					union_list.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftImg) {
			onClickTopBack(null);
		} else if (v.getId() == R.id.next_step) {
			nextLogic();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against taps arriving after the list was emptied, where get(position) would
		// throw.
		if (unionList == null || unionList.size() == 0) {
			return;
		}
		union_list.setVisibility(View.GONE);
		String name = unionList.get(position).title;
		// Setting the text fires the watcher again; isRequest keeps it from looking the chosen title up.
		boolean pending = isRequest;
		isRequest = true;
		content.setText("" + name);
		isRequest = pending;
		// pending is true only if a lookup started before the pick, and that response would
		// otherwise show suggestions for the old text.
		dropResult = pending;
		unionList.clear();
		mUnionAdapter.notifyDataSetChanged();
	}

	private void nextLogic() {
		String contents = content.getText().toString();
		// The name is normalised before both checks, so text that formats to nothing counts as
		// empty. For example, 50 characters pass and 51 are rejected.
		contents = StringUtil.format(contents);
		if (TextUtils.isEmpty(contents)) {
			utilsDialog.showToast(getString(R.string.create_case_name_null));
		} else if (contents.length() > 50) {
			utilsDialog.showToast(getString(R.string.create_case_name_length));
		} else {
			if (isEdit) {// 编辑病历
				// An edit that arrived without a case id falls back to the global current case id.
				if (StringUtil.isEmpty(caseId)) {
					caseId = "" + GlobalFlag.cur_caseid;
				}
			}
			Intent intent;
			// A doctor creating a case with no patient attached must pick the patient first. Every
			// other case goes straight to the record editor.
			if (MyApplication.isDoctor && isNew && TextUtils.isEmpty(caseUserId)) {
				// 新建病历需要输入病人用户
				intent = new Intent(this, ActivityDoctorCasePatientAdd.class);
				intent.putExtra("intent_type", "intent_type_value1");
			} else {
				intent = new Intent(this, ActivityCaseEditRecord.class);
			}
			intent.putExtra("INTENT_VALUE_CASE_NAME", contents);
			intent.putExtra("INTENT_VALUE_CASE_ID", caseId);
			intent.putExtra("INTENT_VALUE_USER_ID", caseUserId);
			intent.putExtra("INTENT_VALUE_IS_EDIT", isEdit);
			intent.putExtra("INTENT_VALUE_IS_NEW", isNew);
			startActivity(intent);
			Const.overridePendingTransition(ActivityCaseEditName.this);
			// Finishing removes this screen, so going back from the next step skips the name
			// entry.
			finish();
		}
	}

	private void initNetGetUnionKeywords(String keywords) {
		String s = StringUtil.format(keywords);
		// Clearing the text empties and hides the suggestions at once, even while a lookup is
		// pending.
		if (TextUtils.isEmpty(s)) {
			if (unionList != null) {
				unionList.clear();
			}
			mUnionAdapter.notifyDataSetChanged();
			union_list.setVisibility(View.GONE);
		} else if (!isRequest && NetworkUtil.isNetworkAvailable(this)) {
			isRequest = true;
			try {
				// The keyword is URL-encoded. For example, "a b" becomes "a+b" in the query.
				s = ServiceConstants.GET_CASE_SICKNESS + "?keyword=" + URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				s = ServiceConstants.GET_CASE_SICKNESS + "?keyword=" + s;
			}
			NetGetPost netGetPost = new NetGetPost(this, false, this);
			netGetPost.execute(s, null, getString(R.string.msg_loading), "GET");
		}
	}

	@Override
	public void doNetGetPostResult(Message msg) {
		// The flag is cleared before any early return, so a dropped or failed response still frees
		// the next lookup.
		isRequest = false;
		if (dropResult) {
			dropResult = false;
			return;
		}
		// Only what 1 reaches the parser. Any other result leaves the current suggestions as they
		// are.
		switch (msg.what) {
		case 1:
			doSuccessNew(msg.obj);
			break;
		default:
			break;
		}
	}

	private void doSuccessNew(Object obj) {
		try {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				// A result that is not a JSONObject throws here and is caught below, which leaves
				// the list unchanged.
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray jsonArray = UtilsMy.getJSONArray(jsonObject, "list");

				if (unionList == null) {
					unionList = new ArrayList<SearchSickness>();
				}
				unionList.clear();

				int listJson = jsonArray.length();
				for (int i = 0; i < listJson; i++) {
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					SearchSickness item = new SearchSickness();
					// Fields that are missing or null keep the SearchSickness defaults.
					if (!jsonObject2.isNull("id")) {
						item.id = jsonObject2.optInt("id");
					}
					if (!jsonObject2.isNull("title")) {
						item.title = jsonObject2.optString("title");
					}
					if (!jsonObject2.isNull("pinyin")) {
						item.pinyin = jsonObject2.optString("pinyin");
					}
					if (!jsonObject2.isNull("short_pinyin")) {
						item.short_pinyin = jsonObject2.optString("short_pinyin");
					}
					unionList.add(item);
				}

				// An empty result hides the list rather than showing an empty dropdown.
				if (unionList.size() == 0) {
					union_list.setVisibility(View.GONE);
				} else {
					union_list.setVisibility(View.VISIBLE);
					if (mUnionAdapter == null) {
						mUnionAdapter = new UnionAdapter();
						union_list.setAdapter(mUnionAdapter);
					} else {
						mUnionAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UnionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 until the first response creates the list.
			return unionList == null ? 0 : unionList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview;
			// A new row stores its TextView as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.union_textview_item, null);
				textview = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(textview);
			} else {
				textview = (TextView) convertView.getTag();
			}
			String title = unionList.get(position).title;
			// Titles that fail the check show as blank, so a recycled row never keeps an earlier
			// title.
			if (StringUtil.checkStr(title)) {
				textview.setText(title);
			} else {
				textview.setText("");
			}
			return convertView;
		}
	}
}
