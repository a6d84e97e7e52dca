/*
 * Shows the current user's name and avatar on a tab, with rows that open the settings, detail
 * info, password reset, two-dimension code, sign-in and credits screens. The user is loaded in the
 * background by retrieveUserDetailById into the shared user field, which is also cached in the app
 * session. That load runs when the activity is created, on auto-refresh, on a scroll turn and on
 * certain feedback actions. Changing the avatar goes from the camera or the gallery to the crop
 * screen, then to uploadAvatar, which updates the user, the image and the session cache and
 * broadcasts an update action.
 */
package cn.ixsario.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.android.widget.scrollview.DampScrollView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.R;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.FileTransferProgressTask;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.User;
import cn.ixsario.model.UserDetail;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.init.PasswordResetAct;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.CropImageActivity;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import java.io.File;
import java.util.ArrayList;

public class MyFragment extends BaseTabFragment implements View.OnClickListener, DampScrollView.OnTurnListener {
	private ImageView ivAvatar;
	private LinearLayout llAvatar;
	private LinearLayout llSetDetailInfo;
	private RelativeLayout llSetPassword;
    private LinearLayout llTwoDimensionCode;
	private LinearLayout llSet;
	private TextView tvName;
	
	/**
	 * Stays null until the first fetch returns a user, so the rows that need it do nothing before
	 * then.
	 */
	private User user;
    private LinearLayout llSigninList;
	
	// - 拍照得到的头像图片
	private File curCameraImage;
	private LinearLayout llCredits;
	
	@Override
    public void onFeedback(Intent intent) {
	    String action = intent.getAction();
	    // All three branches do the same refetch, and any other action is ignored.
	    if (action.equals("ixsario.action.subscribe.one.serving") || action.equals("ixsario.action.unsubscribe.one.serving")) {
	        retrieveUserDetailById();
	    }else if (action.equals("ixsario.action.exit.group")){
	        retrieveUserDetailById();
	    }else if (action.equals("ixsario.action.update_current_user") || 
	            action.equals("ixsario.action.exit.some.org")){
	        retrieveUserDetailById();
	    }
    }
	
    @Override
    public void autoRefresh() {
        retrieveUserDetailById();
    }
	
	@Override
	protected int getContentViewID() {
		return R.layout.my_fragment;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
        
        // initView must run before the fetch, because the fetch's success callback writes into
        // tvName and ivAvatar.
        initView();
        retrieveUserDetailById();
    }
	
	private void initView() {
	    // waitingView is not declared in this class and is only assigned here.
	    waitingView = (WaitingView) findViewById(R.id.waiting_view);
		llAvatar = (LinearLayout) findViewById(R.id.my_photo_ll);
		ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
		llSet = (LinearLayout) findViewById(R.id.set_ll);
		llSetDetailInfo = (LinearLayout) findViewById(R.id.set_detail_info_ll);
		llSetPassword = (RelativeLayout) findViewById(R.id.set_password_ll);
        llTwoDimensionCode = (LinearLayout) findViewById(R.id.two_dimension_code_ll);
        llSigninList = (LinearLayout) findViewById(R.id.signin_ll);
		llCredits = (LinearLayout) findViewById(R.id.credits_ll);
		llCredits.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		// The name line is only wired for clicks and is not kept as a field.
		View tvNameLine = findViewById(R.id.tv_name_line);
		llAvatar.setOnClickListener(this);
		llSet.setOnClickListener(this);
		llSetDetailInfo.setOnClickListener(this);
		llSetPassword.setOnClickListener(this);
		llTwoDimensionCode.setOnClickListener(this);
        llSigninList.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvNameLine.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Tapping the name or its line opens the avatar source chooser, not a name editor.
		case R.id.tv_name:
		case R.id.tv_name_line:
		    setAvatar();
		    break;
		    
		case R.id.iv_my_photo:// - 头像
			if (user != null) {
				Intent intent = new Intent(mainAct, ImageAct.class);
				ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
				// The viewer gets a one-item list that holds only the face value, with its first
				// two fields null.
				picList.add(new AttachPic(null, null, user.getFace()));
				intent.putParcelableArrayListExtra("pics", picList);
				ActivityUtil.startActivity(mainAct, intent);
			}
			break;

		case R.id.set_ll:// - 设置
			Intent intent = new Intent(mainAct, MySettingAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
			
		case R.id.set_detail_info_ll:// - 个人信息
		    if (user != null) {
		        Intent i = new Intent(mainAct, MyDetailInfoAct.class);
	            i.putExtra("key_user_instance", user);
	            ActivityUtil.startActivity(mainAct, i);
		    }
			break;
			
		case R.id.set_password_ll: // - 密码
		    if (user != null) {
		        Intent i = new Intent(mainAct, PasswordResetAct.class);
		        i.putExtra("account", user.getPhoneNumber());
		        ActivityUtil.startActivity(mainAct, i);
		    }
		    break;
            
	    case R.id.two_dimension_code_ll: // - 二维码
	        Intent ii = new Intent(mainAct, TwoDimensionCodeAct.class);
            ActivityUtil.startActivity(mainAct, ii);
            break;

        case R.id.signin_ll: // - 签到
            Intent signinIntent = new Intent(mainAct, SigninAct.class);
            ActivityUtil.startActivity(mainAct, signinIntent);
            break;
		    
		case R.id.credits_ll: // - 积分
			Intent creditIntent = new Intent(mainAct, CreditsAct.class);
			ActivityUtil.startActivity(mainAct, creditIntent);
			break;
			
		}
	}
	
	private void setAvatar() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item in R.array.select_picture: 0 starts the
				// camera, 1 the gallery, and any other index does nothing.
				switch (which) {
				case 0:
					getImageFromCamare();
					break;
				case 1:
					getImageFromFilesystem();
					break;
				default:
					break;
				}
			}
		});
		b.create().show();
	}

	private void getImageFromCamare() {
		try {
			// If launching the camera throws, a toast shows the error and curCameraImage keeps its
			// earlier value.
			curCameraImage = SelectPictureUtil.selectPicFromCamera(getActivity());
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	private void getImageFromFilesystem() {
		SelectPictureUtil.selectPicFromSdCard(getActivity());
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 31 is the crop request that the two branches below start, so every avatar path ends
        // here. -1 is Activity.RESULT_OK. The crop result only counts when its code is 46, and
        // only then is the cropped file uploaded.
        switch (requestCode) {
        case 31: {
            if (resultCode == 46) {
                File file = (File) data.getSerializableExtra("key_croped_image_path");
                uploadAvatar(file);
            }
            break;
        }
        // This branch reads curCameraImage, so it handles the camera capture. It needs the file
        // set by getImageFromCamare before the camera opened.
        case 4765: {
            if (resultCode == -1) {
                Intent i1 = new Intent(getActivity(), CropImageActivity.class);
                i1.putExtra("key_source_image_path", curCameraImage.getAbsolutePath());
                ActivityUtil.startActivityForResult(getActivity(), i1, 31);
            }
            break;
        }
        // This branch resolves the picked image from the returned data into a file path for the
        // crop screen.
        case 4766: {
            if (resultCode == -1) {
                Intent i2 = new Intent(getActivity(), CropImageActivity.class);
                String sourcePath = SelectPictureUtil.getPicRealPathFromURI(getActivity(), data);
                i2.putExtra("key_source_image_path", sourcePath);
                ActivityUtil.startActivityForResult(getActivity(), i2, 31);
            }
            break;
        }
        }

    }
    
	/**
	 * Sends the cropped file to the server and applies the result only on success. On failure
	 * neither the user, the image nor the file is touched.
	 */
	private void uploadAvatar(final File file) {
		new FileTransferProgressTask<String>(getActivity(), R.string.uploading, R.string.upload) {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return UserBiz.updateFace(file);
			}
			
			@Override
			protected void onExecuteSucceeded(String result) {
				// result is the new face value returned by updateFace. It is stored on the user so
				// the session cache matches the server.
				if (user != null) {
					user.setFace(result);
					getAppSession().updateCacheUser(user);
				}
				// The preview is decoded from the local file rather than loaded from the returned
				// value. That is why the file is deleted only after this line.
				ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(file)));
				// - 通知更新当前账户信息
				Intent intent = new Intent("ixsario.action.update_current_user");
				getActivity().sendBroadcast(intent);
				file.delete();
			}
		}.execute();
		
	}
	
	/**
	 * 更新用户界面数据
	 */
	private void updateUserView() {
		// Assumes user is non-null, and every caller checks this first.
		String userName = user.getUserName();
		String userFace = user.getFace();
		tvName.setText(userName);
		// An empty face leaves whatever image ivAvatar already shows.
		if (!StringUtil.isEmpty(userFace)) {
			ImageHolder.setAvatar(ivAvatar, userFace, R.drawable.default_avatar);
		}
	}
	
    /**
     * Non-null while a fetch is running, and it acts as a guard. A trigger that arrives during a
     * fetch is dropped, not queued.
     */
    private BizDataAsyncTask<UserDetail> task;
	private void retrieveUserDetailById() {
		if (this.task == null) {
			this.task = new BizDataAsyncTask<UserDetail>() {

    	        @Override
    	        protected void onPreExecute() {
    	            super.onPreExecute();
    	        }
				
				@Override
				protected UserDetail doExecute() throws ZYException, BizFailure {
					// user is assigned here, inside doExecute, so it is already set when
					// onExecuteSucceeded checks it. A null detail or a null user leaves the old
					// value in place.
					UserDetail result = UserBiz.detail();
					User fetched = result != null ? result.getUser() : null;
					if (fetched != null) {
						user = fetched;
						// Before caching, the default category is reset to 0, and data is loaded
						// for the default org of the session's current user.
						user.setDefaultCateId(0);
						user.loadData(getAppSession().getCurrentUser().getDefaultOrgId());
						getAppSession().updateCacheUser(user);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Clearing the field here lets the next trigger start a new fetch.
					task = null;
				}
				
				@Override
				protected void onExecuteSucceeded(UserDetail result) {
					// If the fetch brought no user and none was loaded before, the view is left
					// unchanged.
					if (user != null) {
						updateUserView();
					}
				}
			};
			this.task.execute();
		}
	}

    @Override
    public void onTurn() {
        retrieveUserDetailById();
    }

}
