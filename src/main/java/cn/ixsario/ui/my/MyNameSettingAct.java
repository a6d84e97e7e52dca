/*
 * Lets the user edit a name, shows how many of the 20 allowed characters remain, and returns the
 * trimmed text to the caller as the activity result when the screen finishes. The starting name
 * comes from the KEY_USER_NAME extra and is required, since its length is read right away.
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

public class MyNameSettingAct extends BaseAct {
	public static final String KEY_USER_NAME = "key_user_name";
	public static final int MAX_SIGNATURE_LENGTH = 20; // 最多只容许20字
	private EditText edtName;
	private TextView tvWordsNum;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_name_set);
		name = getIntent().getStringExtra(KEY_USER_NAME);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		edtName = (EditText) findViewById(R.id.edt_my_name);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);

		edtName.setText(name);
		edtName.setSelection(name.length()); // 光标默认跑到最后一位
		// The remaining count is 20 minus the current length; for example, a 5-character name
		// shows 15. The watcher below keeps it current.
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - name.length()));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		Button btnVerifyName = (Button) findViewById(R.id.btn_verify_name);
		btnVerifyName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verifyName();
			}
		});

		// edittext监听字数改变事件
		edtName.addTextChangedListener(new TextWatcher() {
			// 输入之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 输入文字中
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher is added after the initial setText, so only later edits reach this
				// handler. The count is recomputed from the whole text each time.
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

	private void verifyName() {
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_NAME, edtName.getText().toString().trim());
		// The result is always RESULT_OK with the trimmed field text, whether or not it was
		// edited.
		this.setResult(RESULT_OK, intent);
	}
}
