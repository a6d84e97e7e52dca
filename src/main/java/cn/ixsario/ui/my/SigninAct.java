/*
 * Shows a list of sign-in records read from the local SignInSqlHelper, with a back button that
 * finishes the activity. onCreate sets the layout and then init wires the views, queries the
 * helper directly on the calling thread and binds the result through SigninAdapter.
 */
package cn.ixsario.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.local.data.SignInSqlHelper;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.List;

public class SigninAct extends BaseReceiverAct {

	private Button btnBack;
	private ListView lvSignInList;
	private WaitingView waitingView;
	private List<BaseModel> listSignIn;

	private SigninAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_list);
		init();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btn_back);
		lvSignInList = (ListView) findViewById(R.id.lv_signin);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		waitingView.show();
		listSignIn = SignInSqlHelper.getInstance(this).getSignInList();
		// A null result sets no adapter, so the list stays empty. The waiting view shown before
		// the query still has to be hidden on this path, as it is on the other.
		if (listSignIn == null) {
			waitingView.hide();
		} else {
			adapter = new SigninAdapter(this, listSignIn);
			lvSignInList.setAdapter(adapter);
			waitingView.hide();
		}
	}

}
