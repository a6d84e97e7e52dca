/*
 * Shows one activity's details with its pictures, files and a paged comment list, and lets the
 * user comment, reply to or delete comments. onCreate takes the activity either as a parcelled
 * instance or as an id; an id triggers retrieveActivityById, which fetches the activity plus a
 * first comment page before init fills the views. Comment views in llCommentContainer and entries
 * in commentList are kept in the same order, so a list index also locates the matching child view.
 * The three background tasks are held in fields so onPreFinish and onDestroy can cancel them.
 */
package cn.ixsario.ui.find;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Activity;
import cn.ixsario.model.ActivityInfo;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
@SuppressLint("SimpleDateFormat")
public class ActivityDetailAct extends BaseReceiverAct implements OnClickListener {
	/**
	 * Data behind every view; set from the intent extras or from the fetch in
	 * retrieveActivityById, and read by init and all comment actions.
	 */
	private Activity activity;
	private ImageView ivAvatar;
	private TextView tvCreaterName;
	private TextView tvTimeAndFrom;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvCommentCount;
	private TextView tvShare;
	private TextView tvComment;
	private LinearLayout llAttachFileModule;
	private LinearLayout llCommentContainer;
	private LinearLayout llLoadMoreCommentContorler;
	private ProgressBar pbLoadMore;
	private TextView tvLoadMorePrompt;
	private Button btnBack;
	private WaitingView waitingView;
	private HorizontalScrollView hsAttachPicModule;
	private BizDataAsyncTask<ActivityInfo> activityTask;
	private BizDataAsyncTask<AppCommentInfo> commentTask;
	private BizDataAsyncTask<Void> deleteTask;
	/**
	 * Loaded comments, in the same order as their views at the front of llCommentContainer; the
	 * last entry's id is the cursor for the next page.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	/**
	 * Stays -1 when a parcelled instance was passed; any other value means the activity must be
	 * fetched and no result is returned to the caller.
	 */
	private int activityId = -1;
	private TextView tvTime;
	private TextView tvAddress;
	private TextView tvMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail);
		Bundle bundle = getIntent().getExtras();
		// A passed instance wins over an id, so with both present nothing is fetched and
		// activityId stays -1.
		if (bundle.containsKey(ActivityAct.KEY_ACTIVITY_INSTANCE)) {
			this.activity = bundle.getParcelable(ActivityAct.KEY_ACTIVITY_INSTANCE);
		} else if (bundle.containsKey("id")) {
			this.activityId = bundle.getInt("id");
		}
		findViewById();
		setOnClickListener();
		// Views and listeners are bound first because both paths end in init, which writes to the
		// views.
		if (this.activityId != -1) {
			retrieveActivityById();
		} else {
			init();
		}
	}

	private void retrieveActivityById() {
		this.activityTask = new BizDataAsyncTask<ActivityInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ActivityDetailAct.this.waitingView.show();
			}

			@Override
			protected ActivityInfo doExecute() throws ZYException, BizFailure {
				return SquareBiz.retrieveActivityInfo(activityId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(ActivityInfo result) {
				// A successful call with no data means the activity no longer exists, so the user
				// is told and the screen closes instead of rendering.
				if (result == null) {
					App.Logger.t(ActivityDetailAct.this, R.string.data_has_been_deleted);
					ActivityDetailAct.this.finishWithAnim();
				} else {
					ActivityDetailAct.this.activity = result.getActivity();
					// The first comment page is added before init; if the count is non-zero,
					// init's retrieveComments then starts after the last of these comments rather
					// than reloading them.
					ActivityDetailAct.this.setCommentView(result.getActivityComment());
					init();
				}
			}
		};
		this.activityTask.execute();
	}

	public void findViewById() {
		this.waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		this.btnBack = (Button) findViewById(R.id.btn_activity_detail_back);
		this.ivAvatar = (ImageView) findViewById(R.id.iv_activity_detail_avatar);
		this.tvCreaterName = (TextView) findViewById(R.id.tv_activity_detail_creater_name);
		this.tvTimeAndFrom = (TextView) findViewById(R.id.tv_activity_detail_time_and_from);
		this.tvTitle = (TextView) findViewById(R.id.tv_activity_detail_titles);
		this.tvContent = (TextView) findViewById(R.id.tv_activity_detail_content);
		this.tvTime = (TextView) findViewById(R.id.tv_activity_detail_time);
		this.tvAddress = (TextView) findViewById(R.id.tv_activity_detail_address);
		this.tvMode = (TextView) findViewById(R.id.tv_activity_detail_mode);
		this.hsAttachPicModule = (HorizontalScrollView) findViewById(R.id.hs_activity_detail_attach_pic_module);
		this.llAttachFileModule = (LinearLayout) findViewById(R.id.ll_activity_detail_attach_file_module);
		this.llCommentContainer = (LinearLayout) findViewById(R.id.ll_activity_detail_comment_container);
		this.llLoadMoreCommentContorler = (LinearLayout) findViewById(R.id.ll_activity_detail_load_more_comment_contorler);
		this.pbLoadMore = (ProgressBar) findViewById(R.id.pb_activity_detail_loading_more);
		this.tvLoadMorePrompt = (TextView) findViewById(R.id.tv_activity_detail_load_more_prompt);
		this.tvCommentCount = (TextView) findViewById(R.id.tv_activity_detail_comment_count);
		this.tvShare = (TextView) findViewById(R.id.tv_share);
		this.tvComment = (TextView) findViewById(R.id.tv_comment);
	}

	public void setOnClickListener() {
		this.btnBack.setOnClickListener(this);
		this.llLoadMoreCommentContorler.setOnClickListener(this);
		this.tvShare.setOnClickListener(this);
		this.tvComment.setOnClickListener(this);
		this.ivAvatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_detail_back:
			this.finishWithAnim();
			break;
		case R.id.ll_activity_detail_load_more_comment_contorler:
			// The progress bar is visible from onPreExecute to onPostExecute of the comment task,
			// so this skips taps while a page is loading and avoids fetching the same cursor
			// twice.
			if (this.pbLoadMore.getVisibility() != View.VISIBLE) {
				retrieveComments();
			}
			break;
		case R.id.iv_activity_detail_avatar:
			// Avatar, share and comment taps do nothing until the activity has been loaded.
			if (this.activity == null)
				break;
			Intent i = new Intent(ActivityDetailAct.this, OrganizationAct.class);
			i.putExtra("ORGANIZATION_ID", activity.getOrgId());
			ActivityUtil.startActivity(ActivityDetailAct.this, i);
			break;
		case R.id.tv_share:
			if (this.activity == null)
				break;
			CommonOperation.AppProcessor.showShareDialog(this, this.activity);
			break;
		case R.id.tv_comment:
			if (this.activity == null)
				break;
			comment();
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		if (this.activityTask != null)
			this.activityTask.cancel(true);
		if (this.commentTask != null)
			this.commentTask.cancel(true);
		if (this.deleteTask != null)
			this.deleteTask.cancel(true);
		// Only a caller that passed a parcelled instance gets it back, carrying comment counts
		// changed on this screen.
		if (this.activityId == -1) {
			Intent intent = new Intent();
			intent.putExtra(ActivityAct.KEY_ACTIVITY_INSTANCE, this.activity);
			this.setResult(RESULT_OK, intent);
		}
	}

	public void init() {
		// Without a logo URL the avatar keeps whatever the layout sets.
		if (!StringUtil.isEmpty(this.activity.getLogoUrl())) {
			ImageHolder.setAvatar(this.ivAvatar, this.activity.getLogoUrl(), R.drawable.default_org_logo);
		}
		this.tvCreaterName.setText(this.activity.getOrgName());
		this.tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(this.activity.getCtime()));
		this.tvContent.setText(this.activity.getContent());
		this.tvTitle.setText(this.activity.getTitle());
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int htime = this.activity.getHtime();
		// htime is in seconds; multiplying by 1000L makes the product a long, since for example
		// 1,700,000,000 × 1000 would overflow an int (max 2,147,483,647).
		this.tvTime.setText(df.format(htime * 1000L));
		this.tvAddress.setText(this.activity.getAddress());
		this.tvMode.setText(this.activity.getMode());
		if (this.activity.getAttachPics().size() > 0) {
			this.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(this.hsAttachPicModule, this.activity.getAttachPics());
		} else {
			this.hsAttachPicModule.setVisibility(View.GONE);
		}
		if (this.activity.getAttachFiles().size() > 0) {
			this.llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(this.llAttachFileModule, this.activity.getAttachFiles());
		} else {
			this.llAttachFileModule.setVisibility(View.GONE);
		}
		// With no comments the container is hidden and no fetch is started; onActivityResult shows
		// it again when the first comment arrives.
		if (this.activity.getCommentCount() == 0) {
			this.tvCommentCount.setText(R.string.no_comment_current);
			this.llCommentContainer.setVisibility(View.GONE);
		} else {
			this.llCommentContainer.setVisibility(View.VISIBLE);
			this.tvCommentCount.setText(getString(R.string.comment) + " " + this.activity.getCommentCount());
			retrieveComments();
		}
	}

	/**
	 * Rebuilds the picture strip: old images are removed, then one thumbnail per picture is added,
	 * each tagged with its index so a tap opens ImageAct at that picture within the full list.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Images after the first get a 10-pixel left gap; the first sits flush, so three pictures
		// give gaps only before the second and third.
		imageLp.setMargins(10, 0, 0, 0);// left, top, right, bottom
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);// left, top, right, bottom
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(Integer.valueOf(i));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ActivityDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(ActivityDetailAct.this, i);
				}
			});
			// A placeholder is shown until setThumbImage supplies the thumbnail.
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
	 * Adds one tappable file name per attachment, each downloading its own file; existing children
	 * of the module are not cleared first.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NetworkFileUtil.download(ActivityDetailAct.this, attachFile);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * 将加载到的评论添加到评论列表末尾（最后一个子视图之前）
	 */
	private void setCommentView(AppCommentInfo comments) {
		for (BaseModel comment : comments.getComments()) {
			// Inserting at childCount - 1 keeps the last child in place at the end; with two
			// comments already shown plus that child, the next comment goes in at index 2.
			this.llCommentContainer.addView(genOneCommentView((AppComment) comment), this.llCommentContainer.getChildCount() - 1);
		}
		// Appended after the views so commentList and the container's leading children stay in
		// step.
		this.commentList.addAll(comments.getComments());
	}

	/**
	 * 生成单条评论视图
	 */
	private View genOneCommentView(final AppComment comment) {

		// Each comment view gets three tap targets: the reply icon replies, the avatar opens the
		// commenter's profile, and the rest of the row goes to clickCommentItem.
		View commentView = View.inflate(this, R.layout.comment_list_item, null);

		ImageView ivAvatar = (ImageView) commentView.findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, comment.getUface());

		TextView tvName = (TextView) commentView.findViewById(R.id.tv_name);
		tvName.setText(comment.getUname());

		TextView tvCommentContent = (TextView) commentView.findViewById(R.id.tv_comment_content);
		tvCommentContent.setText(comment.getComment());

		TextView tvTime = (TextView) commentView.findViewById(R.id.tv_time);
		tvTime.setText(DatetimeUtil.convertDateTime(comment.getCtime()));
		ImageView ivReplyComment = (ImageView) commentView.findViewById(R.id.iv_reply_comment);
		ivReplyComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replyComment(comment);
			}
		});
		ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(comment.getUId(), comment.getUname(), ActivityDetailAct.this);
			}
		});
		commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCommentItem(comment);
			}
		});
		return commentView;
	}

	/**
	 * Fetches the next page of up to 4 comments and appends it; an empty or null page only shows a
	 * no-more-comments message.
	 */
	private void retrieveComments() {
		this.commentTask = new BizDataAsyncTask<AppCommentInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ActivityDetailAct.this.setLoadMoreViewToLoading();
			}

			@Override
			protected AppCommentInfo doExecute() throws ZYException, BizFailure {
				// Paging is keyset-based: the first page uses cursor 0, later pages pass the id of
				// the last loaded comment.
				if (ActivityDetailAct.this.commentList.size() == 0)
					return SquareBiz.retrieveComment(ActivityDetailAct.this.activity.getId(), 4, 0);
				return SquareBiz.retrieveComment(ActivityDetailAct.this.activity.getId(), 4, ((AppComment) ActivityDetailAct.this.commentList.get(ActivityDetailAct.this.commentList.size() - 1)).getId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				ActivityDetailAct.this.setLoadMoreViewToIdle();
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo result) {
				if (result == null || result.getComments().size() == 0) {
					App.Logger.t(ActivityDetailAct.this, R.string.no_more_comments);
				} else {
					ActivityDetailAct.this.setCommentView(result);
				}
			}
		};
		this.commentTask.execute();
	}

	private void setLoadMoreViewToLoading() {
		this.pbLoadMore.setVisibility(View.VISIBLE);
		this.tvLoadMorePrompt.setVisibility(View.GONE);
	}

	private void setLoadMoreViewToIdle() {
		this.pbLoadMore.setVisibility(View.GONE);
		this.tvLoadMorePrompt.setVisibility(View.VISIBLE);
	}

	private void clickCommentItem(final AppComment comment) {
		App.Logger.e("uid and cid", comment.getUId() + " " + App.getCurrentUser().getId());
		// The current user gets a reply-or-delete menu on their own comments; any other comment
		// goes straight to reply.
		if (comment.getUId() == App.getCurrentUser().getId()) {
			showCommentOperationDialog(comment);
		} else {
			replyComment(comment);
		}
	}

	/**
	 * Opens the comment editor aimed at one comment (toid and its author); the result comes back
	 * to onActivityResult under request code 21.
	 */
	private void replyComment(final AppComment comment) {
		Intent intent = new Intent(ActivityDetailAct.this, AppCommentAct.class);
		intent.putExtra("from", 4);
		intent.putExtra("where", 8);
		intent.putExtra("app_id", this.activity.getId());
		intent.putExtra("app_uid", comment.getUId());
		intent.putExtra("user_name", comment.getUname());
		intent.putExtra("toid", comment.getId());
		ActivityUtil.startActivityForResult(ActivityDetailAct.this, intent, 21);
	}

	/**
	 * Same editor as replyComment, but addressed to the activity's creator with no target comment.
	 */
	private void comment() {
		Intent intent = new Intent(ActivityDetailAct.this, AppCommentAct.class);
		intent.putExtra("from", 4);
		intent.putExtra("where", 8);
		intent.putExtra("app_id", activity.getId());
		intent.putExtra("app_uid", activity.getCreator());
		ActivityUtil.startActivityForResult(ActivityDetailAct.this, intent, 21);
	}

	private void deleteComment(final AppComment comment) {
		this.deleteTask = new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ActivityDetailAct.this.waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				ActivityDetailAct.this.waitingView.hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SquareBiz.deleteComment(comment.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The index in commentList doubles as the child index in llCommentContainer, which
				// holds while comment views fill the container's leading positions in list order;
				// the view must be removed before the list entry, since the lookup needs it.
				ActivityDetailAct.this.llCommentContainer.removeViewAt(ActivityDetailAct.this.commentList.indexOf(comment));
				ActivityDetailAct.this.commentList.remove(comment);
				updateCommentCount();
			}

		};
		this.deleteTask.execute();
	}

	/**
	 * Menu item 0 replies and item 1 deletes; other positions in the comment_operation array do
	 * nothing.
	 */
	private void showCommentOperationDialog(final AppComment comment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					replyComment(comment);
					break;
				case 1:
					deleteComment(comment);
					break;
				}
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 21:
			// Result code 40 carries the new comment; any other result leaves the screen
			// unchanged.
			if (resultCode == 40) {
				AppComment changedComment = data.getParcelableExtra("comment_info");
				// New comments go to the top, at index 0 of both the container and commentList, so
				// the two stay aligned for later deletions.
				this.llCommentContainer.addView(genOneCommentView(changedComment), 0);
				// An empty list here means the container may still be hidden from init's
				// zero-count branch.
				if (this.commentList.size() == 0) {
					this.llCommentContainer.setVisibility(View.VISIBLE);
				}
				this.commentList.add(0, changedComment);
				// The count is stored on the activity as well, so the instance returned in
				// onPreFinish reflects it.
				int commentCount = this.activity.getCommentCount() + 1;
				this.activity.setCommentCount(commentCount);
				this.tvCommentCount.setText(getString(R.string.comment) + " " + commentCount);
			}
			break;
		}
	}

	/**
	 * 更新评论数目
	 */
	private void updateCommentCount() {
		// One less after a deletion. The activity object handed back in onPreFinish carries this value.
		int commentCount = this.activity.getCommentCount() - 1;
		this.activity.setCommentCount(commentCount);
		this.tvCommentCount.setText(getString(R.string.comment) + " " + commentCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled again here as well as in onPreFinish, covering destruction without that step.
		if (this.activityTask != null)
			this.activityTask.cancel(true);
		if (this.commentTask != null)
			this.commentTask.cancel(true);
		if (this.deleteTask != null)
			this.deleteTask.cancel(true);
	}

}
