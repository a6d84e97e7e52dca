/*
 * First step of a password reset: the user enters an account (phone number), requests a
 * verification code, then submits it. Requesting a code starts a two-minute countdown on the
 * button through countdownHandler while verifCodeTask sends the request; a failed request stops
 * the countdown early. A correct code opens PasswordResetAct with the account and closes this
 * screen. Both tasks are cancelled in onPreFinish, and pending countdown messages are dropped in
 * onDestroy.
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
import cn.ixsario.api.biz.TrustAppBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.ui.BaseReceiverAct;

/**
 * 密码重置页面
 */
public class PasswordForgottenAct extends BaseReceiverAct {

    private EditText edtAccount;
    private Button btnFecthVerifyCode;
    /**
     * Seconds left before the fetch button works again; set to 120 for each request and
     * decremented once per handler message.
     */
    private int countdown;

    private EditText edtVerifyCode;
    private WaitingView waitingView;

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnFecthVerifyCode.setText(countdown + "s");
            countdown--;
            // Reaching 0 ends the chain and makes the button clickable again.
            if (countdown == 0) {
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            } else {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_forgotten);
        // Looked up by the widget's own id constant rather than by a layout id.
        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);

        // Prefills the account passed by the caller; without the extra the field stays empty.
        edtAccount.setText(getIntent().getStringExtra("account"));
        btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
        btnFecthVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fecthVerifyCode();
            }
        });
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkVerifyCode();
            }
        });
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    private void fecthVerifyCode() {
        SoftInputUtil.hideSoftKeyboard(edtAccount);
        // Only emptiness of the raw text is checked here; the value is trimmed when it is sent.
        if (StringUtil.isEmpty(edtAccount.getText().toString())) {
            App.Logger.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
        } else {
            // The request and the countdown start together, without waiting for the server;
            // onExecuteFailure rolls the button back if the request fails.
            doFecthVerifyCode();
            countdown = 2 * 60;
            btnFecthVerifyCode.setClickable(false);
            btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
            // Message code 0 is the only one used, so removeMessages(0) elsewhere stops the
            // countdown.
            countdownHandler.sendEmptyMessage(0);
        }
    }

    BizDataAsyncTask<String> verifCodeTask = null;
    BizDataAsyncTask<Boolean> checkVerifCodeTask = null;

    private void doFecthVerifyCode() {
        verifCodeTask = new BizDataAsyncTask<String>() {

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                return TrustAppBiz.sendVerifyForPwd(edtAccount.getText()
                        .toString().trim());
            }

            @Override
            protected void onExecuteSucceeded(String result) {
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                // Drops the next pending message so the handler cannot overwrite the restored
                // label.
                countdownHandler.removeMessages(0);
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode
                        .setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            }
        };
        verifCodeTask.execute();
    }

    private void checkVerifyCode() {
        final String phoneNumber = edtAccount.getText().toString().trim();
        final String verificationCode = edtVerifyCode.getText().toString()
                .trim();
        // Checks in order: account present, account passes the phone-number format check, code
        // present. The first failure toasts and focuses its field.
        if (StringUtil.isEmpty(phoneNumber)) {
            App.Logger.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
        } else if (!StringUtil.verifyPhoneNumber(phoneNumber)) {
            App.Logger.t(this, R.string.msg_account_invalid);
            edtAccount.requestFocus();
        } else if (StringUtil.isEmpty(verificationCode)) {
            App.Logger.t(this, R.string.msg_verification_code_empty);
            edtVerifyCode.requestFocus();
        } else {
            checkVerifCodeTask = new BizDataAsyncTask<Boolean>() {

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

                // Passes the checked phone number to the reset screen so the account is not asked
                // for again.
                @Override
                protected void onExecuteSucceeded(Boolean result) {
                    Intent intent = new Intent(PasswordForgottenAct.this,
                            PasswordResetAct.class);
                    intent.putExtra("account", phoneNumber);
                    ActivityUtil.startActivity(PasswordForgottenAct.this,
                            intent);
                    // Finishing removes this step, so back from the reset screen does not return
                    // here.
                    PasswordForgottenAct.this.finish();
                }

                @Override
                protected Boolean doExecute() throws ZYException, BizFailure {
                    return TrustAppBiz.checkVerifyForPwd(phoneNumber,
                            verificationCode);
                }
            };
            checkVerifCodeTask.execute();
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        if (checkVerifCodeTask != null) {
            checkVerifCodeTask.cancel(true);
        }
        if (verifCodeTask != null) {
            verifCodeTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages before teardown stops handleMessage from updating the button
        // of a destroyed activity.
        countdownHandler.removeMessages(0);
        super.onDestroy();
    }
}
