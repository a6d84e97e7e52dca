/*
 * Registers a new account from the form, then signs straight in and moves to the main or guide
 * screen. The fetch-code button checks only the account field, starts a server request for a
 * verification code, and runs a countdown on countdownHandler that keeps the button locked. The
 * register button checks the whole form and runs a task that registers, gets a token and loads the
 * user profile. The verification task, the countdown and the register task share the form fields
 * and the fetch button, and onDestroy stops all three.
 */
package cn.ixsario.ui.init;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.api.biz.TrustAppBiz;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.Auth;
import cn.ixsario.model.Token;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.MainAct;

/**
 * 注册
 * 
 */
@SuppressLint("HandlerLeak")
public class RegisterAct extends BaseReceiverAct implements View.OnClickListener {
	private WaitingView waitingView;
	private EditText edtAccount;
	private EditText edtPwd;
	private EditText edtPwdRepeat;
	private EditText edtVerifyCode;
	private Button btnFecthVerifyCode;
	private EditText edtUserName;
	private BizDataAsyncTask<Auth> registerTask;
	/**
	 * Seconds shown on the fetch-code button; each request resets it to 60 and countdownHandler
	 * decrements it.
	 */
	private int countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		init();
	}
	
	private void init(){
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		
		Button applyRegister = (Button) findViewById(R.id.btn_apply_register);
		applyRegister.setOnClickListener(this);
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtPwd = (EditText) findViewById(R.id.edt_password);
		edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);
		edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		btnFecthVerifyCode.setOnClickListener(this);
		
		//拿到 登录页面传递过来的 账号 密码
		Intent i = getIntent();

		// Each extra is applied only if present, so a missing one leaves its field as the layout
		// set it.
		if ( i.hasExtra("account"))
			edtAccount.setText( i.getStringExtra("account"));

		if ( i.hasExtra("password"))
			edtPwd.setText( i.getStringExtra("password"));		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_fecth_verify_code:
			requestVerficationCode();
			break;
		case R.id.btn_apply_register:
			register();
			break;
		}
	}
	
	/**
	 * Returns true only when validation passes. With the flag set, a non-empty account is enough.
	 * Otherwise it checks in order: code, user name, password present, trimmed password 6 to 20
	 * characters, repeat equal. The first failure reports its message, focuses that field and
	 * returns false. For example, password "12345" with every other field filled stops at the
	 * length step.
	 */
	private boolean checkForm(boolean onlyCheckForVerificationCode) {
		boolean boo = false;
		
		String account = edtAccount.getText().toString().trim();
		String password = edtPwd.getText().toString().trim();
		String passwordRepeat = edtPwdRepeat.getText().toString().trim();
		String verificationCode = edtVerifyCode.getText().toString().trim();
		String userName = edtUserName.getText().toString().trim();
		
		if (StringUtil.isEmpty(account)) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
		} else if (onlyCheckForVerificationCode) {
			boo = true;
		} else if (StringUtil.isEmpty(verificationCode)) {
			App.Logger.t(this, R.string.msg_verification_code_empty);
			edtVerifyCode.requestFocus();
		} else if (StringUtil.isEmpty(userName)) {
			App.Logger.t(this, R.string.msg_user_name_empty);
			edtUserName.requestFocus();
		} else if (StringUtil.isEmpty(password)) {
			App.Logger.t(this, R.string.msg_password_empty);
			edtPwd.requestFocus();
		} else if (edtPwd.getText().toString().trim().length() < 6 || edtPwd.getText().toString().trim().length() > 20) {
            App.Logger.t(this, R.string.msg_pwd_out_range);
            edtPwd.requestFocus();
        }  else if (!password.equals(passwordRepeat)) {
			App.Logger.t(this, R.string.msg_password_not_same);
			edtPwdRepeat.requestFocus();
		} else {
			boo = true;
		}
		
		return boo;
	}
	/**********************获取验证码***************************************************************************/
	//一键获取验证码
	private void requestVerficationCode() {
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		if (checkForm(true)) {
			doRequestVerficationCode();

	       	// The countdown starts as soon as the request is launched, not when it replies, so the
	       	// button is locked while the request is in flight; the failure callback unlocks it
	       	// early.
	       	countdown = 60;
	       	btnFecthVerifyCode.setClickable(false);
	       	btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
	       	// The first tick runs at once, so the button shows "60s" immediately.
	       	countdownHandler.sendEmptyMessage(0); 
			
		}
	};

	// 设置获取验证码按钮倒计时器
	private Handler countdownHandler = new Handler() {
		// Shows the value, then decrements it. From 60 it shows 60s, 59s … 1s, one second apart.
		// The tick that shows 1s brings the count to 0 and restores the button instead of
		// rescheduling, so the lock lasts about 59 seconds.
		public void handleMessage(Message m) {
			btnFecthVerifyCode.setText(new StringBuilder().append(countdown).append("s").toString());
			countdown--;
			if (countdown == 0) {
				btnFecthVerifyCode.setClickable(true);
				btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				btnFecthVerifyCode.setText(R.string.fetch_verify_code);
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	/**
	 * Kept so that onDestroy can cancel it.
	 */
	BizDataAsyncTask<String> verifCodeTask = null;
	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>() {

	            @Override
	            protected String doExecute() throws ZYException, BizFailure {
	                // The fields are read inside the task body; the password may be empty here,
	                // since only the account was checked.
	                return TrustAppBiz.sendMobileVerify(
	                        new User(edtAccount.getText().toString().trim(), edtPwd.getText().toString().trim()));
	            }

	            @Override
	            protected void onExecuteSucceeded(String verificationCode) {
	                // The code returned by the server is filled into the form, so the user does
	                // not have to type it.
	                edtVerifyCode.setText(verificationCode);
	            }

				@Override
				protected void onExecuteFailure(BizFailure failure) {
					super.onExecuteFailure(failure);
                	//验证码发送失败 恢复按钮状态
		            countdownHandler.removeMessages(0);
		            btnFecthVerifyCode.setClickable(true);
		            btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
		            btnFecthVerifyCode.setText(R.string.fetch_verify_code);
				}  
				 
	        };
	        verifCodeTask.execute();
    }

	private void register() {
		if (checkForm(false)) {
			// The keyboard is hidden only after validation passes, so a failed check leaves it
			// open on the focused field.
			SoftInputUtil.hideSoftKeyboard(edtAccount);
			doRegister();
		}
	}

	private void doRegister() {
		registerTask = new BizDataAsyncTask<Auth>() {
			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				// The form is read again in the task body rather than taken from checkForm; the
				// values are trimmed the same way.
				String account = edtAccount.getText().toString().trim();
				String password = edtPwd.getText().toString().trim();
				String userName = edtUserName.getText().toString().trim();
				String verificationCode = edtVerifyCode.getText().toString().trim();

                User user = new User(account, password);
                user.setUserName(userName);
				
				//注册
				TrustAppBiz.register(user, verificationCode);
				
				//注册完成后马上执行授权
				Token token = Oauth2Biz.accessToken(user);
				user = UserBiz.getUserInfo(token.getAccessToken());
				
				return new Auth(token.getAccessToken(), user);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Auth result) {
				// The auth is cached in the session before any screen is started.
				cacheAuthInfo(result);
                if(AppLocalCache.isGuideReaded()) {
                    Intent intent = new Intent(RegisterAct.this, MainAct.class);
                    // If MainAct is already in the task, CLEAR_TOP removes the activities above it
                    // and brings that instance forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityUtil.startActivity(RegisterAct.this, intent);
                } else {
                    ActivityUtil.startActivity(RegisterAct.this, new Intent(RegisterAct.this, GuideAct.class));
                }

                // Sent after navigation starts and before this screen finishes.
                sendBroadcast(new Intent("ixsario.action.register.ok"));
				finish();
			}
		};
		registerTask.execute();
	}
	
	private void cacheAuthInfo(Auth auth) {
		getAppSession().cacheAuthInfo(auth, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removing pending ticks stops the handler from updating the button after the screen is
		// destroyed; cancelling both tasks stops their callbacks from using the form.
		if (countdownHandler != null) {
			countdownHandler.removeMessages(0);
		}
		
		if (verifCodeTask != null) {
			verifCodeTask.cancel(true);
		}
		
		if (registerTask != null) {
			registerTask.cancel(true);
		}
	}
}
