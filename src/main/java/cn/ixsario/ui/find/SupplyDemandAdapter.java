/*
 * Fills each row of a supply-or-demand list with a posting's organisation logo, name, time,
 * category, content, picture strip, file count and comment count, reusing recycled row views
 * through a view holder kept as the view's tag. Taps on a row open other screens: the organisation
 * page, a share dialog, a comment screen, the detail screen, a picture browser or a file-picking
 * dialog that starts a download. The hosting context must be an Activity, because the comment and
 * detail screens are started for a result.
 */
package cn.ixsario.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandAdapter extends ZYAdapter {

	/**
	 * Extra key that carries the row position to the comment screen; it is public and static so
	 * other classes can read the same key back.
	 */
	public static String SUPPLY_DEMAND_POSITION = "position";

	public SupplyDemandAdapter(List<BaseModel> baseModels, BaseAct baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is created only when a new row is inflated, so the findViewById lookups run
		// once per row view, not on every bind.
		SupplyDemandViewHolder sdvh = null;
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.supply_demand_list_item, null);

			sdvh = new SupplyDemandViewHolder();
			sdvh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_supply_demand_org_logo);
			sdvh.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
			sdvh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			sdvh.tvCategory = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_category);
			sdvh.tvContent = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_content_Introduction);
			sdvh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_supply_demand_list_item_attach_pic_module);
			sdvh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_attach_file_count);
			sdvh.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_action_comment);
			sdvh.tvShare = (TextView) convertView.findViewById(R.id.tv_action_share);

			convertView.setTag(sdvh);
		} else {
			sdvh = (SupplyDemandViewHolder) convertView.getTag();
		}

		// The shared list from ZYAdapter is expected to hold only SupplyDemand items at every
		// position.
		final SupplyDemand sd = (SupplyDemand) baseModelList.get(position);
		
		// Both branches set an image, so a recycled row never keeps the previous posting's logo.
		if(!StringUtil.isEmpty(sd.getLogoUrl())) {
			ImageHolder.setAvatar(sdvh.ivAvatar, sd.getLogoUrl(), R.drawable.default_org_logo);
		} else {
			sdvh.ivAvatar.setImageResource(R.drawable.default_org_logo);
		}
		
		sdvh.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.AppProcessor.showShareDialog(context, sd);
			}
		});
		
		sdvh.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrganizationAct.class);
				intent.putExtra("ORGANIZATION_ID", sd.getOrgId());
				ActivityUtil.startActivity((Context) context, intent);
			}
		});
		sdvh.tvTime.setText(DatetimeUtil.convertDateTime(sd.getPublishTime()));
		sdvh.tvOrgName.setText(sd.getOrgName());
		
		if(sd.getCategory() != null) {
			switch(sd.getCategory()) {
				case PRODUCT:
					sdvh.tvCategory.setText(convertView.getResources().getString(R.string.product));
					break;
				
				case SERVICE:
					sdvh.tvCategory.setText(convertView.getResources().getString(R.string.service));
					break;
				
				case OTHER:
					sdvh.tvCategory.setText(convertView.getResources().getString(R.string.other));
					break;

				default:
					break;
			}
		} else {
			// A null category clears the label, so a recycled row does not show an old category.
			sdvh.tvCategory.setText("");
		}

		// The label is coloured through HTML, and the trimmed content is appended after it as
		// plain text.
		sdvh.tvContent.setText(TextUtils.concat(Html.fromHtml("<font color='#313131'>" + context.getString(R.string.content_introduction) + "</font>"), StringUtil.trim(sd.getContent())));

		// getAttachPics() and getAttachFiles() must not be null; an empty list hides its view
		// instead.
		if (sd.getAttachPics().size() > 0) {
			sdvh.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(sdvh.hsAttachPicModule, sd.getAttachPics());
		} else {
			sdvh.hsAttachPicModule.setVisibility(View.GONE);
		}

		if (sd.getAttachFiles().size() > 0) {
			sdvh.tvAttachFileCount.setVisibility(View.VISIBLE);
			// The label shows only the count, for example three files give "3".
			sdvh.tvAttachFileCount.setText(new StringBuilder().append(sd.getAttachFiles().size()).toString());
		} else {
			sdvh.tvAttachFileCount.setVisibility(View.GONE);
		}

		if (sd.getCommentCount() >= 100) {
			// Three ideographic spaces are put before the number in both cases.
			sdvh.tvCommentCount.setText("\u3000\u3000\u3000" + sd.getCommentCount());
		} else {
			sdvh.tvCommentCount.setText("\u3000\u3000\u3000" + sd.getCommentCount());
		}

		// The parent is cast here, so this adapter works only inside a SupplyDemandListView; any
		// other parent throws ClassCastException.
		final SupplyDemandListView lv = (SupplyDemandListView) parent;

		sdvh.tvCommentCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AppCommentAct.class);
				// The list's own type chooses the "from" value: 2 for SUPPLY, 3 for any other
				// type.
				if (lv.getType().equals(SupplyDemand.SupplyDemandType.SUPPLY)) {
					i.putExtra("from", 2); // 供给
				} else {
					i.putExtra("from", 3); // 需求
				}
				i.putExtra("where", 3); // 供给需求评论
				i.putExtra("app_id", sd.getId()); // 供给需求id
				i.putExtra("app_uid", sd.getCreator()); // 发表者id
				i.putExtra(SUPPLY_DEMAND_POSITION, position); // 供给需求在列表中位置
				// Request code 18 is passed with the comment screen; the cast needs the context to
				// be an Activity.
				ActivityUtil.startActivityForResult((Activity) context, i, 18);
			}
		});

		sdvh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttachFileDialog(sd.getAttachFiles());
			}
		});

		// Tapping anywhere else on the row puts the whole posting in a Bundle as a Parcelable and
		// opens the detail screen with request code 26.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE, sd);
				Intent intent = new Intent(context, SupplyDemandDetailAct.class);
				intent.putExtras(bundle);
				ActivityUtil.startActivityForResult((Activity) context, intent, 26);
			}
		});

		return convertView;
	}

	/**
	 * One holder is kept per inflated row as its tag, caching the child views that getView fills.
	 */
	public class SupplyDemandViewHolder {
		ImageView ivAvatar;
		TextView tvOrgName;
		TextView tvTime;
		TextView tvCategory;
		TextView tvContent;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;
		TextView tvCommentCount;
		TextView tvShare;
	}

	/**
	 * File names are put in the array in list order, so the index the dialog returns points back
	 * at the same AttachFile to download.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}

		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context, files.get(which));
			}
		});

		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * The picture strip is rebuilt on every bind: the container is emptied first because a
	 * recycled row still holds the previous posting's thumbnails.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);
		// Only the first image has no left margin, so a row with three pictures gets left margins
		// of 0, 10 and 10 pixels.
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);

			/* 跳转到图片浏览界面 */
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					// The whole list is sent with the index, so the browser can open at the tapped
					// picture and move between the others.
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity((Context) context, i);
				}
			});

			// A placeholder is shown first, and then setThumbImage is given the thumbnail URL for
			// the same view.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}
}
