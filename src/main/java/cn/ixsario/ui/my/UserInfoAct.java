/*
 * Shows one user's profile page, either the signed-in user's own page or another user's, and lets
 * the viewer follow or unfollow them or start a private letter. onCreate reads a user id or user
 * name from the intent, and init wires up the views. retrieveUserDetail then fetches the profile
 * plus that user's groups, subscribed services and organizations, and updateUserView fills the
 * header and switches between the own-profile and other-profile controls. Scrolling the
 * DampScrollView moves whichever section label has passed the top into the pinned header rlSticky,
 * and a pull on the scroll view (onTurn) fetches the profile again. The background tasks share the
 * user, userId and list fields with the UI methods.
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
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.android.widget.scrollview.DampScrollView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.FriendsBiz;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.FollowedUserSqlHelper;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Group;
import cn.ixsario.model.Organization;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetterInfo;
import cn.ixsario.model.Serving;
import cn.ixsario.model.User;
import cn.ixsario.model.UserDetail;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.find.GroupMessageAct;
import cn.ixsario.ui.find.OrganizationAct;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.ixsario.ui.message.ServingMessageAct;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAct extends BaseReceiverAct implements View.OnClickListener, DampScrollView.OnScrollingListener, DampScrollView.OnTurnListener {
    /**
     * Intent extra keys for opening this screen. A caller passes either an id or a name, and when
     * the id is missing it falls back to -1 and the profile is looked up by name.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_NAME = "key_user_name";
    private TextView tvTitle;

    private WaitingView waitingView;

    private DampScrollView scrollView;

    private LinearLayout llMyUserInfo;
    private LinearLayout llSendPlmsg;
    private LinearLayout llFollowState;
    private ImageView ivFollowState;
    private TextView tvFollowState;
    private TextView tvSummary;

    private LinearLayout llOtherUserInfo;
    private LinearLayout llWeiboCount;
    private LinearLayout llColleagueCount;
    private LinearLayout llFollowedCount;
    private LinearLayout llFollowerCount;
    private LinearLayout llFavoriteCount;

    private TextView tvWeiboCount;
    private TextView tvColleagueCount;
    private TextView tvFollowedCount;
    private TextView tvFollowerCount;
    private TextView tvFavoriteCount;

    private RelativeLayout rlLabelService;
    private TextView tvServiceCount;
    private ImageView ivService;
    private LinearLayout llContentService;
    private UnScrollableListView lvService;
    private UserServiceAdapter servingAdapter;
    /**
     * Backing lists for the three section adapters. They are typed as BaseModel, so the item click
     * handlers cast each element to Serving, Group or Organization.
     */
    private List<BaseModel> servingList = new ArrayList<BaseModel>();

    private RelativeLayout rlLabelGroup;
    private TextView tvGroupCount;
    private ImageView ivGroup;
    private LinearLayout llContentGroup;
    private UnScrollableListView lvGroup;
    private UserGroupAdapter groupAdapter;
    private List<BaseModel> groupList = new ArrayList<BaseModel>();

    private RelativeLayout rlLabelOrg;
    private TextView tvOrgCount;
    private ImageView ivOrg;
    private LinearLayout llContentOrg;
    private UnScrollableListView lvOrg;
    private UserOrgAdapter orgAdapter;
    private List<BaseModel> orgList = new ArrayList<BaseModel>();

    private RoundImageView ivAvatar;
    private ImageView ivSex;
    private TextView tvName;

    private String userName;
    private int userId;
    private User user;

    private RelativeLayout rlSticky;
    private TextView tvStickyTitle;
    private TextView tvStickyCount;
    private ImageView ivSticky;

    private ImageView headerImage;
    private ImageView ivRefresh;

    private BizDataAsyncTask<UserDetail> detailTask;
    private BizDataAsyncTask<String> followOrNotTask;
    private BizDataAsyncTask<PersonalLetterInfo> sendLetterTask;

    /**
     * Spinner animation that runs on ivRefresh while a profile fetch is in progress.
     */
    Animation mRotateAnimation;

    /**
     * Resource id of the section label currently shown in the pinned header, where 0 means no
     * label and the header is hidden.
     */
    private int curStickyId = 0;
    /**
     * Reused buffers for the labels' window coordinates, refilled on every scroll event, where
     * index 1 is the y value.
     */
    private int[] locationService = new int[2];
    private int[] locationGroup = new int[2];
    private int[] locationOrg = new int[2];

    /**
     * Screen y of the top of the scroll view (header) and that value plus the pinned bar's height
     * (footer), measured once after the first layout.
     */
    private int llStickyHeaderIndex;
    private int llStickyFooterIndex;

    /**
     * Set after the first updateUserView so the one-time removal of child views from the counters
     * row is never repeated on later refreshes.
     */
    private boolean userViewHasInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);

        Intent intent = getIntent();
        // -1 marks the case where no id was passed, so doExecute queries by userName instead.
        userId = intent.getIntExtra(KEY_USER_ID, -1);
        userName = intent.getStringExtra(KEY_USER_NAME);
        // init must run before retrieveUserDetail, because the fetch starts the animation on
        // ivRefresh and its callbacks write to the adapters created in init.
        init();

        retrieveUserDetail();
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        // Broadcasts only change this screen when it shows the signed-in user, since they describe
        // that user's own subscriptions, groups and profile changes.
        if (isLoginUser()) {
            String action = intent.getAction();
            if (action.equals("ixsario.action.subscribe.one.serving") || action.equals("ixsario.action.unsubscribe.one.serving")) {
                Serving backServing = intent.getParcelableExtra("serving");
                if (action.equals("ixsario.action.subscribe.one.serving")) {
                    // Keeps the service list in step with subscribe and unsubscribe actions taken
                    // on other screens, without fetching the profile again.
                    servingList.add(backServing);
                } else {
                    servingList.remove(backServing);
                }
                servingAdapter.notifyDataSetChanged();
            } else if (action.equals("ixsario.action.exit.group")) {
                Group group = intent.getParcelableExtra("group");
                groupList.remove(group);
                groupAdapter.notifyDataSetChanged();
            } else if (action.equals("ixsario.action.update_current_user")) {
                // A profile change for the current user triggers a full fetch, which also redraws
                // the header through updateUserView.
                retrieveUserDetail();
            }
        }
    }

    public void init() {
        tvTitle = (TextView) findViewById(R.id.tv_header_center_text);
        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
        scrollView = (DampScrollView) findViewById(R.id.scroll_view);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        // Gives the damping scroll view the header image it stretches when the page is pulled.
        scrollView.init(headerImage);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

        ivAvatar = (RoundImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setCorner(3);
        ivAvatar.setImageSize(DensityUtil.dip2px(this, 80));
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(userName);

        llMyUserInfo = (LinearLayout) findViewById(R.id.ll_my_info);
        llSendPlmsg = (LinearLayout) findViewById(R.id.ll_send_plmsg);
        llFollowState = (LinearLayout) findViewById(R.id.ll_follow_state);
        tvFollowState = (TextView) findViewById(R.id.tv_follow_state);
        ivFollowState = (ImageView) findViewById(R.id.iv_follow_state);

        tvSummary = (TextView) findViewById(R.id.tv_summary);

        llOtherUserInfo = (LinearLayout) findViewById(R.id.ll_user_detail_info);      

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

        rlLabelService = (RelativeLayout) findViewById(R.id.rl_label_service);
        tvServiceCount = (TextView) findViewById(R.id.tv_service_count);
        ivService = (ImageView) findViewById(R.id.iv_service);
        llContentService = (LinearLayout) findViewById(R.id.ll_content_service);
        lvService = (UnScrollableListView) findViewById(R.id.lv_service);

        rlLabelGroup = (RelativeLayout) findViewById(R.id.rl_label_group);
        tvGroupCount = (TextView) findViewById(R.id.tv_group_count);
        ivGroup = (ImageView) findViewById(R.id.iv_group);
        llContentGroup = (LinearLayout) findViewById(R.id.ll_content_group);
        lvGroup = (UnScrollableListView) findViewById(R.id.lv_group);

        rlLabelOrg = (RelativeLayout) findViewById(R.id.rl_label_org);
        tvOrgCount = (TextView) findViewById(R.id.tv_org_count);
        ivOrg = (ImageView) findViewById(R.id.iv_org);
        llContentOrg = (LinearLayout) findViewById(R.id.ll_content_org);
        lvOrg = (UnScrollableListView) findViewById(R.id.lv_org);

        rlSticky = (RelativeLayout) findViewById(R.id.rl_sticky);
        tvStickyTitle = (TextView) findViewById(R.id.tv_sticky_title);
        tvStickyCount = (TextView) findViewById(R.id.tv_sticky_count);
        ivSticky = (ImageView) findViewById(R.id.iv_sticky);

        // The same listener, this activity, receives clicks for every tappable view, and onClick
        // tells them apart by view id.
        findViewById(R.id.btn_back).setOnClickListener(this);
        scrollView.setOnTurnListener(this);
        ivAvatar.setOnClickListener(this);
        llMyUserInfo.setOnClickListener(this);
        llSendPlmsg.setOnClickListener(this);
        llFollowState.setOnClickListener(this);
        llOtherUserInfo.setOnClickListener(this);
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
                // built on that same list.
                Serving serving = (Serving) servingList.get(position);
                Intent intent = new Intent(UserInfoAct.this, ServingMessageAct.class);
                intent.putExtra("serving", serving);
                ActivityUtil.startActivity(UserInfoAct.this, intent);
            }
        });

        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = (Group) groupList.get(position);
                Intent intent = new Intent(UserInfoAct.this, GroupMessageAct.class);
                Bundle bundle = new Bundle();
                // The group travels as a Parcelable in a Bundle under this key, while the service
                // and organization handlers put their extras on the intent itself.
                bundle.putParcelable("GROUP_BUNDLE_KEY", group);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(UserInfoAct.this, intent);
            }
        });

        lvOrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Organization org = (Organization) orgList.get(position);
                Intent i = new Intent(UserInfoAct.this, OrganizationAct.class);
                // Only the organization's id is passed, together with a "from" flag of 1.
                i.putExtra("ORGANIZATION_ID", org.getId());
                i.putExtra("from", 1);
                ActivityUtil.startActivity(UserInfoAct.this, i);
            }
        });

        // Turns twice around the view's center every 1200 ms at constant speed. A repeat count of
        // -1 is Animation.INFINITE, so the spin lasts until onPostExecute clears it.
        mRotateAnimation = new RotateAnimation(0.0f, 720.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1200);//设置动画持续周期
        mRotateAnimation.setRepeatCount(-1);//设置重复次数
        mRotateAnimation.setRepeatMode(Animation.RESTART);

        servingAdapter = new UserServiceAdapter(this, servingList);
        groupAdapter = new UserGroupAdapter(this, groupList);
        orgAdapter = new UserOrgAdapter(this, orgList);
        // Each list shows a message view of its own when its list is empty.
        lvService.setEmptyView(new EmptyView(this, R.string.lepi_un_sub_any_service));
        lvGroup.setEmptyView(new EmptyView(this, R.string.lepi_un_join_any_group));
        lvOrg.setEmptyView(new EmptyView(this, R.string.lepi_un_join_any_org));
        lvService.setAdapter(servingAdapter);
        lvGroup.setAdapter(groupAdapter);
        lvOrg.setAdapter(orgAdapter);

        // Posted so the measurement runs after layout, when the scroll view's screen position and
        // rlSticky's height are known. For example, a scroll view at y 200 and a bar 60 px high
        // give a header of 200 and a footer of 260.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                int[] l = new int[2];
                scrollView.getLocationOnScreen(l);
                llStickyHeaderIndex = l[1];
                llStickyFooterIndex = llStickyHeaderIndex + rlSticky.getHeight();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_avatar:
            // Most navigation cases do nothing until the profile has loaded and user is set.
            if (user != null) {
                Intent intent = new Intent(this, ImageAct.class);
                ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
                // The image viewer gets a one-item list holding just the avatar URL.
                picList.add(new AttachPic(null, null, user.getFace()));
                intent.putParcelableArrayListExtra("pics", picList);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.btn_back:
            finishWithAnim();
            break;
        case R.id.tv_summary:
            if (user != null) {
                Intent intent;
                // The signature opens the editable detail screen for one's own profile and the
                // read-only screen for anyone else.
                if (isLoginUser()) {
                    intent = new Intent(UserInfoAct.this, MyDetailInfoAct.class);
                } else {
                    intent = new Intent(UserInfoAct.this, UserDetailInfoAct.class);
                }
                intent.putExtra("key_user_instance", user);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.ll_weibo:
            if (user != null) {
                Intent intent = new Intent(UserInfoAct.this, UserWeiboAct.class);
                intent.putExtra("user", user);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.ll_colleague:
            if (user != null) {
                // The colleague and favorite counters pass no user because updateUserView shows
                // them only on the signed-in user's own page.
                ActivityUtil.startActivity(this, new Intent(UserInfoAct.this, MyColleagueAct.class));
            }
            break;
        case R.id.ll_followed:
            if (user != null) {
                Intent intent = new Intent(UserInfoAct.this, FollowedAct.class);
                intent.putExtra("user", user);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.ll_follower:
            if (user != null) {
                Intent intent = new Intent(UserInfoAct.this, FollowerAct.class);
                intent.putExtra("user", user);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.ll_favorite:
            if (user != null) {
                ActivityUtil.startActivity(this, new Intent(UserInfoAct.this, FavoriteWeiboAct.class));
            }
            break;
        case R.id.rl_label_service:
            // Tapping a section label collapses or expands its list, and the arrow's selected
            // state flips to match.
            llContentService.setVisibility(llContentService.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ivService.setSelected(!ivService.isSelected() ? true : false);
            break;
        case R.id.rl_label_group:
            llContentGroup.setVisibility(llContentGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ivGroup.setSelected(!ivGroup.isSelected() ? true : false);
            break;
        case R.id.rl_label_org:
            llContentOrg.setVisibility(llContentOrg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ivOrg.setSelected(!ivOrg.isSelected() ? true : false);
            break;
        case R.id.ll_my_info:
            if (user != null) {
                Intent intent = new Intent(UserInfoAct.this, MyDetailInfoAct.class);
                intent.putExtra("key_user_instance", user);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.rl_sticky:
            // Tapping the pinned bar toggles the section whose label it is mirroring at the
            // moment.
            if (curStickyId == R.id.rl_label_service) {
                llContentService.setVisibility(llContentService.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ivService.setSelected(!ivService.isSelected() ? true : false);
            } else if (curStickyId == R.id.rl_label_group) {
                llContentGroup.setVisibility(llContentGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ivGroup.setSelected(!ivGroup.isSelected() ? true : false);
            } else if (curStickyId == R.id.rl_label_org) {
                llContentOrg.setVisibility(llContentOrg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ivOrg.setSelected(!ivOrg.isSelected() ? true : false);
            }
            // The collapse or expansion changes the layout, so the sticky choice is recomputed
            // after the next layout pass and not from stale positions.
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    updateCurStickyId();
                    updateStickyView();
                }
            });
            break;
        case R.id.ll_user_detail_info:
            if (user != null) {
                Intent intent = new Intent(UserInfoAct.this, UserDetailInfoAct.class);
                intent.putExtra("key_user_instance", user);
                ActivityUtil.startActivity(this, intent);
            }
            break;
        case R.id.ll_send_plmsg:
            // Unlike the other actions, this one is not checked for a loaded user;
            // sendPersonalLetter reads user directly.
            sendPersonalLetter();
            break;
        case R.id.ll_follow_state:
            if (user != null) {
                // followOrNot decides which way to toggle from user's current follow state.
                followOrNot();
            }
            break;
        }
    }

    private void retrieveUserDetail() {
        // Only one fetch runs at a time. A pull or broadcast that arrives while detailTask is
        // non-null is dropped, and onPostExecute resets the field so the next request can start.
        if (detailTask == null) {
            ivRefresh.setVisibility(View.VISIBLE);
            ivRefresh.startAnimation(mRotateAnimation);
            detailTask = new BizDataAsyncTask<UserDetail>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                };

                @Override
                protected UserDetail doExecute() throws ZYException, BizFailure {
                    UserDetail result;
                    // The lookup path: with a known id, the signed-in user goes through the
                    // no-argument call and anyone else through their id; with no id, the name is
                    // used.
                    if (userId != -1) {
                        if (isLoginUser()) {
                            result = UserBiz.detail();
                        } else {
                            result = UserBiz.detail(userId);
                        }
                    } else {
                        result = UserBiz.detail(userName);
                    }
                    // The result is also stored in the shared user field, which the click handlers
                    // and updateUserView read later.
                    user = result.getUser();
                    if (result != null && user != null) {
                        // Takes the real id from the response so that isLoginUser gives the right
                        // answer when the screen was opened by name with an id of -1.
                        userId = user.getId();
                        if (isLoginUser()) {
                            // For the signed-in user, the fresh profile is loaded against their
                            // default organization and written back to the session cache.
                            user.loadData(getAppSession().getCurrentUser().getDefaultOrgId());
                            getAppSession().updateCacheUser(user);
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Runs whether the fetch succeeded or failed. It stops the spinner and frees
                    // detailTask so the next fetch can start.
                    ivRefresh.setVisibility(View.GONE);
                    ivRefresh.clearAnimation();
                    detailTask = null;
                };

                @Override
                protected void onExecuteSucceeded(UserDetail result) {
                    // Each list is cleared and then refilled, so repeated fetches replace entries
                    // instead of adding duplicates.
                    groupList.clear();
                    groupList.addAll(result.getGroups());

                    servingList.clear();
                    servingList.addAll(result.getServings());

                    orgList.clear();
                    // Organizations come from the user object, not from the top-level result as
                    // groups and services do.
                    orgList.addAll(user.getOrganizations());

                    groupAdapter.notifyDataSetChanged();
                    servingAdapter.notifyDataSetChanged();
                    orgAdapter.notifyDataSetChanged();

                    // Must come after the lists are filled, because it writes their sizes into the
                    // section labels.
                    updateUserView();
                }
            };
            detailTask.execute();
        }
    }

    private void sendPersonalLetter() {
        // The same generated id serves both as the message id and as its group cache id.
        int plMsgId = StringUtil.genMinusUniqueId();
        PLMessage plMsg = new PLMessage(plMsgId);
        plMsg.setGroupCacheId(plMsgId);

        ArrayList<User> users = new ArrayList<User>();
        // A trimmed copy of the viewed user holding only id, name and face. It is the only member,
        // so the branch below always picks type 1.
        users.add(new User(user.getId(), user.getUserName(), user.getFace()));
        plMsg.setMemberList(users);

        // The conversation is filed under the fixed official organization from AppConfig.
        plMsg.setOrgId(AppConfig.OFFICIAL_ORG_ID);
        plMsg.setOrgName(getString(R.string.offical_community));
        // 2: group letter, 1: one-to-one letter
        if (users.size() > 1) {
            plMsg.setType(2);
        } else {
            plMsg.setType(1);
        }
        Intent i = new Intent(UserInfoAct.this, PersonalLetterListAct.class);
        i.putExtra("pl_group", plMsg);
        ActivityUtil.startActivity(UserInfoAct.this, i);
        // This profile screen closes once the letter list screen is launched.
        UserInfoAct.this.finish();
    }

    private void followOrNot() {
        // Each tap creates a new task and overwrites followOrNotTask, so onDestroy can only cancel
        // the latest one.
        followOrNotTask = new BizDataAsyncTask<String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The blocking waiting view covers the call and is hidden again in onPostExecute.
                waitingView.show();
            };

            @Override
            protected void onPostExecute(Boolean result) {
                waitingView.hide();
                super.onPostExecute(result);
            };

            @Override
            protected void onExecuteSucceeded(String result) {
                FollowedUserSqlHelper helper = FollowedUserSqlHelper.getInstance(UserInfoAct.this);
                // The server reply is the new relation. "unfollow" resets the button and deletes
                // the local followed-user row; any other reply stores the row under the current
                // user's id.
                if (result.equals("unfollow")) {
                    ivFollowState.setImageResource(R.drawable.user_info_icon_follow);
                    tvFollowState.setText(R.string.follow);
                    helper.deleteFollowedUserByUId(user.getId());
                } else {
                    helper.addFollowedUser(user, App.getCurrentUser().getId());
                    // Only "havefollow" and "eachfollow" change the label. Any other
                    // non-"unfollow" reply saves the row but leaves the button text and icon as
                    // they were.
                    if (result.equals("havefollow")) {
                        tvFollowState.setText(R.string.already_followed_someone);
                        ivFollowState.setImageResource(R.drawable.user_info_icon_unfollow);
                    } else if (result.equals("eachfollow")) {
                        tvFollowState.setText(R.string.each_followed);
                        ivFollowState.setImageResource(R.drawable.user_info_icon_each_follow);
                    }
                }
                // Saves the new state so the next tap goes the other way. For example, "unfollow"
                // leads to follow(), and the reply "havefollow" makes the next tap call
                // unfollow().
                user.setIsFollowed(result);
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String result;
                // Any state other than exactly "unfollow", including "eachfollow", is treated as
                // following and sends an unfollow request.
                if (user.getIsFollowed().equals("unfollow")) {
                    result = FriendsBiz.follow(user.getId());
                } else {
                    result = FriendsBiz.unfollow(user.getId());
                }
                return result;
            }
        };
        followOrNotTask.execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any tasks still running so their callbacks do not touch views of a destroyed
        // activity.
        if (sendLetterTask != null) {
            sendLetterTask.cancel(true);
        }
        if (detailTask != null) {
            detailTask.cancel(true);
        }
        if (followOrNotTask != null) {
            followOrNotTask.cancel(true);
        }
    }

    private boolean isLoginUser() {
        User loginUser = getAppSession().getCurrentUser();
        // Compares the id shown on this screen with the session user's id. It reads userId at each
        // call, so the answer can change after a fetch sets userId.
        return userId == loginUser.getId();
    }

    @Override
    public void onScrolling(int newh, int newv, int oldh, int oldv) {
        // Gets the labels' current y positions, which updateCurStickyId compares with the header
        // and footer lines measured in init.
        rlLabelService.getLocationInWindow(locationService);
        rlLabelGroup.getLocationInWindow(locationGroup);
        rlLabelOrg.getLocationInWindow(locationOrg);
        updateCurStickyId();
        updateStickyView();
    }

    // Picks the section label that has scrolled up under the sticky header, or none
    private void updateCurStickyId() {
        // The checks run top to bottom and later matches overwrite earlier ones, so the lowest
        // label that has reached the header line wins. With the header at 200, service at 120,
        // group at 180 and org at 700, the result is group.
        if (locationService[1] <= llStickyHeaderIndex) {
            curStickyId = R.id.rl_label_service;
        }
        if (locationGroup[1] <= llStickyHeaderIndex) {
            curStickyId = R.id.rl_label_group;
        }
        if (locationOrg[1] <= llStickyHeaderIndex) {
            curStickyId = R.id.rl_label_org;
        }
        // The bar clears only when the service label is below the footer line. With a footer of
        // 260, a service label at 230 matches no rule, so the previous choice stays in place.
        if (locationService[1] > llStickyFooterIndex) {
            curStickyId = 0;
        }
    }

    private void updateStickyView() {
        switch (curStickyId) {
        case R.id.rl_label_service:
            tvStickyTitle.setText(R.string.subscribed_service);
            // Every "@" in the count string is replaced by the section's current list size. The
            // arrow copies the real label's selected state, so it shows whether that section is
            // expanded.
            tvStickyCount.setText(getString(R.string.count_service).replace("@", "" + servingList.size()));
            ivSticky.setSelected(ivService.isSelected());
            rlSticky.setVisibility(View.VISIBLE);
            break;

        case R.id.rl_label_group:
            tvStickyTitle.setText(R.string.joined_group);
            tvStickyCount.setText(getString(R.string.count_group).replace("@", "" + groupList.size()));
            ivSticky.setSelected(ivGroup.isSelected());
            rlSticky.setVisibility(View.VISIBLE);
            break;

        case R.id.rl_label_org:
            tvStickyTitle.setText(R.string.introduce_job);
            tvStickyCount.setText(getString(R.string.count_org).replace("@", "" + orgList.size()));
            ivSticky.setSelected(ivOrg.isSelected());
            rlSticky.setVisibility(View.VISIBLE);
            break;
        default:
            rlSticky.setVisibility(View.GONE);
            break;
        }
    }

    private void updateUserView() {
        String userName = user.getUserName();
        String userFace = user.getFace();

        tvName.setText(userName);
        tvTitle.setText(getString(R.string.personal_home_page, userName));
        // With an empty face URL, the avatar keeps whatever image it already shows.
        if (!StringUtil.isEmpty(userFace)) {
            ImageHolder.setAvatar(ivAvatar, userFace, R.drawable.user_center_avatar_default);
        }

        // 1: male, 0: female
        int sex = user.getSex();
        if (sex == 1) {
            ivSex.setImageResource(R.drawable.male);
        } else if (sex == 0) {
            ivSex.setImageResource(R.drawable.female);
        } else {
            // Any value other than 1 or 0 hides the sex icon but keeps its space in the layout.
            ivSex.setVisibility(View.INVISIBLE);
        }

        String signature = user.getMood();
        // The signature line is always shown and falls back to a placeholder string when the mood
        // text is empty.
        tvSummary.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(signature)) {
            tvSummary.setText(signature);
        } else {
            tvSummary.setText(R.string.no_summary);
        }

        findViewById(R.id.v_first_part_divider).setVisibility(View.VISIBLE);

        llWeiboCount.setVisibility(View.VISIBLE);
        // The counts are turned into strings by appending "" before setting them, so an int is
        // never passed to setText as a resource id.
        tvWeiboCount.setText(user.getWeiboCount() + "");

        llFollowedCount.setVisibility(View.VISIBLE);
        tvFollowedCount.setText(user.getFollowingCount() + "");

        llFollowerCount.setVisibility(View.VISIBLE);
        tvFollowerCount.setText(user.getFollowerCount() + "");

        findViewById(R.id.ll_user_parameter).setVisibility(View.VISIBLE);

        // The counters row is edited by child index, so these indexes depend on the order of
        // children in the layout.
        LinearLayout parent = (LinearLayout) llWeiboCount.getParent();
        if (isLoginUser()) {
            // On one's own page, the child at index 1 is removed, only on the first call.
            if (!userViewHasInited) {
                parent.removeViewAt(1);
            }
            llMyUserInfo.setVisibility(View.VISIBLE);
            llSendPlmsg.setVisibility(View.GONE);
            llFollowState.setVisibility(View.GONE);
            llOtherUserInfo.setVisibility(View.GONE);

            llColleagueCount.setVisibility(View.VISIBLE);
            tvColleagueCount.setText(user.getColabCount() + "");

            llFavoriteCount.setVisibility(View.VISIBLE);
            tvFavoriteCount.setText(user.getFavCount() + "");
        } else {
            if (!userViewHasInited) {
                // Removals shift later children down, so after index 3 is removed, index 9 refers
                // to the child that was at index 10 before.
                parent.removeViewAt(3);
                parent.removeViewAt(9);
            }
            llMyUserInfo.setVisibility(View.GONE);
            llSendPlmsg.setVisibility(View.VISIBLE);
            llFollowState.setVisibility(View.VISIBLE);
            llOtherUserInfo.setVisibility(View.VISIBLE);

            llColleagueCount.setVisibility(View.GONE);
            llFavoriteCount.setVisibility(View.GONE);

            String followState = user.getIsFollowed();
            // The follow button's icon and label come from the three relation strings; an unknown
            // value leaves both unchanged.
            if (followState.equals("unfollow")) {
                ivFollowState.setImageResource(R.drawable.user_info_icon_follow);
                tvFollowState.setText(R.string.follow);
            } else if (followState.equals("havefollow")) {
                tvFollowState.setText(R.string.already_followed_someone);
                ivFollowState.setImageResource(R.drawable.user_info_icon_unfollow);
            } else if (followState.equals("eachfollow")) {
                tvFollowState.setText(R.string.each_followed);
                ivFollowState.setImageResource(R.drawable.user_info_icon_each_follow);
            }
        }

        rlLabelService.setVisibility(View.VISIBLE);
        // The section labels show list sizes, so this must run after the lists are filled, which
        // onExecuteSucceeded does before calling here.
        tvServiceCount.setText(getString(R.string.count_service).replace("@", "" + servingList.size()));
        rlLabelGroup.setVisibility(View.VISIBLE);
        tvGroupCount.setText(getString(R.string.count_group).replace("@", "" + groupList.size()));
        rlLabelOrg.setVisibility(View.VISIBLE);
        tvOrgCount.setText(getString(R.string.count_org).replace("@", "" + orgList.size()));
        
        // Marks the one-time layout edits as done so a second refresh does not remove more
        // children.
        userViewHasInited = true;
    }

    @Override
    public void onTurn() {
        // A pull on the damping scroll view fetches the profile again, unless a fetch is already
        // running.
        retrieveUserDetail();
    }

}
