/*
 * Shows the users who liked a weibo on the detail page as avatar-and-name rows, reusing recycled
 * rows through a holder under a keyed tag. Each row gets the user as a tag and the same click
 * listener, whose handler body is empty, so tapping a row does nothing.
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
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 微博详情页，点赞人列表显示适配器
 */
public class WeiboDetailLikedUserAdapter extends WeiboActionContentAdapter
{

    public WeiboDetailLikedUserAdapter(List<BaseModel> baseModels, Context context)
    {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // Inflation and view lookup happen only for a new row; a recycled row supplies its holder
        // from the holder key.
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

        // Every bound item must be a WeiboLikedUser, otherwise the cast throws.
        WeiboLikedUser user = (WeiboLikedUser) baseModelList.get(position);
        ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
        vh.tvName.setText(user.getUserName());

        // Rewritten on every bind so that a recycled row carries the user it now shows.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(converviewListener);
        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivAvatar;
        TextView tvName;
    }

    /** 点击点赞人暂不处理 */
    private View.OnClickListener converviewListener = new View.OnClickListener()
                                               {

                                                   @Override
                                                   public void onClick(View convertView)
                                                   {
                                                   }
                                               };
}
