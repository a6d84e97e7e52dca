/*
 * Account calls for the "TrustApp" module: registration, login, mobile verification and password
 * reset, each a single request built from a User or a phone number. Registration and login send
 * the user's MD5 password together with the client id and secret. The verification and password
 * update calls tag the request with usertype "T".
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.model.User;

import com.google.gson.JsonElement;

public class TrustAppWeb extends BaseWeb {
	
	public static final String MODULE_TRUST_APP = "TrustApp";
	
	/**
	 * Sends the same pairs as register(); only the action name, register_new, differs.
	 */
	public static JsonElement register2(User user, String verifCode) throws ZYException, BizFailure {
		return request(MODULE_TRUST_APP, "register_new",
						"identity", user.getPhoneNumber(), 
						"password", user.getMd5Pwd(), 
						"verify", verifCode, 
						"user_name", user.getUserName(), 
						"client_id", "YOUR_CLIENT_ID",
						"client_secret", "YOUR_CLIENT_SECRET");
	}
	
	public static JsonElement register(User user, String verifCode) throws ZYException, BizFailure {
		return request(MODULE_TRUST_APP, "register",
						"identity", user.getPhoneNumber(), 
						"password", user.getMd5Pwd(), 
						"verify", verifCode, 
						"user_name", user.getUserName(), 
						"client_id", "YOUR_CLIENT_ID",
						"client_secret", "YOUR_CLIENT_SECRET");
	}
	
	public static JsonElement login(User user) throws ZYException, BizFailure {
		JsonElement json = request(MODULE_TRUST_APP, "login", 
				"identity", user.getPhoneNumber(), 
				"password", user.getMd5Pwd(), 
				"client_id", "YOUR_CLIENT_ID",
				"client_secret", "YOUR_CLIENT_SECRET");
		return json;
	}
	
	public static JsonElement sendMobileVerify(User user) throws ZYException, BizFailure {
		return request(MODULE_TRUST_APP, "sendMobileVerify",
						"identity", user.getPhoneNumber(), 
						"usertype", "T");
	}
	
	public static JsonElement sendVerifyForPwd(String phoneNumber) throws BizFailure, ZYException {
		return request(MODULE_TRUST_APP, "sendVerifyForPwd", 
				 "identity", phoneNumber, 
				 "usertype", "T");
	}
	
	/**
	 * The three password-reset calls are independent requests keyed only by phone number, and
	 * nothing here carries state from sendVerifyForPwd to checkVerifyForPwd to updatePassword.
	 */
	public static JsonElement checkVerifyForPwd(String phoneNumber, String verifyCode)
			throws BizFailure, ZYException {
		 return request(MODULE_TRUST_APP, "checkVerifyForPwd", 
				 "identity", phoneNumber, 
				 "verify", verifyCode);
	}
	
	/**
	 * newPwd is sent exactly as passed, whereas login and register send getMd5Pwd().
	 */
	public static JsonElement updatePassword(String phoneNumber, String newPwd)
			throws BizFailure, ZYException {
		 return request(MODULE_TRUST_APP, "updatePassword", 
				 "identity", phoneNumber, 
				 "password", newPwd, 
				 "usertype", "T");
	}
	
}
