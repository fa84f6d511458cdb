package com.melnevex.base.interfaces;

/**
 * actionUp reports the duration and the recorded file as separate path and name.
 */
public interface InterfacesRecord {

	abstract void 	onTick(int second);
	
	
	abstract void 	actionMove(int height);//手指移动
	   /**
		* 松开手指
		* @param duration 时长
		*/
	abstract void   actionUp(int duration, String path, String fileName);
	
	
	abstract void   actionDown();//按下手指
	/**
	 * 内部错误
	 */
	abstract void   onAudioError(int errorCode);//内部错误
}
