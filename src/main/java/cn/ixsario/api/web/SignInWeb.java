/*
 * Passes sign-in data to requestBase and returns its reply, or an empty string if it throws.
 */
package cn.ixsario.api.web;

public class SignInWeb extends BaseWeb {
	
	public static String signIn(String strAddress, String data) {
		String jsonString = "";
		try {
			jsonString = requestBase(strAddress, data);
		} catch (Exception e) {
		}
		return jsonString;
	}

}
