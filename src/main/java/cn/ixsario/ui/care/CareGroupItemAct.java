/*
 * Shows the student members of one care group, which arrives as the "group" parcelable extra. init
 * wires the back button and title, then retrieveContacts loads the students in the background into
 * members. The grid adapter reads members directly and binds a name and avatar to each cell.
 */
package cn.ixsario.ui.care;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.CareGroup;
import cn.ixsario.model.Student;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 关爱群组成员页面
 * 
 */
@SuppressLint("NewApi")
public class CareGroupItemAct extends BaseAct {

	/**
	 * Written by the background load and read by the adapter on the UI thread.
	 */
	private List<Student> members;
	private GridView lvMemberList;
	private CareGroup group;
	private CareMemberAdapter adapter;
	private BizDataAsyncTask<List<Student>> updateContactsTask;
	private TextView tvCenterTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_group_member);

		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		// Must be assigned before retrieveContacts, because onPreExecute shows it.
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		tvCenterTitle = (TextView) findViewById(R.id.tv_header_center);
		lvMemberList = (GridView) findViewById(R.id.gv_members);
		// The "group" extra is required: its name becomes the title and its id drives the load.
		group = this.getIntent().getParcelableExtra("group");
		tvCenterTitle.setText(group.getGroupName());
		// 更新成员列表数据
		retrieveContacts();
	}

	/**
	 * 获取群组成员列表数据
	 */
	private void retrieveContacts() {

		// onPreExecute shows the waiting view and onPostExecute hides it, whichever handler runs
		// in between.
		updateContactsTask = new BizDataAsyncTask<List<Student>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<Student> doExecute() throws ZYException, BizFailure {

				// The field is set in the background, so the adapter is only created after a
				// successful load has filled it.
				members = CareBiz.getStudentsInGroup(group.getId());
				return members;

			}

			@Override
			protected void onExecuteSucceeded(List<Student> result) {

				// The first success creates and attaches the adapter; later loads only redraw it.
				if (adapter == null) {
					adapter = new CareMemberAdapter();
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);

				// The members list is unchanged on error; an existing grid is just redrawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				waitingView.hide();
				super.onPostExecute(result);
			}
		};
		updateContactsTask.execute();
	}

	/**
	 * 群组成员列表适配器
	 * 
	 */
	private class CareMemberAdapter extends BaseAdapter {
		private int imageWidth = (App.screenWidth - DensityUtil.dip2px(
				CareGroupItemAct.this, 64.0F)) / 4;

		@Override
		public int getCount() {
			// Reads the field set by the load, so it relies on the adapter being created only
			// after success.
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CareMemberViewHolder vh;
			// A new cell builds a view holder and stores it in the tag; a recycled cell reuses it.
			if (convertView == null) {
				vh = new CareMemberViewHolder();
				convertView = View.inflate(CareGroupItemAct.this, R.layout.care_group_member_window_item, null);
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(vh);
			} else {
				vh = (CareMemberViewHolder) convertView.getTag();
			}
			Student student = members.get(position);
	
			vh.tvName.setText(student.getName());
			// The avatar comes from the student's userface value through ImageHolder.
			ImageHolder.setAvatar(vh.ivAvatar, student.getUserface());
			
			return convertView;
		}

		private class CareMemberViewHolder {
			ImageView ivAvatar;
			TextView tvName;

		}

	}

}
