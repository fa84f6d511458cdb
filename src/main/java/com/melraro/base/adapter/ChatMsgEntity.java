/*
 * Holds one chat message as plain fields with getters and setters and has no logic of its own. id
 * is a boxed Long and can be null, messageType is the MessageType enum, and play and msgType are
 * booleans. Every other value, including voice_length and is_play, is kept as a string exactly as
 * it was set.
 */
package com.melraro.base.adapter;

import com.melraro.base.application.MessageType;

public class ChatMsgEntity {

	/**
	 * A boxed Long, so unlike the two boolean flags it can hold null.
	 */
	private Long id;
	private String messageId;
	/**
	 * Stored as the enum, while user_type stays a raw string as given.
	 */
	private MessageType messageType;
	private String date;
	private String text;
	private String sendStatus;
	private String head;
	private String extend;
	private String user_type;
	private String user_id;
	private String name;
	private String voice_length;
	private String is_play;
	private String msg;
	private String extra;
	private boolean play;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}

	public String getIs_play() {
		return is_play;
	}

	public void setIs_play(String is_play) {
		this.is_play = is_play;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	/** true: an incoming message; false: one the login user sent. */
	private boolean msgType;

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

}
