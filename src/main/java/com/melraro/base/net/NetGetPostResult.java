/*
 * Callback that receives the Message NetGetPost builds from each reply.
 */
package com.melraro.base.net;

import android.os.Message;

public interface NetGetPostResult {
	void doNetGetPostResult(Message msg);
}
