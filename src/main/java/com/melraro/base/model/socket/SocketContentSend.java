/*
 * Holds the payload of one outgoing chat message, filled by SocketContentUtils from a stored group
 * or private row.
 */
package com.melraro.base.model.socket;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackson leaves null fields out of the JSON, so on a fresh object a group send omits to_uid and a
 * private send omits group_id, because the copy methods never set those; message_id also stays out
 * unless a caller sets it.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SocketContentSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String message_id;
	private String user_id;
	private String to_uid;
	private String group_id;
	private String content;
	/**
	 * The copy methods write the same stored type into both type and m_type.
	 */
	private String type;
	private String m_type;
	private String extend;
	private String extra;
	private String voice_length;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getM_type() {
		return m_type;
	}

	public void setM_type(String m_type) {
		this.m_type = m_type;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}

}
