package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the pull-to-refresh library's loading indicator settings (see PullToRefreshBase).
 */
public interface ILoadingLayout {

	/** The picture shown, turning, while pulling and refreshing. */
	void setLoadingDrawable(Drawable drawable);
}
