/*
 * Holds the result of signing in. Gson fills the token from "access_token" and the User from
 * "user", and the constructor builds the same pair directly.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in account: its access token and its user.
 */
public class Auth extends BaseModel {

    @SerializedName("access_token")
    private String token;

    @SerializedName("user")
    private User user;

    public Auth(String token, User user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
