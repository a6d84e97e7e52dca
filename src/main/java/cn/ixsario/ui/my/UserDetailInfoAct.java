/*
 * Shows one user's profile: name, sex icon, avatar, mood, location, email and birthday. onCreate
 * reads the target from the intent as an id, a user name or a parcelled User whose id takes
 * precedence, then starts a BizDataAsyncTask that fetches the detail. Only on success does init
 * look up the views and fill them from rawUser. When the target is the logged-in user, the fetched
 * user is loaded with the session's default org id and written back to the session cache.
 */
package cn.ixsario.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.R;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.User;
import cn.ixsario.model.UserDetail;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 用户详细信息界面
 */
@SuppressLint("SimpleDateFormat")
public class UserDetailInfoAct extends BaseReceiverAct {

	/** 传入的User的ID的键 */
	public static final String KEY_USER_ID = "key_user_id";
	/** 传入的User的用户名的键 */
	public static final String KEY_USER_NAME = "key_user_name";
	/** 原始的User实例，不包含其他关联信息 */
	public static final String KEY_USER_INSTANCE = "key_user_instance";

	/** 待现实的用户ID */
	private int userId;
	/** 待显示的用户名,当userId不为空时，该字段无效 */
	private String userName;
	/** 原始的User对象 */
	private User rawUser;

	/**
	 * Set while a fetch is running, so retrieveUserDetail starts no second task. onPostExecute
	 * clears it when the task ends.
	 */
	private BizDataAsyncTask<UserDetail> detailTask;

	/** 其他人性别ImageView */
	private ImageView ivOtherSex;
	/** 头像 */
	private ImageView ivAvatar;
	/** 用户名 */
	private TextView tvOtherName;
	/** 心情 */
	private TextView tvSignature;
	/** 所在地 */
	private TextView tvLocation;
	/** Email */
	private TextView tvEmail;
	/** 生日 */
	private TextView tvBirthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_info);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		Intent intent = getIntent();
		// -1 marks "no id". doExecute falls back to a lookup by userName only while userId is
		// still -1, so the name is used only when neither an id nor a User instance was passed.
		userId = intent.getIntExtra(KEY_USER_ID, -1);
		userName = intent.getStringExtra(KEY_USER_NAME);
		// Callers pass the User itself under KEY_USER_INSTANCE.
		User instance = intent.getParcelableExtra(KEY_USER_INSTANCE);
		// A parcelled User overrides any id passed under KEY_USER_ID.
		if (instance != null) userId = instance.getId();
		retrieveUserDetail();
	}

	/**
	 * 获取用户详细信息
	 */
	private void retrieveUserDetail() {
		if (detailTask == null) {
			detailTask = new BizDataAsyncTask<UserDetail>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected UserDetail doExecute() throws ZYException, BizFailure {
					UserDetail detail;
					// Picks the lookup. For example, with userId 42 and current user 42 it calls
					// the parameterless detail(); with current user 7 it calls detail(42); with
					// userId -1 it calls detail(userName).
					if (userId != -1) {
						if (isLoginUser())
							detail = UserBiz.detail();
						else
							detail = UserBiz.detail(userId);
					} else {
						detail = UserBiz.detail(userName);
					}
					rawUser = detail.getUser();
					if (detail != null && rawUser != null) {
						// userId is replaced by the fetched user's id, so after a lookup by name
						// isLoginUser compares the real id rather than -1.
						userId = rawUser.getId();
						if (isLoginUser()) {
							rawUser.loadData(getAppSession().getCurrentUser().getDefaultOrgId());
							getAppSession().updateCacheUser(rawUser);
						}
					}
					return detail;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					detailTask = null;
				}

				@Override
				protected void onExecuteSucceeded(UserDetail result) {
					// init runs only here, after a successful fetch, because it reads rawUser
					// directly. The profile views stay unbound until the detail arrives.
					init();
				}

			};
			detailTask.execute();
		}
	}

	/**
	 * Compares the current userId field against the session user, so its answer can change once
	 * doExecute replaces userId with the fetched id.
	 */
	private boolean isLoginUser() {
		User loginUser = getAppSession().getCurrentUser();
		return userId == loginUser.getId();
	}

	private void init() {
		ivAvatar = (ImageView) findViewById(R.id.iv_colleague_photo);
		ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ImageAct with a one-element "pics" list holding only the face value. Taps
				// before rawUser is set do nothing.
				if (rawUser != null) {
					Intent intent = new Intent(UserDetailInfoAct.this, ImageAct.class);
					ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
					picList.add(new AttachPic(null, null, rawUser.getFace()));
					intent.putParcelableArrayListExtra("pics", picList);
					ActivityUtil.startActivity(UserDetailInfoAct.this, intent);
				}
			}
		});
		ivOtherSex = (ImageView) findViewById(R.id.iv_colleague_sex);
		tvOtherName = (TextView) findViewById(R.id.tv_colleague_name);
		tvSignature = (TextView) findViewById(R.id.tv_colleague_signature);
		tvLocation = (TextView) findViewById(R.id.tv_colleague_location);
		tvBirthday = (TextView) findViewById(R.id.tv_colleague_birthday);
		tvEmail = (TextView) findViewById(R.id.tv_colleague_email);

		tvOtherName.setText(rawUser.getUserName());
		int sex = rawUser.getSex();
		// 0: female, 1: male
		switch (sex) {
		case 0:
			ivOtherSex.setImageResource(R.drawable.female);
			break;
		case 1:
			ivOtherSex.setImageResource(R.drawable.male);
			break;
		default:
			// Sex values other than 0 and 1 hide the icon.
			ivOtherSex.setVisibility(View.INVISIBLE);
			break;
		}
		ivOtherSex.setImageResource(rawUser.getSex() == 1 ? R.drawable.male : R.drawable.female);
		// An empty face value leaves the layout's default avatar in place.
		if (!StringUtil.isEmpty(rawUser.getFace())) {
			ImageHolder.setAvatar(ivAvatar, rawUser.getFace());
		}
		tvSignature.setText(rawUser.getMood());
		tvLocation.setText(rawUser.getLocation());
		tvEmail.setText(rawUser.getEmail());
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int birthday = rawUser.getBirthday();
		// birthday is in seconds since the epoch, with 0 meaning unset. Multiplying by 1000L
		// converts it to milliseconds in long arithmetic, so large values do not overflow int: for
		// example, 86400 becomes 86400000. The result is formatted as yyyy-MM-dd in the default
		// time zone.
		if (birthday != 0) {
			tvBirthday.setText(df.format(birthday * 1000L));
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}
}
