/*
 * Shows one policy's details, attachments and a paged comment list, and lets the user comment,
 * reply, delete their own comments, share, and open the publishing organization. onCreate reads
 * either a parcelled Policy or an integer id from the intent extras. With a Policy it calls init
 * directly; with an id it first fetches a PolicyInfo in the background and then calls init. The
 * fields policy, commentList and llCommentContainer are shared state: comments are requested five
 * at a time and inserted above the load-more control, and posting or deleting a comment updates
 * the list, the views and the policy's comment count together. When no id was supplied, the policy
 * instance is returned as the activity result on finish.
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
import android.widget.ImageView.ScaleType;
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
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Policy;
import cn.ixsario.model.PolicyInfo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class PolicyDetailAct extends BaseReceiverAct implements OnClickListener
{
	private Button backBtn;

	private HorizontalScrollView hsAttachPicModule;

	private LinearLayout llAttachFileModule;

	public ImageView ivOrgLogo;

	public TextView tvPolicyName;

	public TextView tvPublishTime;

	public TextView tvTopic;

	public TextView tvDescription;

	public TextView tvAttachFileCount;

	public TextView tvMobile;

	private LinearLayout llCommentContainer;

	private LinearLayout llLoadMoreCommentContorler;

	private ProgressBar pbLoadMore;

	private TextView tvLoadMorePrompt;

	private TextView tvCommentCount;

	private TextView tvComment;

	private TextView tvShare;

	public TextView tvActionComment;

	/**
	 * Comments already shown, kept in the same order as their rows in llCommentContainer (the
	 * load-more control sits after them). The last element's id is the paging cursor for the next
	 * retrieveComments call.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();

	private Policy policy;

	private BizDataAsyncTask<PolicyInfo> policyTask;

	private BizDataAsyncTask<AppCommentInfo> commentTask;

	private BizDataAsyncTask<Void> deleteTask;

	private WaitingView waitingView;

	/**
	 * -1 means no id extra was read. It decides both whether init runs at once and whether
	 * onPreFinish returns the policy as a result.
	 */
	private int policyId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_detail);
		findViewById();
		setOnClickListener();
		// getExtras is dereferenced directly, so this activity expects to be started with extras.
		// The Policy key is checked first, so when both keys are present the id is ignored and no
		// fetch happens.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(PolicyAct.KEY_POLICY_INSTANCE))
		{
			this.policy = bundle.getParcelable(PolicyAct.KEY_POLICY_INSTANCE);
		}
		else if (bundle.containsKey("id"))
		{
			this.policyId = bundle.getInt("id");
		}
		if (policyId == -1)
		{
			init();
		}
		else
		{
			retrievePolicyById();
		}
	}

	/**
	 * Fetches the policy by id while the waiting view is shown. A null result means the policy no
	 * longer exists, so a message is shown and the activity closes. Otherwise the comments bundled
	 * with the PolicyInfo are rendered before init.
	 */
	private void retrievePolicyById()
	{
		policyTask = new BizDataAsyncTask<PolicyInfo>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected PolicyInfo doExecute() throws ZYException, BizFailure
			{
				return SquareBiz.retrievePolicyInfo(policyId);
			}

			// The success flag is passed on but not checked, so the waiting view is hidden after a
			// failed fetch as well.
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(PolicyInfo result)
			{
				if (result == null)
				{
					App.Logger.t(PolicyDetailAct.this, R.string.data_has_been_deleted);
					finishWithAnim();
				}
				else
				{
					policy = result.getPolicy();
					// Filling commentList before init matters: the retrieveComments call made
					// inside init then continues from the last bundled comment's id instead of
					// requesting page one again.
					setCommentView(result.getPolicyComment());
					init();
				}
			}
		};
		policyTask.execute();
	}

	/**
	 * This no-argument helper sits beside Activity.findViewById(int), which it calls for each id.
	 * It must run before setOnClickListener and before any task callback touches these fields.
	 */
	private void findViewById()
	{
		ivOrgLogo = (ImageView) findViewById(R.id.policy_logo_detail_imageView);
		backBtn = (Button) findViewById(R.id.btn_policy_detail_back);
		tvPolicyName = (TextView) findViewById(R.id.policy_name_detail_tv);
		tvPublishTime = (TextView) findViewById(R.id.policy_publish_time_detail_tv);
		tvTopic = (TextView) findViewById(R.id.policy_topic_detail_tv);
		tvDescription = (TextView) findViewById(R.id.policy_description_detail_tv);
		tvMobile = (TextView) findViewById(R.id.policy_telephone_detail_tv);

		hsAttachPicModule = (HorizontalScrollView) findViewById(R.id.hs_policy_detail_attach_pic_module);
		llAttachFileModule = (LinearLayout) findViewById(R.id.ll_policy_detail_attach_file_module);
		pbLoadMore = (ProgressBar) findViewById(R.id.pb_policy_detail_loading_more);
		tvLoadMorePrompt = (TextView) findViewById(R.id.tv_policy_detail_load_more_prompt);
		llCommentContainer = (LinearLayout) findViewById(R.id.ll_policy_detail_comment_container);
		llLoadMoreCommentContorler = (LinearLayout) findViewById(R.id.ll_policy_detail_load_more_comment_contorler);
		tvCommentCount = (TextView) findViewById(R.id.tv_policy_detail_comment_count);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvShare = (TextView) findViewById(R.id.tv_share);
		// The waiting view is located by a constant from its widget library rather than by a
		// layout id.
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
	}

	/**
	 * Fills the header from policy, so policy must already be set. The logo is loaded only when a
	 * URL is present; otherwise the layout's image stays. Each attachment section is hidden when
	 * its list is empty. A zero comment count hides the comment container. A positive count, for
	 * example 3, shows the container, sets the label to the comment string, a space and 3, and
	 * starts loading comments.
	 */
	private void init()
	{
		if (!StringUtil.isEmpty(policy.getLogoUrl()))
		{
			ImageHolder.setAvatar(ivOrgLogo, policy.getLogoUrl(), R.drawable.default_org_logo);
		}
		tvPolicyName.setText(policy.getOrgName());
		tvPublishTime.setText(DatetimeUtil.convertDateTime(policy.getCtime()));
		tvTopic.setText(policy.getTitle());
		tvDescription.setText(policy.getContent());
		tvMobile.setText(policy.getContact());

		if (policy.getAttachPics().size() > 0)
		{
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, policy.getAttachPics());
		}
		else
		{
			hsAttachPicModule.setVisibility(View.GONE);
		}

		if (policy.getAttachFiles().size() > 0)
		{
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, policy.getAttachFiles());
		}
		else
		{
			llAttachFileModule.setVisibility(View.GONE);
		}

		if (policy.getCommentCount() == 0)
		{
			tvCommentCount.setText(R.string.no_comment_current);
			llCommentContainer.setVisibility(View.GONE);
		}
		else
		{
			llCommentContainer.setVisibility(View.VISIBLE);
			tvCommentCount.setText(getString(R.string.comment) + " " + policy.getCommentCount());
			retrieveComments();
		}
	}

	/**
	 * All five clickable views route to this activity's onClick, which switches on the view id.
	 */
	private void setOnClickListener()
	{
		backBtn.setOnClickListener(this);
		llLoadMoreCommentContorler.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		ivOrgLogo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Share, comment and logo taps are ignored while policy is null, which is the case while
		// the fetch by id is still running.
		switch (v.getId())
		{
		case R.id.tv_share:
			if (policy == null) break;
			CommonOperation.AppProcessor.showShareDialog(this, policy);
			break;
		case R.id.tv_comment:
			if (policy == null) break;
			comment();
			break;
		case R.id.btn_policy_detail_back:
			finishWithAnim();
			break;
		case R.id.policy_logo_detail_imageView:
			if (policy == null) break;
			Intent i = new Intent(this, OrganizationAct.class);
			i.putExtra("ORGANIZATION_ID", policy.getOrgId());
			ActivityUtil.startActivity(this, i);
			break;
		case R.id.ll_policy_detail_load_more_comment_contorler:
			// A visible progress bar means a page request is in flight, so a second tap does not
			// start another request with the same cursor.
			if (pbLoadMore.getVisibility() != View.VISIBLE)
			{
				retrieveComments();
			}
			break;
		}
	}

	/**
	 * The policy is handed back with RESULT_OK only when it was not looked up by id, so the caller
	 * receives the instance including any comment-count changes made here.
	 */
	@Override
	protected void onPreFinish()
	{
		super.onPreFinish();
		if (policyId == -1)
		{
			Intent intent = new Intent();
			intent.putExtra(PolicyAct.KEY_POLICY_INSTANCE, policy);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Builds one thumbnail per picture in the scroll view's inner container, clearing it first so
	 * repeated calls do not duplicate images. Each view's tag holds its index, which the click
	 * handler passes along with the full list to ImageAct, so the viewer opens at the tapped
	 * picture. The first image gets no left margin and the rest get 10 px, so the spacing falls
	 * only between thumbnails.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics)
	{
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);
		LayoutParams firstImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(i);
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(PolicyDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(PolicyDetailAct.this, i);
				}
			});
			// This placeholder stays visible until the thumbnail loader replaces it.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0)
			{
				llImageContainer.addView(imageView, firstImageLp);
			}
			else
			{
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Adds one text row per file, appended after whatever the container already holds. Tapping a
	 * row starts a download of that file.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList)
	{
		for (final AttachFile attachFile : fileList)
		{
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NetworkFileUtil.download(PolicyDetailAct.this, attachFile);
				}
			});

			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * Loads up to five comments for the policy. The cursor is 0 while nothing is loaded; otherwise
	 * it is the id of the last entry in commentList, so if that comment has id 120, then 120 is
	 * passed. The spinner shows during the request and the prompt returns afterwards. A null or
	 * empty result leaves the views and the list unchanged.
	 */
	private void retrieveComments()
	{
		commentTask = new BizDataAsyncTask<AppCommentInfo>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				setLoadMoreViewToLoading();
			}

			@Override
			protected AppCommentInfo doExecute() throws ZYException, BizFailure
			{
				AppCommentInfo commentInfo = null;

				// first page when nothing is loaded yet, otherwise continue after the last loaded comment
				if (commentList.size() == 0)
				{
					commentInfo = SquareBiz.retrieveComment(policy.getId(), 5, 0);
				}
				else
				{
					// The cast holds because commentList only ever receives AppComment items, from
					// setCommentView and onActivityResult.
					commentInfo = SquareBiz.retrieveComment(policy.getId(), 5,
							((AppComment) commentList.get(commentList.size() - 1)).getId());
				}
				return commentInfo;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				setLoadMoreViewToIdle();
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo result)
			{
				if ((result == null) || (result.getComments().size() == 0))
				{
				}
				else
				{
					setCommentView(result);
				}
			}

		};
		commentTask.execute();
	}

	private void setLoadMoreViewToLoading()
	{
		pbLoadMore.setVisibility(View.VISIBLE);
		tvLoadMorePrompt.setVisibility(View.GONE);
	}

	private void setLoadMoreViewToIdle()
	{
		pbLoadMore.setVisibility(View.GONE);
		tvLoadMorePrompt.setVisibility(View.VISIBLE);
	}

	private void setCommentView(AppCommentInfo comments)
	{
		// insert before the last child so the load-more control stays at the bottom
		for (BaseModel comment : comments.getComments())
		{
			// With only the load-more control in the container, the first comment goes to index 0,
			// the second to index 1, and so on, keeping the comments in batch order.
			llCommentContainer.addView(genOneCommentView((AppComment) comment), llCommentContainer.getChildCount() - 1);
		}
		// The batch is appended to the end of commentList, so its last comment becomes the cursor
		// for the next page.
		commentList.addAll(comments.getComments());
	}

	/**
	 * Inflates one comment row and wires three taps. The reply icon always replies, the avatar
	 * opens the commenter's profile, and the row itself goes to clickCommentItem. The avatar uses
	 * the one-argument setAvatar, unlike the logo, which is given a fallback drawable.
	 */
	private View genOneCommentView(final AppComment comment)
	{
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
		ivReplyComment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				replyComment(comment);
			}
		});

		ivAvatar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CommonOperation.showUserInfo(comment.getUId(), comment.getUname(), PolicyDetailAct.this);

			}
		});

		commentView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickCommentItem(comment);
			}
		});

		return commentView;
	}

	/**
	 * When the commenter's id equals the current user's id, the user chooses between reply and
	 * delete; for anyone else's comment, the tap goes straight to reply.
	 */
	private void clickCommentItem(AppComment comment)
	{
		App.Logger.e("uid and cid", comment.getUId() + " " + App.getCurrentUser().getId());
		if (comment.getUId() == App.getCurrentUser().getId())
		{
			showCommentOperationDialog(comment);
		}
		else
		{
			replyComment(comment);
		}
	}

	/**
	 * Uses request code 25, the same as comment(), so onActivityResult handles both through one
	 * branch. toid identifies the comment being replied to, and app_uid is that comment's author.
	 */
	private void replyComment(AppComment comment)
	{
		Intent intent = new Intent(PolicyDetailAct.this, AppCommentAct.class);
		intent.putExtra("from", 5);
		intent.putExtra("where", 6);

		intent.putExtra("app_id", policy.getId());
		intent.putExtra("app_uid", comment.getUId());
		intent.putExtra("user_name", comment.getUname());
		intent.putExtra("toid", comment.getId());

		ActivityUtil.startActivityForResult(PolicyDetailAct.this, intent, 25);
	}

	/**
	 * Sends the same from, where and app_id extras as a reply but no user_name or toid, and
	 * app_uid is the policy's creator rather than a commenter.
	 */
	private void comment()
	{
		Intent intent = new Intent(PolicyDetailAct.this, AppCommentAct.class);
		intent.putExtra("from", 5);
		intent.putExtra("where", 6);

		intent.putExtra("app_id", policy.getId());
		intent.putExtra("app_uid", policy.getCreator());
		ActivityUtil.startActivityForResult(PolicyDetailAct.this, intent, 25);
	}

	/**
	 * Deletes on the server while the waiting view is shown. On success it removes the row and the
	 * list entry and lowers the count by one.
	 */
	private void deleteComment(final AppComment comment)
	{
		deleteTask = new BizDataAsyncTask<Void>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				waitingView.show();
			};

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				waitingView.hide();
			};

			@Override
			protected Void doExecute() throws ZYException, BizFailure
			{
				SquareBiz.deleteComment(comment.getId());
				return null;
			};

			@Override
			protected void onExecuteSucceeded(Void result)
			{
				// The row index equals the comment's index in commentList because both keep the
				// same order. The view must be removed before the list entry, since the index is
				// looked up in commentList.
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				updateCommentCount();
			}
		};

		deleteTask.execute();
	}

	/**
	 * Item 0 of the comment_operation array replies and item 1 deletes; any other index does
	 * nothing. The dialog can be dismissed.
	 */
	private void showCommentOperationDialog(final AppComment comment)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(PolicyDetailAct.this);
		builder.setItems(R.array.comment_operation, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					replyComment(comment);
					break;
				case 1:
					deleteComment(comment);
					break;
				default:
					break;
				}
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Request 25 with result code 44 carries the newly posted comment. It is placed at the top of
	 * both the container and commentList, and the policy's count rises by one, for example from 3
	 * to 4, with the label updated. Any other result code changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 25:
			if (resultCode == 44)
			{
				AppComment changedChanceComment = (AppComment) data.getParcelableExtra("comment_info");
				llCommentContainer.addView(genOneCommentView(changedChanceComment), 0);
				// An empty commentList means init may have hidden the container for a zero count,
				// so it is shown again here.
				if (commentList.size() == 0)
				{
					llCommentContainer.setVisibility(View.VISIBLE);
				}
				commentList.add(0, changedChanceComment);
				// The count is stored back into policy as well, so onPreFinish returns the new
				// value to the caller.
				int commentCount = this.policy.getCommentCount() + 1;
				this.policy.setCommentCount(commentCount);
				tvCommentCount.setText(getString(R.string.comment) + " " + commentCount);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called only after a successful delete, so it decrements. For example, 4 becomes 3, and the
	 * label shows the comment string followed by 3.
	 */
	private void updateCommentCount()
	{
		int commentCount = this.policy.getCommentCount() - 1;
		this.policy.setCommentCount(commentCount);
		tvCommentCount.setText(getString(R.string.comment) + " " + commentCount);
	}

	/**
	 * Cancels each task that has been started, with interruption allowed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (policyTask != null)
		{
			policyTask.cancel(true);
		}

		if (commentTask != null)
		{
			commentTask.cancel(true);
		}

		if (this.deleteTask != null)
		{
			deleteTask.cancel(true);
		}
	}
}
