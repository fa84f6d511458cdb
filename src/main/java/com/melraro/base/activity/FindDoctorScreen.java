/*
 * Searches doctors by name with paged results, and turns scanned QR contents into doctor, group or
 * browser navigation. onCreate binds the views, the adapter over doctorList and the listeners.
 * Refresh, load-more and the keyboard search action set page and call doSearch, which starts a
 * background GET task. Each network call stores a label in flag before it starts, and doSuccess
 * uses that label to decide how to parse the response, so only the latest request's label is kept.
 * Scan results arrive in onActivityResult, and group codes go through two lookups (my groups, then
 * group info) before opening either the chat or the group information screen.
 */
package com.melraro.base.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterDoctor;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.Doctor;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDoctorScreen extends BaseNavigateActivity{
	
	private static final String TAG = FindDoctorScreen.class.getName();
	
	/**
	 * Request code for the group information screen; a RESULT_OK return with this code shows a
	 * confirmation toast.
	 */
	private static final int RESULT_APPLY_GROUP = 1;
	
	private EditText searchEditText = null;
	
	private ImageView cancelImageView = null;
	
	private CustomerListView customerListView = null;
	
	private AdapterDoctor adapterDoctor;
	
	/**
	 * Backing list shared with adapterDoctor; it is cleared and refilled in place, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<Doctor> doctorList = new ArrayList<Doctor>();
	
	private RelativeLayout finddoctor_rl_null;
	
	/**
	 * Label of the most recent request started: doSearch, goGroupInfo and getGroupInfo set it to
	 * "searchNew", "getGroupList" or "getGroupInfo", and doSuccess, doFailed and doError branch on
	 * it.
	 */
	private String flag = "";
	
	/**
	 * Page of search results to request, starting at 1; load-more raises it before searching and
	 * failures lower it again.
	 */
	private int page = 1;
	
	/**
	 * Last scan result; the confirmation dialog shows it and opens it.
	 */
	private String contents;
	
	/**
	 * Group id from the last scanned group code, compared against the user's groups when the
	 * getGroupList response arrives.
	 */
	private String groupIdString;
	
	/**
	 * Intent extra that, when true, makes initData show the scan control through
	 * setScanVisibility.
	 */
	public static final String INTENT_BOOLEAN_IS_OPEN_SCAN = "isOpenScan";
	
	/**
	 * True until the first search request has started, so only that request passes true to the
	 * task constructor.
	 */
	private boolean isFristOpen = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_doctor);
		
		initView();
		
		initData();
		
		initListener();
	}
	
	private void initView() {
		searchEditText = (EditText) findViewById(R.id.include_search_et);
		cancelImageView = (ImageView) findViewById(R.id.include_search_iv_cancel);
		customerListView = (CustomerListView) findViewById(R.id.finddoctor_listview);
		finddoctor_rl_null = (RelativeLayout) findViewById(R.id.finddoctor_rl_null);
		
		searchEditText.setHint(getString(R.string.msg_finddoctor_search));
		searchEditText.setFocusable(true);   
		searchEditText.setFocusableInTouchMode(true);   
		// Focus is requested so the search box is ready for typing when the screen opens.
		searchEditText.requestFocus();
	}
	
	private void initData() {
		
		if(getIntent().getBooleanExtra(INTENT_BOOLEAN_IS_OPEN_SCAN, false)) {
			setScanVisibility(true);
		}
		
		adapterDoctor = new AdapterDoctor(this, doctorList);
		customerListView.setAdapter(adapterDoctor);
	}

	private void initListener() {
		customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from the first page; doSuccess clears doctorList when
				// the response reports page 1.
				page = 1;
				doSearch();
			}
		});
		customerListView.setOnLoadListener(new CustomerListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// If the request cannot be made or fails, doSearch, doFailed or doError undo this
				// step, so a failed load of page 3 leaves page at 2 and the next load retries page
				// 3.
				page++;
				doSearch();
			}
		});
		
		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view's positions run one ahead of doctorList, so the row at position 1
				// reads doctorList index 0.
				Doctor doctor = doctorList.get(position-1);
				String doctorId = doctor.getDoctorId();
				goDoctorInfo(doctorId);
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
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
				// Spaces are stripped before the emptiness check, so text made only of spaces
				// keeps the clear button hidden.
				String temp = searchEditText.getText().toString().replace(" ", "");
				if (StringUtil.isEmpty(temp)) {
					cancelImageView.setVisibility(View.INVISIBLE);
				} else {
					cancelImageView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean executed = false;  
			    // IME_NULL is the action id reported for the enter key, so both the enter key and
			    // the soft keyboard's search action trigger a search.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {  
			    	
			    	if (StringUtil.isNotEmpty(searchEditText.getText().toString().replace(" ", ""))) {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			            }
			    		page = 1;
						doSearch();
					} else {
						showToast(getText(R.string.msg_finddoctor_search));
					}
			    	
			        // The action is reported as handled even when the box was empty and only a
			        // toast was shown.
			        executed = true;  
			    }
			    return executed;  
			}
		});
		
		cancelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the box also empties the results and stops the refresh indicator and
				// load-more footer, so the list returns to its starting empty state.
				searchEditText.setText("");
				
				doctorList.clear();
				adapterDoctor.notifyDataSetChanged();
				
				customerListView.onRefreshComplete();
				customerListView.setFooterVisibility(View.GONE);
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request code 0 carries the scanned text in the SCAN_RESULT extra.
                    contents = intent.getStringExtra("SCAN_RESULT");
                    intent.getStringExtra("SCAN_RESULT_FORMAT");
                   
                    if(!TextUtils.isEmpty(contents)) {
                        // Only contents containing QR_HOST are decoded as doctor, member or group
                        // links; anything else goes to the browser confirmation dialog.
                        if(contents.contains(ServiceConstants.QR_HOST)) {
                        	//二维码中包含有当前App服务器地址
                        	if(contents.contains(ServiceConstants.WAP_PICC_DOCTOR)) {
                        		// The query string is cut off before splitting so the id is only
                        		// the path text; for example, contents ending in WAP_PICC_DOCTOR
                        		// followed by "42?from=scan" yield doctor id "42".
                        		if(contents.contains("?")) {
                        			contents = contents.split("\\?")[0];
                                }
                        		// String.split treats the marker as a regular expression; fewer
                        		// than two parts means nothing follows the marker, and the scan
                        		// ends without navigating.
                        		String[] doctorParts = contents.split(ServiceConstants.WAP_PICC_DOCTOR);
                        		if(doctorParts.length < 2) {
                        			break;
                        		}
                        		String doctorId = doctorParts[1];
                        		goDoctorInfo(doctorId);                        		
                        	} else if(contents.contains(ServiceConstants.WAP_JUMP_MEMBER)){
                        		// Member links are not opened; only the
                        		// group_chat_setting_no_right message is shown.
                        		ActivityBase.showToast(this, getString(R.string.group_chat_setting_no_right));
                        	} else if(contents.contains(ServiceConstants.WAP_GROUP)) {
                        		if(contents.contains("?")) {
                        			contents = contents.split("\\?")[0];
                                }
                        		// Same query stripping and split as the doctor branch; the text
                        		// after WAP_GROUP becomes the group id.
                        		String[] groupParts = contents.split(ServiceConstants.WAP_GROUP);
                        		if(groupParts.length < 2) {
                        			break;
                        		}
                        		String groupId = groupParts[1];
                        		goGroupInfo(groupId);
                        	} else {
                        		//弹出Dialog
                        		showConfirmDialog();
                        	}
                        	
                        } else {//其它不包含当前APP地址，弹出Dialog
                          showConfirmDialog(); 
                        }

                    }
                    break;
                // Return from the group information screen that the getGroupInfo response opened.
                case RESULT_APPLY_GROUP:
					showToast(getString(R.string.group_chat_setting_information_appay_ok));
					break;
            }
        }
		
	}
	
	/**
	 * 进入群信息页面前，先判断自己是否已是该群成员
	 */
	private void goGroupInfo(String groupId) {
		// The id is kept in a field because the membership check happens later in doSuccess, not
		// here.
		groupIdString = groupId;
		if(NetworkUtil.isNetworkAvailable(this)) {
			// The label routes the response to the membership check in doSuccess; without a
			// network connection nothing happens and no message is shown.
			flag = "getGroupList";
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
			t.execute(
	    			ServiceConstants.BASEURL+ServiceConstants.GET_DOCTOR_MY_GROUP, 
	    			null, 
	    			"正在加载...", "GET");
        } 
	}

	/**
	 * 通过群id获取群信息
	 */
	private void getGroupInfo(String groupId) {
		// Called from doSuccess when the scanned group is not among the user's groups; the
		// response text is then handed to the group information screen.
		if(NetworkUtil.isNetworkAvailable(this)) {
			flag = "getGroupInfo";
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
	        	t.execute(
	        			ServiceConstants.BASEURL+ServiceConstants.GET_GROUP_INFO+"?group_id="+groupId, 
	        			null, 
	        			"正在加载...", "GET");
        } 
	}
	
	private void doSearch() {
		String searchText = searchEditText.getText().toString();
		// The text is normalised by UtilsString.replaceSpace before the emptiness check and before
		// it is encoded into the query.
		searchText = UtilsString.replaceSpace(searchText);
		if(!TextUtils.isEmpty(searchText)) {
			if(NetworkUtil.isNetworkAvailable(this)) {
				flag = "searchNew";
				
				// Example: page 2 and text "li" append "?page=2&realname=li" to the paginator URL;
				// Uri.encode escapes characters such as spaces or non-ASCII letters.
				String params = "?page="+page;
				params += "&realname="+Uri.encode(searchText);
				
				BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this, isFristOpen);
				t.execute(
					ServiceConstants.BASEURL+ServiceConstants.GET_DOCTOR_PAGINATOR+params, 
					null, 
					"正在搜索...", "GET");
				
				// Cleared after the first request, so later searches pass false to the task
				// constructor.
				isFristOpen = false;
			} else {
				// Without a network connection the load-more step is undone so the same page is
				// asked for next time; the refresh indicator is stopped either way.
				if(page > 1) {
					page--;
				}
				customerListView.onRefreshComplete();
			}
		} else {
			// An empty search still ends the refresh gesture so the list view's indicator does not
			// stay active.
			customerListView.onRefreshComplete();
		}
	}
	
	@Override
	protected void doSuccess(Object obj) {
		// The refresh indicator is stopped for every response type, not only for searches.
		customerListView.onRefreshComplete();
		
		String keyWord = searchEditText.getText().toString();
		keyWord = UtilsString.replaceSpace(keyWord);
		adapterDoctor.setSearchEditText(keyWord);
		if(flag.equals("searchNew")) {
			//新的搜索接口
			JSONObject data = (JSONObject) obj;
			
			try {
				// This local page is the page number reported by the server and hides the field; a
				// value of 1 means a fresh result set, so old rows are dropped before appending.
				int page = data.getInt("page");
				int total = data.getInt("total");
				JSONArray jsonArray = data.getJSONArray("list");
				
				if(page == 1) {
					doctorList.clear();
				}
				
				if(jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						Doctor doctor = new Doctor();
						// Missing or null fields are skipped, leaving the Doctor's default value
						// instead of failing the whole page.
						if(!jsonObject.isNull("user_id")) {
							doctor.setDoctorId(jsonObject.getString("user_id"));
						}
						if(!jsonObject.isNull("hospital_title")) {
							doctor.setHospital(jsonObject.getString("hospital_title"));
						}
						if(!jsonObject.isNull("realname")) {
							doctor.setUserName(jsonObject.getString("realname"));
						}
						if(!jsonObject.isNull("head")) {
							doctor.setImage(jsonObject.getString("head"));
						}
						doctorList.add(doctor);
					}
				}
				
				// The footer stays visible while the server total exceeds the rows held; for
				// example, total 25 with 20 rows shows it, and reaching 25 rows hides it.
				if(total > doctorList.size()) {
					customerListView.setFooterVisibility(View.VISIBLE);
				}else {
					customerListView.setFooterVisibility(View.GONE);
				}
				
				adapterDoctor.notifyDataSetChanged();
				
				// The empty-state view is shown when no rows remain after this response.
				if(doctorList.size() == 0) {
					finddoctor_rl_null.setVisibility(View.VISIBLE);
				} else {
					finddoctor_rl_null.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if(flag.equals("search")) {
			doctorList.clear();
				
			JSONObject jsonObject = (JSONObject) obj;
			if(!jsonObject.isNull("list")) {
				JSONArray jsonArray = new JSONArray();
				try {
					jsonArray = jsonObject.getJSONArray("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				Doctor doctor = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					doctor = new Doctor();
					try {
						if(!jsonArray.getJSONObject(i).isNull("hospital")) {
							doctor.setHospital(jsonArray.getJSONObject(i).getJSONObject("hospital").getString("title"));
						}
						if(!jsonArray.getJSONObject(i).isNull("userinfo")) {
							doctor.setUserName(jsonArray.getJSONObject(i).getJSONObject("userinfo").getString("realname"));
							doctor.setImage(jsonArray.getJSONObject(i).getJSONObject("userinfo").getString("head"));
							doctor.setDoctorId(jsonArray.getJSONObject(i).getJSONObject("userinfo").getString("user_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					doctorList.add(doctor);
				}
			}
			
			if(doctorList.size() == 0) {
				finddoctor_rl_null.setVisibility(View.VISIBLE);
			} else {
				finddoctor_rl_null.setVisibility(View.GONE);
			}

			adapterDoctor.notifyDataSetChanged();
		} else if(flag.equals("getGroupList")) {
			// A null or empty response leaves the scan without any navigation.
			if(obj != null && !TextUtils.isEmpty(obj.toString())) {
    			LogUtil.e(TAG, "##-->>得到我的会诊群："+obj.toString());
    			try {
					JSONObject jsonObjectData = (JSONObject) obj;
					if(!jsonObjectData.isNull("groups")) {
						String group_id;
						JSONArray jsonArray = jsonObjectData.getJSONArray("groups");
						boolean isGroup = false;
						// The loop stops at the first group whose group_id exactly equals the
						// scanned id.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if(!jsonObject.isNull("group_id")) {
								group_id = jsonObject.getString("group_id");
								if(groupIdString.equals(group_id)) {
									isGroup = true;
									break;
								}
							}
						}
						
						// Members go straight to the group chat; non-members trigger a second
						// request for the group's details.
						if(isGroup) {
							//进入群聊界面
							Intent intent = new Intent(FindDoctorScreen.this, ActivityGroupChat.class);  
				    		intent.putExtra("groupId", groupIdString);
				    		startActivity(intent);
				    		Const.overridePendingTransition(FindDoctorScreen.this);
						} else {
							getGroupInfo(groupIdString);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		} else if(flag.equals("getGroupInfo")) {
			// The raw response text is passed on as group_info; opening for a result lets
			// onActivityResult show a toast when that screen returns RESULT_OK.
			Intent intent = new Intent(this, ActivityGroupChatSettingInformation.class);
			intent.putExtra("group_id", groupIdString);
			intent.putExtra("group_info", obj.toString());
			startActivityForResult(intent, RESULT_APPLY_GROUP);
			Const.overridePendingTransition(this);
		}
	}
	
	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		// Only search failures undo the page step, and never below 1, so the next load-more
		// retries the failed page.
		if("searchNew".equals(flag) && page > 1) {
			page--;
		}
		customerListView.onRefreshComplete();
	}
	
	@Override
	protected void doError() {
		super.doError();
		// Same page rollback as doFailed, for requests that end in an error instead of a failed
		// response.
		if("searchNew".equals(flag) && page > 1) {
			page--;
		}
		customerListView.onRefreshComplete();
	}
	
	/**
	 * 跳转至医生信息页面
	 */
	private void goDoctorInfo(String userId) {
		// Used for both list taps and scanned doctor codes; the target screen receives the id
		// under the doctorId key.
		Intent intent  = new Intent(this, DoctorInfoScreen.class);
		intent.putExtra("doctorId", userId);
		startActivity(intent);
		Const.overridePendingTransition(this);
	}
	
	//弹出Dialog
		private void showConfirmDialog() {
			// The message ends with the raw scanned text so the user sees what would be opened.
			AlertDialog ad = new AlertDialog.Builder(FindDoctorScreen.this).create();  
		    ad.setTitle(getText(R.string.msg_confirm_barcode_title));  
			ad.setMessage(getText(R.string.msg_confirm_barcode_message)+contents);  
		    ad.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.msg_confirm_barcode_ok), new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            //用浏览器打开扫描内容
		            if(StringUtil.isNotEmpty(contents)) {
		            	Intent intent = new Intent();        
			            intent.setAction("android.intent.action.VIEW");    
			            // Uri.parse does not validate; a string no installed app can open raises
			            // ActivityNotFoundException, which is logged and otherwise ignored.
			            Uri content_url = Uri.parse(contents);   
			            intent.setData(content_url);  
			            try {
			            	startActivity(intent);
			            	Const.overridePendingTransition(FindDoctorScreen.this);
			            } catch (ActivityNotFoundException e) {
			            	LogUtil.e(TAG, "No activity to open scanned content: " + contents);
			            }
		            }
		        }  
		    });  
		    ad.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.msg_confirm_barcode_cancel), new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }  
		    }); 
		                  
		    ad.show();
		}
}
