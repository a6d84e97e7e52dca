/*
 * Lists the users who liked a given post. The post arrives as the "weibo" parcelable extra. It is
 * given to both WeiboDetailLikedUserListView and its adapter, and the list is scoped to the
 * current user's default organization.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.action.WeiboDetailLikedUserAdapter;
import cn.ixsario.ui.home.action.WeiboDetailLikedUserListView;

import java.util.ArrayList;
import java.util.List;

public class WeiboDetaillinkAct extends BaseReceiverAct implements View.OnClickListener {
	private WeiboDetailLikedUserListView lvLike;
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();

	private Weibo weibo;
	private WeiboDetailLikedUserAdapter likeAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail_link);

		final Intent i = getIntent();
		// Without the "weibo" extra the layout is shown but initView never runs, so neither the
		// back button nor the list is wired.
		if (i.hasExtra("weibo")) {
			weibo = (Weibo) i.getParcelableExtra("weibo");

			initView();
		}
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		lvLike = (WeiboDetailLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setWeibo(weibo);
		// The org id comes from the session's current user, not from the post.
		lvLike.setOrgId(getAppSession().getCurrentUser().getDefaultOrganization().getId());
		lvLike.hiddenFooter();

		likeAdapter = new WeiboDetailLikedUserAdapter(likeUserList, this);
		likeAdapter.setWeibo(weibo);
		lvLike.setAdapter(likeAdapter);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finishWithAnim();
				break;
		}
	}
}
