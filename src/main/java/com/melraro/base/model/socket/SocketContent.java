/*
 * Holds one chat message as received, with its ids, sender and receiver, group details, the
 * sender's display fields, voice data, and send and play flags, plus a read flag. Every value is a
 * string except is_read, a boolean that starts false.
 */
package com.melraro.base.model.socket;

import java.io.Serializable;

public class SocketContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and message_id are separate fields; a SocketContentSend copied from a stored row gets
	 * only id, so code that matches sent and received messages must choose which one it compares.
	 */
	private String id;
	private String content;
	/**
	 * user_id, from_uid and to_uid are three separate ids, and nothing here ties them together, so
	 * read the one the server fills for each kind of message.
	 */
	private String user_id;
	/**
	 * type and m_type are separate fields; the sending side copies one stored type into both, but
	 * a received message can still carry different values in each.
	 */
	private String type;
	/**
	 * extra and extend are distinct fields despite their similar names, and the sending side
	 * copies each from its own source, so keep them apart.
	 */
	private String extra;
	private String created_time;
	private String to_uid;
	private String created_ip;
	private String m_type;
	private String message_id;
	private String from_uid;
	/**
	 * is_send and is_play are strings, so checks on them compare text; is_read is the only real
	 * boolean.
	 */
	private String is_send;
	private String from_user_head;
	private String from_user_realname;
	private String from_user_nickname;
	private String tableName;
	private String extend;
	/**
	 * The group fields stay null on a private message unless set, so check group_id before
	 * treating a message as a group one.
	 */
	private String group_id;
	private String group_title;
	private String group_logo;
	private String user_head;
	private String user_type;
	private String is_play;
	/**
	 * voice_length is text; parse it before using it as a length.
	 */
	private String voice_length;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public String getCreated_ip() {
		return created_ip;
	}

	public void setCreated_ip(String created_ip) {
		this.created_ip = created_ip;
	}

	public String getM_type() {
		return m_type;
	}

	public void setM_type(String m_type) {
		this.m_type = m_type;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getIs_send() {
		return is_send;
	}

	public void setIs_send(String is_send) {
		this.is_send = is_send;
	}

	public String getFrom_user_head() {
		return from_user_head;
	}

	public void setFrom_user_head(String from_user_head) {
		this.from_user_head = from_user_head;
	}

	public String getFrom_user_realname() {
		return from_user_realname;
	}

	public void setFrom_user_realname(String from_user_realname) {
		this.from_user_realname = from_user_realname;
	}

	public void setFrom_user_nickname(String from_user_nickname) {
		this.from_user_nickname = from_user_nickname;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_title() {
		return group_title;
	}

	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}

	public String getGroup_logo() {
		return group_logo;
	}

	public void setGroup_logo(String group_logo) {
		this.group_logo = group_logo;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getIs_play() {
		return is_play;
	}

	public void setIs_play(String is_play) {
		this.is_play = is_play;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}

	/**
	 * Declared after the accessors but still an ordinary field; as a primitive it reads false
	 * until setIs_read(true) and is never null.
	 */
	private boolean is_read;

	public boolean getIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

}
