/*
 * A compose screen for posting to a group, forwarding a weibo, or commenting on or replying to
 * one, chosen by the action extra (50, 51 or 52) read in init. Pressing send has publish validate
 * the text, build a WeiboBackgroundJob whose target and parameters depend on the action, and hand
 * it to the BackgroundJobService bound in onCreate. For a new post it also broadcasts a
 * placeholder weibo. Image picks, sync organizations, mentions and topics come back through
 * onActivityResult and update the shared lists and text field that publish later reads.
 */
package cn.ixsario.ui.find;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Comment;
import cn.ixsario.model.Comment.CommentType;
import cn.ixsario.model.Group;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.job.WeiboBackgroundJob;
import cn.ixsario.service.job.WeiboJobParam;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.SyncListAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;
import cn.ixsario.widget.RoundImageView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the draft between callbacks: addedTempImagelist and syncToOrgList are filled by picker
 * results and read by publish, syncTosina and onBackPressed.
 */
public class GroupCreateWeiboAct extends BaseReceiverAct implements View.OnClickListener {
	/**
	 * Limit on trimmed text length; the watcher flags anything longer through textOutRange, and
	 * publish refuses to send while that flag is set.
	 */
	private static final int TEXT_MAX_COUNT = 200;
	private TextView tvSyncCount, tvMarkPromptInfo, tvTitleText, tvTextLeftCount;
	private EditText edtContent;
	private LinearLayout llAddedImageContainer, llMarkModule;
	private ImageView ivMark;
	private Weibo weibo;
	private BackgroundJobService bgJobService;
	/**
	 * syncToSinaSucceed is set from the Sina listener's onComplete and isSyncingToSina right after
	 * a request is issued; publish checks both so only one Sina request goes out.
	 */
	private boolean syncToSinaSucceed = false, isSyncingToSina = false, textOutRange;
	/**
	 * Images picked for the post; capped at nine by canAddedMoreImages and replaced wholesale by
	 * the gallery result in onActivityResult.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	/**
	 * Target file handed to the camera; it is kept across recreation through onSaveInstanceState
	 * so the camera result can still be shown.
	 */
	private File curCameraImage;
	private Group group;
	/**
	 * 50 = new group post (the default), 51 = forward, 52 = comment or reply; it selects both the
	 * layout set up in init and the job built in publish.
	 */
	private int action;
	/**
	 * Organizations chosen in SyncListAct; an entry equal to Organization(-11, "") stands for Sina
	 * and is handled apart from the others.
	 */
	private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the layout is built so a pending camera result in onActivityResult
			// finds the file it was written to.
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}
		setContentView(R.layout.create_weibo);
		group = (Group) getIntent().getExtras().get("GROUP_BUNDLE_KEY");
		init();
		// bgJobService stays null until onServiceConnected runs, so publish depends on this
		// binding having completed.
		bindService(new Intent(this, BackgroundJobService.class), bgJobServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void init() {
		tvSyncCount = (TextView) findViewById(R.id.tv_sync_count);
		edtContent = (EditText) findViewById(R.id.edt_weibo_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
		tvTitleText = (TextView) findViewById(R.id.tv_title_text);
		tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
		ivMark.setOnClickListener(this);
		tvMarkPromptInfo.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
		llAddPic.setOnClickListener(this);
		LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
		llSyncTo.setOnClickListener(this);
		findViewById(R.id.ll_add_mention).setOnClickListener(this);
		findViewById(R.id.ll_add_topic).setOnClickListener(this);
		findViewById(R.id.ll_more).setVisibility(View.GONE);
		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the trimmed text, so leading and trailing spaces do not use up the limit.
				int textCount = s.toString().trim().length();
				// Example: 205 characters shows "-5" in red and sets textOutRange; 195 shows "5"
				// in gray; 150 hides the counter.
				if (textCount > TEXT_MAX_COUNT) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.RED);
					tvTextLeftCount.setText(TEXT_MAX_COUNT - textCount + "");
					textOutRange = true;
				} else if (TEXT_MAX_COUNT - textCount <= 10) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.GRAY);
					tvTextLeftCount.setText(TEXT_MAX_COUNT - textCount + "");
					textOutRange = false;
				} else {
					tvTextLeftCount.setVisibility(View.INVISIBLE);
					textOutRange = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		LinearLayout llFixView = (LinearLayout) findViewById(R.id.ll_fix_view);
		Intent i = getIntent();
		// Without an action extra the screen behaves as a new group post (50).
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 50);
		switch (action) {
		case 51:
			llMarkModule.setVisibility(View.VISIBLE);
			llAddPic.setVisibility(View.GONE);
			llSyncTo.setVisibility(View.GONE);
			llFixView.setVisibility(View.VISIBLE);
			weibo = i.getParcelableExtra("data");
			// When the weibo is itself a forward, its text is prefilled as a "//@user:content"
			// chain and the prompt names the author of the forwarded original rather than the
			// forwarder.
			if (weibo.getTranspond() != null) {
				edtContent.setText("//@" + weibo.getUsername() + ":" + weibo.getContent());
				// Cursor goes to the start so the user's own words come before the quoted chain.
				edtContent.setSelection(0);
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + weibo.getTranspond().getUsername());
			} else {
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + weibo.getUsername());
			}
			tvTitleText.setText(R.string.forward_group_msg);
			break;
		case 52:
			llMarkModule.setVisibility(View.VISIBLE);
			llAddPic.setVisibility(View.GONE);
			llSyncTo.setVisibility(View.GONE);
			llFixView.setVisibility(View.VISIBLE);
			tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
			if (i.hasExtra("commentId")) {
				// A reply prefills "回复@username:" and leaves the cursor at the end; the commentId
				// extra is read again in publish as the reply target.
				edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
				Editable editable = edtContent.getText();
				Selection.setSelection(editable, editable.length());//将光标移至文字末尾  
				tvTitleText.setText(R.string.reply_comment);
			} else {
				tvTitleText.setText(R.string.comment_group_msg);
			}
			weibo = (Weibo) i.getParcelableExtra("data");
			break;
		case 50://发布
			llMarkModule.setVisibility(View.GONE);
			if (i.hasExtra("topic")) {
				edtContent.setText(i.getStringExtra("topic"));
				edtContent.setSelection(edtContent.getText().toString().length());
			}
			// Both extras go through setText, so when topic and "@" are both present the "@" text
			// replaces the topic.
			if (i.hasExtra("@")) {
				edtContent.setText(i.getStringExtra("@"));
				edtContent.setSelection(edtContent.getText().toString().length());
			}
			tvTitleText.setText(R.string.publish_group_msg);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
			// Both the checkbox image and its label toggle the same selected state, which publish
			// reads as "also comment" for forwards or "also forward" for comments.
			ivMark.setSelected(!ivMark.isSelected() == true ? true : false);
		} else {
			// The keyboard is hidden before any other button is handled so it does not stay over
			// the next screen or dialog.
			SoftInputUtil.hideSoftKeyboard((EditText) edtContent);
			switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_send:
				publish();
				break;
			case R.id.ll_add_pic:
				showAddPicDialog();
				break;
			case R.id.ll_add_mention:
				// Request code 14 is matched in onActivityResult, where the chosen members become
				// "@name " mentions.
				Intent i = new Intent(this, ChooseGroupUserListAct.class);
				i.putExtra("group_id", group.getId());
				ActivityUtil.startActivityForResult(this, i, 14, false);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
				break;
			case R.id.ll_sync_to://同步信息到
				Intent iSync = new Intent(this, SyncListAct.class);
				iSync.putParcelableArrayListExtra("org_list", syncToOrgList);
				ActivityUtil.startActivityForResult(this, iSync, 32, false);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
				break;
			case R.id.ll_add_topic:
				ActivityUtil.startActivityForResult(this, new Intent(this, GroupChooseTopicAct.class).putExtra("GROUP_BUNDLE_KEY", group), 15, false);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);//从底部弹出选择条
				break;
			}
		}

	}

	/**
	 * 返回是否可以继续添加更多图片
	 * @return
	 */
	private boolean canAddedMoreImages() {
		// Nine images at most; the check runs before launching either picker, so the user can't
		// open a picker once nine are in the list.
		if (addedTempImagelist.size() >= 9) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
			return false;
		}
		return true;
	}

	/**
	 * 显示添加图片的对话框
	 */
	private void showAddPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The camera file is remembered here and is added to the list only when the
					// result comes back with RESULT_OK.
					if (canAddedMoreImages())
						curCameraImage = SelectPictureUtil.selectPicFromCamera(GroupCreateWeiboAct.this);
					break;
				case 1:
					if (canAddedMoreImages())
						SelectPictureUtil.selectPicFromSdCard(GroupCreateWeiboAct.this, addedTempImagelist);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 生成供显示的带缩略图的AttachPic
	 * @return
	 */
	private ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
		for (ImageInFolder image : addedTempImagelist) {
			String path = "file://" + image.getPath();
			pics.add(new AttachPic(path, path, path));
		}
		return pics;
	}

	/**
	 * Adds one camera image: builds its thumbnail view, adds it to the list and shows the
	 * container; the delete button undoes both and hides the container when the list is empty.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		// Unlike setSelectedImageList, this thumbnail is only compressed and is not passed through
		// ImageZoomUtil.clipImage.
		ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image.getPath())));
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				if (addedTempImagelist.size() == 0) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98),
				DensityUtil.dip2px(this, 98)));
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示选中的图片缩略图
	 */
	private void setSelectedImageList() {
		// Rebuilds all thumbnails from the list; on an empty list the views are cleared and
		// the container is hidden.
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() != 0) {
			for (final ImageInFolder imageInFolder : addedTempImagelist) {
				View view = View.inflate(this, R.layout.added_image_item, null);
				RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
				ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(this, 74));
				// Each thumbnail is compressed and then clipped before being shown.
				ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(imageInFolder.getPath()))));
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						llAddedImageContainer.removeView(view);
						addedTempImagelist.remove(imageInFolder);
						if (addedTempImagelist.size() == 0) {
							llAddedImageContainer.setVisibility(View.GONE);
						}
					}
				});
				llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(
						this, 98)));
			}
			// Inside the non-empty branch this always takes the VISIBLE path; the list can only
			// shrink later through a delete click.
			if (addedTempImagelist.size() > 0) {
				llAddedImageContainer.setVisibility(View.VISIBLE);
			} else {
				llAddedImageContainer.setVisibility(View.GONE);
			}
		} else {
			llAddedImageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 发布微博
	 */
	private void publish() {
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
			return;
		}
		// Checks run in order: network, empty text, length; the first failure shows a toast and
		// nothing is submitted.
		String content = edtContent.getText().toString().trim();
		if (content.length() == 0) {
			// Only a forward may be sent empty, and then the forward_weibo string is used as its
			// text.
			if (action != 51) {
				App.Logger.t(this, R.string.please_input_content);
				return;
			} else {
				content = getString(R.string.forward_weibo);
			}
		}
		if (textOutRange) {
			App.Logger.t(this, R.string.text_count_out_200);
			return;
		}
		WeiboBackgroundJob<BaseModel> weiboBgJob = new WeiboBackgroundJob<BaseModel>();
		WeiboJobParam param = new WeiboJobParam();
		weiboBgJob.setParam(param);
		weiboBgJob.setJobTimeMillis(System.currentTimeMillis());
		User user = App.getCurrentUser();
		switch (action) {
		case 50: {
			// One id serves as both the job's cache id and the placeholder weibo's id and cache
			// id, which ties the broadcast placeholder to the background job.
			int weiboId = StringUtil.genMinusUniqueId();
			param.setContent(content);
			param.setAddedPicList(addedTempImagelist);
			param.setFileJson("[]");
			param.setGroupId(group.getId());
			// Example: syncToOrgList [3, -11] selects other organizations, so target 8 is used
			// with orgIds "3"; [-11] alone or an empty list uses target 7.
			if (isSelectedSyncToOtherOrg()) {
				param.setOrgIds(genSelectedOrgIds());
				weiboBgJob.setJobTarget(8);
			} else {
				weiboBgJob.setJobTarget(7);
			}
			weiboBgJob.setCacheId(weiboId);
			bgJobService.submitWeiboJob(weiboBgJob);
			// Placeholder built from the current user and the local images, with relType 0, sent
			// only for new posts.
			Weibo memWeibo = new Weibo();
			memWeibo.setWeiboId(weiboId);
			memWeibo.setCacheId(weiboId);
			memWeibo.setUid(user.getId());
			memWeibo.setUserface(user.getFace());
			memWeibo.setUsername(user.getUserName());
			memWeibo.setContent(content);
			memWeibo.setRelType(0);
			memWeibo.setAttachPics(genMemAttachPics());
			Intent i = new Intent();
			i.putExtra("model", memWeibo);
			// Broadcast right after the job is submitted, under the action
			// ixsario.action.sending.group.weibo, so receivers get the placeholder while the job
			// is still running.
			i.setAction("ixsario.action.sending.group.weibo");
			sendBroadcast(i);
		}
			break;
		case 51:
			// A forward is sent as a transpond job (target 3), as CreateWeiboAct does.
			weiboBgJob.setJobTarget(3);
			param.setOperatedWeibo(weibo);
			Weibo transWeiboParam = new Weibo();
			transWeiboParam.setContent(content);
			// The transpond target is always the root weibo: a forward of a forward points at the
			// inner original, not at the weibo shown.
			transWeiboParam.setTranspond(weibo.getTranspond() == null ? weibo : weibo.getTranspond());
			param.setTransWeiboParam(transWeiboParam);
			// When the checkbox is selected, the job is asked to comment on the weibo as well as
			// forward it.
			param.setCommentWhenTrans(ivMark.isSelected());
			bgJobService.submitWeiboJob(weiboBgJob);
			break;
		case 52:
			// A comment or reply is sent as a comment job (target 4), as CreateWeiboAct does.
			weiboBgJob.setJobTarget(4);
			param.setOperatedWeibo(weibo);
			Comment commentParam = new Comment();
			commentParam.setContent(content);
			commentParam.setWeibo(weibo);
			// Selecting the checkbox marks the comment as TRANSPOND_WEIBO, otherwise COMMENT_ONLY.
			commentParam.setType(ivMark.isSelected() ? CommentType.TRANSPOND_WEIBO : CommentType.COMMENT_ONLY);
			// 0 when the screen was not opened with a commentId, that is, for a plain comment.
			commentParam.setReplyCommentId(getIntent().getIntExtra("commentId", 0));
			param.setCommentParam(commentParam);
			bgJobService.submitWeiboJob(weiboBgJob);
			break;

		default:
			break;
		}
		// The screen finishes before the Sina request is made; syncTosina still reads the text
		// field and the image list afterwards.
		finishWithAnim();
		// The Sina request is sent only when Sina is among the sync targets and no request has
		// been sent or has succeeded yet.
		if (isSelectedSyncToSina() && !isSyncingToSina && !syncToSinaSucceed) {
			syncTosina();
		}
	}

	/**
	 * 同步到新浪微博
	 */
	private void syncTosina() {
		// The token is built only from the value cached by AppLocalCache.
		com.sina.weibo.sdk.auth.Oauth2AccessToken sinaToken = new com.sina.weibo.sdk.auth.Oauth2AccessToken();
		sinaToken.setToken(AppLocalCache.getSinaToken());
		RequestListener listener = new RequestListener() {
			@Override
			public void onError(WeiboException e) {
				App.Logger.e("syncTosina_onError", "同步到新浪出错", e);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onComplete(String response) {
				// Runs on the SDK's callback; only this path sets syncToSinaSucceed, and onError
				// just logs.
				syncToSinaSucceed = true;
				App.Logger.e("syncTosina_onComplete", response);
			}
		};
		String content = edtContent.getText().toString().trim();
		// Example: a 150-character text is cut to its first 140 characters.
		if (content.length() > 140) content = content.substring(0, 140);
		// Only the first picked image is uploaded; with no images a text-only update is sent.
		if (addedTempImagelist.size() > 0) {
			new StatusesAPI(sinaToken).upload(content, addedTempImagelist.get(0).getPath(), "", "", listener);
		} else {
			new StatusesAPI(sinaToken).update(content, "", "", listener);
		}
		// Set after either request is issued, whatever its outcome, so a second publish won't
		// resend.
		isSyncingToSina = true;
	}

	/**
	 * 是否选中同步到新浪微博
	 * @return
	 */
	private boolean isSelectedSyncToSina() {
		// Relies on Organization.equals matching the probe built with id -11; the size check only
		// skips the search on an empty list.
		return syncToOrgList.size() > 0 && syncToOrgList.contains(new Organization(-11, ""));
	}

	/**
	 * 是否选中同步到非新浪微博的机构
	 * @return
	 */
	private boolean isSelectedSyncToOtherOrg() {
		// Example: [-11] gives false and [-11, 5] gives true; without Sina, any entry counts.
		return isSelectedSyncToSina() ? syncToOrgList.size() > 1 : syncToOrgList.size() > 0;
	}

	/**
	 * 获得选中的机构id 数组（不含新浪微博）
	 * @return
	 */
	private String genSelectedOrgIds() {
		String orgIdsString = "";
		Organization sinaOrg = new Organization(-11, "");
		// Builds a comma list skipping the Sina entry; example: [3, -11, 7] gives "3,7,", trimmed
		// to "3,7" below.
		for (int i = 0; i < syncToOrgList.size(); i++) {
			Organization org = syncToOrgList.get(i);
			if (org.equals(sinaOrg)) {
				continue;
			}
			orgIdsString = orgIdsString + org.getId() + ",";
		}
		// Drops the trailing comma, which assumes at least one non-Sina id; publish calls this
		// only after isSelectedSyncToOtherOrg is true.
		return orgIdsString.substring(0, orgIdsString.length() - 1);
	}

	/**
	 * 点击"添加同步到"或者"添加提及"后执行到达该Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 32:
			// With any other result code the previous selection stays, but the count badge below
			// is still refreshed.
			if (resultCode == 47) {
				syncToOrgList = data.getParcelableArrayListExtra("org_list");
			}
			if (syncToOrgList.size() == 0) {
				tvSyncCount.setVisibility(View.GONE);
			} else {
				tvSyncCount.setText(syncToOrgList.size() + "");
				tvSyncCount.setVisibility(View.VISIBLE);
			}
			break;
		case 4767:
			if (resultCode == 83921) {
				// The gallery result replaces the whole list, and the thumbnails are rebuilt from
				// it.
				addedTempImagelist = data.getParcelableArrayListExtra("selected_image_list");
				setSelectedImageList();
			}
			break;
		case 4765:
			if (resultCode == RESULT_OK) {
				// Asks the system to scan the new photo before it is shown and added to the list.
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				setOneSelectedImage(new ImageInFolder(curCameraImage.getAbsolutePath()));
			}
			break;
		case 14:
			if (resultCode == 33) {
				ArrayList<MemberItem> members = data.getParcelableArrayListExtra("members");
				String atStr = "";
				// Example: members A and B give "@A @B ", inserted at the cursor in one step.
				for (MemberItem memberItem : members) {
					atStr += "@" + memberItem.getEmployee().getName() + " ";
				}
				int curIndex = edtContent.getSelectionStart();
				edtContent.getText().insert(curIndex, atStr);
			}

			break;
		case 15:
			if (resultCode == 32)//选择话题
			{
				int curIndex = edtContent.getSelectionStart();
				String topic = data.getStringExtra("topic");
				// The topic text is inserted at the cursor, leaving the existing text around it
				// unchanged.
				edtContent.getText().insert(curIndex, topic);
			}
			break;
		}
	}

	/**
	 * @param bitmap 原图
	 * @param pixels 图片圆角的弧度(单位:像素(px))
	 * @return 带有圆角的图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output has the source's size in ARGB_8888, so the clipped corners can be
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle becomes the mask; its color doesn't matter because SRC_IN keeps
		// only the source pixels.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// With SRC_IN the bitmap is drawn only where the mask was painted, so the area outside the
		// rounded corners stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoftInputUtil.setSoftInputAlwaysVisiable(this);//输入法一直可见
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the camera's target file survives recreation; read back at the top of onCreate.
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call in onCreate.
		unbindService(bgJobServiceConn);
	}

	ServiceConnection bgJobServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			// Only from here on can publish submit jobs; onServiceDisconnected leaves the
			// reference unchanged.
			bgJobService = binder.getBackgroundJobService();
		}
	};

	@Override
	public void onBackPressed() {
		// Leaves without asking only when the field, sync list and image list are all empty; a
		// text of spaces alone counts as empty.
		if (StringUtil.isEmpty(edtContent.getText().toString()) && syncToOrgList.size() <= 0 && addedTempImagelist.size() <= 0) {
			finishWithAnim();
		} else {
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		}
	}
}
