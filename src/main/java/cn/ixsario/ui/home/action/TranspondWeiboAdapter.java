/*
 * Binds each forwarded weibo in the detail page's forward list to a row showing avatar, name,
 * content and time, reusing recycled rows through a holder kept under a keyed tag. Row clicks and
 * avatar clicks go to two listeners shared by every row. Each listener finds its weibo from a tag
 * that getView sets, so those tags must be rewritten on every bind. A row click opens the detail
 * screen for that weibo, and an avatar click shows the poster's profile.
 */
package cn.ixsario.ui.home.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 转发内容适配器
 */
public class TranspondWeiboAdapter extends WeiboActionContentAdapter
{

    public TranspondWeiboAdapter(List<BaseModel> baseModels, Context context)
    {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // A null convertView means no row is being recycled, so the layout is inflated and its
        // child views are looked up once. Otherwise the holder stored on the recycled view is
        // reused.
        if (convertView == null)
        {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.transpond_weibo_list_item, null);
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // setTag with a key needs an application resource id, and a string resource id serves
            // as that key. Keeping the holder and the weibo under separate keys lets both live on
            // the same view.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Items are cast to Weibo, so every bound position in the list must hold a Weibo or a
        // ClassCastException is thrown.
        Weibo transpondWeibo = (Weibo) baseModelList.get(position);
        ImageHolder.setAvatar(vh.ivAvatar, transpondWeibo.getUserface());
        // A recycled row may last have shown another weibo, so this tag is reset here and the
        // shared avatar listener reads whichever weibo the row now shows.
        vh.ivAvatar.setTag(transpondWeibo);
        vh.ivAvatar.setOnClickListener(avatarListener);
        vh.tvName.setText(transpondWeibo.getUsername());
        WeiboContentUtil.setWeiboDetailContent(context, transpondWeibo, vh.tvContent, false);
        vh.tvTime.setText(DatetimeUtil.convertDateTime(transpondWeibo.getTimestamp()));
        convertView.setTag(R.string.convertview_clicklistener_tag, transpondWeibo);
        convertView.setOnClickListener(convertViewListener);
        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivAvatar;
        TextView  tvName;
        TextView  tvContent;
        TextView  tvTime;
    }

    /**
     * One listener serves every row and reads its weibo from the row's tag under the
     * click-listener key.
     */
    private View.OnClickListener convertViewListener = new View.OnClickListener()
                                             {

                                                 @Override
                                                 public void onClick(View view)
                                                 {
                                                     // 点击的是内容中的文字链接时，不进入详情
                                                     if (WeiboContentUtil.MyClickableSpan.isWordClicked)
                                                     {
                                                         return;
                                                     }

                                                     Weibo transpondWebio = (Weibo) view
                                                             .getTag(R.string.convertview_clicklistener_tag);
                                                     // Only weibos with a non-negative id open the detail
                                                     // screen; for any other id the click does nothing.
                                                     if (transpondWebio.getWeiboId() >= 0)
                                                     {
                                                         Intent detailView = new Intent(context, WeiboDetailAct.class);
                                                         detailView.putExtra("weibo", transpondWebio);
                                                         // The context is cast to Activity so the result
                                                         // returns to it with request code 30, which means
                                                         // the adapter must be built with an Activity
                                                         // context.
                                                         ActivityUtil.startActivityForResult((Activity) context,
                                                                 detailView,
                                                                 30);
                                                     }
                                                 }

                                             };

    View.OnClickListener avatarListener = new View.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View view)
                                            {
                                                // Reads the weibo that getView tagged on the avatar
                                                // during this row's latest bind, then opens the
                                                // profile from its uid and name.
                                                Weibo tempWeibo = (Weibo) view.getTag();
                                                CommonOperation.showUserInfo(tempWeibo.getUid(),
                                                        tempWeibo.getUsername(),
                                                        context);
                                            }
                                        };

}
