package com.syridor.data;

import android.util.Log;

/**
 * log的封装，方便输出，控制
 */

public class log {
	// 是否输出log的开关
	private static boolean CAN_LOG =true;

	/**
	 * 指定tag输出msg
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {

		if (CAN_LOG) {
			Log.d(tag, msg);
		}
	}

}
