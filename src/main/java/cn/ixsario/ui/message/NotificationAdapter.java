/*
 * Binds notice models to list rows. Label entries show a section heading; other entries show the
 * sender's avatar and a title, and they react to taps according to the notice's relation type.
 * Freshman applications, group applications and group invitations open a two-item agree/disagree
 * dialog, and the choice runs a background task that makes the matching organization or group
 * business call. On success each task removes the notice from the shared model list, lowers the
 * matching counter in the poll thread's shared message count, broadcasts the count-changed action
 * and refreshes the list.
 */
package cn.ixsario.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.NoticeItem;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class NotificationAdapter extends ZYAdapter {
	/** 同意 */
	private static final int AGREE = 1;
	/** 不同意 */
	private static final int DISAGREE = 0;

	public NotificationAdapter(List<BaseModel> modelList, Context context) {
		super(modelList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are recycled: a new view is inflated and its child views are cached in a ViewHolder
		// tag only when no convertView is supplied; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.notice_list_item, null);
			vh = new ViewHolder();
			vh.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
			vh.llContentModule = (LinearLayout) convertView.findViewById(R.id.ll_content_module);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every model in the list is cast to NoticeItem, so the adapter must be given only
		// NoticeItem instances or a ClassCastException follows.
		final NoticeItem notice = (NoticeItem) baseModelList.get(position);

		if (notice.isLabel()) {// 显示标签部分
			vh.tvLabel.setVisibility(View.VISIBLE);
			vh.tvLabel.setText(notice.getLabelNameResId());
			// 隐藏内容模块
			vh.llContentModule.setVisibility(View.GONE);
			// The listener must be cleared because a recycled view may still carry the tap handler
			// of a content row it showed earlier; without this a heading would open that row's
			// dialog.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {// 显示内容模块，隐藏标签
			vh.tvLabel.setVisibility(View.GONE);
			// 显示内容模块
			vh.llContentModule.setVisibility(View.VISIBLE);

			ImageHolder.setAvatar(vh.ivAvatar, notice.getSenderFace());
			// 头像点击
			vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonOperation.showUserInfo(notice.getSenderId(), notice.getSenderName(), context);
				}
			});

			vh.tvTitle.setText(notice.getTitle());

			// The notice is captured as a final local, so each listener acts on the item bound in
			// this call; the next getView on the same view replaces the listener with one for the
			// new item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The relation type picks the action: -1 (freshman application), 9 (group
					// application) and 11 (group invitation) open the agree/disagree dialog, 0
					// opens the sender's profile, and any other value does nothing. In each
					// dialog, item 0 maps to AGREE and item 1 to DISAGREE.
					switch (notice.getRelType()) {
					case -1:// 新生申请
						AlertDialog.Builder b1 = new AlertDialog.Builder(context);
						b1.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:// 同意
									processFreshman(AGREE, notice);
									break;
								case 1:// 不同意
									processFreshman(DISAGREE, notice);
									break;
								}
							}
						});
						b1.create().show();
						break;
					case 0:
						CommonOperation.showUserInfo(notice.getSenderId(), notice.getSenderName(), context);
						break;
					case 9:// 小组申请
						AlertDialog.Builder b2 = new AlertDialog.Builder(context);
						b2.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:// 同意
									processGroupApply(AGREE, notice);
									break;
								case 1:// 不同意
									processGroupApply(DISAGREE, notice);
									break;
								}
							}
						});
						b2.create().show();
						break;
					case 11:// 小组邀请
						AlertDialog.Builder b3 = new AlertDialog.Builder(context);
						b3.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:// 同意
									processGroupInvite(AGREE, notice);
									break;
								case 1:// 不同意
									processGroupInvite(DISAGREE, notice);
									break;
								}
							}
						});
						b3.create().show();
						break;
					default:
						break;
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Sends the agree or disagree answer for a freshman application, keyed by the notice's
	 * organization id and sender id; an operate value other than AGREE or DISAGREE makes no
	 * business call.
	 */
	private void processFreshman(final int operate, final NoticeItem notice) {
		new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (operate == AGREE) {// 如果是同意
					OrganizationBiz.agreeFreshman(notice.getOrgId(), notice.getSenderId());
				} else if (operate == DISAGREE) {// 如果是不同意
					OrganizationBiz.disagreeFreshman(notice.getOrgId(), notice.getSenderId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Removing the notice changes the list the adapter reads, so notifyDataSetChanged
				// must follow for the row to disappear; the broadcast lets receivers of the
				// count-changed action pick up the lowered count.
				baseModelList.remove(notice);
				MessageCountPollThread.getInstance().getNewMessageCount().reduceFreshmanCount();
				context.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
				notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Hides the waiting view shown in onPreExecute; the context must be a BaseAct or
				// this cast throws.
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}
		}.execute();
	}

	/**
	 * Same flow as processFreshman for a group join request: the group comes from getRelevancy,
	 * and the disagree call also passes the organization id. Success lowers the group-apply count.
	 */
	private void processGroupApply(final int operate, final NoticeItem notice) {
		new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (operate == AGREE) {// 如果是同意
					GroupBiz.agreeApplication(notice.getRelevancy(), notice.getSenderId());
				} else if (operate == DISAGREE) {// 如果是不同意
					GroupBiz.disagreeApplication(notice.getRelevancy(), notice.getSenderId(), notice.getOrgId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				baseModelList.remove(notice);
				MessageCountPollThread.getInstance().getNewMessageCount().reduceGroupApplyMsgCount();
				context.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
				notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}
		}.execute();
	}

	/**
	 * Same flow for a group invitation: agreeing sends the notice id with the relevancy value,
	 * while disagreeing sends only the notice id. Success lowers the group-invite count.
	 */
	private void processGroupInvite(final int operate, final NoticeItem notice) {
		new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (operate == AGREE) {// 如果是同意
					GroupBiz.agreeInvitation(notice.getId(), notice.getRelevancy());
				} else if (operate == DISAGREE) {// 如果是不同意
					GroupBiz.disagreeInvitation(notice.getId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				baseModelList.remove(notice);
				MessageCountPollThread.getInstance().getNewMessageCount().reduceGroupInviteMsgCount();
				context.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
				notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}
		}.execute();
	}

	/**
	 * Caches a row's child views so that getView skips repeated findViewById lookups on recycled
	 * rows.
	 */
	private class ViewHolder {
		TextView tvLabel;
		LinearLayout llContentModule;
		ImageView ivAvatar;
		TextView tvTitle;
	}
}
