/*
 * Two static methods copy a stored group or private message row into a SocketContentSend supplied
 * by the caller, which Jackson then writes without its null fields. Each method overwrites only
 * the fields it sets and leaves the rest as they were, so a reused object keeps old values, such
 * as a group_id left over on a private send; pass a fresh object each time.
 */
package com.melraro.base.model.socket;

import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessagePrivate;

/**
 * Copies a stored chat row into the payload of a socket send.
 */
public class SocketContentUtils {

	public static void MessageGroupToSocketContentSend(MessageGroup messageGroup, SocketContentSend socketContentSend) {
		// String.valueOf turns the row's id into the text form the payload carries.
		socketContentSend.setId(String.valueOf(messageGroup.getId()));
		// The sender.
		socketContentSend.setUser_id(messageGroup.getLogin_user_id());
		socketContentSend.setGroup_id(messageGroup.getGroup_id());
		socketContentSend.setContent(messageGroup.getContent());
		socketContentSend.setType(messageGroup.getType());
		// The single stored type goes into both type and m_type.
		socketContentSend.setM_type(messageGroup.getType());
		socketContentSend.setExtend(messageGroup.getExtend());
		socketContentSend.setExtra(messageGroup.getExtra());
		socketContentSend.setVoice_length(messageGroup.getVoice_length());
	}

	public static void MessagePrivateToSocketContentSend(MessagePrivate messagePrivate,
			SocketContentSend socketContentSend) {
		socketContentSend.setId(String.valueOf(messagePrivate.getId()));
		// The receiver, as the server's send echo names it in user_id.
		socketContentSend.setUser_id(messagePrivate.getPrivate_user_id());
		// No group_id is set here, so on a fresh object it stays null and is left out of the JSON.
		socketContentSend.setTo_uid(messagePrivate.getPrivate_user_id());
		socketContentSend.setContent(messagePrivate.getContent());
		socketContentSend.setType(messagePrivate.getType());
		socketContentSend.setM_type(messagePrivate.getType());
		socketContentSend.setExtend(messagePrivate.getExtend());
		socketContentSend.setExtra(messagePrivate.getExtra());
		socketContentSend.setVoice_length(messagePrivate.getVoice_length());
	}
}
