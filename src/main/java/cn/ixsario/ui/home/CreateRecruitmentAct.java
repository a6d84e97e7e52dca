/*
 * Runs a screen for composing a recruitment post. The user picks a post type from another
 * activity's result and a work area that arrives by broadcast, types a job description and an
 * email, and attaches pictures from the camera or the gallery. Publishing checks these fields,
 * then hands a WeiboBackgroundJob to the bound BackgroundJobService. It also broadcasts a
 * placeholder Weibo built locally, so the post can be shown before the background job finishes.
 * The picked images live in addedTempImagelist, which both the thumbnail row and the job read. The
 * service is bound in onCreate and unbound in onDestroy.
 */
package cn.ixsario.ui.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Area;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.PostType;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.job.WeiboBackgroundJob;
import cn.ixsario.service.job.WeiboJobParam;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;
import cn.ixsario.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表招聘
 */
public class CreateRecruitmentAct extends BaseReceiverAct implements
		View.OnClickListener {
	private EditText edtJobDesc;
	private EditText edtEmailAddress;
	private TextView tvPostType;
	private TextView tvWorkPlace;
	private LinearLayout llAddedImageContainer;

	/**
	 * The area fields are set together in onFeedback, and publish refuses to continue while either
	 * one is null.
	 */
	private Area province;
	private Area city;
	private PostType postType;
	/**
	 * This is the file the camera app writes to. It is kept in the saved state because the
	 * activity may be recreated while the camera is in front, and the 4765 result handler reads it
	 * afterwards.
	 */
	private File curCameraImage;
	/**
	 * These are local images that are picked but not uploaded. Its size limits further picks, and
	 * a gallery result replaces it as a whole rather than appending to it.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	/**
	 * Only the upload loop in publish1's task fills this list, and genPicJosnStr reads it.
	 */
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
	private BizDataAsyncTask<Weibo> task;
	private WaitingView waitingView;
	/**
	 * This stays null until onServiceConnected runs, because binding completes asynchronously
	 * after onCreate.
	 */
	private BackgroundJobService bgJobService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera file is restored before init so that a camera result delivered after
			// recreation still finds its path.
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}
		setContentView(R.layout.create_recruitment);
		init();
		//bind service
		Intent bgJobServiceIntent = new Intent(this,BackgroundJobService.class);
		bindService(bgJobServiceIntent, bgJobServiceConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onFeedback(Intent it) {
		super.onFeedback(it);
		// The work-area screen is opened with a plain startActivity, so the chosen area comes back
		// through this broadcast action. The two names are shown joined by two spaces.
		if (it.getAction().equals("ixsario.action.choose.area.ok")) {
			province = it.getParcelableExtra("province");
			city = it.getParcelableExtra("city");

			tvWorkPlace.setText(province.getName() + "  " + city.getName());
		}
	}

	private void init() {
		waitingView = (WaitingView) this.findViewById(WaitingView.WAITING_VIEW_ID);
		tvPostType = (TextView) this.findViewById(R.id.tv_post_type);
		edtJobDesc = (EditText) this.findViewById(R.id.edt_job_desc);
		tvWorkPlace = (TextView) this.findViewById(R.id.tv_work_place);
		edtEmailAddress = (EditText) this.findViewById(R.id.edt_email_address);
		llAddedImageContainer = (LinearLayout) this.findViewById(R.id.ll_added_pic_container);
		
		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		Button btnPublish = (Button) this.findViewById(R.id.btn_publish);
		TextView tvAddImageFromCamare = (TextView) this
				.findViewById(R.id.tv_add_image_from_camare);
		TextView tvAddImageFromLocal = (TextView) this
				.findViewById(R.id.tv_add_image_from_local);
		LinearLayout llPostType = (LinearLayout) this
				.findViewById(R.id.ll_post_type);
		LinearLayout llWorkPlace = (LinearLayout) this
				.findViewById(R.id.ll_work_place);

		llPostType.setOnClickListener(this);
		llWorkPlace.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		tvAddImageFromCamare.setOnClickListener(this);
		tvAddImageFromLocal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_publish:
			publish();
			break;
		case R.id.ll_post_type:
			Intent it = new Intent(CreateRecruitmentAct.this,
					ChoosePostTypeAct.class);
			// Request code 16 is matched in onActivityResult, where result code 35 carries the
			// chosen post type.
			ActivityUtil.startActivityForResult(this, it, 16);
			break;
		case R.id.ll_work_place:
			Intent it2 = new Intent(CreateRecruitmentAct.this,
					ChooseProvinceAct.class);
			ActivityUtil.startActivity(this, it2);
			break;
		case R.id.tv_add_image_from_camare:
			if (canAddedMoreImages()) {
				// The returned file is kept so that the 4765 branch of onActivityResult can
				// register and show it.
				curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
			}
			break;
		case R.id.tv_add_image_from_local:
			if (canAddedMoreImages()) {
				// The current list is passed to the picker. Its answer, handled under request code
				// 4767 with result 83921, replaces the whole list.
				SelectPictureUtil.selectPicFromSdCard(this, addedTempImagelist);
			}
			break;
		}
		// This runs after every click, including back and publish.
		SoftInputUtil.hideSoftKeyboard(edtEmailAddress);
	}

	/**
	 * 是否可以再添加图片了
	 * 
	 * @return
	 */
	private boolean canAddedMoreImages() {
		boolean flag = true;
		// The limit is 9 pictures. Once 9 are picked, both add buttons only show the toast and
		// open nothing.
		if (addedTempImagelist.size() >= 9) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
			flag = false;
		}
		return flag;
	}

	/**
	 * Builds a JSON array by joining each attachment's JSON string with commas, then trims the
	 * trailing comma. For two items "{a}" and "{b}", the string becomes "[{a},{b}," and then
	 * "[{a},{b}]". A null or empty list gives "[]".
	 */
	private String genPicJosnStr() {
		if (addedImageList == null || addedImageList.size() == 0) {
			return "[]";
		}
		String picStr = "[";
		for (AddedAttachment item : addedImageList) {
			picStr = picStr + item.getJsonString() + ",";
		}
		picStr = picStr.subSequence(0, picStr.length() - 1) + "]";
		return picStr;
	}

	/**
	 * Uses the same field checks as publish, minus the network check and with the description
	 * untrimmed when checked. The task's doExecute uploads each picture and then calls
	 * RecruitmentBiz.publish. On success the server's Weibo is broadcast under the create action
	 * and the screen closes. onPostExecute hides the waiting view whatever the outcome.
	 */
	private void publish1() {
		if (postType == null) {
			App.Logger.t(this, R.string.msg_post_type_not_choose);
			return;
		}
		String jobDescript = edtJobDesc.getText().toString();
		if (StringUtil.isEmpty(jobDescript)) {
			App.Logger.t(this, R.string.msg_work_content_empty);
			edtJobDesc.requestFocus();
			return;
		}
		if (province == null || city == null) {
			App.Logger.t(this, R.string.msg_area_not_choose);
			return;
		}
		if (StringUtil.isEmpty(edtEmailAddress.getText().toString())) {
			App.Logger.t(this, R.string.msg_user_email_empty);
			edtEmailAddress.requestFocus();
			return;
		}

		task = new BizDataAsyncTask<Weibo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Weibo doExecute() throws ZYException, BizFailure {
				// Upload results are appended in pick order, so the JSON sent to publish lists the
				// pictures in the same order.
				for (ImageInFolder image : addedTempImagelist) {
					AddedAttachment aa = WeiboBiz.uploadPic(new File(image
							.getPath()));
					addedImageList.add(aa);
				}
				Weibo weibo = RecruitmentBiz.publish(postType.getId(), edtJobDesc.getText().toString().trim(),
						province.getName() + " " + city.getName(), edtEmailAddress.getText().toString().trim(), genPicJosnStr());
				return weibo;
			}

			@Override
			protected void onExecuteSucceeded(Weibo weibo) {
				Intent it = new Intent();
				it.putExtra("model", weibo);
				it.setAction("ixsario.action.create.common.weibo.ok");
				CreateRecruitmentAct.this.sendBroadcast(it);
				CreateRecruitmentAct.this.finishWithAnim();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
		};
		task.execute();
	}
	
	/**
	 * The checks run in this order: network, post type, description, area, email. The first
	 * failure shows a toast and returns, and for the description and email it also focuses the
	 * field. The trimmed description and email feed both the job and the placeholder.
	 */
	private void publish(){
		if(!NetworkDetector.isNetworkAvailable(this)){
			App.Logger.t(this,R.string.network_not_available);
			return;
		}
		
		if (postType == null) {
			App.Logger.t(this, R.string.msg_post_type_not_choose);
			return;
		}
		String jobDescript = edtJobDesc.getText().toString().trim();
		if (StringUtil.isEmpty(jobDescript)) {
			App.Logger.t(this, R.string.msg_work_content_empty);
			edtJobDesc.requestFocus();
			return;
		}
		if (province == null || city == null) {
			App.Logger.t(this, R.string.msg_area_not_choose);
			return;
		}
		String email = edtEmailAddress.getText().toString().trim();
		if (StringUtil.isEmpty(email)) {
			App.Logger.t(this, R.string.msg_user_email_empty);
			edtEmailAddress.requestFocus();
			return;
		}
		
		// 后台发表,(发招聘的后台job和微博一样)
		WeiboBackgroundJob<BaseModel> weiboBgJob = new WeiboBackgroundJob<BaseModel>();
		WeiboJobParam param = new WeiboJobParam();
		weiboBgJob.setParam(param);
		weiboBgJob.setJobTimeMillis(System.currentTimeMillis());
		// The same id is used as the job's cache id and as both ids of the placeholder Weibo,
		// which ties the two together.
		int weiboId = StringUtil.genMinusUniqueId();
		// set param
		param.setPostId(postType.getId());
		param.setJobDescription(jobDescript);
		param.setWorkplace(province.getName() + " " + city.getName());
		param.setEmail(email);
		// The job receives the local image list itself. No upload happens in this activity.
		param.setAddedPicList(addedTempImagelist);
		// set job infos
		weiboBgJob.setJobTarget(5);
		weiboBgJob.setCacheId(weiboId);
		// start job
		bgJobService.submitWeiboJob(weiboBgJob);
		// 填充mem weibo数据
		User user = App.getCurrentUser();
		// The placeholder is filled from the current user and the entered text, with the local
		// pictures as its attachments.
		Weibo memWeibo = new Weibo();
		memWeibo.setWeiboId(weiboId);
		memWeibo.setCacheId(weiboId);
		memWeibo.setUid(user.getId());
		memWeibo.setUserface(user.getFace());
		memWeibo.setUsername(user.getUserName());
		// The displayed content is a formatted string that wraps the job description, not the raw
		// description alone.
		memWeibo.setContent(getString(R.string.i_published_recruitment, jobDescript));
		memWeibo.setRelType(0);
		memWeibo.setAttachPics(genMemAttachPics());
		
		// 通知刷新
		Intent it = new Intent();
		it.putExtra("model", memWeibo);
		// This uses the "sending" action, unlike the "create ... ok" action sent by publish1 with
		// a server Weibo.
		it.setAction("ixsario.action.sending.common.weibo");
		sendBroadcast(it);
		// The screen closes right after submitting, while the upload and publish are still left to
		// the background job.
		this.finish();
	}
	
	/**
	 * 将所有要添加的图片转换为AttachPic,只有图片的地址，没有缩略图和大图
	 */
	private ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
		for (ImageInFolder ati : addedTempImagelist) {
			String path = "file://" + ati.getPath();
			pics.add(new AttachPic(path, path, path));
		}
		return pics;
	}

	/**
	 * Adds one thumbnail: a 74dp rounded image inside a 98dp square cell. Its delete icon removes
	 * both the view and the list entry, and hides the row once the list is empty.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		final View view = View.inflate(CreateRecruitmentAct.this,
				R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view
				.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(CreateRecruitmentAct.this,
				74f));
		ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress
				.compressPicToBitmap(new File(image.getPath()))));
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
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
				DensityUtil.dip2px(CreateRecruitmentAct.this, 98f),
				DensityUtil.dip2px(CreateRecruitmentAct.this, 98f)));
		// The image is appended to the list only after its view is added, which keeps the list and
		// the row in the same order.
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置已选择的照片列表
	 */
	private void setSelectedImageList() {
		// Rebuilds the row from scratch after the gallery replaces the list. The old views are
		// cleared first, so no thumbnail appears twice.
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() == 0) {
			llAddedImageContainer.setVisibility(View.GONE);
			return;
		}
		for (final ImageInFolder imageInFolder : addedTempImagelist) {
			final View view = View.inflate(CreateRecruitmentAct.this,
					R.layout.added_image_item, null);
			RoundImageView ivImage = (RoundImageView) view
					.findViewById(R.id.iv_image);
			ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
			ivImage.setCorner(2);
			ivImage.setImageSize(DensityUtil.dip2px(CreateRecruitmentAct.this,
					74f));
			ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress
					.compressPicToBitmap(new File(imageInFolder
							.getPath()))));
			ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					llAddedImageContainer.removeView(view);
					// Removal works by object reference, so only the entry tied to this view is
					// dropped.
					addedTempImagelist.remove(imageInFolder);
					if (addedTempImagelist.size() == 0) {
						llAddedImageContainer.setVisibility(View.GONE);
					}
				}
			});
			llAddedImageContainer.addView(view,
					new LinearLayout.LayoutParams(DensityUtil
							.dip2px(CreateRecruitmentAct.this, 98f), DensityUtil
							.dip2px(CreateRecruitmentAct.this, 98f)));
		}
		if (addedTempImagelist.size() > 0) {
			llAddedImageContainer.setVisibility(View.VISIBLE);
		} else {
			llAddedImageContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 16:
			// Code 35 is the result that ChoosePostTypeAct's answer is checked against. Any other
			// result leaves the current choice unchanged.
			if (resultCode == 35) {
				postType = data.getParcelableExtra("post_type");
				tvPostType.setText(postType.getName());
			}
			break;
		case 4765:
			if (resultCode == RESULT_OK) {
				// The new photo is handed to the media scanner before it is wrapped and shown.
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				ImageInFolder image = new ImageInFolder(
						curCameraImage.getAbsolutePath());
				setOneSelectedImage(image);
			}
			break;
		case 4767:
			if (resultCode == 83921) {
				// The whole list is replaced, and delete listeners built earlier look the field up
				// at click time, so they act on this new list.
				addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list");
				setSelectedImageList();
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read back in onCreate.
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != task) {
			// A running publish1 task is cancelled with interruption, so its callbacks do not act
			// on a destroyed screen.
			task.cancel(true);
		}
		// This matches the bindService call in onCreate.
		unbindService(bgJobServiceConn);
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation only when the description has text other than spaces; the other
		// fields are not checked.
		if (!StringUtil.isEmpty(edtJobDesc.getText().toString())) {
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					CreateRecruitmentAct.this.finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		} else {
			CreateRecruitmentAct.this.finishWithAnim();
		}
	}
	
	/**
	 * bind BackgroundJobService
	 */
	ServiceConnection bgJobServiceConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			// The binder is cast to the service's own binder type, which hands back the service
			// instance for submitting jobs.
			bgJobService = binder.getBackgroundJobService();
		}
	};

}
