/*
 * Runs doExecute() on a background thread and reports the outcome on the UI thread, optionally
 * showing a WaitingView for the duration. doInBackground stores the result, a ZYException or a
 * BizFailure in fields, and onPostExecute reads those fields to pick the callbacks:
 * onExecuteSucceeded, a network, timeout or generic exception handler, and onExecuteFailure.
 * Subclasses supply doExecute and onExecuteSucceeded, and they may override the default handlers,
 * which show toasts.
 */
package cn.ixsario.api.biz.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.NetWorkNotAvailableException;
import cn.jalvodor.exception.OperationTimeOutException;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;

public abstract class BizDataAsyncTask<Result> extends AsyncTask<Void, Void, Boolean> {

    private boolean mRegistered = true;
    private BizFailure mFailure;
    private ZYException mException;
    private Result mResult;
    private WaitingView mWaitingView;

    public BizDataAsyncTask () {
        super();
    }

    public BizDataAsyncTask (WaitingView waitingView) {
        super();
        mWaitingView = waitingView;
    }

    /**
     * Only ZYException and BizFailure are captured; any other exception from doExecute is not
     * caught here. The returned Boolean is what onPostExecute receives as result.
     */
    @Override
    protected final Boolean doInBackground (Void... params) {
        Boolean success = false;
        try {
            if (!mRegistered) {
                throw new RuntimeException("you must register the task [" + this.getClass().getName()
                        + "] into an activity");
            }
            // success is set only after doExecute returns, so a thrown exception leaves it false
            // and mResult null.
            mResult = doExecute();
            success = true;
        } catch (ZYException e) {
            mException = e;
        } catch (BizFailure failure) {
            mFailure = failure;
        }
        return success;
    }

    public void setRegistered () {
        mRegistered = true;
    }

    @Override
    protected void onCancelled () {
        super.onCancelled();

        if (mWaitingView != null) {
            mWaitingView.hide();
        }

    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();

        if (mWaitingView != null) {
            mWaitingView.show();
        }
    }

    @Override
    protected void onPostExecute (Boolean result) {
        super.onPostExecute(result);

        // The waiting view is hidden before any callback runs, so dialogs or toasts from the
        // handlers appear without it.
        if (mWaitingView != null) {
            mWaitingView.hide();
        }

        // A cancelled task reports neither success nor any error.
        if (!isCancelled()) {
            if (result) {
                onExecuteSucceeded(mResult);
            }
            else {
                // Network-unavailable and timeout exceptions get their own handlers before the
                // generic branch. Since doExecute throws at most once, only one of mException and
                // mFailure is set per run.
                if (mException instanceof NetWorkNotAvailableException) {
                    onNetworkNotAvailable();
                }
                else if (mException instanceof OperationTimeOutException) {
                    onOperationTimeout();
                }
                else if (mException != null){
                    onExecuteException(mException);
                }
                if (mFailure != null) {
                    onExecuteFailure(mFailure);
                }
            }
        }
    }

    protected void onNetworkNotAvailable () {
        Toast
                .makeText(App.getAppContext(), R.string.network_not_available, Toast.LENGTH_SHORT)
                .show();
    }

    protected void onExecuteException (ZYException exception) {
        Toast.makeText(App.getAppContext(), R.string.opreation_failure, Toast.LENGTH_SHORT).show();
    }

    protected void onExecuteFailure (BizFailure failure) {
        Toast.makeText(App.getAppContext(), failure.getMessage(), Toast.LENGTH_LONG).show();
        // Besides the toast, a failure whose message exactly equals the localized auth-expired or
        // auth-failure text is sent as the token-exception broadcast, so registered receivers can
        // react.
        if (mFailure.getMessage().equals(App.getAppContext().getString(R.string.auth_expire)) || mFailure.getMessage().equals(App.getAppContext().getString(R.string.auth_failure))) {
            Intent intent = new Intent("ixsario.action.token.exception");
            App.getAppContext().sendBroadcast(intent);
        }
    }

    protected void onOperationTimeout () {
        Toast.makeText(App.getAppContext(), R.string.msg_operation_timeout, Toast.LENGTH_SHORT)
                .show();
    }

    protected abstract Result doExecute () throws ZYException, BizFailure;

    protected abstract void onExecuteSucceeded (Result result);
}
