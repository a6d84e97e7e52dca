/*
 * Lists servings in a ServingListView through a ServingAdapter built over mBaseModels, with the
 * waiting view passed to the adapter. It listens for subscribe and unsubscribe broadcasts and
 * updates the matching serving's subscribed flag so the row redraws. The back button closes the
 * screen with the activity's finish animation.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class ServingAct extends BaseReceiverAct {
	
	private Button mBtnBack;
	private ServingListView mSlv;
	private WaitingView waitingView;
	
	private List<BaseModel> mBaseModels;
	private ServingAdapter mServingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving);
		init();
		initListener();
		
		mBaseModels = new ArrayList<BaseModel>();
		mServingAdapter = new ServingAdapter(mBaseModels,this);
		mServingAdapter.setWaitingView(waitingView);
		mSlv.setAdapter(mServingAdapter);
		
	}
	
	@Override
	protected void onFeedback(Intent intent) {
	    super.onFeedback(intent);
	    // Both actions carry the changed Serving. The entry is found with indexOf, so matching
	    // depends on Serving's equals, and a serving that is not in the list is ignored.
	    if (intent.getAction().equals("ixsario.action.subscribe.one.serving")
	    		|| intent.getAction().equals("ixsario.action.unsubscribe.one.serving")) {
	    	Serving backServing = (Serving) intent.getParcelableExtra("serving");
	        int index = mBaseModels.indexOf(backServing);
	        if (index != -1) {
	        	((Serving)mBaseModels.get(index)).setSubscribed(backServing.isSubscribed() ? 1 : 0);
	            mServingAdapter.notifyDataSetChanged();
	        }
	    }
	}
	
	private final void init(){
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mBtnBack = (Button) findViewById(R.id.btn_serving_back);
		mSlv = (ServingListView) findViewById(R.id.mlv_serving);
	}
	
	private final void initListener(){
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServingAct.this.finishWithAnim();
			}
		});
	}

}
