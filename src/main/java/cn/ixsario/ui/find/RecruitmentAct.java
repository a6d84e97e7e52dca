/*
 * Lists recruitments through RecruitmentListView, with an adapter built over recruitmentList,
 * optionally limited to one organization by an org_id extra. The filter button fetches job
 * categories in the background and shows them in a dialog headed by an "all" entry. Choosing an
 * entry sets the post type on the list view and calls refreshNew. Results from child screens
 * update recruitmentList in place: request 22 with code 41 adds one to a recruitment's comment
 * count, and request 26 replaces an entry with a returned instance.
 */
package cn.ixsario.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.PostType;
import cn.ixsario.model.Recruitment;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentAct extends BaseReceiverAct implements OnClickListener
{
	/**
	 * Extra key under which a child screen returns a Recruitment for request 26.
	 */
	public static String KEY_RECRUITMENT_INSTANCE = "recruitment_instance";

	private Button btnBack;

	private Button btnFilter;

	private RecruitmentListView lvRecruitment;

	private List<BaseModel> recruitmentList;

	private RecruitmentAdapter recruitmentAdapter;

	private BizDataAsyncTask<List<PostType>> task;

	private WaitingView waitingView;

	/**
	 * 0 means no organization filter; only a non-zero value is passed to the list view.
	 */
	private int orgId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruitment_list);
		initViews();
		initListeners();
		orgId = getIntent().getIntExtra("org_id", 0);
		if (orgId != 0)
		{
			lvRecruitment.setOrgId(orgId);
		}
		recruitmentList = new ArrayList<BaseModel>();
		recruitmentAdapter = new RecruitmentAdapter(recruitmentList, this);
		lvRecruitment.setAdapter(recruitmentAdapter);
	}

	private void initViews()
	{
		btnBack = (Button) findViewById(R.id.btn_back);
		btnFilter = (Button) findViewById(R.id.btn_filter);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		lvRecruitment = (RecruitmentListView) findViewById(R.id.lv_recruitment_list);
	}

	private void initListeners()
	{
		btnBack.setOnClickListener(this);
		btnFilter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_filter:
			filter();
			break;
		default:
			break;
		}
	}

	/**
	 * Categories are fetched again on every tap. The dialog appears only when the fetch succeeds,
	 * while onPostExecute hides the waiting view without checking the result.
	 */
	private void filter()
	{
		task = new BizDataAsyncTask<List<PostType>>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<PostType> doExecute() throws ZYException, BizFailure
			{
				return RecruitmentBiz.retrieveJobCategories();
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<PostType> result)
			{
				showFilterDialog(result);
			}
		};
		task.execute();
	}

	/**
	 * The names array is one longer than postTypes. For example, three categories give four
	 * entries: "all" at 0 and the category names at 1 to 3. Post type id 0 stands for "all".
	 */
	private void showFilterDialog(final List<PostType> postTypes)
	{
		int size = postTypes.size();
		String[] postNames = new String[size + 1];
		postNames[0] = getString(R.string.all);
		for (int i = 0; i < size; i++)
		{
			postNames[i + 1] = postTypes.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(postNames, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// item 0 is "all", the rest map to postTypes shifted by one
				if (which == 0)
				{
					lvRecruitment.setPostTypeId(0);
				}
				else
				{
					lvRecruitment.setPostTypeId(postTypes.get(which - 1).getId());
				}
				lvRecruitment.refreshNew();
			}
		});
		builder.create().show();
	}

	/**
	 * Only the filter task is held as a field, so it is the one cancelled here.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (task != null)
		{
			task.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// Request 22 is only acted on when the result code is 41.
		case 22:
			if (resultCode == 41)
			{
				// The position defaults to 0 when the extra is missing, in which case the first
				// item is updated.
				int position = data.getIntExtra(RecruitmentAdapter.RECRUITMENT_POSITION, 0);
				Recruitment changedRecruitment = (Recruitment) recruitmentList.get(position);
				changedRecruitment.setCommentCount(changedRecruitment.getCommentCount() + 1);
				recruitmentList.set(position, changedRecruitment);
				recruitmentAdapter.notifyDataSetChanged();
			}
			break;
		case 26:
			// Null data means the child screen finished without a result, so the list is left as
			// it is.
			if (data == null) {
				break;
			}
			Recruitment r = data.getParcelableExtra(KEY_RECRUITMENT_INSTANCE);
			// indexOf matches by equals, so the returned copy must compare equal to the listed
			// entry. With no match it yields -1, which set rejects with an exception.
			int index = recruitmentList.indexOf(r);
			recruitmentList.set(index, r);
			recruitmentAdapter.notifyDataSetChanged();
			break;
		}
	}
}
