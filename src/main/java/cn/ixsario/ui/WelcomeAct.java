/*
 * Shows a splash screen for 1500 ms and then opens the login, guide or main screen before closing
 * itself. The choice of screen is made once, in onCreate, by needLogin, which checks stored
 * configuration and the logged-in user. The back key and onDestroy both stop the delayed jump from
 * running after the user leaves.
 */
package cn.ixsario.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.model.User;
import cn.ixsario.service.IMService;

/**
 * 欢迎页
 * 
 */
public class WelcomeAct extends BaseAct {

	/**
	 * Set by onBackPressed so a pending callback does not open a screen after the user backed out.
	 */
	boolean finished = false;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		((RelativeLayout) findViewById(R.id.rl_welcome))
				.setBackgroundResource(R.drawable.welcome);
		// Evaluated before the delay, so changes during the 1500 ms wait are ignored.
		final boolean needLogin = needLogin();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!finished) {
					if (needLogin) {
						ActivityUtil.startActivity(WelcomeAct.this, new Intent(
								WelcomeAct.this, LoginAct.class));
					} else {
						// The guide is shown only to users who have not read it; everyone else
						// goes straight to the main screen.
						if (AppLocalCache.isGuideReaded()) {
							ActivityUtil.startActivity(WelcomeAct.this,
									new Intent(WelcomeAct.this, MainAct.class));
						} else {
							ActivityUtil.startActivity(WelcomeAct.this,
									new Intent(WelcomeAct.this, GuideAct.class));
						}
					}
					finish();
				}
			}
		}, 1500);
	}

	/**
	 * Returns true when the password is blank, when the server URL is blank or does not start with
	 * "http", when the MQTT address is blank, or when no user is stored. As a side effect, it sets
	 * the IMService broker URL whenever an MQTT address is present.
	 */
	private boolean needLogin() {
		boolean result = true;
		UserSqlHelper userSqlHelper = UserSqlHelper.getInstance(this);
		User user = userSqlHelper.getLoginedUser();
		String password = AppConfig.getPassword();
		if (password == null || password.trim().equals("")) {
			result = true;
		} else {
			String serverUrl = AppConfig.getServerRootUrl();
			if (serverUrl == null || serverUrl.trim().equals("") || !serverUrl.startsWith("http") || serverUrl.equals("error")) {
				result = true;
			} else {
				String mqtt = AppConfig.getMqtt();
				if(mqtt == null || mqtt.trim().equals("")){
					result = true;
				}else{
					IMService.setBROKER_URL(mqtt);
					result = (user == null) ? true : false;
				}
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback, including the delayed jump posted in
		// onCreate.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finished = true;
		finish();
	}
}
