/*
 * Builds a new AlertDialog on the stored context at each show call. The dialog has one positive
 * button and cannot be cancelled. The button calls onOk, which does nothing here unless a subclass
 * overrides it.
 */
package cn.ixsario.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialog with a single button; subclasses may react to it in onOk.
 */
public abstract class PromptOk {

	private Context context;

	public PromptOk(Context context) {
		this.context = context;
	}

	protected void onOk() {
	}

	public void show(String title, String message, String okText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk();
					}
				}).show();
	}
}
