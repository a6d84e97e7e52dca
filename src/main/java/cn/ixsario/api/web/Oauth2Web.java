/*
 * Requests an OAuth2 access token with the password grant. accessToken sends fixed client_id and
 * client_secret values, the user's phone number as username, the value of getMd5Pwd as password
 * and usertype T. It returns the parsed JsonElement.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.model.User;

import com.google.gson.JsonElement;

/**
 * Oauth2
 */
public class Oauth2Web extends BaseWeb {

    /**
     * oauth2模块
     */
    public static final String MODULE_OAUTH = "Oauth2";

    /**
     * 获取令牌
     *
     * @param user
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement accessToken(User user) throws BizFailure, ZYException {
        return request(MODULE_OAUTH, "access_token", "client_id", "CLIENT_ID_PLACEHOLDER", "client_secret", "CLIENT_SECRET_PLACEHOLDER", "grant_type", "password", "username", user.getPhoneNumber(), "password", user.getMd5Pwd(), "usertype", "T");
    }


}
