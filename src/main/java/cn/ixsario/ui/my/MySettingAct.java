/*
 * Settings screen for notification switches, Sina binding status, version check, cache clearing,
 * an about page and logout. init wires each row and button to onClick, which dispatches by view
 * id. Notification choices are written straight to AppLocalCache as each switch changes. Cache
 * clearing and logout both ask for confirmation first and run their work behind the shared waiting
 * view. Logout then stops the app's services, broadcasts a logout action and hands over to the
 * login screen.
 */
package cn.ixsario.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.FileUtil;
import cn.jalvodor.android.view.SwitchButton;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.auth.AuthUtil;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.WebAct;

import java.io.File;

public class MySettingAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Kept as a field so the task can still be reached after clearCache returns. It is replaced
	 * each time the user confirms.
	 */
	BizDataAsyncTask<Void> clearCacheTask;
	private TextView tvSinaStatus;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnLogout = (Button) findViewById(R.id.btn_logout);
		LinearLayout llOfficailWeibo = (LinearLayout) findViewById(R.id.ll_official_weibo);
		LinearLayout llVersionDetect = (LinearLayout) findViewById(R.id.ll_version_detect);
		LinearLayout llClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		LinearLayout llAbout = (LinearLayout) findViewById(R.id.ll_about_startcity);
		SwitchButton swGlobalNotice = (SwitchButton) findViewById(R.id.switch_new_msg_notice);
		// Both switches start from the saved values before any listener is attached, so setting
		// them here writes nothing back.
		swGlobalNotice.setChecked(AppLocalCache.getGlobalMessageIfNotify());
		final SwitchButton swGlobalNoticeSound = (SwitchButton) findViewById(R.id.switch_new_msg_notice_sound);
		swGlobalNoticeSound.setChecked(AppLocalCache
				.getGlobalMessageIfNotifySound());
		// The sound switch can be used only while the global notice switch is on, and the listener
		// below keeps the two in step.
		swGlobalNoticeSound.setEnabled(swGlobalNotice.isChecked());
		swGlobalNotice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppLocalCache.saveGlobalMessageIfNotify(isChecked);
						swGlobalNoticeSound.setEnabled(isChecked);
					}
				});
		swGlobalNoticeSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppLocalCache.saveGlobalMessageIfNotifySound(isChecked);
					}
				});

		tvSinaStatus = (TextView) findViewById(R.id.tv_bind_sina);
		// There are three states: no saved token reads as unbound, a saved but expired token reads
		// as expired, and any other case reads as bound.
		if (AppLocalCache.getSinaToken() == null) {
			tvSinaStatus.setText(getString(R.string.sina_binding_false));
		} else {
			if (AppLocalCache.isSinaAuthExpired())
				tvSinaStatus.setText(getString(R.string.sina_auth_expired));
			else
				tvSinaStatus.setText(getString(R.string.sina_binding_true));
		}

		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		btnLogout.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		llOfficailWeibo.setOnClickListener(this);
		llVersionDetect.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		findViewById(R.id.ll_bind_sina).setOnClickListener(this);

	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);

		// A broadcast carrying the Sina-auth-ok action switches the label to bound; other actions
		// leave the label unchanged.
		if (intent.getAction().equals("ixsario.action.auth.sina.ok")) {
			tvSinaStatus.setText(getString(R.string.sina_binding_true));
		}
	}

	public void onClick(View v) {
		// Each case matches a view registered in init, and the back and logout buttons share this
		// handler with the rows.
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.ll_official_weibo:
			Intent i = new Intent(this, WebAct.class);
			i.putExtra("url", "http://weibo.com/example-official");
			ActivityUtil.startActivity(this, i);
			break;

		case R.id.ll_bind_sina:
			bindSina();
			break;

		case R.id.ll_version_detect:
			detectVersion();
			break;

		case R.id.ll_clear_cache:
			clearCache();
			break;

		case R.id.ll_about_startcity:
			showAbout();
			break;

		case R.id.btn_logout:
			logout();
			break;
		}
	}

	private void detectVersion() {
		App.Logger.t(this, R.string.detecting_new_version);
		// The screen does no checking itself; it shows a message and posts the detect-version
		// broadcast.
		sendBroadcast(new Intent("ixsario.action.detect.version"));
	}

	private void bindSina() {
		AuthUtil.authSina(this);
	}

	private void clearCache() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				clearCacheTask = new BizDataAsyncTask<Void>() {
					@Override
					protected void onExecuteSucceeded(Void result) {
						App.Logger.t(MySettingAct.this,
								R.string.clear_cache_succeed);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The waiting view is shown here and hidden again in onPostExecute, so it
						// covers the clearing work.
						waitingView.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						waitingView.hide();
					}

					@Override
					protected Void doExecute() throws ZYException, BizFailure {
						// Removes the named folder on external storage only if it exists, then
						// clears the stored weibo data.
						File dir = new File(
								Environment.getExternalStorageDirectory(),
								"edumobileteacher");
						if (dir.exists())
							FileUtil.deleteDir(dir, false);

						WeiboSqlHelper.getInstance(MySettingAct.this)
								.clearWeibo();

						return null;
					}
				};
				clearCacheTask.execute();
			}
		}.show(R.string.prompt, R.string.confirm_clear_cache);
	}

	private void showAbout() {
		ActivityUtil.startActivity(this, new Intent(this, AboutAct.class));
	}

	private void logout() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				// All three drafts are set to empty strings before the user record is cleared, so
				// no draft is carried past logout.
				AppLocalCache.saveWeiboDraft("");
				AppLocalCache.saveWeiboCommentDraft("");
				AppLocalCache.saveCareDraft("");
				doLogout();
			}
		}.show(R.string.logout, R.string.confirm_logout);
	}

	private void doLogout() {
		// Clears the stored user in doInBackground. On completion it stops both services,
		// broadcasts logout, opens the login screen and finishes this screen, so the login screen
		// starts only after the user data is gone.
		new EasyLocalTask<Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				UserSqlHelper uh = UserSqlHelper.getInstance(MySettingAct.this);
				uh.clearUser();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				waitingView.hide();
				stopService(new Intent(MySettingAct.this, IMService.class));
				stopService(new Intent(MySettingAct.this,
						BackgroundJobService.class));
				sendBroadcast(new Intent("ixsario.action.logout"));
				ActivityUtil.startActivity(MySettingAct.this, new Intent(
						MySettingAct.this, LoginAct.class), false);
				// Finishing removes the settings screen from the back stack, so pressing back from
				// the login screen does not return here.
				finish();
			}
		}.execute();
	}
}
