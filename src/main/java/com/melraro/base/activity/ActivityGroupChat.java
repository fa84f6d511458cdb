/*
 * Runs one chat screen that acts as a group chat when the intent carries a groupId and as a
 * private chat with one user otherwise; each group-or-private decision checks groupId first.
 * History is read from the local greenDAO repositories in pages of 30 into mDataArrays, which
 * ChatMsgViewAdapter draws, and for groups older messages are also requested from
 * ServiceSocketConnect, whose GET_OLD_MESSAGE broadcast triggers the next local read. Outgoing
 * text, case, picture and voice messages are first stored as unsent rows and the list is reloaded
 * from the database. Each row is then turned into a socket request and handed to the service, with
 * pictures and voice uploaded over HTTP first. Broadcasts drive reloads, the new-message badge and
 * revoke errors, doctors in group chats get @-mention entry and whole-mention deletion, and
 * UtilsRecord drives hold-to-talk through the InterfacesRecord callbacks.
 */
package com.melraro.base.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.interfaces.InterfacesRecord;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsJsonMapper;
import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsRecord;
import com.melnevex.base.utils.UtilsSDCard;
import com.melnevex.base.utils.UtilsString;
import com.melnevex.base.utils.UtilsTypeConversion;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.adapter.ChatMsgViewAdapter;
import com.melraro.base.application.Const;
import com.melraro.base.application.MessageType;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.application.SocketCommand;
import com.melraro.base.database.GreenDaoCaseRepository;
import com.melraro.base.database.GreenDaoContactRepository;
import com.melraro.base.database.GreenDaoMessageGroupRepository;
import com.melraro.base.database.GreenDaoMessagePrivateRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.database.MessageManager;
import com.melraro.base.model.LUserInfo;
import com.melraro.base.model.MatcherGroup;
import com.melraro.base.model.MessageExtra;
import com.melraro.base.model.socket.SocketContentSend;
import com.melraro.base.model.socket.SocketContentUtils;
import com.melraro.base.model.socket.SocketRequest;
import com.melraro.base.record.PlayHandler;
import com.melraro.base.service.ServiceSocketConnect;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.TakePicUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsHttpHeaders;
import com.melraro.base.utils.UtilsJsonSocket;
import com.melraro.base.utils.UtilsRegularExpressions;
import com.melraro.base.widgets.ChatListView;
import com.melraro.greenrobot.dao.Contact;
import com.melraro.greenrobot.dao.DaoCase;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessagePrivate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the InterfacesRecord callbacks from the UtilsRecord created in initData. That recorder
 * is given this activity and also supplies the talk button's touch listener. The handlers at the
 * end of the class only swap overlay images, except that a completed take calls sendRecord.
 */
public class ActivityGroupChat extends BaseNavigateActivity implements InterfacesRecord {
    private static final String TAG = "ActivityGroupChat";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the five
     * values must stay distinct. Picture and camera results become PICTURE messages,
     * SELECT_CASE_REQUEST a CASE message, GROUP_SETTING_REQUEST may delete the group or reset
     * paging, and REQUEST_CODE_AT_MEMBER inserts a mention.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int SELECT_CASE_REQUEST = 2;
    private static final int GROUP_SETTING_REQUEST = 3;
    private static final int REQUEST_CODE_AT_MEMBER = 4;
    /**
     * Delay in milliseconds before handler message 1 first slides the disclaimer banner up: 10 *
     * 1000 gives 10 seconds after onCreate.
     */
    private static final int timeDisclaimer = 10 * 1000;
    private ChatMsgViewAdapter chatMsgViewAdapter;
    private Button sendButton;// 发送按钮
    private ChatListView mListView;
    private EditText editText;
    /**
     * Adapter backing list. Older pages are inserted at index 0 and the newest rows sit at the
     * end, which is where page 1 and new messages scroll to. It is cleared by refreshData,
     * refreshCloseData and the first old-message broadcast, and passed to
     * chatMsgViewAdapter.setData after each change.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<>();
    private ImageView moreButton;
    private ImageView recordButton;
    private ImageView keyboardButton;
    private Button talkButton;
    private View chat_rl_facechoose;
    private RelativeLayout moreLayout;
    private RelativeLayout caseLayout;
    /**
     * Private chat partner, assigned only from a non-empty userid extra and otherwise left null;
     * branches use it only when groupId is empty.
     */
    private String userId;// 对方用户ID
    private String userHead;// 对方用户HEAD
    private String userName;
    private String address;
    private String groupHead;
    private String groupName;
    private String groupLordId;
    /**
     * Group id from the intent. Whenever it is non-empty the screen acts as a group chat: every
     * branch that tests both ids checks this one first, so any userId is then ignored.
     */
    private String groupId;
    /**
     * Administrator user ids from the getGroupInfo response, handed to the adapter through
     * setIds3. Ids are appended on every successful group info load, and this class never clears
     * the list.
     */
    private ArrayList<String> groupMemberUserIds3 = new ArrayList<>();
    /**
     * Members mentioned in the current draft, each pairing a user id with the exact name inserted
     * after the @. addUserToAt adds to it and the delete-key listener checks names against it.
     * saveMessageGroupDB turns matching names into user ids for a TEXT message and then clears it.
     */
    private List<LUserInfo> lUserInfos = new ArrayList<>();
    /**
     * Latest @-mention matches, each with the matched string and its start and end index in the
     * text. beforeTextChanged, the delete-key listener and saveMessageGroupDB each overwrite it,
     * so it only describes the text as of the last of those calls.
     */
    private List<MatcherGroup> matcherGroups = new ArrayList<>();
    private ArrayList<String> list;
    /**
     * Number of 30-row local pages loaded, starting at 1. loadMessage reads page page with limit
     * 30, while refreshCloseData reloads everything loaded so far as page 0 with limit page * 30,
     * e.g. 90 rows at page 3.
     */
    private int page = 1;
    private UtilsDialog utilsDialog;
    private GreenDaoCaseRepository greenDaoCaseRepository;
    private GreenDaoMessageGroupRepository greenDaoMessageGroupRepository;
    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
    private GreenDaoContactRepository greenDaoContactRepository;
    private GreenDaoMessagePrivateRepository greenDaoMessagePrivateRepository;
    private ImageView chat_iv_voice;
    private AnimationDrawable animaition;
    private TextView chat_tv_disclaimer;
    /**
     * Names the request whose result doSuccess is handling: initNet sets getGroupInfo and
     * deleteMessage sets deleteMessage. One field serves both, so the value set last decides how
     * any later doSuccess call is read.
     */
    private String flag = "";
    private String tempFile;
    private UtilsRecord utilsRecord;
    private String loginUserId;
    private String loginUserHead;
    private String loginUserRealName;
    private JSONUtil jsonUtil;
    /**
     * Message id of the first entry, in list order, that the latest local load kept and that had
     * an id. loadMessageNet sends it as last_message_id when asking for older group messages, and
     * clearing the group history resets it to empty.
     */
    private String last_message_id;
    private TextView chat_tv_new_message_num;
    private String member_count;
    /**
     * True before the first onResume and set again by the case, photo and camera actions. When it
     * is set, onResume sets MyApplication.isBackgroundLink, clears this flag and posts handler
     * message 2, which scrolls to the last row 1000 ms later.
     */
    private boolean isUpView = true;
    private UtilsJsonSocket utilsJsonSocket;
    private UtilsRegularExpressions utilsRegularExpressions;
    /**
     * While true, each loadMessage call also sends a group old-message request. The first
     * GET_OLD_MESSAGE broadcast sets it false, clears the list and resets page to 1 before
     * reading.
     */
    private boolean isFirstOpenGetOldNetMessage = true;// 是否第一次打开界面获取数据库获取旧消息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat);
        // Order matters: initView finds the views that initData fills and hands to the adapter,
        // and initListener needs the utilsRecord created in initData for the talk button.
        initView();
        initData();
        initListener();
        // Registered here and unregistered only in onDestroy, so broadcasts are also handled while
        // the screen is stopped.
        registerReceiver();
        mListViewHandler.sendEmptyMessageDelayed(1, timeDisclaimer);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so group info or the partner's profile is fetched again each time
        // the screen comes back, and a group info load appends administrator ids again.
        initNet();
        // Handled once per return: MyApplication.isBackgroundLink becomes true, the flag is
        // cleared, and handler message 2 moves the list to its last row after 1000 ms.
        if (isUpView) {
            sendIsBackgroundLink(true);
            isUpView = false;
            mListViewHandler.sendEmptyMessageDelayed(2, 1000);
        }
        // For doctors in a group, the red dot in the navigation bar shows only when groupId is
        // among the ids parsed from that preference. myBroadcastReceiver repeats the same check
        // when the broadcast of that name arrives.
        if (MyApplication.isDoctor && !UtilsString.isEmpty(groupId)) {
            String sharedPreferencesString = SharedPreferencesUtil.getSharedPreferences(this, "SHARED_PREFERENCES_GROUP_APPLY_NEW", "");
            list = StringUtil.stringToArrayList(sharedPreferencesString);
            if (list.contains(groupId)) {
                navigate_iv_red.setVisibility(View.VISIBLE);
            } else {
                navigate_iv_red.setVisibility(View.GONE);
            }
        }
        boolean isAudio = utilsRecord.getIsAudio();
        LogUtil.v(TAG, "##-->>Is audio:" + isAudio);

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen, group mode clears the adapter's user info map, and every
        // loaded page is read again with audio play state kept.
        if (!UtilsString.isEmpty(groupId)) {
            chatMsgViewAdapter.clearMapUserinfo();
        }
        refreshCloseData();
    }

    private void initView() {
        setPersonVisibility(true);

        chat_rl_facechoose = findViewById(R.id.chat_rl_facechoose);
        chat_iv_voice = (ImageView) findViewById(R.id.chat_iv_voice);

        moreLayout = (RelativeLayout) findViewById(R.id.chat_layout_more);
        caseLayout = (RelativeLayout) findViewById(R.id.chat_message_layout_case);
        mListView = (ChatListView) findViewById(R.id.listview);
        sendButton = (Button) findViewById(R.id.chat_send);
        moreButton = (ImageView) findViewById(R.id.chat_more);
        recordButton = (ImageView) findViewById(R.id.chat_record);
        keyboardButton = (ImageView) findViewById(R.id.chat_keyboard);
        talkButton = (Button) findViewById(R.id.chat_talk);
        editText = (EditText) findViewById(R.id.chat_message);
        chat_tv_new_message_num = (TextView) findViewById(R.id.chat_tv_new_message_num);
        chat_tv_disclaimer = (TextView) findViewById(R.id.chat_tv_disclaimer);
    }

    private void initData() {
        utilsRegularExpressions = new UtilsRegularExpressions();
        utilsRecord = new UtilsRecord(this, this, 0);
        utilsDialog = new UtilsDialog(this);
        greenDaoCaseRepository = new GreenDaoCaseRepository(this);
        greenDaoMessageGroupRepository = new GreenDaoMessageGroupRepository(this);
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
        jsonUtil = new JSONUtil(this);
        greenDaoContactRepository = new GreenDaoContactRepository(this);
        greenDaoMessagePrivateRepository = new GreenDaoMessagePrivateRepository(this);
        mListView.setmListViewHandler(mListViewHandler);

        // The logged-in user's own row; its id, head and real name are stamped on every outgoing
        // row. getUserInfo must return a row for MyApplication.loginUserId, since its getters are
        // called without a check.
        DaoUserInfo daoUserInfo = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId);
        loginUserId = daoUserInfo.getUserId();
        loginUserHead = daoUserInfo.getUserHead();
        loginUserRealName = daoUserInfo.getUserName();

        Intent intent = getIntent();
        groupHead = intent.getStringExtra("groupHead");
        groupName = intent.getStringExtra("groupName");
        groupId = intent.getStringExtra("groupId");
        userName = intent.getStringExtra("username");
        userHead = intent.getStringExtra("userHead");
        // Only a non-empty userid extra is stored; otherwise userId keeps its initial null.
        if (!UtilsString.isEmpty(intent.getStringExtra("userid"))) {
            userId = intent.getStringExtra("userid");
        }

        // The title falls back from the group name to the username extra. In private chats a saved
        // contact remark, or else the contact name, replaces it below, and doSuccessGetUserInfo
        // repeats that check after the profile loads.
        if (!UtilsString.isEmpty(groupId) && !UtilsString.isEmpty(groupName)) {
            titleTextView.setText(groupName);
        } else if (!UtilsString.isEmpty(userName)) {
            titleTextView.setText(userName);
        }

        chatMsgViewAdapter = new ChatMsgViewAdapter(this, mDataArrays);
        // Adapter type 1 for group chats and 0 for private ones.
        chatMsgViewAdapter.setType(!UtilsString.isEmpty(groupId) ? 1 : 0);
        mListView.setAdapter(chatMsgViewAdapter);

        // First load of page 1; while isFirstOpenGetOldNetMessage is still true this also sends
        // the group old-message request.
        refreshData();

        // Opening the chat marks its stored messages read for the logged-in user; onStop does it
        // again on leaving.
        if (!UtilsString.isEmpty(groupId)) {
            greenDaoMessageGroupRepository.updateIsRead(loginUserId, groupId);
        } else if (!UtilsString.isEmpty(userId)) {
            List<Contact> contacts = greenDaoContactRepository
                    .getUserIdContact(userId);
            if (contacts != null && contacts.size() != 0) {
                Contact contact = contacts.get(0);
                if (!UtilsString.isEmpty(contact.getRemark())) {
                    titleTextView.setText(contact.getRemark());
                } else if (!UtilsString.isEmpty(contact.getUserName())) {
                    titleTextView.setText(contact.getUserName());
                }
            }
            greenDaoMessagePrivateRepository.updateIsRead(loginUserId, userId);
        }

        // The disclaimer text has three variants: private chat, doctor in a group, and patient in
        // a group.
        if (UtilsString.isEmpty(groupId)) {
            chat_tv_disclaimer.setText(R.string.chat_tv_disclaimer);
        } else if (MyApplication.isDoctor) {
            chat_tv_disclaimer.setText(R.string.group_chat_tv_disclaimer_doctor);
        } else {
            chat_tv_disclaimer.setText(R.string.group_chat_tv_disclaimer_patient);
        }
        // The case button is hidden only for a doctor in a private chat; patients in either mode
        // and doctors in groups can send cases.
        if (MyApplication.isDoctor && UtilsString.isEmpty(groupId)) {
            caseLayout.setVisibility(View.GONE);
        } else {
            caseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the list from empty, so the duplicate check in the load methods compares against
     * nothing. It then loads the current page and jumps to the last row when the list has any
     * rows.
     */
    private void refreshData() {
        mDataArrays.clear();
        loadMessage(true);
        if (mListView.getCount() > 0) {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * 刷新数据，适用于接收到新消息后，列表界面仍然处于打开状态
     */
    private void refreshCloseData() {
        // Refills the cleared list with every loaded page in one query. The list passed in is
        // mDataArrays itself and it is empty when the load runs, so the load's duplicate check
        // drops nothing.
        mDataArrays.clear();
        if (!UtilsString.isEmpty(groupId)) {
            loadMessageGroup(mDataArrays, 0, page * 30);
        } else if (!UtilsString.isEmpty(userId)) {
            loadMessagePrivate(mDataArrays, 0, page * 30);
        }
        // 刷新消息后，重置播放状态
        String playingUrl = chatMsgViewAdapter.getPlayingUrl();
        if (!UtilsString.isEmpty(playingUrl)) {
            for (int i = 0; i < mDataArrays.size(); i++) {
                String text = mDataArrays.get(i).getText();
                MessageType messageType = mDataArrays.get(i).getMessageType();
                if (messageType != null && messageType.equals(MessageType.AUDIO) && !UtilsString.isEmpty(text) && playingUrl.equals(text)) {
                    mDataArrays.get(i).setPlay(true);
                    chatMsgViewAdapter.setmCurPlayingPos(i);
                }
            }
        }
        chatMsgViewAdapter.setData(mDataArrays);
    }

    /**
     * Prepends the current page of 30 local rows and scrolls. With rows found, page 1 jumps to the
     * last row and later pages select index messages.size(), the entry that was at the top before
     * the insert. For example, after prepending 30 rows it selects row 30, so the view does not
     * jump.
     */
    private void loadMessage(boolean isGetNetOldMessage) {
        if (isFirstOpenGetOldNetMessage) {
            loadMessageNet();
        }
        List<ChatMsgEntity> messages = new ArrayList<>();
        LogUtil.v(TAG, "##-->>page:" + page);
        if (!UtilsString.isEmpty(groupId)) {

            loadMessageGroup(messages, page, 30);
        } else if (!UtilsString.isEmpty(userId)) {
            loadMessagePrivate(messages, page, 30);
        }

        if (messages.size() > 0) {
            mDataArrays.addAll(0, messages);

            // 刷新消息后，重置播放状态
            String playingUrl = chatMsgViewAdapter.getPlayingUrl();
            if (!UtilsString.isEmpty(playingUrl)) {
                for (int i = 0; i < mDataArrays.size(); i++) {
                    String text = mDataArrays.get(i).getText();
                    MessageType messageType = mDataArrays.get(i).getMessageType();
                    if (messageType != null && messageType.equals(MessageType.AUDIO) && !UtilsString.isEmpty(text) && playingUrl.equals(text)) {
                        mDataArrays.get(i).setPlay(true);
                        chatMsgViewAdapter.setmCurPlayingPos(i);
                    }
                }
            }

            chatMsgViewAdapter.setData(mDataArrays);
            mListView.onRefreshComplete();

            if (page == 1) {
                mListView.setSelection(mListView.getCount() - 1);
            } else {
                mListView.setSelection(messages.size());
            }
        } else {
            // An empty page undoes the increment made by pull-to-refresh or the old-message
            // broadcast, so the next try asks for the same page; page never drops below 1.
            if (page > 1) {
                page--;
            }
            mListView.onRefreshComplete();
        }
    }

    /**
     * Reads page and limit private rows for this pair, converts them to chat entities, and keeps
     * those whose messageId is empty or not yet in mDataArrays. The first kept entity with an id
     * becomes last_message_id. The kept entities are inserted at index 0 of messages in fetched
     * order.
     */
    private void loadMessagePrivate(List<ChatMsgEntity> messages, int page, int limit) {
        if (!UtilsString.isEmpty(userId)) {
            List<MessagePrivate> messagePrivates = greenDaoMessagePrivateRepository.getAll(loginUserId, userId, page, limit);
            List<ChatMsgEntity> chatMsgEntities = jsonUtil
                    .messagePrivatesToChatMsgEntities(messagePrivates);
            boolean isFirstV3 = true;
            List<ChatMsgEntity> messagesTemp = new ArrayList<>();
            for (ChatMsgEntity chatMsgEntity : chatMsgEntities) {
                boolean b = false;
                for (int i = 0; i < mDataArrays.size(); i++) {
                    if (!UtilsString.isEmpty(chatMsgEntity.getMessageId())
                            && !UtilsString.isEmpty(mDataArrays.get(i)
                            .getMessageId())
                            && chatMsgEntity.getMessageId().equals(
                            mDataArrays.get(i).getMessageId())) {
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    messagesTemp.add(chatMsgEntity);
                    if (isFirstV3
                            && !UtilsString.isEmpty(chatMsgEntity.getMessageId())) {
                        last_message_id = chatMsgEntity.getMessageId();
                        isFirstV3 = false;
                    }
                    LogUtil.v(TAG, "##-->>message.getMessage_id():" + chatMsgEntity.getMessageId());
                }
            }
            messages.addAll(0, messagesTemp);
        }
    }

    /**
     * Group counterpart of loadMessagePrivate with the same duplicate and last_message_id rules.
     * getAll must return a list, since its size is logged before the conversion.
     */
    private void loadMessageGroup(List<ChatMsgEntity> messages, int page, int limit) {
        if (!UtilsString.isEmpty(groupId)) {
            List<MessageGroup> messageGroups = greenDaoMessageGroupRepository.getAll(loginUserId, groupId, page, limit);
            LogUtil.v(TAG, "##-->>messageGroups.size():" + messageGroups.size());
            List<ChatMsgEntity> chatMsgEntities = jsonUtil
                    .messageGroupsToChatMsgEntities(messageGroups);
            boolean isFirstV3 = true;
            List<ChatMsgEntity> messagesTemp = new ArrayList<>();
            for (ChatMsgEntity chatMsgEntity : chatMsgEntities) {
                boolean b = false;
                // 首次展示旧消息可能已经旧消息读取到内存中
                for (int i = 0; i < mDataArrays.size(); i++) {
                    if (!UtilsString.isEmpty(chatMsgEntity.getMessageId())
                            && !UtilsString.isEmpty(mDataArrays.get(i)
                            .getMessageId())
                            && chatMsgEntity.getMessageId().equals(
                            mDataArrays.get(i).getMessageId())) {
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    messagesTemp.add(chatMsgEntity);
                    if (isFirstV3
                            && !UtilsString.isEmpty(chatMsgEntity.getMessageId())) {
                        last_message_id = chatMsgEntity.getMessageId();
                        isFirstV3 = false;
                    }
                    LogUtil.v(TAG, "##-->>message.getMessage_id():" + chatMsgEntity.getMessageId());
                }
            }
            messages.addAll(0, messagesTemp);
        }
    }

    private void initListener() {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.v(TAG, "##-->>editText setOnFocusChangeListener() hasFocus:" + hasFocus);
                // Losing focus hides the keyboard. Gaining it shows the keyboard and closes the
                // more panel and the face chooser, so only one input area is open.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                    moreLayout.setVisibility(View.GONE);
                    if (chat_rl_facechoose.getVisibility() != View.GONE) {
                        chat_rl_facechoose.setVisibility(View.GONE);
                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        /**
         * 返回键盘删除按钮删除监听
         */
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in a doctor's group chat removes a whole @mention at once when the
                // cursor sits inside one whose name is in lUserInfos, and returns true so the key
                // is consumed. Every other case returns false and normal deletion runs. E.g. with
                // a match from index 2 to 7 in a 10-character text and the cursor at 5, characters
                // 2 to 6 go and the cursor is placed at 2.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && MyApplication.isDoctor
                        && !UtilsString.isEmpty(groupId)) {// 光标在@xxx内时，整段删除@xxx
                    String stringBefore = editText.getText().toString();
                    matcherGroups = utilsRegularExpressions
                            .getStringMatchesChatAt(stringBefore);
                    LogUtil.v(TAG, "##-->>editText setOnKeyListener()-matcherGroups.size():"
                            + UtilsJsonMapper.toLogJson(matcherGroups));
                    if (matcherGroups.size() != 0) {
                        int startSelection = editText.getSelectionStart();
                        LogUtil.v(TAG, "##-->>editText setOnKeyListener()-startSelection:" + startSelection);
                        for (int i = 0; i < matcherGroups.size(); i++) {
                            MatcherGroup matcherGroup = matcherGroups.get(i);
                            int indexStart = matcherGroup.getIndexStart();
                            int indexEnd = matcherGroup.getIndexEnd();
                            // Both ends count: a cursor at indexStart or at indexEnd still selects
                            // the mention.
                            if (indexStart <= startSelection
                                    && startSelection <= indexEnd) {
                                String stringAt = matcherGroup.getString();
                                stringAt = utilsRegularExpressions
                                        .getUserName(stringAt);
                                if (!UtilsString.isEmpty(stringAt)) {
                                    boolean isUserName = false;
                                    for (int j = 0; j < lUserInfos.size(); j++) {
                                        LUserInfo lUserInfo = lUserInfos.get(j);
                                        String userName = lUserInfo
                                                .getUserName();
                                        if (!UtilsString.isEmpty(userName)
                                                && userName.equals(stringAt)) {
                                            isUserName = true;
                                            break;
                                        }
                                    }
                                    // A mention whose name is not in lUserInfos is ordinary text
                                    // and is deleted one character at a time.
                                    if (isUserName) {
                                        String string = stringBefore
                                                .substring(0, indexStart)
                                                + stringBefore.substring(
                                                indexEnd,
                                                stringBefore.length());
                                        editText.setText(string);
                                        editText.setSelection(indexStart);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });

        /**
         * 输入@
         */
        editText.addTextChangedListener(new TextWatcher() {
            /**
             * 返回变化后的字符串
             *
             * @param s
             * @param start
             *            返回变化前的字符串，变化开始的位置
             * @param before
             *            变化前替换的字符串长度，变化后的就是替换这些字符串
             * @param count
             *            替换的字符串长度
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.v(TAG, "##-->>EditText onTextChanged()变化后:" + s + ";" + start + ";" + before + ";" + count);
                // Runs only for a doctor in a group, and only when exactly one character was
                // inserted. If that character is @ and validationIsAt accepts the character before
                // it (an empty string when @ is at index 0), the member picker opens. Text of
                // several characters inserted at once, such as a paste, never opens it.
                if (MyApplication.isDoctor && !UtilsString.isEmpty(groupId)) {
                    String string = s + "";
                    if (count == 1) {
                        if (!UtilsString.isEmpty(string)) {
                            String stringBefore = "";
                            if (start - 1 >= 0) {
                                stringBefore = string.substring(start - 1, start);
                            }
                            // count is 1, so index start holds the character just typed and start
                            // + 1 is within the text.
                            string = string.substring(start, start + 1);
                            if (!UtilsString.isEmpty(string) && string.equals("@")) {
                                // 如果@是第一个字符
                                if (utilsRegularExpressions
                                        .validationIsAt(stringBefore)) {
                                    LogUtil.v(TAG, "##-->>EditText onTextChanged()string:" + string);
                                    startActivityAtMembers();
                                }
                            }
                        }
                    }
                }
            }

            /**
             * 替换当前字符串中的一部分，返回变化前当前字符串
             *
             * @param s
             * @param start
             *            当前字符串变化的位置
             * @param count
             *            当前字符串需要替换的字符数
             * @param after
             *            替换后的字符数
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.v(TAG, "##-->>EditText beforeTextChanged()变化前:" + s + ";" + start + ";" + count + ";" + after);
                String stringBefore = s + "";
                // Stores the mentions of the text as it was before this change; this runs in any
                // group chat, not only for doctors.
                if (!UtilsString.isEmpty(groupId)) {
                    matcherGroups = utilsRegularExpressions.getStringMatchesChatAt(stringBefore);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String etString = editText.getText().toString();
                // The send button replaces the more button whenever text remains after
                // UtilsString.replaceSpace; otherwise the more button returns. Both paths close
                // the more panel.
                if (!TextUtils.isEmpty(UtilsString.replaceSpace(etString))) {
                    showSend();
                } else {
                    hideSend();
                }
            }
        });

        // 录音
        talkButton.setOnTouchListener(utilsRecord.getOnTouchListener());

        mListView.setOnRefreshListener(new ChatListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online group chats only send the server request here, and page advances later in
                // the GET_OLD_MESSAGE broadcast handler. Offline groups and private chats advance
                // page and read it from the local database right away.
                if (NetworkUtil.isNetworkAvailable(ActivityGroupChat.this)
                        && !UtilsString.isEmpty(groupId)) {
                    loadMessageNet();
                } else {
                    page++;
                    loadMessage(true);
                }
            }
        });

        chat_tv_new_message_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the newest row. The badge itself is hidden by the broadcast handler
                // when a push arrives while the list is at the bottom, or by handler message 0.
                mListView.setSelection(mListView.getCount() - 1);
            }
        });

        chat_tv_disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner triggers the same slide as the 10-second timer.
                mListViewHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * The default constructor binds it to the looper of the thread creating the activity, so
     * messages run on the UI thread. what 0 hides the new-message badge and resets its text to 0.
     * what 1 slides the disclaimer up or, once the disclaimer is not VISIBLE, hides the keyboard.
     * what 2 scrolls to the last row, and other values do nothing.
     */
    private Handler mListViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    chat_tv_new_message_num.setVisibility(View.GONE);
                    chat_tv_new_message_num.setText("0");
                    break;
                case 1:
                    if (chat_tv_disclaimer.getVisibility() == View.VISIBLE) {
                        // Moves the banner's y from its current value to that value minus its
                        // height over 1000 ms, e.g. from 200 to 140 for a 60-pixel banner; the
                        // view stays VISIBLE after the move.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(chat_tv_disclaimer, "y", chat_tv_disclaimer.getY(), chat_tv_disclaimer.getY() - chat_tv_disclaimer.getHeight());
                        anim.setDuration(1000);
                        anim.start();
                    } else {
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                    }
                    break;
                case 2:
                    mListView.setSelection(mListView.getCount() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    // 撤回消息
    public void onClickRevoke(long id) {
        // Revokes the message with local row id id by sending its stored row again with a changed
        // extra. The row's extra JSON is parsed, db_id is set to the local id and revoke to the
        // row's server message_id. The payload goes out as TEXT with SEND_GROUP or SEND, and a
        // REVOKE_FAILURE broadcast later shows its message text as a toast.
        if (!UtilsString.isEmpty(groupId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessageGroup messageGroup = greenDaoMessageGroupRepository.getMessageGroup(id);
            SocketContentUtils.MessageGroupToSocketContentSend(messageGroup,
                    socketContentSend);
            String extra = messageGroup.getExtra();
            MessageExtra messageExtra = MessageExtra.jsonExtra(extra);
            messageExtra.setDb_id(id + "");
            messageExtra.setRevoke(messageGroup.getMessage_id() + "");
            socketContentSend.setExtra(UtilsJsonMapper.toLogJson(messageExtra));
            // 使用type 和 m_type
            socketContentSend.setType(MessageType.TEXT.getValue());
            socketContentSend.setM_type(MessageType.TEXT.getValue());
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND_GROUP.getValue());
            request.setParams(socketContentSend);
            sendMessageV2(request);
        } else {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessagePrivate messagePrivate = greenDaoMessagePrivateRepository.getMessagePrivate(id);
            SocketContentUtils.MessagePrivateToSocketContentSend(messagePrivate, socketContentSend);
            String extra = messagePrivate.getExtra();
            MessageExtra messageExtra = MessageExtra.jsonExtra(extra);
            messageExtra.setDb_id(id + "");
            messageExtra.setRevoke(messagePrivate.getMessage_id() + "");
            socketContentSend.setExtra(UtilsJsonMapper.toLogJson(messageExtra));
            socketContentSend.setType(MessageType.TEXT.getValue());
            socketContentSend.setM_type(MessageType.TEXT.getValue());
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND.getValue());
            request.setParams(socketContentSend);
            sendMessageV2(request);
        }
    }

    /**
     * Opens the member picker for this group, passing the group owner id loaded by getGroupInfo.
     * The chosen userId and userName come back under REQUEST_CODE_AT_MEMBER and are inserted by
     * addUserToAt.
     */
    private void startActivityAtMembers() {
        if (!UtilsString.isEmpty(groupId)) {
            Intent intent = new Intent(this, ActivityGroupMembersAt.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("groupLordId", groupLordId);
            intent.putExtra("intent_type", "intent_type_value1");
            startActivityForResult(intent, REQUEST_CODE_AT_MEMBER);
            Const.overridePendingTransition(this);
        }
    }

    /**
     * Dispatches input bar buttons by view id. chat_record switches to hold-to-talk through
     * showKeybord, chat_keyboard switches back to typing through hideKeybord, and chat_more
     * toggles the more panel. chat_send sends the whole text as TEXT in either chat mode.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.chat_record == id) {// 录音
            showKeybord();
        } else if (R.id.chat_send == id) {// 发送
            sendMessageGroupV3(editText.getText().toString(), MessageType.TEXT.getValue(), "");
        } else if (R.id.chat_more == id) {// 显示更多
            showMore();
        } else if (R.id.chat_keyboard == id) {// 显示键盘
            hideKeybord();
        }
    }

    @Override
    public void onClickPerson(View view) {
        if (!UtilsString.isEmpty(groupId)) {
            Intent intent = new Intent(this, ActivityGroupChatSetting.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupName", groupName);
            if (!UtilsString.isEmpty(groupHead)) {
                intent.putExtra("groupHead", groupHead);
            }
            startActivityForResult(intent, GROUP_SETTING_REQUEST);
            Const.overridePendingTransition(this);
        } else if (!UtilsString.isEmpty(userId)) {
            Intent intent = new Intent(this, ChatSettingScreen.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userHead", userHead);
            intent.putExtra("userName", userName);
            intent.putExtra("address", address);
            startActivity(intent);
            Const.overridePendingTransition(this);
        }
    }

    public void onClickBarcode(View view) {
        Intent intent = new Intent(this, BarcodeCardScreen.class);
        startActivity(intent);
        Const.overridePendingTransition(this);
    }

    /**
     * In groups the sender's user_type picks the target and must not be null, since equals is
     * called on it. Value 1 opens the doctor page for the viewer's role; 2 opens the patient
     * detail for doctors or a no-permission toast for patients; any other value does nothing.
     * Private chats open the partner as a patient for doctors or as a doctor for patients.
     */
    public void onClickFriendDetail(ChatMsgEntity chatMsgEntity) {
        if (!UtilsString.isEmpty(groupId)) {
            String user_type = chatMsgEntity.getUser_type();
            String user_id = chatMsgEntity.getUser_id();
            String user_head = chatMsgEntity.getHead();
            String user_name = chatMsgEntity.getName();
            if (MyApplication.isDoctor) {
                if (user_type.equals("1")) {//医生
                    Intent intent = new Intent(this, ActivityDoctorInfo.class);
                    intent.putExtra("userId", user_id);
                    startActivity(intent);
                    Const.overridePendingTransition(this);
                } else if (user_type.equals("2")) {//患者
                    Intent intent = new Intent(this, FriendDetail.class);
                    intent.putExtra("userId", user_id);
                    intent.putExtra("userHead", user_head);
                    intent.putExtra("userName", user_name);
                    startActivity(intent);
                    Const.overridePendingTransition(this);
                }
            } else {
                if (user_type.equals("1")) {//医生
                    Intent intent = new Intent(this, DoctorInfoScreen.class);
                    intent.putExtra("doctorId", user_id);
                    startActivity(intent);
                    Const.overridePendingTransition(this);
                } else if (user_type.equals("2")) {//患者
                    showToast(getString(R.string.group_chat_setting_no_right));
                }
            }
        } else {
            if (MyApplication.isDoctor) {
                Intent intent = new Intent(this, FriendDetail.class);
                intent.putExtra("userId", userId);
                intent.putExtra("userHead", userHead);
                intent.putExtra("userName", userName);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DoctorInfoScreen.class);
                intent.putExtra("doctorId", userId);
                startActivity(intent);
            }
            Const.overridePendingTransition(this);
        }
    }

    /**
     * Sets isUpView so the return scrolls to the bottom. Doctors in a group pick from case
     * management and everyone else from the case list. The chosen caseId and title come back under
     * SELECT_CASE_REQUEST and go out as a CASE message.
     */
    public void onClickCase(View view) {
        isUpView = true;
        if (!UtilsString.isEmpty(groupId)) {
            Intent intent = null;
            if (MyApplication.isDoctor) {
                //跳转在组群中取数据
                intent = new Intent(this, ActivityDoctorCaseManagement.class);
                intent.putExtra("intent_type", "intent_type_value3");
            } else {
                intent = new Intent(this, ActivityCaseList.class);
                intent.putExtra("type", "book");
            }
            startActivityForResult(intent, SELECT_CASE_REQUEST);
            Const.overridePendingTransition(this);
        } else {
            Intent intent = new Intent(this, ActivityCaseList.class);
            intent.putExtra("type", "book");
            startActivityForResult(intent, SELECT_CASE_REQUEST);
            Const.overridePendingTransition(this);
        }

    }

    /**
     * 获取网落聊天记录
     */
    private void loadMessageNet() {
        // Only online group chats ask. The request asks the socket service for 30 group messages,
        // passing last_message_id when one is known. Nothing is returned here: the GET_OLD_MESSAGE
        // broadcast handler advances page and reads the stored rows.
        if (NetworkUtil.isNetworkAvailable(this) && !UtilsString.isEmpty(groupId)) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", loginUserId);
            params.put("group_id", groupId);
            if (!UtilsString.isEmpty(last_message_id)) {
                params.put("last_message_id", last_message_id);
            }
            params.put("page_size", "30");
            SocketRequest<Map<String, String>> request = new SocketRequest<>();
            request.setCmd(SocketCommand.GROUP_OLD_MESSAGE.getValue());
            request.setParams(params);
            sendMessageV3(request);
        }
    }

    private void initNet() {
        // Offline, nothing is fetched. Group info goes through BaseActivity.TimeConsumingTask and
        // returns to doSuccess under flag getGroupInfo. The partner's profile goes through
        // NetGetPost and reaches doSuccessGetUserInfo only when MessageUtil.genMessage yields what
        // 1.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (!UtilsString.isEmpty(groupId)) {
                flag = "getGroupInfo";
                BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this, false);
                t.execute(ServiceConstants.BASEURL
                        + ServiceConstants.GET_DOCTOR_GROUP_GET_INFO
                        + "?group_id=" + groupId, null,
                        "请稍后...", "GET");
            } else if (!UtilsString.isEmpty(userId)) {

                String url = ServiceConstants.BASEURL
                        + ServiceConstants.GET_USER_INFO_BY_USER_ID;
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                NetGetPost netGetPost = new NetGetPost(this, new InterfacesNetGetPostResult() {
                    @Override
                    public void onProgressUpdateNetGetPostV2Result(Integer integer) {

                    }

                    @Override
                    public void onPreExecuteNetGetPostV2Result() {

                    }

                    @Override
                    public void onPostExecuteNetGetPostV2Result(String s, Object o) {
                        Message msg = MessageUtil.genMessage(s, ActivityGroupChat.this);
                        switch (msg.what) {
                            case 1:
                                doSuccessGetUserInfo(msg.obj);
                                break;
                        }
                    }
                }, "");
                netGetPost.execute(url, params, UtilsHttpHeaders.getHeaders(this), "GET");

            }
        }
    }

    /**
     * Fills the partner's name, head and address from the profile JSON, with realname and head
     * falling back to the current values. A contact remark or contact name again takes over the
     * title.
     */
    private void doSuccessGetUserInfo(Object obj) {
        try {
            JSONObject jsonObject = (JSONObject) obj;
            userName = UtilsMy.JSONGetString(jsonObject,
                    "realname", userName);
            userHead = UtilsMy.JSONGetString(jsonObject, "head",
                    userHead);
            final List<Contact> contacts = greenDaoContactRepository
                    .getUserIdContact(userId);
            if (contacts != null && contacts.size() != 0) {
                Contact contact = contacts.get(0);
                if (!UtilsString.isEmpty(contact.getRemark())) {
                    titleTextView.setText(contact.getRemark());
                } else if (!UtilsString.isEmpty(contact.getUserName())) {
                    titleTextView.setText(contact.getUserName());
                }
            }

            // The address depends on the viewer: a patient gets the doctor's hospital title, and a
            // doctor gets the province and city titles joined by one space, set only when both
            // exist. For example, Hubei and Wuhan give "Hubei Wuhan". An exception anywhere ends
            // the method, keeping whatever was already assigned.
            if (!isDoctor()) {// 病人
                if (!((JSONObject) obj).isNull("doctorinfo")) {
                    if (!((JSONObject) obj).getJSONObject("doctorinfo").isNull(
                            "hospital")
                            && !((JSONObject) obj).getJSONObject("doctorinfo")
                            .getJSONObject("hospital").isNull("title")) {
                        address = ((JSONObject) obj).getJSONObject("doctorinfo")
                                .getJSONObject("hospital").getString("title");
                    }
                }
            } else {// 医生
                if (!((JSONObject) obj).isNull("location")) {
                    if (!((JSONObject) obj).getJSONObject("location").isNull(
                            "province")
                            && !((JSONObject) obj).getJSONObject("location")
                            .getJSONObject("province").isNull("title")) {
                        if (!((JSONObject) obj).getJSONObject("location").isNull(
                                "city")
                                && !((JSONObject) obj).getJSONObject("location")
                                .getJSONObject("city").isNull("title")) {
                            address = ((JSONObject) obj)
                                    .getJSONObject("location")
                                    .getJSONObject("province").getString("title")
                                    + " "
                                    + ((JSONObject) obj)
                                    .getJSONObject("location")
                                    .getJSONObject("city").getString("title");
                        }
                    }

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Group deletion runs only online. The server message_id is read first, the local row is
     * deleted, and if that id existed a POST with flag deleteMessage asks the server to delete it
     * too; rows never given a server id are removed locally only. Private deletion is local only.
     * Both modes reload all loaded pages afterwards.
     */
    public void deleteMessage(final ChatMsgEntity entity) {
        if (!UtilsString.isEmpty(groupId)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                MessageGroup messageGroup = greenDaoMessageGroupRepository
                        .getMessageGroup(entity.getId());
                String message_id = messageGroup.getMessage_id() == null ? "" : messageGroup.getMessage_id() + "";
                greenDaoMessageGroupRepository.delete(messageGroup);

                if (!UtilsString.isEmpty(message_id)) {
                    flag = "deleteMessage";
                    Map<String, String> params = new HashMap<>();
                    params.put("message_ids", message_id);
                    params.put("group_id", groupId);
                    BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(this);
                    t.execute(ServiceConstants.BASEURL
                            + ServiceConstants.POST_DOCTOR_GROUP_MESSAGE_DELETE, params, "正在删除，请稍后...", "POST");
                }

                refreshCloseData();
            }
        } else if (!UtilsString.isEmpty(userId)) {
            MessagePrivate messagePrivate = greenDaoMessagePrivateRepository
                    .getMessagePrivate(entity.getId());
            greenDaoMessagePrivateRepository.delete(messagePrivate);
            refreshCloseData();
        }
    }

    @Override
    protected void doSuccess(Object obj) {
        if (!UtilsString.isEmpty(flag)) {
            if (flag.equals("deleteMessage")) {
                if (obj != null && !UtilsString.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>Delete message successfully results:"
                            + obj.toString());
                }
            } else if (flag.equals("getOldMessage")) {
                if (obj != null && !UtilsString.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>Get old message successfully results:"
                            + obj.toString());
                }
            } else if (flag.equals("getGroupInfo")) {
                if (obj != null && !UtilsString.isEmpty(obj.toString())) {
                    LogUtil.v(TAG, "##-->>Get group info successfully results:"
                            + obj.toString());
                    try {
                        JSONObject jsonObject = ((JSONObject) obj);
                        // Group owner id, passed on to the member picker; empty when the field is
                        // absent.
                        groupLordId = UtilsMy.JSONGetString(jsonObject,
                                "user_id", "");
                        if (!jsonObject.isNull("title")) {
                            String title = jsonObject.getString("title");
                            if (!UtilsString.isEmpty(title)) {
                                groupName = title;
                                titleTextView.setText(groupName);
                            }
                        }
                        // The member count appears beside the title in parentheses, e.g. "(12)".
                        if (!jsonObject.isNull("member_count")) {
                            member_count = jsonObject.getString("member_count");
                            if (!UtilsString.isEmpty(member_count)) {
                                titleTextView2.setText("(" + member_count + ")");
                            }
                        }
                        if (!jsonObject.isNull("administrators")) {
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("administrators");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray
                                        .getJSONObject(i);
                                if (!jsonObject2.isNull("user_id")) {
                                    if (!UtilsString.isEmpty(jsonObject2
                                            .getString("user_id"))) {
                                        groupMemberUserIds3
                                                .add(jsonObject2
                                                        .getString("user_id"));
                                    }
                                }
                            }
                            chatMsgViewAdapter.setIds3(groupMemberUserIds3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 设置是否在后台联网状态
     *
     * @param isBackgroundLink
     */
    private void sendIsBackgroundLink(boolean isBackgroundLink) {
        // Global flag held on MyApplication: onResume sets it true when isUpView is set, and the
        // photo and camera actions set it false before the external app opens.
        MyApplication.isBackgroundLink = isBackgroundLink;
    }

    private void showSend() {
        moreButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
    }

    private void hideSend() {
        moreButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }

    private void showMore() {
        // Acts as a toggle. An open panel closes and the text field requests focus; otherwise the
        // panel opens and the more button replaces the send button.
        if (moreLayout.getVisibility() == View.VISIBLE) {
            editText.requestFocus();
            moreLayout.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hold-to-talk mode: the talk button and keyboard button replace the text field and record
     * button.
     */
    private void showKeybord() {
        keyboardButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        talkButton.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
    }

    /**
     * Typing mode, the reverse of showKeybord, with focus requested on the text field.
     */
    private void hideKeybord() {
        keyboardButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        talkButton.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
    }

    /**
     * 发送群文字消息(v3)
     *
     * @param content
     */
    private void sendMessageGroupV3(String content, String type,
                                    String extend) {
        // Handles both chat modes. The row is saved before setText(""), because for a group TEXT
        // message saveMessageGroupDB reads the mention user ids from editText; clearing first
        // would send an empty mention list. Clearing the text also makes afterTextChanged bring
        // the more button back. For case messages, content is the case title and extend the case
        // id.
        if (!UtilsString.isEmpty(groupId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessageGroup messageGroup = saveMessageGroupDB(content, type, "", extend);
            refreshCloseData();
            editText.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            SocketContentUtils.MessageGroupToSocketContentSend(messageGroup,
                    socketContentSend);
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND_GROUP.getValue());
            request.setParams(socketContentSend);
            sendMessageV2(request);
        } else if (!UtilsString.isEmpty(userId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessagePrivate messagePrivate = saveMessagePrivateDB(content,
                    type, "", extend);
            refreshCloseData();
            editText.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            SocketContentUtils.MessagePrivateToSocketContentSend(
                    messagePrivate, socketContentSend);
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND.getValue());
            request.setParams(socketContentSend);
            sendMessageV2(request);
        }
    }

    /**
     * 发送语音消息
     *
     * @param audioFile
     * @param voiceLength
     */
    private void sendRecord(String audioFile, Long voiceLength) {
        // Voice rows use the local path as content and the length as text. The socket request is
        // built now but sent only after the upload succeeds, in doSuccessUploadFile.
        playAudioSend();// 播放声音
        if (!UtilsString.isEmpty(groupId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessageGroup messageGroup = saveMessageGroupDB(audioFile, MessageType.AUDIO.getValue(),
                    voiceLength + "", "");
            SocketContentUtils.MessageGroupToSocketContentSend(messageGroup,
                    socketContentSend);
            refreshCloseData();
            editText.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND_GROUP.getValue());
            request.setParams(socketContentSend);
            File file = new File(audioFile);
            uploadFile(file, request, false);
        } else if (!UtilsString.isEmpty(userId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessagePrivate messagePrivate = saveMessagePrivateDB(audioFile, MessageType.AUDIO.getValue(),
                    voiceLength + "", "");
            SocketContentUtils.MessagePrivateToSocketContentSend(messagePrivate, socketContentSend);
            refreshCloseData();
            editText.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND.getValue());
            request.setParams(socketContentSend);
            File file = new File(audioFile);
            uploadFile(file, request, false);
        }
    }

    /**
     * Stream ids returned by play, used as a set: each new sound first pauses every stream
     * recorded here.
     */
    private Map<Integer, Integer> soundStreams = new HashMap<>();
    /**
     * Pool of up to 10 simultaneous streams on the music stream; it is created with the activity
     * and released in onDestroy.
     */
    private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    /**
     * Sound id of the sample loaded last, or 0 when none is held; unloadLastSound frees it before
     * the next load.
     */
    private int lastSoundId = 0;

    private void unloadLastSound() {
        if (lastSoundId != 0) {
            soundPool.unload(lastSoundId);
            lastSoundId = 0;
        }
    }

    /**
     * Loads the send tone and plays it from the load-complete listener. Every recorded stream is
     * paused, then the tone plays at volume 1 on both sides with priority 1, no loop and rate 1,
     * and its stream id is recorded. SoundPool keeps one load listener, so each call replaces the
     * previous one, and the listener plays the soundId captured here whichever sample finished.
     */
    private void playAudioSend() {
        unloadLastSound();
        final int soundId = soundPool.load(this, R.raw.chat_voice_send, 0);
        lastSoundId = soundId;
        // 设置音频加载完成监听
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 暂停所有播放的音频：
                for (Integer streamID : soundStreams.keySet()) {
                    soundPool.pause(streamID);
                }
                int streamID = soundPool.play(soundId, 1, 1, 1, 0, 1);
                soundStreams.put(streamID, streamID);
                if (streamID == 0) {
                    LogUtil.e(TAG, "##-->>play audio failed");
                } else {
                    LogUtil.e(TAG, "##-->>play audio success");
                }
            }
        });
    }

    private void showRecordImage() {
        chat_iv_voice.setVisibility(View.VISIBLE);
        chat_iv_voice.setBackgroundResource(R.anim.recording);
        // The drawable is kept so showTooShort, showCancel and onTick at 10 can stop the
        // animation.
        animaition = (AnimationDrawable) chat_iv_voice.getBackground();
        animaition.start();
    }

    private void hideRecordImage() {
        chat_iv_voice.setVisibility(View.GONE);
    }

    /**
     * Shows the too-short image and starts the one-second timer, whose onFinish hides the overlay.
     */
    private void showTooShort() {
        if (animaition != null) {
            animaition.stop();
        }
        chat_iv_voice.setBackgroundResource(R.drawable.too_short);
        countDownTimer.start();
    }

    private void showCancel() {
        if (animaition != null) {
            animaition.stop();
        }
        chat_iv_voice.setBackgroundResource(R.drawable.undo_sending);
    }

    /**
     * One-shot timer of 1000 ms with a 1000 ms interval; onTick does nothing and onFinish hides
     * the voice overlay.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            chat_iv_voice.setVisibility(View.GONE);
        }
    };

    /**
     * Plays a stored audio file with the same listener scheme as playAudioSend, with load priority
     * 1. fileName is appended to the music directory string as it is, so it must carry any
     * separator needed.
     */
    public void playAudio(String fileName) {
        unloadLastSound();
        final int soundId = soundPool.load(
                UtilsSDCard.getExternalFilesDirMusic(this)
                        + fileName, 1);
        lastSoundId = soundId;
        // 设置音频加载完成监听
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 暂停所有播放的音频：
                for (Integer streamID : soundStreams.keySet()) {
                    soundPool.pause(streamID);
                }
                int streamID = soundPool.play(soundId, 1, 1, 1, 0, 1);
                soundStreams.put(streamID, streamID);
                if (streamID == 0) {
                    LogUtil.e(TAG, "##-->>play audio failed");
                } else {
                    LogUtil.e(TAG, "##-->>play audio success");
                }
            }
        });
    }

    /**
     * Set from outside through setPlayHandler, and released in onDestroy if one was set.
     */
    private PlayHandler playHandler;

    public void setPlayHandler(PlayHandler playHandler) {
        this.playHandler = playHandler;
    }

    /**
     * 调用本地相册
     *
     * @param view
     */
    public void onClickPhoto(View view) {
        // Clears the background link flag before another app opens, and sets isUpView so the
        // return scrolls to the bottom.
        sendIsBackgroundLink(false);
        isUpView = true;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
        Const.overridePendingTransition(this);
    }

    /**
     * 调用照相机
     *
     * @param view
     */
    public void onClickCamera(View view) {
        sendIsBackgroundLink(false);
        isUpView = true;
        // Without an SD card only a toast is shown. The capture is written to tempFile, and
        // onActivityResult asks getLocalImgPath2 for the path again, so that call must return the
        // same path both times.
        if (!UtilsSDCard.hasSDcard()) {
            showToast(getText(R.string.no_sd_no_camera));
        } else {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = TakePicUtil.getLocalImgPath2(this);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFile)));
            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            Const.overridePendingTransition(this);
        }
    }

    /**
     * Pictures follow the voice path: the local file path is saved as content, the row is shown,
     * and the request is sent only after uploadFile succeeds.
     */
    private void imageSend(File file) {
        if (!UtilsString.isEmpty(groupId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessageGroup messageGroup = saveMessageGroupDB(file.getPath(), MessageType.PICTURE.getValue(),
                    "", "");
            SocketContentUtils.MessageGroupToSocketContentSend(messageGroup,
                    socketContentSend);
            refreshCloseData();
            editText.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND_GROUP.getValue());
            request.setParams(socketContentSend);
            uploadFile(file, request, true);
        } else if (!UtilsString.isEmpty(userId)) {
            SocketContentSend socketContentSend = new SocketContentSend();
            MessagePrivate messagePrivate = saveMessagePrivateDB(file.getPath(), MessageType.PICTURE.getValue(),
                    "", "");
            SocketContentUtils.MessagePrivateToSocketContentSend(messagePrivate, socketContentSend);
            refreshCloseData();
            editText.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            SocketRequest<SocketContentSend> request = new SocketRequest<>();
            request.setCmd(SocketCommand.SEND.getValue());
            request.setParams(socketContentSend);
            uploadFile(file, request, true);
        }
    }

    /**
     * 添加要保存数据库的消息
     *
     * @param content
     * @param type
     * @param voiceLength
     * @param extend      ：病历ID（用于加载病历消息）
     */
    private MessagePrivate saveMessagePrivateDB(String content,
                                                String type, String voiceLength, String extend) {
        // Builds the outgoing private row with the partner on one side and the logged-in user as
        // sender.
        MessagePrivate messagePrivate = new MessagePrivate();
        messagePrivate.setLogin_user_id(loginUserId);
        messagePrivate.setPrivate_user_id(userId);
        messagePrivate.setPrivate_user_head(userHead);
        messagePrivate.setPrivate_user_name(userName);

        messagePrivate.setUser_id(loginUserId);
        messagePrivate.setUser_head(loginUserHead);
        messagePrivate.setUser_name(loginUserRealName);
        // user_type 1 is written when MyApplication.isDoctor is set and 0 otherwise.
        if (MyApplication.isDoctor) {
            messagePrivate.setUser_type("1");
        } else {
            messagePrivate.setUser_type("0");
        }
        messagePrivate.setContent(content);
        messagePrivate.setType(type);
        messagePrivate.setVoice_length(voiceLength);
        messagePrivate.setExtend(extend);
        messagePrivate.setCreated_time(DatetimeUtil.parseDate2(DatetimeUtil.now()));
        messagePrivate.setCreated_ip(NetworkUtil.getLocalIpAddress());
        // New rows start with is_read 200 and is_send 0; onClickWaring sets is_send back to 0
        // before resending.
        messagePrivate.setIs_read("200");
        messagePrivate.setIs_send("0");

        // The id is known only after insertion, so extra is filled afterwards and written with a
        // second update.
        Long id = greenDaoMessagePrivateRepository.insertOrUpdate(messagePrivate);
        messagePrivate.setId(id);

        // CASE rows carry a MessageExtra JSON with the db id and the case owner's id, name, gender
        // and age. getDaoCase must find the case, since its fields are read without a check. Other
        // types store just the id as text.
        if (type.equals(MessageType.CASE.getValue())) {
            String caseId = extend;
            DaoCase daoCase = greenDaoCaseRepository.getDaoCase(caseId);
            MessageExtra messageExtra = new MessageExtra();
            messageExtra.setDb_id(id + "");
            messageExtra.setCase_id(messagePrivate.getExtend());
            messageExtra.setCase_name(messagePrivate.getContent());
            messageExtra.setCase_user_id(daoCase.getUserId());
            messageExtra.setCase_user_name(daoCase.getUserName());
            messageExtra.setCase_user_gender(daoCase.getGender());
            messageExtra.setCase_user_age(daoCase.getAge());
            messagePrivate.setExtra(UtilsJsonMapper.toLogJson(messageExtra));
        } else {
            messagePrivate.setExtra(id + "");
        }
        greenDaoMessagePrivateRepository.update(messagePrivate);

        // Created on first use; the session entry for this partner is then inserted or updated.
        if (utilsJsonSocket == null) {
            utilsJsonSocket = new UtilsJsonSocket(this, loginUserId);
        }
        utilsJsonSocket.insertOrUpdateMessagePrivateToMessageSession(userId);
        return messagePrivate;
    }

    /**
     * 添加要保存数据库的消息
     *
     * @param content
     * @param type
     * @param voiceLength
     * @param extend      ：病历ID（用于加载病历消息）
     */
    private MessageGroup saveMessageGroupDB(String content, String type,
                                            String voiceLength, String extend) {
        // Builds the outgoing group row with the group's id, title and logo and the logged-in user
        // as sender.
        MessageGroup messageGroup = new MessageGroup();
        messageGroup.setLogin_user_id(loginUserId);
        messageGroup.setGroup_id(groupId);
        messageGroup.setGroup_title(groupName);
        messageGroup.setGroup_logo(groupHead);
        messageGroup.setUser_id(loginUserId);
        messageGroup.setUser_head(loginUserHead);
        messageGroup.setUser_name(loginUserRealName);
        if (MyApplication.isDoctor) {
            messageGroup.setUser_type("1");
        } else {
            messageGroup.setUser_type("0");
        }
        messageGroup.setContent(content);
        // Unlike the private row, extend and voice_length are set only when non-empty.
        if (!UtilsString.isEmpty(extend)) {
            messageGroup.setExtend(extend);
        }
        messageGroup.setType(type);
        messageGroup.setCreated_time(DatetimeUtil.parseDate2(DatetimeUtil.now()));
        messageGroup.setCreated_ip(NetworkUtil.getLocalIpAddress());
        messageGroup.setIs_read("200");
        messageGroup.setIs_send("0");
        if (!UtilsString.isEmpty(voiceLength)) {
            messageGroup.setVoice_length(voiceLength);
        }

        long id = greenDaoMessageGroupRepository.insertOrReplace(messageGroup);

        if (type.equals(MessageType.CASE.getValue())) {
            String caseId = extend;
            DaoCase daoCase = greenDaoCaseRepository.getDaoCase(caseId);
            MessageExtra messageExtra = new MessageExtra();
            messageExtra.setDb_id(id + "");
            messageExtra.setCase_id(messageGroup.getExtend());
            messageExtra.setCase_name(messageGroup.getContent());
            messageExtra.setCase_user_id(daoCase.getUserId());
            messageExtra.setCase_user_name(daoCase.getUserName());
            messageExtra.setCase_user_gender(daoCase.getGender());
            messageExtra.setCase_user_age(daoCase.getAge());
            messageGroup.setExtra(UtilsJsonMapper.toLogJson(messageExtra));
        } else if (type.equals(MessageType.TEXT.getValue())) {
            String stringBefore = editText.getText().toString();
            matcherGroups = utilsRegularExpressions
                    .getStringMatchesChatAt(stringBefore);
            LogUtil.v(TAG, "##-->>matcherGroups:" + UtilsJsonMapper.toLogJson(matcherGroups));
            List<Long> userIds = new ArrayList<>();
            for (int i = 0; i < matcherGroups.size(); i++) {
                String userName = matcherGroups.get(i).getString();
                userName = utilsRegularExpressions.getUserName(userName);
                for (int j = 0; j < lUserInfos.size(); j++) {
                    LUserInfo lUserInfo = lUserInfos.get(j);
                    String userNameJ = lUserInfo.getUserName();
                    // This local userId shadows the field; the chat partner field is not touched
                    // here.
                    String userId = lUserInfo.getUserId();
                    // getUserName must give a non-null name for each match, since equals is called
                    // on it.
                    if (userName.equals(userNameJ)) {
                        long userId_ = UtilsTypeConversion.parseLong(userId);
                        if (userId_ != -1 && !userIds.contains(userId_)) {
                            userIds.add(userId_);
                        }
                    }
                }
            }
            LogUtil.v(TAG, "##-->>lUserInfos:" + UtilsJsonMapper.toLogJson(lUserInfos));
            lUserInfos.clear();
            MessageExtra messageExtra = new MessageExtra();
            messageExtra.setDb_id(id + "");
            messageExtra.setUsers(userIds);
            messageGroup.setExtra(UtilsJsonMapper.toLogJson(messageExtra));
        } else {
            messageGroup.setExtra(id + "");
        }

        greenDaoMessageGroupRepository.update(messageGroup);

        // The returned row carries the generated local id.
        messageGroup.setId(id);

        if (utilsJsonSocket == null) {
            utilsJsonSocket = new UtilsJsonSocket(this, loginUserId);
        }
        utilsJsonSocket.insertOrUpdateMessageGroupToMessageSession(groupId);
        return messageGroup;
    }

    /**
     * 操作的重新发送
     *
     * @param messageId
     */
    public void onClickWaring(String messageId) {

        // Resends a failed message by local row id; messageId must be numeric, since
        // Long.parseLong throws otherwise. The row is marked is_send 0, turned into a payload, and
        // the list is reloaded. Pictures already at an http address are sent directly, while local
        // pictures (a content: URI or a path) and voice files are uploaded first. Any other type
        // is sent as it is.
        SocketRequest<SocketContentSend> request = new SocketRequest<>();
        SocketContentSend socketContentSend = new SocketContentSend();
        String content = "";
        String type = "";
        if (!UtilsString.isEmpty(groupId)) {
            MessageGroup messageGroup = greenDaoMessageGroupRepository
                    .getMessageGroup(Long.parseLong(messageId));
            messageGroup.setIs_send("0");
            greenDaoMessageGroupRepository.update(messageGroup);
            SocketContentUtils.MessageGroupToSocketContentSend(messageGroup,
                    socketContentSend);
            content = messageGroup.getContent();
            type = messageGroup.getType();

            request.setCmd(SocketCommand.SEND_GROUP.getValue());
            request.setParams(socketContentSend);
        } else if (!UtilsString.isEmpty(userId)) {
            MessagePrivate messagePrivate = greenDaoMessagePrivateRepository
                    .getMessagePrivate(Long.parseLong(messageId));
            messagePrivate.setIs_send("0");
            greenDaoMessagePrivateRepository.update(messagePrivate);
            SocketContentUtils.MessagePrivateToSocketContentSend(messagePrivate,
                    socketContentSend);
            content = messagePrivate.getContent();
            type = messagePrivate.getType();

            request.setCmd(SocketCommand.SEND.getValue());
            request.setParams(socketContentSend);
        }

        refreshCloseData();
        if (MessageType.PICTURE.equals(MessageType.getType(type))) {
            LogUtil.v(TAG, "##-->>重发消息图片内容：" + content);
            if (content.startsWith("http")) {
                // A picture uploaded earlier has its server id in extend, so the payload content
                // becomes that id, as doSuccessUploadFile does after a fresh upload.
                socketContentSend.setContent(socketContentSend.getExtend());
                request.setParams(socketContentSend);
                sendMessageV2(request);
            } else {
                File fileImage;
                if (content.startsWith("content:")) {
                    Uri imageFile = Uri.parse(content);
                    fileImage = new File(UtilsSDCard.imageUriToString(this, imageFile));
                } else {
                    fileImage = new File(content);
                }
                uploadFile(fileImage, request, true);
            }
        } else if (MessageType.AUDIO.equals(MessageType.getType(type))) {
            // A remote audio URL maps to its MD5 hash as the cached file name in the music
            // directory. An absolute path is used as it is; other content is a name in that directory.
            if (content.contains("http")) {
                content = UtilsSDCard.MD5(content);
            }
            File file = content.startsWith("/") ? new File(content) : new File(UtilsSDCard.getExternalFilesDirMusic(
                    getApplicationContext()) + content);
            uploadFile(file, request, false);
        } else {
            sendMessageV2(request);
        }
    }


    /**
     * Starts ServiceSocketConnect with type_socket 0 and the request as JSON. Nothing comes back
     * to the caller; the activity learns of outcomes only through the broadcasts it registered.
     */
    private void sendMessageV2(SocketRequest<SocketContentSend> request) {
        Intent intentService = new Intent(this, ServiceSocketConnect.class);
        intentService.putExtra("com.intent.type_socket", 0);
        intentService.putExtra("com.intent.type_socket_content",
                UtilsJsonMapper.toLogJson(request));
        startService(intentService);
    }

    /**
     * Same hand-off for requests whose params are a plain string map, such as the old-message
     * request.
     */
    private void sendMessageV3(SocketRequest<Map<String, String>> request) {
        Intent intentService = new Intent(this, ServiceSocketConnect.class);
        intentService.putExtra("com.intent.type_socket", 0);
        intentService.putExtra("com.intent.type_socket_content",
                UtilsJsonMapper.toLogJson(request));
        startService(intentService);
    }

    /**
     * Position of the latest touch event as MotionEvent.getX and getY report it at dispatch. It is
     * recorded before any child view gets the event and is read through getX and getY.
     */
    private float x;
    private float y;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.x = ev.getX();
        this.y = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Handles the broadcasts listed in registerReceiver by reloading or updating the view; a
     * receiver registered this way runs on the main thread.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT)) {

            } else if (action
                    .equals(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND)) {
                refreshCloseData();
                mListView.setSelection(mListView.getCount() - 1);
            } else if (action.equals(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_PUSH)) {
                refreshCloseData();
                String groupIdDemp = intent.getStringExtra("groupId");
                if (mListView.isBottom()) {//已经是最底部，显示最新消息
                    mListView.setSelection(mListView.getCount() - 1);
                    chat_tv_new_message_num.setVisibility(View.GONE);
                } else {
                    if (!UtilsString.isEmpty(groupIdDemp) && groupIdDemp.equals(groupId)) {
                        chat_tv_new_message_num.setVisibility(View.VISIBLE);
                        String numString = chat_tv_new_message_num.getText().toString();
                        // The badge counts up from its own text: 98 becomes 99, 99 becomes 100,
                        // and at 100 it turns into 99+ and stays there. Text that is not a number
                        // is left as it is.
                        if (!numString.equals("99+")) {
                            try {
                                int num = Integer.parseInt(numString);
                                if (num < 100) {
                                    numString = String.valueOf(++num);
                                } else {
                                    numString = "99+";
                                }
                                chat_tv_new_message_num.setText(numString);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else if (action
                    .equals(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_GET_OLD_MESSAGE)) {
                // The first reply replaces what was loaded on open by clearing the list and
                // restarting at page 1. Later replies move to the next page only when a
                // last_message_id is known. isFirstOpenGetOldNetMessage is false by the time
                // loadMessage runs, so that load sends no further request.
                if (isFirstOpenGetOldNetMessage) {
                    isFirstOpenGetOldNetMessage = false;
                    mDataArrays.clear();
                    page = 1;
                } else {
                    if (!UtilsString.isEmpty(last_message_id)) {
                        page++;
                    }
                }
                loadMessage(false);
            } else if (action.equals(Const.ACTION_GROUP_MEMBERS_DELETE)) {

            } else if (action.equals("SHARED_PREFERENCES_GROUP_APPLY_NEW")) {
                // The same red-dot check as in onResume, run when the preference broadcast
                // arrives.
                if (MyApplication.isDoctor) {
                    String sharedPreferencesString = SharedPreferencesUtil.getSharedPreferences(context, "SHARED_PREFERENCES_GROUP_APPLY_NEW", "");
                    list = StringUtil.stringToArrayList(sharedPreferencesString);
                    if (list.contains(groupId)) {
                        navigate_iv_red.setVisibility(View.VISIBLE);
                    } else {
                        navigate_iv_red.setVisibility(View.GONE);
                    }
                }
            } else if (action.equals(ServiceSocketConnect.ACTION_UP_ACTIVITY_CHAT_REVOKE_FAILURE)) {
                // A failed revoke shows the broadcast's message text as a toast when one is
                // present.
                String message = intent.getStringExtra("message");
                if (!UtilsString.isEmpty(message)) {
                    utilsDialog.showToast(message);
                }
            } else if (action.equals(ServiceSocketConnect.ACTION_UP_ACTIVITY_CHAT_PUSH)) {
                // 密聊未读消息提示
                refreshCloseData();
                // Private counterpart of the group push: the badge counts only pushes whose
                // privateUserId equals userId.
                String privateUserIdDemp = intent.getStringExtra("privateUserId");
                if (mListView.isBottom()) {//已经是最底部，显示最新消息
                    mListView.setSelection(mListView.getCount() - 1);
                    chat_tv_new_message_num.setVisibility(View.GONE);
                } else {
                    if (!UtilsString.isEmpty(privateUserIdDemp) && privateUserIdDemp.equals(userId)) {
                        chat_tv_new_message_num.setVisibility(View.VISIBLE);
                        String numString = chat_tv_new_message_num.getText().toString();
                        if (!numString.equals("99+")) {
                            try {
                                int num = Integer.parseInt(numString);
                                if (num < 100) {
                                    numString = String.valueOf(++num);
                                } else {
                                    numString = "99+";
                                }
                                chat_tv_new_message_num.setText(numString);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Private no-argument overload that registers myBroadcastReceiver for eight actions: six from
     * ServiceSocketConnect, plus the group member deletion and group apply preference actions.
     * onDestroy unregisters it.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_CHAT_PUSH);
        intentFilter
                .addAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT);
        intentFilter
                .addAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND);
        intentFilter
                .addAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_PUSH);
        intentFilter
                .addAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_GET_OLD_MESSAGE);
        intentFilter
                .addAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_CHAT_REVOKE_FAILURE);
        intentFilter.addAction(Const.ACTION_GROUP_MEMBERS_DELETE);
        intentFilter.addAction("SHARED_PREFERENCES_GROUP_APPLY_NEW");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK is handled, and super.onActivityResult is called only then. Each handled
        // case reads data, so the result must carry an intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri imageFile = data.getData();
                    LogUtil.v(TAG, "##-->>Image:" + imageFile);
                    imageSend(UtilsSDCard.imageUriToFile(this, imageFile));
                    break;
                case CAMERA_REQUEST_CODE:
                    // The capture path is requested again, as in onClickCamera, rather than reused
                    // from the field.
                    tempFile = TakePicUtil.getLocalImgPath2(this);
                    LogUtil.v(TAG, "##-->>Camera:" + tempFile);
                    imageSend(UtilsSDCard.imagePathToFile(this, tempFile));
                    break;
                case SELECT_CASE_REQUEST:
                    // A selected case goes out as CASE with the title as content and the case id
                    // as extend, in either chat mode.
                    String caseId = data.getStringExtra("caseId");
                    String title = data.getStringExtra("title");
                    sendMessageGroupV3(title, MessageType.CASE.getValue(),
                            caseId);
                    break;
                case GROUP_SETTING_REQUEST:
                    boolean isDeleteGroup = data.getBooleanExtra("isDeleteGroup", false);
                    boolean isClearGroupMessage = data.getBooleanExtra("isClearGroupMessage", false);
                    // Deleting the group removes its local messages and leaves the screen.
                    // Clearing history only resets paging and last_message_id. Otherwise a
                    // non-empty new group name replaces the title.
                    if (isDeleteGroup) {
                        String userId = MyApplication.loginUserId;
                        MessageManager.deleteMessageGroup(this, userId, groupId);
                        onClickTopBack(null);
                    } else {
                        if (isClearGroupMessage) {
                            last_message_id = "";
                            page = 1;
                        } else {
                            groupName = data.getStringExtra("groupName");
                            if (!UtilsString.isEmpty(groupName)) {
                                titleTextView.setText(groupName);
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_AT_MEMBER:
                    // The picked member is inserted as a mention, and the keyboard is toggled
                    // rather than forced open.
                    String us = data.getStringExtra("userId");
                    String un = data.getStringExtra("userName");
                    addUserToAt(us, un, false);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addUserToAt(String us, String un, boolean isAddAt) {
        if (talkButton.getVisibility() == View.VISIBLE) {
            talkButton.setVisibility(View.GONE);
        }
        if (keyboardButton.getVisibility() == View.VISIBLE) {
            keyboardButton.setVisibility(View.GONE);
        }
        if (editText.getVisibility() != View.VISIBLE) {
            editText.setVisibility(View.VISIBLE);
        }
        if (recordButton.getVisibility() != View.VISIBLE) {
            recordButton.setVisibility(View.VISIBLE);
        }
        chat_rl_facechoose.setVisibility(View.GONE);

        // 现在要加@的用户，
        if (!UtilsString.isEmpty(us)) {
            boolean isExistUserId = false;// 在userInfos中用户是否存在
            for (int i = 0; i < lUserInfos.size(); i++) {
                LUserInfo lUserInfo = lUserInfos.get(i);
                String LuserId = lUserInfo.getUserId();
                if (!UtilsString.isEmpty(LuserId) && us.equals(LuserId)) {
                    isExistUserId = true;
                    un = lUserInfo.getUserName();
                }
            }
            un = utilsRegularExpressions.format(un);
            if (UtilsString.isEmpty(un)) {
                un = "**";
            }

            if (!isExistUserId) {
                un = getAtUserName(un);
                LUserInfo lUserInfo = new LUserInfo();
                lUserInfo.setUserId(us);
                lUserInfo.setUserName(un);
                lUserInfos.add(lUserInfo);
            }
            un = utilsRegularExpressions.setUserName(un, isAddAt);
            // The cursor ends right after the inserted text. In "abcd" with the cursor at 2 and 4
            // inserted characters, lengthEnd is 2 and the new length of 8 gives position 6.
            int start = editText.getSelectionStart();
            String string = editText.getText().toString();
            int lengthEnd = string.length() - start;
            string = string.substring(0, start) + un
                    + string.substring(start);
            editText.setText(string);
            editText.setSelection(string.length() - lengthEnd);
        }

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // A typed @ forces the keyboard open; a mention from the picker toggles it instead.
        if (isAddAt) {// 手动输入@弹出键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {// 点击群成员头像@，切换键盘
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Makes a name unique among lUserInfos by adding a suffix and checking again: a trailing digit
     * is incremented, otherwise 1 is appended. With Ann and Ann1 taken, Ann becomes Ann1 and then
     * Ann2, and a trailing 9 becomes 10, so Ann9 gives Ann10. The name must not be empty;
     * addUserToAt ensures this with its ** default.
     */
    private String getAtUserName(String userName) {
        for (int i = 0; i < lUserInfos.size(); i++) {
            LUserInfo lUserInfo = lUserInfos.get(i);
            String userName1 = lUserInfo.getUserName();
            if (!UtilsString.isEmpty(userName1) && userName1.equals(userName)) {
                char[] chars = userName.toCharArray();
                char c = chars[chars.length - 1];
                if (StringUtil.isNumber(c + "")) {
                    int j = 0;
                    try {
                        j = Integer.parseInt(c + "");
                    } catch (Exception e) {
                    }
                    j = ++j;
                    userName = userName.substring(0, userName.length() - 1) + j;
                    userName = getAtUserName(userName);
                } else {
                    userName += "1";
                    userName = getAtUserName(userName);
                }
                break;
            }
        }
        return userName;
    }

    @Override
    public void onClickTopBack(View view) {
        // Hides the keyboard before the base back handling leaves the screen.
        if (editText != null) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
        super.onClickTopBack(view);
    }

    @Override
    protected void onStop() {
        // Marks the conversation read again on leaving, so messages that arrived and were shown
        // while the screen was open are not left unread.
        if (!UtilsString.isEmpty(groupId)) {
            greenDaoMessageGroupRepository.updateIsRead(loginUserId, groupId);
        } else if (!UtilsString.isEmpty(userId)) {
            greenDaoMessagePrivateRepository.updateIsRead(loginUserId, userId);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Releases the play handler if one was set, then the sound pool and the receiver; the pool
        // cannot be used after this.
        if (playHandler != null) {
            playHandler.release();
        }
        soundPool.release();
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        super.onDestroy();
    }

    // ///////////**********************语音录音*************************/////////////////////////
    @Override
    public void actionDown() {
        // Gives the talk button its pressed look and starts the recording animation.
        talkButton.setBackgroundResource(R.drawable.shape_menu_bg_a_talk);
        talkButton.setText(getText(R.string.btn_talk_end));
        showRecordImage();
    }

    @Override
    public void actionMove(int arg0) {
        // 0 shows the recording image again and 1 the cancel image; other values change nothing.
        switch (arg0) {
            case 0:
                showRecordImage();
                break;
            case 1:
                showCancel();// 取消发送
                break;
            default:
                break;
        }
    }

    @Override
    public void actionUp(int arg0, String path, String arg1) {
        // Restores the talk button. Then 0 sends the recorded file at path + arg1 with the
        // recorder's duration, 1 shows the too-short image for one second, and any other value
        // only hides the overlay.
        talkButton.setBackgroundResource(R.drawable.shape_menu_bg_b);
        talkButton.setText(getText(R.string.btn_talk));
        switch (arg0) {
            case 0:
                // 发送语音消息
                hideRecordImage();
                sendRecord(path + arg1, utilsRecord.getDuration());
                break;
            case 1:
                showTooShort();// 录音时间太短
                break;
            default:
                hideRecordImage();
                break;
        }
    }

    @Override
    public void onTick(int time) {
        // Shows the countdown image for values 0 to 10, stopping the recording animation first at
        // 10; other values are ignored.
        switch (time) {
            case 0:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_0);
                break;
            case 1:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_1);
                break;
            case 2:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_2);
                break;
            case 3:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_3);
                break;
            case 4:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_4);
                break;
            case 5:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_5);
                break;
            case 6:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_6);
                break;
            case 7:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_7);
                break;
            case 8:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_8);
                break;
            case 9:
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_9);
                break;
            case 10:
                if (animaition != null) {
                    animaition.stop();
                }
                chat_iv_voice.setBackgroundResource(R.drawable.countdown_10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioError(int arg0) {
        // Error 0 shows an OK-only confirm dialog about audio permission, which doConfirmDialogOn
        // dismisses.
        switch (arg0) {
            case 0:
                String title = getString(R.string.dialog_title_warm_prompt);
                String message = getString(R.string.audio_permissions_no);
                utilsDialog.showConfirmOnlyOk(title, message, "", doConfirmDialogOn, 3);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
        }
    };

    /**
     * Uploads a picture or voice file under the key file to the matching endpoint. The request
     * travels with NetGetPost and comes back as obj in the callback. A result that
     * MessageUtil.genMessage maps to what 1 goes on to doSuccessUploadFile; a null obj or any
     * other what ends there.
     */
    private void uploadFile(File file, final SocketRequest<SocketContentSend> request, boolean isImage) {
        String url;
        if (isImage) {
            url = ServiceConstants.BASEURL + ServiceConstants.POST_TALK_PIC;
        } else {
            url = ServiceConstants.BASEURL + ServiceConstants.POST_TALK_VOICE;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", file);

        NetGetPost netGetPost = new NetGetPost(this, new InterfacesNetGetPostResult() {
            @Override
            public void onPreExecuteNetGetPostV2Result() {

            }

            @Override
            public void onProgressUpdateNetGetPostV2Result(Integer values) {

            }

            @Override
            public void onPostExecuteNetGetPostV2Result(String result, Object obj) {
                if (obj != null) {
                    // Cast from the obj NetGetPost hands back; it shadows the parameter of the
                    // same name.
                    SocketRequest<SocketContentSend> request = (SocketRequest<SocketContentSend>) obj;
                    Message msg = MessageUtil.genMessage(result, ActivityGroupChat.this);
                    switch (msg.what) {
                        case 1:
                            doSuccessUploadFile(msg.obj, request);
                            break;
                    }
                }
            }
        }, request);
        netGetPost.execute(url, params, UtilsHttpHeaders.getHeaders(this), "POST", isImage);
    }

    /**
     * Runs after a picture or voice upload succeeds. The payload id must be the local row id: it
     * is parsed as a long to find the stored group or private row, which gets the returned url as content and
     * the returned id as extend. Lookup or parse errors are swallowed and the send still goes
     * ahead.
     */
    private void doSuccessUploadFile(Object obj, SocketRequest<SocketContentSend> request) {
        // The payload id is matched both against the stored row id and against the ids of the list
        // entries below.
        String messageId = request.getParams().getId();
        JSONObject jsonObject = (JSONObject) obj;
        String content = UtilsMy.JSONGetString(jsonObject, "url", "");//picture：上传照片后返回的带网络地址的图片地址。record：也返回带网络地址的录音地址
        String extend = UtilsMy.JSONGetString(jsonObject, "id", "");//返回生成数据后的ID

        if (!UtilsString.isEmpty(messageId)) {
            try {
                long message_id = Long.parseLong(messageId);
                if (!UtilsString.isEmpty(groupId)) {
                    MessageGroup messageGroup = greenDaoMessageGroupRepository.getMessageGroup(message_id);
                    messageGroup.setContent(content);
                    messageGroup.setExtend(extend);
                    greenDaoMessageGroupRepository.update(messageGroup);
                } else {
                    MessagePrivate messagePrivate = greenDaoMessagePrivateRepository.getMessagePrivate(message_id);
                    messagePrivate.setContent(content);
                    messagePrivate.setExtend(extend);
                    greenDaoMessagePrivateRepository.update(messagePrivate);
                }
            } catch (Exception e) {

            }
        }
        //设置发送到服务器内容，为content 或 extend ，由实际需求具体修改
        request.getParams().setContent(extend);
        request.getParams().setExtend(extend);


        // The in-memory entry with this local id gets the remote url as its text, so the open list
        // matches the updated row without a database reload.
        if (!UtilsString.isEmpty(messageId)) {
            if (mDataArrays != null && mDataArrays.size() > 0) {
                for (int i = 0; i < mDataArrays.size(); i++) {
                    if (messageId.equals(String.valueOf(mDataArrays.get(i).getId()))) {
                        mDataArrays.get(i).setText(content);
                        break;
                    }
                }
            }
        }

        // Only at this point does the message reach the socket service.
        sendMessageV2(request);
    }
}
