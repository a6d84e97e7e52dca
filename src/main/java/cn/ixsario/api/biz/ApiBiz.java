/*
 * Static wrappers over ApiWeb. Both upload methods send the voice file and return the server JSON:
 * one maps it to ZYAudio with Gson, the other returns it as text. webSSO forwards its call.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.api.web.ApiWeb;
import cn.ixsario.util.audio.ZYAudio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;

public class ApiBiz extends BaseBiz {

	public static ZYAudio uploadVoice(File uploadFile) throws BizFailure,
			ZYException {
		// serializeNulls only affects writing JSON, so it does not change how fromJson reads the
		// response.
		Gson gson = new GsonBuilder().serializeNulls().create();
		JsonElement jo = ApiWeb.uploadVoice(uploadFile);
		return gson.fromJson(jo, ZYAudio.class);
	}

	public static String uploadAudioVoice(File uploadFile) throws BizFailure,
			ZYException {
		JsonElement jo = ApiWeb.uploadVoice(uploadFile);
		// Returns the same response as JSON text, with no mapping.
		return jo.toString();
	}

	public static void webSSO() throws BizFailure, ZYException {
		ApiWeb.webSSO();
	}

}
