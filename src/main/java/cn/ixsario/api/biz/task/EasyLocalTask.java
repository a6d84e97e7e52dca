package cn.ixsario.api.biz.task;

import android.os.AsyncTask;

/**
 * An AsyncTask for local work (database, files, plain HTTP) with no progress type:
 * doInBackground runs off the UI thread, onPreExecute and onPostExecute on it.
 */
public abstract class EasyLocalTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
