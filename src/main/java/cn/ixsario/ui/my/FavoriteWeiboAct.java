/*
 * Hosts the favorite weibo list: a back button that finishes with the exit animation, and a
 * FavoriteWeiboListView that receives a UserWeiboAdapter built over a list that starts empty.
 */
package cn.ixsario.ui.my;

import android.os.Bundle;
import android.view.View;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏——微博 
 */
public class FavoriteWeiboAct extends BaseReceiverAct {

	private FavoriteWeiboListView lvFavoriteWeibo;
	private List<BaseModel> weiboList;
	private ZYAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_weibo_act);
		init();

	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		lvFavoriteWeibo = (FavoriteWeiboListView) findViewById(R.id.lv_favorite_weibo);
		weiboList = new ArrayList<BaseModel>();
		adapter = new UserWeiboAdapter(weiboList, this);
		lvFavoriteWeibo.setAdapter(adapter);
	}
}
