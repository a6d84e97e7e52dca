/*
 * Binds a list of Activity models to list rows: getView reuses or inflates a row, caches its child
 * views in an ActivityViewHolder stored as the row's tag, then fills in the logo, texts, formatted
 * start time, attachment picture strip and attachment count for the item at that position. Click
 * handlers are rebuilt on every bind so that they capture the current item. Attachment files are
 * offered in a chooser dialog built by showAttachFileDialog. Attachment thumbnails are laid out by
 * setAttachPicView, whose taps open an image viewer at the tapped index.
 */
package cn.ixsario.ui.find;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.Activity;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed because the SimpleDateFormat below is built without an explicit
 * Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ActivityAdapter extends ZYAdapter {

	public ActivityAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the findViewById lookups run only when a new row is inflated, and
		// later binds read the cached holder from the tag.
		ActivityViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_list_item, null);
			holder = new ActivityViewHolder();
			
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_activity_org_logo);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_activity_list_item_title);
			holder.tvOrgName = (TextView) convertView.findViewById(R.id.tv_activity_org_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_activity_list_item_content_Introduction);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_activity_list_item_time);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_activity_list_item_address);
			holder.tvMode = (TextView) convertView.findViewById(R.id.tv_activity_list_item_mMode);
			holder.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_activity_list_item_attach_pic_module);
			holder.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_activity_list_item_attach_file_count);
			holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_action_comment);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_action_share);
			
			convertView.setTag(holder);
		} else {
			holder = (ActivityViewHolder) convertView.getTag();
		}

		// The cast assumes every model in the list is an Activity; any other BaseModel here throws
		// ClassCastException.
		final Activity activity = (Activity) baseModelList.get(position);
		
		// An empty logo URL skips the image load and shows the default logo directly, so a
		// recycled row does not keep the previous item's logo.
		if (!StringUtil.isEmpty(activity.getLogoUrl())) {
			ImageHolder.setAvatar(holder.ivAvatar, activity.getLogoUrl(), R.drawable.default_org_logo);
		} else {
			holder.ivAvatar.setImageResource(R.drawable.default_org_logo);
		}
		
		//点击组织头像，跳转到组织详情页面
		holder.ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrganizationAct.class);
				intent.putExtra("ORGANIZATION_ID", activity.getOrgId());
				ActivityUtil.startActivity(context, intent);
			}
		});
		holder.tvCreateTime.setText(DatetimeUtil.convertDateTime(activity.getCtime()));
		holder.tvOrgName.setText(activity.getOrgName());
		holder.tvTitle.setText(activity.getTitle());
		// The label is wrapped in a font tag for its colour; the trimmed content is appended after
		// it as plain text.
		holder.tvContent.setText(TextUtils.concat(Html.fromHtml("<font color='#313131'>" + context.getString(R.string.content_introduction) + "</font>"), StringUtil.trim(activity.getContent())));
		
		// htime is in seconds; casting the factor to long before multiplying keeps the millisecond
		// value from overflowing int, e.g. 1500000000 * 1000L = 1500000000000.
		final int htime = activity.getHtime();
		// The pattern is formatted in the device's default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.tvTime.setText(df.format(htime * (long) 1000));
		holder.tvAddress.setText(activity.getAddress());
		holder.tvMode.setText(activity.getMode());
		// Both branches set visibility explicitly, because a recycled row may still show the strip
		// from the item it held before.
		if (activity.getAttachPics().size() > 0) {
			holder.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(holder.hsAttachPicModule, activity.getAttachPics());
		} else {
			holder.hsAttachPicModule.setVisibility(View.GONE);
		}
		// The count is shown as plain text, and the view is hidden when the item has no files, so
		// its click listener cannot fire for an empty list.
		if (activity.getAttachFiles().size() > 0) {
			holder.tvAttachFileCount.setVisibility(View.VISIBLE);
			holder.tvAttachFileCount.setText(activity.getAttachFiles().size() + "");
		} else {
			holder.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		if (activity.getCommentCount() >= 100) {
			holder.tvCommentCount.setText("　　　" + activity.getCommentCount());
		} else {
			holder.tvCommentCount.setText("　　　" + activity.getCommentCount());
		}
		
		// One listener serves three views and dispatches on the clicked view's id; it captures
		// activity and position from this bind, which is why it is recreated each time.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_activity_list_item_attach_file_count:
					showAttachFileDialog(activity.getAttachFiles());
					break;
				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, activity);
					break;
				case R.id.tv_action_comment:
					Intent i = new Intent(context, AppCommentAct.class);
					i.putExtra("from", 4);
					i.putExtra("where", 7);
					i.putExtra("app_id", activity.getId());
					i.putExtra("app_uid", activity.getCreator());
					i.putExtra(ACTIVITY_POSITION, position); // 记录被点击回复的活动的position
					// The cast requires the adapter's context to be an Activity, since the comment
					// screen is started for a result with request code 20.
					ActivityUtil.startActivityForResult((android.app.Activity) context, i, 20);
					break;
				}
			}
		};
		holder.tvCommentCount.setOnClickListener(clickListener);
		holder.tvShare.setOnClickListener(clickListener);
		holder.tvAttachFileCount.setOnClickListener(clickListener);
		
		// Tapping anywhere else on the row passes the whole Activity as a parcelable to the detail
		// screen, started for a result with request code 26.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable(ActivityAct.KEY_ACTIVITY_INSTANCE, activity);
				Intent intent = new Intent(context, ActivityDetailAct.class);
				intent.putExtras(bundle);
				ActivityUtil.startActivityForResult((android.app.Activity) context, intent, 26);
			}
		});
		return convertView;
	}

	/**
	 * Names are copied into an array in list order, so the dialog's index "which" selects the same
	 * element of files for download.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		Builder builder = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		builder.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context, files.get(which));
			}
		});
		builder.setTitle(R.string.attachfile_list);
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The attach-picture module's inner LinearLayout is rebuilt from scratch on each bind.
	 */
	private void setAttachPicView(final View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		// Clearing first is required because the row is recycled; without it, thumbnails from
		// earlier binds would pile up in the container.
		llImageContainer.removeAllViews();
		// Every image after the first gets a 10-pixel left margin, while the first gets none, so
		// only the gaps between images are spaced.
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The index is kept in the view tag because the loop variable cannot be captured by
			// the anonymous listener; on a tap it is read back and sent as "index" along with the
			// full picture list.
			imageView.setTag(i);
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					Intent intent = new Intent(context, ImageAct.class);
					intent.putExtra("index", i);
					intent.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(context, intent);
				}
			});
			// A placeholder is set before adding the view, and the thumbnail load for the URL
			// starts after the view is attached.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}
	
	/**
	 * Holds the row's child views so that binding a recycled row does not look them up again.
	 */
	public class ActivityViewHolder {
		ImageView ivAvatar;
		TextView tvCreateTime;
		TextView tvOrgName;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		TextView tvAddress;
		TextView tvMode;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;
		TextView tvCommentCount;
		TextView tvShare;
	}
	
	/**
	 * Extra key under which the clicked row's position is sent to the comment screen.
	 */
	public static String ACTIVITY_POSITION = "position";
}
