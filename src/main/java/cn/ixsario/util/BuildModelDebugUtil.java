/*
 * Logs a model-building failure under a fixed tag, with the class name and throwable.
 */
package cn.ixsario.util;

import cn.ixsario.App;

import org.json.JSONObject;

public class BuildModelDebugUtil {

	private static final String TAG = "Build model occur error";
	
	public static void Debug(Class<?> clazz,JSONObject jo,Throwable throwable){
		App.Logger.e(TAG, clazz.getName(), throwable);
	}
}
