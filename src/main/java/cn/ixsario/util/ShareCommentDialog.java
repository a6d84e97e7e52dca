/*
 * Shows a dialog with a comment box and an OK button, then hands the trimmed text to a subclass's
 * onOK before closing the dialog. The window is resized after the content view is set and before
 * show().
 */
package cn.ixsario.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.ixsario.App;
import cn.ixsario.R;

public abstract class ShareCommentDialog {

    public void show(Activity ownerActivity) {
        final Dialog dialog = new Dialog(ownerActivity,
                R.style.share_comment_dialog);
        dialog.setContentView(R.layout.share_comment);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        final EditText edtComment = (EditText) dialog
                .findViewById(R.id.edt_share_comment);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text is passed even when it is empty, so onOK must handle an empty
                // comment.
                onOK(edtComment.getText().toString().trim());
                dialog.cancel();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 95% of App.screenWidth, truncated to an int: a 1080-pixel screen gives
        // 1026.
        lp.width = (int) (App.screenWidth * 0.95);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public abstract void onOK(String comment);

}
