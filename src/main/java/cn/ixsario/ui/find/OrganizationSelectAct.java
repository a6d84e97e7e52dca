/*
 * Lets the user pick organizations and share either an app model or a weibo to them. The int under
 * ACTION_KEY decides which: onCreate reads the matching payload and throws for any other value,
 * and init configures the list view's filters and attaches an adapter over orgList. Tapping a row
 * flips that organization's selected flag. The share button requires at least one selection, asks
 * for a comment through ShareCommentDialog, then runs a BizDataAsyncTask that sends the selected
 * ids joined by commas. On success it shows a message and closes; onDestroy cancels the last share
 * task.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.Organization;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ShareCommentDialog;
import cn.ixsario.util.ui.image.ImageHolder;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class OrganizationSelectAct extends BaseReceiverAct implements
		OnClickListener {

	/**
	 * The caller must set this extra to ACTION_SHARE_APP (12) or ACTION_SHARE_WEIBO (13).
	 */
	public static final String ACTION_KEY = "share_action_key";
	private WaitingView waitingView;
	private OrganizationSelectListView lvOrgSelect;
	private OrgSelectAdapter adapter;
	private List<BaseModel> orgList;
	private int action;
	public final static int ACTION_SHARE_APP = 12;
	public final static int ACTION_SHARE_WEIBO = 13;
	private AppBaseModel appModel;
	private Weibo weibo;
	/**
	 * Only read for a weibo share, where it asks the list view to leave out the user's default
	 * organization.
	 */
	private boolean filterCurrentOrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_select);

		Intent i = getIntent();
		action = i.getIntExtra(ACTION_KEY, -1);
		if (action == ACTION_SHARE_APP) {
			appModel = (AppBaseModel) i.getParcelableExtra("key_app_base_model");
		} else if (action == ACTION_SHARE_WEIBO) {
			weibo = (Weibo) i.getParcelableExtra("weibo");
			filterCurrentOrg = i.getBooleanExtra("filter_current_org", false);
		} else {
			// A missing action reads as -1 and also ends up here, so the activity cannot start
			// without a valid action.
			throw new RuntimeException(
					"you must set the \"action\" before use this acivity!");
		}
		init();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		lvOrgSelect = (OrganizationSelectListView) findViewById(R.id.lv_org_select);
		if (action == ACTION_SHARE_WEIBO) {
			// A weibo share includes the official organization, which the list view leaves out by
			// default; the app share keeps that default.
			lvOrgSelect.setFilterOfficialOrg(false);
			if (filterCurrentOrg) {
				lvOrgSelect.setFilterCurrentOrg(true);
			}
		}
		// checkSelectedAnyOrg and genSelectedOrgString iterate this orgList, the same list object
		// handed to the adapter.
		orgList = new ArrayList<BaseModel>();
		adapter = new OrgSelectAdapter(orgList, this);
		lvOrgSelect.setAdapter(adapter);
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
		default:
			break;
		}
	}

	/**
	 * 检查是否至少选中了一个团队
	 */
	private boolean checkSelectedAnyOrg() {
		// Every item is cast to Organization; the loop returns at the first selected one.
		for (BaseModel item : orgList) {
			if (((Organization) item).isSelected())
				return true;
		}

		return false;
	}

	/**
	 * 生成一组团队id。id使用逗号分割，格式：123,456,789
	 */
	private String genSelectedOrgString() {
		// Example: with ids 123 and 456 selected the loop builds "123,456," and substring drops
		// the trailing comma, giving "123,456". With nothing selected str is empty and
		// substring(0, -1) throws, so callers must check selection first, as share does.
		String str = "";
		for (BaseModel item : orgList) {
			if (((Organization) item).isSelected())
				str += ((Organization) item).getId() + ",";
		}
		return str.substring(0, str.length() - 1);
	}

	protected void share() {
		// This guard is what keeps genSelectedOrgString from running with no selection.
		if (!checkSelectedAnyOrg())
			App.Logger.t(this, R.string.please_select_org_for_share);
		else {
			new ShareCommentDialog() {
				public void onOK(String shareComment) {
					// The comment dialog's callback dispatches on the action fixed in onCreate.
					if (action == ACTION_SHARE_APP) {
						shareApp(shareComment);
					} else if (action == ACTION_SHARE_WEIBO) {
						shareWeibo(shareComment);
					}
				};
			}.show(this);
		}
	}

	protected void shareApp(final String shareComment) {
		// Stored in the shareTask field declared below, which both share paths overwrite, so
		// onDestroy can cancel only the latest task.
		shareTask = new BizDataAsyncTask<Void>() {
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
				// The id string is built on the background thread from the flags current at that
				// moment.
				OrganizationBiz.share(genSelectedOrgString(), shareComment,
						appModel);
				return null;
			}

			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(OrganizationSelectAct.this,
						R.string.share_succeed);
				finishWithAnim();
			}
		};

		shareTask.execute();
	}

	private BizDataAsyncTask<Void> shareTask;

	private void shareWeibo(final String shareComment) {
		shareTask = new BizDataAsyncTask<Void>() {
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
				// Each list defaults to an empty JSON array; audio and video are always sent
				// empty.
				String picListStr = "[]";
				String audioListStr = "[]";
				String videoListStr = "[]";
				String fileListStr = "[]";
				// Only fields carrying Gson's Expose annotation are serialized.
				if (weibo.getAttacheFiles().size() > 0) {
					fileListStr = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create()
							.toJson(weibo.getAttacheFiles());
				}
				if (weibo.getAttachPics().size() > 0) {
					picListStr = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create()
							.toJson(weibo.getAttachPics());
				}
				String content = weibo.getContent();
				// Example: comment "nice" and content "hello" give "nice//hello"; an empty comment
				// puts the text of R.string.share before the separator instead.
				if (!StringUtil.isEmpty(shareComment)) {
					content = shareComment + "//" + content;
				} else {
					content = getString(R.string.share) + "//" + content;
				}
				String sinaJsonStr = weibo.getSinaWeiboJsonStr();
				// With Sina JSON present the call passes pictures, video, files and that JSON;
				// otherwise it passes pictures, audio, video and files.
				if (sinaJsonStr != null) {
					WeiboBiz.shareWeiboToOrgs(genSelectedOrgString(), content,
							picListStr, videoListStr, fileListStr,
							sinaJsonStr, 0);
				} else {
					WeiboBiz.shareWeiboToOrgs(genSelectedOrgString(), content,
							picListStr, audioListStr, videoListStr,
							fileListStr, 0);
				}
				return null;
			};

			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(OrganizationSelectAct.this,
						R.string.share_succeed);
				finishWithAnim();
			}
		};
		shareTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) allows interrupting the running worker; it only reaches the task last
		// stored in shareTask.
		if (shareTask != null) {
			shareTask.cancel(true);
		}
	}

	private class OrgSelectAdapter extends ZYAdapter {

		public OrgSelectAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the ViewHolder kept in a recycled row's tag so the child views are looked up
			// once per inflated row.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.org_select_item,
						null);
				vh = new ViewHolder();

				vh.ivLogo = (ImageView) convertView
						.findViewById(R.id.iv_org_logo);
				vh.ivMarkSelected = (ImageView) convertView
						.findViewById(R.id.iv_mark_selected);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_org_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Organization org = (Organization) baseModelList.get(position);

			// Without a logo URL the default logo is set directly, so a recycled row never keeps
			// another organization's image.
			if (!StringUtil.isEmpty(org.getLogUrl()))
				ImageHolder.setAvatar(vh.ivLogo, org.getLogUrl(),
						R.drawable.default_org_logo);
			else
				vh.ivLogo.setImageResource(R.drawable.default_org_logo);
			vh.tvName.setText(org.getShortName());

			// INVISIBLE rather than GONE keeps the mark's space, so rows keep the same layout
			// whether selected or not.
			if (org.isSelected()) {
				vh.ivMarkSelected.setVisibility(View.VISIBLE);
			} else {
				vh.ivMarkSelected.setVisibility(View.INVISIBLE);
			}

			// A new listener is set on every bind so it captures this position's organization;
			// toggling then redraws all rows to move the mark.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					org.setSelected(!org.isSelected());
					OrgSelectAdapter.this.notifyDataSetChanged();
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
