/*
 * Turns JSON frames from the chat socket into stored group, private and system messages, and keeps
 * the session list and the open screens in step with them. JSONToMessage reads cmd and
 * result.stat, then picks a branch by looking for substrings in cmd. The JSON-to-entity converters
 * it calls also read the cmd field it has just set, so they only give meaningful results after it
 * within the same call. Parsed rows are written through the GreenDao repositories, then a session
 * row is rebuilt from the first row the repository's getAll returns for that conversation, and
 * broadcast Intents tell activities what changed. The counting and delete methods scope every
 * query to MyApplication.loginUserId.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsTypeConversion;
import com.melraro.base.application.MessageType;
import com.melraro.base.database.GreenDaoMessageGroupRepository;
import com.melraro.base.database.GreenDaoMessagePrivateRepository;
import com.melraro.base.database.GreenDaoMessageSessionRepository;
import com.melraro.base.database.GreenDaoMessageSystemRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.model.MessageExtra;
import com.melraro.base.service.ServiceSocketConnect;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessagePrivate;
import com.melraro.greenrobot.dao.MessageSession;
import com.melraro.greenrobot.dao.MessageSystem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one repository per message table plus the cmd of the frame being parsed; all database work
 * goes through these repositories, built from the Context given at construction.
 */
public class UtilsJsonSocket {

    private static final String TAG = UtilsJsonSocket.class.getSimpleName();

    /**
     * Used for every sendBroadcast call and, on logout, to reach MyApplication through
     * getApplicationContext.
     */
    private Context context;
    /**
     * Set by JSONToMessage only when the frame has a non-null cmd, so a frame without one leaves
     * the previous value in place; the converters and getCmd read it.
     */
    private String cmd;
    private GreenDaoMessageGroupRepository greenDaoMessageGroupRepository;
    private GreenDaoMessagePrivateRepository greenDaoMessagePrivateRepository;
    private GreenDaoMessageSessionRepository greenDaoMessageSessionRepository;
    private GreenDaoMessageSystemRepository greenDaoMessageSystemRepository;
    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;

    /**
     * Every repository is built from the same Context; the message methods below take the
     * logged-in user from MyApplication.loginUserId.
     */
    public UtilsJsonSocket(Context context, String loginUserId) {
        this.context = context;
        greenDaoMessageGroupRepository = new GreenDaoMessageGroupRepository(context);
        greenDaoMessagePrivateRepository = new GreenDaoMessagePrivateRepository(context);
        greenDaoMessageSessionRepository = new GreenDaoMessageSessionRepository(context);
        greenDaoMessageSystemRepository = new GreenDaoMessageSystemRepository(context);
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(context);
    }

    /**
     * Parses a socket message, stores the contained messages and broadcasts the updates.
     *
     * @param json the raw socket message
     * @return the comma-separated ids of the handled messages
     */
    public String JSONToMessage(String json) {
        // Collects the ids of handled messages joined by commas, for example ids 11 then 12 give
        // "11,12"; it stays "" on every early return, on the failure branch and when an exception
        // comes before the first id.
        String messageIds = "";
        try {
            JSONObject result = new JSONObject(json);
            // A missing or null cmd ends the call with "" and leaves the cmd field as it was.
            if (!result.isNull("cmd")) {
                cmd = result.getString("cmd");
            } else {
                return messageIds;
            }

            // An empty cmd or a missing result object also ends the call, before stat is read.
            if (TextUtils.isEmpty(cmd) || result.isNull("result")) {
                return messageIds;
            }
            // From here on, result is the inner object, and stat, msg and data are read from it.
            result = result.getJSONObject("result");

            if (result.isNull("stat")) {
                return messageIds;
            }


            // stat may arrive either as a boolean or as an integer, so getBoolean is tried first
            // and the integer form is handled in the catch.
            boolean stat = false;
            try {
                stat = result.getBoolean("stat");
            } catch (Exception e) {

                // In the integer form 0 means success and 1 failure, and any other integer leaves
                // stat false, so {"stat":0} gives true and {"stat":2} gives false. When stat is
                // neither form, getInt throws and the outer catch returns "".
                int stat2 = result.getInt("stat");
                if (stat2 == 0) {
                    stat = true;
                } else if (stat2 == 1) {
                    stat = false;

                }
            }
            // Failure branch: nothing here adds ids, so every path through it returns "".
            if (!stat) {

                // A failed history request only tells the chat screen that loading has ended; no
                // row changes.
                if (cmd.contains("getOldMessage")) {
                    Intent broadcast = new Intent();
                    broadcast
                            .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_GET_OLD_MESSAGE);
                    context.sendBroadcast(broadcast);
                    return messageIds;
                }
                // A failed send marks the local copy of the message and passes the server's msg
                // text along with it.
                if (cmd.contains("send")) {
                    String msg = "";
                    if (!result.isNull("msg")) {
                        msg = result.getString("msg");
                    }

                    if (!result.isNull("data")) {
                        try {
                            // 做更新操作
                            JSONObject message = result.getJSONObject("data");
                            // getString throws when data has no extra, and the empty catch below
                            // then skips the update and the broadcast.
                            String extra = message.getString("extra");
                            if (TextUtils.isEmpty(extra)) {
                                return messageIds;
                            }
                            MessageExtra messageExtra = MessageExtra
                                    .jsonExtra(extra);
                            // A non-empty revoke value in extra means the failed command was a
                            // revoke, so the screen gets the server msg and nothing is stored.
                            String revoke = messageExtra.getRevoke();
                            if (!TextUtils.isEmpty(revoke)) {//revoke消息类型
                                Intent broadcast = new Intent();
                                broadcast.setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_CHAT_REVOKE_FAILURE);
                                broadcast.putExtra("message", msg);
                                context.sendBroadcast(broadcast);
                                return messageIds;
                            }
                            // db_id in extra names the local row the send created; that row is
                            // re-read, set to is_send "2" with the server msg stored on it, and
                            // written back, and the write returns the id that is broadcast.
                            long id = UtilsTypeConversion.parseLong(messageExtra.getDb_id());
                            // group is tested before private; a cmd containing neither leaves id
                            // as the parsed db_id and only broadcasts.
                            if (cmd.contains("group")) {
                                MessageGroup messageGroup = greenDaoMessageGroupRepository.getMessageGroup(id);
                                messageGroup.setIs_send("2");
                                messageGroup.setMsg(msg);
                                id = greenDaoMessageGroupRepository.insertOrReplace(messageGroup);
                            } else if (cmd.contains("private")) {
                                MessagePrivate messagePrivate = greenDaoMessagePrivateRepository.getMessagePrivate(id);
                                messagePrivate.setIs_send("2");
                                messagePrivate.setMsg(msg);
                                id = greenDaoMessagePrivateRepository
                                        .insertOrUpdate(messagePrivate);
                            }
                            // Group and private sends share this action; the content extra carries
                            // the row id as a string and the type extra is true.
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND);
                            broadcast
                                    .putExtra(
                                            ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_CONTENT,
                                            id + "");
                            broadcast
                                    .putExtra(
                                            ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_TYPE,
                                            true);
                            context.sendBroadcast(broadcast);
                        } catch (Exception e) {

                        }
                    }
                }
                return messageIds;
            }

            // Hands the server's msg to MyApplication.doLogout and handles no data.
            if (cmd.contains("logout")) {// 被挤下线
                String msg = "";
                if (!result.isNull("msg")) {
                    msg = result.getString("msg");
                }
                ((MyApplication) context.getApplicationContext()).doLogout(msg);
                return messageIds;
            }

            // Success with data: the first branch whose substrings match cmd wins, in the order
            // group, then private or personal, then system or asst; a frame with no data returns
            // "".
            if (!result.isNull("data")) {

                if (cmd.contains("group")) {// message group


                    // Pushes and history pages for a group arrive as an array under data.
                    if (cmd.contains("push")
                            || cmd.contains("getOldMessage")) {  // 推送 MESSAGE

                        String groupId = "";
                        JSONArray jsonArray = result.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<MessageGroup> messageGroups = new ArrayList<MessageGroup>();
                            // Each element is converted and its id appended, but only rows with a
                            // non-empty group_id are kept for storage.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject message = jsonArray.getJSONObject(i);
                                MessageGroup messageGroup = JSONToMessageGroup(message);
                                String messageId = messageGroup.getMessage_id() + "";
                                if (!TextUtils.isEmpty(messageId)) {
                                    if (TextUtils.isEmpty(messageIds)) {
                                        messageIds = messageId;
                                    } else {
                                        messageIds = messageIds + "," + messageId;
                                    }
                                    if (!TextUtils.isEmpty(messageGroup
                                            .getGroup_id())) {
                                        messageGroups.add(messageGroup);
                                    }
                                }
                            }
                            // Kept rows are written in one transaction, and the session is rebuilt
                            // only for the group of the first kept row; rows for other groups in
                            // the same batch are stored without their sessions being rebuilt here.
                            if (messageGroups.size() > 0) {
                                greenDaoMessageGroupRepository.insertOrReplaceInTx(messageGroups);
                                groupId = messageGroups.get(0).getGroup_id();
                                insertOrUpdateMessageGroupToMessageSession(groupId);
                            }
                        }
                        // History pages get only the old-message broadcast; pushes get an
                        // unread-count broadcast followed by a push broadcast.
                        if (cmd.contains("getOldMessage")) {
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_GET_OLD_MESSAGE);
                            context.sendBroadcast(broadcast);
                        } else {

                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction("com.action.BROADCAST_UP_UNREAD_COUNT");
                            context.sendBroadcast(broadcast);

                            // The groupId extra is added after the first send, so the unread-count
                            // broadcast carries none; the same Intent is then given the push
                            // action and sent again. groupId is "" when no row was kept.
                            broadcast.putExtra("groupId",
                                    groupId);
                            broadcast
                                    .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_PUSH);

                            context.sendBroadcast(broadcast);
                        }

                    } else { // 发送 MESSAGE
                        // A successful send echoes the sent message back as a single object under
                        // data.
                        if (cmd.contains("send")) {
                            JSONObject message = result.getJSONObject("data");

                            MessageGroup messageGroup = JSONToMessageGroup(message);
                            // is_send "1" marks the message as sent, against "2" set in the
                            // failure branch.
                            messageGroup.setIs_send("1");
                            String extra = messageGroup.getExtra();
                            MessageExtra messageExtra = MessageExtra
                                    .jsonExtra(extra);
                            // A db_id other than -1 becomes the row id, so insertOrReplace
                            // overwrites the pending local row; for example db_id 42 replaces row
                            // 42 rather than adding a row.
                            long db_id = UtilsTypeConversion.parseLong(messageExtra
                                    .getDb_id());
                            if (db_id != -1) {
                                messageGroup.setId(db_id);
                            }
                            // The id returned by the write is the one broadcast to the chat
                            // screen.
                            long id = greenDaoMessageGroupRepository.insertOrReplace(messageGroup);
                            // 更新界面
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND);
                            broadcast
                                    .putExtra(
                                            ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_CONTENT,
                                            id + "");
                            broadcast
                                    .putExtra(
                                            ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_TYPE,
                                            true);
                            context.sendBroadcast(broadcast);

                            // The session is rebuilt after the screen is told, from the group
                            // named in the echoed message.
                            String groupId = messageGroup.getGroup_id();

                            insertOrUpdateMessageGroupToMessageSession(groupId);

                        } else if (cmd.contains("recv")) {// 发送收到回执
                        }
                    }
                } else if (cmd.contains("private") || cmd.contains("personal")) { // message  private

                    // Private pushes and history: cmd containing private carries one object, cmd
                    // containing personal carries an array.
                    if (cmd.contains("push")
                            || cmd.contains("getOldMessage")) {// 推送
                        // MESSAGE
                        String privateUserId = "";
                        if (cmd.contains("private")) {// 推送
                            // MESSAGE(private)
                            JSONObject message = result.getJSONObject("data");

                            MessagePrivate messagePrivate = jSONToMessagePrivate(message);
                            String messageId = messagePrivate.getMessage_id() + "";
                            if (!TextUtils.isEmpty(messageId)) {
                                if (TextUtils.isEmpty(messageIds)) {
                                    messageIds = messageId;
                                } else {
                                    messageIds = messageIds + "," + messageId;
                                }
                                // A message without private_user_id is not stored and produces no
                                // session update.
                                privateUserId = messagePrivate.getPrivate_user_id();
                                if (!TextUtils.isEmpty(privateUserId)) {
                                    greenDaoMessagePrivateRepository.insertOrUpdate(messagePrivate);

                                    insertOrUpdateMessagePrivateToMessageSession(privateUserId);
                                }
                            }

                        } else if (cmd.contains("personal")) {// 推送
                            // message(获取历史记录)
                            JSONArray jsonArray = result.getJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<MessagePrivate> messagePrivates = new ArrayList<MessagePrivate>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject message = jsonArray.getJSONObject(i);

                                    MessagePrivate messagePrivate = jSONToMessagePrivate(message);
                                    String messageId = messagePrivate.getMessage_id() + "";
                                    if (!TextUtils.isEmpty(messageId)) {
                                        if (TextUtils.isEmpty(messageIds)) {
                                            messageIds = messageId;
                                        } else {
                                            messageIds = messageIds + "," + messageId;
                                        }
                                        if (!TextUtils
                                                .isEmpty(messagePrivate.getPrivate_user_id())) {
                                            messagePrivates.add(messagePrivate);
                                        }
                                    }
                                }
                                // Same batching as the group branch: one transaction, and a
                                // session rebuild for the partner of the first kept row only.
                                if (messagePrivates.size() > 0) {
                                    greenDaoMessagePrivateRepository
                                            .insertOrReplaceInTx(messagePrivates);
                                    privateUserId = messagePrivates.get(0).getPrivate_user_id();
                                    insertOrUpdateMessagePrivateToMessageSession(privateUserId);
                                }
                            }

                        }
                        // History pages in the private branch send no broadcast at all; other
                        // frames send unread-count and then chat-push, the latter carrying
                        // privateUserId, which is "" when nothing was stored.
                        if (!cmd.contains("getOldMessage")) {

                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction("com.action.BROADCAST_UP_UNREAD_COUNT");
                            context.sendBroadcast(broadcast);

                            broadcast.putExtra("privateUserId",
                                    privateUserId);

                            broadcast
                                    .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_CHAT_PUSH);
                            context.sendBroadcast(broadcast);
                        }

                    } else { // 发送 MESSAGE

                        // A successful private send follows the same steps as the group send,
                        // using insertOrUpdate instead of insertOrReplace.
                        if (cmd.contains("send")) {
                            // 做更新操作
                            JSONObject message = result.getJSONObject("data");

                            MessagePrivate messagePrivate = jSONToMessagePrivate(message);
                            messagePrivate.setIs_send("1");
                            String extra = messagePrivate.getExtra();
                            MessageExtra messageExtra = MessageExtra
                                    .jsonExtra(extra);
                            long db_id = UtilsTypeConversion.parseLong(messageExtra
                                    .getDb_id());
                            // A db_id other than -1 makes the write update the pending local row
                            // instead of adding one.
                            if (db_id != -1) {
                                messagePrivate.setId(db_id);
                            }
                            long id = greenDaoMessagePrivateRepository
                                    .insertOrUpdate(messagePrivate);
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND);
                            broadcast
                                    .putExtra(
                                            ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_CONTENT,
                                            id + "");
                            broadcast
                                    .putExtra(
                                            ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_TYPE,
                                            true);
                            context.sendBroadcast(broadcast);

                            // The session row is keyed by the partner taken from the echoed
                            // message's user_id, since send frames do not take the push mapping.
                            String privateUserId = messagePrivate.getPrivate_user_id();

                            insertOrUpdateMessagePrivateToMessageSession(privateUserId);
                        } else if (cmd.contains("recv")) {// 发送收到回执
                        }
                    }
                } else if (cmd.contains("system") || cmd.contains("asst")) {// message   system

                    // data is first read as an array; when it is a single object getJSONArray
                    // throws and the catch below handles that form, and any other exception in
                    // this try also lands there.
                    try {
                        JSONArray jsonArray = result.getJSONArray("data");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<MessageSystem> messageSystems = new ArrayList<MessageSystem>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject message = jsonArray.getJSONObject(i);
                                MessageSystem messageSystem = jSONToMessageSystem(message);
                                String messageId = messageSystem.getMessage_id() + "";
                                if (!TextUtils.isEmpty(messageId)) {
                                    if (TextUtils.isEmpty(messageIds)) {
                                        messageIds = messageId;
                                    } else {
                                        messageIds = messageIds + "," + messageId;
                                    }
                                }
                                // System rows are kept whatever their id, unlike group and private
                                // rows.
                                messageSystems.add(messageSystem);
                            }
                            if (messageSystems.size() > 0) {
                                greenDaoMessageSystemRepository.insertOrReplaceInTx(messageSystems);
                                // The system session is rebuilt once per batch rather than once
                                // per row.
                                insertOrUpdateMessageSystemToMEssageSession();
                            }
                        }
                    } catch (Exception e) {
                        // Single-object form of a system frame, stored and put into the session on
                        // its own.
                        JSONObject message = result.getJSONObject("data");

                        MessageSystem messageSystem = jSONToMessageSystem(message);

                        String messageId = messageSystem.getMessage_id() + "";
                        if (!TextUtils.isEmpty(messageId)) {
                            if (TextUtils.isEmpty(messageIds)) {
                                messageIds = messageId;
                            } else {
                                messageIds = messageIds + "," + messageId;
                            }
                        }
                        greenDaoMessageSystemRepository.insertOrReplace(messageSystem);
                        insertOrUpdateMessageSystemToMEssageSession();
                    }
                    // Both forms end with one unread-count broadcast; no screen-specific broadcast
                    // is sent for system messages.
                    Intent broadcast = new Intent();
                    broadcast
                            .setAction("com.action.BROADCAST_UP_UNREAD_COUNT");
                    context.sendBroadcast(broadcast);
                }
            }
        } catch (Exception e) {

        }
        // Returns the ids gathered so far, including when an exception stopped the parse part way.
        return messageIds;
    }

    /**
     * Takes element 0 of getAll(loginUserId, 1, 1), so at least one stored system row for the
     * login user is required, or get(0) throws. The session gets private_user_id "system" in place
     * of a real user id and is_placed_top 100.
     */
    public void insertOrUpdateMessageSystemToMEssageSession() {
        List<MessageSystem> messageSystems = greenDaoMessageSystemRepository.getAll(MyApplication.loginUserId,
                1, 1);
        MessageSystem messageSystem = messageSystems.get(0);


        MessageSession messageSession = new MessageSession();

        messageSession
                .setLogin_user_id(messageSystem.getLogin_user_id());
        messageSession.setMessage_id(messageSystem.getMessage_id());
        messageSession.setPrivate_user_id("system");
        messageSession.setContent(messageSystem.getContent());
        messageSession.setCreated_time(messageSystem.getCreated_time());
        messageSession.setType(messageSystem.getType());
        messageSession.setExtra(messageSystem.getExtra());
        messageSession.setIs_read(messageSystem.getIs_read());
        messageSession.setIs_placed_top(100);
        greenDaoMessageSessionRepository.insertOrUpdate(messageSession);
    }

    /**
     * Copies the partner, sender, content and state fields of element 0 of getAll for this partner
     * into a fresh session row; get(0) throws when no row exists.
     */
    public void insertOrUpdateMessagePrivateToMessageSession(String privateUserId) {
        List<MessagePrivate> messagePrivates = greenDaoMessagePrivateRepository.getAll(MyApplication.loginUserId,
                privateUserId, 1, 1);
        MessagePrivate messagePrivate = messagePrivates.get(0);
        MessageSession messageSession = new MessageSession();
        messageSession.setLogin_user_id(messagePrivate.getLogin_user_id());
        messageSession.setMessage_id(messagePrivate.getMessage_id());
        messageSession.setPrivate_user_id(messagePrivate
                .getPrivate_user_id());
        messageSession.setPrivate_user_name(messagePrivate
                .getPrivate_user_name());
        messageSession.setPrivate_user_head(messagePrivate
                .getPrivate_user_head());
        messageSession.setPrivate_user_type(messagePrivate
                .getPrivate_user_type());
        messageSession.setUser_id(messagePrivate.getUser_id());
        messageSession.setUser_head(messagePrivate.getUser_head());
        messageSession.setUser_name(messagePrivate.getUser_name());
        messageSession.setUser_type(messagePrivate.getUser_type());
        messageSession.setContent(messagePrivate.getContent());
        messageSession.setCreated_time(messagePrivate.getCreated_time());
        messageSession.setCreated_ip(messagePrivate.getCreated_ip());
        messageSession.setType(messagePrivate.getType());
        messageSession.setExtend(messagePrivate.getExtend());
        messageSession.setExtra(messagePrivate.getExtra());

        messageSession.setIs_play(messagePrivate.getIs_play());
        messageSession.setIs_read(messagePrivate.getIs_read());

        messageSession.setIs_send(messagePrivate.getIs_send());
        messageSession.setVoice_length(messagePrivate.getVoice_length());
        // Only a session with both a partner id and a sender id is written; otherwise the rebuilt
        // row is dropped.
        if (!TextUtils.isEmpty(messageSession.getPrivate_user_id()) && !TextUtils.isEmpty(messageSession.getUser_id())) {

            greenDaoMessageSessionRepository.insertOrUpdate(messageSession);
        }
    }


    /**
     * Builds the group session in the same way from element 0 of getAll for this group, copying
     * group title and logo in place of partner fields.
     */
    public void insertOrUpdateMessageGroupToMessageSession(String groupId) {
        List<MessageGroup> messageGroups = greenDaoMessageGroupRepository.getAll(MyApplication.loginUserId,
                groupId, 1, 1);
        MessageGroup messageGroup = messageGroups.get(0);
        MessageSession messageSession = new MessageSession();
        messageSession.setLogin_user_id(messageGroup
                .getLogin_user_id());
        messageSession.setMessage_id(messageGroup.getMessage_id());
        messageSession.setGroup_id(messageGroup.getGroup_id());
        messageSession.setGroup_title(messageGroup.getGroup_title());
        messageSession.setGroup_logo(messageGroup.getGroup_logo());
        messageSession.setUser_id(messageGroup.getUser_id());
        messageSession.setUser_head(messageGroup.getUser_head());
        messageSession.setUser_name(messageGroup.getUser_name());
        messageSession.setUser_type(messageGroup.getUser_type());
        messageSession.setContent(messageGroup.getContent());
        messageSession.setCreated_time(messageGroup.getCreated_time());
        messageSession.setCreated_ip(messageGroup.getCreated_ip());
        messageSession.setType(messageGroup.getType());
        messageSession.setExtend(messageGroup.getExtend());
        messageSession.setExtra(messageGroup.getExtra());

        messageSession.setIs_play(messageGroup.getIs_play());
        messageSession.setIs_read(messageGroup.getIs_read());

        messageSession.setIs_send(messageGroup.getIs_send());
        messageSession.setVoice_length(messageGroup.getVoice_length());
        // Only a session with both a group id and a sender id is written.
        if (!TextUtils.isEmpty(messageSession.getGroup_id()) && !TextUtils.isEmpty(messageSession.getUser_id())) {
            greenDaoMessageSessionRepository.insertOrUpdate(messageSession);
        }
    }

    /**
     * Never returns null: an exception stops the filling and the partly filled row is returned as
     * it stands.
     */
    public MessageSystem jSONToMessageSystem(JSONObject message) {
        MessageSystem messageSystem = new MessageSystem();
        try {
            // The logged-in user is the default owner, replaced below by user_id when the message
            // carries one.
            messageSystem.setLogin_user_id(MyApplication.loginUserId);

            if (!message.isNull("user_id")) {
                messageSystem.setLogin_user_id(message.getString("user_id"));
            }
            // Long.parseLong throws on a non-numeric id, which ends the filling at this point.
            if (!message.isNull("id") && !TextUtils.isEmpty(message.getString("id"))) {
                messageSystem.setMessage_id(Long.parseLong(message.getString("id")));
            }

            if (!message.isNull("content")) {
                messageSystem.setContent((message.getString("content")));
            }
            if (!message.isNull("created_time") && !TextUtils.isEmpty(message.getString("created_time"))) {
                messageSystem.setCreated_time(DatetimeUtil.parseDate2(message.getString("created_time")));
            }
            if (!message.isNull("type")) {
                messageSystem.setType(message.getString("type"));
            }
            if (!message.isNull("extra")) {
                messageSystem.setExtra(message.getString("extra"));
            }
            // Under a system cmd, is_read comes from the message or defaults to "100"; any other
            // cmd, such as asst, always gets "200".
            if (!TextUtils.isEmpty(cmd)
                    && cmd.contains("system")) {
                if (!message.isNull("is_read")) {
                    messageSystem.setIs_read(message.getString("is_read"));
                } else {
                    messageSystem.setIs_read("100");
                }
            } else {
                messageSystem.setIs_read("200");
            }

            // Maps the server type code to a MessageType value: 1 book, 2 order, 0 text, 4 free
            // clinic, 5 web url, 6 plus sign; any other code, for example "3" or a missing type,
            // becomes text.
            if ("1".equals(messageSystem.getType())) {
                messageSystem
                        .setType(MessageType.SYSTEM_BOOK.getValue());
            } else if ("2".equals(messageSystem.getType())) {
                messageSystem
                        .setType(MessageType.SYSTEM_ORDER.getValue());
            } else if ("0".equals(messageSystem.getType())) {
                messageSystem.setType(MessageType.SYSTEM_TEXT.getValue());
            } else if ("4".equals(messageSystem.getType())) {
                messageSystem
                        .setType(MessageType.SYSTEM_FREE_CLINIC.getValue());
            } else if ("5".equals(messageSystem.getType())) {
                messageSystem
                        .setType(MessageType.SYSTEM_WEB_URL.getValue());
            } else if ("6".equals(messageSystem.getType())) {
                messageSystem
                        .setType(MessageType.SYSTEM_PLUS_SIGN.getValue());
            } else {
                messageSystem.setType(MessageType.SYSTEM_TEXT.getValue());
            }

            // A non-empty act is passed with the row to MessageType.getAct, after the type
            // mapping.
            if (!message.isNull("act")) {
                String act = message.getString("act");
                if (!TextUtils.isEmpty(act)) {
                    MessageType.getAct(act, messageSystem);

                }
            }
        } catch (Exception e) {

        }
        return messageSystem;
    }


    /**
     * Builds or reuses a MessagePrivate from one message object and returns null when any step
     * throws. cmd is read without a null check, so it must have been set by JSONToMessage first.
     */
    private MessagePrivate jSONToMessagePrivate(JSONObject message) {

        try {
            MessagePrivate messagePrivate = null;

            // Except for pushes, whose db_id belongs to the sender's device, a row already stored
            // under the db_id from extra is reused, so the later insert updates it instead of
            // creating a duplicate. When no row is found, a new one is created.
            if (!message.isNull("extra") && !cmd.contains("push")) {
                String extra = message.getString("extra");

                MessageExtra messageExtra = MessageExtra.jsonExtra(extra);
                long id = UtilsTypeConversion.parseLong(messageExtra.getDb_id());
                messagePrivate = greenDaoMessagePrivateRepository.getMessagePrivate(id);
            }
            if (messagePrivate == null) {
                messagePrivate = new MessagePrivate();
            }
            // The owner is always the logged-in user, even on a reused row.
            messagePrivate.setLogin_user_id(MyApplication.loginUserId);

            if (!message.isNull("message_id") && !TextUtils.isEmpty(message.getString("message_id"))) {
                messagePrivate.setMessage_id(Long.parseLong(message.getString("message_id")));
            }

            // In a push, the partner is the sender from from_uid; every other cmd takes the
            // partner from user_id.
            if (cmd.contains("push")) {// 推送
                // MESSAGE


                if (!message.isNull("from_uid")) {
                    messagePrivate.setPrivate_user_id(message.getString("from_uid"));
                }
                if (!message.isNull("from_user_realname")) {
                    messagePrivate
                            .setPrivate_user_name(message.getString("from_user_realname"));
                }
                if (!message.isNull("from_user_head")) {
                    messagePrivate.setPrivate_user_head(message.getString("from_user_head"));
                }
                if (!message.isNull("from_user_type")) {
                    messagePrivate.setPrivate_user_type(message.getString("from_user_type"));
                }

            }else {
                if (!message.isNull("user_id")) {
                    messagePrivate.setPrivate_user_id(message.getString("user_id"));
                }
            }


            // Sender fields always come from the from_* keys, so in a push they equal the partner
            // fields.
            if (!message.isNull("from_uid")) {
                messagePrivate.setUser_id(message.getString("from_uid"));
            }

            if (!message.isNull("from_user_realname")) {
                messagePrivate.setUser_name(message.getString("from_user_realname"));
            }
            if (!message.isNull("from_user_head")) {
                messagePrivate.setUser_head(message.getString("from_user_head"));
            }
            if (!message.isNull("from_user_type")) {
                messagePrivate.setUser_type(message.getString("from_user_type"));
            }

            if (!message.isNull("content")) {
                messagePrivate.setContent((message.getString("content")));
            }
            if (!message.isNull("created_time") && !TextUtils.isEmpty(message.getString("created_time"))) {
                messagePrivate.setCreated_time(DatetimeUtil.parseDate2(message.getString("created_time")));
            }
            if (!message.isNull("created_ip")) {
                messagePrivate.setCreated_ip(message.getString("created_ip"));
            }
            if (!message.isNull("type")) {
                messagePrivate.setType(message.getString("type"));
            }
            // m_type is used only when no type was set, and a reused row that already has a type
            // keeps it.
            if (TextUtils.isEmpty(messagePrivate.getType())) {
                if (!message.isNull("m_type")) {
                    messagePrivate.setType(
                            message.getString("m_type"));
                }
            }
            if (!message.isNull("extra")) {
                messagePrivate.setExtra(message.getString("extra"));
            }
            if (!message.isNull("extend")) {
                messagePrivate.setExtend(message.getString("extend"));
            }

            // History pages and send echoes are stored as read ("200"); other frames take is_read
            // from the message or default to "100".
            if (!TextUtils.isEmpty(cmd) && (cmd.contains("getOldMessage") || cmd.contains("send"))) {
                messagePrivate.setIs_read("200");
            } else {
                if (!message.isNull("is_read")) {
                    messagePrivate.setIs_read(message.getString("is_read"));
                } else {
                    messagePrivate.setIs_read("100");
                }
            }

            // is_play defaults to "100" only for pushes; other frames keep whatever the row
            // already had.
            if (!message.isNull("is_play")) {
                messagePrivate.setIs_play(message.getString("is_play"));
            } else {
                if (!TextUtils.isEmpty(cmd) && cmd.contains("push")) {
                    messagePrivate.setIs_play("100");
                }
            }
            if (!message.isNull("voice_length")) {
                messagePrivate.setVoice_length(message.getString("voice_length"));
            }
            // Every converted row is marked sent; callers that need another state change it
            // afterwards.
            messagePrivate
                    .setIs_send("1");


            // Fills in a missing sender name or head from the local user table before the row is
            // returned.
            checkMessagePrivate(messagePrivate);

            return messagePrivate;

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Builds or reuses a MessageGroup from one message object, the same way as the private
     * converter, and returns null when any step throws.
     */
    private MessageGroup JSONToMessageGroup(JSONObject message) {

        try {
            MessageGroup messageGroup = null;
            // Except for pushes, whose db_id belongs to the sender's device, reuses the stored
            // group row named by the db_id in extra, so the insert updates it. Otherwise a new row
            // is created.
            if (!message.isNull("extra") && !cmd.contains("push")) {
                String extra = message.getString("extra");
                MessageExtra messageExtra = MessageExtra.jsonExtra(extra);
                long id = UtilsTypeConversion.parseLong(messageExtra.getDb_id());
                messageGroup = greenDaoMessageGroupRepository.getMessageGroup(id);
            }
            if (messageGroup == null) {
                messageGroup = new MessageGroup();
            }
            // The owner is set only when a user is logged in, so a reused row otherwise keeps its
            // stored owner.
            if (!TextUtils.isEmpty(MyApplication.loginUserId)) {
                messageGroup
                        .setLogin_user_id(MyApplication.loginUserId);
            }

            if (!message.isNull("message_id") && !TextUtils.isEmpty(message.getString("message_id"))) {
                messageGroup.setMessage_id(Long.parseLong(message.getString("message_id")));
            }
            if (!message.isNull("group_id")) {
                messageGroup.setGroup_id(message.getString("group_id"));
            }
            if (!message.isNull("group_logo")) {
                messageGroup.setGroup_logo(message.getString("group_logo"));
            }
            if (!message.isNull("group_title")) {
                messageGroup.setGroup_title(message.getString("group_title"));
            }
            if (!message.isNull("user_id")) {
                messageGroup.setUser_id(message.getString("user_id"));
            }
            if (!message.isNull("user_realname")) {
                messageGroup.setUser_name(message.getString("user_realname"));
            }
            if (!message.isNull("user_head")) {
                messageGroup.setUser_head(message.getString("user_head"));
            }
            if (!message.isNull("user_type")) {
                messageGroup.setUser_type(message.getString("user_type"));
            }
            if (!message.isNull("content")) {
                messageGroup.setContent(message.getString("content"));
            }
            if (!message.isNull("created_time") && !TextUtils.isEmpty(message.getString("created_time"))) {
                messageGroup.setCreated_time(DatetimeUtil.parseDate2(message.getString("created_time")));
            }
            if (!message.isNull("created_ip")) {
                messageGroup.setCreated_ip(message.getString("created_ip"));
            }
            if (!message.isNull("type")) {
                messageGroup.setType(message.getString("type"));
            }
            if (TextUtils.isEmpty(messageGroup.getType())) {
                if (!message.isNull("m_type")) {
                    messageGroup
                            .setType(message.getString("m_type"));
                }
            }
            if (!message.isNull("extra")) {
                messageGroup.setExtra(message.getString("extra"));
            }
            if (!message.isNull("extend")) {
                messageGroup.setExtend(message.getString("extend"));
            }
            // Same read rule as for private rows: history and send echoes are "200", others take
            // is_read from the message or get "100".
            if (!TextUtils.isEmpty(cmd) && (cmd.contains("getOldMessage") || cmd.contains("send"))) {
                messageGroup.setIs_read("200");
            } else {
                if (!message.isNull("is_read")) {
                    messageGroup.setIs_read(message.getString("is_read"));
                } else {
                    messageGroup.setIs_read("100");
                }
            }

            if (!message.isNull("is_play")) {

                messageGroup.setIs_play(message.getString("is_play"));
            } else {
                // is_play defaults to "100" only for pushes.
                if (!TextUtils.isEmpty(cmd) && cmd.contains("push")) {
                    messageGroup.setIs_play("100");
                }
            }
            if (!message.isNull("voice_length")) {

                messageGroup.setVoice_length(message.getString("voice_length"));
            }
            messageGroup
                    .setIs_send("1");

            // Fills in a missing sender name or head from the local user table.
            checkMessageGroup(messageGroup);

            return messageGroup;

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Acts only when there is a sender id and either the name or the head is empty. Any non-empty
     * stored value then overwrites, so a row with name "A" and an empty head takes both the stored
     * name and the stored head.
     */
    private void checkMessagePrivate(MessagePrivate messagePrivate) {
        String userName = messagePrivate.getUser_name();
        String userHead = messagePrivate.getUser_head();
        String userId = messagePrivate.getUser_id();
        if (!TextUtils.isEmpty(userId) && (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userHead))) {

            // A null lookup leaves the row unchanged.
            DaoUserInfo userInfo = greenDaoUserInfoRepository.getUserInfo(userId);

            if (userInfo != null) {
                userName = userInfo.getUserName();
                userHead = userInfo.getUserHead();
                if (!TextUtils.isEmpty(userName)) {
                    messagePrivate.setUser_name(userName);
                }
                if (!TextUtils.isEmpty(userHead)) {
                    messagePrivate.setUser_head(userHead);
                }
            }
        }
    }

    /**
     * Same rule for group rows: a lookup happens only when the sender id is set and the name or
     * head is empty, and only non-empty stored values are written.
     */
    private void checkMessageGroup(MessageGroup messageGroup) {
        String userName = messageGroup.getUser_name();
        String userHead = messageGroup.getUser_head();
        String userId = messageGroup.getUser_id();
        if (!TextUtils.isEmpty(userId) && (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userHead))) {

            DaoUserInfo userInfo = greenDaoUserInfoRepository.getUserInfo(userId);
            if (userInfo != null) {
                userName = userInfo.getUserName();
                userHead = userInfo.getUserHead();
                if (!TextUtils.isEmpty(userName)) {
                    messageGroup.setUser_name(userName);
                }
                if (!TextUtils.isEmpty(userHead)) {
                    messageGroup.setUser_head(userHead);
                }
            }
        }
    }

    /**
     * Returns the cmd of the last frame that had one, or null before any.
     */
    public String getCmd() {
        return cmd;
    }

    /**
     * Delegates updateIsSend2 to the group and private repositories, then sends the send action
     * with no content or type extras.
     */
    public void updateIsSend2() {
        greenDaoMessageGroupRepository.updateIsSend2();
        greenDaoMessagePrivateRepository.updateIsSend2();
        Intent broadcast = new Intent();
        broadcast
                .setAction(ServiceSocketConnect.ACTION_UP_ACTIVITY_GROUP_CHAT_SEND);
        context.sendBroadcast(broadcast);
    }

    /**
     * Adds the system count to one count per session of the login user.
     */
    public int getCountMessageIsRead100() {

        int count = getCountMessageSystemIsRead100();
        List<MessageSession> messageSessions = greenDaoMessageSessionRepository.getAll(MyApplication.loginUserId);
        for (int i = 0; i < messageSessions.size(); i++) {
            String groupId = messageSessions.get(i).getGroup_id();
            String privateUserId = messageSessions.get(i).getPrivate_user_id();
            // A session with a group id counts that group; every other session, including the
            // system one whose private_user_id is "system", is counted as a private conversation.
            // For example, system 3, group g1 2 and partner u5 1 give 6.
            if (!TextUtils.isEmpty(groupId)) {
                count += getCountMessageGroupIsRead100(groupId);
            } else {
                count += getCountMessagePrivateIsRead100(privateUserId);
            }
        }
        return count;
    }

    /**
     * Counts are taken through the repository for the logged-in user.
     */
    public int getCountMessageSystemIsRead100() {
        return greenDaoMessageSystemRepository.getCountIsRead100(MyApplication.loginUserId);
    }

    /**
     * Counts for one partner of the logged-in user.
     */
    public int getCountMessagePrivateIsRead100(String privateUserId) {
        return greenDaoMessagePrivateRepository.getCountIsRead100(MyApplication.loginUserId, privateUserId);
    }

    /**
     * Counts for one group of the logged-in user.
     */
    public int getCountMessageGroupIsRead100(String groupId) {
        return greenDaoMessageGroupRepository.getCountIsRead100(MyApplication.loginUserId, groupId);
    }

    /**
     * Removes the login user's system rows; the session row is not touched here.
     */
    public void deleteMessageSystem() {
        greenDaoMessageSystemRepository.delete(MyApplication.loginUserId);
    }

    /**
     * Removes the login user's rows for one partner; the session row is not touched here.
     */
    public void deleteMessagePrivate(String privateUserId) {
        greenDaoMessagePrivateRepository.delete(MyApplication.loginUserId, privateUserId);
    }

    /**
     * Removes the login user's rows for one group; the session row is not touched here.
     */
    public void deleteMessageGroup(String groupId) {
        greenDaoMessageGroupRepository.delete(MyApplication.loginUserId, groupId);
    }
}
