/*
 * Lets the user rename a personal-letter group: the current title from the "pl_group" extra is
 * preloaded, cut to MAX_TITLE_LENGTH, and a counter shows how many characters remain. Save trims
 * the text, stops on empty input, closes without a server call when nothing changed, and otherwise
 * sends the title through PersonalLetterBiz in a BizDataAsyncTask. On success the returned group
 * and letter are saved locally and broadcast with the action PlMessageMembersAct handles in
 * onFeedback, then the screen closes.
 */
package cn.ixsario.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.PersonalLetterBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.ui.BaseReceiverAct;

public class PlMessageTitleModifyAct extends BaseReceiverAct implements View.OnClickListener {
	/**
	 * Used to cut the preloaded title and to work out the remaining-character count.
	 */
	public static final int MAX_TITLE_LENGTH = 20;
	private EditText edtTitle;
	private TextView tvWordsNum;
	private PLMessage plMessage;
	private WaitingView waitingView;
	/**
	 * The original title after cutting, compared with the new text to skip unchanged saves.
	 */
	private String rawTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pl_group_title);
		
		plMessage = (PLMessage) getIntent().getParcelableExtra("pl_group");
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		edtTitle = (EditText) findViewById(R.id.edt_pl_group_title);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		rawTitle = plMessage.getTitle();
		// A missing title or the literal "null" leaves the field and the counter at their layout
		// defaults.
		if (rawTitle != null && !rawTitle.equals("null")) {
			if (rawTitle.length() > MAX_TITLE_LENGTH) {
				rawTitle = rawTitle.substring(0, MAX_TITLE_LENGTH);
			}
			edtTitle.setText(rawTitle);
			edtTitle.setSelection(rawTitle.length());
			tvWordsNum.setText(String.valueOf(MAX_TITLE_LENGTH - rawTitle.length()));
		}
		edtTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();
				// Example: 15 characters shows 5; text longer than 20 characters gives a negative
				// count.
				tvWordsNum.setText(String.valueOf(MAX_TITLE_LENGTH - len));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_save:
			modifyTitle();
			break;
		}
	}


	BizDataAsyncTask<PersonalLetterStruct> modifyTitleTask;
	private void modifyTitle() {
		final String newTitle = edtTitle.getText().toString().trim();
		// Whitespace-only input is empty after trimming, so it only shows a message and hides the
		// keyboard.
		if (StringUtil.isEmpty(newTitle)) {
			App.Logger.t(this, R.string.chatroom_name_empty);
			SoftInputUtil.hideSoftKeyboard(edtTitle);
		} else {
			// Compared with the cut title: a 25-character title preloaded as 20 characters and
			// saved unedited just closes the screen, and the server keeps the full title.
			if (StringUtil.trim(newTitle).equals(rawTitle)) {
				finish();
			} else {
				doModifyTitle(newTitle);
			}
		}
	}
	
	private void doModifyTitle(final String newTitle) {
		modifyTitleTask = new BizDataAsyncTask<PersonalLetterStruct>(waitingView) {
			@Override
			protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
				// Runs off the UI thread; the returned group replaces plMessage before both
				// records are saved locally.
				PersonalLetterStruct result = PersonalLetterBiz.modifyTitleForPush(plMessage.getGroupId(), newTitle);
				plMessage = result.getPLMessage();
				PLMsgSqlHelper.getInstance(PlMessageTitleModifyAct.this).insertOrUpdatePersonlLetter(result.getPersonalLetter());
				PLMsgGroupSqlHelper.getInstance(PlMessageTitleModifyAct.this).insertOrUpdateOnePlMsgGroup(plMessage);
				return result;
			}
			
			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				// Carries the server's group and letter so the members screen can take the new
				// title.
				Intent intent = new Intent("ixsario.action.modified.pl.group.title");
				intent.putExtra("pl_group", result.getPLMessage());
				intent.putExtra("personal_letter", result.getPersonalLetter());
				sendBroadcast(intent);
				finish();
			}
		};
		modifyTitleTask.execute();
	}
}
