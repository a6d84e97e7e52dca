/*
 * Shows one recruitment posting with its organisation logo, attached pictures and files, and a
 * paged comment list, and lets the user share it, comment, reply to a comment or delete their own
 * comment. onCreate takes either a whole Recruitment from the launching intent or only an id. With
 * only an id it fetches RecruitmentInfo first and then runs the same init() rendering. The
 * recruitment object, commentList and the child views of llCommentContainer are shared state:
 * loaded comments are appended, posted ones are prepended, and a deletion removes the view at the
 * comment's list index, so the list and the views must stay in the same order. When the screen was
 * opened with an instance, onPreFinish returns the possibly updated recruitment as the activity
 * result.
 */
package cn.ixsario.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.RecruitmentInfo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentDetailAct extends BaseReceiverAct implements View.OnClickListener {

    private Button backBtn;
    public TextView recruitment_name_tv;
    public TextView publish_time_detail_tv;
    public ImageView ivOrgLogo;
    public TextView recruitment_categoryName_detail_tv;
    public TextView recruitment_description_detail_tv;
    public TextView recruitment_address_detail_tv;
    public TextView recruitment_email_detail_tv;
    public TextView tvActionComment;
    public TextView tvAttachFileCount;
    
    private HorizontalScrollView hsAttachPicModule;
    private LinearLayout llAttachFileModule;
    private LinearLayout llLoadMoreCommentContorler;
    private LinearLayout llCommentContainer;
    private ProgressBar pbLoadMore;
    private TextView tvLoadMorePrompt;
    private TextView tvCommentCount;
    private TextView tvComment;
    private TextView tvShare;
    /**
     * The three tasks are kept in fields so that onPreFinish can cancel whichever of them were
     * started.
     */
    private BizDataAsyncTask<Void> deleteTask;    
    /**
     * Holds the comments loaded or posted so far, in the same order as their views in
     * llCommentContainer. Its last entry's id is the paging cursor for the next retrieveComments
     * call.
     */
    private List<BaseModel> commentList = new ArrayList<BaseModel>();
    private BizDataAsyncTask<AppCommentInfo> commentTask;
    private Recruitment recruitment;
    private WaitingView waitingView;
    /**
     * A value of -1 means no id was passed. It stays -1 when a Recruitment instance came in, and
     * that decides both whether a fetch is needed and whether onPreFinish sets a result.
     */
    private int recruitmentId = -1;
    BizDataAsyncTask<RecruitmentInfo> recruitmentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recruitment_detail);
        findViewById();
        setOnClickListener();
        
        Bundle bundle = getIntent().getExtras();
        // The instance key is checked first, so if both extras are present the parcelled
        // Recruitment wins and no network fetch happens.
        if (bundle.containsKey(RecruitmentAct.KEY_RECRUITMENT_INSTANCE)) {
            recruitment = (Recruitment) bundle.getParcelable(RecruitmentAct.KEY_RECRUITMENT_INSTANCE);
        } else if (bundle.containsKey("id")){
            recruitmentId = bundle.getInt("id");
        }
        // On the id path, init() waits until the fetch succeeds, because init() reads fields of
        // recruitment.
        if(recruitmentId == -1){
        	init();
        }else{
        	retrieveRecruitmentById();
        }
    }
        
    /**
     * Loads the recruitment and its first comments in one call. On success the comment views and
     * the header are both filled; on a null result the user is told the data was deleted and the
     * screen closes.
     */
    private void retrieveRecruitmentById() {
    	recruitmentTask = new BizDataAsyncTask<RecruitmentInfo>(){

    		@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				// waitingView covers the screen during the fetch and is hidden again in
				// onPostExecute.
				waitingView.show();
			}

			@Override
			protected RecruitmentInfo doExecute() throws ZYException, BizFailure {
	            return RecruitmentBiz.retrieveRecruitmentInfo(recruitmentId);            
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				super.onPostExecute(result);
				App.Logger.e("---------------", "onPostExecute");
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(RecruitmentInfo result) {
				if(result == null){
                    App.Logger.t(RecruitmentDetailAct.this, R.string.data_has_been_deleted);
                    finishWithAnim();
                }else{
                	recruitment = result.getRecruitment();
                	// These comments are added before init() runs. If the count is non-zero,
                	// init() then calls retrieveComments, and that request pages from the last
                	// comment already in commentList rather than from the start.
                	setCommentView(result.getAppComment());
                	init();
                }
			}    		
    	};
        		
        recruitmentTask.execute();
    }
    
    private void findViewById() {
    	ivOrgLogo = (ImageView) findViewById(R.id.iv_recruitment_logo_detail);
        backBtn = (Button) findViewById(R.id.btn_detail_back);
        recruitment_name_tv = (TextView) findViewById(R.id.recruitment_name_detail_tv);
        publish_time_detail_tv = (TextView) findViewById(R.id.recruitment_publish_time_detail_tv);
        recruitment_categoryName_detail_tv = (TextView) findViewById(R.id.recruitment_category_name_detail_tv);
        recruitment_description_detail_tv = (TextView) findViewById(R.id.recruitment_description_detail_tv);
        recruitment_address_detail_tv = (TextView) findViewById(R.id.recruitment_address_detail_tv);
        recruitment_email_detail_tv = (TextView) findViewById(R.id.recruitment_org_email_detail_tv);

        hsAttachPicModule = (HorizontalScrollView) findViewById(R.id.hs_recruitment_detail_attach_pic_module);
        llAttachFileModule = (LinearLayout) findViewById(R.id.ll_recruitment_detail_attach_file_module);
        pbLoadMore = (ProgressBar) findViewById(R.id.pb_recruitment_detail_loading_more);
        tvLoadMorePrompt = (TextView) findViewById(R.id.tv_recruitment_detail_load_more_prompt);
        llCommentContainer = (LinearLayout) findViewById(R.id.ll_recruitment_detail_comment_container);
        llLoadMoreCommentContorler = (LinearLayout) findViewById(R.id.ll_recruitment_detail_load_more_comment_contorler);
        tvCommentCount = (TextView) findViewById(R.id.tv_recruitment_detail_comment_count);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvShare = (TextView) findViewById(R.id.tv_share);
        // waitingView is found by a fixed id defined on WaitingView, not by one of this layout's R
        // ids.
        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
    }

    /**
     * Requires recruitment to be non-null. It renders the header, then the picture and file
     * sections, each shown only when its list is non-empty. A comment count of 0 hides the comment
     * container and shows a placeholder; any other count shows the label and starts loading
     * comments.
     */
    private void init() {
    	// The logo is only requested when a URL is present; otherwise the view keeps whatever
    	// image the layout set.
    	if (!StringUtil.isEmpty(recruitment.getLogoUrl())) {
    		ImageHolder.setAvatar(ivOrgLogo, recruitment.getLogoUrl(), R.drawable.default_org_logo);    		
    	}    	
    	recruitment_name_tv.setText(recruitment.getOrgName());
        publish_time_detail_tv.setText(DatetimeUtil.convertDateTime(recruitment.getPublishTime()));
        recruitment_categoryName_detail_tv.setText(recruitment.getJobCategoryName());
        recruitment_description_detail_tv.setText(recruitment.getDescription());
        recruitment_address_detail_tv.setText(recruitment.getPosition());
        recruitment_email_detail_tv.setText(recruitment.getEmail());                
        
        if (recruitment.getAttachPics().size() > 0) {
            hsAttachPicModule.setVisibility(View.VISIBLE);
            setAttachPicView(hsAttachPicModule, recruitment.getAttachPics());
        } else {
            hsAttachPicModule.setVisibility(View.GONE);
        }

        if (recruitment.getAttachFiles().size() > 0) {
            llAttachFileModule.setVisibility(View.VISIBLE);
            setAttachFileView(llAttachFileModule, recruitment.getAttachFiles());
        } else {
            llAttachFileModule.setVisibility(View.GONE);
        }
        
        if (recruitment.getCommentCount() == 0) {
            tvCommentCount.setText(R.string.no_comment_current);
            llCommentContainer.setVisibility(View.GONE);
        } else {
            llCommentContainer.setVisibility(View.VISIBLE);
            // For example, a count of 5 gives the comment string followed by " 5".
            tvCommentCount.setText(getString(R.string.comment) + " " + recruitment.getCommentCount());
            retrieveComments();
        }    
    }

    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        llLoadMoreCommentContorler.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ivOrgLogo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                // recruitment stays null until the id fetch succeeds, so share, comment and logo
                // taps do nothing until then.
                if (recruitment == null) break;
                CommonOperation.AppProcessor.showShareDialog(this, recruitment);
                break;
            case R.id.tv_comment:
                if (recruitment == null) break;
                comment();
                break;
            case R.id.btn_detail_back:
                finishWithAnim();
                break;
            case R.id.ll_recruitment_detail_load_more_comment_contorler:
                // A visible progress bar means a comment request is running, so a second
                // overlapping page request is not started.
                if (pbLoadMore.getVisibility() != View.VISIBLE) {
                    retrieveComments();
                }
                break;
            case R.id.iv_recruitment_logo_detail:
            	if (recruitment == null) break;
            	Intent i = new Intent(this, OrganizationAct.class);
            	i.putExtra("ORGANIZATION_ID", recruitment.getOrgId());
            	ActivityUtil.startActivity(this, i);
            	break;
            default:
                break;
        }
    }

    /**
     * Cancels every task that was started. Then, only when the screen was opened with a
     * Recruitment instance, it hands that instance back with RESULT_OK so the caller receives
     * changes such as the updated comment count.
     */
    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        if(recruitmentTask != null){
        	recruitmentTask.cancel(true);
        }
        if (commentTask != null) {
            commentTask.cancel(true);
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }
        if(recruitmentId == -1){
	        Intent intent = new Intent();
	        intent.putExtra(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, recruitment);
	        setResult(RESULT_OK, intent);
        }
    }
    
    /**
     * Rebuilds the horizontal strip of thumbnails, removing existing children first so that
     * repeated calls do not duplicate them. The first image gets no left margin and later ones get
     * 10 px, so gaps appear only between images. Each view's tag holds its index, which the click
     * handler passes to ImageAct along with the full list.
     */
    private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLp.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstImageLp.setMargins(0, 0, 0, 0);
        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(RecruitmentDetailAct.this, ImageAct.class);
                    i.putExtra("index", (Integer)v.getTag());
                    i.putParcelableArrayListExtra("pics", pics);
                    ActivityUtil.startActivity(RecruitmentDetailAct.this, i);
                }
            });
            // The placeholder shows until ImageHolder loads the thumbnail into the same view.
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
     * Inflates one TextView per file and appends it without clearing the module first. Tapping an
     * entry starts a download of that file through NetworkFileUtil.
     */
    private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
        for (final AttachFile attachFile : fileList) {
            TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
            tvAttachFileItem.setText(attachFile.getName());
            tvAttachFileItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkFileUtil.download(RecruitmentDetailAct.this, attachFile); 
                }
            });
            llAttachFileModule.addView(tvAttachFileItem);
        }
    }

    /**
     * Fetches the next page of comments. The first request passes 0 as the last id; later requests
     * pass the id of the last comment in commentList, so if that comment has id 812, 812 is sent.
     * An empty or null result only shows a no-more-comments message.
     */
    private void retrieveComments() {
        commentTask = new BizDataAsyncTask<AppCommentInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // 设置正在加载更多的视图对象
                setLoadMoreViewToLoading();
            }

            @Override
            protected AppCommentInfo doExecute() throws ZYException, BizFailure {
                if (commentList.size() == 0) {
                    return SquareBiz.retrieveComment(recruitment.getId(), 1, 0);
                } else {
                    return SquareBiz.retrieveComment(recruitment.getId(), 1, ((AppComment) commentList.get(commentList.size() - 1)).getId());
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // 设置没有正在加载更多的视图对象
                setLoadMoreViewToIdle();
            }

            @Override
            protected void onExecuteSucceeded(AppCommentInfo result) {
                // A null or empty result both mean there is nothing to add, so commentList and the
                // views are left unchanged.
                if (result == null || result.getComments().size() == 0) {
                    App.Logger.t(RecruitmentDetailAct.this, R.string.no_more_comments);
                } else {
                    setCommentView(result);
                }
            }
        };
        commentTask.execute();
    }

    /**
     * 设置正在加载更多的视图对象
     */
    private void setLoadMoreViewToLoading() {
        pbLoadMore.setVisibility(View.VISIBLE);
        tvLoadMorePrompt.setVisibility(View.GONE);
    }

    /**
     * 设置没有正在加载更多的视图对象
     */
    private void setLoadMoreViewToIdle() {
        pbLoadMore.setVisibility(View.GONE);
        tvLoadMorePrompt.setVisibility(View.VISIBLE);
    }

    /**
     * 设置评论列表视图对象
     *
     * @param comment
     */
    private void setCommentView(AppCommentInfo comment) {
        // Each view is inserted at childCount - 1, just before the container's last child, so that
        // child stays at the end and comments keep their response order. With one child present,
        // the first comment lands at index 0, the next at index 1, and so on.
        for (BaseModel c : comment.getComments()) {
            llCommentContainer.addView(genOneCommentView((AppComment) c), llCommentContainer.getChildCount() - 1);
        }

        // The list is appended to in the same order as the views, so its last element, the paging
        // cursor, matches the last appended view.
        commentList.addAll(comment.getComments());
    }

    /**
     * 生成一个评论信息视图
     *
     * @param comment
     * @return View
     */
    private View genOneCommentView(final AppComment comment) {
        // Builds one comment row. Tapping the avatar opens the author's profile, the reply icon
        // opens the reply screen, and tapping the row goes to clickCommentItem.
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
        ivReplyComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replyComment(comment);
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonOperation.showUserInfo(comment.getUId(), comment.getUname(), RecruitmentDetailAct.this);
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickCommentItem(comment);
            }
        });

        return commentView;
    }

    /**
     * 点击评论信息项
     *
     * @param comment
     */
    private void clickCommentItem(final AppComment comment) {
        App.Logger.e("uid and cid", comment.getUId() + " " + App.getCurrentUser().getId());
        // Only the current user's own comments get the reply/delete dialog; other comments go
        // straight to reply.
        if (comment.getUId() == App.getCurrentUser().getId()) {
            showCommentOperationDialog(comment);
        } else {
            replyComment(comment);
        }
    }

    /**
     * 回复评论
     *
     * @param comment
     */
    private void replyComment(final AppComment comment) {
        // Sends the same extras as comment(), plus the target comment's author id, author name and
        // the comment id as "toid". Request code 23 routes the result to onActivityResult.
        Intent intent = new Intent(this, AppCommentAct.class);
        intent.putExtra("from", 1);
        intent.putExtra("where", 2);
        intent.putExtra("app_id", recruitment.getId());
        intent.putExtra("app_uid", comment.getUId());
        intent.putExtra("user_name", comment.getUname());
        intent.putExtra("toid", comment.getId());

        ActivityUtil.startActivityForResult(this, intent, 23);
    }

    /**
     * 评论
     */
    private void comment() {
        Intent intent = new Intent(this, AppCommentAct.class);
        intent.putExtra("from", 1);
        intent.putExtra("where", 2);
        intent.putExtra("app_id", recruitment.getId());
        // Without "toid", the new comment is addressed to the recruitment's creator rather than to
        // a comment.
        intent.putExtra("app_uid", recruitment.getCreator());

        ActivityUtil.startActivityForResult(this, intent, 23);
    }

    /**
     * 删除评论
     *
     * @param comment 要删除的评论
     */
    private void deleteComment(final AppComment comment) {
        // Deletes the comment on the server. On success it removes the view at the comment's index
        // in commentList, removes the comment itself and lowers the count by one. The view index
        // relies on commentList matching the container's children from index 0.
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
                // The view is removed before the list entry, because indexOf must still find the
                // comment.
                llCommentContainer.removeViewAt(commentList.indexOf(comment));
                commentList.remove(comment);
                updateCommentCount(-1);
            }
        };
        deleteTask.execute();
    }

    /**
     * 显示评论操作对话框
     */
    private void showCommentOperationDialog(final AppComment comment) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // Item 0 replies and item 1 deletes; any other index does nothing.
        b.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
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
        b.setCancelable(true);
        b.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 23:
                // Result code 42 is the case this screen acts on. The returned comment is placed
                // at the top of the container and at index 0 of commentList, which keeps the two
                // aligned.
                if (resultCode == 42) {
                    AppComment changedChanceComment = (AppComment) data.getParcelableExtra("comment_info");
                    llCommentContainer.addView(genOneCommentView(changedChanceComment), 0);
                    // An empty list means init() may have hidden the container because the count
                    // was zero, so it is shown again for the first comment.
                    if (commentList.size() == 0) {
                        llCommentContainer.setVisibility(View.VISIBLE);
                    }
                    commentList.add(0, changedChanceComment);
                    updateCommentCount(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the stored count and its label together; for example, a count of 3 with a change of
     * -1 becomes 2 in both the model and the label.
     */
    private void updateCommentCount(int change) {
        int commentCount = recruitment.getCommentCount() + change;
        recruitment.setCommentCount(commentCount);
        tvCommentCount.setText(getString(R.string.comment) + " " + commentCount);
    }

}
