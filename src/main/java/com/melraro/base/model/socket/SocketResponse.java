/*
 * Serializable reply envelope holding a command name, a message and a nested SocketResult.
 */
package com.melraro.base.model.socket;

import java.io.Serializable;

public class SocketResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cmd = "";
	private String msg;
	/**
	 * It starts as an empty result, so getResult() returns an object unless setResult is given
	 * null.
	 */
	private SocketResult result = new SocketResult();

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public SocketResult getResult() {
		return result;
	}

	public void setResult(SocketResult result) {
		this.result = result;
	}

}
