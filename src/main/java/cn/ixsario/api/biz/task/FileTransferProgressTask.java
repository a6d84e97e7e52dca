/*
 * Runs doExecute() in the background behind ProgressTask's spinner dialog and maps the outcome to
 * UI callbacks with file-transfer-specific toasts. onPreExecute shows the dialog and then restyles
 * its message text through reflection. doInBackground stores the result, a ZYException or a
 * BizFailure. onPostExecute dismisses the dialog through the superclass, then dispatches to
 * onExecuteSucceeded or an error handler unless the dialog was cancelled. Subclasses supply
 * doExecute and onExecuteSucceeded.
 */
package cn.ixsario.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.NetWorkNotAvailableException;
import cn.jalvodor.exception.OperationTimeOutException;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.ReflectUtil;
import cn.ixsario.App;
import cn.ixsario.R;

public abstract class FileTransferProgressTask<Result> extends ProgressTask<Void, Void, Boolean> {
    private static final String LOG_TAG = "FileTransferProgressTask";

    private Result mResult;
    private ZYException mException;
    private BizFailure mFailure;

    public FileTransferProgressTask(Context context,String progressMessage,int progressTitle) {
        super(context, ProgressDialog.STYLE_SPINNER,progressMessage,progressTitle);

    }
    public FileTransferProgressTask(Context context,int messageId,int progressTitle) {
        super(context, ProgressDialog.STYLE_SPINNER,messageId,progressTitle);

    }
    /**
     * Passes title 0, which ProgressTask treats as no title because it only sets titles above
     * zero.
     */
    public FileTransferProgressTask(Context context,String progressMessage) {
        this(context,progressMessage,0);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Styling runs after super.onPreExecute() has shown the dialog, so the message view that
        // it looks up is already in the window.
        setProgressStyle();

    }

    /**
     * Use reflection to style the dialog's message text
     */
    protected void setProgressStyle(){
        try {
            // Look up the internal android.R.id.message through reflection
            Class<?> androidInternalRIdClass = ReflectUtil.getInnerClass(Class.forName("com.android.internal.R"), "id");
            // The message id is read by name from the platform's internal R.id class. Any failure,
            // including a missing class or a null view, falls to the catch and leaves the default
            // styling in place.
            if (androidInternalRIdClass != null) {
                View view = progressDialog.getWindow().getDecorView();
                Integer messageId = (Integer)ReflectUtil.getFieldValue(androidInternalRIdClass, "message");

                TextView textView = (TextView) view.findViewById(messageId);
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(20);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bSuccess = false;
        try {
            mResult = doExecute();
            bSuccess = true;
        } catch (ZYException e) {
            mException = e;
        } catch (BizFailure failure) {
            mFailure = failure;
        }  
        return bSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // mTaskCancelled is set by ProgressTask's dialog cancel listener; when it is true, no
        // result or error callback runs.
        if (!mTaskCancelled) {
            if (result) {
                onExecuteSucceeded(mResult);
            }
            else {

                // Network and timeout exceptions are checked first, then any other ZYException,
                // while a BizFailure is handled separately.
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

    protected void onNetworkNotAvailable() {
        Toast
                .makeText(App.getAppContext(), R.string.network_not_available,
                        Toast.LENGTH_SHORT).show();
    }

    protected void onExecuteException(ZYException exception) {
        Toast.makeText(App.getAppContext(), R.string.msg_file_transfer_exception,
                Toast.LENGTH_SHORT).show();
    }

    protected void onOperationTimeout() {
        Toast.makeText(App.getAppContext(), R.string.msg_operation_timeout, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Every business failure shows the same fixed message; the failure's own text is not
     * displayed.
     */
    protected void onExecuteFailure(BizFailure failure) {
        Toast.makeText(App.getAppContext(), R.string.msg_file_may_be_deleted, Toast.LENGTH_SHORT)
                .show();
    }

    protected abstract Result doExecute() throws ZYException, BizFailure;

    protected abstract void onExecuteSucceeded(Result result);
}
