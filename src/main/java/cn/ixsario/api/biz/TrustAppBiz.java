/*
 * Wraps TrustAppWeb calls for registration and phone-based password reset, converting each JSON
 * reply into a String, a Boolean or an Auth. register2 returns the parsed Auth, while register
 * ignores the reply. The three password-reset methods each take the phone number and return the
 * server's result directly.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.api.web.TrustAppWeb;
import cn.ixsario.model.Auth;
import cn.ixsario.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

public class TrustAppBiz extends BaseBiz {

	public static String sendMobileVerify(User user) throws BizFailure,
			ZYException {
		Gson gson = new Gson();
		// The reply must be a JSON string or primitive; Gson returns its content, or null if the
		// reply is JSON null.
		return gson.fromJson(TrustAppWeb.sendMobileVerify(user), String.class);
	}

	public static Auth register2(User user, String verifCode) throws BizFailure,
			ZYException {
		JsonElement element = TrustAppWeb.register2(user, verifCode);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Unlike register, this variant parses the reply into an Auth object.
		return gson.fromJson(element, Auth.class);
	}

	public static void register(User user, String verifCode) throws BizFailure,
			ZYException {
		TrustAppWeb.register(user, verifCode);
	}

	/**
	 * 修改密码发送验证短信
	 */
	public static String sendVerifyForPwd(String phoneNumber)
			throws JsonSyntaxException, BizFailure, ZYException {
		Gson gson = new Gson();
		return gson.fromJson(TrustAppWeb.sendVerifyForPwd(phoneNumber),
				String.class);

	}

	/**
	 * 修改密码-验证短信
	 */
	public static boolean checkVerifyForPwd(String phoneNumber, String verifyCode)
			throws BizFailure, ZYException {
		Gson gson = new Gson();
		Boolean b = gson.fromJson(
				TrustAppWeb.checkVerifyForPwd(phoneNumber, verifyCode),
				Boolean.class);
		// If the reply is JSON null, Gson returns null, and unboxing it here throws
		// NullPointerException rather than returning false.
		return b.booleanValue();
	}

	/**
	 * 修改密码
	 */
	public static boolean updatePassword(String phoneNumber, String newPwd)
			throws BizFailure, ZYException {
		Gson gson = new Gson();
		Boolean b = gson.fromJson(
				TrustAppWeb.updatePassword(phoneNumber, newPwd), Boolean.class);
		// Follows the same unboxing rule as checkVerifyForPwd: a JSON null reply throws instead of
		// yielding false.
		return b.booleanValue();
	}
	
}
