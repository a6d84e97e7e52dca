/*
 * Shows the school's weibo list. Creation finds the list view, then a background task reads cached
 * weibos for the current user's default school from the local SQL helper and binds them to a new
 * adapter. Results coming back from other screens replace or remove the matching weibo in that
 * shared list, refresh the adapter and write the change to the local database. A click on the
 * message button broadcasts an action, and autoRefresh hands off to the list view's own refresh.
 */
package cn.ixsario.ui.schoolletter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.util.List;

public class SchoolLetterFragment extends BaseTabFragment implements
		View.OnClickListener {
	/** 学校通知 */
	private SchoolLetterListView lvHome;
	private SchoolLetterAdapter adapter;
	/** 班级微博数据 */
	private List<BaseModel> weiboList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before loadData, because onPostExecute sets the adapter on the lvHome that
		// init looks up.
		init();
		loadData();
	}

	private void init() {
		lvHome = (SchoolLetterListView) findViewById(R.id.lv_home);
	}

	private void loadData() {

		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Runs off the UI thread; the school ID plus -1 is the same key
				// SchoolLetterListView.doRefreshNew writes the cache under, so this read sees the
				// last network refresh.
				weiboList = WeiboSqlHelper.getInstance(mainAct).getWeiBoList(
						App.getCurrentUser().getDefaultOrganization()
								.getSchoolId(), -1);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// weiboList and adapter stay null until this runs on the UI thread, and
				// onActivityResult dereferences both.
				adapter = new SchoolLetterAdapter(weiboList, SchoolLetterFragment.this);
				lvHome.setAdapter(adapter);
			}

		}.execute();

	}

	@Override
	public void onFeedback(Intent intent) {


	}

	@Override
	protected int getContentViewID() {
		return R.layout.schoolletter_fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_message:
			Intent intent = new Intent();
			intent.setAction("ixsario.action.show.message.window");
			getActivity().sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 10: {
			if (resultCode == 30) {
				Weibo tmpWeibo = data.getParcelableExtra("weibo");
				// The returned parcel is a separate object, so it is located through indexOf
				// (Weibo equality) and set in place, which keeps its position in the list.
				weiboList.set(weiboList.indexOf(tmpWeibo), tmpWeibo);
				adapter.notifyDataSetChanged();
				// The in-memory list and adapter change first so the screen updates, then the same
				// weibo is written back to the local cache.
				WeiboSqlHelper.getInstance(mainAct)
						.updateOneWeibo(tmpWeibo);

			}
			break;
		}
		case 11: {
			if (resultCode == 31) {
				Weibo tmpWeibo = data.getParcelableExtra("weibo");
				weiboList.set(weiboList.indexOf(tmpWeibo), tmpWeibo);
				adapter.notifyDataSetChanged();
				WeiboSqlHelper.getInstance(mainAct).updateOneWeibo(tmpWeibo);

			}
			break;

		}
		// Here the result code is not checked; any non-null data counts. A weibo flagged as
		// deleted leaves both the list and the database by its ID, otherwise it is replaced as in
		// the cases above.
		case 30: {
			if (data != null) {
				Weibo tmpWeibo = data.getParcelableExtra("weibo");
				if (tmpWeibo.isDel()) {
					weiboList.remove(tmpWeibo);
					WeiboSqlHelper.getInstance(mainAct).deleteOneWeibo(tmpWeibo.getWeiboId());
				} else {
					weiboList.set(weiboList.indexOf(tmpWeibo), tmpWeibo);
					WeiboSqlHelper.getInstance(mainAct).updateOneWeibo(tmpWeibo);
				}

				adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void autoRefresh() {
		// Passes straight to the list view, whose doRefreshNew fetches from the server and refills
		// the cache.
		lvHome.refreshNew();
	}

}
