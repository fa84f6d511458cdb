package com.melraro.base.utils;

import android.content.Context;
import android.os.Message;

import com.melraro.base.enums.NetResultCode;

/**
 * Reads the server envelope with err-style codes: what 0 and obj = data on success, what 1 and
 * obj = the message (or nothing) otherwise.
 */
public class UtilResultParse {

	private Context context;

	public UtilResultParse(Context context) {
		this.context = context;
	}

	public Message parsedResult(String result) {
		Message message = MessageUtil.genMessage(result, context);
		message.what = message.what == NetResultCode.RESULT_SUCCESS.getValue() ? 0 : 1;
		return message;
	}
}
