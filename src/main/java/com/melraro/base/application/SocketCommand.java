package com.melraro.base.application;

/**
 * Socket commands sent as "cmd". Replies are routed by the words in cmd (group / private /
 * system, send / recv / getOldMessage), so each value carries them.
 */
public enum SocketCommand {
	SEND("private.send"), SEND_GROUP("group.send"), GROUP_OLD_MESSAGE("group.getOldMessage"),
	GROUP_RECV("group.recv"), PRIVATE_RECV("private.recv"), SYSTEMREAD("system.read");

	private final String value;

	SocketCommand(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
