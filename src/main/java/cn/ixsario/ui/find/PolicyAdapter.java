/*
 * Binds each Policy in the adapter's list to a reusable row view and wires the row's taps. getView
 * either inflates a row and caches its child views in a holder stored as the view's tag, or reuses
 * the holder from a recycled view. It then fills the text fields, shows or hides the picture strip
 * and the file count, and attaches click handlers. Those handlers open the organization page, the
 * comment page, the share dialog, a list of attached files to download, or the detail page.
 * setAttachPicView and showAttachFileDialog are helpers called only from getView and its listener.
 */
package cn.ixsario.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Policy;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class PolicyAdapter extends ZYAdapter
{

    /**
     * Caches the row's child views so a recycled row skips repeated findViewById lookups; one
     * instance lives in each row's tag.
     */
    private final class PolicyViewHolder
	{
		public ImageView ivOrgLogo;		
		public TextView tvOrgName;
		public TextView tvTime;
		public TextView tvTitle;
		public TextView tvDescription;
		public TextView tvContact;
		public HorizontalScrollView hsAttachPicModule;
		public TextView tvAttachFileCount;
		public TextView tvActionComment;
		public TextView tvActionShare;
	}
    
    /**
     * Extra key under which the tapped row's position is sent to the comment page, so its result
     * can be matched back to a row.
     */
    public static String POLICY_POSITION = "position";

    public PolicyAdapter(List<BaseModel> baseModels,
	    BaseAct baseAct) {
	super(baseModels, baseAct);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

	    PolicyViewHolder viewHolder;
		// Only freshly inflated rows get a holder, so the else branch relies on every recycled
		// view having had its tag set here.
		if (convertView == null)
		{
		    convertView = View.inflate(context, R.layout.policy_list_item, null);
		    viewHolder = new PolicyViewHolder();
		    viewHolder.ivOrgLogo = (ImageView) convertView.findViewById(R.id.policy_logo_imageView);
		    viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		    viewHolder.tvOrgName = (TextView) convertView.findViewById(R.id.policy_name_tv);
		    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.policy_topic_value_tv);
		    viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.policy_description_value_tv);
		    viewHolder.tvContact = (TextView) convertView.findViewById(R.id.policy_telephone_value_tv);
		    viewHolder.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
		    viewHolder.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_policy_list_item_attach_file_count);
		    viewHolder.tvActionComment = (TextView) convertView.findViewById(R.id.tv_action_comment);
		    viewHolder.tvActionShare = (TextView) convertView.findViewById(R.id.tv_action_share);
		    
		    convertView.setTag(viewHolder);
		}
		else
		{
		    viewHolder = (PolicyViewHolder) convertView.getTag();
		}

		// The cast assumes every item in the list is a Policy; any other BaseModel subtype would
		// throw ClassCastException.
		final Policy policy = (Policy) baseModelList.get(position);
		
		// 填充数据
		if (!StringUtil.isEmpty(policy.getLogoUrl())) {
			ImageHolder.setAvatar(viewHolder.ivOrgLogo, policy.getLogoUrl(), R.drawable.default_org_logo);
		} else {
			viewHolder.ivOrgLogo.setImageResource(R.drawable.default_org_logo);
		}
		viewHolder.tvOrgName.setText(policy.getOrgName());
		
		viewHolder.tvTime.setText(DatetimeUtil.convertDateTime(policy.getCtime()));
		viewHolder.tvTitle.setText(policy.getTitle());
		// The label is coloured through an HTML font tag and joined with the trimmed content as
		// one styled CharSequence.
		viewHolder.tvDescription.setText(TextUtils.concat(Html.fromHtml("<font color='#313131'>"+ context.getString(R.string.policy_description)+"</font>"), StringUtil.trim(policy.getContent())));
		viewHolder.tvContact.setText(policy.getContact());
		// Visibility is set in both branches because recycled rows keep whatever state the last
		// item left behind.
		if (policy.getAttachPics().size() > 0) {
			viewHolder.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(viewHolder.hsAttachPicModule, policy.getAttachPics());
		} else {
			viewHolder.hsAttachPicModule.setVisibility(View.GONE);
		}
		
		if (policy.getAttachFiles().size() > 0) {
			viewHolder.tvAttachFileCount.setVisibility(View.VISIBLE);
			// Appending "" makes this a String; an int would go to setText(int) and be read as a
			// string resource id.
			viewHolder.tvAttachFileCount.setText(policy.getAttachFiles().size() + "");
		} else {
			viewHolder.tvAttachFileCount.setVisibility(View.GONE);
		}		
		if (policy.getCommentCount() >= 100) {
			viewHolder.tvActionComment.setText("　　　" + policy.getCommentCount());
		} else {
			viewHolder.tvActionComment.setText("　　　" + policy.getCommentCount());
		}
		
		// 监听事件
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i;
				switch (v.getId()) {
				case R.id.tv_policy_list_item_attach_file_count:
					showAttachFileDialog(policy.getAttachFiles());
					break;
				case R.id.policy_logo_imageView:
					i = new Intent(context, OrganizationAct.class);
					i.putExtra("ORGANIZATION_ID", policy.getOrgId());
					ActivityUtil.startActivity(context, i);
					break;
				
				case R.id.tv_action_comment:
					// 启动评论页面
				    Intent intent = new Intent(context,
							AppCommentAct.class);
					intent.putExtra("from", 5);
					intent.putExtra("where", 5);
					// 当前政策id
					intent.putExtra("app_id", policy.getId());
					intent.putExtra("app_uid", policy.getCreator());
					intent.putExtra(POLICY_POSITION, position);

					// Request code 24 brings the result back to the hosting Activity; the cast
					// fails if context is not an Activity.
					ActivityUtil.startActivityForResult((Activity) context, intent, 24);
					break; 
				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, policy);
					break;
				default:
					break;
				}
			}
		};
		
		// One listener serves all these views, and its switch picks the action from the clicked
		// view's id.
		viewHolder.ivOrgLogo.setOnClickListener(onClickListener);
		viewHolder.tvActionComment.setOnClickListener(onClickListener);
		viewHolder.tvActionShare.setOnClickListener(onClickListener);
		viewHolder.tvAttachFileCount.setOnClickListener(onClickListener);
		viewHolder.tvActionComment.setOnClickListener(onClickListener);
		
		// A tap anywhere else on the row sends the whole Policy as a Parcelable to the detail
		// page, with request code 26 for the result.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
			    bundle.putParcelable(PolicyAct.KEY_POLICY_INSTANCE, policy);

				Intent intent = new Intent(context,
						PolicyDetailAct.class);
				intent.putExtras(bundle);

				ActivityUtil.startActivityForResult((Activity) context, intent, 26);
			}
		});

		return convertView;
    }


	/**
	 * Rebuilds the thumbnail strip on every bind, and clears old children first so that a recycled
	 * row does not also show the previous item's pictures.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: with three pictures the left margins come out 0, 10 and 10, so
		// only the gaps between thumbnails are spaced.
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag holds the picture's index, which the click handler reads back so ImageAct
			// opens at that picture within the full list.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics",
							pics);
					ActivityUtil.startActivity(context, i);
				}

			});

			// The placeholder drawable goes on first, and then ImageHolder is given the thumbnail
			// URL for this picture.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}
    
	private void showAttachFileDialog(final List<AttachFile> files) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Names are copied in list order, so the dialog's which index maps straight back to the
		// file to download.
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}

		builder.setItems(fileNameArray,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkFileUtil.download(context,
								files.get(which));
					}
				});
		builder.setTitle(R.string.attachfile_list);
		builder.setCancelable(true);
		builder.create().show();
	}
}
