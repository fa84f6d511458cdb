/*
 * Shows a paged list of doctors from the server and filters it by hospital, by a parent/child
 * office pair and by a typed name. Each filter is set in its own way: the province picker activity
 * returns the hospital, an "office" request fills the arrays for a two-wheel dialog, and the
 * confirm-edit dialog supplies the name. Every filter change resets page to 1 and calls loadData.
 * Replies come back through doSuccess, doFailed or doError, which check flag to tell a doctor-page
 * reply from an office-list reply. The hosting BottomMenuScreen is told whether any filter is set,
 * and its doAction callback clears all filters.
 */
package com.melraro.patients.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melraro.base.activity.ActivityBase;
import com.melraro.base.activity.ActivitySelectProvince;
import com.melraro.base.activity.base.BaseNomalActivity;
import com.melraro.base.adapter.AdapterDoctorListItem;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.UserInfoManager;
import com.melraro.base.model.Contact;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.widgets.CustomerListView;
import com.melraro.patients.R;

import java.util.ArrayList;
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

@SuppressWarnings("unused")
public class BookScreen extends BaseNomalActivity implements BottomMenuScreen.EventHandler {
	private static final String TAG = "ActivityDoctorAllList";
	/** 页面名称 */
	private String pageName = "预约列表页";
	/** 选择进院标识（自定义） */
	private static final int SELECT_PROVINCE_REQUEST = 0;
	private RelativeLayout doctor_all_rl_hospital, doctor_all_rl_office,
			doctor_all_rl_name, doctor_all_rl_null;
	private TextView book_hospital, book_office,
			book_name, doctor_all_tv_null;
	private Button doctor_all_bt_null;
	private ImageView doctor_all_iv_hospital, doctor_all_iv_office,
			doctor_all_iv_name;
	private CustomerListView book_listview;
	private JSONUtil jsonUtil;
	/**
	 * Static, so the list and its contents are shared by every instance of this screen and outlive
	 * it; the adapter is built on this same list object, so it must be mutated in place and never
	 * reassigned.
	 */
	private static List<Contact> contactList = new ArrayList<Contact>();
	private AdapterDoctorListItem adapterDoctorListItem = null;
	/** 进院/哪院 */
	private String hospitalCode;
	/** 科室 */
	private String pofficeCode,officeCode;
	/** 分页标识 */
	private int page = 1;
	/** 区分请求类型 */
	private String flag;
	/**
	 * Set only when the hosting activity is a BottomMenuScreen; onResume and the text watcher call
	 * it without a null check, so this screen assumes it is always hosted there.
	 */
	private BottomMenuScreen parent;
	private boolean isFirstOpen = true;//首次进入 显示loading
	@Override
	protected void onResume() {
		// The parent's controls are hidden only when all three filter labels are empty, and shown
		// as soon as any one holds text.
		if(TextUtils.isEmpty(book_hospital.getText().toString())&&TextUtils.isEmpty(book_office.getText().toString())&&TextUtils.isEmpty(book_name.getText().toString())){
			parent.setAllVisibility(View.GONE);
		}else{
			parent.setAllVisibility(View.VISIBLE);
		}
		super.onResume();
		StatService.onPageStart(this, pageName);
	}

	/**
	 * Called back by the parent screen. It clears every filter code and label, restores the unfold
	 * icons and reloads from page 1; the setText calls also fire the text watcher, which issues
	 * its own reload.
	 */
	@Override
	public void doAction() {
		hospitalCode="";
		pofficeCode="";
		officeCode="";
		book_hospital.setText("");
		book_office.setText("");
		book_name.setText("");
		doctor_all_iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
		doctor_all_iv_office.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
		doctor_all_iv_name.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_unfold));
		page=1;
		loadData();
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, pageName);
	}
	/**
	 * Back is consumed and routed to ActivityBase.ExitApp, so the default back handling that would
	 * finish only this screen never runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ActivityBase.ExitApp(this);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_all_list);
		// The order matters: views must be bound before initData wires the adapter, and the
		// listeners and first request need both.
		initView();
		initData();
		initListener();
		loadData();
	}

	private void initView() {
		doctor_all_rl_hospital = (RelativeLayout) findViewById(R.id.doctor_all_rl_hospital);
		doctor_all_rl_office = (RelativeLayout) findViewById(R.id.doctor_all_rl_office);
		doctor_all_rl_name = (RelativeLayout) findViewById(R.id.doctor_all_rl_name);
		doctor_all_rl_null = (RelativeLayout) findViewById(R.id.doctor_all_rl_null);
		book_hospital = (TextView) findViewById(R.id.book_hospital);
		book_office = (TextView) findViewById(R.id.book_office);
		book_name = (TextView) findViewById(R.id.book_name);
		doctor_all_tv_null = (TextView) findViewById(R.id.doctor_all_tv_null);
		doctor_all_iv_hospital = (ImageView) findViewById(R.id.doctor_all_iv_hospital);
		doctor_all_iv_office = (ImageView) findViewById(R.id.doctor_all_iv_office);
		doctor_all_iv_name = (ImageView) findViewById(R.id.doctor_all_iv_name);
		book_listview = (CustomerListView) findViewById(R.id.book_listview);
		doctor_all_bt_null = (Button) findViewById(R.id.doctor_all_bt_null);
	}

	private void initData() {
		doctor_all_bt_null.setVisibility(View.GONE);
		doctor_all_tv_null.setText(this.getString(R.string.msg_finddoctor_search_null));
		// Registering as the parent's event handler is what lets the parent call doAction on this
		// screen.
		if (this.getParent() instanceof BottomMenuScreen) {
			parent = (BottomMenuScreen) this.getParent();
			parent.setEventHandler(this);
		}
		jsonUtil = new JSONUtil(this);
		adapterDoctorListItem = new AdapterDoctorListItem(this, contactList,
				false);
		book_listview.setAdapter(adapterDoctorListItem);
	}

	private void initListener() {

		doctor_all_rl_hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(BookScreen.this,
						ActivitySelectProvince.class);
				intent.putExtra("type", "PROVINCE");
				intent.putExtra("title", getText(R.string.hospital)); // 页面标题
				intent.putExtra("return",
						"com.melraro.patients.activity.BookScreen");// 回调地址
				// The result comes back to onActivityResult with the same request code, where the
				// hospital code and label are read from the returned extras.
				BookScreen.this.startActivityForResult(intent,
						SELECT_PROVINCE_REQUEST);// 要求进院
				Const.overridePendingTransition(getParent());
			}
		});
		doctor_all_rl_office.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An office list can only be fetched for a chosen hospital, since the request
				// passes hospitalCode as its id.
				if(StringUtil.isEmpty(hospitalCode)){
					showAlert(getText(R.string.msg_selete_office));
					return;
				}
				/** 检查网络是否可用 */
				if (!NetworkUtil.isNetworkAvailable(BookScreen.this)) {
				} 
				// 网络可用
				else {
					// flag routes the coming reply to the office branch of doSuccess; it stays set
					// until the next loadData overwrites it.
					flag = "office";
					TimeConsumingTask t = new TimeConsumingTask(BookScreen.this);
					t.execute(ServiceConstants.BASEURL
							+ ServiceConstants.GET_HOSPITAL_OFFICE + "?id="+hospitalCode, null,
							"正在加载...", "GET");
				}

			}
		});
		doctor_all_rl_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showConfirmEdit2(R.string.msg_finddoctor_search,R.string.msg_finddoctor_search);

			}
		});
		doctor_all_iv_hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the hospital also clears the office, because offices belong to the
				// hospital that was chosen.
				hospitalCode="";
				pofficeCode="";
				officeCode="";
				book_hospital.setText("");
				book_office.setText("");
				doctor_all_iv_hospital.setImageDrawable(getResources()
						.getDrawable(R.drawable.doctor_all_unfold));
				doctor_all_iv_office.setImageDrawable(getResources()
						.getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				loadData();
			}
		});

		doctor_all_iv_office.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pofficeCode="";
				officeCode="";
				book_office.setText("");
				doctor_all_iv_office.setImageDrawable(getResources()
						.getDrawable(R.drawable.doctor_all_unfold));
				page = 1;
				loadData();

			}
		});
		doctor_all_iv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				book_name.setText("");
				doctor_all_iv_name.setImageDrawable(getResources().getDrawable(
						R.drawable.doctor_all_unfold));
				page = 1;
				loadData();
			}
		});
		// Pull-to-refresh always restarts from the first page, and doSuccess clears the list when
		// the reply says page 1.
		book_listview.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}
		});
		book_listview.setOnLoadListener(new CustomerListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more moves page forward before the request; if there is no network or the
				// request fails, the page is stepped back so the next attempt asks for the same
				// page again.
				page += 1;
				loadData();
			}
		});
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Any label change reloads from page 1.
				page = 1;
				// Any label change reloads from page 1, so setting a label in code also triggers a
				// request, on top of any explicit loadData call that follows.
				loadData();
				//监听EditText，判断是否文本都为空
				if(TextUtils.isEmpty(book_hospital.getText().toString())&&TextUtils.isEmpty(book_office.getText().toString())&&TextUtils.isEmpty(book_name.getText().toString())){
					parent.setAllVisibility(View.GONE);
				}else{
					parent.setAllVisibility(View.VISIBLE);
				}
			}
		};
		book_hospital.addTextChangedListener(textWatcher);
		book_office.addTextChangedListener(textWatcher);
		book_name.addTextChangedListener(textWatcher);
	}

	// 底部菜单部分
	private Dialog menuDialog;
	private View sigleWheelView;
	private WheelView wheelView, wheel_two_a, wheel_two_b;
	private RelativeLayout wheel_one;
	private LinearLayout wheel_two;

	public void onClickWheelButton(View view) {
		// The selection is applied only on the confirm button and only when the chosen parent
		// office has at least one child; any button closes the dialog.
		if (view.getId() == R.id.wheel_yes
				&& offices[wheel_two_a.getCurrentItem()].length > 0) {
			// The label is stored as "parent-child", for example "A-x"; showWheel and updateCities
			// later split it on "-" to preselect both wheels.
			String parent = poffices[wheel_two_a.getCurrentItem()]
					+ "-"
					+ offices[wheel_two_a.getCurrentItem()][wheel_two_b
							.getCurrentItem()];
			pofficeCode=pofficeIds[wheel_two_a.getCurrentItem()];
			officeCode=officeIds[wheel_two_a.getCurrentItem()][wheel_two_b
			                                                   	.getCurrentItem()];
			book_office.setText(parent);
			doctor_all_iv_office.setImageDrawable(getResources().getDrawable(
					R.drawable.doctor_all_close));
			page = 1;
			loadData();
		}
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	/**
	 * Receives the text confirmed in the name dialog; the name is sent as the realname query
	 * parameter on the next load.
	 */
	@Override
	protected void doConfirmEditAction(String string) {
		super.doConfirmEditAction(string);
		book_name.setText(string);
		doctor_all_iv_name.setImageDrawable(getResources().getDrawable(
				R.drawable.doctor_all_close));
		page = 1;
		loadData();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 选择进院/哪院
			case SELECT_PROVINCE_REQUEST:
				// A new hospital invalidates any office picked earlier, so both office codes and
				// the office label are cleared.
				hospitalCode = data.getStringExtra("hospitalCode");
				pofficeCode = officeCode = "";
				book_hospital.setText(data.getStringExtra("hospital"));
				book_office.setText("");
				doctor_all_iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.doctor_all_close));
				page = 1;
				loadData();
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 获取医生分页列表 */
	private void loadData() {
		/** 检查网络是否可用 */
		if (!NetworkUtil.isNetworkAvailable(BookScreen.this)) {
			// The list's refresh indicator is stopped here, because no reply callback will arrive
			// to stop it.
			book_listview.onRefreshComplete();
			if (page > 1) {
				page -= 1;
			}
		} 
		// 网络可用
		else {
			// Example: hospitalCode "12", empty office codes and the name "li ming" on page 1
			// produce "?page=1&hospital=12&realname=liming". Spaces are stripped before
			// Uri.encode.
			flag = "loadData";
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
			String name = book_name.getText().toString().replace(" ", "");
			if (!TextUtils.isEmpty(name)) {
				params += "&realname=" + Uri.encode(name);
			}
			// isFirstOpen is true only for the first request made by this instance and is cleared
			// right after.
			TimeConsumingTask t = new TimeConsumingTask(BookScreen.this,isFirstOpen);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTOR_PAGINATOR + "?page=" + page
					+ params, null, "正在加载...", "GET");
			isFirstOpen = false;
		}
	}

	/**
	 * obj is cast straight to JSONObject in both branches, so every successful reply is expected
	 * to be a JSON object.
	 */
	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		book_listview.onRefreshComplete();
		if (!TextUtils.isEmpty(obj.toString())) {
			if (flag.equals("loadData")) {
				LogUtil.v(TAG,"##-->>分页获取医生信息：" + obj.toString());
				JSONObject data = (JSONObject) obj;
				try {
					// This local page shadows the field and holds the page number the server
					// reports; clearing on page 1 keeps refreshes from appending to old rows.
					int page = data.getInt("page");
					int size = data.getInt("size");
					int total = data.getInt("total");
					JSONArray jsonArray = data.getJSONArray("list");
					if (page == 1) {
						contactList.clear();
					}
					// UserInfoManager.clearTable runs only when the reply has at least one row,
					// before those rows are appended.
					if (jsonArray.length() > 0) {
						UserInfoManager.clearTable(BookScreen.this);
						for (int i = 0; i < jsonArray.length(); i++) {
							Contact contact = jsonUtil
									.JSONToContact(jsonArray.getJSONObject(i));
							contactList.add(contact);
						}
					}
					// The load-more footer stays visible while fewer rows are held than the server
					// total; for example, total 25 with 10 rows held shows it, and 25 rows held
					// hides it.
					if (total > contactList.size()) {
						book_listview.setFooterVisibility(View.VISIBLE);
					} else {
						book_listview.setFooterVisibility(View.GONE);
					}
					adapterDoctorListItem.notifyDataSetChanged();

					// The empty-state layout is shown only when the list is empty after this reply
					// has been merged.
					if (contactList.size() == 0) {
						doctor_all_rl_null.setVisibility(View.VISIBLE);
					}else{
						doctor_all_rl_null.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} 
			else if (flag.equals("office")) {
				if (obj != null) {
					JSONObject jsonObject = (JSONObject) obj;
					// The arrays are reset before parsing, so a reply with no offices, or one that
					// fails to parse, leaves all four empty and no wheel is shown.
					poffices = new String[0];
					pofficeIds = new String[0];
					offices = new String[0][0];
					officeIds = new String[0][0];
					try {
						JSONArray jsonArray = jsonObject
								.getJSONArray("offices");
						if (jsonArray.length() > 0) {
							poffices = new String[jsonArray.length()];
							pofficeIds = new String[jsonArray.length()];
							offices = new String[jsonArray.length()][];
							officeIds = new String[jsonArray.length()][];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i);
								// The four arrays are parallel by index. For example, [{title "A",
								// id "1", children [{title "x", id "7"}]}] gives poffices ["A"],
								// pofficeIds ["1"], offices [["x"]] and officeIds [["7"]].
								poffices[i] = jsonObject2.getString("title");
								pofficeIds[i] = jsonObject2.getString("id");
								String[] child;
								String[] childId;
								JSONArray jsonArray2 = jsonObject2
										.getJSONArray("children");
								child = new String[jsonArray2.length()];
								childId = new String[jsonArray2.length()];
								for (int j = 0; j < jsonArray2.length(); j++) {
									child[j] = jsonArray2.getJSONObject(j)
											.getString("title");
									childId[j] = jsonArray2.getJSONObject(j)
											.getString("id");
								}
								offices[i] = child;
								officeIds[i] = childId;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						poffices = new String[0];
						pofficeIds = new String[0];
						offices = new String[0][0];
						officeIds = new String[0][0];
					}
					if(offices.length!=0){
						showWheel(null, null, poffices);
					}
				}
			}
		}
	}

	@Override
	protected void doFailed(Object obj) {
		super.doFailed(obj);
		book_listview.onRefreshComplete();
		// The step back applies only to doctor-page requests past page 1; it undoes the increment
		// made by onLoad.
		if ("loadData".equals(flag) && page > 1) {
			page -= 1;
		}
	}

	@Override
	protected void doError() {
		super.doError();
		book_listview.onRefreshComplete();
		if ("loadData".equals(flag) && page > 1) {
			page -= 1;
		}
	}

	/**
	 * True while the parent wheel is being dragged, so the child wheel is rebuilt once the drag
	 * ends instead of on every intermediate item.
	 */
	private boolean scrolling = false;

	/**
	 * Chooses one of three modes by the first non-null argument: price list, then a single parent
	 * wheel, then the two-wheel office picker. This class calls it only in the office mode.
	 */
	public void showWheel(final List<Map<String, String>> priceList,
			final String[] parentDepartOne, final String[] parentDepartTwo) {
		// The wheel views are inflated once and reused on later calls; only their adapters and
		// selections are reset each time.
		if (sigleWheelView == null) {
			sigleWheelView = getLayoutInflater().inflate(
					R.layout.wheel_sigle_new, null);
			wheel_one = (RelativeLayout) sigleWheelView
					.findViewById(R.id.wheel_one);
			wheelView = (WheelView) sigleWheelView.findViewById(R.id.wheel);
			wheel_two = (LinearLayout) sigleWheelView
					.findViewById(R.id.wheel_two);
			wheel_two_a = (WheelView) sigleWheelView
					.findViewById(R.id.wheel_two_a);
			wheel_two_b = (WheelView) sigleWheelView
					.findViewById(R.id.wheel_two_b);

			wheelView.setVisibleItems(5);
			wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
			wheelView.setWheelForeground(R.drawable.wheel_val_holo);
			wheelView.setShadowColor(0x88ffffff, 0x88ffffff, 0x88ffffff);

			wheel_two_a.setVisibleItems(5);
			wheel_two_a.setWheelBackground(R.drawable.wheel_bg_holo);
			wheel_two_a.setWheelForeground(R.drawable.wheel_val_holo);
			wheel_two_a.setShadowColor(0x88ffffff, 0x88ffffff, 0x88ffffff);

			wheel_two_b.setVisibleItems(5);
			wheel_two_b.setWheelBackground(R.drawable.wheel_bg_holo);
			wheel_two_b.setWheelForeground(R.drawable.wheel_val_holo);
			wheel_two_b.setShadowColor(0x88ffffff, 0x88ffffff, 0x88ffffff);

			wheel_two_a.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!scrolling) {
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
					updateCities(wheel_two_b, offices, wheel_two_a
							.getCurrentItem());
				}
			});

		}
		// The wheels are reset to item 0 so that a selection left over from the last opening does
		// not carry over.
		wheelView.setCurrentItem(0);
		if (priceList != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheel_two.setVisibility(View.GONE);
			wheelView.setViewAdapter(new PriceAdapter(this, priceList));
		} else if (parentDepartOne != null) {
			wheel_one.setVisibility(View.VISIBLE);
			wheel_two.setVisibility(View.GONE);
			wheelView.setViewAdapter(new ParentAdapter(this, parentDepartOne));
		} else if (parentDepartTwo != null) {
			wheel_one.setVisibility(View.GONE);
			wheel_two.setVisibility(View.VISIBLE);
			wheel_two_a
					.setViewAdapter(new ParentAdapter(this, parentDepartTwo));
			wheel_two_a.setCurrentItem(0);
			// Preselects the parent wheel from the current label; for "A-x" the wheel moves to the
			// index of "A", and stays at 0 if no title matches.
			if (StringUtil.isNotEmpty(book_office.getText().toString())) {
				String department = book_office.getText().toString().split("-")[0];
				int i = 0;
				for (String c : parentDepartTwo) {
					if (department.equals(c)) {
						wheel_two_a.setCurrentItem(i);
					}
					i++;
				}
			}
			// Fills the child wheel for whichever parent is now current, so both wheels are
			// consistent before the dialog shows.
			updateCities(wheel_two_b, offices, wheel_two_a.getCurrentItem());
		}
		// The dialog is built once and reused; each call only calls show on it again.
		if (menuDialog == null) {
			menuDialog = new Dialog(this, R.style.DialogLoading);
			menuDialog.setContentView(sigleWheelView);

			menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The menu key closes the dialog, and returning false still lets other keys
					// reach the dialog's default handling.
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});
			Window window = menuDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Integer division happens before the multiply, so a 1000-pixel screen gives 166 * 5 =
			// 830, not 833.
			lp.width = ScreenUtil.getWidth(this) / 6 * 5;
			window.setAttributes(lp);
		}
		menuDialog.show();
	}

	/**
	 * Updates the second-level office wheel
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// cities[index] is the child title list for the parent at index; the adapter shows those
		// titles in the child wheel.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setItemResource(R.layout.wheel_layout);
		adapter.setItemTextResource(R.id.wheel_name);
		city.setViewAdapter(adapter);
		if (StringUtil.isNotEmpty(book_office.getText().toString())) {
			// Takes the child part of a "parent-child" label and moves the wheel to the matching
			// child title; if none matches, the wheel keeps the position the new adapter gives it.
			String department = book_office.getText().toString().split("-")[1];
			int i = 0;
			for (String c : cities[index]) {
				if (department.equals(c)) {
					city.setCurrentItem(i);
				}
				i++;
			}
		} else {
			city.setCurrentItem(0);
		}
	}

	/**
	 * Adapter for price
	 */
	private class PriceAdapter extends AbstractWheelTextAdapter {
		/**
		 * Each map in the list supplies its "title" entry as the wheel text.
		 */
		private List<Map<String, String>> priceList;

		/**
		 * Constructor
		 */
		protected PriceAdapter(Context context,
				List<Map<String, String>> priceList) {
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

	/**
	 * Adapter for parent
	 */
	private class ParentAdapter extends AbstractWheelTextAdapter {
		/**
		 * Plain string array whose entries are shown as the wheel rows in order.
		 */
		private String[] parent;

		/**
		 * Constructor
		 */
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

	/** 医院科室 */
	private String[][] offices = new String[0][0];
	/**
	 * Kept parallel to offices: officeIds[i][j] is the id sent as office for the child title
	 * offices[i][j], and pofficeIds[i] pairs with poffices[i].
	 */
	private String[][] officeIds = new String[0][0];
	private String[] poffices = new String[0];
	private String[] pofficeIds = new String[0];
}
