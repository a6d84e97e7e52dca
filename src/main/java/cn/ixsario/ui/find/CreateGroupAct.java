/*
 * Lets the user create a group from a name, a summary and a logo picture. Tapping the logo area
 * offers camera or gallery. The picked image goes to CropImageActivity, and onActivityResult
 * uploads the cropped file, storing the returned attachment in logo. Creating needs a non-empty
 * name and an uploaded logo; it sends trimmed name, summary and the logo's picture URL to
 * GroupBiz.createGroup, then broadcasts the new Group and closes. curCameraImage is saved and
 * restored with instance state so a camera result can still find its file.
 */
package cn.ixsario.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.AddedAttachment;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.FileTransferProgressTask;
import cn.ixsario.model.Group;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.CropImageActivity;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群
 */
public class CreateGroupAct extends BaseReceiverAct implements
		View.OnClickListener {

	private WaitingView waitingView;
	private EditText edtName;
	private EditText edtSummary;
	private ImageView ivCamera;
	private ImageView ivLogo;
	private RelativeLayout rlLogo;
	private Button btnOk;
	/**
	 * Target file for a camera shot, set by getImageFromCamare and read when the camera result
	 * arrives; it goes through the saved-state bundle because the activity can be recreated while
	 * the camera is in front.
	 */
	private File curCameraImage;
	/**
	 * Null until an upload succeeds; create refuses to run and back asks for confirmation while
	 * this is set.
	 */
	private AddedAttachment logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_group_act);
		init();
		// Restored after init so an in-flight camera capture still has its target file.
		if (savedInstanceState != null) {
			curCameraImage = (File) savedInstanceState
					.getSerializable("curCameraImage");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("curCameraImage", curCameraImage);
	}

	private void init() {

		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		edtName = (EditText) findViewById(R.id.edt_group_name);
		edtSummary = (EditText) findViewById(R.id.edt_group_summary);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		rlLogo = (RelativeLayout) findViewById(R.id.rl_logo);
		btnOk = (Button) findViewById(R.id.btn_ok);

		// 重置logo尺寸
		int imageSize = App.screenWidth - DensityUtil.dip2px(this, 74);
		// One params object is shared so the camera placeholder and the logo image occupy the same
		// square.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				imageSize, imageSize);
		ivCamera.setLayoutParams(rlp);
		ivLogo.setLayoutParams(rlp);

		findViewById(R.id.btn_back).setOnClickListener(this);
		rlLogo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The keyboard is hidden on every click, before any branch runs.
		SoftInputUtil.hideSoftKeyboard(edtName);

		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;

		case R.id.btn_ok:
			create();
			break;

		case R.id.rl_logo:
			setLogo();
			break;
		}
	}

	/**
	 * 设置logo
	 */
	private void setLogo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_picture,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes follow the item order of R.array.select_picture: 0 is camera, 1
						// is gallery, any other index does nothing.
						switch (which) {
						case 0:
							getImageFromCamare();
							break;
						case 1:
							getImageFromFilesystem();
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 从相机获取照片
	 */
	private void getImageFromCamare() {
		try {
			// If the camera cannot be started the error is only logged and curCameraImage keeps
			// its previous value.
			curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
		} catch (Exception e) {
			App.Logger.t(this, e.toString());
		}
	}

	/**
	 * 从文件系统获取照片
	 */
	private void getImageFromFilesystem() {
		SelectPictureUtil.selectPicFromSdCard(this);
	}

	/**
	 * 上传logo
	 */
	private void uploadLogo(final File file) {
		// On success logo is replaced and the preview shows a compressed bitmap of the local file
		// rather than the uploaded copy; on failure logo stays as it was.
		new FileTransferProgressTask<AddedAttachment>(this,
				R.string.uploading, R.string.upload) {

			@Override
			protected AddedAttachment doExecute() throws ZYException, BizFailure {
				return WeiboBiz.uploadPic(file);
			}

			@Override
			protected void onExecuteSucceeded(AddedAttachment result) {
				logo = result;
				ivLogo.setImageBitmap(Compress.compressPicToBitmap(file));
			}

		}.execute();
	}

	private void create() {

		// The name is checked before the logo, so with both missing only the name prompt appears.
		if (StringUtil.isEmpty(edtName.getText().toString())) {
			App.Logger.t(CreateGroupAct.this, R.string.please_input_group_name);
		} else if (logo == null) {
			App.Logger.t(CreateGroupAct.this, R.string.please_set_group_logo);
		} else {
			// Shown before the task starts; onPostExecute hides it whatever the outcome.
			waitingView.show();
			new BizDataAsyncTask<Group>() {

				@Override
				protected Group doExecute() throws ZYException, BizFailure {
					// Field text is read inside doExecute, and name and summary are trimmed only
					// here, not in the checks above.
					return GroupBiz.createGroup(edtName.getText().toString()
							.trim(), edtSummary.getText().toString().trim(),
							getLogoUrl());
				}

				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					waitingView.hide();
				};

				@Override
				protected void onExecuteSucceeded(Group result) {
					// A null Group leaves the screen open with the waiting view already hidden.
					if (result != null) {
						Intent intent = new Intent(
								"ixsario.action.create.group.ok");
						intent.putExtra("model", result);
						sendBroadcast(intent);
						finishWithAnim();
					}
				}
			}.execute();
		}
	}

	/**
	 * 获取logo的URL
	 */
	private String getLogoUrl() {
		// Parses the attachment's JSON for picurl; an unparsable string or a missing key raises
		// JSONException, which is caught, and the initial value is returned.
		String url = "";
		try {
			url = new JSONObject(logo.getJsonString()).getString("picurl");
		} catch (JSONException e) {

		}
		return url;
	}

	/**
	 * 后退
	 */
	private void back() {
		// Leaves without asking only when nothing was entered: no logo and both text fields empty.
		if (logo == null && StringUtil.isEmpty(edtName.getText().toString())
				&& StringUtil.isEmpty(edtSummary.getText().toString())) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Flow is camera or gallery result, then crop started with request code 31, then upload of
		// the cropped file.
		switch (requestCode) {
		// 相机拍照
		case 4765:
			if (resultCode == RESULT_OK) {
				Intent cropIntent = new Intent(this, CropImageActivity.class);
				// Camera results carry no path, so the file chosen before launching the camera is
				// used.
				cropIntent.putExtra("key_source_image_path",
						curCameraImage.getAbsolutePath());
				ActivityUtil.startActivityForResult(this, cropIntent, 31);
			}
			break;

		// 从SD卡选择
		case 4766:
			if (resultCode == RESULT_OK) {
				Intent cropIntent = new Intent(this, CropImageActivity.class);
				// Gallery results give the image through data, resolved to a file path by
				// SelectPictureUtil.
				cropIntent.putExtra("key_source_image_path",
						SelectPictureUtil.getPicRealPathFromURI(this, data));
				ActivityUtil.startActivityForResult(this, cropIntent, 31);
			}
			break;

		// 裁剪完成
		case 31:
			// Only result code 46 from the crop activity triggers an upload; the cropped File
			// comes back as a Serializable extra.
			if (resultCode == 46) {
				uploadLogo((File) data
						.getSerializableExtra("key_croped_image_path"));
			}
			break;
		}
	}
}
