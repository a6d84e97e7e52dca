/*
 * Lists the users who liked a weibo as avatar-and-name rows and opens a user's profile when that
 * row is tapped. getView reuses recycled rows through a holder under one keyed tag and stores the
 * bound user under another. One click listener shared by every row reads that user back.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.WeiboLikedUser;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 点赞者适配器
 */
public class WeiboLikedUserAdapter extends WeiboActionContentAdapter
{

    public WeiboLikedUserAdapter(List<BaseModel> baseModels, Context context)
    {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // Inflation and view lookup happen only when no row is recycled; otherwise the holder
        // comes from the recycled view's holder tag.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.weibo_liked_user_list_item, null);
            vh = new ViewHolder();
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        // Every bound item must be a WeiboLikedUser, otherwise the cast throws a
        // ClassCastException.
        WeiboLikedUser user = (WeiboLikedUser) baseModelList.get(position);
        ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
        vh.tvName.setText(user.getUserName());

        // Rewritten on every bind so that a recycled row opens the user it now shows, not the one
        // it last displayed.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(converviewListener);
        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivAvatar;
        TextView tvName;
    }

    private View.OnClickListener converviewListener = new View.OnClickListener()
                                               {

                                                   @Override
                                                   public void onClick(View convertView)
                                                   {
                                                       // The view passed in is the tapped row itself, so
                                                       // the user comes from the click-listener tag that
                                                       // getView set.
                                                       WeiboLikedUser user = (WeiboLikedUser) convertView
                                                               .getTag(R.string.convertview_clicklistener_tag);
                                                       // Opens the profile with the liked user's uid and
                                                       // name, using the adapter's context.
                                                       CommonOperation.showUserInfo(user.getUid(),
                                                               user.getUserName(),
                                                               context);
                                                   }
                                               };
}
