/*
 * Shows the mention list screen. It inflates atme_act, sends the back button to finishWithAnim,
 * and gives the AtMeListView an AtMeAdapter built over a new empty list. The list, the list view
 * and the adapter are held in fields for the life of the activity.
 */
package cn.ixsario.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class AtMeAct extends BaseReceiverAct {

	private List<BaseModel> atmeList;
	private AtMeListView lvAtme;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atme_act);
		
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	finishWithAnim();
            }
        });

		lvAtme = (AtMeListView) findViewById(R.id.lv_atme);
		atmeList = new ArrayList<BaseModel>();
		adapter = new AtMeAdapter(atmeList, this);
		lvAtme.setAdapter(adapter);
	}
}
