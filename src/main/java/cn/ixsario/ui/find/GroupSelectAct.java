/*
 * Lets the user pick one or more of their groups and share either an app model or a weibo post to
 * them. onCreate reads which of the two modes was requested and its payload, and init wires the
 * list view, adapter and buttons. Tapping a row flips that Group's selected flag. The share button
 * checks that some group is selected and asks for a comment through a dialog. A background task
 * then sends the joined group ids and closes the activity on success.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.Group;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ShareCommentDialog;
import cn.ixsario.util.ui.image.ImageHolder;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组选择界面，用于选择小组，将资源分享到小组的圈子
 * 
 */
public class GroupSelectAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Intent extra that names the share mode. Its value must be ACTION_SHARE_APP or
	 * ACTION_SHARE_WEIBO, otherwise onCreate throws.
	 */
	public static final String ACTION_KEY = "share_action_key";
	public static final int ACTION_SHARE_APP = 12;
	public static final int ACTION_SHARE_WEIBO = 13;

	// 实体
	private AppBaseModel appModel;
	private Weibo weibo;
	/**
	 * Group to hide from the list in weibo mode. The value -1, which is also the list view's
	 * default, hides no group.
	 */
	private int filterGroupId;

	// 内存
	private List<BaseModel> groupList;
	private int action;

	// UI
	private GroupSelectListView lvGroupSelect;
	private WaitingView waitingView;

	// Adapter
	private GroupSelectAdapter adapter;

	// 异步任务
	private BizDataAsyncTask<Void> task;

	// Logic：加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_select);
		Intent i = getIntent();
		// A missing extra yields -1, which matches neither mode and reaches the RuntimeException
		// below.
		action = i.getIntExtra(ACTION_KEY, -1);
		if (action == ACTION_SHARE_APP) {
			appModel = i.getParcelableExtra("key_app_base_model");
		} else if (action == ACTION_SHARE_WEIBO) {
			filterGroupId = i.getIntExtra("group_id", -1);
			weibo = i.getParcelableExtra("weibo");
		} else {
			throw new RuntimeException(
					"you must set the \"action\" before use this acivity!");
		}

		init();
	}

	// UI
	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		lvGroupSelect = (GroupSelectListView) findViewById(R.id.lv_group_select);
		// Only weibo mode filters; in app mode the list view keeps its own default of -1.
		if (action == ACTION_SHARE_WEIBO) {
			lvGroupSelect.setFilterGroupId(filterGroupId);
		}

		// This list is handed to the adapter, and the selection checks below read the selected
		// flags from the items in it. Every entry must be a Group, or the casts in those checks
		// and in getView fail.
		groupList = new ArrayList<BaseModel>();
		adapter = new GroupSelectAdapter(groupList, this);
		lvGroupSelect.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_share:
			share();
			break;
		}
	}

	// Logic

	private boolean checkSelectedAnyGroup() {
		// Returns at the first selected group, so an empty list gives false.
		for (BaseModel item : groupList) {
			if (((Group) item).isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return : ,生成可以给服务器看到的参数形式
	 */
	private String genSelectedGroupString() {
		// Appends each selected id plus a comma, then cuts the last character: ids 3 and 7 give
		// "3,7," and then "3,7". It is reached only from tasks started through share, which first
		// confirms at least one selection.
		String str = "";
		for (BaseModel item : groupList){
			if (((Group) item).isSelected()){
				str += ((Group) item).getId()+",";
			}
		}
		return str.substring(0, str.length()-1);
	}

	/**
	 * 分享到选中的小组
	 */
	protected void share() {
		// With nothing selected no request is made; the prompt string is reported through
		// App.Logger and the method returns.
		if (!checkSelectedAnyGroup()) {
			App.Logger.t(this, R.string.please_select_group_for_share);
			return;
		}

		new ShareCommentDialog() {

			@Override
			public void onOK(String shareComment) {
				// The mode chosen in onCreate decides which upload runs with the entered comment.
				if (GroupSelectAct.this.action == ACTION_SHARE_APP) {
					shareApp(shareComment);
				} else if (GroupSelectAct.this.action == ACTION_SHARE_WEIBO) {
					shareWeibo(shareComment);
				}
			}
		}.show(this);
	}

	/**
	 * @param shareComment
	 *            :	具体分享的内容
	 */
	protected void shareApp(String shareComment) {
		// The waiting view is shown from onPreExecute until onPostExecute. The activity closes
		// only in onExecuteSucceeded, so the user stays on this screen if the request fails.
		task = new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				GroupBiz.share(genSelectedGroupString(), shareComment, appModel);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(GroupSelectAct.this, R.string.share_succeed);
				GroupSelectAct.this.finishWithAnim();
			}
		};
		task.execute();
	}

	/**
	 * @param shareComment
	 *            :	留言内容
	 */
	private void shareWeibo(String shareComment) {
		task = new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Empty JSON arrays are sent when the post has no files or pictures. Otherwise
				// Gson serialises only the fields marked @Expose.
				String picJson = "[]";
				String fileJson = "[]";
				if (GroupSelectAct.this.weibo.getAttacheFiles().size() > 0) {
					fileJson = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create()
							.toJson(GroupSelectAct.this.weibo.getAttacheFiles());
				}

				if (GroupSelectAct.this.weibo.getAttachPics().size() > 0) {
					picJson = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create()
							.toJson(GroupSelectAct.this.weibo.getAttachPics());
				}

				String content = GroupSelectAct.this.weibo.getContent();
				// The comment is put before the original text with "//" between them, so "nice"
				// and "hello" give "nice//hello". With no comment, the share string resource is
				// used as the prefix instead.
				if (!StringUtil.isEmpty(shareComment)) {
					content = shareComment + "//" + content;
				} else {
					content = getString(R.string.share) + "//" + content;
				}

                String sinaJson = GroupSelectAct.this.weibo.getSinaWeiboJsonStr();
                // When the post carries a Sina weibo JSON string, it is passed through the
                // five-argument overload; otherwise the four-argument one is used.
                if(sinaJson != null){
                    WeiboBiz.shareWeiboToGroups(content, picJson, fileJson,
                            genSelectedGroupString(), sinaJson);
                }else{
                    WeiboBiz.shareWeiboToGroups(content, picJson, fileJson,
                            genSelectedGroupString());
                }

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(GroupSelectAct.this, R.string.share_succeed);
				GroupSelectAct.this.finishWithAnim();
			}

		};
		task.execute();
	}

	// Adapter

	private class GroupSelectAdapter extends ZYAdapter {

		public GroupSelectAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled. A row is inflated and its child views cached in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {
				// itemView
				convertView = View.inflate(context, R.layout.group_select_item,
						null);

				// viewHolder
				vh = new ViewHolder();
				vh.ivLogo = (ImageView) convertView
						.findViewById(R.id.iv_group_logo);
				vh.ivMarkSelected = (ImageView) convertView
						.findViewById(R.id.iv_mark_selected);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_group_name);

				// 包裹v
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Group group = (Group) baseModelList.get(position);

			// 图片
			if (!StringUtil.isEmpty(group.getLogo())) {
				// An empty logo sets the default drawable directly; otherwise the URL is passed to
				// ImageHolder together with that default.
				ImageHolder.setAvatar(vh.ivLogo, group.getLogo(),
						R.drawable.default_group_logo);
			} else {
				vh.ivLogo.setImageResource(R.drawable.default_group_logo);
			}

			vh.tvName.setText(group.getName());

			// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
			// when the selection changes.
			if (group.isSelected()) {
				vh.ivMarkSelected.setVisibility(View.VISIBLE);
			} else {
				vh.ivMarkSelected.setVisibility(View.INVISIBLE);
			}

			// A fresh listener is attached on every bind, so a recycled row toggles the Group now
			// at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is stored on the Group object itself, which is where the share
					// checks read it; notifyDataSetChanged redraws the mark.
					group.setSelected(!group.isSelected());
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView ivLogo;
			TextView tvName;
			ImageView ivMarkSelected;
		}
	}
}
