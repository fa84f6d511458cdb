/*
 * Shows the logged-in user's message sessions as a list that can be searched and pulled to
 * refresh. onCreate registers a broadcast receiver, builds the two repositories and loads the
 * user's info. onCreateView then binds the views, reads dme_enable from that info, and wires the
 * listeners. Every rebuild of the list goes through initData, which makes sure the fixed sessions
 * exist, queries sessions matching the search text, updates the adapter and asks the activity to
 * recount unread messages. initData runs on search edits, the search key, pull-to-refresh, either
 * received broadcast, and after a confirmed delete.
 */
package com.melraro.base.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityGroupChat;
import com.melraro.base.activity.ActivityImageDispose;
import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.SystemMessageScreen;
import com.melraro.base.adapter.AdapterSessionV3;
import com.melraro.base.application.Const;
import com.melraro.base.application.MessageType;
import com.melraro.base.database.GreenDaoMessageSessionRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsJsonSocket;
import com.melraro.base.widgets.CustomerListView;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.greenrobot.dao.MessageSession;

import java.util.ArrayList;
import java.util.List;

public class FragmentSession extends Fragment {

    private static final String TAG = FragmentSession.class.getName();

    /**
     * The list the adapter currently shows. initData replaces it on every rebuild, so the click
     * handlers always index the same data the adapter holds.
     */
    private List<MessageSession> messageSessions = new ArrayList<>();

    private String loginUserId;
    /**
     * Read once per view creation in initView. initData treats only the exact value "1" as
     * enabled.
     */
    private String dme_enable;
    private AdapterSessionV3 adapterSessionV3;
    private UtilsJsonSocket utilsJsonSocket;
    private ActivityMain activity;
    private ReceiverUpUnreadCount receiverUpUnreadCount;

    private DaoUserInfo daoUserInfo;

    private CustomerListView customerListView;
    private EditText searchEditText;
    private View include_search_iv_cancel;

    private UtilsDialog utilsDialog;
    /**
     * The last long-pressed session. The long-click listener sets it and doConfirmDialogOn reads
     * it when deletion is confirmed.
     */
    private MessageSession messageSessionOnLongClick;


    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
    private GreenDaoMessageSessionRepository greenDaoMessageSessionRepository;
    /**
     * Passed to both StatService.onPageStart in onResume and onPageEnd in onPause, so the two
     * calls name the same page.
     */
    private static final String pageName = "会话列表页";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be ActivityMain, because initData later calls its countUnread.
        activity = (ActivityMain) getActivity();
        utilsDialog = new UtilsDialog(activity);
        // Needs activity to be assigned first, since the receiver is registered on the activity.
        registerReceiver();

        greenDaoMessageSessionRepository = new GreenDaoMessageSessionRepository(activity);
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(activity);
        // initView reads dme_enable from this record, so it must be loaded here, before
        // onCreateView runs.
        daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
    }

    private void registerReceiver() {
        // 注册广播 刷新UI
        receiverUpUnreadCount = new ReceiverUpUnreadCount();

        IntentFilter intentFilter = new IntentFilter();
        // doConfirmDialogOn sends this same action, so a delete also reaches this fragment's own
        // receiver.
        intentFilter.addAction("com.action.BROADCAST_UP_UNREAD_COUNT");
        intentFilter.addAction(ServiceTask.ACTION_UP_ACTIVITY_USER_INFO);
        activity.registerReceiver(receiverUpUnreadCount, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment system attaches the returned view itself.
        View view = inflater.inflate(R.layout.message, null);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(activity, pageName);
        // The current-user-info task type is added to the shared ServiceTask.taskSet only if
        // absent, and the service is started on every resume. The receiver listens for
        // ServiceTask.ACTION_UP_ACTIVITY_USER_INFO and rebuilds the list when it arrives.
        if (!ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_GET_CURRENT_USER_INFO)) {
            ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_GET_CURRENT_USER_INFO);
        }
        Intent intent = new Intent(activity, ServiceTask.class);
        activity.startService(intent);
    }

    private void initView(View view) {
        include_search_iv_cancel = view.findViewById(R.id.include_search_iv_cancel);
        searchEditText = (EditText) view.findViewById(R.id.include_search_et);

        customerListView = (CustomerListView) view.findViewById(R.id.message_listview);
        // The adapter is a field, so it outlives the view. When the view is created again, the
        // existing adapter is reattached to the new list view.
        if (adapterSessionV3 != null) {
            customerListView.setAdapter(adapterSessionV3);
        }
        loginUserId = MyApplication.loginUserId;
        dme_enable = daoUserInfo.getDme_enable();

        utilsJsonSocket = new UtilsJsonSocket(activity, loginUserId);
    }


    private void initData() {

        // Ensures the "system" session row exists before the list is queried. It is created as not
        // pinned (0), with is_read "200".
        MessageSession messageSession = greenDaoMessageSessionRepository.getMessageSession(loginUserId, "system");
        if (messageSession == null) {
            MessageSession messageSession1 = new MessageSession();
            messageSession1.setLogin_user_id(loginUserId);
            messageSession1.setPrivate_user_id("system");
            messageSession1.setIs_read("200");
            messageSession1.setIs_placed_top(0);
            messageSession1.setType(MessageType.SYSTEM_BOOK.getValue());
            greenDaoMessageSessionRepository.insertOrUpdate(messageSession1);
        }

        if (MyApplication.isDoctor) {

            MessageSession messageSession_image_dispose = greenDaoMessageSessionRepository.getMessageSession(loginUserId, "image_dispose");
            // For doctors, dme_enable "1" adds an "image_dispose" session pinned to the top
            // (is_placed_top 1) if none exists. Any other value, including null or empty, deletes
            // an existing one. Non-doctors leave this session untouched.
            if (!TextUtils.isEmpty(dme_enable) && dme_enable.equals("1")) {
                if (messageSession_image_dispose == null) {
                    MessageSession messageSession2 = new MessageSession();
                    messageSession2.setLogin_user_id(loginUserId);
                    messageSession2.setPrivate_user_id("image_dispose");
                    messageSession2.setIs_read("200");
                    messageSession2.setIs_placed_top(1);
                    messageSession2.setType(MessageType.SYSTEM_IMAGE_DISPOSE.getValue());
                    greenDaoMessageSessionRepository.insertOrUpdate(messageSession2);
                }
            } else {
                // 删除影像会话
                if (messageSession_image_dispose != null) {
                    greenDaoMessageSessionRepository.delete(messageSession_image_dispose.getId());
                }
            }
        }

        // The current search text is the filter. An empty field passes an empty string to
        // getAllSearch.
        String search = searchEditText.getText().toString();
        messageSessions = greenDaoMessageSessionRepository.getAllSearch(loginUserId, search);
        // The first call creates and attaches the adapter; later calls only hand it the new list.
        if (adapterSessionV3 == null) {
            adapterSessionV3 = new AdapterSessionV3(activity, messageSessions, loginUserId);
            customerListView.setAdapter(adapterSessionV3);
        } else {
            adapterSessionV3.setData(messageSessions);
        }
        // Unread counts are recomputed after each rebuild, including deletes.
        activity.countUnread();
    }


    private void initListener() {
        include_search_iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        //条件改变监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field from the cancel icon, queries the
                // database again. The cancel icon is hidden with INVISIBLE while the text is
                // empty.
                LogUtil.v(TAG, "##-->>afterTextChanged()-Editable:" + s);
                String search = searchEditText.getText().toString();
                if (TextUtils.isEmpty(search)) {
                    include_search_iv_cancel.setVisibility(View.INVISIBLE);
                } else {
                    include_search_iv_cancel.setVisibility(View.VISIBLE);
                }
                initData();
            }
        });
        //焦點改變監聽
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard when the search field loses focus.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL also covers the Enter key. Returning true consumes the action, so no
                // other handling follows.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL)) {
                    // 当按了搜索之后关闭软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    initData();
                    handled = true;
                }
                return handled;
            }
        });
        customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reloaded at once on the UI thread. The AsyncTask then sleeps 500 ms
                // off that thread and calls onRefreshComplete back on it, so the refresh header
                // stays visible for at least that long.
                initData();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        customerListView.onRefreshComplete();
                    }

                }.execute(null, null, null);
            }
        });

        customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is shifted by one to reach the session index. For example, a tap at
                // position 1 reads messageSessions index 0.
                MessageSession messageSession = messageSessions.get(position - 1);
                String type = messageSession.getType();
                String group_id = messageSession.getGroup_id();
                String toUserId = messageSession.getPrivate_user_id();
                String group_title = messageSession.getGroup_title();
                String group_logo = messageSession.getGroup_logo();
                String user_head = messageSession.getPrivate_user_head();
                String user_name = messageSession.getPrivate_user_name();
                // A session with an empty type is routed as SYSTEM_TEXT.
                if (TextUtils.isEmpty(type)) type = MessageType.SYSTEM_TEXT.getValue();
                // The order of the checks matters: system types first, then image dispose, then
                // sessions with a group id. Only what remains opens as a private chat. Group and
                // private sessions both open ActivityGroupChat, told apart only by their extras.
                if (MessageType.getIsSystemMessage(type)) {
                    Intent intent = new Intent(activity, SystemMessageScreen.class);
                    startActivity(intent);
                    Const.overridePendingTransition(activity);
                } else if (MessageType.SYSTEM_IMAGE_DISPOSE.getValue().equals(type)) {
                    Intent intent = new Intent(activity, ActivityImageDispose.class);
                    startActivity(intent);
                    Const.overridePendingTransition(activity);
                } else if (!TextUtils.isEmpty(group_id)) {
                    // 群组
                    Intent intent = new Intent(activity, ActivityGroupChat.class);
                    intent.putExtra("groupHead", group_logo);
                    intent.putExtra("groupName", group_title);
                    intent.putExtra("groupId", group_id);
                    startActivity(intent);
                    Const.overridePendingTransition(activity);
                } else {
                    //私人聊天
                    Intent intent = new Intent(activity, ActivityGroupChat.class);
                    intent.putExtra("userid", toUserId);
                    intent.putExtra("username", user_name);
                    intent.putExtra("userHead", user_head);
                    startActivity(intent);
                    Const.overridePendingTransition(activity);
                }
            }
        });
        customerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Uses the same one-row offset as the click handler. Only sessions that are
                // neither system nor image dispose get the delete dialog. The listener always
                // returns true, so a long press never also fires an item click.
                messageSessionOnLongClick = messageSessions.get(arg2 - 1);
                String type = messageSessionOnLongClick.getType();
                if (TextUtils.isEmpty(type)) type = MessageType.SYSTEM_TEXT.getValue();
                if (!MessageType.SYSTEM_IMAGE_DISPOSE.getValue().equals(type) && !MessageType.getIsSystemMessage(type)) {
                    utilsDialog.showConfirm(getString(R.string.msg_confrim_delete_message), getString(R.string.msg_confrim_delete_message_tip), doConfirmDialogOn, doConfirmDialogOff);
                }
                return true;
            }
        });

    }

    private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
            // The socket delete uses the group id when present, otherwise the private user id. The
            // local row is then removed and the unread broadcast sent. The fragment's own receiver
            // also calls initData on that broadcast, so the list is rebuilt twice.
            String group_id = messageSessionOnLongClick.getGroup_id();
            String private_user_id = messageSessionOnLongClick.getPrivate_user_id();
            if (!TextUtils.isEmpty(group_id)) {
                utilsJsonSocket.deleteMessageGroup(group_id);
            } else if (!TextUtils.isEmpty(private_user_id)) {
                utilsJsonSocket.deleteMessagePrivate(private_user_id);
            }
            greenDaoMessageSessionRepository.delete(messageSessionOnLongClick.getId());
            Intent intent = new Intent();
            intent.setAction("com.action.BROADCAST_UP_UNREAD_COUNT");
            activity.sendBroadcast(intent);
            initData();
        }

    };

    private View.OnClickListener doConfirmDialogOff = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog. messageSessionOnLongClick keeps its value until the
            // next long press.
            utilsDialog.dismissConfirm();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume started under the same pageName.
        StatService.onPageEnd(activity, pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity the receiver was registered on in onCreate.
        if (receiverUpUnreadCount != null)
            activity.unregisterReceiver(receiverUpUnreadCount);
    }

    private class ReceiverUpUnreadCount extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.v(TAG, "##-->>接收到广播，刷新UI数据...（广播类型：“" + action + "”）");
            // Both accepted actions lead to the same full rebuild through initData.
            if (action.equals("com.action.BROADCAST_UP_UNREAD_COUNT")) {
                initData();
            } else if (action.equals(ServiceTask.ACTION_UP_ACTIVITY_USER_INFO)) {
                initData();
            }
        }
    }


}
