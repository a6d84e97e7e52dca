/*
 * Runs the messages tab: a ListView whose header holds the inbox buttons and their badges,
 * followed by the letter groups from the local database. loadPlGroups reads the groups off the
 * main thread. Every change, whether loaded, pushed through onFeedback or returned from a chat,
 * ends in onPlGroupsChanged, which sorts newest first, refreshes the adapter and broadcasts that
 * the unread count changed. plGroupList is shared with MessageGroupAdapter, so it is edited in
 * place and never replaced. A button swaps the list for an address book that is added on first
 * use.
 */
package cn.ixsario.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.model.PLMessage;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.addresshome.AddressBookFragment;
import cn.ixsario.ui.find.ServingAct;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Messages tab: a fixed block of inboxes (comments, likes, @me, servings, notifications) with the
 * poller's counts, then the local letter groups (t_pl_group), newest first.
 */
public class MyMessageFragment extends BaseTabFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code of the chat screen; its result triggers a reload.
	 */
	private static final int REQUEST_OPEN_PL_GROUP = 1;

	private ListView lvMsgGroup;
	private View llAddressBook;
	private AddressBookFragment addressBookFragment;
	private TextView tvCommentCount, tvLikeCount, tvAtmeCount, tvServingCount, tvNoticeCount;

	private List<BaseModel> plGroupList = new ArrayList<BaseModel>();
	private MessageGroupAdapter adapter;

	@Override
	protected int getContentViewID() {
		return R.layout.msg_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before loadPlGroups, because the load's result reaches the adapter that
		// init creates.
		init();
		loadPlGroups();
	}

	private void init() {
		findViewById(R.id.btn_address).setOnClickListener(this);
		findViewById(R.id.btn_send_pl).setOnClickListener(this);
		llAddressBook = findViewById(R.id.ll_address_book);
		lvMsgGroup = (ListView) findViewById(R.id.lv_msg_group);

		// The inbox block is the list header; it uses the item layout with the letter part hidden.
		View header = View.inflate(mainAct, R.layout.message_group_list_item1, null);
		header.findViewById(R.id.ll_pl_msg).setVisibility(View.GONE);
		header.findViewById(R.id.v_comment_regular_msg).setOnClickListener(this);
		header.findViewById(R.id.v_like_regular_msg).setOnClickListener(this);
		header.findViewById(R.id.v_atme_regular_msg).setOnClickListener(this);
		header.findViewById(R.id.v_serving_regular_msg).setOnClickListener(this);
		header.findViewById(R.id.v_notice_regular_msg).setOnClickListener(this);
		tvCommentCount = (TextView) header.findViewById(R.id.tv_comment_count);
		tvLikeCount = (TextView) header.findViewById(R.id.tv_like_count);
		tvAtmeCount = (TextView) header.findViewById(R.id.tv_atme_count);
		tvServingCount = (TextView) header.findViewById(R.id.tv_serving_count);
		tvNoticeCount = (TextView) header.findViewById(R.id.tv_notice_count);
		// The header takes position 0, so list positions run one ahead of plGroupList indices.
		lvMsgGroup.addHeaderView(header);

		adapter = new MessageGroupAdapter(plGroupList, mainAct);
		lvMsgGroup.setAdapter(adapter);
		lvMsgGroup.setOnItemClickListener(this);
		// Fills the inbox badges at once from the poller's last counts.
		setNoMessage();
	}

	private void loadPlGroups() {
		new EasyLocalTask<Void, List<BaseModel>>() {
			@Override
			protected List<BaseModel> doInBackground(Void... params) {
				// Runs off the main thread; the result is applied on the main thread in
				// onPostExecute.
				return PLMsgGroupSqlHelper.getInstance(mainAct).getPlMsgGroupList();
			}

			@Override
			protected void onPostExecute(List<BaseModel> result) {
				super.onPostExecute(result);
				// Cleared and refilled rather than replaced, since the adapter holds this list.
				plGroupList.clear();
				plGroupList.addAll(result);
				onPlGroupsChanged();
			}
		}.execute();
	}

	@Override
	public void autoRefresh() {
		loadPlGroups();
		// Also asks the poller to fetch the inbox counts now instead of waiting.
		MessageCountPollThread.getInstance().executeImmediately();
	}

	/**
	 * Unread letters over all local groups; MainAct shows it on the message buttons of other tabs.
	 */
	public int getNewPlCount() {
		int count = 0;
		for (BaseModel model : plGroupList) {
			// Every item is cast to PLMessage; an empty list gives 0.
			count += ((PLMessage) model).getUnreadCount();
		}
		return count;
	}

	/**
	 * Sets the numbers of the inbox badges from the poller's counts.
	 */
	public void setNoMessage() {
		// Public and callable before init; tvCommentCount is set in init, so null means the views
		// don't exist yet.
		if (tvCommentCount == null) {
			return;
		}
		NewMessageCount count = MessageCountPollThread.getInstance().getNewMessageCount();
		setCountView(tvCommentCount, count.getCountByType(NewMessageCount.CountType.COMMENT));
		setCountView(tvLikeCount, count.getCountByType(NewMessageCount.CountType.LIKE));
		setCountView(tvAtmeCount, count.getCountByType(NewMessageCount.CountType.ATME));
		setCountView(tvServingCount, count.getCountByType(NewMessageCount.CountType.SERVICE));
		setCountView(tvNoticeCount, count.getCountByType(NewMessageCount.CountType.NOTIFICATION));
	}

	private void setCountView(TextView tv, int count) {
		if (count > 0) {
			tv.setVisibility(View.VISIBLE);
			// Only positive counts show a badge; 0 or less hides it.
			tv.setText(StringUtil.genNewMsgCountString(count));
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFeedback(Intent intent) {
		// Before the view exists the first load from the database covers these changes.
		if (adapter == null) {
			return;
		}
		// The notify switch changes only the muted mark, which the adapter reads from
		// AppLocalCache, so a redraw is enough.
		String action = intent.getAction();
		if (action.equals("ixsario.action.pl.group.notify.on.off")) {
			adapter.notifyDataSetChanged();
		} else if (action.equals("ixsario.action.exit.pl.group")) {
			// Removes the group equal to the extra by PLMessage's equals; if none matches, nothing
			// is removed, but the sort and broadcast still run.
			plGroupList.remove(intent.getParcelableExtra("pl_group"));
			onPlGroupsChanged();
		} else if (intent.hasExtra("pl_group")) {
			// sending / send ok / ng, pushed letter, title, members, cleared log
			updatePlGroup((PLMessage) intent.getParcelableExtra("pl_group"));
		}
	}

	private void updatePlGroup(PLMessage plGroup) {
		// An equal group already listed is replaced by the new copy, otherwise the group is
		// appended; the sort then puts it in place.
		int index = plGroupList.indexOf(plGroup);
		if (index >= 0) {
			plGroupList.set(index, plGroup);
		} else {
			plGroupList.add(plGroup);
		}
		onPlGroupsChanged();
	}

	private void onPlGroupsChanged() {
		Collections.sort(plGroupList, new Comparator<BaseModel>() {
			@Override
			public int compare(BaseModel m1, BaseModel m2) {
				// m2 minus m1 puts larger modify times first, for example 200 before 100.
				return ((PLMessage) m2).getModifyTime() - ((PLMessage) m1).getModifyTime();
			}
		});
		// adapter is created in init, so this must not run before init.
		adapter.notifyDataSetChanged();
		// MainAct then rereads getNewPlCount
		mainAct.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for the header, whose item is null, so only group rows pass
		// the instanceof check.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof PLMessage) {
			Intent i = new Intent(mainAct, PersonalLetterListAct.class);
			i.putExtra("pl_group", (PLMessage) item);
			ActivityUtil.startActivityForResult(mainAct, i, REQUEST_OPEN_PL_GROUP);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chat has reset its unread count in the database, whether it was left by Back (no
		// result) or by its own back button.
		if (requestCode == REQUEST_OPEN_PL_GROUP) {
			loadPlGroups();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_pl: {
			Intent i = new Intent(mainAct, ChooseMemberCanChangeOrgAct.class);
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 57);
			ActivityUtil.startActivity(mainAct, i);
			break;
		}
		case R.id.btn_address:
			switchAddressBook();
			break;
		case R.id.v_comment_regular_msg:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct, CommentAct.class));
			break;
		case R.id.v_like_regular_msg:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct, LikeAct.class));
			break;
		case R.id.v_atme_regular_msg:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct, AtMeAct.class));
			break;
		case R.id.v_serving_regular_msg:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct, ServingAct.class));
			break;
		case R.id.v_notice_regular_msg:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct, NotificationAct.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the address book in place of the message list, or hides it again.
	 */
	private void switchAddressBook() {
		if (addressBookFragment == null) {
			addressBookFragment = new AddressBookFragment();
			// Added once on first use; later calls only toggle visibility. commitAllowingStateLoss
			// lets the commit go through even after the state is saved.
			getChildFragmentManager().beginTransaction()
					.add(R.id.ll_address_book, addressBookFragment)
					.commitAllowingStateLoss();
		}
		// Shows the book when it is hidden and hides it otherwise, giving the list the opposite
		// visibility.
		boolean show = llAddressBook.getVisibility() != View.VISIBLE;
		llAddressBook.setVisibility(show ? View.VISIBLE : View.GONE);
		lvMsgGroup.setVisibility(show ? View.GONE : View.VISIBLE);
	}

}
