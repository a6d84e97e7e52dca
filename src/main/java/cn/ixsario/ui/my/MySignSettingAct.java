/*
 * Edits the user's signature with a live count of the 20 characters allowed, and returns the
 * trimmed text as the activity result when the screen finishes. The KEY_USER_SIGNATURE extra is
 * required, since its length is read to place the cursor and to set the first count.
 */
package cn.ixsario.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

public class MySignSettingAct extends BaseAct {
	public static final String KEY_USER_SIGNATURE = "key_user_signature";
	public static final int MAX_SIGNATURE_LENGTH = 20; // 最多只容许20字

	private EditText edtSignature;
	private TextView tvWordsNum;

	private String signature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_signature_set);
		signature = getIntent().getStringExtra(KEY_USER_SIGNATURE);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		edtSignature = (EditText) findViewById(R.id.edt_my_signature);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);

		edtSignature.setText(signature);
		edtSignature.setSelection(signature.length()); // 光标默认跑到最后一位
		// The remaining count is 20 minus the length; for example, a 12-character signature shows
		// 8.
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH
				- signature.length()));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		// edittext监听字数改变事件
		edtSignature.addTextChangedListener(new TextWatcher() {
			// 输入之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 输入文字中
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher is added after the initial setText, so only later edits update the
				// counter.
				int len = s.length();
				tvWordsNum
						.setText(String.valueOf(MAX_SIGNATURE_LENGTH - len));
			}

			// 输入文字后
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onPreFinish() {
		// The result is set before super.onPreFinish. It is always RESULT_OK with the trimmed
		// text, whether or not it was edited.
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_SIGNATURE, edtSignature.getText().toString()
				.trim());
		this.setResult(RESULT_OK, intent);
		super.onPreFinish();
	}

}
