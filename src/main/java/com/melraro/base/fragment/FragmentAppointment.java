/*
 * Shows a paged list of doctors that can be filtered by hospital, by department and by a typed
 * name. Each filter change resets page to 1 and calls loadData, which builds a query URL and sends
 * it through NetGetPost with a Handler from handlerFor. doSuccess then reads the reply according
 * to flag: it fills the shared contactList, or it loads department data and opens a picker. With a
 * hospital chosen, departments come from that hospital's tree and are picked on two linked wheels.
 * Without one, a flat faculty list is shown in a dialog, and picking from it makes loadData
 * delegate to loadData2. The host activity must be ActivityMain, because several listeners cast to
 * it.
 */
package com.melraro.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.melraro.base.R;
import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.adapter.AdapterDialogListView;
import com.melraro.base.adapter.AdapterDoctorListItem;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.UserInfoManager;
import com.melraro.base.model.Contact;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.widgets.CustomerListView;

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

public class FragmentAppointment extends  Fragment {
	private static final String TAG = FragmentAppointment.class.getName();

	/**
	 * Set in onCreate from getActivity. It serves as the Context for every dialog, inflater and
	 * request, and the listeners cast it to ActivityMain.
	 */
	private Activity                   activity;
	private UtilsDialog                utilsDialog;
	private JSONUtil                   jsonUtil;

	private RelativeLayout         doctor_all_rl_hospital;
	private RelativeLayout         doctor_all_rl_office;
	private RelativeLayout         doctor_all_rl_name;
	private RelativeLayout         doctor_all_rl_null;
	private TextView               book_hospital;
	private TextView               book_office;
	private TextView               book_name;
	private TextView               doctor_all_tv_null;
	/**
	 * Each icon is also a clear button for its filter. It shows doctor_all_close while the filter
	 * is set and doctor_all_unfold after it is cleared.
	 */
	private ImageView              doctor_all_iv_hospital;
	private ImageView              doctor_all_iv_office;
	private ImageView              doctor_all_iv_name;
	private Button                 doctor_all_bt_null;
	private CustomerListView       book_listview;

	//滚动轮
	private WheelView wheelView;                //滑轮
	private Dialog menuDialog;                  //弹出选择菜单
	// 单列选择
	private RelativeLayout wheel_one;
	// 选择科室
	private LinearLayout wheel_two;
	private WheelView wheel_two_a;
	private WheelView wheel_two_b;

	private View sigleWheelView;  //滑轮View

	/**
	 * List dialog used only for the flat department list, when no hospital is chosen. It is built
	 * lazily in showOffice and reused.
	 */
	private ListView    dialogListView;
	private Dialog      dialogOffice;
	private AdapterDialogListView    adapterDialogListView;

	/**
	 * Each map holds "A" for the title, "B" for the id and "C" for the highlight ("1" for the
	 * chosen row, otherwise "0"). It is filled only by the hospitalNullOffice reply.
	 */
	private List<Map<String, String>> offices2 = new ArrayList<Map<String, String>>();
	/**
	 * Parallel tables for the two-wheel picker. offices[i][j] and officeIds[i][j] are the child
	 * titles and ids under parent i, whose title and id are poffices[i] and pofficeIds[i]. For
	 * example, two parents, the first with three children, give offices.length 2 and
	 * offices[0].length 3.
	 */
	private String [][] offices = new String[][]{};
	private String [][] officeIds = new String[][]{};
	private String [] poffices = new String[]{};
	private String [] pofficeIds = new String[]{};

	/**
	 * A value of -1 means no flat-list department is chosen and loadData uses the paginator
	 * endpoint. Any other value indexes offices2 and sends loadData to loadData2, so every clear
	 * path resets it to -1.
	 */
	private int       positionDialogListView = -1;  //记录选中的位置
	private String    pofficeCode;          //上级科室编号
	private String    officeCode;           //科室编号

	private String    hospitalCode;         //医院编号

	/**
	 * Names the request whose reply is being parsed. handlerFor sets it from the request when the
	 * reply arrives, so "loadData", "office" and "hospitalNullOffice" each match their reply shape.
	 */
	private String    flag;                 //标志位
	/**
	 * Static, so every instance of this fragment shares one list. The doctor adapter holds this
	 * same list, so it is changed in place and then notifyDataSetChanged is called.
	 */
	private static List<Contact>       contactList = new ArrayList<Contact>();//联系人信息

	/**
	 * Chooses what doConfirmDialogOn does. Only "inputName" is ever set in this class.
	 */
	private    String         flagDialog;                 //标志位

	private AdapterDoctorListItem adapterDoctorListItem = null;

	private int 	  page = 1;                                 //页号
	/**
	 * Passed to NetGetPost with the first loadData request only, and cleared right after that
	 * request is sent.
	 */
	private boolean   isFirstOpen = true;                       //第1次打开
	/**
	 * True while the parent wheel is being dragged. During that time onChanged skips rebuilding
	 * the child wheel, and onScrollingFinished rebuilds it once.
	 */
	private boolean   scrolling = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.v(TAG, "onCreate();");
		activity = getActivity();
		utilsDialog = new UtilsDialog(activity);
		jsonUtil = new JSONUtil(activity);
	}

	/**
	 * initView must run first, since initData and initListener use the views it finds. loadData
	 * then fetches page 1 with no filters.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtil.v(TAG, "onCreateView();");
		View view = inflater.inflate(R.layout.activity_doctor_all_list, null);
		initView(view);
		initData();
		initListener();

		loadData();
		return view;
	}

	//初始化控件
	private void initView(View view) {
		doctor_all_rl_hospital        = (RelativeLayout)view.findViewById(R.id.doctor_all_rl_hospital);
		doctor_all_rl_office          = (RelativeLayout)view.findViewById(R.id.doctor_all_rl_office);
		doctor_all_rl_name            = (RelativeLayout)view.findViewById(R.id.doctor_all_rl_name);
		doctor_all_rl_null            = (RelativeLayout)view.findViewById(R.id.doctor_all_rl_null);
		book_hospital                 = (TextView)view.findViewById(R.id.book_hospital);
		book_office                   = (TextView)view.findViewById(R.id.book_office);
		book_name                     = (TextView)view.findViewById(R.id.book_name);
		doctor_all_tv_null            = (TextView)view.findViewById(R.id.doctor_all_tv_null);
		doctor_all_iv_hospital        = (ImageView)view.findViewById(R.id.doctor_all_iv_hospital);
		doctor_all_iv_office          = (ImageView)view.findViewById(R.id.doctor_all_iv_office);
		doctor_all_iv_name            = (ImageView)view.findViewById(R.id.doctor_all_iv_name);
		book_listview                 = (CustomerListView)view.findViewById(R.id.book_listview);
		doctor_all_bt_null            = (Button)view.findViewById(R.id.doctor_all_bt_null);
	}

	//初始化数据
	private void initData() {
		doctor_all_bt_null.setVisibility(View.GONE);
		doctor_all_tv_null.setText(getString(R.string.msg_finddoctor_search_null));

		adapterDoctorListItem = new AdapterDoctorListItem(activity,contactList,false);
		book_listview.setAdapter(adapterDoctorListItem);
	}

	//初始化监听
	private void initListener() {
		// Starts the hospital picker through the host activity with request code 3, so the result
		// is delivered to the activity and not to this fragment.
		doctor_all_rl_hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivitySelectProvince.class);
				intent.putExtra("type","PROVINCE");
				intent.putExtra("title",getText(R.string.hospital));
				((ActivityMain)activity).startActivityForResult( intent, 3);
				Const.overridePendingTransition(activity);
			}
		});

		doctor_all_rl_office.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no hospital chosen, the flat faculty list is fetched only once and the
				// cached offices2 is reused on later taps. With a hospital chosen, that hospital's
				// department tree is requested on every tap, and only when the network is
				// available.
				if (TextUtils.isEmpty(hospitalCode)) {
					if (offices2.size() == 0) {
						flag = "hospitalNullOffice";
						String urlString = ServiceConstants.BASEURL_V3 + ServiceConstants.GET_HOSPITAL_FACULTY_LIST;
						// handlerFor fixes the request name in the reply's Handler, so the reply
						// is parsed by its own shape even if flag changed in the meantime.
						NetGetPost impl = new NetGetPost(activity, handlerFor("hospitalNullOffice"));
						impl.execute(urlString, null, activity.getString(R.string.msg_loading), "GET");
					} else {
						showOffice();
					}
				} else {
					if (NetworkUtil.isNetworkAvailable(activity)) {
						flag = "office";

						String urlString = ServiceConstants.BASEURL + ServiceConstants.GET_HOSPITAL_OFFICE + "?id="
								+ hospitalCode;
						NetGetPost impl = new NetGetPost(activity, handlerFor("office"));
						impl.execute(urlString, null, activity.getString(R.string.msg_loading), "GET");
					}
				}
			}
		});

		doctor_all_rl_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the dialog opens, so the confirm handler knows to read the typed
				// name.
				flagDialog = "inputName";
				utilsDialog.showConfirmEdit(getString(R.string.msg_finddoctor_search),getString(R.string.msg_finddoctor_search), "", doConfirmDialogOn, doConfirmDialogOff);
			}
		});



		// Clearing the hospital also clears the department, since the department codes belong to
		// that hospital. It resets the list position so loadData goes back to the paginator
		// endpoint.
		doctor_all_iv_hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				positionDialogListView = -1;

				hospitalCode = "";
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

		// Clears only the department. The hospital code stays, so the reload still filters by
		// hospital.
		doctor_all_iv_office.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
			public void onClick(View v) {
				book_name.setText("");
				doctor_all_iv_name.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));

				page = 1;
				loadData();
			}
		});

		// Pull-to-refresh always restarts at page 1, and doSuccess clears the list when the
		// reply's page is 1.
		book_listview.setOnRefreshListener(new CustomerListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				page = 1;
				loadData();
			}
		});

		// Load-more asks for the next page. If there is no network or the request fails, loadData
		// or the Handler steps page back.
		book_listview.setOnLoadListener(new CustomerListView.OnLoadListener() {

			@Override
			public void onLoad() {
				page++;
				loadData();
			}
		});

		// Attached to all three filter labels. Any text change on them, including the clears and
		// selections elsewhere in this class, also resets to page 1, reloads the list and updates
		// the host through upViewShow.
		TextWatcher addBookWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				page = 1;
				loadData();
				upViewShow();
			}
		};

		book_hospital.addTextChangedListener(addBookWatcher);
		book_office.addTextChangedListener(addBookWatcher);
		book_name.addTextChangedListener(addBookWatcher);
	}

	/**
	 * Public, so it can run before onCreateView. The null checks cover that case, and isVisible
	 * keeps a hidden fragment from changing the host. The host's control is shown only while at
	 * least one label has text.
	 */
	public void upViewShow(){
		if (null!=book_hospital && null!=book_office && null!=book_name && isVisible()) {
			if (TextUtils.isEmpty(book_hospital.getText().toString())
					&& TextUtils.isEmpty(book_office.getText().toString())
					&& TextUtils.isEmpty(book_name.getText().toString())
					) {
				((ActivityMain)activity).setAllVisibility(View.GONE);
			} else {
				((ActivityMain)activity).setAllVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the "hospitalCode" and "hospital" extras. It drops any department, because department
	 * codes belong to the previous hospital.
	 */
	public void upDataView(Intent data){
		LogUtil.v(TAG, "##-->>upDataView();");
		hospitalCode = data.getStringExtra("hospitalCode");
		pofficeCode = officeCode = "";
		book_hospital.setText(data.getStringExtra("hospital"));
		book_office.setText("");

		positionDialogListView = -1;

		doctor_all_iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
		doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));

		page = 1;

		loadData();
	}


	//滑轮确定按钮监听
	public void onClickWheelButton(View v)
	{
		int btn_id = v.getId();
		if (btn_id == R.id.wheel_yes && this.offices[wheel_two_a.getCurrentItem()].length > 0) {
			String offices = poffices[wheel_two_a.getCurrentItem()] + "-"+ this.offices[wheel_two_a.getCurrentItem()][wheel_two_b.getCurrentItem()];

			pofficeCode = pofficeIds[wheel_two_a.getCurrentItem()];
			officeCode =  officeIds[wheel_two_a.getCurrentItem()][wheel_two_b.getCurrentItem()];

			book_office.setText(offices);
			doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
			page = 1;
			loadData();
		}

		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}


	/**
	 * Public reset of all three filters and the icons, followed by a reload of page 1.
	 */
	public void doAction() {
		positionDialogListView = -1;

		hospitalCode = "";
		pofficeCode = "";
		officeCode = "";

		book_hospital.setText("");
		book_office.setText("");
		book_name.setText("");

		doctor_all_iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
		doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
		doctor_all_iv_name.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));

		page = 1;

		loadData();
	}

	//加载医生列表
	private void loadData() {

		// The choice of endpoint depends only on whether a flat-list department is selected.
		if (positionDialogListView == -1) {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				flag = "loadData";

				// Every parameter starts with "&" because "?page=" always comes first. For
				// example, page 2, hospital "h1" and name "a b" give
				// "?page=2&hospital=h1&realname=ab", since spaces are removed and the rest is
				// passed through Uri.encode.
				String str = "";
				if (StringUtil.isNotEmpty(hospitalCode)) {
					str = str + "&hospital=" + hospitalCode;
				}

				if (StringUtil.isNotEmpty(pofficeCode)) {
					str = str + "&poffice=" + pofficeCode;
				}

				if (StringUtil.isNotEmpty(officeCode)) {
					str = str + "&office=" + officeCode;
				}

				String name = book_name.getText().toString().replace(" ", "");
				if (!TextUtils.isEmpty(name)) {
					str = str + "&realname=" + Uri.encode(name);
				}

				String urlString = ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_PAGINATOR + "?page="+ page + str;
				NetGetPost impl = new NetGetPost(activity, isFirstOpen,handlerFor("loadData"));
				impl.execute(urlString, null, activity.getString(R.string.msg_loading), "GET");
				// Cleared only here, so only the first paginator request gets the true value.
				isFirstOpen = false;
			} else {
				// Without a network, this undoes the page++ from onLoad so the next load-more asks
				// for the same page. It also ends the refresh indicator.
				if (page > 1) {
					page--;
				}
				book_listview.onRefreshComplete();
			}
		} else {
			loadData2();
		}
	}

	/**
	 * Flat-list path. It ignores the hospital and office codes and filters by the "B" id of the
	 * selected offices2 entry, sent as faculty_id, plus the name. It relies on
	 * positionDialogListView being a valid index into offices2.
	 */
	private void loadData2() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			flag = "loadData";

			String str = "";

			String name = book_name.getText().toString().replace(" ", "");
			if (!TextUtils.isEmpty(name)) {
				str = str + "&realname=" + Uri.encode(name);
			}

			String key = offices2.get(positionDialogListView).get("B");
			if (!TextUtils.isEmpty(key)) {
				str = str + "&faculty_id=" + key;
			}

			String urlString = ServiceConstants.BASEURL_V3 + ServiceConstants.GET_DOCTOR_BY_FACULTY_ID + "?page="+ page + str;
			NetGetPost impl = new NetGetPost(activity, isFirstOpen,handlerFor("loadData"));
			impl.execute(urlString, null, activity.getString(R.string.msg_loading), "GET");
		} else {
			if (page > 1) {
				page--;
			}
			book_listview.onRefreshComplete();
		}
	}

	/**
	 * Each request gets its own Handler. Any reply ends the refresh indicator. A what of 1 is
	 * treated as success with the parsed reply in obj; otherwise a failed list load steps page
	 * back so the same page can be asked for again.
	 */
	private Handler handlerFor(final String requestFlag) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				book_listview.onRefreshComplete();
				if (msg.what == 1) {
					flag = requestFlag;
					doSuccess(msg.obj);
				} else if ("loadData".equals(requestFlag) && page > 1) {
					page--;
				}
			}
		};
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void doSuccess(Object obj) {
		if (!TextUtils.isEmpty(obj.toString())) {
			if (flag.equals("loadData")) {//分页
				LogUtil.v(TAG, "##-->>分页获取医生信息：" + obj.toString());
				JSONObject object = (JSONObject) obj;
				try {
					// getInt throws when a key is missing, so a reply without page, size or total
					// jumps to the catch and leaves the list unchanged.
					int pageIndex = object.getInt("page");
					object.getInt("size");
					int total = object.getInt("total");

					JSONArray array = object.getJSONArray("list");
					// Page 1 replaces the list and later pages append to it, so refresh and
					// load-more share this code.
					if (pageIndex == 1) {
						contactList.clear();
					}

					if (array.length() > 0) {
						UserInfoManager.clearTable(activity);
						for (int i = 0; i < array.length(); i++) {
							Contact user = jsonUtil.JSONToContact(array.getJSONObject(i));
							contactList.add(user);
						}
					}

					// For example, total 25 with two pages of 10 loaded gives size 20, so the
					// footer stays visible. After the third page, size 25 hides it.
					if (total > contactList.size()) {
						book_listview.setFooterVisibility(View.VISIBLE);
					} else {
						book_listview.setFooterVisibility(View.GONE);
					}

					adapterDoctorListItem.notifyDataSetChanged();

					// Shows the empty-result row when the filtered list has no doctors.
					if (contactList.size() == 0) {
						doctor_all_rl_null.setVisibility(View.VISIBLE);
					} else {
						doctor_all_rl_null.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (flag.equals("office")) {//基本科室
				JSONObject object = null;
				if (obj != null) {
					object = (JSONObject) obj;
					// Emptied before parsing, so the old hospital's departments never stay behind.
					// The catch empties them again after a partial parse.
					poffices = pofficeIds = new String[]{};
					offices = officeIds = new String[][]{};
					try {
						JSONArray array = object.getJSONArray("offices");
						// The arrays are rebuilt only for a non-empty list; an empty response
						// leaves them empty.
						if (array.length() > 0) {//科室联动
							poffices = new String[array.length()];
							pofficeIds = new String[array.length()];

							offices = new String[array.length()][];
							officeIds = new String[array.length()][];

							for (int i = 0; i < array.length(); i++) {
								// Reuses object for each parent entry. Each parent's "children"
								// becomes one row of offices and officeIds.
								object = array.getJSONObject(i);

								poffices[i] = object.getString("title");
								pofficeIds[i] = object.getString("id");

								JSONArray array2 = object.getJSONArray("children");
								String[] office = new String[array2.length()];
								String[] officeId = new String[array2.length()];
								for (int j = 0; j < array2.length(); j++) {
									office[j] = array2.getJSONObject(j).getString("title");
									officeId[j] = array2.getJSONObject(j).getString("id");
								}

								offices[i] = office;
								officeIds[i] = officeId;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						poffices = pofficeIds = new String[]{};
						offices = officeIds = new String[][]{};
					}

					// The picker opens only when at least one parent exists. Passing poffices as
					// the third argument selects the two-wheel mode of showWheel.
					if (offices.length != 0) {
						showWheel(null, null, poffices);
					}
				}
			} else if (flag.equals("hospitalNullOffice")) {//无医院->基本科室
				try {
					if (!TextUtils.isEmpty(obj.toString())) {
						LogUtil.v(TAG, "##-->>Hospital null office:" + obj.toString());
						JSONArray array = (JSONArray) obj;
						// Keeps the id of the previously chosen row so the rebuilt entry with the
						// same id gets "C" set to "1". showOffice then rewrites every "C" from
						// positionDialogListView.
						String key = "";
						if (positionDialogListView != -1 && offices2.size() != 0) {
							key = offices2.get(positionDialogListView).get("B");
						}
						// Cleared and refilled in place, because the dialog adapter and loadData2
						// read this same list.
						offices2.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("A", object.getString("title"));

							String key2 = object.getString("id");
							map.put("B", key2);
							if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key2)) {
								if (key.equals(key2)) {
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.v(TAG, "onActivityCreated();");
	}

	//Activity是否可见
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.v(TAG, "onStart();");
	}

	//Activity是否于前台
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.v(TAG, "onResume();");
		// Brings the host's control up to date each time the fragment resumes.
		upViewShow();
	}


	//activity失去焦点
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.v(TAG, "onPause();");
	}

	//Activity不可见了
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.v(TAG, "onStop();");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.v(TAG, "onDestroy();");
	}

	//点击确定
	View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			if (!TextUtils.isEmpty(flagDialog)) {
				if(flagDialog.equals("hospitalNull")) {

				} else if (flagDialog.equals("inputName")) {
					String name = utilsDialog.getDialogEditString();
					if (TextUtils.isEmpty(name)) {
						utilsDialog.showToast(getString(R.string.msg_finddoctor_search));
					} else {
						book_name.setText(name);
						doctor_all_iv_name.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
						page = 1;
						loadData();
					}
				}
			}
		}
	};

	//点击取消
	View.OnClickListener doConfirmDialogOff = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
		}
	};

	/**
	 * Rewrites every "C" flag so that only the row at positionDialogListView is highlighted; with
	 * -1, none is.
	 */
	private void showOffice() {
		for (int j = 0; j < offices2.size(); j++) {
			if (positionDialogListView == j) {
				offices2.get(j).put("C", "1");
			} else {
				offices2.get(j).put("C", "0");
			}
		}

		// Built once and reused. It sits at the bottom, full width and two thirds of the screen
		// height, with the division done first: a height of 1920 gives 1920/3*2 = 1280. The menu
		// key dismisses it, and returning false lets every key go on to normal handling.
		if (dialogOffice == null) {
			View dialogLayout = activity.getLayoutInflater().inflate( R.layout.dialog_listview, null);
			dialogListView = (ListView) dialogLayout.findViewById(R.id.dialog_listview);
			dialogOffice = new Dialog(activity, R.style.DialogLoading);
			dialogOffice.setContentView(dialogLayout);
			dialogOffice.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});
			Window dialogWindow = dialogOffice.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ScreenUtil.getWidth(activity); // 宽度
			lp.height = ScreenUtil.getHeight(activity) / 3 * 2; // 高度
			dialogWindow.setAttributes(lp);
		}

		// Created on the first call only. Later calls give the rebuilt list to the same adapter
		// through setData.
		if (adapterDialogListView == null) {
			adapterDialogListView = new AdapterDialogListView(activity, offices2);
			dialogListView.setAdapter(adapterDialogListView);
		} else {
			adapterDialogListView.setData(offices2);
		}

		// Picking a row stores its index, which from then on sends loadData to loadData2. It sets
		// the label, reloads page 1 and closes the dialog.
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				positionDialogListView = position;
				for (int j = 0; j < offices2.size(); j++) {
					offices2.get(j).put("C", "0");
				}
				offices2.get(position).put("C", "1");
				adapterDialogListView.setData(offices2);

				String str = offices2.get(position).get("A");
				if (!TextUtils.isEmpty(str)) {
					LogUtil.v(TAG, "##-->>点击了：" + str);

					book_office.setText(str);
					doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
				}

				page = 1;
				loadData();
				dialogOffice.dismiss();
			}
		});

		dialogOffice.show();
	}

	/**
	 * The mode is chosen by the first non-null argument. A price list shows one wheel through
	 * PriceAdapter, a title array shows one wheel through ParentAdapter, and otherwise two linked
	 * wheels are shown. The last two parameters shadow fields: offices2 here holds parent titles,
	 * while this.offices is the child table.
	 */
	public void showWheel(List<Map<String, String>> prices, String [] poffices, String [] offices2) {
		// The wheel layout, its styling and its listeners are built only on the first call, so
		// listeners are never added twice.
		if (sigleWheelView == null) {
			sigleWheelView = activity.getLayoutInflater().inflate(R.layout.wheel_sigle_new, null);
			wheel_one = (RelativeLayout) sigleWheelView.findViewById(R.id.wheel_one);
			wheelView = (WheelView) sigleWheelView.findViewById(R.id.wheel);

			wheel_two = (LinearLayout) sigleWheelView.findViewById(R.id.wheel_two);
			wheel_two_a = (WheelView) sigleWheelView.findViewById(R.id.wheel_two_a);
			wheel_two_b = (WheelView) sigleWheelView.findViewById(R.id.wheel_two_b);

			wheelView.setVisibleItems(5);
			wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
			wheelView.setWheelForeground(R.drawable.wheel_val_holo);
			wheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);

			wheel_two_a.setVisibleItems(5);
			wheel_two_a.setWheelBackground(R.drawable.wheel_bg_holo);
			wheel_two_a.setWheelForeground(R.drawable.wheel_val_holo);
			wheel_two_a.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);

			wheel_two_b.setVisibleItems(5);
			wheel_two_b.setWheelBackground(R.drawable.wheel_bg_holo);
			wheel_two_b.setWheelForeground(R.drawable.wheel_val_holo);
			wheel_two_b.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);

			wheel_two_a.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!scrolling) {
						updateCities(wheel_two_b, offices, newValue);
					}
				}
			});

			wheel_two_a.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					updateCities(wheel_two_b, offices, wheel_two_a.getCurrentItem());
				}
			});
		}

		wheelView.setCurrentItem(0);

		if (prices != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheel_two.setVisibility(View.GONE);

			wheelView.setViewAdapter(new PriceAdapter(activity, prices));
		} else if (poffices != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheel_two.setVisibility(View.GONE);

			wheelView.setViewAdapter(new ParentAdapter(activity, poffices));
		}
		else if(offices2 != null)
		{
			wheel_one.setVisibility(View.GONE);
			wheel_two.setVisibility(View.VISIBLE);

			wheel_two_a.setViewAdapter(new ParentAdapter(activity, offices2));
			wheel_two_a.setCurrentItem(0);

			// Restores the previous choice. The text before the first "-" in the label is matched
			// against the parent titles, and the last match wins.
			if (StringUtil.isNotEmpty(book_office.getText().toString())) {
				String office = book_office.getText().toString().split("-")[0];

				int i = 0;
				for (String str : offices2) {
					if (office.equals(str)) {
						wheel_two_a.setCurrentItem(i);
					}
					i++;
				}
			}

			// Fills the child wheel for whichever parent is now current.
			updateCities(wheel_two_b, this.offices, wheel_two_a.getCurrentItem());
		}

		if (menuDialog == null) {
			menuDialog = new Dialog(activity, R.style.DialogLoading);
			menuDialog.setContentView(sigleWheelView);
			menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});
			Window dialogWindow = menuDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The width is five sixths of the screen, with the division done first: 1080/6*5 =
			// 900.
			lp.width = ScreenUtil.getWidth(activity) / 6 * 5; // 宽度
			dialogWindow.setAttributes(lp);

		}
		menuDialog.show();
	}

	/**
	 * Fills the given wheel with the children of parent index. When the department label has text,
	 * the part after the first "-" is taken as the child title and a matching child is selected.
	 * With an empty label, the first child is selected.
	 */
	private void updateCities(WheelView city, String[][] cities, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, cities[index]);
		adapter.setItemResource(R.layout.wheel_layout);
		adapter.setItemTextResource(R.id.wheel_name);
		city.setViewAdapter(adapter);

		if (StringUtil.isNotEmpty(book_office.getText().toString())) {
			String office = book_office.getText().toString().split("-")[1];

			int i = 0;
			for (String str : cities[index]) {
				if (office.equals(str)) {
					city.setCurrentItem(i);
				}
				i++;
			}
		} else {
			city.setCurrentItem(0);
		}
	}

	/**
	 * Wheel adapter over a plain string array. Each item uses wheel_layout with its text in
	 * wheel_name.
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
	 * Wheel adapter over a list of maps, showing each map's "title" value.
	 */
	private class PriceAdapter extends AbstractWheelTextAdapter {
		private List<Map<String, String>> priceList;

		protected PriceAdapter(Context context, List<Map<String, String>> priceList) {
			super(context, R.layout.wheel_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_name);
			this.priceList = priceList;
		}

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
}
