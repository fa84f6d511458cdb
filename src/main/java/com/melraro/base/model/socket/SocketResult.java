/*
 * Serializable result payload: a status flag, a message, one SocketContent and a list of
 * SocketContent items, with the single item and the list both starting out empty.
 */
package com.melraro.base.model.socket;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

public class SocketResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean stat;
	private String msg;
	private SocketContent data = new SocketContent();
	/**
	 * There is no setter, so callers add items through getSocketContents(), which returns this
	 * list itself.
	 */
	private List<SocketContent> socketContents = new ArrayList<SocketContent>();

	public void setStat(boolean stat) {
		this.stat = stat;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public SocketContent getData() {
		return data;
	}

	public void setData(SocketContent data) {
		this.data = data;
	}

	public List<SocketContent> getSocketContents() {
		return socketContents;
	}

}
