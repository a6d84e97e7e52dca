package cn.ixsario.util.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.R;

/**
 * Tells the user a new version is out and offers to update now or later. It has no activity, so
 * the dialog is an application overlay window (needs the SYSTEM_ALERT_WINDOW permission).
 */
public abstract class NewVersionHelper {

	/**
	 * Called when the user chooses to update.
	 */
	protected abstract void onDownloadApk();

	public void promptNewVersion(String versionDescription) {
		View view = View.inflate(App.getAppContext(), R.layout.prompt_update_app_view, null);
		((TextView) view.findViewById(R.id.tv_new_ver_info)).setText(versionDescription);
		final Dialog dialog = new Dialog(App.getAppContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		view.findViewById(R.id.tv_remind_me_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDownloadApk();
			}
		});
		dialog.show();
	}
}
