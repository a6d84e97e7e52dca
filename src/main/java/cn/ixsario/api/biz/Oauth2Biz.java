/*
 * Calls Oauth2Web.accessToken with the user and maps the JSON reply onto a Token.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.api.web.Oauth2Web;
import cn.ixsario.model.Token;
import cn.ixsario.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class Oauth2Biz extends BaseBiz {

	public static Token accessToken(User user) throws BizFailure, ZYException {

		JsonElement jo = Oauth2Web.accessToken(user);

		Gson gson = new GsonBuilder().serializeNulls().create();

		return gson.fromJson(jo, Token.class);

	}
}
