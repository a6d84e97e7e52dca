/*
 * Lets the user pick a sex, marks the choice with a check image and returns it as the activity
 * result. Every click this screen handles, including back, finishes it, so picking a row both
 * records and confirms the choice.
 */
package cn.ixsario.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

public class MySexSettingAct extends BaseAct implements View.OnClickListener {
	private LinearLayout llMale;
	private LinearLayout llFemale;
	private ImageView ivMale;
	private ImageView ivFemale;
	private int sex;
	public static final String KEY_USER_SEX = "key_user_sex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sex_set);
		// 1 means male and 0 means female; -1 is used when the extra is missing. Any value other
		// than 1 or 0 shows no mark.
		sex = getIntent().getIntExtra(KEY_USER_SEX, -1);

		llMale = (LinearLayout) findViewById(R.id.ll_male);
		llFemale = (LinearLayout) findViewById(R.id.ll_female);
		ivMale = (ImageView) findViewById(R.id.iv_male);
		ivFemale = (ImageView) findViewById(R.id.iv_female);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		llMale.setOnClickListener(this);
		llFemale.setOnClickListener(this);

		if (sex == 1) {
			ivMale.setVisibility(View.VISIBLE);
			ivFemale.setVisibility(View.GONE);
		} else if (sex == 0) {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);
		} else {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_male:
			ivFemale.setVisibility(View.GONE);
			ivMale.setVisibility(View.VISIBLE);
			// The mark is switched before finishing so the screen shows the choice while it
			// closes.
			sex = 1;
			break;
		case R.id.ll_female:
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);
			sex = 0;

			break;
		}

		finishWithAnim();

	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		// The result is always RESULT_OK. After back with no pick, the incoming value is returned
		// unchanged, including -1.
		intent.putExtra(KEY_USER_SEX, sex);
		this.setResult(RESULT_OK, intent);
	}
}
