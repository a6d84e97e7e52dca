/*
 * Binds each Recruitment in the adapter's model list to a recycled list row, filling the text
 * fields, the organisation logo, an optional strip of picture thumbnails and an optional
 * attached-file counter. getView inflates the row layout only when no view is offered for reuse
 * and caches its child views in a RecruitmentViewHolder stored as the row's tag, so later calls
 * only rebind data. Every bind installs new click listeners that capture that row's recruitment
 * and position. Taps lead to the attachment download dialog, the share dialog, or the comment,
 * organisation, image or detail screens.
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
import cn.ixsario.model.Recruitment;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentAdapter extends ZYAdapter{

	/**
	 * Intent extra key that carries the row index to the comment screen.
	 */
	public static String RECRUITMENT_POSITION = "position";
	
	public RecruitmentAdapter(List<BaseModel> baseModels, BaseAct act) {
		super(baseModels, act);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A view offered for reuse already holds its holder in the tag, so findViewById runs only
		// once per inflated row.
		RecruitmentViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.recruitment_list_item, null);
			holder = new RecruitmentViewHolder();
			holder.ivOrgLogo = (ImageView)convertView.findViewById(R.id.org_logo_imageView);
			holder.tvOrgName = (TextView)convertView.findViewById(R.id.org_name_tv);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvCategoryName = (TextView)convertView.findViewById(R.id.recruitment_categoryName_value_tv);
			holder.tvDescription = (TextView)convertView.findViewById(R.id.recruitment_description_value_tv);
			holder.tvAddress = (TextView)convertView.findViewById(R.id.recruitment_address_value_tv);
			holder.tvEmail = (TextView)convertView.findViewById(R.id.recruitment_email_value_tv);
			holder.hsAttachPicModule = (HorizontalScrollView)convertView.findViewById(R.id.hs_attach_pic_module);
			holder.tvAttachFileCount = (TextView)convertView.findViewById(R.id.tv_recruitment_list_item_attach_file_count);
			holder.tvActionComment = (TextView)convertView.findViewById(R.id.tv_action_comment);
			holder.tvActionShare = (TextView)convertView.findViewById(R.id.tv_action_share);
			convertView.setTag(holder);
		}else{
			holder = (RecruitmentViewHolder)convertView.getTag();
		}
		
		// Precondition: the model at this position must be a Recruitment, otherwise the cast
		// throws ClassCastException.
		final Recruitment recruitment = (Recruitment)baseModelList.get(position);
		
		// The else branch sets the default logo explicitly because a recycled row may still show
		// the previous item's logo.
		if(!StringUtil.isEmpty(recruitment.getLogoUrl())){
			ImageHolder.setAvatar(holder.ivOrgLogo, recruitment.getLogoUrl(), R.drawable.default_org_logo);
		}else{
			holder.ivOrgLogo.setImageResource(R.drawable.default_org_logo);
		}

		holder.tvOrgName.setText(recruitment.getOrgName());
		holder.tvTime.setText(DatetimeUtil.convertDateTime(recruitment.getPublishTime()));
		holder.tvCategoryName.setText(recruitment.getJobCategoryName());
		// The description is appended after the coloured label as plain text, so any markup it
		// contains is shown as written.
		holder.tvDescription.setText(TextUtils.concat(Html.fromHtml("<font color='#313131'>"+context.getString(R.string.description)+"</font>"),
				StringUtil.trim(recruitment.getDescription())));
		holder.tvAddress.setText(recruitment.getPosition());
		holder.tvEmail.setText(recruitment.getEmail());
		
		//set attach pic area
		if(recruitment.getAttachPics().size() > 0){
			holder.hsAttachPicModule.setVisibility(View.VISIBLE);
			
			setAttachPicView(holder.hsAttachPicModule, recruitment.getAttachPics());
		}else{
			holder.hsAttachPicModule.setVisibility(View.GONE);
		}
		
		//set attach file area
		if(recruitment.getAttachFiles().size() > 0){
			holder.tvAttachFileCount.setVisibility(View.VISIBLE);
			// The counter shows the number of files as text, so three attached files display as
			// "3".
			holder.tvAttachFileCount.setText(new StringBuilder(String.valueOf(recruitment.getAttachFiles().size())).toString());
		}else{
			holder.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		if(recruitment.getCommentCount() >= 100){
			holder.tvActionComment.setText("\u3000\u3000\u3000"+recruitment.getCommentCount());
		}else{
			holder.tvActionComment.setText("\u3000\u3000\u3000"+recruitment.getCommentCount());
		}
		
		// One listener serves four views and dispatches on the tapped view's id. It is rebuilt on
		// every bind so that it captures this row's recruitment and position, not those of the
		// item the recycled view showed before.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.tv_recruitment_list_item_attach_file_count:
					//显示附件列表
					showAttachFileDialog(recruitment.getAttachFiles());
					break;

				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, recruitment);
					break;
				case R.id.tv_action_comment:
					// The comment screen receives the recruitment id, its creator and the row
					// position. It is started for a result with request code 22, and the cast
					// requires the adapter's context to be an Activity.
					Intent intent = new Intent(context, AppCommentAct.class);
					intent.putExtra("from", 1);
					intent.putExtra("where", 1);
					intent.putExtra("app_id", recruitment.getId());
					intent.putExtra("app_uid", recruitment.getCreator());
					intent.putExtra(RECRUITMENT_POSITION, position);
					ActivityUtil.startActivityForResult((Activity) context, intent, 22);
					break;
				case R.id.org_logo_imageView:
					intent = new Intent(context, OrganizationAct.class);
					intent.putExtra("ORGANIZATION_ID", recruitment.getOrgId());
					ActivityUtil.startActivity(context, intent);
					break;
				default:
					break;
				}
			}
		};
		
		// The list item's own ids select the switch branches above, so a view that is not wired
		// here never reaches them.
		holder.tvAttachFileCount.setOnClickListener(listener);
		holder.tvActionShare.setOnClickListener(listener);
		holder.tvActionComment.setOnClickListener(listener);
		holder.ivOrgLogo.setOnClickListener(listener);
		
		// A tap anywhere else on the row passes the whole recruitment as a Parcelable to the
		// detail screen, which is started for a result with request code 26.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Recruitment clickedRecruitment = recruitment;

				Bundle bundle = new Bundle();
				bundle.putParcelable(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, clickedRecruitment);
				Intent intent = new Intent(context, RecruitmentDetailAct.class);
				intent.putExtras(bundle);

				ActivityUtil.startActivityForResult((Activity) context, intent, 26);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 设置图片附件
	 * @param attachPicModule
	 * @param pics
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics){
		// The container is emptied first because a reused row keeps its old thumbnails. Without
		// removeAllViews, each bind would append another copy of the images.
		final LinearLayout llImageContainer = (LinearLayout)attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		
		llImageContainer.removeAllViews();
		
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every thumbnail after the first gets a 10-pixel left gap, and the first starts flush.
		// With three pictures the left margins are 0, 10 and 10.
		imageLp.setMargins(10, 0, 0, 0);
		
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		
		for(int i = 0; i < pics.size(); i++){
			
			final ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag stores the loop index so the click handler knows which thumbnail was tapped.
			// Tapping the third image sends index 2, together with the full list, to ImageAct.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ImageAct.class);
					intent.putExtra("index", (Integer)view.getTag());
					intent.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(context, intent);
				}
			});
			// The placeholder stays visible until setThumbImage supplies the thumbnail loaded from
			// the picture's URL.
			imageView.setImageResource(R.drawable.default_attach_image);
			if(i == 0){
				llImageContainer.addView(imageView, firstImageLp);
			}else{
				llImageContainer.addView(imageView, imageLp);
			}
			
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * 显示附件列表对话框
	 * @param files
	 */
	private void showAttachFileDialog(final List<AttachFile> files){
		// The names are copied into the array in list order, so the dialog's item index `which`
		// maps straight back to the matching AttachFile in files. That file is passed to the
		// download helper.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for(int i = 0; i < files.size(); i++){
			fileNameArray[i] = files.get(i).getName();
		}
		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which){
				
				NetworkFileUtil.download(context, (AttachFile)files.get(which));
			}
		});
		
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		
		b.create().show();
	}
	
	/**
	 * This holder caches the row's child views after the first inflation, and getView stores it in
	 * the row's tag.
	 */
	private final class RecruitmentViewHolder{
		public ImageView ivOrgLogo;
		public TextView tvOrgName;
		public TextView tvTime;
		public TextView tvCategoryName;
		public TextView tvDescription;
		public TextView tvAddress;
		public TextView tvEmail;
		public HorizontalScrollView hsAttachPicModule;
		public TextView tvAttachFileCount;
		public TextView tvActionComment;
		public TextView tvActionShare;
	}
}
