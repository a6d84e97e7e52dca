/*
 * Shows the message thread of one serving taken from the launching intent, inside a
 * pull-to-refresh scroll view, and lets the user reply with text, camera or gallery pictures, or
 * menu keywords. init wires the views, and a delayed refresh from the end leads into
 * getServingMessages. Its result passes through setServingMessageListView into genSmView, which
 * builds user bubbles, provider bubbles or material cards and adds each to llContainer followed by
 * a time view. send uploads pending pictures or posts a keyword in BizDataAsyncTask.doExecute,
 * then rebuilds the whole list from the returned messages. servingMsgList keeps the same order as
 * the bubbles, and its first element is the cursor for loading older messages.
 */
package cn.ixsario.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.BetterHorizontalScrollView;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.ServingBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Serving;
import cn.ixsario.model.ServingMenu;
import cn.ixsario.model.ServingMessage;
import cn.ixsario.model.ServingMessageCard;
import cn.ixsario.model.ServingMessageMaterial;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.find.OrganizationAct;
import cn.ixsario.ui.find.ServingDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServingMessageAct1 extends BaseReceiverAct implements View.OnClickListener
{
    /**
     * Operation code for getServingMessages and the view builders: it replaces the whole list, and
     * views are appended at the end of llContainer.
     */
    private static final int REFRESH = 1;
    
    /**
     * Operation code for fetching messages older than the first one held; views are inserted at
     * index 0 of llContainer.
     */
    private static final int LOAD_MORE = 2;
    
    private PullToRefreshScrollView pullToRefreshScrollView;
    
    private ScrollView scrollView;

    /**
     * 观察软件盘弹出的根View
     */
    private View activityRootView;
    
    private WaitingView waitingView;
    
    /**
     * The serving whose thread is shown, read from the "serving" intent extra in init; its id and
     * org id go into every ServingBiz call.
     */
    private Serving serving;

    private EditText edtContent;

    private Button btnSend;
    
    private ImageButton btnSendPlus;

    private LinearLayout llMenuOperation;

    private LinearLayout llChatOperation;

    private LinearLayout llOperationModeSwitcher;

    private ImageView ivOperationModeSwitcher;
    
    private LinearLayout llPlus;

    private LinearLayout llFocusIntercepter;
    
    private LinearLayout llContainer;

    /**
     * Messages in display order, oldest first, matching the bubbles in llContainer; LOAD_MORE
     * reads the element at index 0 as the paging cursor, so every element must be a
     * ServingMessage.
     */
    private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();
    
    /**
     * Holds only the latest fetch task, so onDestroy can cancel just that one; an earlier task
     * still running is no longer referenced.
     */
    private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
    
    private BizDataAsyncTask<List<BaseModel>> sendTask;
    
    /**
     * 正等待上传的图片列表
     */
    private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();

    /**
     * 已上传的图片列表
     */
    private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();

    /**
     * File that the camera result is written to, set when the camera picker is launched; it is
     * saved and restored across recreation so that onActivityResult can still find it.
     */
    private File curCameraImage;
    
    /**
     * One listener shared by every card material view; each view carries its material id as its
     * tag.
     */
    private OnCardItemClickListener onCardItemClickListener = new OnCardItemClickListener();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restores the pending camera file before init runs, so that a camera result delivered
            // after recreation has a target.
            curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
        }
        setContentView(R.layout.serving_message_act1);

        init();
    }

    @Override
    protected void onFeedback(Intent intent)
    {
        super.onFeedback(intent);
        // Closes the screen when a broadcast reports that this same serving was unsubscribed; the
        // comparison uses Serving.equals against the parcelled serving in the extra.
        if (intent.getAction().equals("ixsario.action.unsubscribe.one.serving")
                && serving.equals(intent.<Serving> getParcelableExtra("serving")))
        {
            finish();
        }
    }

    private void init()
    {
        // Every later step reads this serving, so init must run before any click, refresh or
        // result callback.
        serving = getIntent().getParcelableExtra("serving");

        /* title */
        TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
        tvHeaderCenterText.setText(serving.getName());

        // edt_content
        edtContent = (EditText) findViewById(R.id.edt_content);
        
        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

        // btn
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_show_serving_detail).setOnClickListener(this);
        findViewById(R.id.tv_add_pic_from_camare).setOnClickListener(this);
        findViewById(R.id.tv_add_pic_from_filesys).setOnClickListener(this);
        llOperationModeSwitcher = (LinearLayout) findViewById(R.id.ll_opreation_mode_switcher);
        ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);

        /* 根据是否有菜单，初始化菜单或普通聊天的UI */
        llMenuOperation = (LinearLayout) findViewById(R.id.ll_menu_operation);
        llChatOperation = (LinearLayout) findViewById(R.id.ll_chat_operation);

        // A serving with at least one menu starts in menu mode and shows the switcher; without
        // menus only the chat bar appears and the switcher stays hidden.
        List<ServingMenu> menus = serving.getServingMenus();
        if (menus != null && menus.size() > 0)
        {
            llOperationModeSwitcher.setVisibility(View.VISIBLE);
            llOperationModeSwitcher.setOnClickListener(this);
            llMenuOperation.setVisibility(View.VISIBLE);
            llChatOperation.setVisibility(View.GONE);

            genParentMenuView();
        }
        else
        {
            llOperationModeSwitcher.setVisibility(View.GONE);
            llMenuOperation.setVisibility(View.GONE);
            llChatOperation.setVisibility(View.VISIBLE);
        }

        btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
        btnSendPlus.setOnClickListener(this);

        // btn_send
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        // ll_plus
        llPlus = (LinearLayout) findViewById(R.id.ll_plus);

        llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);

        // 给EditText设置事件监听
        edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    llPlus.setVisibility(View.GONE);
                }
                else
                {
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                }
            }
        });

        edtContent.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Swaps between the plus button and the send button, so the send button is shown
                // only while the box holds at least one character.
                if (s.length() > 0)
                {
                    btnSendPlus.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnSendPlus.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // pull_refresh_scrollview
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {

            // Pulling down at the top loads older messages; pulling up at the bottom reloads the
            // newest ones.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {

                // Do pull down to refresh work here
                getServingMessages(LOAD_MORE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {

                // Do pull up to refresh work here
                getServingMessages(REFRESH);
            }
        });

        // set loading drawable
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.ic_progress_one));
        // Here set whether the View can scroll while it's refreshing
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

        // This inner ScrollView is the one scrolled by the keyboard listener and by the list
        // builders.
        scrollView = pullToRefreshScrollView.getRefreshableView();

        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        // Starts a refresh from the end 200 ms after layout; getServingMessages is called only
        // from the refresh listener above, so the first load depends on this refresh running that
        // listener.
        pullToRefreshScrollView.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                pullToRefreshScrollView.setRefreshingFromEnd();
            }
        }, 200);
        // Watch the layout changes

        activityRootView = findViewById(R.id.root_view);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                // The gap between the root view height and the visible frame is taken as the
                // keyboard height; for example, a 1920 px root with an 1100 px visible frame gives
                // 820, which is more than a quarter of a 1920 px screen (480).
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);// 根视图高度与可见区域高度的差
                if (heightDiff > App.screenHeight / 4)
                { // 键盘肯定超过了屏幕的1/4
                    // With the keyboard shown and non-blank text, the send button is forced
                    // visible; when the keyboard hides, non-blank text brings the plus button back
                    // instead.
                    if (edtContent.getText().toString().trim().length() > 0)
                    {
                        btnSend.setVisibility(View.VISIBLE);
                        btnSendPlus.setVisibility(View.GONE);
                    }
                    
                    int svHeight = scrollView.getHeight();
                    int cHeight = scrollView.getChildAt(0).getHeight();
                    // Scrolls to the bottom so the newest messages stay above the keyboard;
                    // nothing scrolls when the content is shorter than the viewport.
                    if (svHeight < cHeight)
                    {
                        // 将ScrollView滑动到一个指定的位置上
                        scrollView.scrollTo(0, cHeight - svHeight);
                    }
                }
                else
                { // 键盘被隐藏
                    if (edtContent.getText().toString().trim().length() > 0)
                    {
                        btnSend.setVisibility(View.GONE);
                        btnSendPlus.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds one equal-width cell per top-level menu by sharing a LayoutParams with width 0,
     * height 48 dp converted through DensityUtil and weight 1, so for example three menus split
     * the bar into thirds.
     */
    private void genParentMenuView()
    {
        List<ServingMenu> menus = serving.getServingMenus();
        int menuCount = menus.size();
        int height = DensityUtil.dip2px(this, 48);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1.0f);

        LinearLayout llMenuItem;
        TextView tvMenuTitle;
        ServingMenu servingMenu;

        OnParentMenuItemClickListener listener = new OnParentMenuItemClickListener();
        for (int i = 0; i < menuCount; i++)
        {
            servingMenu = menus.get(i);

            llMenuItem = (LinearLayout) View.inflate(this, R.layout.serving_message_menu_item, null);

            // title
            tvMenuTitle = (TextView) llMenuItem.findViewById(R.id.tv_serving_menu_title);
            tvMenuTitle.setText(servingMenu.getMenuName());
            
            List<ServingMenu> subMenus = servingMenu.getSubMenus();
            // The badge background marks menus that open a sub-menu popup instead of acting
            // directly.
            if (subMenus != null && subMenus.size() > 0)
            {
                tvMenuTitle.setBackgroundResource(R.drawable.spinner_right_bottom_badge);
            }

            // divider
            View divider = llMenuItem.findViewById(R.id.v_serving_menu_divider);
            // The divider is hidden on the last cell only, so dividers sit between cells: three
            // menus give two dividers.
            if (menuCount == 1 || i == menuCount - 1)
            {
                divider.setVisibility(View.GONE);
            }

            llMenuItem.setLayoutParams(lp);
            llMenuOperation.addView(llMenuItem);
            
            // The tag carries the menu to OnParentMenuItemClickListener, which decides between the
            // popup and doMenu.
            llMenuItem.setTag(servingMenu);
            llMenuItem.setOnClickListener(listener);
        }
    }
    
    private void showSubMenuView(View parentMenuItem, List<ServingMenu> subMenus)
    {
        // The popup is sized to the clicked parent cell, and a click on a sub-menu entry runs the
        // same doMenu path as a leaf parent menu.
        int width = parentMenuItem.getWidth();
        new ServingSubMenuPopupWindow(parentMenuItem, subMenus)
        {

            @Override
            protected void onSubMenuClick(ServingMenu subMenu)
            {
                doMenu(subMenu);
            }
        }.show(width);
    }
    
    /**
     * Menu type 1 sends the menu value as a keyword through send; any other type treats the value
     * as a URL and opens it in WebAct.
     */
    private void doMenu(ServingMenu menu)
    {
        String menuValue = menu.getMenuValue();
        if (menu.getMenuType() == 1)
        {
            send(menuValue);
        }
        else
        {
            // 启动外链
            Intent intent = new Intent(this, WebAct.class);
            intent.putExtra("url", menuValue);
            // Only URLs that start with this prefix get the need_sso extra.
            if (menuValue.startsWith("http://portal.example/header.txt"))
            {
                intent.putExtra("need_sso", true);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finishWithAnim();
                break;

            case R.id.btn_send:
                // Whitespace-only text is not rejected here, so what counts as empty is whatever
                // StringUtil.isEmpty decides; send(null) then publishes the box contents together
                // with any pending pictures.
                if (StringUtil.isEmpty(edtContent.getText().toString()))
                {
                    App.Logger.t(this, R.string.please_input_content);
                    break;
                }
                send(null);
                break;

            case R.id.btn_send_plus:
                // When the box has focus, moving focus to the intercepter closes the keyboard
                // through the focus listener and shows the panel; otherwise the button toggles
                // between the panel and the keyboard.
                if (edtContent.isFocused())
                {
                    llPlus.setVisibility(View.VISIBLE);
                    llFocusIntercepter.requestFocus();
                }
                else
                {
                    if (llPlus.getVisibility() == View.GONE)
                    {
                        llPlus.setVisibility(View.VISIBLE);
                        llFocusIntercepter.requestFocus();
                    }
                    else
                    {
                        llPlus.setVisibility(View.GONE);
                        edtContent.requestFocus();
                        SoftInputUtil.showSoftKeyboard(edtContent);
                    }
                }
                break;
            
            case R.id.tv_add_pic_from_camare:
                // The returned file is kept so that the camera result can later be added to the
                // pending pictures.
                curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
                llPlus.setVisibility(View.GONE);
                break;

            case R.id.tv_add_pic_from_filesys:
                SelectPictureUtil.selectPicFromSdCard(this, null);
                llPlus.setVisibility(View.GONE);
                break;

            case R.id.btn_show_serving_detail:
            {
                Intent intent = new Intent(this, ServingDetailAct.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("SERVING_ITEM", serving);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(this, intent);
                break;
            }

            case R.id.ll_opreation_mode_switcher:
                // Toggles between menu mode and chat mode, and swaps the switcher icon to show the
                // mode the next click will select; entering menu mode also closes the plus panel.
                if (llMenuOperation.getVisibility() == View.GONE)
                {
                    ivOperationModeSwitcher.setImageResource(R.drawable.btn_menu_to_text_selector);
                    llMenuOperation.setVisibility(View.VISIBLE);
                    llChatOperation.setVisibility(View.GONE);
                    llPlus.setVisibility(View.GONE);
                }
                else
                {
                    ivOperationModeSwitcher.setImageResource(R.drawable.btn_text_to_menu_selector);
                    llMenuOperation.setVisibility(View.GONE);
                    llChatOperation.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the plus panel first and only finishes the screen when the panel is already
        // hidden.
        if (llPlus.getVisibility() == View.VISIBLE)
        {
            llPlus.setVisibility(View.GONE);
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onPreFinish()
    {
        super.onPreFinish();
        Intent i = new Intent();
        // The result carries an empty intent; only the RESULT_OK code tells the caller anything.
        setResult(Activity.RESULT_OK, i);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cur_camera_image", curCameraImage);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both tasks may still be null if no load or send was ever started, hence the null checks
        // before cancelling.
        if (servingMsgsTask != null)
        {
            servingMsgsTask.cancel(true);
        }
        if (sendTask != null)
        {
            sendTask.cancel(true);
        }
    }

    
    /**
     * 加载该订阅号下的消息
     * 
     * @param operate
     *            REFRESH 重新加载最新消息，LOAD_MORE 加载第一条消息之前的更早消息
     */
    private void getServingMessages(final int operate)
    {
        servingMsgsTask = new BizDataAsyncTask<List<BaseModel>>()
        {

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure
            {
                List<BaseModel> list;
                if (operate == REFRESH)
                {
                    // REFRESH always asks with cursor 0; LOAD_MORE passes -1 when nothing is held
                    // yet, otherwise the id of the oldest held message.
                    list = ServingBiz.retrieveMessages(serving.getId(), 0);
                }
                else if (operate == LOAD_MORE)
                {
                    if (servingMsgList.size() < 1)
                    {
                        list = ServingBiz.retrieveMessages(serving.getId(), -1);
                    }
                    else
                    {
                        list = ServingBiz.retrieveMessages(serving.getId(),
                                ((ServingMessage) servingMsgList.get(0)).getId());
                    }
                }
                else
                {
                    throw new RuntimeException("you invoke this method with a invalid value of operate!");
                }

                return list;
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result)
            {
                // After the first REFRESH that sees unread messages, the count is handed to the
                // poll thread's counter, zeroed locally and announced by broadcast with this
                // serving's id; later refreshes skip this because the count is now 0.
                if (serving.getNewMsgCount() > 0 && operate == REFRESH)
                {
                    MessageCountPollThread.getInstance().getNewMessageCount()
                            .updateServiceCount(serving.getNewMsgCount());
                    serving.setNewMsgCount(0);
                    Intent i = new Intent();
                    i.putExtra("id", serving.getId());
                    i.setAction("ixsario.action.new.message.count.changed");
                    sendBroadcast(i);
                }
                setServingMessageListView(operate, result);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                // Ends the pull indicator in onPostExecute rather than in the success callback, so
                // it also stops when the fetch fails.
                pullToRefreshScrollView.onRefreshComplete();
            }
        };
        servingMsgsTask.execute();
    }

    /**
     * 将消息显示到列表中：REFRESH 时替换全部消息，LOAD_MORE 时把更早的消息插到最前面
     * 
     * @param operate
     * @param sMsgList
     */
    private void setServingMessageListView(int operate, List<BaseModel> sMsgList)
    {
        // REFRESH discards every held message and bubble and rebuilds from the new list, then
        // scrolls to the bottom after the rebuild has been laid out.
        if (operate == REFRESH)
        {
            servingMsgList.clear();
            servingMsgList.addAll(sMsgList);
            llContainer.removeAllViews();
            for (BaseModel baseModel : servingMsgList)
            {
                genSmView(operate, (ServingMessage) baseModel);
            }

            // 立即滚动到下方
            activityRootView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        else if (operate == LOAD_MORE)
        {
            View lastView = null;
            // Before the insert, child 1 is the time view of the oldest shown message, since each
            // message view is followed by its time view; it is used to keep the reading position
            // after older items are put above it.
            if (llContainer.getChildCount() > 1)
            {
                lastView = llContainer.getChildAt(1);
            }
            // Older messages go to the front of the list so that index 0 stays the oldest one and
            // remains the next paging cursor.
            servingMsgList.addAll(0, sMsgList);

            // 将更新的服务消息添加到布局中
            for (int i = sMsgList.size() - 1; i >= 0; i--)
            {
                genSmView(operate, (ServingMessage) sMsgList.get(i));
            }
            if (lastView != null)
            {
                scrollView.requestChildFocus(llContainer, lastView);
            }
        }
    }

    private void genSmView(int operate, ServingMessage sm)
    {
        // Type 0 is drawn as the user's own right-hand bubble; every other type goes to the
        // provider builder.
        if (sm.getType() == 0)
        {
            View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
            TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
            tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
            View vSmView = genUserSmView(sm);
            // In both modes each message view sits directly above its time view; the prepend path
            // inserts the time view first so that the message then lands above it at index 0.
            if (operate == REFRESH)
            {
                llContainer.addView(vSmView);
                llContainer.addView(vTime);
            }
            else
            {
                llContainer.addView(vTime, 0);
                llContainer.addView(vSmView, 0);
            }
        }
        else
        {
            genProviderSmView(operate, sm);
        }
    }
    
    /**
     * Builds a material card; the first material is read before the type check, so a card must
     * hold at least one material.
     */
    private View genProviderSmCardView(ServingMessageCard card)
    {
        LinearLayout llCard = (LinearLayout) View.inflate(this, R.layout.sm_card_item, null);
        LinearLayout llCardContainer = (LinearLayout) llCard.findViewById(R.id.ll_sm_card_container);
        
        List<ServingMessageMaterial> smms = card.getMaterials();
        int size = smms.size();
        ServingMessageMaterial singleSmm = smms.get(0);
        // Material type 1 shows only the first material as one rounded block with cover, title,
        // card time and summary; any other materials in the list are not shown.
        if (card.getMaterialType() == 1)
        {
            ViewGroup flHighlightItem = (ViewGroup) View.inflate(this, R.layout.sm_card_item_highlight_single, null);
            flHighlightItem.setBackgroundResource(R.drawable.card_round_selector);
            ImageView ivHighlightSingle = (ImageView) flHighlightItem.findViewById(R.id.iv_highlight_single);
            TextView tvHighlightSingleTitle = (TextView) flHighlightItem.findViewById(R.id.tv_highlight_single_title);
            TextView tvHighlightSingleTime = (TextView) flHighlightItem.findViewById(R.id.tv_highlight_single_time);
            TextView tvHighlightSingleSummary = (TextView) flHighlightItem.findViewById(R.id.tv_highlight_single_summary);
            
            ImageHolder.setAvatar(ivHighlightSingle, singleSmm.getCoverUrl(), R.drawable.sm_card_hightlight_default_image);
            tvHighlightSingleTitle.setText(singleSmm.getTitle());
            tvHighlightSingleTime.setText(DatetimeUtil.convertDateTime(card.getMakeDate()));
            tvHighlightSingleSummary.setText(singleSmm.getSummary()); 
            
            llCardContainer.addView(flHighlightItem);
            flHighlightItem.setTag(singleSmm.getId());
            flHighlightItem.setOnClickListener(onCardItemClickListener);
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                ViewGroup flHighlightItem = (ViewGroup) View.inflate(this, R.layout.sm_card_item_highlight, null);
                ImageView ivHighlight = (ImageView) flHighlightItem.findViewById(R.id.iv_highlight);
                TextView tvHighlight = (TextView) flHighlightItem.findViewById(R.id.tv_highlight);
                
                ServingMessageMaterial smm = smms.get(i);
                
                View divider = new View(this);
                divider.setBackgroundResource(R.drawable.card_divider_line);
                // In the list layout, the first material is a large top item with a divider after
                // it, and the others are small rows; for three materials the order is top,
                // divider, common row, divider, bottom row, so no divider follows the last row.
                if (i == 0)
                {
                    // 第一条素材以大图显示
                    flHighlightItem.setBackgroundResource(R.drawable.card_top_selector);
                    ImageHolder.setAvatar(ivHighlight, smm.getCoverUrl(), R.drawable.sm_card_hightlight_default_image);
                    tvHighlight.setText(smm.getTitle());
                    llCardContainer.addView(flHighlightItem);
                    llCardContainer.addView(divider);
                    flHighlightItem.setTag(smm.getId());
                    flHighlightItem.setOnClickListener(onCardItemClickListener);
                }
                else
                {
                    LinearLayout llNormalItem = (LinearLayout) View.inflate(this, R.layout.sm_card_item_normal, null);
                    ImageView ivNormal = (ImageView) llNormalItem.findViewById(R.id.iv_card_normal);
                    TextView tvNormal = (TextView) llNormalItem.findViewById(R.id.tv_card_normal);
                    ImageHolder.setAvatar(ivNormal, smm.getCoverUrl(), R.drawable.sm_card_normal_default_image);
                    tvNormal.setText(smm.getTitle());
                    llCardContainer.addView(llNormalItem);
                    if (i == size - 1)
                    {
                        llNormalItem.setBackgroundResource(R.drawable.card_bottom_selector);
                    }
                    else
                    {
                        llNormalItem.setBackgroundResource(R.drawable.card_common_selector);
                        llCardContainer.addView(divider);
                    }
                    llNormalItem.setTag(smm.getId());
                    llNormalItem.setOnClickListener(onCardItemClickListener);
                }
            }
        }
        return llCard;
    }

    /**
     * Builds a left-hand provider bubble; when a card is given, its text replaces the message
     * content, but pictures and files always come from the message itself.
     */
    private View genProviderSmRegularView(final ServingMessage sm, ServingMessageCard card)
    {
        LinearLayout item = (LinearLayout) View.inflate(this, R.layout.pl_list_item_left, null);
        ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        LinearLayout llSmLeft = (LinearLayout) item.findViewById(R.id.ll_pl_left);
        LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_left_content_container, null);
        TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
        BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
                .findViewById(R.id.hs_attach_pic_container);
        LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);

        // Provider avatars are stored as relative paths and prefixed with the upload URL from
        // AppConfig, unlike user avatars, which are passed as they are.
        ImageHolder.setAvatar(ivAvatar, AppConfig.SERVER_STORAGE_UPLOAD_URL + sm.getMakerFace());
        ivAvatar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ServingMessageAct1.this, OrganizationAct.class);
                // Tapping the avatar opens the organization page of the message's maker.
                intent.putExtra("ORGANIZATION_ID", sm.getMaker());
                ActivityUtil.startActivity(ServingMessageAct1.this, intent);
            }
        });
        tvName.setText(sm.getMakerName());

        String content;
        if (card == null)
        {
            content = sm.getContent();
        }
        else
        {
            content = card.getMsgContent();
        }
        if (StringUtil.isEmpty(content))
        {
            tvContent.setVisibility(View.GONE);
        }
        else
        {
            tvContent.setText(content);
        }

        // 根据图片数量和文字长度计算内容区宽度
        int contentContainerWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        // With pictures, the bubble width is the larger of the picture strip and the estimated
        // text width, capped by filling the row: for n pictures of S px, strip = (n-1)*(10 dp + S)
        // + S + 26 dp, and text = 14 dp per trimmed character + 26 dp.
        int size = sm.getAttachPics().size();
        if (size > 0)
        {
            hsAttachPicContainer.setVisibility(View.VISIBLE);
            setAttachPicView(hsAttachPicContainer, sm.getAttachPics());
            int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
            int imageWidth = (size - 1) * (DensityUtil.dip2px(this, 10) + imageSize) + imageSize
                    + DensityUtil.dip2px(this, 26);
            int textWidth = DensityUtil.dip2px(this, sm.getContent().trim().length() * 14 + 26);
            int width;
            if (imageWidth > textWidth)
            {
                width = imageWidth;
            }
            else
            {
                width = textWidth;
            }
            // The cap is the screen width minus 113 dp, and anything wider becomes MATCH_PARENT;
            // without pictures the bubble keeps WRAP_CONTENT.
            int contentContainerMaxWidth = App.screenWidth - DensityUtil.dip2px(this, 113);
            if (width > contentContainerMaxWidth)
            {
                contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            else
            {
                contentContainerWidth = width;
            }
        }
        else
        {
            hsAttachPicContainer.setVisibility(View.GONE);
        }

        // Any file attachment forces a full-width bubble, overriding the width computed from the
        // pictures.
        if (sm.getAttachFiles().size() > 0)
        {
            llAttachFileContainer.setVisibility(View.VISIBLE);
            setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
            contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        else
        {
            llAttachFileContainer.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llContentContainer.setLayoutParams(lp);
        llSmLeft.addView(llContentContainer);
        return item;
    }

    /**
     * A message without cards gives one bubble; with cards, each card of type 1 or 5 gives its own
     * bubble and time view, all stamped with the message time, and cards of other types are
     * skipped.
     */
    private void genProviderSmView(int operate, ServingMessage sm)
    {
        List<ServingMessageCard> cards = sm.getCards();
        View vSmView = null;
        if (cards == null)
        {
            vSmView = genProviderSmRegularView(sm, null);
            View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
            TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
            tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
            if (operate == REFRESH)
            {
                llContainer.addView(vSmView);
                llContainer.addView(vTime);
            }
            else
            {
                llContainer.addView(vTime, 0);
                llContainer.addView(vSmView, 0);
            }
        }
        else
        {
            for (ServingMessageCard card : cards)
            {
                int msgType = card.getMsgType();
                View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
                TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
                tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
                if (msgType == 1)
                {
                    // vSmView is reassigned for each card, so the add step below always uses the
                    // view built in this iteration.
                    vSmView = genProviderSmRegularView(sm, card);
                }
                else if (msgType == 5)
                {
                    vSmView = genProviderSmCardView(card);
                }
                else
                {
                    continue;
                }
                if (operate == REFRESH)
                {
                    llContainer.addView(vSmView);
                    llContainer.addView(vTime);
                }
                else
                {
                    llContainer.addView(vTime, 0);
                    llContainer.addView(vSmView, 0);
                }
            }
        }
    }

    /**
     * Mirrors the provider builder for the user's own right-hand bubble; the name label is hidden,
     * and tapping the avatar shows the maker's user info.
     */
    private View genUserSmView(final ServingMessage sm)
    {
        LinearLayout item = (LinearLayout) View.inflate(this, R.layout.pl_list_item_right, null);
        ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        tvName.setVisibility(View.GONE);
        LinearLayout llSmRight = (LinearLayout) item.findViewById(R.id.ll_pl_right);
        LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_right_content_container, null);
        TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
        BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
                .findViewById(R.id.hs_attach_pic_container);
        LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);

        ImageHolder.setAvatar(ivAvatar, sm.getMakerFace());
        ivAvatar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                CommonOperation.showUserInfo(sm.getMaker(), sm.getMakerName(), ServingMessageAct1.this);
            }
        });
        tvName.setText(sm.getMakerName());

        String content = sm.getContent();
        if (StringUtil.isEmpty(content))
        {
            tvContent.setVisibility(View.GONE);
        }
        else
        {
            tvContent.setText(content);
        }

        // 根据图片数量和文字长度计算内容区宽度
        int contentContainerWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int size = sm.getAttachPics().size();
        if (size > 0)
        {
            hsAttachPicContainer.setVisibility(View.VISIBLE);
            setAttachPicView(hsAttachPicContainer, sm.getAttachPics());
            int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
            // The right-hand layout adds wider padding: the strip gets 54 dp extra instead of 26,
            // the text gets 26 + 28 dp extra, and the cap is the screen width minus 66 dp.
            int imageWidth = (size - 1) * (DensityUtil.dip2px(this, 10) + imageSize) + imageSize
                    + DensityUtil.dip2px(this, 54);
            int textWidth = DensityUtil.dip2px(this, sm.getContent().trim().length() * 14 + 26 + 28);
            int width;
            if (imageWidth > textWidth)
            {
                width = imageWidth;
            }
            else
            {
                width = textWidth;
            }
            int contentContainerMaxWidth = App.screenWidth - DensityUtil.dip2px(App.getAppContext(), 66);
            if (width > contentContainerMaxWidth)
            {
                contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            else
            {
                contentContainerWidth = width;
            }
        }
        else
        {
            hsAttachPicContainer.setVisibility(View.GONE);
        }

        if (sm.getAttachFiles().size() > 0)
        {
            llAttachFileContainer.setVisibility(View.VISIBLE);
            setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
            contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        else
        {
            llAttachFileContainer.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llContentContainer.setLayoutParams(lp);
        llSmRight.addView(llContentContainer);
        return item;
    }

    private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics)
    {
        // Clears the strip first so that repeated calls do not stack images; the first image has
        // no left margin and the others get 10 dp, matching the 10 dp gap used in the bubble-width
        // formula.
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();

        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLp.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        firstImageLp.setMargins(0, 0, 0, 0);

        int size = pics.size();
        for (int i = 0; i < size; i++)
        {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // The tag is the picture's position, sent as "index" with the whole list so that
            // ImageAct can open at the tapped picture.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // 查看大图
                    Intent intent = new Intent(ServingMessageAct1.this, ImageAct.class);
                    intent.putExtra("index", (Integer) v.getTag());
                    intent.putParcelableArrayListExtra("pics", pics);
                    ActivityUtil.startActivity(ServingMessageAct1.this, intent);
                }
            });
            // The placeholder stays until ImageHolder loads the thumbnail from the picture's thumb
            // URL.
            imageView.setImageResource(R.drawable.default_attach_image);
            if (i == 0)
            {
                llImageContainer.addView(imageView, firstImageLp);
            }
            else
            {
                llImageContainer.addView(imageView, imageLp);
            }
            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
        }
    }

    private void setAttachFileView(LinearLayout container, List<AttachFile> files)
    {
        // One listener serves every file row; the row's tag supplies the AttachFile to download.
        View.OnClickListener lis = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                NetworkFileUtil.download(false, ServingMessageAct1.this, (AttachFile) v.getTag());
            }
        };

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (AttachFile attachFile : files)
        {
            View item = View.inflate(this, R.layout.attach_file_item_in_message, null);
            TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
            TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
            tvName.setText(attachFile.getName());
            tvSize.setText(attachFile.getSize());
            item.setTag(attachFile);
            item.setOnClickListener(lis);
            container.addView(item, lp);
        }
    }

    /**
     * 将已上传的图片拼成JSON数组字符串
     */
    private String genPicJosnStr()
    {
        // Joins each uploaded attachment's JSON text with commas and drops the trailing comma, so
        // items a and b give "[a,b]"; an empty list gives "[]".
        if (addedImageList != null && addedImageList.size() != 0)
        {
            String picStr = "[";
            for (AddedAttachment item : addedImageList)
            {
                picStr = picStr + item.getJsonString() + ",";
            }
            return picStr.subSequence(0, picStr.length() - 1) + "]";
        }
        return "[]";
    }

    /**
     * 发送消息
     * 
     * @param keyword
     *            菜单关键字，为null时发送输入框中的内容及待上传的图片
     */
    private void send(final String keyword)
    {
        // Only the latest send task is kept for cancellation; the waiting view covers the screen
        // from pre-execute until post-execute, whether the send succeeds or fails.
        sendTask = new BizDataAsyncTask<List<BaseModel>>()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure
            {
                if (keyword != null)
                {
                    return publishByKeyword(keyword);
                }
                else
                {
                    return publish();
                }
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result)
            {
                // The server reply is treated as the full thread, so the list is rebuilt as in a
                // refresh rather than having one bubble appended.
                setServingMessageListView(REFRESH, result);
                // The text box is cleared only after a text send; when pictures were uploaded,
                // publish sent empty content, so the typed text stays in the box.
                if (addedImageList.isEmpty())
                {
                    edtContent.setText("");
                }
                addedImageList.clear();
                addedTempImagelist.clear();
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                waitingView.hide();
            }
        };
        sendTask.execute();
    }

    private List<BaseModel> publishByKeyword(String keyword) throws BizFailure, ZYException
    {
        return ServingBiz.publishByKeyword(serving.getId(), serving.getOrgId(), keyword);
    }

    private List<BaseModel> publish() throws BizFailure, ZYException
    {
        // Called from doExecute; every pending picture is uploaded one by one before publishing,
        // so a failure on any upload throws out before anything is published.
        String content = edtContent.getText().toString();
        // 先上传图片
        addedImageList.clear();
        for (ImageInFolder image : addedTempImagelist)
        {
            addedImageList.add(ServingBiz.uploadPic(new File(image.getPath())));
        }
        // Pictures and text are never published together: with uploads the content is empty and
        // only the picture JSON goes, otherwise the trimmed text goes with "[]".
        if (addedImageList.size() > 0)
        {
            return ServingBiz.publish(serving.getId(), serving.getOrgId(), "", genPicJosnStr());
        }
        else
        {
            return ServingBiz.publish(serving.getId(), serving.getOrgId(), StringUtil.trim(content), "[]");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 拍照
            case 4765:
                // For this request code, a successful result adds the file from curCameraImage,
                // after the media scan notification, to the pending pictures and sends at once.
                if (resultCode == Activity.RESULT_OK)
                {
                    SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
                    addedTempImagelist.add(new ImageInFolder(curCameraImage.getAbsolutePath()));
                    send(null);
                }
                break;

            // 从相册选择
            case 4767:
                // For this request code, the chosen images replace the pending list rather than
                // being added to it, and are sent immediately.
                if (resultCode == 83921)
                {
                    addedTempImagelist = data.getParcelableArrayListExtra("selected_image_list");
                    send(null);
                }
                break;

            default:
                break;
        }
    }

    private class OnCardItemClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The tag must be the Integer material id set by genProviderSmCardView, and it is
            // appended to the material view URL; that page is always opened with need_sso.
            int materialId = (Integer) v.getTag();
            Intent intent = new Intent(ServingMessageAct1.this, WebAct.class);
            intent.putExtra("url",
                    "http://portal.example/header.txt/service/index.php?s=/MaterialManage/ViewMaterial/materid/"
                            + materialId);
            intent.putExtra("need_sso", true);
            startActivity(intent);
        }
    }

    private class OnParentMenuItemClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // A parent menu with sub-menus opens the popup anchored to the tapped cell; a leaf
            // menu runs doMenu directly.
            ServingMenu parentMenu = (ServingMenu) v.getTag();
            List<ServingMenu> subMenus = parentMenu.getSubMenus();
            if (subMenus != null && subMenus.size() > 0)
            {
                showSubMenuView(v, subMenus);
            }
            else
            {
                doMenu(parentMenu);
            }
        }
    }
}
