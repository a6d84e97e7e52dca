/*
 * Activity screen for composing a supply or demand post. The launching intent's action extra picks
 * the header title and the post type, a child screen supplies the category, and images come from
 * the camera or local storage into addedTempImagelist, which both the thumbnail strip and the
 * publish step read. Publishing does not wait for any upload: it submits a job to the bound
 * BackgroundJobService, broadcasts an in-memory placeholder Weibo carrying the same generated id,
 * and closes. The service bound in onCreate is unbound in onDestroy, and the pending camera file
 * survives recreation through the saved-state bundle.
 */
package cn.ixsario.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.SupplyDemandBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.SupplyDemand;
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
 * 供需信息发布界面
 */
public class CreateSupplyDemandAct extends BaseReceiverAct implements
		OnClickListener {

	private LinearLayout llAddedImageContainer;
	private TextView tvType;
	private EditText edtContent;
	/**
	 * Labels from the supply_demand_type array; the index returned by the type chooser selects a
	 * label here, and index + 1 selects the category.
	 */
	private String[] typeNames;
	private BizDataAsyncTask<Weibo> task;
	private WaitingView waitingView;
	/**
	 * Null until a type is chosen in the chooser screen; publish refuses to go on while it is
	 * null.
	 */
	private SupplyDemand.SupplyDemandCategory category;
	/**
	 * Local images currently attached. Camera results append to it, delete buttons remove from it,
	 * a local-picker result replaces it wholesale, and canAddedMoreImages caps it at 9.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	/**
	 * Upload results that genPicJosnStr serializes into a JSON array.
	 */
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();

	/**
	 * 用于存放拍照后的图片的File对象
	 */
	private File curCameraImage;

	/**
	 * 用于判断当前是发布供应界面还是需求界面
	 */
	private int action;

	// 后台任务服务
	private BackgroundJobService bgJobService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before anything else so that a camera result arriving after the activity
			// was recreated still finds the file it was written to.
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}

		// Must run before init, which looks up every view in this layout.
		setContentView(R.layout.create_supply_demand);

		init();

		// 绑定后台任务服务
		bindService(new Intent(this, BackgroundJobService.class),
				bgJobServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void init() {
		typeNames = getResources().getStringArray(R.array.supply_demand_type);

		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		tvType = (TextView) findViewById(R.id.tv_type);
		edtContent = (EditText) findViewById(R.id.edt_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		LinearLayout llType = (LinearLayout) findViewById(R.id.ll_type);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnPublish = (Button) findViewById(R.id.btn_publish);

		TextView tvAddImageFromCamare = (TextView) findViewById(R.id.tv_add_image_from_camare);
		TextView tvAddImageFromLocal = (TextView) findViewById(R.id.tv_add_image_from_local);
		tvAddImageFromCamare.setOnClickListener(this);
		tvAddImageFromLocal.setOnClickListener(this);

		llType.setOnClickListener(this);

		btnBack.setOnClickListener(this);

		btnPublish.setOnClickListener(this);

		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);

		// Defaults to -1 when the extra is absent; only 53 and 54 change the header, and publish
		// treats every value other than 53 as a demand.
		action = getIntent().getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);

		if (action == 53) {
			tvHeaderCenterText.setText(R.string.supply_info);
		} else if (action == 54) {
			tvHeaderCenterText.setText(R.string.demand_info);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_publish:
			publish();
			break;

		case R.id.tv_add_image_from_camare:
			// The returned file is kept so that onActivityResult can scan it and show it once the
			// camera returns.
			if (canAddedMoreImages()) {
				curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
			}
			break;
		case R.id.tv_add_image_from_local:
			if (canAddedMoreImages()) {
				SelectPictureUtil.selectPicFromSdCard(this, addedTempImagelist);
			}
			break;
		case R.id.ll_type:
			// Request code 17 is matched in onActivityResult, where result code 36 delivers the
			// chosen "index".
			ActivityUtil.startActivityForResult(this, new Intent(this,
					ChooseSupplyDemandTypeAct.class),
					17);
			break;
		}

		// Runs after every click, including ids the switch does not match.
		SoftInputUtil.hideSoftKeyboard(edtContent);
	}

	/**
	 * Refuses once 9 or more images are attached and shows a toast instead; with 9 attached,
	 * tapping either add button opens no picker.
	 */
	private boolean canAddedMoreImages() {
		if (addedTempImagelist.size() >= 9) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
			return false;
		}

		return true;
	}

	/**
	 * Adds one thumbnail without rebuilding the strip, used for camera results. The picture is
	 * compressed, then clipped, and shown at 74dp inside a 98dp square cell. Its delete button
	 * removes both that cell and the same image object from the list, and hides the strip when the
	 * list becomes empty.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view
				.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress
				.compressPicToBitmap(new File(image.getPath()))));

		ivDelete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				if (addedTempImagelist.size() == 0) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});

		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the whole strip from addedTempImagelist, used after the local picker has replaced
	 * the list. An empty list hides the strip and returns early; otherwise each image gets a cell
	 * built the same way as in setOneSelectedImage.
	 */
	private void setSelectedImageList() {
		llAddedImageContainer.removeAllViews();

		if (addedTempImagelist.size() == 0) {
			llAddedImageContainer.setVisibility(View.GONE);
			return;
		}

		for (final ImageInFolder imageInFolder : addedTempImagelist) {
			final View view = View.inflate(this, R.layout.added_image_item,
					null);
			RoundImageView ivImage = (RoundImageView) view
					.findViewById(R.id.iv_image);
			ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

			ivImage.setCorner(2);
			ivImage.setImageSize(DensityUtil.dip2px(this, 74));
			ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress
					.compressPicToBitmap(new File(imageInFolder.getPath()))));

			// Each listener captures its own view and image, so deleting removes exactly that cell
			// and that entry.
			ivDelete.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					llAddedImageContainer.removeView(view);
					addedTempImagelist.remove(imageInFolder);
					if (addedTempImagelist.size() == 0) {
						llAddedImageContainer.setVisibility(View.GONE);
					}
				}
			});

			llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		}

		if (addedTempImagelist.size() > 0) {
			llAddedImageContainer.setVisibility(View.VISIBLE);
		} else {
			llAddedImageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins each item's JSON with a trailing comma, then drops the last comma; items "{a}" and
	 * "{b}" give "[{a},{b}," and then "[{a},{b}]". A null or empty list gives "[]".
	 */
	private String genPicJosnStr() {
		if (addedImageList == null || addedImageList.size() == 0) {
			return "[]";
		}

		String picStr = "[";
		for (AddedAttachment item : addedImageList) {
			picStr += item.getJsonString() + ",";
		}
		return picStr.subSequence(0, picStr.length() - 1) + "]";
	}

	@SuppressWarnings("unused")
	private void publish1() {
		if (category == null) {
			App.Logger.t(this, R.string.please_choose_type);
			return;
		}

		if (StringUtil.isEmpty(edtContent.getText().toString())) {
			App.Logger.t(this, R.string.please_input_content);
			edtContent.requestFocus();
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
				SupplyDemand.SupplyDemandType actionType;
				if (action == 53) {
					actionType = SupplyDemand.SupplyDemandType.SUPPLY;
				} else {
					actionType = SupplyDemand.SupplyDemandType.DEMAND;
				}

				for (ImageInFolder image : addedTempImagelist) {
					addedImageList.add(WeiboBiz.uploadPic(new File(image
							.getPath())));
				}

				return SupplyDemandBiz.publish(category, actionType,
						edtContent.getText().toString(), genPicJosnStr(), "[]");
			}

			@Override
			protected void onExecuteSucceeded(Weibo result) {
				Intent i = new Intent();
				i.putExtra("model", result);
				i.setAction("ixsario.action.create.common.weibo.ok");
				sendBroadcast(i);

				finishWithAnim();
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
	 * Checks run in order: network, then category, then trimmed content. Each failure shows a
	 * toast and returns before any job is built.
	 */
	private void publish() {
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
			return;
		}

		if (category == null) {
			App.Logger.t(this, R.string.please_choose_type);
			return;
		}

		// Trimmed, so whitespace-only input counts as empty; the trimmed text is what the job
		// sends and what the placeholder shows.
		String content = edtContent.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			App.Logger.t(this, R.string.please_input_content);
			edtContent.requestFocus();
			return;
		}

		WeiboBackgroundJob<BaseModel> weiboBgJob = new WeiboBackgroundJob<BaseModel>();

		WeiboJobParam param = new WeiboJobParam();
		weiboBgJob.setParam(param);
		// The job is stamped with the moment of submission.
		weiboBgJob.setJobTimeMillis(System.currentTimeMillis());

		// One id is set as the job's cache id and as both the weibo id and the cache id of the
		// placeholder, tying the two together.
		int weiboId = StringUtil.genMinusUniqueId();

		param.setCategory(category);

		SupplyDemand.SupplyDemandType actionType;
		if (action == 53) {
			actionType = SupplyDemand.SupplyDemandType.SUPPLY;
		} else {
			actionType = SupplyDemand.SupplyDemandType.DEMAND;
		}
		param.setType(actionType);

		param.setContent(content);
		param.setAddedPicList(addedTempImagelist);

		weiboBgJob.setJobTarget(6);
		weiboBgJob.setCacheId(weiboId);

		// 提交后台任务
		bgJobService.submitWeiboJob(weiboBgJob);

		// 临时缓存
		User user = App.getCurrentUser();
		// The placeholder is built from the current user, with the content wrapped in the
		// published-supply or published-demand string and with local file URIs as attachments.
		Weibo memWeibo = new Weibo();
		memWeibo.setWeiboId(weiboId);
		memWeibo.setCacheId(weiboId);
		memWeibo.setUid(user.getId());
		memWeibo.setUserface(user.getFace());
		memWeibo.setUsername(user.getUserName());
		memWeibo
				.setContent((actionType == SupplyDemand.SupplyDemandType.SUPPLY ? getString(
						R.string.i_published_supply, content)
						: getString(R.string.i_published_demand, content)));
		memWeibo.setRelType(0);
		memWeibo.setAttachPics(genMemAttachPics());

		// 通知缓存已经在本地添加
		Intent i = new Intent();
		i.putExtra("model", memWeibo);
		i.setAction("ixsario.action.sending.common.weibo");
		// Receivers of this action get the placeholder under the "model" extra.
		sendBroadcast(i);

		// Closes with plain finish rather than finishWithAnim.
		finish();
	}

	private ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();

		for (ImageInFolder ati : addedTempImagelist) {
			String path = "file://" + ati.getPath();
			pics.add(new AttachPic(path, path, path));
		}

		return pics;
	}

	/**
	 * bgJobService stays null until onServiceConnected runs; publish calls it directly and
	 * disconnect leaves the field unchanged.
	 */
	ServiceConnection bgJobServiceConn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 17:
			// Index i shows typeNames[i] and selects category value i + 1; index 0 gives
			// getTypeByVal(1).
			if (resultCode == 36) {
				int index = data.getIntExtra("index", -1);
				tvType.setText(typeNames[index]);
				category = SupplyDemand.SupplyDemandCategory
						.getTypeByVal(index + 1);
			}
			break;

		case 4765:
			if (resultCode == RESULT_OK) {
				// The new camera file is handed to the system scan, then added as one thumbnail.
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				setOneSelectedImage(new ImageInFolder(curCameraImage
						.getAbsolutePath()));
			}
			break;

		case 4767:
			// The returned list replaces the current one entirely, so the strip is rebuilt from
			// scratch.
			if (resultCode == 83921) {
				addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list"); // 候选的是ImageInFolder
				setSelectedImageList();
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any running publish task so that it does not update the views of a destroyed
		// screen.
		if (task != null) {
			task.cancel(true);
		}

		// Pairs with bindService in onCreate.
		unbindService(bgJobServiceConn);
	}

	// 按下返回键后调用的方法
	@Override
	public void onBackPressed() {
		// Untrimmed text is checked, so even whitespace triggers the confirmation; OK closes the
		// screen, and otherwise the user stays on it.
		if (!StringUtil.isEmpty(edtContent.getText().toString())) {
			PromptOkCancel pocDlg = new PromptOkCancel(this) {

				@Override
				protected void onOk() {
					finishWithAnim();
				}
			};

			pocDlg.show(R.string.prompt, R.string.confirm_abort_edit);
		}

		else {
			finishWithAnim();
		}
	}
}
