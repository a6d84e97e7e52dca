/*
 * Shows the liked list screen. It inflates like_act, sends the back button to finishWithAnim, and
 * gives the LikeListView a LikeAdapter built over a new empty list. The adapter is held through
 * the ZYAdapter type, and the list, view and adapter stay in fields for the life of the activity.
 */
package cn.ixsario.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class LikeAct extends BaseReceiverAct {

	private List<BaseModel> likedWeiboList;
	private LikeListView lvLike;
	private ZYAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_act);
		
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	finishWithAnim();
            }
        });

		lvLike = (LikeListView) findViewById(R.id.lv_like);
		likedWeiboList = new ArrayList<BaseModel>();
		adapter = new LikeAdapter(likedWeiboList, this);
		lvLike.setAdapter(adapter);
	}
}
