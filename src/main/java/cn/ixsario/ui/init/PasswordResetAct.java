/*
 * Lets the user set a new password for the phone given in the launching intent's "account" extra,
 * then signs the user out. The OK button hides the keyboard and validates both fields. Only input
 * that passes reaches an async task that sends the phone and the new password to
 * TrustAppBiz.updatePassword. On success it broadcasts the account, finishes, and starts a local
 * task that clears the stored user, stops the IM and background services, broadcasts logout and
 * opens the login screen. Finishing this screen cancels a pending password task.
 */
package cn.ixsario.ui.init;

import android.content.Intent;
import android.os.Bundle;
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
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.LoginAct;

public class PasswordResetAct extends BaseReceiverAct {
    /**
     * Kept so that onPreFinish can cancel it; it stays null until the first valid submit.
     */
    private BizDataAsyncTask<Void> updatePasswordTask;
    private WaitingView waitingView;
    private EditText edtPwd;
    private EditText edtPwdRepeat;
    /**
     * Sent to the server and echoed in the success broadcast; null if the launching intent had no
     * "account" extra.
     */
    private String accountPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_reset);

        accountPhone = getIntent().getStringExtra("account");

        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
        edtPwd = (EditText) findViewById(R.id.edt_password);
        edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);

        // 确定按钮
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(edtPwd);
                updatePassword();
            }
        });

        // 返回按钮
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    /**
     * 重置密码
     */
    private void updatePassword() {
        // Both values are trimmed, so "  abc123 " counts as the six characters "abc123".
        String password = edtPwd.getText().toString().trim();
        String passwordRepeat = edtPwdRepeat.getText().toString().trim();

        // The checks run in order and only the first failure is reported, with focus moved to the
        // field that needs fixing.
        if (StringUtil.isEmpty(password)) {
            App.Logger.t(this, R.string.msg_password_empty);
            edtPwd.requestFocus();
        } else if (edtPwd.getText().toString().trim().length() < 6 || edtPwd.getText().toString().trim().length() > 20) {
            App.Logger.t(this, R.string.msg_pwd_out_range);
            edtPwd.requestFocus();
        } else if (!password.equals(passwordRepeat)) {
            App.Logger.t(this, R.string.msg_password_not_same);
            edtPwdRepeat.requestFocus();
        } else {
            doUpdatePassword(password);
        }
    }

    private void doUpdatePassword(final String password) {
        // The waiting view is shown before the call starts and hidden when the task posts its
        // result.
        updatePasswordTask = new BizDataAsyncTask<Void>() {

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
            protected void onExecuteSucceeded(Void _null) {
                // Runs only on success. The order is: report, broadcast the account, close this
                // screen, then log out locally.
                App.Logger.t(PasswordResetAct.this, R.string.reset_password_success);

                // 广播账号到登录页面
                Intent intent = new Intent("ixsario.action.reset.password.ok");
                // Uses the same "account" key that this screen reads from its own intent.
                intent.putExtra("account", accountPhone);
                sendBroadcast(intent);

                finish();
                doLogout();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The task body, given the validated, trimmed password.
                TrustAppBiz.updatePassword(accountPhone, password);
                return null;
            }
        };
        updatePasswordTask.execute();

    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();

        // This is null when nothing was submitted; cancel(true) may interrupt a call in flight.
        if (updatePasswordTask != null) {
            updatePasswordTask.cancel(true);
        }
    }

    private void doLogout() {
        // The stored user is cleared in the task body. The service stops, logout broadcast and
        // navigation wait for onPostExecute, so the login screen opens only after local
        // credentials are gone.
        new EasyLocalTask<Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                waitingView.show();
            }

            protected Void doInBackground(Void... params) {
                // 清除本地认证信息
                UserSqlHelper uh = UserSqlHelper.getInstance(PasswordResetAct.this);
                uh.clearUser();
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                waitingView.hide();

                // 停止IM服务
                stopService(new Intent(PasswordResetAct.this, IMService.class));

                // 停止后台服务
                stopService(new Intent(PasswordResetAct.this, BackgroundJobService.class));

                // 退出登录广播
                sendBroadcast(new Intent("ixsario.action.logout"));

                // 启动登录页面
                ActivityUtil.startActivity(PasswordResetAct.this, new Intent(PasswordResetAct.this, LoginAct.class), false);

                // Closes this activity after the login screen has been started.
                finish();
            }
        }.execute();

    }
}
