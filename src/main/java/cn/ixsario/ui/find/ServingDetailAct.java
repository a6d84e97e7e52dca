/*
 * Shows one Serving passed in by the launching Intent and lets the user subscribe or unsubscribe,
 * open its organisation, or go back. The state button runs a BizDataAsyncTask against ServingBiz.
 * On success the Serving's flag and count flip locally, the same subscribe or unsubscribe
 * broadcast that ServingAdapter sends goes out, and setServingData redraws the screen. The running
 * task is kept so onDestroy can cancel it.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.ServingBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.message.ServingMessageAct1;
import cn.ixsario.util.ui.image.ImageHolder;

public class ServingDetailAct extends BaseReceiverAct {
	/**
	 * Extras key for the Serving; ServingAdapter writes the same literal when opening this screen.
	 */
	public final static String SERVING_BUNDLE_ITEM = "SERVING_ITEM";
	private Button mBtnBack, mBtnState;
	private ImageView mIvLogo;
	private TextView  mTvServingName;
	private TextView  mTvServingContent;
	private TextView  mTvCompanyName;
	private WaitingView waitingView;
	private Serving serving;
	private LinearLayout mLlCompany, mLlMsg;

	/**
	 * Holds only the latest subscribe task, so that is the one onDestroy cancels.
	 */
	private BizDataAsyncTask<Boolean> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving_detail);
		
		Intent intent = getIntent();
		// serving must be set before init, which puts its name in the header, and before
		// setServingData reads it.
		serving = (Serving)intent.getExtras().get(SERVING_BUNDLE_ITEM);
		
		init();
		initListener();
		setServingData();
	}

	/**
	 * Looks up the views; must run before initListener and setServingData, which use these fields.
	 */
	private final void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mBtnBack = (Button) findViewById(R.id.btn_serving_detail_back);
		mBtnState = (Button) findViewById(R.id.btn_serving_detail_state);
		mIvLogo = (ImageView) findViewById(R.id.iv_serving_detail_logo);
		mTvServingName = (TextView) findViewById(R.id.tv_serving_detail_name);
		mTvServingContent = (TextView) findViewById(R.id.tv_serving_detail_content);
		mTvCompanyName = (TextView) findViewById(R.id.tv_serving_detail_company_name);
		mLlCompany = (LinearLayout) findViewById(R.id.ll_serving_detail_company);
		mLlMsg = (LinearLayout) findViewById(R.id.ll_serving_detail_msg);
		
		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(serving.getName());
	}

	private final void initListener() {
		mLlCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServingDetailAct.this, OrganizationAct.class);
				intent.putExtra("ORGANIZATION_ID", serving.getOrgId());
				
				ActivityUtil.startActivity(ServingDetailAct.this, intent);
			}
		});
		
		// Opens the serving's messages and finishes this screen, so going back from messages does
		// not return here.
		mLlMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServingDetailAct.this, ServingMessageAct1.class);
				intent.putExtra("serving", serving);
				ActivityUtil.startActivity(ServingDetailAct.this, intent);
				
				// 手动关闭
				finish();
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		mBtnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subOrUnSub();
			}
		});
	}

	private final void subOrUnSub() {
		task = new BizDataAsyncTask<Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// The user id is read from the app session when the task runs, on the background
				// thread.
				int userId = getAppSession().getCurrentUser().getId();
				return serving.isSubscribed() ? ServingBiz.unSubscribe(
						serving.getId(), userId) : ServingBiz.subscribe(serving.getId(),
						userId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				Intent i = new Intent();
				// Tested before flipping so it matches the call just made; for example, subscribed
				// with 5 subscribers becomes unsubscribed with 4.
				if (serving.isSubscribed()) {
					serving.setSubscribed(0);
					serving.setSubCount(serving.getSubCount() - 1);
					i.setAction("ixsario.action.unsubscribe.one.serving");
				} else {
					serving.setSubscribed(1);
					serving.setSubCount(serving.getSubCount() + 1);
					i.setAction("ixsario.action.subscribe.one.serving");
				}
				i.putExtra("serving", serving);
				// Sends the changed Serving under the serving key so other screens can update
				// their copy.
				sendBroadcast(i);
				// Redraws the button text and fields from the flipped state.
				setServingData();
			}
		};
		task.execute();
	}

	private final void setServingData() {
		if (serving.isSubscribed()) {
			mBtnState.setText(R.string.tuiding);
		} else {
			mBtnState.setText(R.string.dingyue);
		}
		// The message row is made invisible on every bind, so it keeps its layout space.
		mLlMsg.setVisibility(View.INVISIBLE);
		ImageHolder.setAvatar(mIvLogo, serving.getLogo(), R.drawable.default_serving_logo);
		mTvServingName.setText(serving.getName());
		mTvServingContent.setText(serving.getRemark());
		mTvCompanyName.setText(serving.getOrgName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task is null until the first tap; cancel(true) may interrupt a call that is still
		// running.
		if (task != null) {
			task.cancel(true);
		}
	}
}
