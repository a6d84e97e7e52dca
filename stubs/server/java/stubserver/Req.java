package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Stand-in school server: one API call, its form fields, uploaded files and the caller (token owner). */
public class Req {
	public record Upload(String name, byte[] data) {
	}

	public final StubServer srv;
	public final State st;
	public final Map<String, String> p = new HashMap<>();
	public final Map<String, Upload> files = new HashMap<>();
	/** The token's user; null for Oauth2 and TrustApp. */
	public JsonObject user;

	Req(StubServer srv) {
		this.srv = srv;
		this.st = srv.state;
	}

	/** The value, or null when missing, empty or the text "null". */
	public String s(String k) {
		String v = p.get(k);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	public String need(String k) {
		String v = s(k);
		if (v == null)
			throw Fail.bad("缺少参数：" + k);
		return v;
	}

	public int i(String k) {
		return i(k, 0);
	}

	public int i(String k, int def) {
		String v = s(k);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw Fail.bad("参数不是数字：" + k);
		}
	}

	public Upload file(String field) {
		Upload f = files.get(field);
		if (f == null)
			throw Fail.bad("缺少文件：" + field);
		return f;
	}

	public int uid() {
		return J.i(user, "id");
	}
}
