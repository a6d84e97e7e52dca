/*
 * Composes and submits a new post, a forward or a comment, chosen by the integer action extra (50,
 * 51 or 52, defaulting to 50), and reshapes one layout for each mode. onCreate binds
 * BackgroundJobService, and publish later hands a WeiboBackgroundJob to it, so the binding must be
 * complete before sending. Attachments live in three lists (picked images, picked videos, recorded
 * audio files), which onActivityResult and the recorder listener fill and each thumbnail's delete
 * button shrinks. publish also broadcasts placeholder posts or comments keyed by one cache id, so
 * other screens can show them at once, and can post the text to Sina through the Weibo SDK.
 */
package cn.ixsario.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Comment;
import cn.ixsario.model.Comment.CommentType;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboCategory;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.job.WeiboBackgroundJob;
import cn.ixsario.service.job.WeiboJobParam;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudio.AudioStatus;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import cn.ixsario.util.audio.ZYAudioRecorder;
import cn.ixsario.util.audio.ZYAudioRecorder.ZYRecorderListener;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;
import cn.ixsario.util.ui.video.AbstructProvider;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;
import cn.ixsario.util.ui.video.VideoProvider;
import cn.ixsario.widget.RoundImageView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表微博
 */
public class CreateWeiboAct extends BaseReceiverAct implements OnClickListener {
    /**
     * Upper bound on the trimmed text length. The text watcher compares the count against it to
     * drive the counter and textOutRange, and publish refuses to send while the count is above it.
     */
    private static final int TEXT_MAX_COUNT = 1000;
    private EditText edtContent;
    /**
     * llAddedImageContainer holds picked image thumbnails, llAddedVideoContainer holds recorded
     * audio thumbnails, and llAddedVideoMp4Container holds picked video thumbnails. llMarkModule
     * wraps ivMark, whose selected state publish reads when forwarding or commenting.
     */
    private LinearLayout llAddedImageContainer, llAddedVideoContainer, llMarkModule, llAddedVideoMp4Container;
    private ImageView ivMark, ivMike;
    private TextView tvMarkPromptInfo, tvTitleText, tvSyncCount, tvTextLeftCount, tvCategory;
    /**
     * Images currently attached. Thumbnails are added and removed in step with this list, publish
     * sets it as the picture list of a new post's job, and the 4767 result replaces it wholesale.
     */
    private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
    /**
     * Videos currently attached; canAddedMoreVideos keeps it to at most one entry through the add
     * dialog, and the 5767 result replaces it wholesale.
     */
    private ArrayList<Video> addedTempVideolist = new ArrayList<Video>();
    /**
     * Targets chosen in SyncListAct. It may hold the entry with id -11, which isSelectedSyncToSina
     * looks for, and any other organizations, whose ids genSelectedOrgIds joins for the job.
     */
    private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();
    /**
     * Set by the text watcher when the trimmed text exceeds TEXT_MAX_COUNT. publish shows a toast
     * and sends nothing while it is true.
     */
    private boolean textOutRange;
    /**
     * Null until onServiceConnected runs. publish calls it directly, so sending depends on the
     * binding having completed.
     */
    private BackgroundJobService bgJobService;
    /**
     * Stays 0 when no category of the default organization is available. publish passes this value
     * as the category id in every mode.
     */
    private int selectCateId = 0;
    private String selectCateName;
    /**
     * Categories whose org id equals the default organization's school id. It stays null when the
     * user has no category list at all and is empty when none match; ChangeCategory returns early
     * in both cases.
     */
    private List<WeiboCategory> listCategory;

    /**
     * 拍摄的照片的临时文件
     */
    private File curCameraImage;
    /**
     * Built from the URI string of the captured video in the 5765 branch of onActivityResult, then
     * registered with the media scanner.
     */
    private File curCameraVideo;
    /**
     * The post being forwarded or commented on, read from the data extra for actions 51 and 52.
     * publish changes its forward and comment counters before broadcasting it as updated.
     */
    private Weibo weibo;

    /**
     * Mode taken from the intent. The text watcher reads it to pick which draft slot to save, init
     * uses it to shape the layout, and publish and onBackPressed branch on it.
     */
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target file that onSaveInstanceState stored, so a photo taken while
        // the activity was being recreated can still be found by the 4765 branch.
        if (savedInstanceState != null) {
            curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
        }
        setContentView(R.layout.create_weibo);
        init();
        // Binds before any send can happen; onDestroy unbinds the same connection object.
        Intent serviceIntent = new Intent(this, BackgroundJobService.class);
        bindService(serviceIntent, bgJobServiceConn, BIND_AUTO_CREATE);
    }

    /**
     * Hands the service instance to bgJobService once bound. Disconnects are ignored, so the field
     * keeps its last value.
     */
    ServiceConnection bgJobServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
            bgJobService = binder.getBackgroundJobService();
        }
    };

    /**
     * Order matters here: views are looked up first, then the initial category is chosen, clicks
     * are wired, recording is set up, the draft-saving watcher is installed, and only then is the
     * screen shaped and prefilled for the current action.
     */
    private void init() {
        tvSyncCount = (TextView) findViewById(R.id.tv_sync_count);
        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
        edtContent = (EditText) findViewById(R.id.edt_weibo_content);
        llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
        llAddedVideoContainer = (LinearLayout) findViewById(R.id.ll_added_video_container);
        llAddedVideoMp4Container = (LinearLayout) findViewById(R.id.ll_added_video_mp4_container);
        llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
        ivMark = (ImageView) findViewById(R.id.iv_mark);
        ivMark.setOnClickListener(this);
        tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
        tvMarkPromptInfo.setOnClickListener(this);
        tvTitleText = (TextView) findViewById(R.id.tv_title_text);
        tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        tvCategory.setOnClickListener(this);
        // Only categories of the default organization are offered. A category whose id equals the
        // cached current category id is preselected, and that match is checked against every
        // category in the user's list, not only the filtered ones.
        List<WeiboCategory> showCateList = App.getCurrentUser()
                .getCategorys();
        int selectOrgId = App.getCurrentUser().getDefaultOrganization()
                .getSchoolId();
        WeiboCategory selectedCategory = null;
        if (showCateList != null) {
            listCategory = new ArrayList<WeiboCategory>();
            for (WeiboCategory cate : showCateList) {
                if (cate.getOrgID() == selectOrgId) {
                    listCategory.add(cate);
                }
                if(AppLocalCache.getCurrentCategoryId()==cate.getId()){
                    selectedCategory = cate;
                }
            }
        }
        // With no matching categories the chip shows the generic publish title and selectCateId
        // stays 0. Otherwise the cached category wins, with the first filtered category as the
        // fallback.
        if (listCategory != null && listCategory.size() > 0) {
            if (selectedCategory != null) {
                tvCategory.setText(selectedCategory.getName());
                selectCateId = selectedCategory.getId();
                selectCateName = selectedCategory.getName();
            } else {
                tvCategory.setText(listCategory.get(0).getName());
                selectCateId = listCategory.get(0).getId();
                selectCateName = listCategory.get(0).getName();
            }
        } else {
            tvCategory.setText(R.string.publish_weibo);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        LinearLayout llAddVideo = (LinearLayout) findViewById(R.id.ll_add_video);
        llAddVideo.setOnClickListener(this);
        LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
        llAddPic.setOnClickListener(this);
        LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
        llSyncTo.setOnClickListener(this);
        findViewById(R.id.ll_add_mention).setOnClickListener(this);
        findViewById(R.id.ll_add_topic).setOnClickListener(this);
        LinearLayout llMore = (LinearLayout) findViewById(R.id.ll_more);
        llMore.setVisibility(View.GONE); // 隐藏
        llMore.setOnClickListener(this);
        // 初始化录音模块
        initRecord();

        // 数据
        Intent i = getIntent();
        // A missing extra defaults to 50, the plain post mode.
        action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 50);

        // Installed before the mode switch below, so every setText there (draft restore, topic,
        // mention, reply prefix) also runs this watcher, rewriting the draft for modes 50 and 52
        // and recomputing the counter.
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drafts are saved on every change with the untrimmed text. Mode 51 saves no draft
                // at all.
                String strWeiboContent = s.toString();
                if (action == 50) {
                    AppLocalCache.saveWeiboDraft(strWeiboContent);
                } else if (action == 52) {
                    AppLocalCache.saveWeiboCommentDraft(strWeiboContent);
                }
                // Worked numbers with the 1000 limit: 500 characters hide the counter, 995 show 5
                // in gray, and 1003 show -3 in red and set textOutRange. The count uses trimmed
                // text, so leading or trailing spaces never push it over the limit.
                int textCount = strWeiboContent.trim().length();
                if (textCount > TEXT_MAX_COUNT) {
                    tvTextLeftCount.setVisibility(View.VISIBLE);
                    tvTextLeftCount.setTextColor(Color.RED);
                    tvTextLeftCount.setText(new StringBuilder().append(TEXT_MAX_COUNT - textCount).toString());
                    textOutRange = true;
                } else if (TEXT_MAX_COUNT - textCount <= 10) {
                    tvTextLeftCount.setVisibility(View.VISIBLE);
                    tvTextLeftCount.setTextColor(Color.GRAY);
                    tvTextLeftCount.setText(new StringBuilder().append(TEXT_MAX_COUNT - textCount).toString());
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
        // The same controls are shown or hidden per mode: a plain post gets recording, the
        // category chip and video; forwarding and commenting hide pictures and sync, and reveal
        // the fixed view with ivMark and a prompt that fits the mode.
        switch (action) {
            case 50: // 0.用户发普通微博
                // 显示添加的图片、视频、录音
                btnRecord.setVisibility(View.VISIBLE);
                tvCategory.setVisibility(View.VISIBLE);
                llMarkModule.setVisibility(View.GONE);
                llAddVideo.setVisibility(View.VISIBLE);
                // The saved draft is restored first. A topic or @ extra then replaces that text
                // entirely, and @ wins when both are present because it is applied last.
                String strWeiboDraft = AppLocalCache.getWeiboDraft();
                if (strWeiboDraft != null && strWeiboDraft.trim().length() > 0) {
                    edtContent.setText(strWeiboDraft);
                    edtContent.setSelection(strWeiboDraft.length());
                }
                if (i.hasExtra("topic")) {
                    edtContent.setText(i.getStringExtra("topic"));
                    edtContent.setSelection(edtContent.getText().toString().length());
                }
                if (i.hasExtra("@")) {
                    edtContent.setText(i.getStringExtra("@"));
                    edtContent.setSelection(edtContent.getText().toString().length());
                }
                tvTitleText.setText(R.string.publish_weibo);
                getAppSession().getCurrentUser().getDefaultOrganization().getSpokesmanLevel();

                break;
            case 51: // 1.用户转发微博
                llMarkModule.setVisibility(View.VISIBLE);
                llAddPic.setVisibility(View.GONE);
                llSyncTo.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                llFixView.setVisibility(View.VISIBLE);
                // When forwarding a forward, the box is prefilled with //@author:text of the
                // middle post and the cursor is set at the start, so new words come before the
                // chain. The prompt then names the author of the forwarded source.
                weibo = i.getParcelableExtra("data");
                if (weibo.getTranspond() != null) {
                    edtContent.setText("//@" + weibo.getUsername() + ":" + weibo.getContent());
                    edtContent.setSelection(0);
                    tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " "
                            + weibo.getTranspond().getUsername());
                } else {
                    tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " "
                            + weibo.getUsername());
                }
                tvTitleText.setText(R.string.forward_weibo);
                break;
            case 52: // 2.用户评论微博
                // Comment mode restores the comment draft first. A reply then overwrites it with
                // the reply prefix and records the comment id that publish sends as
                // replyCommentId.
                String strWeiboCommentDraft = AppLocalCache.getWeiboCommentDraft();
                if (strWeiboCommentDraft != null && strWeiboCommentDraft.trim().length() > 0) {
                    edtContent.setText(strWeiboCommentDraft);
                    edtContent.setSelection(strWeiboCommentDraft.length());
                }
                llAddVideo.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                tvTitleText.setVisibility(View.VISIBLE);
                llAddPic.setVisibility(View.GONE);
                llSyncTo.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                llFixView.setVisibility(View.VISIBLE);
                tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
                if (i.hasExtra("commentId")) {
                    replyCommentId = i.getIntExtra("commentId", 0);
                    edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
                    // 将光标定位到文字的最后
                    Editable ea = edtContent.getText();
                    Selection.setSelection(ea, ea.length());
                    tvTitleText.setText(R.string.reply_comment);
                } else {
                    tvTitleText.setText(R.string.comment_weibo);
                }
                weibo = i.getParcelableExtra("data");
                break;
        }
    }

    /**
     * 0 means a plain comment on the post. It is set only when the intent carries commentId.
     */
    private int replyCommentId = 0;

    @Override
    public void onClick(View v) {
        // The mark toggle is handled apart from the other clicks, so tapping it leaves the
        // keyboard up; every other click hides the keyboard before acting.
        if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
            ivMark.setSelected(!ivMark.isSelected());
        } else {
            SoftInputUtil.hideSoftKeyboard(edtContent);
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_send:
                    // 提交消息
                    publish();
                    break;
                case R.id.ll_add_video: // 8.添加视频.
                    showAddVideoDialog();
                    break;
                case R.id.ll_add_pic: // 7.添加图片
                    showAddPicDialog();
                    break;
                case R.id.ll_add_mention: // 9.@圈中的人
                    // The picker depends on the default org id: id 1 opens the followed-user list
                    // and any other id opens the member list. Both report back under request 14,
                    // which onActivityResult turns into @ mentions.
                    if (getAppSession().getCurrentUser().getDefaultOrgId() == 1) {
                        ActivityUtil
                                .startActivityForResult(this, new Intent(this, ChooseFollowedUserListAct.class),
                                        14, false);
                    } else {
                        ActivityUtil.startActivityForResult(this, new Intent(this, ChooseMembersListAct.class),
                                14, false);
                    }

                    overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                    break;
                case R.id.ll_sync_to: // 10.同步到.
                    // The current selection is sent along so the picker can start from it; a
                    // request 32 result with code 47 replaces syncToOrgList.
                    Intent syncListIntent = new Intent(this, SyncListAct.class);
                    syncListIntent.putExtra("need_filter_cur_org", true);
                    syncListIntent.putParcelableArrayListExtra("org_list", syncToOrgList);
                    ActivityUtil.startActivityForResult(this, syncListIntent,
                            32, false);
                    overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                    break;
                case R.id.ll_more: // 11.更多
                    showMoreOpinionDialog(); // 添加 发招聘 供求
                    break;
                case R.id.ll_add_topic:
                    Intent topicIntent = new Intent(this, ChooseTopicAct.class);
                    ActivityUtil.startActivityForResult(this, topicIntent, 15, false);
                    overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                    break;
                case R.id.tv_category:
                    ChangeCategory(tvCategory);
                    break;
            }
        }
    }

    /**
     * Shows listCategory in a popup below the anchor, centered horizontally. Choosing a row closes
     * the popup and updates the chip only when the id changed. Nothing happens when there are no
     * categories.
     */
    private void ChangeCategory(final View view) {
        if (listCategory == null || listCategory.size() == 0)
            return;
        final PopupWindow popupOrgsWindow = new PopupWindow(this);
        LinearLayout windowView = (LinearLayout) View.inflate(this, R.layout.category_list_window, null);
        final ListView lvCategoryList = (ListView) windowView.findViewById(R.id.lv_org_list);
        popupOrgsWindow.setContentView(windowView);
        lvCategoryList.setAdapter(new CategoryListAdapter(listCategory, this));
        lvCategoryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupOrgsWindow.dismiss();
                WeiboCategory selectedCate = listCategory.get(position);
                if (selectCateId != selectedCate.getId()) {
                    selectCateId = selectedCate.getId();
                    selectCateName = selectedCate.getName();
                    tvCategory.setText(selectedCate.getName());
                }
            }
        });
        // Width is 9/16 of the screen, so 1080 px gives 607. The height estimate in dp is
        // (n-2)*28+123, so five categories give 207 dp. An estimate up to windowMaxHeight becomes
        // WRAP_CONTENT, and a larger one is clamped to windowMaxHeight.
        int windowWidth = App.screenWidth * 9 / 16;
        int windwoHeight = DensityUtil.dip2px(this, (listCategory.size() - 2) * 28 + 45 + 22 + 56);
        App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
        if (windwoHeight <= windowMaxHeight) {
            windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            windwoHeight = windowMaxHeight;
        }
        popupOrgsWindow.setHeight(windwoHeight);
        popupOrgsWindow.setWidth(windowWidth);
        popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
        // A focusable popup with a background drawable takes touches and can be dismissed by
        // touching outside it or by the back key.
        popupOrgsWindow.setFocusable(true);
        int arrowHeight = DensityUtil.dip2px(this, 10);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // xPos centers the popup: with a 1080 px screen, 540 - 303 = 237. yPos places it 44 dp
        // below the anchor's top edge, raised by the 10 dp arrow height.
        int xPos = App.screenWidth / 2 - windowWidth / 2;
        int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;
        popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Static, so it is computed once, when the class is first loaded, from App.screenHeight and
     * the app context at that moment: half the screen height plus 100 dp in pixels.
     */
    private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil.dip2px(App.getAppContext(), 100);

    /**
     * Row view holder kept as the row's tag, so recycled rows skip findViewById.
     */
    private class OrgViewHolder {
        private TextView tvOrgName;
        private LinearLayout llOtherOrgDivider;
    }

    /**
     * Adapter over the shared listCategory. getView highlights the row whose id equals the current
     * selectCateId, so rows show the selection at the time they are bound.
     */
    private class CategoryListAdapter extends BaseAdapter {
        private List<WeiboCategory> mCates;
        private Context context;

        public CategoryListAdapter(List<WeiboCategory> cates, Context context) {
            mCates = cates;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mCates.size();
        }

        @Override
        public Object getItem(int position) {
            return mCates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the click handler indexes listCategory by position
            // directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrgViewHolder holder;
            if (convertView == null) {
                holder = new OrgViewHolder();
                convertView = View.inflate(context, R.layout.org_item_in_window, null);
                holder.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
                holder.llOtherOrgDivider = (LinearLayout) convertView.findViewById(R.id.ll_other_org_divider);
                convertView.setTag(holder);
            } else {
                holder = (OrgViewHolder) convertView.getTag();
            }
            WeiboCategory cate = mCates.get(position);
            holder.tvOrgName.setText(cate.getName());
            // Both branches set the flag because recycled rows could otherwise carry a stale
            // highlight.
            if (cate.getId() == selectCateId) {
                holder.tvOrgName.setSelected(true);
            } else {
                holder.tvOrgName.setSelected(false);
            }
            return convertView;
        }

    }

    /**
     * Offers three follow-up composers, and this screen is finished after the choice. The ll_more
     * entry that opens it is set to GONE in init.
     */
    private void showMoreOpinionDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(R.array.weibo_create_more, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 发招聘
                        ActivityUtil.startActivity(CreateWeiboAct.this, new Intent(CreateWeiboAct.this,
                                CreateRecruitmentAct.class));
                        break;
                    case 1:// 发供学
                        Intent i1 = new Intent(CreateWeiboAct.this, CreateSupplyDemandAct.class);
                        // Supply and demand both open CreateSupplyDemandAct and are told apart
                        // only by the action extra, 53 or 54.
                        i1.putExtra(AppConfig.ActionCode.ACTION_KEY, 53);
                        ActivityUtil.startActivity(CreateWeiboAct.this, i1);
                        break;
                    case 2:// 发需求
                        Intent i2 = new Intent(CreateWeiboAct.this, CreateSupplyDemandAct.class);
                        i2.putExtra(AppConfig.ActionCode.ACTION_KEY, 54);
                        ActivityUtil.startActivity(CreateWeiboAct.this, i2);
                        break;
                }
                // Runs for any chosen item, after whichever activity it started.
                finish();
            }
        });
        b.create().show();
    }

    /**
     * 是否还能添加更多图片或视频
     *
     * @return true -- 可以添加, false -- 不可以添加
     */
    private boolean canAddedMoreImages() {
        boolean result = true;
        // The limit is nine images: with nine attached, the next add shows a toast and returns
        // false, so no picker opens.
        if (addedTempImagelist.size() >= 9) {
            App.Logger.t(this, R.string.pic_max_count_is_five);
            result = false;
        }

        return result;
    }

    /**
     * 是否还能添加更多图片或视频
     *
     * @return true -- 可以添加, false -- 不可以添加
     */
    private boolean canAddedMoreVideos() {
        boolean result = true;
        // Only one video may be attached at a time; a second add shows a toast instead.
        if (addedTempVideolist.size() >= 1) {
            App.Logger.t(this, R.string.video_max_count_is_five);
            result = false;
        }

        return result;
    }

    private void showAddPicDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 拍照
                        if (canAddedMoreImages()) {
                            // Keeps the file the camera will write to; the 4765 branch of
                            // onActivityResult reads it back and adds it as one image.
                            curCameraImage = SelectPictureUtil.selectPicFromCamera(CreateWeiboAct.this);
                        }
                        break;
                    case 1:// 相册
                        if (canAddedMoreImages()) {
                            // The current list is handed to the album picker; a 4767 result with
                            // code 83921 replaces the list and rebuilds every thumbnail.
                            SelectPictureUtil.selectPicFromSdCard(CreateWeiboAct.this, addedTempImagelist);
                        }
                        break;
                }
            }
        });
        b.create().show();
    }

    private void showAddVideoDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(R.array.select_video, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 视频
                        if (canAddedMoreVideos()) {
                            // onActivityResult handles 5765 as a single captured video and 5767 as
                            // a whole album selection of videos.
                            SelectPictureUtil.selectVideoFromCameraBySurfaceView(CreateWeiboAct.this);
                        }
                        break;
                    case 1:// 相册
                        if (canAddedMoreVideos()) {
                            SelectPictureUtil
                                    .selectVideoFromSdCard(CreateWeiboAct.this, addedTempVideolist);
                        }
                        break;
                }
            }
        });
        b.create().show();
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
     * 向已添加的图片列表中加一张
     *
     * @param image
     */
    private void setOneSelectedImage(final ImageInFolder image) {
        // Appends one thumbnail and its list entry together, so views and list stay parallel; the
        // delete handler removes both the view and the same ImageInFolder object.
        final View view = View.inflate(CreateWeiboAct.this, R.layout.added_image_item, null);
        final RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
        final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivImage.setCorner(2);
        ivImage.setImageSize(DensityUtil.dip2px(CreateWeiboAct.this, 74));
        ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image.getPath())));
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llAddedImageContainer.removeView(view);
                addedTempImagelist.remove(image);
                // The image container is hidden only once no images and no recordings remain.
                if (addedTempImagelist.size() == 0 && recordFiles.size() == 0) {
                    llAddedImageContainer.setVisibility(View.GONE);
                }
            }
        });
        // Each cell is 98 dp square, with the 74 dp image set above inside it.
        llAddedImageContainer.addView(view, new LayoutParams(DensityUtil.dip2px(CreateWeiboAct.this, 98),
                DensityUtil.dip2px(CreateWeiboAct.this, 98)));
        addedTempImagelist.add(image);
        llAddedImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 向已添加的视频列表中加一个
     *
     * @param video
     */
    private void setOneSelectedVideo(final Video video) {
        // Same pattern as images but for videos: a fixed icon instead of a frame, 58 dp cells, and
        // a tap on the icon opens ShowVideoAct with the video's path.
        final View view = View.inflate(CreateWeiboAct.this, R.layout.added_image_item, null);
        RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
        final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivImage.setCorner(2);
        ivImage.setImageSize(DensityUtil.dip2px(CreateWeiboAct.this, 74));
        ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llAddedVideoMp4Container.removeView(view);
                addedTempVideolist.remove(video);
                if (addedTempVideolist.size() == 0 && recordFiles.size() == 0) {
                    llAddedVideoMp4Container.setVisibility(View.GONE);
                }
            }
        });

        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateWeiboAct.this, ShowVideoAct.class);
                intent.putExtra("url", video.getPath());
                startActivity(intent);
            }
        });
        llAddedVideoMp4Container.addView(view, new LayoutParams(DensityUtil.dip2px(CreateWeiboAct.this, 58),
                DensityUtil.dip2px(CreateWeiboAct.this, 58)));
        addedTempVideolist.add(video);

        llAddedVideoMp4Container.setVisibility(View.VISIBLE);
    }

    /**
     * 重置已添加的图片 列表
     */
    private void setSelectedImageList() {
        // Rebuilds all thumbnails after addedTempImagelist was replaced by the album result. When
        // the list is empty the views are cleared and the container is hidden.
        llAddedImageContainer.removeAllViews();
        if (addedTempImagelist.size() != 0) {
            for (final ImageInFolder imageInFolder : addedTempImagelist) {
                final View view = View.inflate(CreateWeiboAct.this, R.layout.added_image_item, null);
                RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
                final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                ivImage.setCorner(2);
                ivImage.setImageSize(DensityUtil.dip2px(CreateWeiboAct.this, 74));
                // Unlike the single-add path, album results are also passed through
                // ImageZoomUtil.clipImage before display.
                ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(imageInFolder
                        .getPath()))));
                ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llAddedImageContainer.removeView(view);
                        addedTempImagelist.remove(imageInFolder);
                        if (addedTempImagelist.size() == 0 && recordFiles.size() == 0) {
                            llAddedImageContainer.setVisibility(View.GONE);
                        }
                    }
                });
                llAddedImageContainer.addView(view, new LayoutParams(DensityUtil.dip2px(CreateWeiboAct.this, 98),
                        DensityUtil.dip2px(CreateWeiboAct.this, 98)));
            }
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
     * 重置已添加的视频 列表
     */
    private void setSelectedVideoList() {
        // Rebuilds video thumbnails from addedTempVideolist after the album result replaced it.
        // Each delete removes its own view and its own entry.
        llAddedVideoMp4Container.removeAllViews();
        if (addedTempVideolist.size() != 0) {
            for (final Video video : addedTempVideolist) {
                final View view = View.inflate(CreateWeiboAct.this, R.layout.added_image_item, null);
                RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
                final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                ivImage.setCorner(2);
                ivImage.setImageSize(DensityUtil.dip2px(CreateWeiboAct.this, 74));
                ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
                ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llAddedVideoMp4Container.removeView(view);
                        addedTempVideolist.remove(video);
                        // Hides the video container once no videos remain.
                        if (addedTempVideolist.size() == 0) {
                            llAddedVideoMp4Container.setVisibility(View.GONE);
                        }
                    }
                });

                ivImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CreateWeiboAct.this, ShowVideoAct.class);
                        intent.putExtra("url", video.getPath());
                        startActivity(intent);
                    }
                });
                llAddedVideoMp4Container.addView(view, new LayoutParams(DensityUtil.dip2px(CreateWeiboAct.this, 58),
                        DensityUtil.dip2px(CreateWeiboAct.this, 58)));
            }
            if (addedTempVideolist.size() > 0) {
                llAddedVideoMp4Container.setVisibility(View.VISIBLE);
            } else {
                llAddedVideoMp4Container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将 edittext 中的数据 发布到服务器
     */
    private void publish() {
        // The network is checked first, then the content, then the length; only after all three
        // pass is one job built whose target and payload depend on the mode.
        if (!NetworkDetector.isNetworkAvailable(this)) {
            App.Logger.t(this, R.string.network_not_available);
        } else {
            String content = edtContent.getText().toString().trim();
            // An empty trimmed text is refused in every mode except forwarding, where the
            // forward_weibo string is sent as the content instead.
            if (content.length() == 0) {
                if (action != 51) {
                    App.Logger.t(this, R.string.please_input_content);
                    return;
                } else {
                    content = getString(R.string.forward_weibo);
                }
            }

            // textOutRange reflects the most recent text change, so the limit is judged on the
            // text as last edited.
            if (textOutRange) {
                App.Logger.t(this, R.string.text_count_out_1000);
            } else {

                // The job, its param and every placeholder broadcast below share one cacheId,
                // which lets receivers tie temporary items to the job's outcome.
                WeiboBackgroundJob<BaseModel> weiboBgJob = new WeiboBackgroundJob<BaseModel>();
                WeiboJobParam param = new WeiboJobParam();
                weiboBgJob.setParam(param);
                weiboBgJob.setJobTimeMillis(System.currentTimeMillis());
                User user = App.getCurrentUser();
                // 组织通用的微博参数
                int cacheId = StringUtil.genMinusUniqueId();
                param.setCacheId(cacheId);
                param.setCateId(selectCateId);
                // New post: the waiting view stays up and the screen remains open until onFeedback
                // hears the ok or ng broadcast.
                switch (action) {
                    case 50:
                        waitingView.show();
                        param.setContent(content);
                        param.setAddedPicList(addedTempImagelist);
                        param.setAddedAudioList(recordFiles);
                        param.setAddedAudioMp4List(addedTempVideolist);
                        param.setFileJson("[]");
                        // With other organizations selected the target is 2 and the joined org ids
                        // are set; without them the target is 1 and no org ids are set.
                        if (isSelectedSyncToOtherOrg()) {
                            // 此处需要区分是否同步到其他组织
                            param.setOrgIds(genSelectedOrgIds());
                            weiboBgJob.setJobTarget(2);
                        } else {
                            weiboBgJob.setJobTarget(1);
                        }
                        weiboBgJob.setCacheId(cacheId);

                        // Placeholder post for list screens to show before the server answers;
                        // both its weibo id and its cache id are the cacheId.
                        Weibo memWeibo = new Weibo();
                        memWeibo.setWeiboId(cacheId);
                        memWeibo.setCacheId(cacheId);
                        memWeibo.setUid(user.getId());
                        memWeibo.setUserface(user.getFace());
                        memWeibo.setUsername(user.getUserName());
                        memWeibo.setContent(content);
                        memWeibo.setRelType(0);
                        memWeibo.setAttachPics(genMemAttachPics());

                        Intent i = new Intent();
                        i.putExtra("model", memWeibo);
                        i.setAction("ixsario.action.sending.common.weibo");
                        sendBroadcast(i);

                        // bgJobService is null until the service connection completes.
                        bgJobService.submitWeiboJob(weiboBgJob);
                        break;
                    // Forward: the new post always points at the root post, so forwarding a
                    // forward targets the original rather than the middle post.
                    case 51: // 用户转发微博
                        weiboBgJob.setJobTarget(3);
                        param.setOperatedWeibo(weibo);
                        Weibo transWeiboParam = new Weibo();
                        transWeiboParam.setContent(content);
                        transWeiboParam
                                .setTranspond(weibo.getTranspond() == null ? weibo : weibo
                                        .getTranspond());
                        param.setTransWeiboParam(transWeiboParam);
                        // The mark state is passed as commentWhenTrans, and also decides below
                        // whether a placeholder comment is made.
                        param.setCommentWhenTrans(ivMark.isSelected());

                        // 广播通知更新微博，并创建一条临时的转发微博
                        if (weibo.getTranspond() == null) {
                            // Placeholders and counter bumps happen only when forwarding a root
                            // post; when forwarding a forward, no broadcasts are sent here.
                            Intent broadcastIntent1 = new Intent(
                                    "ixsario.action.updated.one.weibo");
                            Intent broadcastIntent2 = new Intent("ixsario.action.add.ctresult");
                            Weibo cacheTransWeibo = new Weibo();
                            cacheTransWeibo.setWeiboId(cacheId);
                            cacheTransWeibo.setCacheId(cacheId);
                            cacheTransWeibo.setContent(content);
                            cacheTransWeibo.setUid(App.getCurrentUser().getId());
                            cacheTransWeibo.setUserface(App.getCurrentUser().getFace());
                            cacheTransWeibo.setUsername(App.getCurrentUser().getUserName());
                            cacheTransWeibo.setTimestamp((int) (System.currentTimeMillis() / 1000));
                            cacheTransWeibo.setTranspond(weibo);
                            // 将临时的转发微博存入param中，方便job失败后删除
                            param.setCacheTransWeibo(cacheTransWeibo);
                            broadcastIntent2
                                    .putExtra("operated_weibo_id", weibo.getWeiboId());
                            broadcastIntent2.putExtra("weibo", cacheTransWeibo);
                            // Counts are bumped on the in-memory post and the whole post is
                            // broadcast as updated, so screens showing it reflect one more forward
                            // and, with the mark set, one more comment.
                            weibo.setTranspondCount(weibo.getTranspondCount() + 1);
                            if (ivMark.isSelected()) {
                                Comment cacheComment1 = new Comment();
                                cacheComment1.setCacheId(cacheId);
                                cacheComment1.setCommentId(cacheId);
                                cacheComment1.setUid(App.getCurrentUser().getId());
                                cacheComment1.setUname(user.getUserName());
                                cacheComment1.setUserface(user.getFace());
                                cacheComment1.setTimestamp((int) (System.currentTimeMillis() / 1000));
                                cacheComment1.setContent(content);
                                param.setCacheComment(cacheComment1);
                                broadcastIntent2.putExtra("comment", cacheComment1);
                                weibo.setComment(weibo.getComment() + 1);
                            }
                            broadcastIntent1.putExtra("model", weibo);
                            sendBroadcast(broadcastIntent1);
                            sendBroadcast(broadcastIntent2);
                        }

                        // Forwarding and commenting close the screen right away and leave progress
                        // to the service notification, unlike a new post.
                        bgJobService.notifyBgJobStatus(R.string.notification_weibo_transponding,
                                R.string.notification_weibo_transponding, true);

                        bgJobService.submitWeiboJob(weiboBgJob);
                        finishWithAnim();
                        break;

                    case 52: // 用户评论微博
                        // Comment: target 4, a comment type that follows ivMark, and a
                        // replyCommentId that stays 0 unless replying to a comment.
                        weiboBgJob.setJobTarget(4);
                        param.setOperatedWeibo(weibo);
                        Intent broadcastIntent1 = new Intent(
                                "ixsario.action.updated.one.weibo");
                        Intent broadcastIntent2 = new Intent("ixsario.action.add.ctresult");
                        broadcastIntent2.putExtra("operated_weibo_id", weibo.getWeiboId());

                        Comment commentParam = new Comment();
                        commentParam.setContent(content);
                        commentParam.setWeibo(weibo);
                        commentParam
                                .setType(ivMark.isSelected() ? CommentType.TRANSPOND_WEIBO
                                        : CommentType.COMMENT_ONLY);
                        commentParam.setReplyCommentId(replyCommentId);
                        param.setCommentParam(commentParam);

                        // A placeholder comment is always broadcast, and the post's comment count
                        // is bumped by one.
                        Comment cacheComment = new Comment();
                        cacheComment.setCacheId(cacheId);
                        cacheComment.setCommentId(cacheId);
                        cacheComment.setUid(App.getCurrentUser().getId());
                        cacheComment.setUname(user.getUserName());
                        cacheComment.setUserface(user.getFace());
                        cacheComment.setTimestamp((int) (System.currentTimeMillis() / 1000));
                        cacheComment.setContent(content);
                        param.setCacheComment(cacheComment);
                        broadcastIntent2.putExtra("comment", cacheComment);
                        weibo.setComment(weibo.getComment() + 1);


                        // A placeholder forward is added only when the mark is set and the post is
                        // itself a root post, the same condition as the forward branch.
                        if (weibo.getTranspond() == null && ivMark.isSelected()) {
                            Weibo cacheTransWeibo = new Weibo();
                            cacheTransWeibo.setWeiboId(cacheId);
                            cacheTransWeibo.setCacheId(cacheId);
                            cacheTransWeibo.setContent(content);
                            cacheTransWeibo.setUid(App.getCurrentUser().getId());
                            cacheTransWeibo.setUserface(App.getCurrentUser().getFace());
                            cacheTransWeibo.setUsername(App.getCurrentUser().getUserName());
                            cacheTransWeibo.setTimestamp((int) (System.currentTimeMillis() / 1000));
                            cacheTransWeibo.setTranspond(weibo);
                            param.setCacheTransWeibo(cacheTransWeibo);

                            broadcastIntent2.putExtra("weibo", cacheTransWeibo);
                            weibo.setTranspondCount(weibo.getTranspondCount() + 1);
                        }
                        broadcastIntent1.putExtra("model", weibo);
                        sendBroadcast(broadcastIntent1);
                        sendBroadcast(broadcastIntent2);


                        bgJobService.notifyBgJobStatus(R.string.notification_weibo_commenting,
                                R.string.notification_weibo_commenting, true);

                        bgJobService.submitWeiboJob(weiboBgJob);

                        finishWithAnim();
                        break;

                }
                // 是否同步到新浪微博
                if (isSelectedSyncToSina() && !isSyncingToSina && !syncToSinaSucceed) {
                    // Runs after the mode-specific work. It is skipped while an earlier sync is in
                    // flight or after one has succeeded, so pressing send again while the screen
                    // is open does not post to Sina a second time.
                    syncTosina();
                }
            }
        }
    }

    /**
     * Flags guarding syncTosina: isSyncingToSina is set once a request starts, and
     * syncToSinaSucceed once the SDK reports completion.
     */
    private boolean syncToSinaSucceed = false, isSyncingToSina = false;

    private void syncTosina() {
        // 对新浪用户授权进行验证，调用微博sdk
        Oauth2AccessToken sinaToken = new Oauth2AccessToken();
        sinaToken.setToken(AppLocalCache.getSinaToken());

        // The listener only updates the two flags and logs; the user sees no outcome of the Sina
        // post here.
        RequestListener listener = new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                // Clearing isSyncingToSina after an IOException lets a later publish try again.
                isSyncingToSina = false;
                App.Logger.e("syncTosina_onIOException", "同步到新浪出错", e);
            }

            @Override
            public void onError(WeiboException e) {
                App.Logger.e("syncTosina_onError", "同步到新浪出错", e);
            }

            @Override
            public void onComplete4binary(ByteArrayOutputStream responseOS) {

            }

            @Override
            public void onComplete(String response) {
                syncToSinaSucceed = true;
                App.Logger.e("syncTosina_onComplete", response);
            }
        };

        String content = edtContent.getText().toString().trim();
        // Example: a 200-character text is sent as its first 140 characters; shorter text is sent
        // whole.
        if (content.length() > 140)
            content = content.substring(0, 140);
        // With images attached, only the first one is uploaded, along with the text; otherwise a
        // text-only update is sent.
        if (addedTempImagelist.size() > 0) {
            new StatusesAPI(sinaToken).upload(content, addedTempImagelist.get(0).getPath(), "", "",
                    listener);
        } else {
            new StatusesAPI(sinaToken).update(content, "", "", listener);
        }
        // Set after the request has been started.
        isSyncingToSina = true;
    }

    /**
     * True when the sync list contains an entry equal to Organization(-11, ""); contains matches
     * entries through Organization.equals.
     */
    private boolean isSelectedSyncToSina() {
        return syncToOrgList.size() > 0 && syncToOrgList.contains(new Organization(-11, ""));
    }

    /**
     * Example: a list holding -11 and 5 gives true, -11 alone gives false, and 5 alone gives true.
     */
    private boolean isSelectedSyncToOtherOrg() {
        // 选中新浪时，除新浪外还需有其他组织
        return isSelectedSyncToSina() ? syncToOrgList.size() > 1 : syncToOrgList.size() > 0;
    }

    /**
     * @return 选中的组织id（不含新浪），以逗号分隔，末尾为默认组织id
     */
    private String genSelectedOrgIds() {
        // Example: a list of 5, -11 and 8 with default org 3 gives "5,8,3", and an empty list
        // gives just "3". The default id is appended last in every case, so the string never ends
        // with a comma.
        String orgIdsString = "";
        Organization sinaOrg = new Organization(-11, "");
        for (int i = 0; i < syncToOrgList.size(); i++) {
            if (syncToOrgList.get(i).equals(sinaOrg)) {
                continue;
            }
            orgIdsString += syncToOrgList.get(i).getId();
            orgIdsString += ",";
        }
        orgIdsString += App.getCurrentUser().getDefaultOrgId();
        return orgIdsString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch checks its own result code; other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera photo: the file kept in curCameraImage is registered with the media scanner
            // and appended as a single image.
            case 4765:
                if (resultCode == Activity.RESULT_OK) {
                    // 通知系统有新的文件
                    SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
                    // 在已选择的图片列表中添加
                    setOneSelectedImage(new ImageInFolder(curCameraImage.getAbsolutePath()));
                }
                break;

            case 5765:
                if (resultCode == Activity.RESULT_OK) {
                    // The URI string itself serves as the file path. VideoProvider is asked for
                    // the video's metadata by that path; if it returns null, a bare Video with the
                    // path and file length is used. Any exception ends in a toast, and nothing is
                    // added.
                    Uri uri = data.getData();
                    String path = uri.toString();
                    curCameraVideo = new File(path);
                    // 通知系统有新的文件
                    SelectPictureUtil.notifySystemScanOneFile(this, curCameraVideo);
                    try {
                        AbstructProvider cp = new VideoProvider(this);
                        Video aImg = cp.getVideo(curCameraVideo.getPath());
                        if (aImg == null) {
                            aImg = new Video();
                            aImg.setPath(curCameraVideo.getAbsolutePath());
                            aImg.setSize(curCameraVideo.length());
                        }
                        // 在已选择的视频列表中添加
                        setOneSelectedVideo(aImg);
                    } catch (Exception e) {
                        App.Logger.e("video", "add video failed: " + e);
                        App.Logger.t(this, "视频添加失败");
                    }
                }
                break;
            case 4767:
                // Album result: the returned list replaces the attached one and every thumbnail is
                // rebuilt, so images deselected in the picker disappear here too.
                if (resultCode == 83921) {
                    ArrayList<ImageInFolder> tempList = data
                            .getParcelableArrayListExtra("selected_image_list");
                    addedTempImagelist = tempList;
                    // 重置已选择的图片列表
                    setSelectedImageList();
                }
                break;
            case 5767:
                if (resultCode == 83921) {
                    ArrayList<Video> tempList = data
                            .getParcelableArrayListExtra("selected_video_list");
                    addedTempVideolist = tempList;
                    // 重置已选择的视频列表
                    setSelectedVideoList();
                }
                break;
            case 32:
                // Only result 47 replaces the list, but the badge is refreshed in any case: an
                // empty list hides it, and three entries show "3".
                if (resultCode == 47) {
                    syncToOrgList = data.getParcelableArrayListExtra("org_list");
                }
                if (syncToOrgList.size() == 0) {
                    tvSyncCount.setVisibility(View.GONE);
                } else {
                    tvSyncCount.setText(new StringBuilder().append(syncToOrgList.size()).toString());
                    tvSyncCount.setVisibility(View.VISIBLE);
                }
                break;
            case 14:
                if (resultCode == 33) {
                    // Each member becomes "@name " in order, so two members X and Y insert "@X @Y
                    // " at the cursor.
                    ArrayList<MemberItem> members = data.getParcelableArrayListExtra("members");
                    String atStr = "";
                    for (MemberItem memberItem : members) {
                        atStr += "@" + memberItem.getEmployee().getName() + " ";
                    }
                    edtContent.getText().insert(edtContent.getSelectionStart(), atStr);
                }
                break;
            case 15:
                // The topic string is inserted at the cursor, leaving the surrounding text in
                // place.
                if (resultCode == 32) {
                    int curIndex = edtContent.getSelectionStart();
                    String topic = data.getStringExtra("topic");
                    edtContent.getText().insert(curIndex, topic);
                }
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Leaves at once when the text is empty and there are no sync targets and no images;
        // otherwise it asks for confirmation first.
        if (StringUtil.isEmpty(edtContent.getText().toString()) && syncToOrgList.size() <= 0
                && addedTempImagelist.size() <= 0) {
            finishWithAnim();
        } else {
            PromptOkCancel promptOkCancel = new PromptOkCancel(CreateWeiboAct.this) {

                @Override
                protected void onOk() {
                    // Confirming discards the draft for the post and comment modes, so it is not
                    // restored next time.
                    if (action == 50) {
                        AppLocalCache.saveWeiboDraft("");
                    } else if (action == 52) {
                        AppLocalCache.saveWeiboCommentDraft("");
                    }
                    finishWithAnim();
                }
            };
            promptOkCancel.show(R.string.prompt, R.string.confirm_abort_edit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置输入法永远存在
        SoftInputUtil.setSoftInputAlwaysVisiable(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation; onCreate reads it back under the same key.
        outState.putSerializable("cur_camera_image", curCameraImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (createTask != null) {
            createTask.cancel(true);
        }
        // Unbinds the connection bound in onCreate.
        unbindService(bgJobServiceConn);
    }

    private BizDataAsyncTask<BaseModel> createTask;

    /**
     * 初始化录音模块
     */
    private void initRecord() {
        // Wires the hold-to-record button. A press starts recording after a short delay, dragging
        // above the button's top edge switches to the cancel view, and release either cancels or
        // stops depending on where the finger is.
        btnRecord = (Button) findViewById(R.id.btn_record);
        ivMike = (ImageView) findViewById(R.id.iv_mike);
        rlRecordModule = (RelativeLayout) findViewById(R.id.rl_record_module);
        llMikeView = (LinearLayout) findViewById(R.id.ll_record_mike_view);
        llCancelView = (LinearLayout) findViewById(R.id.ll_record_cancel_view);
        pbPrepareRecord = (ProgressBar) findViewById(R.id.pb_prepare_record);
        recorder = new ZYAudioRecorder();

        btnRecord.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button's screen position is measured on the first touch, when layout has
                // already happened, and cached in recordBtnRange.
                if (!rangeHasInited)
                    initRecordBtnRange();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // cancelRecord is reset on each press. A release before the 500 ms delay
                        // sets it, and the delayed task then shows the too-short toast instead of
                        // starting to record.
                        if (!recorder.isRecording()) {
                            cancelRecord = false;
                            btnRecord.setText(R.string.up_finish_record);
                            rlRecordModule.setVisibility(View.VISIBLE);
                            pbPrepareRecord.setVisibility(View.VISIBLE);
                            llMikeView.setVisibility(View.GONE);
                            llCancelView.setVisibility(View.GONE);
                            // Playback is reset before a new recording starts.
                            ZYAudioPlayer.getInstance().resetPlayer();
                            btnRecord.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (cancelRecord) {
                                        App.Logger.t(App.getAppContext(),
                                                R.string.record_duration_too_sort);
                                    } else {
                                        recorder.startRecord();
                                        // Swaps the spinner for the mike view once recording has
                                        // begun.
                                        new Handler().post(new Runnable() {

                                            @Override
                                            public void run() {
                                                pbPrepareRecord.setVisibility(View.GONE);
                                                llMikeView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                }
                            }, 500);

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (recorder.isRecording()) {
                            // A raw Y above the button's top edge, that is a smaller value, shows
                            // the cancel hint instead of the mike.
                            if (event.getRawY() < recordBtnRange[1]) {
                                // 超出控件区域，取消录音
                                llMikeView.setVisibility(View.GONE);
                                llCancelView.setVisibility(View.VISIBLE);
                            } else {
                                llMikeView.setVisibility(View.VISIBLE);
                                llCancelView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rlRecordModule.setVisibility(View.GONE);
                        btnRecord.setText(R.string.down_start_record);
                        // Release above the top edge discards the recording; release below it
                        // stops and keeps the recording, which leads to onRecordFinished.
                        if (recorder.isRecording()) {
                            if (event.getRawY() < recordBtnRange[1]) {
                                recorder.cancelRecord();
                            } else {
                                recorder.stopRecord();
                            }
                        } else if (!cancelRecord) {
                            // Not recording yet means the press was shorter than the start delay,
                            // so the pending start is turned into the too-short toast.
                            cancelRecord = true;
                        }
                        break;
                }
                return true;
            }
        });

        // onUpdateMike drives the volume icon, and onRecordFinished turns each finished file into
        // a playable thumbnail in the audio container.
        recorder.setRecorderListener(new ZYRecorderListener() {
            @Override
            public void onUpdateMike(int setVoiceSize) {
                updateMikeImage(setVoiceSize);
            }

            @Override
            public void onRemindLeftTime(int leftTimeInSec) {

            }

            @Override
            public void onRecordFinished(int recordTime, final File audioFile) {
                rlRecordModule.setVisibility(View.GONE);
                // The file joins recordFiles, which publish sends as the audio list for a new
                // post.
                recordFiles.add(audioFile);

                final View view = View.inflate(CreateWeiboAct.this, R.layout.added_image_item, null);
                RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                ivImage.setCorner(2);
                ivImage.setImageSize(DensityUtil.dip2px(CreateWeiboAct.this, 74));
                ivImage.setImageResource(R.drawable.msg_group_icon_notification);
                ivImage.setOnClickListener(onAudioClicklistener);
                ivImage.init(RoundImageView.LTR);
                ZYAudio audio = new ZYAudio();
                audio.setFileName(audioFile.getName());
                audio.setAudioUrl("file://" + audioFile.getAbsolutePath());
                audio.setStatus(AudioStatus.PLAYING);
                // The ZYAudio object rides on the thumbnail's tag, so the shared click listener
                // can find what to play.
                ivImage.setTag(TAG_AUDIO_OBJECT, audio);
                ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llAddedVideoContainer.removeView(view);
                        // Deleting removes the file from recordFiles and its view; the container
                        // hides when no recordings are left.
                        recordFiles.remove(audioFile);
                        if (recordFiles.size() == 0) {
                            llAddedVideoContainer.setVisibility(View.GONE);
                        }
                    }
                });
                llAddedVideoContainer.addView(view, new LayoutParams(DensityUtil.dip2px(
                        CreateWeiboAct.this, 58), DensityUtil.dip2px(CreateWeiboAct.this, 58)));
                llAddedVideoContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * View.setTag(int, Object) requires a resource id as its key, so a string resource id serves
     * as a unique key.
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;
    /**
     * Shared by all audio thumbnails: it hands the tagged audio to the player singleton and shows
     * or hides the playing indicator as the status changes.
     */
    private View.OnClickListener onAudioClicklistener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            final RoundImageView ivPlaying = (RoundImageView) v;
            ZYAudioPlayer.getInstance().manageAudio(audio, new OnAudioStatusChangeListener() {
                @Override
                public void onAudioStatusChange(ZYAudio audio) {
                    if (audio.getStatus() == AudioStatus.IDLE) {
                        ivPlaying.hide();
                    } else if (audio.getStatus() == AudioStatus.PLAYING) {
                        ivPlaying.show();
                    } else if (audio.getStatus() == AudioStatus.LOADING) {
                    }
                }
            });
        }

    };

    private ZYAudioRecorder recorder;
    private boolean cancelRecord;
    private Button btnRecord;
    private LinearLayout llCancelView, llMikeView;
    private RelativeLayout rlRecordModule;
    private ProgressBar pbPrepareRecord;

    /**
     * Records the button's top-left position on screen; recordBtnRange[1] is the top edge used as
     * the cancel threshold.
     */
    private void initRecordBtnRange() {
        btnRecord.getLocationOnScreen(recordBtnRange);
        rangeHasInited = true;
    }

    private int[] recordBtnRange = new int[2];
    private boolean rangeHasInited = false;
    private ArrayList<File> recordFiles = new ArrayList<File>();

    /**
     * Maps recorder volume to seven icons: 0 or 150 give mike_1, 250 gives mike_2, 9000 gives
     * mike_5 and 30000 gives mike_7. Negative values fall into the first branch below 200 and also
     * give mike_1.
     */
    private void updateMikeImage(int volume) {
        if (volume == 0) {
            ivMike.setImageResource(R.drawable.mike_1);
        } else if (volume < 200.0) {
            ivMike.setImageResource(R.drawable.mike_1);
        } else if (volume >= 200.0 && volume < 400) {
            ivMike.setImageResource(R.drawable.mike_2);
        } else if (volume >= 400.0 && volume < 800) {
            ivMike.setImageResource(R.drawable.mike_2);
        } else if (volume >= 800.0 && volume < 1600) {
            ivMike.setImageResource(R.drawable.mike_3);
        } else if (volume >= 1600.0 && volume < 3200) {
            ivMike.setImageResource(R.drawable.mike_3);
        } else if (volume >= 3200.0 && volume < 5000) {
            ivMike.setImageResource(R.drawable.mike_4);
        } else if (volume >= 5000.0 && volume < 7000) {
            ivMike.setImageResource(R.drawable.mike_4);
        } else if (volume >= 7000.0 && volume < 10000.0) {
            ivMike.setImageResource(R.drawable.mike_5);
        } else if (volume >= 10000.0 && volume < 14000.0) {
            ivMike.setImageResource(R.drawable.mike_5);
        } else if (volume >= 14000.0 && volume < 17000.0) {
            ivMike.setImageResource(R.drawable.mike_6);
        } else if (volume >= 17000.0 && volume < 20000.0) {
            ivMike.setImageResource(R.drawable.mike_6);
        } else if (volume >= 20000.0 && volume < 24000.0) {
            ivMike.setImageResource(R.drawable.mike_7);
        } else if (volume >= 24000.0 && volume < 28000.0) {
            ivMike.setImageResource(R.drawable.mike_7);
        } else if (volume >= 28000.0) {
            ivMike.setImageResource(R.drawable.mike_7);
        }
    }

    @Override
    public void onFeedback(Intent intent) {
        // Reacts to the new-post outcome broadcasts: ok hides the waiting view and closes the
        // screen, and ng hides it but keeps the text for another try. The sending broadcast is
        // ignored, and the local action shadows the mode field.
        String action = intent.getAction();
        if (action.equals("ixsario.action.sending.common.weibo")) {
        } else if (action.equals("ixsario.action.create.common.weibo.ok")) {
            waitingView.hide();
            finishWithAnim();
        } else if (action.equals("ixsario.action.create.common.weibo.ng")) {
            waitingView.hide();
        }
    }

}
