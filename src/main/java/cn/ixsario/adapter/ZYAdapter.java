/*
 * Abstract list adapter base backed by a list of BaseModel. Count and item lookups read that list
 * directly, and the item id is the position. Subclasses supply the views and can use the two tag
 * keys to keep view holders or click listeners on recycled views.
 */
package cn.ixsario.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.ui.fragment.BaseFragment;

import java.util.List;

public abstract class ZYAdapter extends BaseAdapter {

	/**
	 * 修饰封装读取底层数据的Model
	 */
	protected List<BaseModel> baseModelList;

	protected BaseFragment baseFragment;
	protected Context context;

	// 在convertView中设置初始化的ViewHolder或者ClickListener的Tag key
	protected static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
	/**
	 * setTag(int, Object) needs resource ids as keys, so string resource ids serve as the two tag
	 * keys.
	 */
	protected static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;

	public ZYAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		this.baseModelList = baseModels;
		this.baseFragment = baseFragment;
		// The context comes from the fragment's activity, so the fragment must be attached when
		// the adapter is built, or context is null.
		this.context = this.baseFragment.getActivity();
	}

	/**
	 * With this constructor baseFragment stays null, so subclasses must not assume a fragment.
	 */
	public ZYAdapter(List<BaseModel> baseModels, Context context) {
		this.baseModelList = baseModels;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must not be null, since every count and lookup reads it directly.
		return baseModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return baseModelList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position, so ids change when items are inserted or removed.
		return pos;
	}

	public List<BaseModel> getBaseModelList() {
		return baseModelList;
	}

	public void setBaseModelList(List<BaseModel> baseModelList) {
		// Replacing the list does not refresh the view; the caller must notify the adapter
		// afterwards.
		this.baseModelList = baseModelList;
	}

}
