/*
 * Binds each Serving in a shared list to a row showing logo, name, organisation, subscriber count,
 * a subscribe or unsubscribe button and an unread badge. The button runs operateServing. That
 * method calls ServingBiz in a BizDataAsyncTask, flips the Serving's subscribed flag and count on
 * success, broadcasts the change and redraws, with a confirmation dialog first when
 * setFromMain(true) was given. Tapping the row opens the message screen or ServingDetailAct,
 * depending on the subscription, then updates that serving's unread count in the
 * MessageCountPollThread singleton and broadcasts that counts changed. The list given to the
 * constructor is the one rows are read from and removed from.
 */
package cn.ixsario.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.ServingBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.model.Serving;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.message.ServingMessageAct1;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class ServingAdapter extends ZYAdapter {
	/**
	 * Shown and hidden around each subscribe call; setWaitingView must have been called before any
	 * button tap, because operateServing uses it without a check.
	 */
	private WaitingView waitingView;
	private boolean isFromMain;
	private List<BaseModel> baseModels;
	/**
	 * Refers to this adapter unless setAdapter replaces it; only the unsubscribe-from-main path
	 * notifies it, right after removing a row.
	 */
	private ServingAdapter adapter;
	/**
	 * Taken once at construction from the poll thread singleton; getView reads per-serving unread
	 * counts from it.
	 */
	private NewMessageCount newMessageCount = MessageCountPollThread.getInstance().getNewMessageCount();
	
	public ServingAdapter(List<BaseModel> baseModels, Activity act) {
		super(baseModels, act);
		this.baseModels = baseModels;
		adapter = this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// A recycled row already carries its Holder as its tag, so the findViewById lookups run
		// once per inflated row, not once per bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.serving_item, null);
			holder = new Holder();
			
			holder.ivServingLogo = (ImageView) convertView.findViewById(R.id.iv_serving_item_logo);
			holder.tvServingName = (TextView) convertView.findViewById(R.id.tv_serving_name);
			holder.tvSubCount = (TextView) convertView.findViewById(R.id.tv_sub_count);
			holder.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
			holder.btnServing = (Button) convertView.findViewById(R.id.btn_serving_item_state);
			holder.tvServiceNewMsgCount = (TextView) convertView.findViewById(R.id.tv_tab_new_count);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		final Serving serving = (Serving) baseModels.get(position);
		
		// An empty logo skips the image loader and shows the default drawable directly.
		if (!StringUtil.isEmpty(serving.getLogo())) {
			ImageHolder.setAvatar(
					holder.ivServingLogo,
					serving.getLogo(),
					R.drawable.default_serving_logo);
		} else {
			holder.ivServingLogo.setImageResource(R.drawable.default_serving_logo);
		}
		
		holder.tvServingName.setText(serving.getName());
		holder.tvOrgName.setText(serving.getOrgName());
		// The count is wrapped in a coloured font tag and followed by the person_sub string, so 12
		// shows as a coloured 12 and then that text.
		holder.tvSubCount.setText(Html
				.fromHtml("<font color='#a91000'>"
						+ serving.getSubCount() + "</font>"
						+ context.getString(R.string.person_sub)));
		
		if (serving.isSubscribed()) {
			holder.btnServing.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
			holder.btnServing.setText(R.string.tuiding);
		} else {
			holder.btnServing.setBackgroundResource(R.drawable.btn_subscribe_selector);
			holder.btnServing.setText(R.string.dingyue);
		}
		
		// Listeners are set on every bind because a recycled row would otherwise keep the listener
		// for the Serving it showed before.
		holder.btnServing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the main screen a tap first asks, in a dialog, to confirm unsubscribing;
				// Cancel only dismisses it, so no call is made.
				if (isFromMain) {
					Dialog dialog = new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("确认退订?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									operateServing(serving);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					
					dialog.show();
				} else {
					operateServing(serving);
				}
			}
		});
		
		// A zero count hides the badge with GONE so it takes no space; any other value is shown as
		// formatted by genNewMsgCountString.
		int count = newMessageCount.getServiceItemCount(serving.getId());
		if (count != 0) {
			holder.tvServiceNewMsgCount.setVisibility(View.VISIBLE);
			holder.tvServiceNewMsgCount.setText(StringUtil.genNewMsgCountString(count));
		} else {
			holder.tvServiceNewMsgCount.setVisibility(View.GONE);
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Subscribed servings open their messages; others open the detail screen under the
				// SERVING_ITEM key that ServingDetailAct.SERVING_BUNDLE_ITEM reads.
				if(serving.isSubscribed()) {
					Intent intent = new Intent(context, ServingMessageAct1.class);
					intent.putExtra("serving", serving);
					ActivityUtil.startActivity((Context) context, intent);
				} else {
					Intent i = new Intent(context,ServingDetailAct.class);
					Bundle mbundle = new Bundle();	
					mbundle.putParcelable("SERVING_ITEM", serving);
					i.putExtras(mbundle);
					
					ActivityUtil.startActivity((Context) context,i);
				}
				// After navigation the count is updated in the live singleton rather than the
				// cached field, and two broadcasts let other screens refresh their counts.
				MessageCountPollThread.getInstance().getNewMessageCount().updateServiceItemCount(serving.getId());
				context.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
				context.sendBroadcast(new Intent("ixsario.action.updateItemSize.one.serving"));
			}
		};
		
		convertView.setOnClickListener(clickListener);
		
		return convertView;
	}

	/**
	 * doExecute picks subscribe or unsubscribe from the Serving's state on the background thread;
	 * the local flag and count change only in onExecuteSucceeded.
	 */
	private final void operateServing(final Serving serving) {
		new BizDataAsyncTask<Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
			
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				int userId = App.getCurrentUser().getId();
				return serving.isSubscribed() ? ServingBiz.unSubscribe(serving.getId(),
						userId) : ServingBiz.subscribe(serving.getId(), userId);
			}
			
			@Override
			protected void onExecuteSucceeded(Boolean result) {
				Intent i = new Intent();
				// Tested before flipping, so this branch matches the call doExecute made.
				if (serving.isSubscribed()) {
					if(isFromMain) {
						// On the main screen an unsubscribed serving leaves the shared list at
						// once.
						baseModels.remove(serving);
						adapter.notifyDataSetChanged();
					}
					// Clears the flag, then lowers the count with a floor at zero: 5 becomes 4, 1
					// becomes 0, and 0 stays 0 instead of going to -1.
					serving.setSubscribed(0);
					// 如果负数就不减了
					serving.setSubCount(((serving.getSubCount() - 1) <= 0 ? 0
							: serving.getSubCount() - 1));
					i.setAction("ixsario.action.unsubscribe.one.serving");
				} else {
					serving.setSubscribed(1);
					serving.setSubCount(serving.getSubCount() + 1);
					i.setAction("ixsario.action.subscribe.one.serving");
				}
				// The updated Serving travels in the broadcast under the serving key so receivers
				// can apply the same change.
				i.putExtra("serving", serving);
				context.sendBroadcast(i);
				// Redraws this adapter so the button and count show the new state.
				notifyDataSetChanged();
			}
		}.execute();
	}
	
	/**
	 * Caches the row's child views; stored as the row's tag in getView.
	 */
	private class Holder {
		ImageView ivServingLogo = null;
		TextView tvServingName = null;
		TextView tvSubCount = null;
		TextView tvOrgName = null;
		Button btnServing = null;
		TextView tvServiceNewMsgCount;
	}

	public WaitingView getWaitingView() {
		return waitingView;
	}

	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}

	public void setFromMain(boolean flag) {
		this.isFromMain = flag;
	}

	public ServingAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ServingAdapter adapter) {
		this.adapter = adapter;
	}
}
