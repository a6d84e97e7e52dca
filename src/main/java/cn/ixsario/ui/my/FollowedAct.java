/*
 * Lists the users that a given user follows. onCreate reads that user from the "user" intent
 * extra, hands its id to the FollowedListView as the uid for paging, and attaches a
 * FollowedUserAdapter over a list that starts empty. The adapter reuses row views through a view
 * holder, fills avatar, name and sex icon from each FollowedUser, and opens UserInfoAct for the
 * tapped user.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.FollowedUser;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人 
 *
 */
public class FollowedAct extends BaseReceiverAct {
    private User user;     //注意 这里是其他用户, 可不是当前用户
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followed_act);
        // The caller must put a User under the key "user"; without it user stays null and the
        // getId call below fails.
        user = getIntent().getParcelableExtra("user");
        FollowedListView lvFollowedUser = (FollowedListView) findViewById(R.id.lv_followed_user);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FollowedAct.this.finishWithAnim();
            }
        });
        // The list view sends this uid with every followings request it makes.
        lvFollowedUser.setUid(user.getId());
        List<BaseModel> bms = new ArrayList<BaseModel>();
        lvFollowedUser.setAdapter(new FollowedUserAdapter(bms, this));
    }
    
    public class FollowedUserAdapter extends ZYAdapter {
        public FollowedUserAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            MemberItemViewHolder vh;
            // A null convertView means no recycled row, so one is inflated and its child views are
            // cached in a holder stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.choose_member_item, null);
                vh = new MemberItemViewHolder();
                vh.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
                vh.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
                vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
                vh.ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
                convertView.setTag(vh);
            } else {
                vh = (MemberItemViewHolder) convertView.getTag();
            }
            
            final FollowedUser fu = (FollowedUser) baseModelList.get(position);
            // The shared row layout also has a category header and a selection mark; both are
            // hidden so the row shows only the member block.
            vh.tvCategoryModule.setVisibility(View.GONE);
            vh.llMemberModule.setVisibility(View.VISIBLE);
            ImageHolder.setAvatar(vh.ivAvatar, fu.getUserFace());
            vh.tvName.setText(fu.getUserName());
            // Sex 0 shows the female icon; any other value, such as 1 or an unknown code, shows
            // the male icon.
            if (fu.getSex() == 0) {
                vh.ivSex.setImageResource(R.drawable.female);
            } else {
                vh.ivSex.setImageResource(R.drawable.male);
            }
            vh.ivSelectedMark.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.topic_item_selector);
            // A new listener is set on each bind, so a recycled row opens the user it now shows,
            // not the one it showed first.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoAct.class);
                    // UserInfoAct gets getUserId here, while paging uses the row's getId.
                    intent.putExtra("key_user_id", fu.getUserId());
                    intent.putExtra("key_user_name", fu.getUserName());
                    ActivityUtil.startActivity(context, intent);
                }
            });
            return convertView;
        }
    }
 
    /**
     * Caches one row's child views so getView can fill them without repeated lookups.
     */
    private class MemberItemViewHolder {
        public TextView tvCategoryModule;
        public LinearLayout llMemberModule;
        public ImageView ivAvatar;
        public TextView tvName;
        public ImageView ivSex;
        public ImageView ivSelectedMark;
    }
}
