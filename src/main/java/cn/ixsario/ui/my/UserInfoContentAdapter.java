/*
 * Inflates one row view per recycled slot and keeps its icon and name views in a ViewHolder tag.
 * On each getView call, for a new or a reused view, it hands the holder and position to the
 * subclass's setView.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;

import java.util.List;

/**
 * Rows of an icon and a name (layout user_info_content_item) for the user info lists;
 * subclasses fill a row from listData in setView.
 */
public abstract class UserInfoContentAdapter extends BaseAdapter {

	protected Context context;
	protected List<BaseModel> listData;

	public UserInfoContentAdapter(Context context, List<BaseModel> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when listData changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.user_info_content_item, null);
			vh = new ViewHolder();
			vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Runs for reused views too, so setView must set both views every time.
		setView(vh, position);
		return convertView;
	}

	protected abstract void setView(ViewHolder vh, int position);

	protected static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
