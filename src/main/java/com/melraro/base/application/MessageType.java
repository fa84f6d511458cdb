package com.melraro.base.application;

import android.text.TextUtils;

import com.melraro.greenrobot.dao.MessageSystem;

/**
 * Message kinds as stored in the type / m_type columns: chat kinds and system notice kinds.
 */
public enum MessageType {
	TEXT("1"), PICTURE("2"), AUDIO("3"), CASE("4"),
	SYSTEM_TEXT("100"), SYSTEM_BOOK("101"), SYSTEM_ORDER("102"), SYSTEM_FREE_CLINIC("104"),
	SYSTEM_WEB_URL("105"), SYSTEM_PLUS_SIGN("106"), SYSTEM_IMAGE_DISPOSE("107");

	private final String value;

	MessageType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The kind of a stored type value; TEXT for an unknown or empty one. */
	public static MessageType getType(String value) {
		for (MessageType messageType : values()) {
			if (messageType.value.equals(value)) {
				return messageType;
			}
		}
		return TEXT;
	}

	/** True for the notices shown in the system message list (not the image-dispose notices). */
	public static boolean getIsSystemMessage(String value) {
		return !TextUtils.isEmpty(value) && value.startsWith("10")
				&& !SYSTEM_IMAGE_DISPOSE.value.equals(value);
	}

	/**
	 * Applies the server's "act" to a notice: an act naming a kind (value, name, or name without
	 * "SYSTEM_", any case; e.g. "image_dispose", "web_url") sets that kind.
	 */
	public static void getAct(String act, MessageSystem ms) {
		if (TextUtils.isEmpty(act) || ms == null) {
			return;
		}
		for (MessageType messageType : values()) {
			String name = messageType.name();
			if (name.startsWith("SYSTEM_") && (messageType.value.equals(act) || name.equalsIgnoreCase(act)
					|| name.substring(7).equalsIgnoreCase(act))) {
				ms.setType(messageType.value);
				return;
			}
		}
	}
}
