/*
 * Shows the posts of one user passed as a parcelled User under the "user" extra. The header reads
 * R.string.my_publish_weibo when that user is the logged-in one, and otherwise the user's name
 * followed by R.string.user_publish_weibo. The list view gets the user id and a UserWeiboAdapter
 * that starts with an empty list.
 */
package cn.ixsario.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class UserWeiboAct extends BaseReceiverAct {

	private UserWeiboListView lvUserWeibo;
	private List<BaseModel> weiboList;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_weibo_act);
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		user = getIntent().getParcelableExtra("user");
		TextView centerText = (TextView) findViewById(R.id.tv_header_center_text);
		if ((user.getId() == App.getCurrentUser().getId())) {
			centerText.setText(getString(R.string.my_publish_weibo));
		} else {
			centerText.setText(user.getUserName() + getString(R.string.user_publish_weibo));
		}
		lvUserWeibo = (UserWeiboListView) findViewById(R.id.lv_user_weibo);
		// Must run before any refresh, because doRefreshNew and doRefreshFooter both read uid. If
		// it is never set, uid stays 0.
		lvUserWeibo.setUid(user.getId());
		weiboList = new ArrayList<BaseModel>();
		adapter = new UserWeiboAdapter(weiboList, this);
		lvUserWeibo.setAdapter(adapter);
	}

	private ZYAdapter adapter;
}
