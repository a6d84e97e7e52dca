package stubserver;

import com.google.gson.JsonObject;

/**
 * Stand-in school server, module Oauth2: access_token (password grant; password = MD5 of the password).
 * Any user type gets a token: the app itself refuses parents and students after UserApi/user_info.
 */
public class Oauth2 extends Module {
	public Oauth2() {
		tokenless = true;
		on("access_token", r -> {
			JsonObject u = r.st.find("user", "mobile", r.need("username"));
			if (u == null)
				throw new Fail("00001", "账号不存在");
			if (!r.need("password").equalsIgnoreCase(J.s(u, "_md5")))
				throw new Fail("00002", "密码错误");
			return J.obj("access_token", r.st.login(J.i(u, "id")), "token_type", "bearer", "expires_in", r.st.ttl());
		});
	}
}
