/*
 * Wraps the pull-to-refresh expandable list so callers can expand and collapse groups, set group
 * listeners, scroll to a position and set the adapter without reaching into the inner
 * ExpandableListView. Each method forwards to getRefreshableView(), the wrapped list, and returns
 * its result where there is one. The four constructors only pass their arguments on to the library
 * base class.
 */
package cn.ixsario.ui.growup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class CareExpandableListView extends PullToRefreshExpandableListView{

	public CareExpandableListView(Context context) {
		super(context);
	}

	public CareExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CareExpandableListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public CareExpandableListView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	/**
	 * Returns the inner list's result, which is false when the group was already expanded.
	 */
	public boolean expandGroup(int groupPos) {
		return getRefreshableView().expandGroup(groupPos);
	}
	
	public void setOnGroupCollapseListener(ExpandableListView.OnGroupCollapseListener onGroupCollapseListener) {
		getRefreshableView().setOnGroupCollapseListener(onGroupCollapseListener);
	}
	
	public boolean collapseGroup(int groupPos) {
		return getRefreshableView().collapseGroup(groupPos);
	}
	public void setOnGroupExpandListener(ExpandableListView.OnGroupExpandListener onGroupExpandListener) {
		getRefreshableView().setOnGroupExpandListener(onGroupExpandListener);
	}
	public void setSelectionFromTop(int position, int y) {
		getRefreshableView().setSelectionFromTop(position, y);
	}
	/**
	 * The adapter goes on the inner list, which accepts an ExpandableListAdapter such as
	 * CareAdapter.
	 */
	public void setAdapter(ExpandableListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
	
}
