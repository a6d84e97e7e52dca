/*
 * Shows one supply or demand post with its attachments and a paged comment list, and lets the user
 * share it, comment, reply, delete their own comments and open the publishing organization. The
 * activity is started either with a parcelled SupplyDemand, which is shown at once, or with an
 * "id" and "from" pair, in which case the post is fetched first and init runs only once it
 * arrives. commentList and the comment views in llCommentContainer are kept in the same order,
 * because deletion finds a view by the comment's position in the list. Comment and reply screens
 * are started with request code 19, and their result adds the new comment at the top.
 */
package cn.ixsario.ui.find;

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
import android.widget.LinearLayout.LayoutParams;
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
import cn.ixsario.api.biz.SupplyDemandBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.SupplyDemand.SupplyDemandType;
import cn.ixsario.model.SupplyDemandInfo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandDetailAct extends BaseReceiverAct implements
		OnClickListener {
	private Button btnBack;
	private TextView tvTitle;
	private ImageView ivAvatar;
	private TextView tvCreaterName;
	private TextView tvTimeAndFrome;

	private TextView tvShare;
	private TextView tvComment;

	private TextView tvCategory;
	private TextView tvContent;

	private HorizontalScrollView hsAttachPicModule;

	private LinearLayout llAttachFileModule;

	private LinearLayout llCommentContainer;
	private LinearLayout llLoadMoreCommentContorler;
	private ProgressBar pbLoadMore;
	private TextView tvLoadMorePrompt;
	private TextView tvCommentCount;

	/**
	 * Comments currently shown, in the same order as their views in llCommentContainer; the last
	 * element's id is the cursor for fetching the next page.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();

	private SupplyDemand supplyDemand;

	private WaitingView waitingView;

	private BizDataAsyncTask<SupplyDemandInfo> sdTask;
	private BizDataAsyncTask<AppCommentInfo> commentTask;
	private BizDataAsyncTask<Void> deleteTask;
	/**
	 * Stays -1 when a parcelled post was passed in; otherwise it holds the id to fetch. It also
	 * decides whether onPreFinish hands the post back to the caller.
	 */
	private int supplyDemandId = -1;

	// 2 for supply, 3 for demand
	private int appType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.supply_demand_detail);

		this.findViewById();
		this.setOnClickListener();

		Bundle bundle = this.getIntent().getExtras();
		// A parcelled post sets appType from its own type, while the id path compares the "from"
		// extra with SUPPLY's value; any other value is treated as a demand (appType 3).
		if (bundle.containsKey(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE)) {
			supplyDemand = bundle
					.getParcelable(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE);
			if (supplyDemand.getType() == SupplyDemandType.SUPPLY) {
				this.appType = 2;
				this.tvTitle.setText(this.getResources().getString(
						R.string.supply_detail));
			} else {
				this.appType = 3;
				this.tvTitle.setText(this.getResources().getString(
						R.string.demand_detail));
			}
		} else if (bundle.containsKey("id")) {
			int from = bundle.getInt("from");
			if (from == SupplyDemandType.SUPPLY.getVal()) {
				this.appType = 2;
				this.tvTitle.setText(this.getResources().getString(
						R.string.supply_detail));
			} else {
				this.appType = 3;
				this.tvTitle.setText(this.getResources().getString(
						R.string.demand_detail));
			}
			supplyDemandId = bundle.getInt("id");
		}

		// On the id path supplyDemand is still null here, so init must wait until the fetch
		// succeeds.
		if (this.supplyDemandId != -1) {
			this.retrieveSupplyDemandById();
		} else {
			this.init();
		}
	}

	/**
	 * Fetches the post by id and appType while the waiting view is shown. A null result means the
	 * post no longer exists, so a toast is shown and the activity closes. Otherwise the first page
	 * of comments returned with the post is added before init runs.
	 */
	private void retrieveSupplyDemandById() {
		sdTask = new BizDataAsyncTask<SupplyDemandInfo>() {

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
			protected SupplyDemandInfo doExecute() throws ZYException,
					BizFailure {
				return SupplyDemandBiz.retrieveSupplyDemandInfo(
						supplyDemandId, appType);
			}

			@Override
			protected void onExecuteSucceeded(SupplyDemandInfo result) {
				if (result == null) {
					App.Logger.t(SupplyDemandDetailAct.this,
							R.string.data_has_been_deleted);
					SupplyDemandDetailAct.this.finishWithAnim();
				} else {
					supplyDemand = result.getSupplyDemand();
					// These comments are added before init, so the retrieveComments call inside
					// init finds commentList non-empty and asks for the page after the last of
					// them rather than reloading from 0.
					setCommentView(result.getAppComment());
					init();
				}
			}
		};
		sdTask.execute();
	}

	/**
	 * Binds every view field; it must run before setOnClickListener and before any method that
	 * touches these fields.
	 */
	public void findViewById() {
		waitingView = (WaitingView) this
				.findViewById(WaitingView.WAITING_VIEW_ID);

		btnBack = (Button) this
				.findViewById(R.id.btn_supply_demand_detail_back);
		tvTitle = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_title);
		ivAvatar = (ImageView) this
				.findViewById(R.id.iv_supply_demand_detail_avatar);
		tvCreaterName = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_creater_name);
		tvTimeAndFrome = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_time_and_from);

		tvCategory = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_category);
		tvContent = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_content);

		hsAttachPicModule = (HorizontalScrollView) this
				.findViewById(R.id.hs_supply_demand_detail_attach_pic_module);

		llAttachFileModule = (LinearLayout) this
				.findViewById(R.id.ll_supply_demand_detail_attach_file_module);

		llCommentContainer = (LinearLayout) this
				.findViewById(R.id.ll_supply_demand_detail_comment_container);

		llLoadMoreCommentContorler = (LinearLayout) this
				.findViewById(R.id.ll_supply_demand_detail_load_more_comment_contorler);
		pbLoadMore = (ProgressBar) this
				.findViewById(R.id.pb_supply_demand_detail_loading_more);
		tvLoadMorePrompt = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_load_more_prompt);
		tvCommentCount = (TextView) this
				.findViewById(R.id.tv_supply_demand_detail_comment_count);

		tvShare = (TextView) this.findViewById(R.id.tv_share);
		tvComment = (TextView) this.findViewById(R.id.tv_comment);
	}

	public void setOnClickListener() {
		this.btnBack.setOnClickListener(this);
		this.llLoadMoreCommentContorler.setOnClickListener(this);

		this.tvShare.setOnClickListener(this);
		this.tvComment.setOnClickListener(this);
		this.ivAvatar.setOnClickListener(this);
	}

	/**
	 * Share, comment and avatar clicks are ignored until supplyDemand is set, which on the id path
	 * happens only after the fetch succeeds.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share: {
			if (supplyDemand == null)
				break;
			CommonOperation.AppProcessor.showShareDialog(
					SupplyDemandDetailAct.this, supplyDemand);
		}
			break;

		case R.id.tv_comment: {
			if (supplyDemand == null)
				break;
			this.comment();
		}
			break;
		case R.id.btn_supply_demand_detail_back: {
			this.finishWithAnim();
		}
			break;

		case R.id.ll_supply_demand_detail_load_more_comment_contorler: {
			// The progress bar is visible only while a comment page is loading, so this check
			// stops a second click from starting an overlapping request.
			if (this.pbLoadMore.getVisibility() != View.VISIBLE)
				this.retrieveComments();
		}
			break;

		case R.id.iv_supply_demand_detail_avatar: {
			if (supplyDemand == null)
				break;
			Intent i = new Intent(this, OrganizationAct.class);
			i.putExtra("ORGANIZATION_ID", supplyDemand.getOrgId());
			ActivityUtil.startActivity(this, i);
		}
			break;
		}
	}

	/**
	 * Only on the parcelled path is the post, with any comment count changes, returned to the
	 * caller under the same key it arrived with.
	 */
	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		if (supplyDemandId == -1) {
			Intent intent = new Intent();
			intent.putExtra(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE,
					this.supplyDemand);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Fills every view from supplyDemand, which must be non-null. The avatar keeps its layout
	 * image when the logo URL is empty. A category other than the three handled leaves tvCategory
	 * unchanged. The picture and file sections are hidden when there is nothing to show. With zero
	 * comments the container is hidden and no fetch is made; otherwise the count label is set and
	 * a page of comments is requested.
	 */
	public void init() {
		if (!StringUtil.isEmpty(this.supplyDemand.getLogoUrl()))
			ImageHolder.setAvatar(this.ivAvatar,
					this.supplyDemand.getLogoUrl(), R.drawable.default_org_logo);

		this.tvCreaterName.setText(this.supplyDemand.getOrgName());

		this.tvTimeAndFrome.setText(DatetimeUtil.convertDateTime(this.supplyDemand.getPublishTime()));

		switch (supplyDemand.getCategory()) {
		case PRODUCT:
			this.tvCategory.setText(this.getResources().getString(
					R.string.product));
			break;
		case SERVICE:
			this.tvCategory.setText(this.getResources().getString(
					R.string.service));
			break;
		case OTHER:
			this.tvCategory.setText(this.getResources().getString(
					R.string.other));
			break;
		}

		this.tvContent.setText(this.supplyDemand.getContent());
		if (supplyDemand.getAttachPics().size() > 0) {
			this.hsAttachPicModule.setVisibility(View.VISIBLE);
			this.setAttachPicView(this.hsAttachPicModule,
					supplyDemand.getAttachPics());
		} else {
			this.hsAttachPicModule.setVisibility(View.GONE);
		}
		if (supplyDemand.getAttachFiles().size() > 0) {
			this.llAttachFileModule.setVisibility(View.VISIBLE);
			this.setAttachFileView(this.llAttachFileModule,
					supplyDemand.getAttachFiles());
		} else {
			this.llAttachFileModule.setVisibility(View.GONE);
		}

		if (supplyDemand.getCommentCount() == 0) {
			this.tvCommentCount.setText(R.string.no_comment_current);
			this.llCommentContainer.setVisibility(View.GONE);
		} else {
			this.llCommentContainer.setVisibility(View.VISIBLE);
			this.tvCommentCount.setText(getString(R.string.comment) + " "
					+ supplyDemand.getCommentCount());
			this.retrieveComments();
		}
	}

	/**
	 * Rebuilds the picture strip from scratch with one ImageView per picture. Each view's tag
	 * holds its index, so a click opens ImageAct at that picture with the whole list. The first
	 * image gets no left margin and the rest get 10 pixels. The placeholder is set before the
	 * thumbnail load starts, so something is visible while it loads.
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);
		
		LayoutParams firstImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							SupplyDemandDetailAct.this, ImageAct.class);
					i.putExtra("index",
							Integer.valueOf(v.getTag().toString()));
					i.putParcelableArrayListExtra("pics",
							pics);
					ActivityUtil.startActivity(SupplyDemandDetailAct.this,
							i);
				}
			});
			imageView.setImageResource(R.drawable.default_attach_image);
			if(i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Appends one inflated text row per file, and clicking a row downloads that file. Unlike the
	 * picture strip, existing children are not cleared first.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule,
			List<AttachFile> fileList) {
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this,
					R.layout.attach_file_item, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkFileUtil.download(SupplyDemandDetailAct.this,
							attachFile);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * Each comment view is inserted at childCount - 1, just before the container's last child, so
	 * the comments stay in arrival order and that last child stays at the end. The models are then
	 * appended to commentList in the same order.
	 */
	private void setCommentView(AppCommentInfo comments) {
		for (BaseModel comment : comments.getComments()) {
			this.llCommentContainer.addView(
					this.genOneCommentView((AppComment) comment),
					this.llCommentContainer.getChildCount() - 1);
		}
		this.commentList.addAll(comments.getComments());
	}

	/**
	 * Builds one row. The reply icon always starts a reply, the avatar opens the commenter's
	 * profile, and a tap elsewhere on the row goes through clickCommentItem.
	 */
	private View genOneCommentView(final AppComment comment) {
		View commentView = View.inflate(this, R.layout.comment_list_item, null);

		ImageView ivAvatar = (ImageView) commentView
				.findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, comment.getUface());

		TextView tvName = (TextView) commentView.findViewById(R.id.tv_name);
		tvName.setText(comment.getUname());

		TextView tvCommentContent = (TextView) commentView
				.findViewById(R.id.tv_comment_content);
		tvCommentContent.setText(comment.getComment());

		TextView tvTime = (TextView) commentView.findViewById(R.id.tv_time);
		tvTime.setText(DatetimeUtil.convertDateTime(comment.getCtime()));

		ImageView ivReplyComment = (ImageView) commentView
				.findViewById(R.id.iv_reply_comment);
		ivReplyComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyComment(comment);
			}
		});

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(comment.getUId(),
						comment.getUname(), SupplyDemandDetailAct.this);
			}
		});

		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCommentItem(comment);
			}
		});
		return commentView;
	}

	/**
	 * Requests the next page of comments. The cursor is 0 when nothing is loaded yet; otherwise it
	 * is the id of the last comment in commentList. For example, with comments 50 and 42 loaded,
	 * the request passes 42. A null or empty result only shows a "no more comments" toast.
	 */
	private void retrieveComments() {
		commentTask = new BizDataAsyncTask<AppCommentInfo>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setLoadMoreViewToLoading();
			}

			@Override
			protected AppCommentInfo doExecute() throws ZYException, BizFailure {
				return commentList.size() == 0 ? SquareBiz.retrieveComment(
						supplyDemand.getId(), appType, 0) : SquareBiz
						.retrieveComment(
								supplyDemand.getId(),
								appType,
								((AppComment) commentList.get(commentList.size() - 1))
										.getId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				setLoadMoreViewToIdle();
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo result) {
				if (result == null || result.getComments().size() == 0) {
					App.Logger.t(SupplyDemandDetailAct.this,
							R.string.no_more_comments);
				} else {
					setCommentView(result);
				}
			}
		};
		commentTask.execute();
	}

	/**
	 * The progress bar's visibility also acts as the in-flight flag that onClick checks before
	 * loading more.
	 */
	private void setLoadMoreViewToLoading() {
		this.pbLoadMore.setVisibility(View.VISIBLE);
		this.tvLoadMorePrompt.setVisibility(View.GONE);
	}

	private void setLoadMoreViewToIdle() {
		this.pbLoadMore.setVisibility(View.GONE);
		this.tvLoadMorePrompt.setVisibility(View.VISIBLE);
	}

	/**
	 * A comment by the current user opens the reply/delete dialog; a tap on anyone else's comment
	 * goes straight to a reply.
	 */
	private void clickCommentItem(final AppComment comment) {
		App.Logger.e("uid and cid", comment.getUId() + " "
				+ App.getCurrentUser().getId());
		if (comment.getUId() == App.getCurrentUser().getId())
			this.showCommentOperationDialog(comment);
		else
			this.replyComment(comment);
	}

	/**
	 * Opens the comment screen with request code 19, aimed at the given comment's author, and
	 * passes the comment's id as "toid" so the new text is a reply to it.
	 */
	private void replyComment(AppComment comment) {
		Intent intent = new Intent(SupplyDemandDetailAct.this,
				AppCommentAct.class);
		intent.putExtra("from", appType);
		intent.putExtra("where", 4);
		intent.putExtra("app_id", supplyDemand.getId());
		intent.putExtra("app_uid", comment.getUId());
		intent.putExtra("user_name", comment.getUname());
		intent.putExtra("toid", comment.getId());
		ActivityUtil.startActivityForResult(this, intent,
				19);
	}

	/**
	 * Same as replyComment, but the target user is the post's creator and no "toid" is passed, so
	 * the comment is on the post itself.
	 */
	private void comment() {
		Intent intent = new Intent(SupplyDemandDetailAct.this,
				AppCommentAct.class);
		intent.putExtra("from", appType);
		intent.putExtra("where", 4);
		intent.putExtra("app_id", supplyDemand.getId());
		intent.putExtra("app_uid", supplyDemand.getCreator());
		ActivityUtil.startActivityForResult(this, intent,
				19);
	}

	/**
	 * Deletes the comment on the server while the waiting view is shown. Only on success does it
	 * update the views and the count.
	 */
	private void deleteComment(final AppComment comment) {
		deleteTask = new BizDataAsyncTask<Void>() {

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
				SquareBiz.deleteComment(comment.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The view index is looked up before the comment is removed from the list, so this
				// line must stay ahead of the removal; the two stay aligned only while list order
				// matches child order.
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				updateCommentCount(-1);
			}
		};
		deleteTask.execute();
	}

	/**
	 * The dialog items map by position to R.array.comment_operation: 0 replies and 1 deletes. Any
	 * other position does nothing.
	 */
	private void showCommentOperationDialog(final AppComment comment) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.comment_operation,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							replyComment(comment);
						}
							break;
						case 1: {
							deleteComment(comment);
						}
							break;
						}
					}
				});
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Only request code 19 is handled, and only with result code 38. The returned comment goes to
	 * index 0 in both the container and commentList, so they stay aligned.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 19: {
			// 38: a new comment was posted
			if (resultCode == 38) {
				AppComment changedComment = data
						.getParcelableExtra("comment_info");
				this.llCommentContainer.addView(
						this.genOneCommentView(changedComment), 0);
				// If the post had no comments, init hid the container, so it is shown again for
				// the first comment.
				if (this.commentList.size() == 0)
					llCommentContainer.setVisibility(View.VISIBLE);
				this.commentList.add(0, changedComment);
				this.updateCommentCount(1);
			}
		}
			break;
		}
	}

	/**
	 * Changes the model's count as well as the label, so onPreFinish returns the new count. For
	 * example, 3 comments and a change of -1 give 2, shown as the comment label followed by " 2".
	 */
	private void updateCommentCount(int change) {
		int commentCount = this.supplyDemand.getCommentCount() + change;
		this.supplyDemand.setCommentCount(commentCount);
		this.tvCommentCount.setText(getString(R.string.comment) + " "
				+ commentCount);
	}

	/**
	 * Cancels each task that was started, so no task is left running after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sdTask != null)
			sdTask.cancel(true);
		if (commentTask != null)
			commentTask.cancel(true);
		if (deleteTask != null)
			deleteTask.cancel(true);
	}
}
