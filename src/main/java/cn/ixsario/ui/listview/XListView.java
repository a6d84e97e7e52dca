package cn.ixsario.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.ixsario.R;

/**
 * ListView with a pull-down refresh header and a load-more footer. The footer starts hidden;
 * subclasses show it when there is more to load.
 */
public class XListView extends ListView implements OnScrollListener {

	/** Header and footer states. */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private static final int SCROLL_DURATION = 400;
	// The header grows by the finger's travel divided by this.
	private static final float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	private Scroller mScroller;
	private int mHeaderViewHeight;

	private IXListViewListener mListViewListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	protected XListViewHeader mHeaderView;
	protected XListViewFooter mFooterView;
	protected boolean mPullRefreshing = false;
	protected boolean mPullLoading = false;
	protected boolean mAutoLoadMoreEnable = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);
		mHeaderViewHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);

		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener l) {
		mOnLastItemVisibleListener = l;
	}

	/**
	 * Whether this list loads further pages through its footer; subclasses without paging say no.
	 */
	protected boolean isSupplyLoadMoreEnable() {
		return true;
	}

	/** Ends a refresh: the header slides back. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setState(STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// While refreshing and not pulled past the full header, leave it as is.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Released past the full header height: refresh.
				if (!mPullRefreshing && !mPullLoading
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible
				&& mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/**
	 * Header (layout xlistview_header): its visible height follows the pull; the image is an arrow
	 * that turns when released would refresh and spins while refreshing.
	 */
	protected static class XListViewHeader extends LinearLayout {

		private LinearLayout mContainer;
		private ImageView mImage;
		private Animation mLoadingAnim;

		public XListViewHeader(Context context) {
			super(context);
			mContainer = (LinearLayout) inflate(context, R.layout.xlistview_header, null);
			addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			mImage = (ImageView) findViewById(R.id.xlistview_header_image);
			mLoadingAnim = AnimationUtils.loadAnimation(context, R.anim.rotatable_imageview_anim);
		}

		public void setState(int state) {
			mImage.clearAnimation();
			mImage.setRotation(state == STATE_READY ? 180 : 0);
			if (state == STATE_LOADING) {
				mImage.startAnimation(mLoadingAnim);
			}
		}

		public void setVisiableHeight(int height) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
			lp.height = height < 0 ? 0 : height;
			mContainer.setLayoutParams(lp);
		}

		public int getVisiableHeight() {
			return mContainer.getLayoutParams().height;
		}
	}

	/**
	 * Footer (layout xlistview_footer): a hint to tap for more, or a progress bar while loading.
	 */
	protected static class XListViewFooter extends LinearLayout {

		private View mProgressBar;
		private TextView mHintView;

		public XListViewFooter(Context context) {
			super(context);
			addView(inflate(context, R.layout.xlistview_footer, null), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A list lays out a gone footer too; take no room then.
			if (getVisibility() == View.GONE) {
				setMeasuredDimension(0, 0);
				return;
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public void setState(int state) {
			boolean loading = state == STATE_LOADING;
			mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
			mHintView.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
	}
}
