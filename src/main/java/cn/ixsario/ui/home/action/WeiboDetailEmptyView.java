/*
 * Builds a centred vertical placeholder with an icon above a prompt text, used for an empty action
 * list on the detail page. The string and resource-id constructors build these children and leave
 * the view GONE, so its owner must make it visible. The XML constructor adds no children.
 */
package cn.ixsario.ui.home.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.ixsario.App;
import cn.ixsario.R;

/**
 * 微博详情空内容显示控件
 */
@SuppressLint("ResourceAsColor")
public class WeiboDetailEmptyView extends LinearLayout
{

    public final static int COMMON_TEXT_SIZE    = 14;
    /**
     * Computed once when the class loads, from the application context, so App.getAppContext()
     * must be ready before this class is first used; every instance then shares the same top and
     * bottom padding.
     */
    public final static int COMMON_PADDING_SIZE = DensityUtil.dip2px(App.getAppContext(),
                                                        70);

    public WeiboDetailEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WeiboDetailEmptyView(Context context, String promptString, int promptIconId)
    {
        super(context);
        ImageView prompt = new ImageView(context);
        prompt.setImageResource(promptIconId);

        TextView tvPrompt = new TextView(context);
        tvPrompt.setText(promptString);
        // TextView.setTextSize(float) reads its value as scaled pixels, so the prompt is 14sp.
        tvPrompt.setTextSize(COMMON_TEXT_SIZE);
        tvPrompt.setTextColor(context.getResources().getColor(R.color.weibo_detail_action_tab_common_color));
        tvPrompt.setGravity(Gravity.CENTER);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sets its own params to full parent width and wrapped height; a parent that adds the view
        // with other params replaces them.
        this.setLayoutParams(lp);
        int padding = COMMON_PADDING_SIZE;
        this.setPadding(0, padding, 0, padding);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A bottom margin on the icon only, so the text sits one double common margin below it.
        imgParams.setMargins(0,
                0, 
                0, 
                context.getResources().getDimensionPixelSize(R.dimen.double_common_margin));
        this.addView(prompt, imgParams);
        this.addView(tvPrompt);    
        // Starts hidden whenever built through these constructors.
        this.setVisibility(GONE);
    }

    public WeiboDetailEmptyView(Context context, int promptStringId, int promptIconId)
    {
        // Resolves the string resource and delegates, so both constructors build the same
        // children.
        this(context, context.getString(promptStringId), promptIconId);
    }
}
