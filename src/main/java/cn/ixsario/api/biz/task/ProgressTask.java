package cn.ixsario.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * An AsyncTask that shows a ProgressDialog from onPreExecute until onPostExecute. Cancelling the
 * dialog cancels the task. AsyncTask progress is fixed to Integer, whatever the Progress type
 * parameter is.
 */
public abstract class ProgressTask<Params, Progress, Result> extends
        AsyncTask<Params, Integer, Result> {
    protected Context context;
    protected ProgressDialog progressDialog;
    protected String progressMessage;
    protected int progressTitle;
    protected boolean mTaskCancelled = false;

    /**
     *
     * @param context (Activity Context)
     * @param progressStyle {@link ProgressDialog#STYLE_SPINNER} or
     *            {@link ProgressDialog#STYLE_HORIZONTAL}
     * @param progressMessage
     * @param progressTitle
     */
    public ProgressTask(Context context, int progressStyle, String progressMessage, int progressTitle){
        this.context = context;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(progressStyle);
        this.progressDialog.setMessage(progressMessage);
        // The title is a string resource id, and 0 or below means no title.
        if (progressTitle > 0) {
            this.progressDialog.setTitle(progressTitle);
        }

        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) may interrupt the background thread. mTaskCancelled is also set so
                // that subclasses can check it.
                ProgressTask.this.cancel(true);
                mTaskCancelled = true;
                onTaskCancelled();
            }
        });

    }

    /**
     *
     * @param context (Activity Context)
     * @param progressStyle {@link ProgressDialog#STYLE_SPINNER} or
     *            {@link ProgressDialog#STYLE_HORIZONTAL}
     * @param progressMessage
     * @param progressTitle
     */
    public ProgressTask(Context context, int progressStyle, int progressMessage, int progressTitle){
        // The message resource is resolved at once, so the context must be usable when the task is
        // constructed.
        this(context,progressStyle,context.getString(progressMessage),progressTitle);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    /**
     * Override to do some work when the task is cancelled
     * <br><br>
     * onTaskCancelled callback occurs when the progress dialog is cancelled
     */
    protected void onTaskCancelled(){

    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // This is guarded because the dialog may already be gone after the user cancelled it.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(mTaskCancelled){

        }
    }

}
