/*
 * Binds each Weibo in the adapter's list into a reused home_list_item row: avatar, name, time and
 * source, content, the forwarded post, thumbnails, counters and file count. Per-row data reaches
 * the shared listeners through view tags, so the listeners read the tapped post or picture list
 * back from the clicked view instead of from a list position. A negative weiboId marks a post
 * still being sent, and its actions and clicks are disabled. setGroup must be called before the
 * more-operations dialog or the detail screen is used, since both read the group id.
 */
package cn.ixsario.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.BetterHorizontalScrollView;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Group;
import cn.ixsario.model.SharedSource;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.WeiboMoreOperationUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博列表的adapter
 */
public class GroupMsgAdapter extends ZYAdapter {

	/**
	 * The group whose posts are listed; its id goes to WeiboMoreOperationUtil and to
	 * WeiboDetailAct, so it must be set before a row is tapped.
	 */
	private Group group;
	/*id标签的封装*/
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	/**
	 * View.setTag(int, Object) accepts only resource ids as keys, which is why string resource ids
	 * serve as keys here; this key holds a thumbnail's position inside its picture list.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	
	/*对象引用标签的封装*/
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	/**
	 * Stores the whole picture list on each thumbnail so attachPicListener can hand it to ImageAct
	 * along with the index.
	 */
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	
	/**
	 * Holds the row's child views, looked up once when the row is inflated, so rebinding a
	 * recycled row skips findViewById.
	 */
	public class ViewHolder{
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboContent;
		TextView tvWeiboTimeAndFrom;
		Button btnShowDetail;
		HorizontalScrollView hsAttachPicModule;
		LinearLayout llTranspondModule;
		TextView tvActionTranspond;
		TextView tvActionComment;
		TextView tvActionLike;
		TextView tvActionMore;
		TextView tvAttachFileCount;
		TextView tvTransWeiboHasDedeted;//被转微博已经被删除
	}
	
	public GroupMsgAdapter(List<BaseModel> baseModels, BaseAct context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		// A recycled convertView already carries its ViewHolder, so inflation and lookups happen
		// only for new rows; every field below is reset on each call because a recycled row still
		// shows the previous post.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.home_list_item, null);
			vh = new ViewHolder();
			
			vh.ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView)convertView.findViewById(R.id.tv_name);//作者
			vh.tvWeiboTimeAndFrom = (TextView)convertView.findViewById(R.id.tv_time_and_frome);//微博发送时间和来源
			vh.tvWeiboContent = (TextView)convertView.findViewById(R.id.tv_weibo_content);//微博内容
			vh.btnShowDetail = (Button)convertView.findViewById(R.id.btn_show_detail);//可跳转的微博
			vh.llTranspondModule = (LinearLayout)convertView.findViewById(R.id.ll_trans_weibo_module);
			vh.hsAttachPicModule = (HorizontalScrollView)convertView.findViewById(R.id.hs_attach_pic_module);
			
			vh.tvActionTranspond = (TextView) convertView.findViewById(R.id.tv_wb_action_transpond);//转
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_wb_action_comment);//评论
			vh.tvActionLike = (TextView) convertView.findViewById(R.id.tv_wb_action_like);//赞
			vh.tvActionMore = (TextView) convertView.findViewById(R.id.tv_wb_action_more);//更多操作
			
			vh.tvAttachFileCount = (TextView)convertView.findViewById(R.id.tv_attach_file_count);//附件数量
			vh.tvTransWeiboHasDedeted = (TextView)convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			
			//把ViewHolder对象存入convertView
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG,vh);
		}else{
			//取出ViewHolder对象
			vh = (ViewHolder)convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}
		

		// Each item is cast to Weibo, so the list given to the constructor must hold only Weibo
		// models.
		final Weibo weibo =(Weibo) this.baseModelList.get(position);
		int weiboId = weibo.getWeiboId();
		
		//设置头像、用户名
		if(!StringUtil.isEmpty(weibo.getUserface())){
			ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
		}else{
			// Clearing the drawable keeps a recycled row from showing the previous author's
			// avatar.
			vh.ivAvatar.setImageDrawable(null);
		}
		vh.ivAvatar.setTag(weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		// A view keeps only one click listener, so this one takes effect; it opens the author's
		// profile using the weibo captured for this row.
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
			}
		});
		vh.tvUsername.setText(weibo.getUsername());
		
		//设置时间、来源
		if(weiboId < 0){
			// Posts still being sent show the sending text and have all four actions disabled; the
			// else branch re-enables them, because a recycled row may have been disabled for an
			// earlier post.
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
			vh.tvActionComment.setEnabled(false);
			vh.tvActionLike.setEnabled(false);
			vh.tvActionMore.setEnabled(false);
			vh.tvActionTranspond.setEnabled(false);
		}else{
			vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));
			vh.tvActionComment.setEnabled(true);
			vh.tvActionLike.setEnabled(true);
			vh.tvActionMore.setEnabled(true);
			vh.tvActionTranspond.setEnabled(true);
		}

		//设置正文内容
		WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);
		// The same tag key as the row itself, so convertViewListener finds the post whether the
		// text or the rest of the row is tapped.
		vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG,weibo);//用于点击正文跳转详情
		vh.tvWeiboContent.setOnClickListener(convertViewListener);

		final SharedSource ss = weibo.getSharedSource();
		//普通微博且没有分享来源时隐藏详情按钮
		if(weibo.isCommonWeibo() && ss == null){
			vh.btnShowDetail.setVisibility(View.GONE);
		}else{
			vh.btnShowDetail.setVisibility(View.VISIBLE);
			// A non-null Sina URL takes priority and opens in WebAct; otherwise showDetail uses
			// the shared source's id and type, or the post's own related id and type when there is
			// no shared source.
			if(weibo.getSinaWeiboUrl() != null){
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,WebAct.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity)context, i);
						
					}
				});
			}else{
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//判断是否存在shareSource这个属性
						if(ss !=null){
							showDetail(ss.getSourceId(), ss.getSourceType());
						}else{
							showDetail(weibo.getRevelancy(), weibo.getRelType());
					}
					}
				});
			}
		}

		//转发的微博
		Weibo transpond = weibo.getTranspond();
		if(transpond != null){
			vh.llTranspondModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
		}else{
			vh.llTranspondModule.setVisibility(View.GONE);
		}
		
		//转发的微博已被删除
		if(weibo.isTransWbHasDel()){
			vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
		}else{
			vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
		}
		
		//设置图片
		ArrayList<AttachPic> pics = weibo.getAttachPics();
		// Own thumbnails are shown only when the post forwards nothing and the forwarded post is
		// not deleted; a forwarded post's pictures are drawn inside its module by
		// setTranspondWeibo.
		if(weibo.getTranspond() == null && !weibo.isTransWbHasDel() && pics.size() > 0 ){
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			// setAttachPicView reads the Weibo from this tag, so the tag must be set before the
			// call.
			vh.hsAttachPicModule.setTag(weibo);
			setAttachPicView(vh.hsAttachPicModule, pics);
		}else{
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		//评论
		int commentCount = weibo.getComment();
		if(commentCount >= 100){
			vh.tvActionComment.setText("　99+");
		}else{
			vh.tvActionComment.setText("　" + commentCount);
		}
		
		//转发
		int transpondCount = weibo.getTranspondCount();
		if(transpondCount >= 100){
			vh.tvActionTranspond.setText("　99+");
		}else{
			vh.tvActionTranspond.setText("　" + transpondCount);
		}
		
		//赞
		int likeCount = weibo.getLikes();
		if(likeCount >= 100){
			vh.tvActionLike.setText("　99+");
		}else{
			vh.tvActionLike.setText("　" + likeCount);
		}
		
		//附件数量
		int fileCount = weibo.getAttacheFiles().size();
		if(fileCount > 0){
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(""+fileCount);
		}else{
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		//赞状态
		vh.tvActionLike.setSelected(weibo.hasLike());
		
		
		// Tagging each action view with the post lets the one shared bottomOperationListener know
		// which post was tapped.
		vh.tvActionComment.setTag(weibo);
		vh.tvActionTranspond.setTag(weibo);
		vh.tvActionLike.setTag(weibo);
		vh.tvActionMore.setTag(weibo);
		vh.tvAttachFileCount.setTag(weibo);
		
		vh.tvActionComment.setOnClickListener(bottomOperationListener);
		vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
		vh.tvActionLike.setOnClickListener(bottomOperationListener);
		vh.tvActionMore.setOnClickListener(bottomOperationListener);
		vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
		
		//把weibo对象存入convertView，用于点击跳转详情
		convertView.setTag(CONVERT_VIEW_LISTENER_TAG,weibo);
		
		//如果是正在发送的微博则点击无效
		if(weiboId < 0){
			convertView.setOnClickListener(null);
		}else{
			convertView.setOnClickListener(convertViewListener);
		}
		
		return convertView;

	}
	
	/**
	 * 产生第二行文字
	 * @param weibo
	 * @return
	 */
	protected String genSecondLineTextViewContent(Weibo weibo){
		
		// Produces the converted timestamp, two spaces, then the source text.
		StringBuilder sb = new StringBuilder();
		sb.append(DatetimeUtil.convertDateTime(weibo.getTimestamp()));
		sb.append("  ");
		sb.append(weibo.getFromString());
		return sb.toString();
	}
	
	/**
	 * 帖子详情分享
	 * 
	 * @param id
	 * @param type
	 */
	private void showDetail(int id,int type) {

			// Maps a source type to a detail screen and passes the id under "id"; types 11 and 10
			// both open SupplyDemandDetailAct, adding "from" with the DEMAND or SUPPLY value; any
			// other type starts nothing.
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("id", id);
			switch (type) {
			case 13:
				intent.setClass(context,PolicyDetailAct.class);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			case 12:
				intent.setClass(context,ActivityDetailAct.class);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			case 11:
				intent.setClass(context, SupplyDemandDetailAct.class);
				b.putInt("from",SupplyDemand.SupplyDemandType.DEMAND.getVal());
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			case 10:
				intent.setClass(context, SupplyDemandDetailAct.class);
				b.putInt("from",SupplyDemand.SupplyDemandType.SUPPLY.getVal());
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			case 9:
				intent.setClass(context, RecruitmentDetailAct.class);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			}

	}
	

	/**
	 * 显示附件
	 * @param files
	 */
	private void showAttachFileDialog(final List<AttachFile> files){
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		// The dialog items follow the list order, so the tapped index which selects the matching
		// AttachFile to download.
		String[] fileNameArray = new String[files.size()];
		for(int i=0;i<files.size();i++){
			fileNameArray[i] = files.get(i).getName();
		}
		
		b.setItems(fileNameArray,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(false,context, files.get(which));
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}
	
	/****
	 * 构造图片
	 * @param attachPicModule
	 * @param pics
	 */
	private void setAttachPicView(View attachPicModule,ArrayList<AttachPic> pics){

		//微博对象，用于监听图片的onClick()
		Weibo weibo = (Weibo)attachPicModule.getTag();
		// The Weibo comes from the tag the caller set on attachPicModule; only a positive id makes
		// the thumbnails clickable.
		int weiboId = weibo.getWeiboId();
		
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		
		// Clearing old thumbnails first keeps a recycled row from stacking pictures from earlier
		// posts.
		llImageContainer.removeAllViews();

		// Every thumbnail is a square of ATTACH_PIC_MAX_SIZE; all but the first get a 10px left
		// margin, so the first lines up with the container edge.
		LinearLayout.LayoutParams imageLp =  new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp =  new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		
		for(int i = 0;i< pics.size();i++){
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			//tag位置索引用于点击时查看大图跳转
			imageView.setTag(ATTACH_PIC_INDEX_TAG,i);
			//tag静态数据用于查看大图跳转
			imageView.setTag(ATTACH_PIC_LISTENER_TAG,pics);
			//如果是正在发送的微博则点击无效
			if(weiboId >0){
				imageView.setOnClickListener(attachPicListener);
			}else{
				imageView.setOnClickListener(null);
			}
			
			// The placeholder stays visible until ImageHolder loads the thumbnail from its URL.
			imageView.setImageResource(R.drawable.default_attach_image);
			//图片间隔间距设置０，每个图片左间距为10px
			if(i == 0){
				llImageContainer.addView(imageView,firstImageLp);
			}else{
				llImageContainer.addView(imageView,imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());

		}
	}

	/**
	 * 设置被转的微博
	 * @param weibo 正在设置的微博
	 * @param transpond 正在设置的微博的转发源
	 * @param llTransWeibo
	 */
	private void setTranspondWeibo(final Weibo weibo,final Weibo transpond,LinearLayout llTransWeibo){
		
		//内部布局控件
		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);//原微博内容
		Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);//原微博可跳转提示
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);//附图
		final TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);//附件数量
		
		tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttachFileDialog(transpond.getAttacheFiles());
			}
		});
		
		tvContent.setText(transpond.getContent());
		WeiboContentUtil.setWeiboDetailContent(context, transpond, tvContent, true);
		// The tag holds the outer weibo, so tapping the forwarded text opens the outer post's
		// detail, not the forwarded one.
		tvContent.setTag(CONVERT_VIEW_LISTENER_TAG,weibo);
		tvContent.setOnClickListener(convertViewListener);
		
		//普通微博且没有分享来源时隐藏详情按钮
		final SharedSource ss = transpond.getSharedSource();
		if(transpond.isCommonWeibo() && ss == null){
			btnShowDetail.setVisibility(View.GONE);
		}else{
			btnShowDetail.setVisibility(View.VISIBLE);
			// The detail button follows the same rule as the outer post, but uses the forwarded
			// post's URL, shared source or related id and type.
			if(transpond.getSinaWeiboUrl() != null){
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,WebAct.class);
						i.putExtra("url", transpond.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity)context, i);
						
					}
				});
			}else{
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//判断是否存在shareSource这个属性
						if(ss !=null){
							showDetail(ss.getSourceId(), ss.getSourceType());
						}else{
							showDetail(transpond.getRevelancy(), transpond.getRelType());
						}
					}
				});
			}
		}
		
		//设置图片
		if(transpond.getAttachPics().size() > 0 ){
			hsPics.setVisibility(View.VISIBLE);
			// setAttachPicView reads the forwarded post's id from this tag to decide whether its
			// thumbnails respond to taps.
			hsPics.setTag(transpond);
			setAttachPicView(hsPics, transpond.getAttachPics());
		}else{
			hsPics.setVisibility(View.GONE);
		}
		
		//设置文件
		if(transpond.getAttacheFiles().size() > 0){
			tvAttachFileCount.setVisibility(View.VISIBLE);
			tvAttachFileCount.setText(transpond.getAttacheFiles().size()+"");
		}else{
			tvAttachFileCount.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 更改赞发布状态
	 * @param weibo 相关微博
	 */
	private void changeLikeStatus(final Weibo weibo) {

		// tag keeps the state from before the toggle: the count and flag change at once and the
		// list redraws, then the background call unlikes if the post was liked before; for example
		// 5 likes with hasLike true become 4 and false, and unlikeWeibo is sent.
		final boolean tag = weibo.hasLike();
		if(weibo.hasLike()){
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes()-1);
		}else{
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes()+1);
		}
		this.notifyDataSetChanged();
		
		new BizDataAsyncTask<Void>(){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {

				if(tag){
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				}else{
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
			}
			
		}.execute();
	}
	
	/**
	 * 底部操作栏监听器
	 */
	View.OnClickListener bottomOperationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {

			// Every view using this listener was tagged with its Weibo in getView, so the switch
			// on the view id picks the action.
			Weibo weibo = (Weibo)view.getTag();

			switch (view.getId()) {
			case R.id.tv_wb_action_transpond:
				Intent intent1 = new Intent(context,CreateWeiboAct.class);
				// Forward and comment both open CreateWeiboAct with the post under "data", but
				// with different action codes and request codes, so the hosting activity can tell
				// the two results apart.
				intent1.putExtra(AppConfig.ActionCode.ACTION_KEY,51);
				intent1.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity)context, intent1, 10);
				break;
				
			case R.id.tv_wb_action_comment:
				Intent intent2 = new Intent(context,CreateWeiboAct.class);
				intent2.putExtra(AppConfig.ActionCode.ACTION_KEY,52);
				intent2.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity)context, intent2, 11);
				break;
				
			case R.id.tv_wb_action_like:
				changeLikeStatus(weibo);
				break;
				
			case R.id.tv_wb_action_more:
				WaitingView waitingView;
				

				// The waiting view comes from the fragment when one is set; otherwise context must
				// be a BaseAct.
				if (baseFragment != null) {
					waitingView = baseFragment.getWaitView();
				} else {
					waitingView = ((BaseAct) context).getWaitingView();
				}
				
				
				WeiboMoreOperationUtil.showMoreOperationDialog(context,waitingView,weibo,
					new WeiboMoreOperationUtil.onWeiboChangedListener() {
						@Override
						public void onWeiboChanged(Weibo weibo) {
							if(weibo.isDel()){
								// A post the dialog reports as deleted is removed from the backing
								// list before the refresh, so its row disappears.
								GroupMsgAdapter.this.baseModelList.remove(weibo);
							}
							GroupMsgAdapter.this.notifyDataSetChanged();
						}
					},group.getId());
				
				break;
				
			case R.id.tv_attach_file_count:
				showAttachFileDialog(weibo.getAttacheFiles());
				break;
				
			default:
				break;
			}
			
		}
	};


	/**
	 * 帖子详情跳转
	 */
	View.OnClickListener convertViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//点击的不是正文中的可点击文字时才跳转
			if(!WeiboContentUtil.MyClickableSpan.isWordClicked){
				
				Weibo weibo = (Weibo)view.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent intent1 = new Intent(context,WeiboDetailAct.class);
				intent1.putExtra("weibo", weibo);
				intent1.putExtra("group_id", group.getId());
				ActivityUtil.startActivityForResult((Activity)context, intent1, 30);
			}
		}
	};
	
	/**
	 * 头像点击查看用户详情
	 */
	View.OnClickListener avatarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Weibo weibo = (Weibo)v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
		}
	};
	
	/**
	 * 附图跳转
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context,ImageAct.class);
			// The index and the picture list come from the two tags set on each thumbnail in
			// setAttachPicView.
			i.putExtra("index", (Integer)v.getTag(ATTACH_PIC_INDEX_TAG));//图片位置索引
			i.putParcelableArrayListExtra("pics", (ArrayList<? extends Parcelable>) v.getTag(ATTACH_PIC_LISTENER_TAG));//当前所有图片
			ActivityUtil.startActivity((Context) context, i);
		}
	};

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

}
