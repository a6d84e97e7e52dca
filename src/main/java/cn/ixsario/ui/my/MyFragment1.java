/*
 * Shows the signed-in user's profile page. The page has a header with avatar, sex icon, mood text
 * and counters, and three collapsible sections listing subscribed servings, joined groups and
 * organizations. initView binds views, adapters and the spinner animation, so it must run before
 * anything else. retrieveUserDetailById then loads data in a background task, refills the three
 * shared lists and calls updateUserView. Scroll events record each section label's position,
 * onScrolling picks curStickyId from them, and updateStickyView mirrors that label in the pinned
 * rlSticky bar, whose clicks toggle the matching section.
 */
package cn.ixsario.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.EmptyView;
import cn.jalvodor.android.widget.UnScrollableListView;
import cn.jalvodor.android.widget.scrollview.DampScrollView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Group;
import cn.ixsario.model.Organization;
import cn.ixsario.model.Serving;
import cn.ixsario.model.User;
import cn.ixsario.model.UserDetail;
import cn.ixsario.ui.find.GroupMessageAct;
import cn.ixsario.ui.find.OrganizationAct;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.message.ServingMessageAct1;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles clicks, scroll movement and the scroll view's turn callback, so every
 * listener below is registered with this and onClick dispatches by view id.
 */
public class MyFragment1 extends BaseTabFragment implements View.OnClickListener,DampScrollView.OnScrollingListener,DampScrollView.OnTurnListener{

	/**
	 * The three adapters wrap the list fields below, which are cleared and refilled in place so
	 * notifyDataSetChanged is enough to show new data.
	 */
	private UserServiceAdapter servingAdapter;
	private UserGroupAdapter groupAdapter;
    private UserOrgAdapter orgAdapter;
	private TextView tvSetting;
	private ImageView headerImage;
	private ImageView ivRefresh;
	private RoundImageView ivAvatar;
	private ImageView ivSex;
	private ImageView ivSticky;
	private TextView tvName;
	private TextView tvSummary;
	private LinearLayout llColleagueCount;
	private LinearLayout llFollowedCount;
	private LinearLayout llFollowerCount;
    private LinearLayout llFavoriteCount;
	private LinearLayout llUserInfo;
	private LinearLayout llWeiboCount;
    private RelativeLayout rlSticky;
    private RelativeLayout rlLabelService;
    private RelativeLayout rlLabelGroup;
    private RelativeLayout rlLabelOrg;
	private LinearLayout llContentService;
	private LinearLayout llContentGroup;
    private LinearLayout llContentOrg;
	private TextView tvColleagueCount;
	private TextView tvFollowedCount;
    private TextView tvFollowerCount;
	private TextView tvFavoriteCount;
	private TextView tvWeiboCount;
	private TextView tvGroupCount;
	private TextView tvServiceCount;
    private TextView tvOrgCount;
    private TextView tvStickyTitle;
    private TextView tvStickyCount;
	private ImageView ivGroup;
	private ImageView ivService;
	private ImageView ivOrg;
	private UnScrollableListView lvGroup;
	private UnScrollableListView lvService;
    private UnScrollableListView lvOrg;

	/**
	 * Null until a detail load returns a user. It is written from the task's doExecute and read by
	 * click handlers, which therefore check for null before opening any screen.
	 */
	private User user;

	private DampScrollView scrollView;

	/**
	 * Non-null while a load is in flight; retrieveUserDetailById starts nothing new until
	 * onPostExecute sets it back to null.
	 */
	private BizDataAsyncTask<UserDetail> task;
	/**
	 * Zero means no sticky bar is shown; otherwise it holds the id of the section label the bar
	 * currently mirrors.
	 */
	private int curStickyId = 0;
	/**
	 * Screen y of the scroll view's top edge and that value plus the sticky bar's height, both
	 * measured once in the runnable posted at the end of initView; both stay 0 until it runs.
	 */
	private int llStickyHeaderIndex;
	private int llStickyFooterIndex;
	/**
	 * Reused on every scroll event; index 1 receives each label's y position in the window.
	 */
	private int[] locationService = new int[2];
	private int[] locationGroup= new int[2];
	private int[] locationOrg = new int[2];
	/**
	 * Typed as BaseModel, so the item click handlers cast each entry to Serving, Organization or
	 * Group by the list it came from.
	 */
	private List<BaseModel> servingList = new ArrayList<BaseModel>();
	private List<BaseModel> orgList=new ArrayList<>();
	private List<BaseModel> groupList = new ArrayList<BaseModel>();

	/**
	 * Spins ivRefresh while a detail load is running; started and cleared by
	 * retrieveUserDetailById and its task.
	 */
	Animation mRotateAnimation;

	@Override
	public void onFeedback(Intent intent) {
        // Each handled action returns the page to its top and reloads the detail; any other action
        // is ignored.
        String action = intent.getAction();
        if (action.equals("ixsario.action.subscribe.one.serving")
                || action.equals("ixsario.action.unsubscribe.one.serving")) {
            // 我的服务----订阅一个服务/取消订阅一个服务
            scrollView.fullScroll(View.FOCUS_UP);
            retrieveUserDetailById();
        }else if(action.equals("ixsario.action.exit.group")){
            // 我的群组----退出一个群组
            scrollView.fullScroll(View.FOCUS_UP);
            retrieveUserDetailById();
        }else if(action.equals("ixsario.action.update_current_user")||action.equals("ixsario.action.exit.some.org")){
            // 更新当前用户 / 退出一个机构
            scrollView.fullScroll(View.FOCUS_UP);

            retrieveUserDetailById();
        }
	}

    @Override
    public void autoRefresh() {
        // Same steps as a handled feedback action: scroll to top, then reload unless a load is
        // already running.
        scrollView.fullScroll(View.FOCUS_UP);
        retrieveUserDetailById();
    }

    @Override
	protected int getContentViewID() {
		return R.layout.my_fragment1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first because retrieveUserDetailById uses ivRefresh, mRotateAnimation
		// and the adapters it creates.
		initView();
		retrieveUserDetailById();
	}

	private void initView() {
		tvSetting = (TextView)findViewById(R.id.tv_setting);
		scrollView = (DampScrollView)findViewById(R.id.scroll_view);
		headerImage = (ImageView)findViewById(R.id.iv_header);
		scrollView.init(headerImage);
		ivRefresh = (ImageView)findViewById(R.id.iv_refresh);

		ivAvatar = (RoundImageView)findViewById(R.id.iv_avatar);
		ivAvatar.setCorner(3);
		// 80 dp converted to pixels for the current screen density.
		ivAvatar.setImageSize(DensityUtil.dip2px(mainAct, 80f));
		ivSex = (ImageView) findViewById(R.id.iv_sex);
		tvName = (TextView)findViewById(R.id.tv_name);
		// Fills the name from the session's cached user at once, before the detail load replaces
		// it in updateUserView.
		tvName.setText(App.getCurrentUser().getUserName());
		llUserInfo = (LinearLayout) findViewById(R.id.ll_my_info);
		tvSummary = (TextView)findViewById(R.id.tv_summary);
		llWeiboCount = (LinearLayout) findViewById(R.id.ll_weibo);
		tvWeiboCount = (TextView) findViewById(R.id.tv_weibo_count);
		llColleagueCount = (LinearLayout) findViewById(R.id.ll_colleague);
		tvColleagueCount = (TextView) findViewById(R.id.tv_colleague_count);
		llFollowedCount = (LinearLayout) findViewById(R.id.ll_followed);
		tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
		llFollowerCount = (LinearLayout) findViewById(R.id.ll_follower);
		tvFollowerCount = (TextView) findViewById(R.id.tv_follower_count);
		llFavoriteCount = (LinearLayout) findViewById(R.id.ll_favorite);
		tvFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);

		rlLabelService = (RelativeLayout)findViewById(R.id.rl_label_service);
		tvServiceCount = (TextView) findViewById(R.id.tv_service_count);
		ivService = (ImageView)findViewById(R.id.iv_service);
		llContentService = (LinearLayout)findViewById(R.id.ll_content_service);
		lvService = (UnScrollableListView) findViewById(R.id.lv_service);


		rlLabelGroup = (RelativeLayout)findViewById(R.id.rl_label_group);
		tvGroupCount = (TextView) findViewById(R.id.tv_group_count);
		ivGroup = (ImageView)findViewById(R.id.iv_group);
		llContentGroup = (LinearLayout)findViewById(R.id.ll_content_group);
		lvGroup = (UnScrollableListView)findViewById(R.id.lv_group);

        rlLabelOrg = (RelativeLayout)findViewById(R.id.rl_label_org);
        tvOrgCount = (TextView) findViewById(R.id.tv_org_count);
        ivOrg = (ImageView)findViewById(R.id.iv_org);
        llContentOrg = (LinearLayout)findViewById(R.id.ll_content_org);
        lvOrg = (UnScrollableListView)findViewById(R.id.lv_org);

		rlSticky = (RelativeLayout)findViewById(R.id.rl_sticky);
		tvStickyTitle = (TextView) findViewById(R.id.tv_sticky_title);
		tvStickyCount = (TextView) findViewById(R.id.tv_sticky_count);
		ivSticky = (ImageView)findViewById(R.id.iv_sticky);

		tvSetting.setOnClickListener(this);
		scrollView.setOnTurnListener(this);
		ivAvatar.setOnClickListener(this);
		llUserInfo.setOnClickListener(this);
		tvSummary.setOnClickListener(this);
		llWeiboCount.setOnClickListener(this);
		llColleagueCount.setOnClickListener(this);
		llFollowedCount.setOnClickListener(this);
		llFollowerCount.setOnClickListener(this);
        llFavoriteCount.setOnClickListener(this);
		rlLabelService.setOnClickListener(this);
		rlLabelGroup.setOnClickListener(this);
        rlLabelOrg.setOnClickListener(this);
		rlSticky.setOnClickListener(this);
		scrollView.setOnScrollingListener(this);

		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes servingList directly, which holds because the adapter was
				// built over this same list.
				Serving serving = (Serving) servingList.get(position);
				Intent intent = new Intent(mainAct, ServingMessageAct1.class);
				intent.putExtra("serving", serving);
				ActivityUtil.startActivity(mainAct,intent);
			}
		});
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The group is passed as a Parcelable in a Bundle under GROUP_BUNDLE_KEY rather
				// than as a direct extra.
				Group group = (Group) groupList.get(position);
				Intent intent = new Intent(mainAct, GroupMessageAct.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("GROUP_BUNDLE_KEY", group);
				intent.putExtras(bundle);
				ActivityUtil.startActivity(mainAct,intent);
			}
		});
        lvOrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Organization org = (Organization) orgList.get(position);
                Intent i=new Intent(mainAct, OrganizationAct.class);
                // Only the organization id is passed, so OrganizationAct works from the id and not
                // from this object.
                i.putExtra("ORGANIZATION_ID",org.getId());
                i.putExtra("from", 1);
                ActivityUtil.startActivity(mainAct,i);
            }
        });

		// Rotates about the view's centre (0.5, 0.5 of its own size) from 0 to 720 degrees: two
		// full turns per 1200 ms cycle at constant speed, restarting forever until clearAnimation
		// is called.
		mRotateAnimation = new RotateAnimation(0f, +720f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(1200L);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		// Each list shows its own empty message whenever its backing list has no entries.
		lvService.setEmptyView(new EmptyView(mainAct,R.string.lepi_un_sub_any_service));
		lvGroup.setEmptyView(new EmptyView(mainAct,R.string.lepi_un_join_any_group));
        lvOrg.setEmptyView(new EmptyView(mainAct, R.string.lepi_un_join_any_org));


		servingAdapter = new UserServiceAdapter(mainAct, servingList);
		groupAdapter = new UserGroupAdapter(mainAct, groupList);
        orgAdapter=new UserOrgAdapter(mainAct,orgList);
		lvService.setAdapter(servingAdapter);
		lvGroup.setAdapter(groupAdapter);
        lvOrg.setAdapter(orgAdapter);
		// Posted so it runs after layout, when sizes are known. For example, a scroll view top at
		// y=200 and a sticky bar 48 px high give a header line of 200 and a footer line of 248.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				int[] l = new int[2];
				scrollView.getLocationOnScreen(l);
				llStickyHeaderIndex = l[1];
				llStickyFooterIndex = l[1] + rlSticky.getHeight();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; most targets open a screen only once user has been
		// loaded.
		switch (v.getId()) {
		case R.id.tv_setting: {
			Intent intent = new Intent(mainAct, MySettingAct.class);
			ActivityUtil.startActivity(mainAct,intent);
			break;
		}

        // 圆形头像
        case R.id.iv_avatar:

            if (user!=null) {

                Intent intent = new Intent(mainAct, ImageAct.class);
                ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
                // Wraps the single avatar URL in a one-item picture list for the image viewer; the
                // first two constructor arguments are left null.
                picList.add(new AttachPic(null, null, user.getFace()));
                intent.putParcelableArrayListExtra("pics", picList);
                ActivityUtil.startActivity(mainAct,intent);
            }

            break;
            // 个人信息
        case R.id.tv_summary:
            // 编辑个人信息
        case R.id.ll_my_info:
            if (user != null) {
                Intent intent = new Intent(mainAct, MyDetailInfoAct.class);
                intent.putExtra("key_user_instance", user);
                ActivityUtil.startActivity(mainAct, intent);
            }
            break;


		// 我的微博
		case R.id.ll_weibo: {
			if (user != null) {
				Intent intent = new Intent(mainAct, UserWeiboAct.class);
				intent.putExtra("user", user);
				ActivityUtil.startActivity(mainAct,intent);
			}
			break;
		}
		// 关注的人
		case R.id.ll_followed: {
			if (user != null) {
				Intent intent = new Intent(mainAct, FollowedAct.class);
				intent.putExtra("user", user);
				ActivityUtil.startActivity(mainAct,intent);
			}
			break;
		}
		// 我的粉丝
		case R.id.ll_follower: {
			if (user != null) {
				Intent intent = new Intent(mainAct, FollowerAct.class);
				intent.putExtra("user", user);
				ActivityUtil.startActivity(mainAct,intent);
			}
			break;
		}
        // 我的收藏
        case R.id.ll_favorite:
            if(user!=null){
                Intent intent = new Intent(mainAct, FavoriteWeiboAct.class);
                ActivityUtil.startActivity(mainAct,intent);
            }

            break;
            // 我的同事
		case R.id.ll_colleague: {
			if (user != null) {
				Intent intent = new Intent(mainAct, MyColleagueAct.class);
				ActivityUtil.startActivity(mainAct,intent);
			}
			break;
		}

		case R.id.rl_label_service: {
			// Flips the section between VISIBLE and GONE. The arrow's selected state flips with it
			// so updateStickyView can copy it onto the sticky icon.
			llContentService.setVisibility(llContentService.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			ivService.setSelected(!ivService.isSelected());
			break;
		}
		case R.id.rl_label_group: {
			llContentGroup.setVisibility(llContentGroup.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			ivGroup.setSelected(!ivGroup.isSelected());
			break;
		}
        case R.id.rl_label_org: {
            llContentOrg.setVisibility(llContentOrg.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            ivOrg.setSelected(!ivOrg.isSelected());
            break;
        }
		case R.id.rl_sticky: {
			// The bar toggles whichever section it currently mirrors, matching the effect of
			// tapping that section's own label.
			if(curStickyId==R.id.rl_label_service){
				llContentService.setVisibility(llContentService.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
				ivService.setSelected(!ivService.isSelected());
			}else if(curStickyId==R.id.rl_label_group){
				llContentGroup.setVisibility(llContentGroup.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
				ivGroup.setSelected(!ivGroup.isSelected());
			}else if(curStickyId==R.id.rl_label_org){
                llContentOrg.setVisibility(llContentOrg.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                ivOrg.setSelected(!ivOrg.isSelected());
            }
			// Posted so the bar is recomputed after the visibility change is queued. It reuses the
			// label positions last recorded by onScrolling, since none are read here.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					updateCurStickyId();
					updateStickyView();
				}
			});
		}
			break;
		}
	}

	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		// Records each label's current window position before choosing which label the sticky bar
		// should mirror.
		rlLabelService.getLocationInWindow(locationService);
		rlLabelGroup.getLocationInWindow(locationGroup);
		rlLabelOrg.getLocationInWindow(locationOrg);
		updateCurStickyId();
		updateStickyView();

	}

	/**
	 * The three checks run in order and later matches overwrite earlier ones, so the lowest label
	 * at or above the header line wins. Example with a header line at 200: service at -300, group
	 * at 150 and org at 600 give the group label. If the service label is below the footer line,
	 * the id resets to 0. With service between the two lines, for example at 220, no branch
	 * matches and the previous id is kept.
	 */
	private void updateCurStickyId() {
		if (locationService[1] <= llStickyHeaderIndex) {
			curStickyId = R.id.rl_label_service;
		} 
		if (locationGroup[1] <= llStickyHeaderIndex) {
			curStickyId = R.id.rl_label_group;
		}
		if (locationOrg[1] <= llStickyHeaderIndex) {
			curStickyId = R.id.rl_label_org;
		}

		if (locationService[1] > llStickyFooterIndex) {
			curStickyId = 0;
		}
	}

	private void updateStickyView() {
		// Copies the chosen section's title, item count and arrow state onto the sticky bar; an id
		// of 0 or any other value hides the bar.
		switch (curStickyId) {
		case R.id.rl_label_service: {
			tvStickyTitle.setText(R.string.subscribed_service);
			// The count template's "@" is replaced with the list size, so three servings turn
			// every "@" into "3".
			tvStickyCount.setText(getString(R.string.count_service).replace("@", "" + servingList.size()));
			ivSticky.setSelected(ivService.isSelected());
			rlSticky.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.rl_label_group: {
			tvStickyTitle.setText(R.string.joined_group);
			tvStickyCount.setText(getString(R.string.count_group).replace("@", "" + groupList.size()));
			ivSticky.setSelected(ivGroup.isSelected());
			rlSticky.setVisibility(View.VISIBLE);
			break;
		}
        case R.id.rl_label_org: {
            tvStickyTitle.setText(R.string.introduce_job);
            tvStickyCount.setText(getString(R.string.count_org).replace("@", "" + orgList.size()));
            ivSticky.setSelected(ivOrg.isSelected());
            rlSticky.setVisibility(View.VISIBLE);
            break;
        }
		default:
			rlSticky.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Reads user without a null check, so callers must ensure it is loaded; onExecuteSucceeded
	 * returns early otherwise.
	 */
	private void updateUserView(){
		String userName = user.getUserName();
		String userFace = user.getFace();

		tvName.setText(userName);
		// With an empty face URL the avatar is left as it was rather than reset to the default
		// image.
		if (!StringUtil.isEmpty(userFace)) {
            ImageHolder.setAvatar(ivAvatar, userFace,R.drawable.user_center_avatar_default);
		}
		
		int sex = user.getSex();
		ivSex.setVisibility(View.VISIBLE);
		// A sex of 1 shows the male icon and 0 the female icon. Any other value hides the icon
		// with INVISIBLE, so it still keeps its space in the layout.
		if (sex == 1) {
			ivSex.setImageResource(R.drawable.male);
		} else if (sex == 0) {
			ivSex.setImageResource(R.drawable.female);
		} else {
            ivSex.setVisibility(View.INVISIBLE);
		}

		String signature = user.getMood();

		tvSummary.setVisibility(View.VISIBLE);
		if (!StringUtil.isEmpty(signature)) {
			tvSummary.setText(signature);

		} else {
			tvSummary.setText(R.string.no_summary);
		}
		findViewById(R.id.ll_user_parameter).setVisibility(View.VISIBLE);
		//分割线 与 微博总数
		findViewById(R.id.v_first_part_divider).setVisibility(View.VISIBLE);
		llUserInfo.setVisibility(View.VISIBLE);
		llWeiboCount.setVisibility(View.VISIBLE);
		// Counts are turned into text by concatenating an int onto an empty string.
		tvWeiboCount.setText(""+user.getWeiboCount());
		llColleagueCount.setVisibility(View.VISIBLE);
		tvColleagueCount.setText(""+user.getColabCount());
		llFollowedCount.setVisibility(View.VISIBLE);
		tvFollowedCount.setText(""+user.getFollowingCount());
		llFollowerCount.setVisibility(View.VISIBLE);
		tvFollowerCount.setText(""+user.getFollowerCount());
        llFavoriteCount.setVisibility(View.VISIBLE);
        tvFavoriteCount.setText(""+user.getFavCount());

		rlLabelService.setVisibility(View.VISIBLE);
		// Section counts use the list sizes, so the lists must already be refilled before this
		// call, as onExecuteSucceeded does.
		tvServiceCount.setText(getString(R.string.count_service).replace("@", "" + servingList.size()));
		rlLabelGroup.setVisibility(View.VISIBLE);
		tvGroupCount.setText(getString(R.string.count_group).replace("@", "" + groupList.size()));
		rlLabelOrg.setVisibility(View.VISIBLE);
		tvOrgCount.setText(getString(R.string.count_org).replace("@", "" + orgList.size()));

	}
    private void retrieveUserDetailById() {


        // Requests made while a load is running are dropped, not queued. The spinner is shown only
        // when a new task actually starts.
        if (task == null) {
            ivRefresh.setVisibility(View.VISIBLE);
            ivRefresh.startAnimation(mRotateAnimation);
            task = new BizDataAsyncTask<UserDetail>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected UserDetail doExecute() throws ZYException, BizFailure {
                    // Runs off the UI thread and may throw ZYException or BizFailure, in which
                    // case onExecuteSucceeded is not reached with a result.
                    UserDetail result = UserBiz.detail();

                    // The field is overwritten on every load; a null result or missing user leaves
                    // it null, which disables the click handlers.
                    user = result != null ? result.getUser() : null;
                    if (result != null && user != null) {
                        // Loads the user's data for the session user's default organization, then
                        // stores the fresh user in the session cache.
                        user.loadData(getAppSession().getCurrentUser().getDefaultOrgId());
                        getAppSession().updateCacheUser(user);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Hides and stops the spinner and releases the task slot so the next refresh
                    // can start.
                    ivRefresh.setVisibility(View.GONE);
                    ivRefresh.clearAnimation();
                    task = null;
                }

                @Override
                protected void onExecuteSucceeded(UserDetail result) {
                    // Leaves the lists and header untouched when the load returned no detail or no
                    // user.
                    if (result == null || user == null) {
                        return;
                    }

                    groupList.clear();
                    groupList.addAll(result.getGroups());
                    servingList.clear();
                    servingList.addAll(result.getServings());
                    orgList.clear();
                    // Organizations come from the loaded user rather than from the detail result,
                    // unlike groups and servings.
                    orgList.addAll(user.getOrganizations());
                    groupAdapter.notifyDataSetChanged();
                    servingAdapter.notifyDataSetChanged();
                    orgAdapter.notifyDataSetChanged();
                    // Adapters are notified before the header refresh, and updateUserView then
                    // reads the new list sizes for the section counts.
                    updateUserView();

                }
            };
            task.execute();
        }

    }

	@Override
	public void onTurn() {
		// 下拉刷新
		retrieveUserDetailById();
	}
}
