/*
 * Fills the rows of a comment list, where each item is a MyAppComment that pairs a comment with
 * the item it was made on. getView binds a row through a ViewHolder kept in the row's tag. Each
 * row shows the commenter, a prompt line, and either a deleted notice or the target's org name,
 * summary, thumbnail strip and file count. Tapping the row calls showDetail, which picks a detail
 * screen from the comment type. Tapping a thumbnail opens ImageAct at that picture, and tapping
 * the file count lists the files for download. Every path uses the inherited context and
 * baseModelList.
 */
package cn.ixsario.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.Activity;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.MyAppComment;
import cn.ixsario.model.Policy;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.find.ActivityAct;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyAct;
import cn.ixsario.ui.find.PolicyDetailAct;
import cn.ixsario.ui.find.RecruitmentAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends ZYAdapter {

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups; it is stored
	 * as the row's tag when the row is inflated and read back when the same row is passed in
	 * again.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTimeAndForm;
		TextView tvPromptContent;
		TextView tvWeiboContent;
		Button btnShowDetail;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;
	}

	public AppCommentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	/**
	 * Rows are recycled, so each branch sets the visibility and click listener of every view it
	 * uses; otherwise state from the item the row showed before would carry over to this item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.like_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView
					.findViewById(R.id.tv_time_and_frome);
			vh.tvPromptContent = (TextView) convertView
					.findViewById(R.id.tv_prompt_content);
			vh.tvWeiboContent = (TextView) convertView
					.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_attach_file_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every element of baseModelList must be a MyAppComment, or this cast throws
		// ClassCastException.
		final AppComment appComment = ((MyAppComment) baseModelList
				.get(position)).getAppComment();
		final AppBaseModel app = ((MyAppComment) baseModelList.get(position))
				.getAppEntity();

		// 设置头像
		ImageHolder.setAvatar(vh.ivAvatar, appComment.getUface());
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(appComment.getUId(),
						appComment.getUname(), context);
			}
		});

		vh.tvName.setText(appComment.getUname());
		// The prompt is the comment_your_something text, then the text resource mapped from the
		// comment type in Weibo.TYPE_STRING_RES_MAP, then ": " and the comment body.
		vh.tvPromptContent.setText(new StringBuilder(context
				.getString(R.string.comment_your_something)).append(
				context.getString(Weibo.TYPE_STRING_RES_MAP.get(appComment
						.getType()))).append(": ").append(
				appComment.getComment()));

		// 被删除的内容
		if (app == null || app.getOrgName() == null) {
			// No item (the server answers false for it) or a null org name marks the target as
			// deleted. Only the time is shown, and the row gets no detail click.
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(appComment
					.getCtime()));
			vh.tvWeiboContent.setText(R.string.app_info_deleted_by_author);
			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);
			// Removes any row click listener left from a live item this recycled row showed
			// before.
			convertView.setOnClickListener(null);
		} else { // 未被删除的内容
			// The time is followed by two spaces, the from label and the org name; for time T and
			// org N the text is T, two spaces, the from text, then N.
			vh.tvTimeAndForm.setText(new StringBuilder(String.valueOf(DatetimeUtil
					.convertDateTime(appComment.getCtime()))).append("  ")
					.append(context.getString(R.string.from)).append(
							app.getOrgName()));
			vh.tvWeiboContent.setText(app.getSummary());
			// The detail button is hidden in both branches, and the whole row takes the click
			// instead.
			vh.btnShowDetail.setVisibility(View.GONE);

			// 图片数量
			if (app.getAttachPics().size() > 0) {
				// The strip is rebuilt for this item on every bind; with no pictures it is hidden
				// instead.
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				setAttachPicView(vh.hsAttachPicModule, app.getAttachPics());
			} else {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}

			// 附件数量
			if (app.getAttachFiles().size() > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				// The count is shown as plain digits, so three files show 3.
				vh.tvAttachFileCount.setText(new StringBuilder().append(
						app.getAttachFiles().size()).toString());
				// The listener captures this bind's app, so a recycled row lists the files of the
				// item it shows now.
				vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAttachFileDialog(app.getAttachFiles());
					}
				});
			} else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}

			// Like the file listener, this binds the row click to the current comment's type and
			// target.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetail(appComment.getType(), app);
				}
			});
		}
		return convertView;
	}

	/**
	 * Fills a name array in the same order as files, so the index the dialog reports for a tapped
	 * name picks the matching AttachFile to pass to NetworkFileUtil.download. For example, tapping
	 * the second name downloads files.get(1). The dialog can be closed without choosing a file.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		final String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}

		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context, files.get(which));
			}
		});

		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		AlertDialog dialog = b.create();
		dialog.show();
	}

	/**
	 * Maps the comment type to a detail screen and casts app to that type's model before putting
	 * it in the extras as a Parcelable: 9 is recruitment, 10 and 11 are supply-demand, 12 is
	 * activity and 13 is policy. app must be of the matching class, or the cast throws. Any other
	 * type starts nothing.
	 */
	private void showDetail(int realType, AppBaseModel app) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (realType) {
		// 招聘
		case 9:
			intent.setClass(context, RecruitmentDetailAct.class);
			b.putParcelable(RecruitmentAct.KEY_RECRUITMENT_INSTANCE,
					(Recruitment) app);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		// 供需
		case 10:
		case 11:
			b.putParcelable(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE,
					(SupplyDemand) app);
			intent.setClass(context, SupplyDemandDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		// 活动
		case 12:
			b.putParcelable(ActivityAct.KEY_ACTIVITY_INSTANCE, (Activity) app);
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		// 政策
		case 13:
			intent.setClass(context, PolicyDetailAct.class);
			b.putParcelable(PolicyAct.KEY_POLICY_INSTANCE, (Policy) app);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		}
	}

	/**
	 * 设置图片显示模块
	 * 
	 * @param attachPicModule
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		// The container is looked up inside the given module. Its old children are removed first,
		// because a recycled row still holds the thumbnails of its previous item.
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		// 图片容器布局参数
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every image after the first gets a 10 px left gap, and the first has zero margins, so
		// the strip starts flush with the edge.
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		ImageView imageView;
		// For example, three pictures give three image views tagged 0, 1 and 2. Tapping the middle
		// one starts ImageAct with index 1 and the whole pics list.
		for (int i = 0; i < pics.size(); i++) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// 不允许抢夺焦点
			imageView.setFocusable(false);

			// 记录图片索引
			imageView.setTag(i);
			// The click reads the index from the view's tag, because the loop variable changes on
			// each pass and cannot be captured by the anonymous listener.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 新启动一个activity来查看图片
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(context, i);
				}
			});
			// 加载网络图片前首先显示缺省图片
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}

			// 加载缩略图
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}
}
