package stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Stand-in school server, module TrustApp: teacher registration and password reset by SMS code. No SMS is sent:
 * the code is answered to the app (RegisterAct puts it into the form).
 */
public class TrustApp extends Module {
	private final Random random = new Random();

	public TrustApp() {
		tokenless = true;
		on("sendMobileVerify", r -> {
			if (r.st.find("user", "mobile", r.need("identity")) != null)
				throw new Fail("00005", "该手机号已注册");
			return code(r);
		});
		on("register", r -> {
			String phone = r.need("identity");
			if (r.st.find("user", "mobile", phone) != null)
				throw new Fail("00005", "该手机号已注册");
			if (!r.need("verify").equals(r.st.codes.get(phone)))
				throw new Fail("00009", "验证码错误");
			r.st.codes.remove(phone);
			int id = r.st.nextId("user", "id");
			int off = r.st.official();
			r.st.add("user", J.obj("id", id, "username", r.need("user_name"), "usercode", "T" + id, "mobile", phone,
					"email", "", "face", r.st.base + "/storage/upload/face/default.png", "sex", 0, "py", "",
					"truename", r.s("user_name"), "usertype", "T", "is_init", 0, "is_active", 1, "default_org", off,
					"default_cate", 0, "province", 0, "city", 0, "location", "", "mood", "", "birthday", 0,
					"follower", 0, "following", 0, "miniNum", 0, "colab", 0, "fav", 0, "care_compare_value", 0,
					"_md5", r.need("password")));
			r.st.add("member", J.obj("company_id", off, "uid", id, "dept_id", 0, "isAdmin", 0, "extra_attr", "",
					"showphone", 1));
			return true;
		});
		on("sendVerifyForPwd", r -> {
			user(r);
			return code(r);
		});
		on("checkVerifyForPwd", r -> {
			user(r);
			if (!r.need("verify").equals(r.st.codes.get(r.need("identity"))))
				throw new Fail("00009", "验证码错误");
			return true;
		});
		// The app sends the new password in plain text here (login and register send its MD5).
		on("updatePassword", r -> {
			user(r).addProperty("_md5", J.md5(r.need("password")));
			r.st.codes.remove(r.need("identity"));
			return true;
		});
	}

	private static JsonObject user(Req r) {
		JsonObject u = r.st.find("user", "mobile", r.need("identity"));
		if (u == null)
			throw new Fail("00001", "账号不存在");
		return u;
	}

	private String code(Req r) {
		String c = String.format("%06d", random.nextInt(1000000));
		r.st.codes.put(r.need("identity"), c);
		return c;
	}
}
