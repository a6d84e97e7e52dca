/*
 * Serves as a base for list adapters backed by two lists of models. The first list drives the
 * rows, and the second is only stored and exposed. Row count, item lookup and item id all come
 * from the first list, with the position used as the id, and subclasses supply getView. Both lists
 * are kept by reference, so a setter swaps the backing list, after which notifyDataSetChanged is
 * needed for the view to refresh.
 */
package cn.ixsario.ui.growup;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.ui.fragment.BaseFragment;

import java.util.List;

public abstract class GrowUPAdapterBase extends BaseAdapter {
	
	protected static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
	protected static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;
	protected List<BaseModel> baseModelList;
	protected List<BaseModel> baseModelList1;
	protected BaseFragment baseFragment;
	protected Context context;

	
	public GrowUPAdapterBase(List<BaseModel> _list, List<BaseModel> list2, Context context){
		baseModelList = _list;
		baseModelList1 = list2;
		this.context = context;
	}
	/**
	 * Takes the context from the fragment's activity at construction, so the fragment must already
	 * be attached, or the context is null.
	 */
	public GrowUPAdapterBase(List<BaseModel> _list, List<BaseModel> list2, BaseFragment baseFragment) {
		baseModelList = _list; 
		baseModelList1 = list2;
		this.baseFragment = baseFragment;
		this.context = baseFragment.getActivity();
	}
	
	@Override
	public int getCount() {
		return baseModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return baseModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow rows rather than models.
		return position;
	}

	public List<BaseModel> getBaseModelList() {
		return baseModelList;
	}

	public List<BaseModel> getBaseModelList1() {
		return baseModelList1;
	}

	public void setBaseModelList1(List<BaseModel> baseModelList1) {
		this.baseModelList1 = baseModelList1;
	}
	
	

	public void setBaseModelList(List<BaseModel> baseModelList) {
		this.baseModelList = baseModelList;
	}
	
}
