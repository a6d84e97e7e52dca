package cn.ixsario.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixsario.R;

/**
 * Confirmation dialog with an OK and a Cancel button. Subclasses say what OK does and may say
 * what Cancel does. The dialog cannot be dismissed without choosing one of them.
 */
public abstract class PromptOkCancel {

	private Context context;

	public PromptOkCancel(Context context) {
		this.context = context;
	}

	protected abstract void onOk();

	protected void onCancel() {
	}

	/**
	 * Titled R.string.prompt.
	 */
	public void show(String message) {
		show(context.getString(R.string.prompt), message, context.getString(R.string.ok),
				context.getString(R.string.cancel));
	}

	public void show(int titleId, int messageId) {
		show(titleId, messageId, R.string.ok, R.string.cancel);
	}

	public void show(int titleId, int messageId, int okTextId, int cancelTextId) {
		show(context.getString(titleId), context.getString(messageId),
				context.getString(okTextId), context.getString(cancelTextId));
	}

	private void show(String title, String message, String okText, String cancelText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel();
					}
				}).show();
	}
}
