/*
 * Shows the history of care notes for one receiver id, or for the user's own notes when the id is
 * 0. init works out the id from the intent and hands it to CareListView. UpdateList then loads the
 * first page in the background and binds a fresh CareAdapter to the list. CareListView then
 * refreshes and pages with the same id.
 */
package cn.ixsario.ui.care;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.ui.BaseReceiverFragmentAct;

import java.util.List;

public class CareHistoryAct extends BaseReceiverFragmentAct implements
		View.OnClickListener {
	protected WaitingView waitingView;
	private CareListView lvCare;
	private CareAdapter adapter;
	/**
	 * Stays null if the first load throws; it is passed to CareAdapter as it is.
	 */
	private List<BaseModel> carHistoryList;
	/**
	 * Either a single student id or 0.
	 */
	private int receiver;
	private TextView tvHeaderCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_history);
		init();

	}
	private void init() {
		waitingView = getWaitingView();
		lvCare = (CareListView) findViewById(R.id.lv_care);
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		Intent intent = getIntent();
		// The "receiver" extra is the text of the note's receiver ids; one student ("type" 1) is that
		// student's history, anything else (several ids, none, care groups) gives 0, the user's own
		// notes. The list view refreshes with the same id.
		String ids = intent.getStringExtra("receiver");
		// Example: type 1 with "42" gives 42; type 1 with "3,7" gives 0 because the pattern allows
		// digits only; type 2 with "5" gives 0.
		receiver = intent.getIntExtra("type", 1) == 1 && ids != null && ids.matches("\\d+") ? Integer.parseInt(ids) : 0;
		String strTitle = intent.getStringExtra("title");
		tvHeaderCenter.setText(strTitle);
		// Set before any load, so the first page and later refreshes use the same id.
		lvCare.setReceiver(receiver);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		UpdateList();
	}

	private void UpdateList() {
		// doInBackground runs off the UI thread, and onPostExecute binds the result on it.
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// Start id 0 asks for the first page; CareListView passes the last shown care
					// id for later pages.
					carHistoryList = CareBiz.GetCareInfoHisList(receiver, 0);
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				// A new adapter is built on each call instead of updating the old one.
				adapter = new CareAdapter(carHistoryList, CareHistoryAct.this);
				lvCare.setAdapter(adapter);
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
