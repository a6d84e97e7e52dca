/*
 * Binds each LikedWeibo in the list to a like_list_item row showing the liker's avatar and name,
 * the like time, and the liked weibo's text, pictures and attachment count. getView reuses row
 * views through a ViewHolder stored as the view tag, so each bind must reset any visibility or
 * listener an earlier item could have left. Clicks open user info, the weibo detail screen, a
 * type-specific detail screen, a picture viewer or an attachment download dialog.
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
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.LikedWeibo;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyDetailAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞适配器
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class LikeAdapter extends ZYAdapter {

	public LikeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A null convertView means no recycled row, so the layout is inflated and its child views
		// are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.like_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The cast expects every entry in baseModelList to be a LikedWeibo; likedWeibo and weibo
		// are final so this row's listeners capture this item.
		final LikedWeibo likedWeibo = (LikedWeibo) baseModelList.get(position);
		ImageHolder.setAvatar(vh.ivAvatar, likedWeibo.getUface());
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonOperation.showUserInfo(likedWeibo.getUid(), likedWeibo.getUname(), context);
			}
		});
		vh.tvName.setText(likedWeibo.getUname());

		final Weibo weibo = likedWeibo.getWeibo();
		// With no weibo attached, only the like time and a fixed deleted-content string are shown,
		// and all weibo-specific controls are hidden.
		if (weibo == null) {
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(likedWeibo.getCtime()));
			vh.tvWeiboContent.setText(R.string.weibo_has_deleted_by_author);
			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);
			// Clearing the row listener stops a recycled row from opening the weibo it showed
			// before.
			convertView.setOnClickListener(null);
		} else {
			// Joins the converted like time, two spaces, the from string resource and the org name
			// into one line.
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(likedWeibo.getCtime()) + "  "
					+ context.getString(R.string.from) + likedWeibo.getOrgName());

			WeiboContentUtil.setWeiboContent(weibo.getContent(), vh.tvWeiboContent);

			if (weibo.isCommonWeibo()) {
				vh.btnShowDetail.setVisibility(View.GONE);
			} else {
				vh.btnShowDetail.setVisibility(View.VISIBLE);
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(weibo);
					}
				});
			}

			// Pictures are rebuilt on every bind because a recycled row may still hold another
			// weibo's thumbnails; an empty list just hides the strip.
			if (weibo.getAttachPics().size() > 0) {
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				setAttachPicView(vh.hsAttachPicModule, weibo.getAttachPics());
			} else {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}

			if (weibo.getAttacheFiles().size() > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				// Appending "" makes the count a string, so setText shows it as text instead of
				// treating the int as a resource id.
				vh.tvAttachFileCount.setText(weibo.getAttacheFiles().size() + "");
			} else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}

			// Set on every bind, even when the count is hidden, so a recycled row always points at
			// this weibo's files.
			vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAttachFileDialog(weibo.getAttacheFiles());
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WeiboDetailAct.class);
					i.putExtra("weibo", weibo);
					ActivityUtil.startActivity((Context) context, i);
				}
			});
		}

		return convertView;
	}

	// The name array runs parallel to files, so the index the dialog reports as which maps
	// straight back to the file to download; tapping the second name downloads files.get(1).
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

	// Passes getRevelancy as the "id" extra to the screen chosen by relType; any relType outside 9
	// to 13 starts nothing.
	private void showDetail(Weibo weibo) {
		int relType = weibo.getRelType();
		int relevancy = weibo.getRevelancy();

		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		intent.putExtras(b);
		switch (relType) {
		case 9:// 本地用工信息
			intent.setClass(context, RecruitmentDetailAct.class);
			ActivityUtil.startActivity(context, intent);
			break;
		// Here the supply/demand screen also gets "from" set to the SUPPLY value, and the second
		// putExtras call carries that added key into the intent; case 11 does the same with
		// DEMAND.
		case 10:// 供应信息
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 11:// 求购信息
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 12:
			intent.setClass(context, ActivityDetailAct.class);
			ActivityUtil.startActivity(context, intent);
			break;
		case 13:
			intent.setClass(context, PolicyDetailAct.class);
			ActivityUtil.startActivity(context, intent);
			break;
		default:
			break;
		}
	}

	// Fills the module's inner LinearLayout with one ImageView per picture, after clearing earlier
	// children.
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so each later image sits 10 px from its neighbour while the
		// first, using firstImageLp, starts flush left.
		imageLp.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag keeps the picture's position, read back as the "index" extra so ImageAct
			// opens the whole pics list at the tapped image; the third thumbnail sends index 2.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity((Context) context, i);
				}
			});
			// The default drawable is set first, then setThumbImage is given the picture's
			// thumbnail URL.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	// Child views of one row, looked up once at inflation and reused on each later bind.
	private class ViewHolder {
		ImageView ivAvatar;

		TextView tvName;
		TextView tvTimeAndForm;
		TextView tvWeiboContent;
		Button btnShowDetail;

		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;
	}
}
