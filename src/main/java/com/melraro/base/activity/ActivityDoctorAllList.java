/*
 * Lets a user browse doctors page by page, filter them by hospital, department and name, tick some
 * of them and post the chosen ids to a group, either as members (type 0) or as assistants (type
 * 1). Every filter change resets page to 1 and calls loadData, which uses the hospital query, or
 * loadData2's faculty query once a flat faculty is chosen from offices2. Each request stores a tag
 * in flag before its TimeConsumingTask starts, and doSuccess, doFailed and doError branch on that
 * tag to parse the response or undo a page step. Results build up in contactList and are copied
 * into doctorList for the adapter, with ticks kept in seles. An empty result shows a panel whose
 * button opens a share sheet.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterDialogListView;
import com.melraro.base.adapter.AdapterDoctorSearch;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.UserInfoManager;
import com.melraro.base.model.Contact;
import com.melraro.base.model.Doctor;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.widgets.CustomerListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找全部医生
 */
public class ActivityDoctorAllList extends BaseNavigateActivity implements
		PlatformActionListener{

	private static final String TAG = "ActivityDoctorAllList";

	/**
	 * Request code given to startActivityForResult for the hospital picker and matched again in
	 * onActivityResult.
	 */
	private static final int SELECT_PROVINCE_REQUEST = 0;// 选择省
	private LinearLayout doctor_all_ll_choose;//选择医院

	private RelativeLayout doctor_all_rl_hospital;
	private RelativeLayout doctor_all_rl_office;
	private RelativeLayout doctor_all_rl_name;
	private RelativeLayout doctor_all_rl_null;
	private TextView doctor_all_tv_null;
	private TextView book_hospital;
	private TextView book_office;
	private TextView book_name;
	private ImageView doctor_all_iv_hospital;
	private ImageView doctor_all_iv_office;
	private ImageView doctor_all_iv_name;
	private CustomerListView book_listview;
	private Button doctor_all_bt_null;

	private AdapterDoctorSearch adapterDoctorSearch;
	/**
	 * Rows bound to adapterDoctorSearch; the adapter is built on this same list, so the list is
	 * cleared and refilled in place and never replaced.
	 */
	private List<Doctor> doctorList = new ArrayList<Doctor>();
	/**
	 * Doctor ids that are ticked now; onClickSave joins them, and doSuccess uses them to restore
	 * ticks when the rows are rebuilt.
	 */
	private List<String> seles = new ArrayList<String>();
	/**
	 * Flat faculty list used when no hospital is chosen; each map keeps the title under "A", the
	 * id under "B" and "1" under "C" for the chosen entry. It is fetched once and then reused by
	 * later office clicks.
	 */
	private List<Map<String, String>> offices2 = new ArrayList<Map<String, String>>();

	/**
	 * Empty values mean no filter; loadData adds a query parameter only for codes that are not
	 * empty.
	 */
	private String hospitalCode;//医院code
	private String pofficeCode;//科室code
	private String officeCode;//科室code
	/**
	 * Tag of the request in flight: "loadData", "office", "hospitalNullOffice" or "onClickSave";
	 * doSuccess dispatches on it, so it is set before each task starts.
	 */
	private String flag;
	private String group_id;//群组id
	/**
	 * 1 means picking assistants from the group's own doctors, with the filters hidden and at most
	 * five ticks; 0 means choosing doctors to add.
	 */
	private int type = 0;
	/**
	 * Ids already in the group; tapping one of these doctors changes nothing.
	 */
	private ArrayList<String> groupMemberUserIds;//已经在群组里面的code
	/**
	 * Ids ticked from the start; every page-1 response puts them back into seles.
	 */
	private ArrayList<String> groupMemberUserIds3;//已经在群组里面的code  设置管理员用
	/**
	 * Page to request next; load-more raises it, and failed or offline loads lower it again so the
	 * same page is retried.
	 */
	private int page = 1;

	/**
	 * True only until the first request is issued; it is passed to each TimeConsumingTask.
	 */
	private boolean isFirstOpen = true;
	private JSONUtil jsonUtil;
	/**
	 * Index into offices2 of the chosen faculty, or -1 when none is chosen; any other value sends
	 * loadData to loadData2.
	 */
	private int positionDialogListView = -1;
	private ListView dialogListView;
	private AdapterDialogListView adapterDialogListView;
	private Dialog dialogOffice;

	private Dialog menuDialog;
	private View sigleWheelView;
	private RelativeLayout wheel_one;
	private LinearLayout wheel_two;
	private WheelView wheel_two_a;
	private WheelView wheel_two_b;
	private WheelView wheelView;
	/**
	 * They start as empty arrays so their lengths can be read before any department response has
	 * arrived.
	 */
	private String[][] offices = new String[0][0];
	private String[][] officeIds = new String[0][0];
	private String[] poffices = new String[0];
	private String[] pofficeIds = new String[0];
	/**
	 * True while the parent wheel is being dragged, so the child wheel is refilled once when the
	 * drag ends and not on every step.
	 */
	private boolean scrolling = false;
	/**
	 * Static, so the collected contacts are shared by every instance of this activity in the
	 * process; a page-1 response clears it.
	 */
	private static List<Contact> contactList = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_all_list);
		// Views are found first because initData reads book_name and binds the adapter to
		// book_listview; listeners come next and the first load comes last.
		initView();
		initData();
		initListener();
		loadData();
	}

	private void initView() {
		doctor_all_ll_choose = (LinearLayout) findViewById(R.id.doctor_all_ll_choose);
		doctor_all_rl_hospital = (RelativeLayout) findViewById(R.id.doctor_all_rl_hospital);
		doctor_all_rl_office = (RelativeLayout) findViewById(R.id.doctor_all_rl_office);
		doctor_all_rl_name = (RelativeLayout) findViewById(R.id.doctor_all_rl_name);
		doctor_all_rl_null = (RelativeLayout)findViewById(R.id.doctor_all_rl_null);
		doctor_all_tv_null = (TextView)findViewById(R.id.doctor_all_tv_null);
		book_hospital = (TextView) findViewById(R.id.book_hospital);
		book_office = (TextView) findViewById(R.id.book_office);
		book_name = (TextView) findViewById(R.id.book_name);
		doctor_all_iv_hospital = (ImageView) findViewById(R.id.doctor_all_iv_hospital);
		doctor_all_iv_office = (ImageView) findViewById(R.id.doctor_all_iv_office);
		doctor_all_iv_name = (ImageView) findViewById(R.id.doctor_all_iv_name);
		book_listview = (CustomerListView) findViewById(R.id.book_listview);
		doctor_all_bt_null = (Button)findViewById(R.id.doctor_all_bt_null);

		// The title-bar save button leads to onClickSave.
		setSaveVisibility(true);
		setSaveTextView(R.string.group_chat_choose_patients_ok);
		if(getIntent().getBooleanExtra("isOpenScan", false)){
			setScanVisibility(true);
		}
	}

	private void initData() {
		doctor_all_tv_null.setText(Html.fromHtml(getString(R.string.msg_doctor_all_list_null)));
		Intent intent = getIntent();
		groupMemberUserIds = intent.getStringArrayListExtra("groupMemberUserIds");
		groupMemberUserIds3 = intent.getStringArrayListExtra("groupMemberUserIds3");
		group_id = intent.getStringExtra("group_id");
		type = intent.getIntExtra("type", 0);
		jsonUtil = new JSONUtil(this);
		// The adapter gets the book_name text with spaces removed, which is still empty at this
		// point.
		adapterDoctorSearch = new AdapterDoctorSearch(this, doctorList, groupMemberUserIds,book_name.getText().toString().replace(" ",""));
		book_listview.setAdapter(adapterDoctorSearch);
		// In assistant mode the hospital, department and name bar is hidden, so only the group's
		// doctors are listed.
		if (type == 1) {// 设置助手
			doctor_all_ll_choose.setVisibility(View.GONE);
			setTitleMy(R.string.group_chat_setting_assistant);
		}
	}

	private void initListener() {
		doctor_all_rl_hospital.setOnClickListener(new View.OnClickListener() {//医院
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityDoctorAllList.this, ActivitySelectProvince.class);
				intent.putExtra("type", "PROVINCE");
				intent.putExtra("title", getText(R.string.hospital));
				intent.putExtra("return", "com.melraro.base.activity.ActivityDoctorAllList");
				startActivityForResult(intent, SELECT_PROVINCE_REQUEST);
				Const.overridePendingTransition(ActivityDoctorAllList.this);
			}
		});

		doctor_all_rl_office.setOnClickListener(new View.OnClickListener() {//科室
			@Override
			public void onClick(View v) {
				// Without a hospital the flat faculty list is used: it is fetched on the first
				// click and shown from the cached offices2 afterwards.
				if (StringUtil.isEmpty(hospitalCode)) {
					if (offices2.size() == 0) {
						flag = "hospitalNullOffice";
						String url = ServiceConstants.BASEURL_V3 + ServiceConstants.GET_HOSPITAL_FACULTY_LIST;
						TimeConsumingTask t = new TimeConsumingTask(ActivityDoctorAllList.this);
						t.execute(url, null, getString(R.string.msg_loading), "GET");
					}else{
						showOffice();
					}

				} else {
					// With a hospital the two-level department tree is fetched on each click and
					// shown in the wheel dialog by doSuccess; when offline the click does nothing.
					if (NetworkUtil.isNetworkAvailable(ActivityDoctorAllList.this)) {
						flag = "office";
						TimeConsumingTask t = new TimeConsumingTask(ActivityDoctorAllList.this);
						t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_HOSPITAL_OFFICE + "?id=" +hospitalCode,null, "正在加载...", "GET");
					}
				}
			}
		});

		doctor_all_rl_name.setOnClickListener(new View.OnClickListener() {//搜素
			@Override
			public void onClick(View v) {
				showConfirmEdit2(R.string.msg_finddoctor_search,
						R.string.msg_finddoctor_search);
			}
		});

		// Clearing the hospital also clears the department codes and the faculty choice.
		doctor_all_iv_hospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				positionDialogListView = -1;
				hospitalCode = "";// 医院code
				pofficeCode = "";
				officeCode = "";
				book_hospital.setText("");
				book_office.setText("");
				doctor_all_iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
				doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				loadData();
			}
		});

		// Clearing the department keeps the hospital but drops both department codes and the
		// faculty choice.
		doctor_all_iv_office.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				positionDialogListView = -1;
				pofficeCode = "";
				officeCode = "";
				book_office.setText("");
				doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				loadData();
			}
		});

		doctor_all_iv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				book_name.setText("");
				doctor_all_iv_name.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				loadData();
			}
		});

		// Pull to refresh starts again from page 1, so doSuccess throws away the collected list.
		book_listview.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}
		});

		// Load more asks for the next page, and doSuccess appends it.
		book_listview.setOnLoadListener(new CustomerListView.OnLoadListener() {
			@Override
			public void onLoad() {
				page += 1;
				loadData();
			}
		});

		book_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The code treats list position 1 as doctorList index 0, so each access
						// shifts position down by one.
						if (!doctorList.get(position - 1).isSelect()) {// 选中
							// seles.size() > 4 rejects the tap when five are already ticked, so
							// assistant mode allows at most five.
							if (type == 1 && seles.size() > 4) {
								showConfirmOnlyOk(R.string.image_dispose_notice2_title,
										R.string.group_chat_setting_assistant_5);
								return;
							}
							// A doctor already in the group cannot be ticked; the loop returns
							// before the row changes.
							for (int i = 0; i < groupMemberUserIds.size(); i++) {
								if (doctorList.get(position - 1).getDoctorId().equals(groupMemberUserIds.get(i))) {
									return;
								}
							}
							String userId = doctorList.get(position - 1).getDoctorId();
							seles.add(userId);
							doctorList.get(position - 1).setSelect(true);

						} else {
							String userId = doctorList.get(position - 1).getDoctorId();
							// remove(Object) is used here, so the id is removed by value and not
							// by index.
							seles.remove(userId);
							doctorList.get(position - 1).setSelect(false);
						}
						adapterDoctorSearch.notifyDataSetChanged();
					}
				});
		doctor_all_bt_null.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}

	/**
	 * Posts the ticked ids with group_id; the reply comes back in doSuccess under the
	 * "onClickSave" tag.
	 */
	@Override
	public void onClickSave(View view) {
		// Type 1 may save an empty selection, which sends an empty administrator_ids; type 0 needs
		// at least one doctor.
		if (seles.size() == 0 && type != 1) {
			showToast(getString(R.string.group_chat_choose_doctor_null));
		} else {
			String url = "";

			String doctor_user_ids = "";
			// Joins the ids with commas, e.g. seles ["7", "9", "12"] gives "7,9,12".
			for (int i = 0; i < seles.size(); i++) {
				if (TextUtils.isEmpty(doctor_user_ids)) {
					doctor_user_ids = seles.get(i);
				} else {
					doctor_user_ids += "," + seles.get(i);
				}
			}
			flag = "onClickSave";
			Map<String, String> params = new HashMap<String, String>();
			params.put("group_id", group_id);

			// group_id is sent each time, but the id parameter's name and the endpoint depend on
			// type.
			if (type == 1) {
				params.put("administrator_ids", doctor_user_ids);
				url = ServiceConstants.BASEURL
						+ ServiceConstants.POST_GROUP_SET_ADMINISTRATORS;

			} else if (type == 0) {
				params.put("doctor_user_ids", doctor_user_ids);
				url = ServiceConstants.BASEURL
						+ ServiceConstants.POST_DOCTOR_GROUP_CHOOSE_DOCTOR;
			}
			LogUtil.v(TAG, "##-->>doctor_user_ids：" + doctor_user_ids);
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(url, params, getString(R.string.msg_save), "POST");
		}
	}

	/**
	 * Handles the wheel dialog buttons; only wheel_yes applies a choice, but any button closes the
	 * dialog.
	 */
	public void onClickWheelButton(View v) {
		switch (v.getId()) {
		case R.id.wheel_yes:
			// A parent department with no children cannot be chosen; the dialog still closes.
			if (offices[wheel_two_a.getCurrentItem()].length == 0) {
				break;
			}
			// The label is parent + "-" + child, e.g. wheel indices 2 and 1 give poffices[2] + "-"
			// + offices[2][1], and the codes come from the same indices in the id arrays.
			// showWheel and updateCities later split this text at "-" to preselect both wheels.
			String parent = poffices[wheel_two_a.getCurrentItem()] + "-"+ offices[wheel_two_a.getCurrentItem()][wheel_two_b.getCurrentItem()];
			pofficeCode = pofficeIds[wheel_two_a.getCurrentItem()];
			officeCode = officeIds[wheel_two_a.getCurrentItem()][wheel_two_b.getCurrentItem()];
			book_office.setText(parent);
			doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
			page = 1;
			loadData();
			break;
		}
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	// 选中检索
	@Override
	protected void doConfirmEditAction(String value) {
		super.doConfirmEditAction(value);
		// The typed value becomes the name filter; loadData and loadData2 strip its spaces and
		// URL-encode it.
		book_name.setText(value);
		doctor_all_iv_name.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
		page = 1;
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new hospital voids any department and faculty choice, so both are reset before the
		// reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PROVINCE_REQUEST:// 选择省
				positionDialogListView = -1;
				hospitalCode = data.getStringExtra("hospitalCode");
				pofficeCode = officeCode = "";
				book_hospital.setText(data.getStringExtra("hospital"));
				book_office.setText("");
				doctor_all_iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
				doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				loadData();
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 接口获得所有医生信息
	 */
	private void loadData() {
		// With no faculty chosen the hospital, department and name query is used; otherwise
		// loadData2 takes over.
		if (positionDialogListView == -1) {
			if (NetworkUtil.isNetworkAvailable(ActivityDoctorAllList.this)) {
				flag = "loadData";
				// Assistant mode ignores every filter and lists only the group's doctors by page.
				if (type == 1) {// 群管理时候获取组内医生
					TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
					t.execute(ServiceConstants.BASEURL
							+ ServiceConstants.GET_GROUP_DOCTOR_LIST
							+ "?group_id=" + group_id
							+ "&page=" + page, null, getString(R.string.msg_loading), "GET");
				} else {
					// Adds the optional filters, e.g. hospital "12", poffice "3", an empty office
					// and the name "Ab C" give "?page=1&hospital=12&poffice=3&realname=AbC".
					String params = "";
					if (StringUtil.isNotEmpty(hospitalCode)) {
						params += "&hospital=" + hospitalCode;
					}
					if (StringUtil.isNotEmpty(pofficeCode)) {
						params += "&poffice=" + pofficeCode;
					}
					if (StringUtil.isNotEmpty(officeCode)) {
						params += "&office=" + officeCode;
					}
					String name = book_name.getText().toString().replace(" ","");// 姓名

					if (!TextUtils.isEmpty(name)) {
						params += "&realname=" + encodeParam(name);
					}
					TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
					t.execute(ServiceConstants.BASEURL
							+ ServiceConstants.GET_DOCTOR_PAGINATOR + "?page="
							+ page + params, null, getString(R.string.msg_loading), "GET");
				}

				// Cleared after the first request is issued, whichever query it used.
				isFirstOpen = false;
			} else {
				// Offline: undo the load-more step so the next try asks for the same page, and
				// stop the refresh indicator.
				if (page > 1) {
					page -= 1;
				}
				book_listview.onRefreshComplete();
			}
		}else{
			loadData2();
		}
	}

	/**
	 * Queries doctors in the faculty at positionDialogListView in offices2, plus the name filter,
	 * against the v3 base URL; it relies on the index not being -1.
	 */
	private void loadData2(){
		if (NetworkUtil.isNetworkAvailable(ActivityDoctorAllList.this)) {
			flag = "loadData";
			String params = "";
			String name = book_name.getText().toString().replace(" ","");// 姓名
			if (!TextUtils.isEmpty(name)) {
				params += "&realname=" + encodeParam(name);
			}
			String faculty_id = offices2.get(positionDialogListView).get("B");
			if (!TextUtils.isEmpty(faculty_id)) {
				params += "&faculty_id=" + faculty_id;
			}
			String urlString = ServiceConstants.BASEURL_V3
					+ ServiceConstants.GET_DOCTOR_BY_FACULTY_ID + "?page=" + page+ params;
			TimeConsumingTask t = new TimeConsumingTask(this, isFirstOpen);
			t.execute(urlString, null, getString(R.string.msg_loading), "GET");

			isFirstOpen = false;
		} else {
			if (page > 1) {
				page -= 1;
			}
			book_listview.onRefreshComplete();
		}
	}

	/**
	 * Encodes the value as UTF-8 for a query string; if that encoding is reported as unsupported,
	 * the raw value is returned.
	 */
	private String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 返回成功数据
	 */
	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		// The refresh indicator is stopped first, whatever request this reply belongs to.
		book_listview.onRefreshComplete();
		if (!TextUtils.isEmpty(obj.toString())) {
			if (flag.equals("loadData")) {
				LogUtil.v(TAG, "##-->>分页获取医生信息：" + obj.toString());
				JSONObject data = (JSONObject) obj;
				try {
					// This local page is the one the server reports and shadows the field; it
					// alone decides whether the list is reset.
					int page = data.getInt("page");
					int total = data.getInt("total");
					JSONArray jsonArray = data.getJSONArray("list");

					// Page 1 starts a fresh list: the collected contacts and ticks are dropped and
					// the ticks from groupMemberUserIds3 are restored, so manual ticks do not
					// survive a refresh or a filter change.
					if (page == 1) {
						contactList.clear();
						seles.clear();
						if(groupMemberUserIds3!=null && groupMemberUserIds3.size()>0){
							seles.addAll(groupMemberUserIds3);
						}
					}

					if (jsonArray.length() > 0) {
						// UserInfoManager.clearTable is called for each page that has entries,
						// before that page's contacts are parsed and appended.
						UserInfoManager.clearTable(ActivityDoctorAllList.this);
						for (int i = 0; i < jsonArray.length(); i++) {
							Contact contact = jsonUtil.JSONToContact(jsonArray.getJSONObject(i));
							contactList.add(contact);
						}

					}

					// The footer stays while more remain, e.g. total 45 after two pages of 20
					// gives 45 > 40, so it is shown.
					if (total > contactList.size()) {
						book_listview.setFooterVisibility(View.VISIBLE);
					} else {
						book_listview.setFooterVisibility(View.GONE);
					}

					// doctorList is rebuilt from all collected contacts each time, and a row is
					// ticked when its id is in seles.
					doctorList.clear();
					for (int j = 0; j < contactList.size(); j++) {
						Doctor doctor = new Doctor();
						doctor.setDoctorId(contactList.get(j).getUserId());
						doctor.setHospital(contactList.get(j).getHospital());
						doctor.setImage(contactList.get(j).getImage());
						doctor.setUserName(contactList.get(j).getUserName());
						if (seles.contains(contactList.get(j).getUserId())) {
							doctor.setSelect(true);
						}

						doctorList.add(doctor);
					}
					adapterDoctorSearch.notifyDataSetChanged();
					// With no contacts the list is hidden and the empty panel with its share
					// button is shown.
					if (contactList.size()==0) {
						book_listview.setVisibility(View.GONE);
						doctor_all_rl_null.setVisibility(View.VISIBLE);
					}else{
						book_listview.setVisibility(View.VISIBLE);
						doctor_all_rl_null.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (flag.equals("office")) {//科室
				if (obj != null) {
					JSONObject jsonObject = (JSONObject) obj;
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("offices");
						if (jsonArray.length() > 0) {
							// The four arrays are parallel: poffices[i] and pofficeIds[i] describe
							// a parent department, and offices[i] and officeIds[i] hold its
							// children in the same order. They are replaced by every response; an
							// empty department list clears them.
							poffices = new String[jsonArray.length()];
							pofficeIds = new String[jsonArray.length()];
							offices = new String[jsonArray.length()][];
							officeIds = new String[jsonArray.length()][];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								poffices[i] = jsonObject2.getString("title");
								pofficeIds[i] = jsonObject2.getString("id");
								JSONArray jsonArray2 = jsonObject2.getJSONArray("children");
								String[] child = new String[jsonArray2.length()];
								String[] childId = new String[jsonArray2.length()];
								for (int j = 0; j < jsonArray2.length(); j++) {
									child[j] = jsonArray2.getJSONObject(j).getString("title");
									childId[j] = jsonArray2.getJSONObject(j).getString("id");
								}
								offices[i] = child;
								officeIds[i] = childId;
							}
						} else {
							poffices = new String[0];
							pofficeIds = new String[0];
							offices = new String[0][0];
							officeIds = new String[0][0];
						}
					} catch (JSONException e) {
						e.printStackTrace();
						poffices = new String[0];
						pofficeIds = new String[0];
						offices = new String[0][0];
						officeIds = new String[0][0];
					}
					// The wheel opens only when at least one parent department was parsed;
					// otherwise the click shows nothing.
					if (offices.length != 0) {
						showWheel(null, null, poffices);
					}
				}
			} else if (flag.equals("onClickSave")) {// 点击保存
				if (obj != null) {
					if (!TextUtils.isEmpty(obj.toString())) {
						LogUtil.e("FindDoctor", "##-->>保存结果：" + obj.toString());
					}
				}
				// After a save it shows a toast for the type, returns RESULT_OK to the caller and
				// calls onClickTopBack to leave.
				if (type == 1) {
					showToast(getString(R.string.group_chat_setting_assistant_ok));
				} else if (type == 0) {
					showToast(getString(R.string.group_chat_setting_choose_ok));
				}

				Intent intent = new Intent(ActivityDoctorAllList.this,ActivityGroupChatSetting.class);
				setResult(RESULT_OK, intent);
				onClickTopBack(null);
			} else if(flag.equals("hospitalNullOffice")){//获取科室返回
				if (obj != null) {
					// Any exception in this block is caught and ignored, and the dialog is then
					// not opened.
					try {
						if (!TextUtils.isEmpty(obj.toString())) {
							LogUtil.v(TAG, "##-->>Hospital null office:"+ obj.toString());
							// This reply is a JSON array, unlike the other replies, which are
							// objects.
							JSONArray jsonArray = (JSONArray) obj;
							// Keeps the id of the faculty chosen now, so the rebuilt list marks
							// the same entry with "C" = "1".
							String id = "";
							if(positionDialogListView != -1 && offices2.size()!=0){
								id = offices2.get(positionDialogListView).get("B");
							}
							offices2.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("A", jsonObject2.getString("title"));
								String id2 = jsonObject2.getString("id");
								map.put("B", id2);
								if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id2)){
									if(id.equals(id2)){
										map.put("C", "1");
									}
								}
								offices2.add(map);
							}
							showOffice();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	/**
	 * Only a failed page load steps page back, e.g. page 3 failing sets it to 2, so the next
	 * load-more asks for 3 again.
	 */
	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		if ("loadData".equals(flag) && page > 1) {
			page -= 1;
		}
		book_listview.onRefreshComplete();
	}
	/**
	 * Same rollback and indicator stop as doFailed, for errors.
	 */
	@Override
	protected void doError() {
		super.doError();
		if ("loadData".equals(flag) && page > 1) {
			page -= 1;
		}
		book_listview.onRefreshComplete();
	}

	/**
	 * Builds the faculty dialog once and reuses it; later calls only rebind offices2 and the item
	 * listener.
	 */
	private void showOffice() {
		if (dialogOffice == null) {
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_listview, null);
			dialogListView = (ListView) dialogView.findViewById(R.id.dialog_listview);
			dialogOffice = new Dialog(ActivityDoctorAllList.this,
					R.style.DialogLoading);
			dialogOffice.setContentView(dialogView);
			dialogOffice.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The menu key closes the dialog; returning false leaves every key, back
					// included, to its default handling.
					if (keyCode == KeyEvent.KEYCODE_MENU)
						dialog.dismiss();
					return false;
				}
			});
			Window window = dialogOffice.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ScreenUtil.getWidth(this);
			// The division runs first: a 1920-pixel screen gives 1920 / 3 * 2 = 1280.
			lp.height = ScreenUtil.getHeight(this) / 3 * 2;
			window.setAttributes(lp);
		}

		if(adapterDialogListView == null){
			adapterDialogListView = new AdapterDialogListView(ActivityDoctorAllList.this,offices2);
			dialogListView.setAdapter(adapterDialogListView);
		}else{
			adapterDialogListView.setData(offices2);
		}

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Every entry is reset to "0" first, so only the tapped one carries "C" = "1".
				for (Map<String, String> office : offices2) {
					office.put("C", "0");
				}
				positionDialogListView = position;
				offices2.get(positionDialogListView).put("C", "1");
				adapterDialogListView.setData(offices2);

				String title = offices2.get(position).get("A");
				if(!TextUtils.isEmpty(title)){
					LogUtil.v(TAG, "##-->>点击了："+title);
					book_office.setText(title);
					doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
				}
				// positionDialogListView is now set, so loadData goes on to loadData2.
				page = 1;
				loadData();
				dialogOffice.dismiss();
			}
		});
		dialogOffice.show();
	}

	/**
	 * Shows one wheel for priceList or parentDepartOne, or two linked wheels for parentDepartTwo,
	 * checked in that order; this file only uses the two-wheel form, with children taken from
	 * offices. The view, its listeners and the dialog are built on the first call and reused.
	 */
	public  void showWheel(List<Map<String, String>> priceList,String[] parentDepartOne, String[] parentDepartTwo) {
		if (sigleWheelView == null) {
			sigleWheelView = getLayoutInflater().inflate(R.layout.wheel_sigle_new, null);

			wheel_one = (RelativeLayout) sigleWheelView.findViewById(R.id.wheel_one);
			wheelView = (WheelView) sigleWheelView.findViewById(R.id.wheel);
			wheel_two = (LinearLayout) sigleWheelView.findViewById(R.id.wheel_two);
			wheel_two_a = (WheelView) sigleWheelView.findViewById(R.id.wheel_two_a);
			wheel_two_b = (WheelView) sigleWheelView.findViewById(R.id.wheel_two_b);


			wheelView.setVisibleItems(5);
			wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
			wheelView.setWheelForeground(R.drawable.wheel_val_holo);
			wheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);

			//两级联动
			wheel_two_a.setVisibleItems(5);
			wheel_two_a.setWheelBackground(R.drawable.wheel_bg_holo);
			wheel_two_a.setWheelForeground(R.drawable.wheel_val_holo);
			wheel_two_a.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
			wheel_two_b.setVisibleItems(5); 
			wheel_two_b.setWheelBackground(R.drawable.wheel_bg_holo);
			wheel_two_b.setWheelForeground(R.drawable.wheel_val_holo);
			wheel_two_b.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
			wheel_two_a.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!scrolling) {
						// Refills the child wheel for the new parent unless a drag is in progress.
						updateCities(wheel_two_b, offices, newValue);
					}
				}
			});

			wheel_two_a.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					updateCities(wheel_two_b, offices, wheel_two_a.getCurrentItem());
				}
			});
		}


		// Puts the single wheel back at its first entry before the mode is chosen.
		wheelView.setCurrentItem(0);
		if (priceList != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheel_two.setVisibility(View.GONE);
			wheelView.setViewAdapter(new PriceAdapter(this, priceList));
		} else if (parentDepartOne != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheel_two.setVisibility(View.GONE);
			wheelView.setViewAdapter(new ParentAdapter(this, parentDepartOne));
			// Preselects the entry equal to titleTextView's text; if several match, the last one
			// wins.
			if(StringUtil.isNotEmpty(titleTextView.getText().toString())){
				String titleStr = titleTextView.getText().toString();
				int i = 0;
				for (String c : parentDepartOne) {
					if (titleStr.equals(c)) {
						wheelView.setCurrentItem(i);
					}
					i++;
				}
			}
		} else if (parentDepartTwo != null) {
			wheel_one.setVisibility(View.GONE);
			wheel_two.setVisibility(View.VISIBLE);
			wheel_two_a.setViewAdapter(new ParentAdapter(this, parentDepartTwo));
			wheel_two_a.setCurrentItem(0);
			// Preselects the parent whose title equals the text before "-" in book_office, e.g.
			// "Surgery-Orthopedics" selects "Surgery".
			if(StringUtil.isNotEmpty(book_office.getText().toString())){
				String department = book_office.getText().toString().split("-")[0];
				int i = 0;
				for (String c : parentDepartTwo) {
					if (department.equals(c)) {
						wheel_two_a.setCurrentItem(i);
					}
					i++;
				}
			}
			// The child wheel is filled only after the parent's position is final.
			updateCities(wheel_two_b,offices,wheel_two_a.getCurrentItem());
		}

		if (menuDialog == null) {
			menuDialog = new Dialog(this, R.style.DialogLoading);
			menuDialog.setContentView(sigleWheelView);
			menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU)
						dialog.dismiss();
					return false;
				}
			});
			Window window = menuDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width is five sixths of the screen, divided first, e.g. 1080 / 6 * 5 = 900.
			lp.width = ScreenUtil.getWidth(this) / 6 * 5;
			window.setAttributes(lp);
		}
		menuDialog.show();
	}

	/**
	 * Fills the child wheel with cities[index]; with a label in book_office it selects the child
	 * equal to the text after "-", else the first item. index must be a valid row of cities.
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setItemResource(R.layout.wheel_layout);
		adapter.setItemTextResource(R.id.wheel_name);
		city.setViewAdapter(adapter);
		if(StringUtil.isNotEmpty(book_office.getText().toString())){
			String department = book_office.getText().toString().split("-")[1];
			int i = 0;
			for (String c : cities[index]) {
				if (department.equals(c)) {
					city.setCurrentItem(i);
				}
				i++;
			}
		}else{
			city.setCurrentItem(0);
		}
	}

	/**
	 * Wheel adapter over maps that shows each map's "title" value in the wheel_layout item view.
	 */
	private class PriceAdapter extends AbstractWheelTextAdapter {
		private List<Map<String, String>> priceList;

		protected PriceAdapter(Context context, List<Map<String, String>> priceList) {
			super(context, R.layout.wheel_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_name);
			this.priceList = priceList;
		}

		/**
		 * Only hands the call on to the base adapter.
		 */
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return priceList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return priceList.get(index).get("title");
		}
	}


	/**
	 * Wheel adapter over a plain string array, shown the same way as PriceAdapter.
	 */
	private class ParentAdapter extends AbstractWheelTextAdapter {
		private String[] parent;

		protected ParentAdapter(Context context, String[] parent) {
			super(context, R.layout.wheel_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_name);
			this.parent = parent;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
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

	/**
	 * Builds the share sheet: the message text and the image file name depend on isDoctor, and the
	 * download link is added after the text on a new line.
	 */
	private void showShare() {
		String pathString = UtilsSDCard.getExternalFilesDirDocuments(this);
		String url = "http://app-download.example/download";
		int ico = 0;
		String text = "";
		if(isDoctor()){
			ico = R.drawable.icon_doctor;
			text = getString(R.string.recommended_doctor);
			pathString +="doctor.png";
		}else{
			ico = R.drawable.icon_patient;
			text = getString(R.string.recommended_patients);
			pathString +="patients.png";
		}
		text += "\n" + url;
		// ShareSDK is started before the OnekeyShare sheet is set up.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(ico, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setUrl(url);
		oks.setImagePath(pathString);

		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_copy);

		String label = getResources().getString(R.string.copy);
		final String textFinal = text;
		// Extra copy button that puts the share text on the clipboard as plain text.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) ActivityDoctorAllList.this.getSystemService(Context.CLIPBOARD_SERVICE); // 剪贴板
				ClipData clipData = ClipData.newPlainText("copy", textFinal);
				clip.setPrimaryClip(clipData); // 设置剪贴板

				showToast(ActivityDoctorAllList.this.getString(R.string.copy_successful));
			}
		};

		oks.setCustomerLogo(logo, logo, label, listener);

		oks.setDialogMode();
		oks.setSilent(false);
		// Adjusts content per platform: one uses the whole text as its title, the other drops the
		// image.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {   // 按平台调整分享内容
				if("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle(textFinal);
				}else if("ShortMessage".equals(platform.getName())) {
					paramsToShare.setImagePath(null);
				}
			}
		});

		// Outcomes come back through the PlatformActionListener methods below.
		oks.setCallback(this);
		// 显示快捷分享列表
		oks.show(this);

	}
	/**
	 * Each share outcome only shows a toast.
	 */
	@Override
	public void onCancel(Platform platform, int i) {
		showToast(getString(R.string.SHARE_CANCEL));
	}
	@Override
	public void onComplete(Platform platform, int i,
						   HashMap<String, Object> hashMap) {
		showToast(getString(R.string.SHARE_SUCCESS));
	}
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		showToast(getString(R.string.SHARE_ERROR));
	}
}
