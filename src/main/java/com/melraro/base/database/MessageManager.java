/*
 * Static helpers that work directly on the shared DaoSession for screens. loadMessage turns stored
 * system notices into SocketContent objects, and markRead flags one notice as read. The other two
 * helpers change group data: one deletes a group's messages and its session row, and the other
 * writes a new group name or cover into both the group rows and the session rows. No state is kept
 * between calls, and every method looks up the session again from the context.
 */
package com.melraro.base.database;

import android.content.Context;
import android.text.TextUtils;

import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.greenrobot.dao.DaoSession;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessageGroupDao;
import com.melraro.greenrobot.dao.MessageSession;
import com.melraro.greenrobot.dao.MessageSessionDao;
import com.melraro.greenrobot.dao.MessageSystem;
import com.melraro.greenrobot.dao.MessageSystemDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Local message store helpers used by screens: system notices, group clean-up and renames.
 */
public class MessageManager {

	/**
	 * The cast throws ClassCastException unless the application context is MyApplication.
	 */
	private static DaoSession session(Context context) {
		return ((MyApplication) context.getApplicationContext()).getDaoSession();
	}

	/** The stored messages of kind "system" of this user, newest first, as SocketContent. */
	public static List<SocketContent> loadMessage(Context context, String userId, String kind) {
		List<SocketContent> list = new ArrayList<SocketContent>();
		// Any kind other than "system" gets an empty list that the caller can still add to.
		if (!"system".equals(kind)) {
			return list;
		}
		// Page 1 gives offset (1 - 1) * MAX_VALUE = 0, so all of the user's notices come back,
		// newest first.
		List<MessageSystem> messageSystems = new GreenDaoMessageSystemRepository(context).getAll(userId, 1,
				Integer.MAX_VALUE);
		for (MessageSystem messageSystem : messageSystems) {
			SocketContent socketContent = new SocketContent();
			// String.valueOf turns a null id or message id into the text "null", not an empty
			// string.
			socketContent.setId(String.valueOf(messageSystem.getId()));
			socketContent.setMessage_id(String.valueOf(messageSystem.getMessage_id()));
			socketContent.setUser_id(messageSystem.getLogin_user_id());
			socketContent.setContent(messageSystem.getContent());
			socketContent.setType(messageSystem.getType());
			socketContent.setExtra(messageSystem.getExtra() == null ? "" : messageSystem.getExtra());
			socketContent.setCreated_time(DatetimeUtil.parseDateToString(messageSystem.getCreated_time()));
			// Only "100" counts as unread. Any other value, null included, is shown as read.
			socketContent.setIs_read(!"100".equals(messageSystem.getIs_read()));
			list.add(socketContent);
		}
		return list;
	}

	/** Marks the login user's system message with this server id read. */
	public static void markRead(Context context, String messageId) {
		// A null or non-numeric messageId makes parseLong throw while the query is being built.
		// The exception is swallowed, so nothing is read or changed.
		try {
			MessageSystemDao dao = session(context).getMessageSystemDao();
			// The login user comes from the static MyApplication.loginUserId, not from a
			// parameter, so it must be set before this is called.
			List<MessageSystem> list = dao.queryBuilder()
					.where(MessageSystemDao.Properties.Login_user_id.eq(MyApplication.loginUserId + ""),
							MessageSystemDao.Properties.Message_id.eq(Long.parseLong(messageId))).list();
			for (MessageSystem messageSystem : list) {
				messageSystem.setIs_read("200");
			}
			dao.updateInTx(list);
		} catch (NumberFormatException e) {
		}
	}

	/** Deletes the stored messages of the group and its session row. */
	public static void deleteMessageGroup(Context context, String loginUserId, String groupId) {
		// Messages are deleted first and the session rows after, in separate transactions, so a
		// failure in between leaves the session row without its messages.
		new GreenDaoMessageGroupRepository(context).delete(loginUserId, groupId);
		MessageSessionDao dao = session(context).getMessageSessionDao();
		dao.deleteInTx(dao.queryBuilder().where(MessageSessionDao.Properties.Login_user_id.eq(loginUserId + ""),
				MessageSessionDao.Properties.Group_id.eq(groupId + "")).list());
	}

	/** Writes a new group name and/or cover (empty ones are left) into stored rows and the session. */
	public static void upadateGroupNameHead(Context context, String groupId, String groupName, String groupHead) {
		MessageGroupDao groupDao = session(context).getMessageGroupDao();
		// Rows match on group id alone, with no login user filter, so every stored user's copy of
		// the group is renamed.
		List<MessageGroup> groups = groupDao.queryBuilder().where(MessageGroupDao.Properties.Group_id.eq(groupId + ""))
				.list();
		for (MessageGroup messageGroup : groups) {
			// A null or empty name or cover leaves that field as it is, so passing one value
			// changes only the other.
			if (!TextUtils.isEmpty(groupName)) {
				messageGroup.setGroup_title(groupName);
			}
			if (!TextUtils.isEmpty(groupHead)) {
				messageGroup.setGroup_logo(groupHead);
			}
		}
		groupDao.updateInTx(groups);
		MessageSessionDao sessionDao = session(context).getMessageSessionDao();
		List<MessageSession> sessions = sessionDao.queryBuilder()
				.where(MessageSessionDao.Properties.Group_id.eq(groupId + "")).list();
		for (MessageSession messageSession : sessions) {
			if (!TextUtils.isEmpty(groupName)) {
				messageSession.setGroup_title(groupName);
			}
			if (!TextUtils.isEmpty(groupHead)) {
				messageSession.setGroup_logo(groupHead);
			}
		}
		sessionDao.updateInTx(sessions);
	}
}
