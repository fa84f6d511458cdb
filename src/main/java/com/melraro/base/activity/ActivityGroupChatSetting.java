/*
 * Shows and edits the settings of one group chat: name, cover, intro, members, administrators,
 * pinning, do-not-disturb and patient-info visibility, plus report, clear-history and quit or
 * dissolve actions. onCreate starts a chain of GET requests. Group info comes first, then the
 * first member page, then the full list of member ids, and each one is started from the doSuccess
 * branch of the one before. Every request sets the shared flag field before it starts, and
 * doSuccess picks its branch by that flag, so flag must still name a request when that request's
 * response arrives. Confirm dialogs and the bottom menu reuse menuType to tell doConfirmAction,
 * doConfirmDialogOff and the menu handlers which action was asked for, and edits wait in cache
 * fields until their success branch commits them.
 */
package com.melraro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsSDCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterGroupChatMembers;
import com.melraro.base.adapter.AdapterGroupChatReport;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.MessageManager;
import com.melraro.base.model.GroupChatMembers;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.ui.view.MyDialog;
import com.melraro.base.ui.view.MyGridView;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.TakePicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: ActivityGroupChatSetting Description: 群聊设置
 */
public class ActivityGroupChatSetting extends BaseNavigateActivity {
	/**
	 * TAG 类名
	 */
	private static final String TAG = "ActivityGroupChatSetting";

	/**
	 * Divider views that upViewData shows or hides together with the assistant row and the apply
	 * row.
	 */
	private TextView group_chat_setting_rl_assistant_divider,
			group_chat_setting_rl_apply_divider,
			group_chat_setting_tv_patient_message_no_show_notice;
	/**
	 * group_chat_setting_gv_members 群成员列表
	 */
	private MyGridView group_chat_setting_gv_members;
	/**
	 * adapterGroupChatMembers 群成员适配器
	 */
	private AdapterGroupChatMembers adapterGroupChatMembers;
	/**
	 * Cover image options: the default group logo is shown while loading, for an empty URI and on
	 * failure, images are cached in memory and on disk, and the bitmap is drawn with rounded
	 * corners of radius 15.
	 */
	private DisplayImageOptions options;
	private Button dialog_menu_bt_1, dialog_menu_bt_2, group_chat_setting_bt_logout;
	/**
	 * Both dialogs are built on first use and reused afterwards; dialogMenu serves both the
	 * add-member choice and the camera-or-gallery choice, which menuType tells apart.
	 */
	private MyDialog dialogMenu, dialogReport;
	private RelativeLayout group_chat_setting_rl_members_more,
			group_chat_setting_rl_group_info, group_chat_setting_rl_apply,
			group_chat_setting_rl_name, group_chat_setting_rl_cover,
			group_chat_setting_rl_qr_code, group_chat_setting_rl_assistant,
			group_chat_setting_rl_report,
			group_chat_setting_rl_clear_chat_record,
			group_chat_setting_rl_patient_message_no_show;
	private LinearLayout group_chat_setting_ll_name_cover;
	/**
	 * top_chat is kept only in local preferences, while the other two boxes send their state to
	 * the server and react only while isOnClick is true.
	 */
	private CheckBox group_chat_setting_cb_top_chat,
			group_chat_setting_cb_patient_message_no_show,
			group_chat_setting_cb_message_do_not_disturb;
	private TextView group_chat_setting_tv_name, group_chat_setting_tv_assistant,
			group_chat_setting_tv_group_info_content;
	private ImageView group_chat_setting_iv_cover, group_chat_setting_iv_qr_code,
			group_chat_setting_iv_apply;
	/**
	 * intro is the introduction last confirmed by the server; introCache holds the text sent in an
	 * edit until the editGroupIntro branch copies it into intro.
	 */
	private String intro, introCache;
	/**
	 * size 默认显示多少成员，显示的时候要减1
	 */
	private int size = 20;
	/**
	 * groupName and groupHead start from the launching Intent and are replaced by server values;
	 * isTopKey is the preference key whose presence marks the chat as pinned; groupNameCache holds
	 * a sent name until the editGroupName branch commits it.
	 */
	private String userId, groupName, groupHead,
			isTopKey, groupNameCache, group_id, member_count;
	/**
	 * Members shown in the grid, filled either by the paged member request (capped at size) or by
	 * the full member_list of getGroupInfoMember; the list is only cleared and refilled in place,
	 * never reassigned.
	 */
	private List<GroupChatMembers> groupChatMembers = new ArrayList<GroupChatMembers>();// 群成员
	/**
	 * menuType 0 发起聊天的菜单选择 1 相机或图库
	 */
	private int menuType = 0;
	/**
	 * Request codes for onActivityResult: 0 to 3 carry the cover image through gallery or camera,
	 * crop and preview; 4 to 8 mark returns from the doctor picker, the patient picker or apply
	 * screen, the assistant list, a friend's detail and the full member list.
	 */
	private final static int IMAGE_REQUEST_CODE = 0;
	private final static int CAMERA_REQUEST_CODE = 1;
	private final static int CROP_REQUEST_CODE = 2;
	private final static int RESULT_REQUEST_CODE = 3;
	private final static int RESULT_REQUEST_FIND_DOCTOR = 4;
	private final static int RESULT_REQUEST_CHOOSE_PATIENTS = 5;
	private final static int RESULT_REQUEST_ASSISTANT = 6;
	private final static int RESULT_REQUEST_NOTE_CHANGE = 7;
	private final static int RESULT_REQUEST_NOTE_CHANGE2 = 8;
	/**
	 * -1 means no report reason chosen and no member marked for removal; reportPositon indexes
	 * Const.GROUP_REPORT_STRINGS and deletePosition indexes groupChatMembers.
	 */
	private int reportPositon = -1, deletePosition = -1;
	/**
	 * is_restrict 病例讨论群对病例的显示设置 100 就诊人信息对所有人可见，默认（关） 200 对当前组内的成员可见（开）
	 */
	private String is_restrict = "100";
	/**
	 * groupLordId is the owner's user id from the server; tempFile is the path set just before the
	 * camera starts and read again when the camera returns.
	 */
	private String groupLordId, tempFile;
	/**
	 * isMyGroup 是不是自己的群
	 */
	private boolean isMyGroup = false;
	/**
	 * isDoctor 是不是医生
	 */
	private boolean isDoctor = false;
	/**
	 * flag 接口请求后返回用于区分的字段
	 */
	private String flag = "";
	/**
	 * True only until the first request starts, because each loader passes it to TimeConsumingTask
	 * and then sets it to false.
	 */
	private boolean isShow = true;

	/**
	 * isOnClick 监听控制
	 */
	private boolean isOnClick = false;
	/**
	 * isLoadingMembers is true while the member list or member id request is pending; a
	 * do-not-disturb change made meanwhile waits in pendingFazed until that chain ends.
	 */
	private boolean isLoadingMembers = false;
	/**
	 * Last do-not-disturb value ("100" or "200") chosen while members were loading, or null when
	 * nothing waits; a newer choice overwrites an older one, so only the latest is sent.
	 */
	private String pendingFazed = null;
	/**
	 * groupMemberUserIds holds every member id and goes to the patient and doctor pickers;
	 * groupMemberUserIds3 holds the administrator ids from getGroupInfo; groupMemberUserIds2 is
	 * filled only by the assistant row click, which adds the owner before passing it on.
	 */
	private ArrayList<String> groupMemberUserIds = new ArrayList<>(),
			groupMemberUserIds2 = new ArrayList<>(),
			groupMemberUserIds3 = new ArrayList<>();
	/**
	 * Base of the group QR link; initData appends group_id once, so for group 42 the link ends in
	 * WAP_GROUP followed by 42.
	 */
	private String testQRcode = ServiceConstants.BASEURL + ServiceConstants.WAP_GROUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must come first because every later step touches the views it looks up, and
		// initData must precede initNet because the request URL needs group_id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_setting);
		initView();
		initData();
		initListener();
		initNet();
		registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen leaves delete mode, so the grid comes back without delete
		// marks before the new-application dot is refreshed.
		if (adapterGroupChatMembers != null) {
			if (adapterGroupChatMembers.isShowDelete()) {
				adapterGroupChatMembers.setShowDelete(false);
				adapterGroupChatMembers.notifyDataSetChanged();
			}
		}
		upView();
	}
	/**
	 * True when the current user's id is among the administrator ids; upViewData resets and
	 * recomputes it on every call.
	 */
	private boolean isAssistant = false;

	private void initView() {
		group_chat_setting_gv_members = (MyGridView) findViewById(R.id.group_chat_setting_gv_members);
		group_chat_setting_cb_top_chat = (CheckBox) findViewById(R.id.group_chat_setting_cb_top_chat);
		group_chat_setting_rl_members_more = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_members_more);
		group_chat_setting_rl_name = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_name);
		group_chat_setting_rl_clear_chat_record = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_clear_chat_record);
		group_chat_setting_rl_report = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_report);
		group_chat_setting_rl_cover = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_cover);
		group_chat_setting_rl_qr_code = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_qr_code);
		group_chat_setting_rl_assistant = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_assistant);
		group_chat_setting_rl_apply = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_apply);
		group_chat_setting_rl_group_info = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_group_info);
		group_chat_setting_tv_name = (TextView) findViewById(R.id.group_chat_setting_tv_name);
		group_chat_setting_tv_assistant = (TextView) findViewById(R.id.group_chat_setting_tv_assistant);
		group_chat_setting_tv_group_info_content = (TextView) findViewById(R.id.group_chat_setting_tv_group_info_content);
		group_chat_setting_iv_cover = (ImageView) findViewById(R.id.group_chat_setting_iv_cover);
		group_chat_setting_iv_qr_code = (ImageView) findViewById(R.id.group_chat_setting_iv_qr_code);
		group_chat_setting_iv_apply = (ImageView) findViewById(R.id.group_chat_setting_iv_apply);
		group_chat_setting_bt_logout = (Button) findViewById(R.id.group_chat_setting_bt_logout);
		group_chat_setting_ll_name_cover = (LinearLayout) findViewById(R.id.group_chat_setting_ll_name_cover);
		group_chat_setting_rl_patient_message_no_show = (RelativeLayout) findViewById(R.id.group_chat_setting_rl_patient_message_no_show);
		group_chat_setting_cb_patient_message_no_show = (CheckBox) findViewById(R.id.group_chat_setting_cb_patient_message_no_show);
		group_chat_setting_cb_message_do_not_disturb = (CheckBox) findViewById(R.id.group_chat_setting_cb_message_do_not_disturb);
		group_chat_setting_tv_patient_message_no_show_notice = (TextView) findViewById(R.id.group_chat_setting_tv_patient_message_no_show_notice);
		group_chat_setting_rl_assistant_divider = (TextView) findViewById(R.id.group_chat_setting_rl_assistant_divider);
		group_chat_setting_rl_apply_divider = (TextView) findViewById(R.id.group_chat_setting_rl_apply_divider);
	}

	private void initData() {
		// Until getGroupInfo reports the real administrator count, the counter is formatted with 0
		// and 5.
		group_chat_setting_tv_assistant.setText(getString(
				R.string.viewpager_indicator, 0, 5));
		// Cached once so the click handlers and size calculation read the field instead of calling
		// isDoctor() again.
		if (isDoctor()) {
			isDoctor = true;
		} else {
			isDoctor = false;
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.group_chat_logo_default)
				.showImageForEmptyUri(R.drawable.group_chat_logo_default)
				.showImageOnFail(R.drawable.group_chat_logo_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15)).build();
		Intent intent = getIntent();
		group_id = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		groupHead = intent.getStringExtra("groupHead");
		userId = MyApplication.loginUserId;
		// Pin key built from user and group, e.g. user 7 and group 3 give "7 group_id3"; the box
		// starts checked only if this key exists in preferences.
		isTopKey = userId + " group_id" + group_id;
		group_chat_setting_cb_top_chat.setChecked(SharedPreferencesUtil
				.contains(this, isTopKey));
		// Done once here, so testQRcode is a complete link from then on.
		testQRcode += group_id;
	}

	/**
	 * Refreshes the header rows and role-based visibility from groupName, groupHead, groupLordId
	 * and groupMemberUserIds3, then creates or refreshes the member adapter. isOnClick is false
	 * while it runs and true after, so the two server-backed checkbox listeners start reacting
	 * only after the first call.
	 */
	private void upViewData() {
		isOnClick = false;
		if (!TextUtils.isEmpty(groupName)) {
			group_chat_setting_tv_name.setText(groupName);
		}
		if (!TextUtils.isEmpty(groupHead)) {
			ImageLoader.getInstance().displayImage(groupHead,
					group_chat_setting_iv_cover, options);
		}
		// A user counts as administrator if any entry of groupMemberUserIds3 equals userId.
		isAssistant = false;
		for (int i = 0; i < groupMemberUserIds3.size(); i++) {
			if (groupMemberUserIds3.get(i).equals(userId)) {
				isAssistant = true;
			}
		}
		// The owner gets the dissolve label and all owner rows; any other user gets the quit label
		// and sees the apply row only as an administrator.
		if (!TextUtils.isEmpty(groupLordId) && groupLordId.equals(userId)) {
			isMyGroup = true;
			group_chat_setting_bt_logout
					.setText(getString(R.string.group_chat_setting_dissolution_logout));
			group_chat_setting_ll_name_cover.setVisibility(View.VISIBLE);
			group_chat_setting_rl_patient_message_no_show
					.setVisibility(View.VISIBLE);
			group_chat_setting_tv_patient_message_no_show_notice
					.setVisibility(View.VISIBLE);
			group_chat_setting_rl_assistant_divider.setVisibility(View.VISIBLE);
			group_chat_setting_rl_apply_divider.setVisibility(View.VISIBLE);
			group_chat_setting_rl_assistant.setVisibility(View.VISIBLE);
			group_chat_setting_rl_apply.setVisibility(View.VISIBLE);
		} else {
			isMyGroup = false;
			group_chat_setting_bt_logout
					.setText(getString(R.string.group_chat_setting_deleter_logout));
			group_chat_setting_ll_name_cover.setVisibility(View.VISIBLE);
			group_chat_setting_rl_patient_message_no_show
					.setVisibility(View.GONE);
			group_chat_setting_tv_patient_message_no_show_notice
					.setVisibility(View.GONE);
			group_chat_setting_rl_assistant_divider.setVisibility(View.GONE);
			group_chat_setting_rl_assistant.setVisibility(View.GONE);
			if (isAssistant) {
				group_chat_setting_rl_apply_divider.setVisibility(View.VISIBLE);
				group_chat_setting_rl_apply.setVisibility(View.VISIBLE);
			} else {
				group_chat_setting_rl_apply_divider.setVisibility(View.GONE);
				group_chat_setting_rl_apply.setVisibility(View.GONE);
			}
		}
		// The adapter is created only once, so the isMyGroup, isDoctor and groupLordId it receives
		// are the values of the first call; later calls only notify it of changed data.
		if (adapterGroupChatMembers == null) {
			adapterGroupChatMembers = new AdapterGroupChatMembers(this,
					groupChatMembers, userId, isMyGroup, isDoctor, groupLordId);
			group_chat_setting_gv_members.setAdapter(adapterGroupChatMembers);
		} else {
			adapterGroupChatMembers.notifyDataSetChanged();
		}
		isOnClick = true;
	}

	private void initListener() {
		group_chat_setting_rl_group_info
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The owner edits the intro through showConfirmEditMore, whose confirm
						// arrives in doConfirmEditActionMore; anyone else gets a read-only dialog.
						if (isMyGroup) {
							showConfirmEditMore(
									R.string.group_chat_setting_name_dialog_info,
									R.string.group_chat_setting_name_dialog_info,
									intro);
						} else {
							// An empty intro falls back to the view's hint text, so the read-only
							// dialog shows the hint instead of an empty body.
							String infoText = group_chat_setting_tv_group_info_content.getText().toString();
							if(TextUtils.isEmpty(infoText)){
								infoText = group_chat_setting_tv_group_info_content.getHint().toString();
							}
							showConfirmOnlyOk(
									getString(R.string.group_chat_setting_group_info),
									infoText);
						}
					}
				});
		group_chat_setting_rl_apply
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The apply screen uses RESULT_REQUEST_CHOOSE_PATIENTS, so a RESULT_OK
						// return reloads the member page just as after adding patients.
						Intent intent = new Intent(ActivityGroupChatSetting.this,
								ActivityGroupChatSettingApply.class);
						intent.putExtra("group_id", group_id);
						intent.putExtra("groupName", groupName);
						intent.putExtra("groupHead", groupHead);
						startActivityForResult(intent,
								RESULT_REQUEST_CHOOSE_PATIENTS);
						Const.overridePendingTransition(ActivityGroupChatSetting.this);
					}
				});
		group_chat_setting_rl_assistant
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before the assistant picker opens, the owner is taken out of the
						// administrator ids and put into groupMemberUserIds2, and both lists go to
						// ActivityDoctorAllList with type 1; a RESULT_OK return reruns initNet.
						if (groupMemberUserIds3.contains(groupLordId)) {
							groupMemberUserIds3.remove(groupLordId);
						}
						if (!groupMemberUserIds2.contains(groupLordId)) {
							groupMemberUserIds2.add(groupLordId);
						}
						Intent intent = new Intent(ActivityGroupChatSetting.this,
								ActivityDoctorAllList.class);
						intent.putExtra("group_id", group_id);
						intent.putExtra("type", 1);
						intent.putStringArrayListExtra("groupMemberUserIds",
								groupMemberUserIds2);
						intent.putStringArrayListExtra("groupMemberUserIds3",
								groupMemberUserIds3);
						startActivityForResult(intent, RESULT_REQUEST_ASSISTANT);
						Const.overridePendingTransition(ActivityGroupChatSetting.this);
					}
				});
		group_chat_setting_rl_qr_code
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityGroupChatSetting.this,
								ActivityGroupChatSettingQRcode.class);
						// The QR screen gets the full link built in initData together with the
						// group's name and head.
						intent.putExtra("Group_QRcodeUrl", testQRcode);
						intent.putExtra("Group_Name", groupName);
						intent.putExtra("Group_Head", groupHead);
						startActivity(intent);
						Const.overridePendingTransition(ActivityGroupChatSetting.this);
					}
				});
		group_chat_setting_rl_members_more
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The full member list returns with RESULT_REQUEST_NOTE_CHANGE2, and a
						// RESULT_OK return reloads the first member page.
						Intent intent = new Intent(ActivityGroupChatSetting.this,
								ActivityGroupMembers.class);
						intent.putExtra("group_id", group_id);
						intent.putExtra("userId", userId);
						intent.putExtra("isMyGroup", isMyGroup);
						intent.putExtra("groupLordId", groupLordId);
						startActivityForResult(intent,
								RESULT_REQUEST_NOTE_CHANGE2);
						Const.overridePendingTransition(ActivityGroupChatSetting.this);
					}
				});
		group_chat_setting_rl_report
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowDialogMiddle();
					}
				});
		group_chat_setting_rl_clear_chat_record
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// menuType 3 makes doConfirmAction clear the local messages of this group
						// once the user confirms.
						menuType = 3;
						showConfirmCustom(getString(R.string.group_chat_setting_clear_chat_record),
										getString(
												R.string.message_clear_record)
												.toString());
					}
				});
		group_chat_setting_rl_name
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name shown in the view is what the owner's edit dialog starts with;
						// confirming it ends in doConfirmEditAction.
						String editTextName = group_chat_setting_tv_name
								.getText().toString();
						if (isMyGroup) {
							showConfirmEdit2(
									R.string.group_chat_setting_name_dialog_title,
									R.string.group_chat_setting_name_dialog_title,
									editTextName);
						} else {
							showConfirmOnlyOk(
									getString(R.string.group_chat_setting_name),
									editTextName);
						}
					}
				});
		group_chat_setting_rl_cover
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The owner picks camera or gallery through the menu with menuType 1;
						// anyone else just views the cover in ActivityImagePager as a one-item
						// list.
						if (isMyGroup) {
							menuType = 1;
							showDialogMenu(
									getString(R.string.menu_camera),
									getString(R.string.menu_photo));
						} else {
							ArrayList<String> serverimgUrls = new ArrayList<>();
							serverimgUrls.add(groupHead);
							Intent intent = new Intent(ActivityGroupChatSetting.this,
									ActivityImagePager.class);
							intent.putExtra("image_urls", serverimgUrls);
							startActivity(intent);
							Const.overridePendingTransition(ActivityGroupChatSetting.this);
						}
					}
				});
		group_chat_setting_gv_members
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Positions below the member count are members, the next one opens the add
						// menu and the one after toggles delete mode; with 18 members, position 18
						// adds and 19 toggles.
						if (position < groupChatMembers.size()) {
							String user_id = groupChatMembers.get(position).getUser_id();
							// Tapping one's own tile opens BarcodeCardScreen instead of a profile.
							if (userId.equals(user_id)) {
								Intent intent = new Intent(ActivityGroupChatSetting.this,
										BarcodeCardScreen.class);
								startActivity(intent);
								Const.overridePendingTransition(ActivityGroupChatSetting.this);
							} else {
								String uType = groupChatMembers.get(position)
										.getUtype();
								// A doctor opens utype "1" members as doctor profiles and everyone
								// else through FriendDetail, whose RESULT_OK return can carry a
								// new remark; a non-doctor may open only doctor profiles and gets
								// a toast otherwise.
								if (isDoctor) {
									if (uType.equals("1")) {
										Intent intent = new Intent(ActivityGroupChatSetting.this,
												ActivityDoctorInfo.class);
										intent.putExtra("userId", user_id);
										startActivity(intent);
										Const.overridePendingTransition(ActivityGroupChatSetting.this);
									} else {
										Intent intent = new Intent(ActivityGroupChatSetting.this,
												FriendDetail.class);
										intent.putExtra("userId", user_id);
										intent.putExtra("userHead",
												groupChatMembers.get(position).getIco());
										intent.putExtra("userName", groupChatMembers.get(position).getName());
										startActivityForResult(intent,
												RESULT_REQUEST_NOTE_CHANGE);
										Const.overridePendingTransition(ActivityGroupChatSetting.this);
									}
								} else {
									if (uType.equals("1")) {
										Intent intent = new Intent(ActivityGroupChatSetting.this,
												DoctorInfoScreen.class);
										intent.putExtra("doctorId", user_id);
										startActivity(intent);
										Const.overridePendingTransition(ActivityGroupChatSetting.this);
									} else {
										showToast(getString(R.string.group_chat_setting_no_right));
									}
								}
							}
						} else if (position == groupChatMembers.size()) {
							menuType = 0;
							showDialogMenu(
									getString(R.string.group_chat_setting_dialog_choose_patients),
									getString(R.string.group_chat_setting_dialog_choose_doctor));
						} else if (position == groupChatMembers.size() + 1) {
							if (adapterGroupChatMembers.isShowDelete()) {
								adapterGroupChatMembers.setShowDelete(false);
							} else {
								adapterGroupChatMembers.setShowDelete(true);
							}
							adapterGroupChatMembers.notifyDataSetChanged();
						}
					}
				});
		group_chat_setting_cb_top_chat
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// The key doubles as its own value; only its presence matters, and it is
						// written or removed only when the stored state differs from the box.
						if (isChecked) {
							if (!SharedPreferencesUtil.contains(
									ActivityGroupChatSetting.this, isTopKey)) {
								SharedPreferencesUtil.setSharedPreferences(
										ActivityGroupChatSetting.this, isTopKey,
										isTopKey);
							}
						} else {
							if (SharedPreferencesUtil.contains(
									ActivityGroupChatSetting.this, isTopKey)) {
								SharedPreferencesUtil
										.remove(ActivityGroupChatSetting.this, isTopKey);
							}
						}
					}
				});
		group_chat_setting_cb_patient_message_no_show
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Checking sends "200" unless is_restrict is already "200"; unchecking
						// sends nothing yet and asks for confirmation with menuType 6.
						// doConfirmAction then sends "100", while doConfirmDialogOff re-checks the
						// box, and that re-check arrives here with is_restrict still "200", so no
						// request goes out.
						if (isOnClick) {
							menuType = 6;
							if (isChecked
									&& !is_restrict.equals("200")) {
								is_restrict = "200";
								initNetIs_restrict();
							} else if (!isChecked) {
								showConfirmCustom(
										"",
										getString(R.string.group_chat_setting_patient_message_no_show_dialog),
										getString(R.string.group_chat_setting_patient_message_no_show_dialog_ok),
										getString(R.string.group_chat_setting_patient_message_no_show_dialog_off));
							}
						}
					}
				});
		group_chat_setting_bt_logout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// menuType 5 makes doConfirmAction dissolve the group for the owner and
						// quit it for anyone else; the prompt text differs the same way.
						menuType = 5;
						if (isMyGroup) {
							showConfirmCustom(
									getString(R.string.group_chat_setting_dissolution_logout),
									getString(R.string.group_chat_setting_dissolution_logout_msg)
											+ groupName
											+ getString(R.string.question_mark));
						} else {
							showConfirmCustom(
									getString(R.string.group_chat_setting_deleter_logout),
									getString(R.string.group_chat_setting_deleter_logout_msg)
											+ groupName
											+ getString(R.string.question_mark));
						}
					}
				});
		group_chat_setting_cb_message_do_not_disturb
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Checked maps to "200" and unchecked to "100". flag starts with
						// "getGroupMember" for both the member page and the member id request, and
						// posting now would overwrite flag so that response would run the
						// postDoctorGroupFazed branch and end the chain early. The value therefore
						// waits in pendingFazed until endMembersLoad sends it.
						if (isOnClick) {
							String fazed;
							if (isChecked) {
								fazed = "200";
							} else {
								fazed = "100";
							}
							if (isLoadingMembers && flag.startsWith("getGroupMember")) {
								pendingFazed = fazed;
							} else {
								postGroupFazed(fazed);
							}
						}
					}
				});
	}

	/**
	 * Marks the member at position for removal and asks for confirmation; doConfirmAction case 4
	 * sends the request with that member's id, so position must index groupChatMembers.
	 */
	public void onClickDeleterGroupMember(int position) {
		menuType = 4;
		deletePosition = position;
		showConfirmCustom(getString(R.string.group_chat_setting_members_delete),
				getString(R.string.group_chat_setting_members_delete_msg)
						+ groupChatMembers.get(position).getName()
						+ getString(R.string.question_mark));
	}

	private void initNet() {
		// Starts the loading chain with the group info request; without network nothing is
		// requested and the views stay as initData left them.
		if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "getGroupInfo";
			TimeConsumingTask t = new TimeConsumingTask(this, isShow);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTOR_GROUP_GET_INFO + "?group_id="
					+ group_id, null, "正在加载...", "GET");
			isShow = false;
		}
	}

	private void initNetGetGroupMember() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Page size is 20 minus one for a doctor viewer and one more for the owner: a doctor
			// who owns the group gets 18, a non-doctor member 20. On the first load isMyGroup is
			// already set here because the getGroupInfo branch runs upViewData before calling
			// this.
			size = 20;
			if (isDoctor) {
				size--;
			}
			if (isMyGroup) {
				size--;
			}
			flag = "getGroupMember";
			// Set only when the request really starts, so without network no deferral begins.
			isLoadingMembers = true;
			TimeConsumingTask t = new TimeConsumingTask(this, isShow);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTOR_GROUP_MEMBER_PAGINATOR
					+ "?group_id=" + group_id + "&page=1&size=" + size, null,
					"正在加载...", "GET");
			isShow = false;
		}
	}

	private void initNetGetGroupMemberID() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			flag = "getGroupMemberID";
			TimeConsumingTask t = new TimeConsumingTask(this, isShow);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTOR_GROUP_MEMBER_UID + "?group_id="
					+ group_id, null, "正在加载...", "GET");
			isShow = false;
		} else {
			// Without network the chain ends here, so a do-not-disturb change waiting in
			// pendingFazed is still sent.
			endMembersLoad();
		}
	}

	private void initNetGetGroupInfoMember() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Its response fills the members and member ids from member_list in one step and then
			// refreshes the views.
			flag = "getGroupInfoMember";
			TimeConsumingTask t = new TimeConsumingTask(this, isShow);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTOR_GROUP_GET_INFO_MEMBERS + "?group_id="
					+ group_id, null, "正在加载...", "GET");
			isShow = false;
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		// Both end the screen with isDeleteGroup set in the result Intent, whatever the response
		// body holds.
		if (flag.equals("dissolveGroup") || flag.equals("quitGroup")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>解散or退出群：" + obj.toString());
			}
			Intent intent = new Intent(this,
					ActivityGroupChat.class);
			intent.putExtra("isDeleteGroup", true);
			setResult(RESULT_OK, intent);
			onClickTopBack(null);
		} else if (flag.equals("getGroupInfoMember")) {
			// Unlike the paged request, this keeps every entry of member_list without the size cap
			// and rebuilds groupMemberUserIds from the same entries.
			groupChatMembers.clear();
			groupMemberUserIds.clear();
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>得到群详细信息：" + obj.toString());
				try {
					JSONObject jsonObjectData = (JSONObject) obj;
					// logo, title and user_id replace the current values only when present and
					// non-empty, so a missing field keeps what the Intent or an earlier load gave.
					if (!jsonObjectData.isNull("logo") && !TextUtils.isEmpty(jsonObjectData.getString("logo"))) {
						groupHead = jsonObjectData.getString("logo");
					}
					if (!jsonObjectData.isNull("title")  && !TextUtils.isEmpty(jsonObjectData.getString("title"))) {
						groupName = jsonObjectData.getString("title");
					}
					if (!jsonObjectData.isNull("user_id")&& !TextUtils.isEmpty(jsonObjectData.getString("user_id"))){
						groupLordId = jsonObjectData.getString("user_id");
					}
					if (!jsonObjectData.isNull("member_list")) {
						JSONArray jsonArray = jsonObjectData.getJSONArray("member_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							GroupChatMembers groupChatMember = new GroupChatMembers();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (!jsonObject.isNull("realname")) {
								String realname = jsonObject.getString("realname");
								if (!TextUtils.isEmpty(realname)) {
									groupChatMember.setName(realname);
								}
							}
							if (!jsonObject.isNull("head")) {
								String head = jsonObject.getString("head");
								if (!TextUtils.isEmpty(head)) {
									groupChatMember.setIco(head);
								}
							}
							if (!jsonObject.isNull("user_id")) {
								String user_id = jsonObject.getString("user_id");
								if (!TextUtils.isEmpty(user_id)) {
									groupChatMember.setUser_id(user_id);
									groupMemberUserIds.add(user_id);
								}
							}
							if (!jsonObject.isNull("utype")) {
								String utype = jsonObject.getString("utype");
								if (!TextUtils.isEmpty(utype)) {
									groupChatMember.setUtype(utype);
								}
							}
							groupChatMembers.add(groupChatMember);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			upViewData();
		} else if (flag.equals("getGroupInfo")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>得到群信息：" + obj.toString());
				try {
					JSONObject jsonObjectData = (JSONObject) obj;
					if (!jsonObjectData.isNull("logo") && !TextUtils.isEmpty(jsonObjectData.getString("logo"))) {
						groupHead = jsonObjectData.getString("logo");
					}
					if (!jsonObjectData.isNull("title")&& !TextUtils.isEmpty(jsonObjectData.getString("title"))) {
						groupName= jsonObjectData.getString("title");
					}
					if (!jsonObjectData.isNull("user_id")&& !TextUtils.isEmpty(jsonObjectData.getString("user_id"))) {
						groupLordId = jsonObjectData.getString("user_id");
					}
					if (!jsonObjectData.isNull("member_count")&& !TextUtils.isEmpty(jsonObjectData.getString("member_count"))) {
						member_count = jsonObjectData.getString("member_count");
					}
					// A missing key keeps the current is_restrict; "200" checks the box and any
					// other value clears it. On the first load isOnClick is still false, so these
					// calls send nothing.
					if (!jsonObjectData.isNull("is_restrict")) {
						is_restrict  = jsonObjectData.getString("is_restrict");
						if (!TextUtils.isEmpty(is_restrict)
								&& is_restrict.equals("100")) {
							group_chat_setting_cb_patient_message_no_show.setChecked(false);
						} else if (!TextUtils.isEmpty(is_restrict)
								&& is_restrict.equals("200")) {
							group_chat_setting_cb_patient_message_no_show.setChecked(true);
						} else {
							group_chat_setting_cb_patient_message_no_show.setChecked(false);
						}
					}
					// Same mapping as is_restrict: "200" checks do-not-disturb and any other value
					// clears it.
					if (!jsonObjectData.isNull("is_fazed")) {
						String is_fazed = jsonObjectData.getString("is_fazed");
						if (!TextUtils.isEmpty(is_fazed)
								&& is_fazed.equals("100")) {
							group_chat_setting_cb_message_do_not_disturb.setChecked(false);
						} else if (!TextUtils.isEmpty(is_fazed)
								&& is_fazed.equals("200")) {
							group_chat_setting_cb_message_do_not_disturb.setChecked(true);
						} else {
							group_chat_setting_cb_message_do_not_disturb.setChecked(false);
						}
					}
					// The intro is replaced only by a non-empty value, so a cleared intro on the
					// server leaves the old text shown.
					if (!jsonObjectData.isNull("intro")&& !TextUtils.isEmpty(jsonObjectData.getString("intro"))) {
						intro = jsonObjectData.getString("intro");
						group_chat_setting_tv_group_info_content.setText(jsonObjectData.getString("intro"));
					}
					// The counter shows the number of entries and 5; only entries with a non-empty
					// user_id become administrator ids, so the count can exceed the list.
					if (!jsonObjectData.isNull("administrators")) {
						JSONArray jsonArray = jsonObjectData.getJSONArray("administrators");
						group_chat_setting_tv_assistant.setText(getString(R.string.viewpager_indicator, jsonArray.length(), 5));
						groupMemberUserIds3.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray
									.getJSONObject(i);
							if (!jsonObject.isNull("user_id")&& !TextUtils.isEmpty(jsonObject.getString("user_id"))) {
								groupMemberUserIds3.add(jsonObject.getString("user_id"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// upViewData runs before the member request so that isMyGroup is current when the page
			// size is computed.
			upViewData();
			initNetGetGroupMember();
		} else if (flag.equals("getGroupMember")) {
			// Cleared before parsing, so a response without a body leaves the grid empty.
			groupChatMembers.clear();
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>得到群成员：" + obj.toString());
				int total = 0;
				try {
					JSONObject jsonObject = (JSONObject) obj;
					if (!jsonObject.isNull("total")) {
						total = jsonObject.getInt("total");
					}
					if (!jsonObject.isNull("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							GroupChatMembers groupChatMember = new GroupChatMembers();
							JSONObject memberObject = jsonArray.getJSONObject(i);
							if (!memberObject.isNull("realname")) {
								String realname = memberObject.getString("realname");
								if (!TextUtils.isEmpty(realname)) {
									groupChatMember.setName(realname);
								}
							}
							if (!memberObject
									.isNull("head")) {
								String head = memberObject
										.getString("head");
								if (!TextUtils.isEmpty(head)) {
									groupChatMember.setIco(head);
								}
							}
							if (!memberObject
									.isNull("user_id")) {
								String user_id = memberObject
										.getString("user_id");
								if (!TextUtils.isEmpty(user_id)) {
									groupChatMember.setUser_id(user_id);
								}
							}
							if (!memberObject
									.isNull("utype")) {
								String utype = memberObject
										.getString("utype");
								if (!TextUtils.isEmpty(utype)) {
									groupChatMember.setUtype(utype);
								}
							}
							if (!memberObject
									.isNull("identify")) {
								String identify = memberObject
										.getString("identify");
								if (!TextUtils.isEmpty(identify)) {
									groupChatMember
											.setIdentify(identify);
								}
							}
							if (!memberObject
									.isNull("remark")) {
								String remark = memberObject
										.getString("remark");
								if (!TextUtils.isEmpty(remark)) {
									groupChatMember.setRemark(remark);
								}
							}
							// Entries past size are still parsed but not kept.
							if(groupChatMembers.size()<size){
								groupChatMembers.add(groupChatMember);
							}
						}
					}
					// The more row appears when the server total exceeds the members kept: total
					// 30 with size 18 keeps 18 and shows it, total 10 keeps 10 and hides it.
					if (total > groupChatMembers.size()) {
						group_chat_setting_rl_members_more.setVisibility(View.VISIBLE);
					} else {
						group_chat_setting_rl_members_more.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Uses the adapter created by upViewData earlier in the chain.
			adapterGroupChatMembers.notifyDataSetChanged();
			// The id list is fetched separately because the page holds at most size members, while
			// the pickers need every member id.
			initNetGetGroupMemberID();
		} else if (flag.equals("getGroupMemberID")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>得到群成员ID：" + obj.toString());
				// Cleared only when a body arrives, so an empty response keeps the previous ids.
				groupMemberUserIds.clear();
				try {
					JSONArray jsonArray = (JSONArray) obj;
					for (int i = 0; i < jsonArray.length(); i++) {
						String id = jsonArray.getString(i);
						if (!TextUtils.isEmpty(id)) {
							groupMemberUserIds.add(id);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Last step of the chain; it also releases any deferred do-not-disturb change.
			endMembersLoad();
		} else if (flag.equals("deleterGroupMember")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>删除组成员结果：" + obj.toString());
			}
			// After a removal the whole chain reruns from group info, so the grid, counters and
			// ids all reload.
			initNet();
		} else if (flag.equals("editGroupIntro")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>修改群介绍：" + obj.toString());
			}
			// The sent text becomes the intro only now, on success.
			intro = introCache;
			group_chat_setting_tv_group_info_content.setText(intro);
		} else if (flag.equals("editGroupName")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>修改群信息：" + obj.toString());
			}
			// Commits the sent name, updates the locally stored group name and head, and returns
			// the new name in the result without closing the screen.
			groupName = groupNameCache;
			group_chat_setting_tv_name.setText(groupName);
			MessageManager.upadateGroupNameHead(this, group_id, groupName, groupHead);
			Intent intent = new Intent(this ,ActivityGroupChat.class);
			intent.putExtra("groupName", groupName);
			setResult(RESULT_OK, intent);
		} else if (flag.equals("editGroupHead")) {
			// groupHead was already set to the new url before the request, so only the local store
			// needs updating here.
			MessageManager.upadateGroupNameHead(this, group_id, groupName,
					groupHead);
		} else if (flag.equals("report")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>举报：" + obj.toString());
			}
			showToast(getString(R.string.group_report_success));
		} else if (flag.equals("editGroupIsRestrict")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>editGroupIsRestrict：" + obj.toString());
			}
		} else if (flag.equals("postDoctorGroupFazed")) {
			if (obj != null && !TextUtils.isEmpty(obj.toString())) {
				LogUtil.v(TAG, "##-->>postDoctorGroupFazed：" + obj.toString());
			}
		}
	}

	@Override
	protected void doFailed(Object obj) {
		// Any failed request ends the member chain, even one sent outside it, so a deferred change
		// is not held until the next success.
		super.doFailed(obj);
		endMembersLoad();
	}

	@Override
	protected void doError() {
		super.doError();
		// Same release as in doFailed, for requests that end in error.
		endMembersLoad();
	}

	/** Ends the member chain, then sends a do-not-disturb change made meanwhile. */
	private void endMembersLoad() {
		// pendingFazed is read and cleared before posting, so a failure of that post, which calls
		// this method again, finds nothing left to send.
		isLoadingMembers = false;
		if (pendingFazed != null) {
			String fazed = pendingFazed;
			pendingFazed = null;
			postGroupFazed(fazed);
		}
	}

	private void postGroupFazed(String fazed) {
		// Without network the change is dropped while the checkbox keeps the user's choice.
		if (NetworkUtil
				.isNetworkAvailable(ActivityGroupChatSetting.this)) {
			flag = "postDoctorGroupFazed";
			Map<String, String> params = new HashMap<String, String>();
			params.put("group_id", group_id);
			params.put("fazed", fazed);
			TimeConsumingTask t = new TimeConsumingTask(
					ActivityGroupChatSetting.this);
			t.execute(
					ServiceConstants.BASEURL + ServiceConstants.POST_DOCTOR_GROUP_FAZED,
					params, "请稍后...", "POST");
		}
	}

	private void initNetIs_restrict() {
		// Sends the current is_restrict; callers set it to "200" or "100" just before calling.
		if (NetworkUtil
				.isNetworkAvailable(ActivityGroupChatSetting.this)) {
			flag = "editGroupIsRestrict";
			Map<String, String> params = new HashMap<String, String>();
			params.put("group_id", group_id);
			params.put("is_restrict", is_restrict);
			TimeConsumingTask t = new TimeConsumingTask(
					ActivityGroupChatSetting.this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_DOCTOR_GROUP_INFO_EDIT, params, "请稍后...",
					"POST");
		}
	}

	@Override
	protected void doConfirmEditActionMore(String newIntro) {
		super.doConfirmEditActionMore(newIntro);
		// Sends only when the new text differs or no intro is known yet; the old text stays on
		// screen until the editGroupIntro branch runs.
		if (TextUtils.isEmpty(intro)
				|| !intro.equals(newIntro)) {
			if (NetworkUtil
					.isNetworkAvailable(ActivityGroupChatSetting.this)) {
				introCache =newIntro;
				flag = "editGroupIntro";
				Map<String, String> params = new HashMap<String, String>();
				params.put("group_id", group_id);
				params.put("intro", newIntro);
				TimeConsumingTask t = new TimeConsumingTask(
						ActivityGroupChatSetting.this);
				t.execute(ServiceConstants.BASEURL
						+ ServiceConstants.POST_DOCTOR_GROUP_INFO_EDIT, params, "请稍后...",
						"POST");
			}
		}
	}

	@Override
	protected void doConfirmEditAction(String newName) {
		super.doConfirmEditAction(newName);
		// Sends only when the new name differs or no name is known; without network nothing is
		// sent and groupNameCache is left unchanged.
		if (TextUtils.isEmpty(groupName)
				|| !groupName.equals(newName)) {
			if (NetworkUtil
					.isNetworkAvailable(ActivityGroupChatSetting.this)) {
				groupNameCache =newName;
				flag = "editGroupName";
				Map<String, String> params = new HashMap<String, String>();
				params.put("group_id", group_id);
				params.put("name", newName);
				TimeConsumingTask t = new TimeConsumingTask(
						ActivityGroupChatSetting.this);
				t.execute(ServiceConstants.BASEURL
						+ ServiceConstants.POST_DOCTOR_GROUP_INFO_EDIT, params, "请稍后...",
						"POST");
			}
		}
	}

	@Override
	protected void doConfirmAction() {
		super.doConfirmAction();
		Intent intent;
		// menuType names the dialog that was confirmed: 3 clear history, 4 remove member, 5
		// dissolve or quit, 6 hide patient info.
		switch (menuType) {
			case 3:
				// Clearing is local only: messages are deleted from the store and the screen
				// closes with isClearGroupMessage in the result.
				MessageManager.deleteMessageGroup(this, userId,
						group_id);
				intent = new Intent(this, ActivityGroupChat.class);
				intent.putExtra("isClearGroupMessage", true);
				setResult(RESULT_OK, intent);
				onClickTopBack(null);
				break;
			case 4:
				if (NetworkUtil
						.isNetworkAvailable(ActivityGroupChatSetting.this)) {
					flag = "deleterGroupMember";
					Map<String, String> params = new HashMap<String, String>();
					params.put("group_id", group_id);
					// The member id comes from deletePosition, set by onClickDeleterGroupMember
					// when the prompt opened.
					params.put("member_user_id", groupChatMembers.get(deletePosition).getUser_id());
					TimeConsumingTask t = new TimeConsumingTask(ActivityGroupChatSetting.this);
					t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_DOCTOR_GROUP_MEMBER_DELETE, params, "请稍后...", "POST");
				}
				break;
			case 5:
				if (NetworkUtil.isNetworkAvailable(ActivityGroupChatSetting.this)) {
					String urlString = null;
					Map<String, String> params = new HashMap<String, String>();
					params.put("group_id", group_id);
					// The owner's confirm dissolves the group and anyone else's quits it; the two
					// flags share one success branch.
					if (isMyGroup) {
						flag = "dissolveGroup";
						urlString = ServiceConstants.BASEURL + ServiceConstants.POST_DOCTOR_GROUP_DISSOLVE;
					} else {
						flag = "quitGroup";
						urlString = ServiceConstants.BASEURL + ServiceConstants.POST_DOCTOR_GROUP_QUIT;
					}
					TimeConsumingTask t = new TimeConsumingTask(ActivityGroupChatSetting.this);
					t.execute(urlString, params, "请稍后...", "POST");
				}
				break;
			case 6:
				// The user agreed to hide patient info for non-members, so the value returns to
				// "100" and is sent.
				is_restrict = "100";
				initNetIs_restrict();
				break;
			default:
				break;
		}
	}

	@Override
	protected void doConfirmDialogOff() {
		super.doConfirmDialogOff();
		// Declining the hide-patient prompt puts the checkbox back to checked, so the displayed
		// state keeps matching is_restrict "200".
		switch (menuType) {
			case 6:
				group_chat_setting_cb_patient_message_no_show.setChecked(true);
				break;
			default:
				break;
		}
	}

	private void showDialogMenu(String bt1, String bt2) {
		// Built once; the buttons keep the labels of the last call unless new non-empty ones are
		// given.
		if (dialogMenu == null) {
			LayoutInflater inflater = getLayoutInflater();
			View customerView = inflater.inflate(R.layout.dialog_menu, null);
			dialog_menu_bt_1 = (Button) customerView
					.findViewById(R.id.dialog_menu_bt_1);
			dialog_menu_bt_2 = (Button) customerView
					.findViewById(R.id.dialog_menu_bt_2);
			dialogMenu = new MyDialog(this, R.style.DialogLoading);
			dialogMenu.setContentView(customerView);
			Window dialogWindow = dialogMenu.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Width is 5/6 of the screen, dividing first: a 1080 pixel screen gives 1080 / 6 =
			// 180, times 5 = 900.
			lp.width = ScreenUtil.getWidth(this) / 6 * 5;
			dialogWindow.setAttributes(lp);
		}
		if (!TextUtils.isEmpty(bt1)) {
			dialog_menu_bt_1.setText(bt1);
		}
		if (!TextUtils.isEmpty(bt2)) {
			dialog_menu_bt_2.setText(bt2);
		}
		dialogMenu.show();
	}

	@Override
	public void onClickAddPatients(View view) {
		// menuType decides the action: 0 opens the patient picker with every member id, so present
		// members can be recognised there, and 1 starts the camera for a new cover.
		dialogMenu.dismiss();
		Intent intent;
		File file;
		switch (menuType) {
			case 0:
				intent = new Intent(this, ActivityGroupChatChoosePatients.class);
				intent.putExtra("group_id", group_id);
				intent.putStringArrayListExtra("groupMemberUserIds",
						groupMemberUserIds);
				startActivityForResult(intent, RESULT_REQUEST_CHOOSE_PATIENTS);
				Const.overridePendingTransition(this);
				break;
			case 1:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				tempFile = TakePicUtil.getLocalImgPath(this);
				// EXTRA_OUTPUT is supplied only when an SD card is present; tempFile is set either
				// way.
				if (UtilsSDCard.hasSDcard()) {
					file = new File(tempFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				}
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
				Const.overridePendingTransition(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClickAddDoctor(View view) {
		// menuType decides the action: 0 opens the doctor list with every member id, and 1 opens
		// the gallery to pick a cover image.
		dialogMenu.dismiss();
		Intent intent;
		switch (menuType) {
			case 0:
				intent = new Intent(this, ActivityDoctorAllList.class);
				intent.putExtra("group_id", group_id);
				intent.putStringArrayListExtra("groupMemberUserIds",
						groupMemberUserIds);
				startActivityForResult(intent, RESULT_REQUEST_FIND_DOCTOR);
				Const.overridePendingTransition(this);
				break;
			case 1:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, IMAGE_REQUEST_CODE);
				Const.overridePendingTransition(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClickCancel(View view) {
		// Only closes the menu; menuType keeps its value until the next action sets it.
		dialogMenu.dismiss();
	}

	/**
	 * ShowDialogMiddle 弹出举报弹窗
	 */
	public void ShowDialogMiddle() {
		// Built once; reportPositon survives dismissals, so a reason picked earlier is still
		// selected when the dialog is shown again.
		if (dialogReport == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View customerView = inflater.inflate(R.layout.dialog_report, null);
			dialogReport = new MyDialog(this, R.style.DialogLoading);
			dialogReport.setContentView(customerView);
			ListView dialog_middle_lv = (ListView) customerView
					.findViewById(R.id.dialog_report_lv);
			Button dialog_report_bt_yes = (Button) customerView
					.findViewById(R.id.dialog_report_bt_yes);
			Button dialog_report_bt_no = (Button) customerView
					.findViewById(R.id.dialog_report_bt_no);
			final AdapterGroupChatReport adapterGroupChatReport = new AdapterGroupChatReport(
					this, Const.GROUP_REPORT_STRINGS);
			dialog_middle_lv.setAdapter(adapterGroupChatReport);
			dialog_middle_lv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// Marks the picked row in the adapter so the list shows which reason
							// is selected.
							reportPositon = position;
							adapterGroupChatReport
									.setChange(reportPositon);
							adapterGroupChatReport.notifyDataSetChanged();
						}
					});
			dialog_report_bt_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A reason must be picked first; its string resource is sent as the report
					// content.
					if (reportPositon != -1) {
						dialogReport.dismiss();
						flag = "report";
						Map<String, String> params = new HashMap<String, String>();
						params.put("group_id", group_id);
						params.put("content", getString(Const.GROUP_REPORT_STRINGS[reportPositon]));
						TimeConsumingTask t = new TimeConsumingTask(ActivityGroupChatSetting.this);
						t.execute(ServiceConstants.BASEURL
								+ ServiceConstants.POST_DOCTOR_GROUP_REPORT, params,
								"请稍后...", "POST");
					} else {
						showToast(getString(R.string.group_report_dialog_null));
					}
				}
			});
			dialog_report_bt_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogReport.dismiss();
				}
			});
			Window dialogWindow = dialogReport.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Same 5/6 width rule as the menu dialog, centred instead of at the bottom.
			lp.width = ScreenUtil.getWidth(this) / 6 * 5;
			dialogWindow.setAttributes(lp);
		}
		dialogReport.show();
	}

	/**
	 * onActivityResult 按返回时
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled, and super is called only for them.
		if (resultCode == RESULT_OK) {
			Uri imageFile;
			switch (requestCode) {
				// A gallery pick and a camera shot both go on to cropping; the camera image is
				// read back from tempFile.
				case IMAGE_REQUEST_CODE:
					imageFile = data.getData();
					startPhotoZoom(imageFile);
					break;
				case CAMERA_REQUEST_CODE:
					File file = new File(tempFile);
					imageFile = Uri.fromFile(file);
					startPhotoZoom(imageFile);
					break;
				case CROP_REQUEST_CODE:
					// The crop result goes to the preview screen, which returns as
					// RESULT_REQUEST_CODE.
					previewImage(data);
					break;
				case RESULT_REQUEST_CODE:
					// The preview returns a bitmap, an uploaded image url and its id; the bitmap
					// is shown at once and, if an id came back, groupHead takes the url and the id
					// is sent as cover.
					group_chat_setting_iv_cover
							.setImageBitmap((Bitmap) data.getExtras()
									.getParcelable("bitmap"));
					String url = data.getStringExtra("url");
					String id = data.getStringExtra("id");
					if (!TextUtils.isEmpty(id)) {
						groupHead = url;
						if (NetworkUtil
								.isNetworkAvailable(ActivityGroupChatSetting.this)) {
							flag = "editGroupHead";
							Map<String, String> params = new HashMap<String, String>();
							params.put("group_id", group_id);
							params.put("cover", id);
							TimeConsumingTask t = new TimeConsumingTask(
									ActivityGroupChatSetting.this);
							t.execute(ServiceConstants.BASEURL
									+ ServiceConstants.POST_DOCTOR_GROUP_INFO_EDIT, params,
									"请稍后...", "POST");
						}
					}
					break;
				case RESULT_REQUEST_FIND_DOCTOR:
					// Adding doctors, adding patients or returning from the full member list all
					// reload the first member page, while the assistant list reruns the whole
					// chain.
					initNetGetGroupMember();
					break;
				case RESULT_REQUEST_CHOOSE_PATIENTS:
					initNetGetGroupMember();
					break;
				case RESULT_REQUEST_ASSISTANT:
					initNet();
					break;
				case RESULT_REQUEST_NOTE_CHANGE:
					// The local userId shadows the field and names the friend whose remark
					// changed; only the first matching member is updated.
					String userNote = data.getStringExtra("userNote");
					String userId = data.getStringExtra("userId");
					for (int i = 0; i < groupChatMembers.size(); i++) {
						if (groupChatMembers.get(i)
								.getUser_id().equals(
										userId)) {
							groupChatMembers.get(i).setRemark(userNote);
							adapterGroupChatMembers.notifyDataSetChanged();
							break;
						}
					}
					break;
				case RESULT_REQUEST_NOTE_CHANGE2:
					initNetGetGroupMember();
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 图片剪裁
	 *
	 * @param uri 需要剪裁的图片url
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 320 by 320 image returned inline ("return-data"),
		// which previewImage then reads from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * 打开图片预览界面
	 */
	private void previewImage(Intent data) {
		if (data != null) {
			// Passes the cropped bitmap and this class's name to ImagePreviewScreen, whose
			// RESULT_OK return arrives under RESULT_REQUEST_CODE.
			Intent intent = new Intent(this, ImagePreviewScreen.class);
			intent.putExtra("data", (Bitmap) data.getExtras().getParcelable(
					"data"));
			intent.putExtra("return", "com.melraro.base.activity.ActivityGroupChatSetting");
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}
	private void registerReceiver() {
		// Listens for member removals made elsewhere and for changes to the stored list of groups
		// with new applications.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_GROUP_MEMBERS_DELETE);
		intentFilter
				.addAction("SHARED_PREFERENCES_GROUP_APPLY_NEW");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Removes from the grid any member whose id equals the id carried in the broadcast
			// extra.
			if (action.equals(Const.ACTION_GROUP_MEMBERS_DELETE)) {
				String userIdDelete = intent.getStringExtra(Const.ACTION_GROUP_MEMBERS_DELETE);
				for (int i = 0; i < groupChatMembers.size(); i++) {
					if(groupChatMembers.get(i).getUser_id().equals(userIdDelete)){
						groupChatMembers.remove(i);
						adapterGroupChatMembers.notifyDataSetChanged();
					}
				}
			} else if(action.equals("SHARED_PREFERENCES_GROUP_APPLY_NEW")){
				// A new application elsewhere refreshes the dot while this screen is open.
				upView();
			}
		}
	};
	private void upView(){
		// The dot is visible only when this group's id is in the list stored under
		// SHARED_PREFERENCES_GROUP_APPLY_NEW, as StringUtil parses it.
		String sharedPreferencesString = SharedPreferencesUtil.getSharedPreferences(ActivityGroupChatSetting.this, "SHARED_PREFERENCES_GROUP_APPLY_NEW", "");
		ArrayList<String> list = StringUtil
				.stringToArrayList(sharedPreferencesString);
		if(list.contains(group_id)){
			group_chat_setting_iv_apply.setVisibility(View.VISIBLE);
		}else{
			group_chat_setting_iv_apply.setVisibility(View.GONE);
		}
	}
}
