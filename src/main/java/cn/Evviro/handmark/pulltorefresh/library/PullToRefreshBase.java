/*
 * Child order is header (index 0), refreshable view (1) and footer (2). onInterceptTouchEvent
 * spots a pull past the touch slop and takes over the gesture, and onTouchEvent shows the label
 * text. On release past mThreshold it sets mRefreshing and calls the listener. While mRefreshing
 * is true both touch methods return false, so nothing is pulled or intercepted until
 * onRefreshComplete. Subclasses supply the view and the two readiness checks.
 */
package cn.Evviro.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical LinearLayout holding a refreshable view between a header and a footer label. A drag
 * down while the view is at its start calls onPullDownToRefresh; a drag up at its end calls
 * onPullUpToRefresh. The label shows until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Both methods run on the main thread inside onTouchEvent at release; the caller must later
	 * call onRefreshComplete or touches stay ignored.
	 */
	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	T mRefreshableView;
	LoadingText mHeader;
	LoadingText mFooter;
	/**
	 * If this is null, a pull still shows the refreshing label and blocks touches until
	 * onRefreshComplete.
	 */
	OnRefreshListener2<T> mOnRefreshListener = null;

	/**
	 * True from a release past the threshold until onRefreshComplete.
	 */
	boolean mRefreshing = false;
	// 拉动方向：1 下拉，-1 上拉，0 未拉动
	int mPullDirection = 0;
	/**
	 * Y of the last down, in this view's coordinates; every pull distance is measured from it.
	 */
	float mDownY;
	int mTouchSlop;
	int mThreshold; // 松开即刷新的拉动距离

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp; at density 3 that is 180 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		mHeader = new LoadingText(context, "下拉刷新");
		// Runs inside this constructor, so a subclass's own instance fields still hold their
		// defaults when it is called.
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = new LoadingText(context, "上拉加载");
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives it all the space the two labels leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children written inside this view in XML go into the refreshable view.
		while (getChildCount() > 3) {
			// XML children are added after the constructor's three views, so they start at index
			// 3; each removal shifts the next one down to index 3. The refreshable view must be a
			// ViewGroup or the cast throws.
			View child = getChildAt(3);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			removeViewAt(3);
			((ViewGroup) mRefreshableView).addView(child, params);
		}
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Call on the main thread; it also clears the direction, so the next gesture starts fresh.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPullDirection = 0;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	/**
	 * Changes go to the header, the footer or both; a null target is skipped. New labels show the
	 * next time onTouchEvent sets the text, not right away.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingText start = includeStart ? mHeader : null;
		final LoadingText end = includeEnd ? mFooter : null;
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				// 标签中不显示上次更新时间
			}

			public void setLoadingDrawable(Drawable drawable) {
				if (start != null)
					start.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				if (end != null)
					end.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}

			public void setPullLabel(CharSequence pullLabel) {
				if (start != null)
					start.pullLabel = pullLabel;
				if (end != null)
					end.pullLabel = pullLabel;
			}

			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (start != null)
					start.refreshingLabel = refreshingLabel;
				if (end != null)
					end.refreshingLabel = refreshingLabel;
			}

			public void setReleaseLabel(CharSequence releaseLabel) {
				if (start != null)
					start.releaseLabel = releaseLabel;
				if (end != null)
					end.releaseLabel = releaseLabel;
			}

			public void setTextTypeface(Typeface tf) {
				if (start != null)
					start.setTypeface(tf);
				if (end != null)
					end.setTypeface(tf);
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, children get every touch.
		if (mRefreshing)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPull(ev);
			// Returning true takes the rest of the gesture from the child; since the direction is
			// already set, onTouchEvent does not check again.
			return mPullDirection != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			// Claiming the down keeps moves coming here when no child took the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0)
				checkPull(ev);
			if (mPullDirection != 0) {
				LoadingText label = mPullDirection > 0 ? mHeader : mFooter;
				// Example: with a threshold of 180, a drag of 200 shows the release label and a
				// drag of 100 the pull label.
				label.setText(pullDistance(ev) >= mThreshold ? label.releaseLabel : label.pullLabel);
				label.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		// A cancel counts like an up, so a cancel past the threshold still starts a refresh.
		case MotionEvent.ACTION_CANCEL:
			if (mPullDirection != 0 && pullDistance(ev) >= mThreshold) {
				LoadingText label = mPullDirection > 0 ? mHeader : mFooter;
				// Set before the listener runs, so a listener that calls onRefreshComplete at once
				// clears it again.
				mRefreshing = true;
				label.setText(label.refreshingLabel);
				label.setVisibility(VISIBLE);
				if (mOnRefreshListener != null) {
					if (mPullDirection > 0)
						mOnRefreshListener.onPullDownToRefresh(this);
					else
						mOnRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				// A short pull, or none, resets the state and hides both labels.
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}

	// A drag past the touch slop, down at the start or up at the end, sets the pull direction.
	private void checkPull(MotionEvent ev) {
		// It only sets a direction, never clears one. Example: slop 16, dy 20 at the start gives
		// 1; dy -20 at the end gives -1; dy between -16 and 16 leaves it unchanged.
		float dy = ev.getY() - mDownY;
		if (dy > mTouchSlop && isReadyForPullStart())
			mPullDirection = 1;
		else if (dy < -mTouchSlop && isReadyForPullEnd())
			mPullDirection = -1;
	}

	private float pullDistance(MotionEvent ev) {
		// Positive when moving the way of the pull; example: direction -1, down at 500, now at 300
		// gives 200.
		return (ev.getY() - mDownY) * mPullDirection;
	}

	/** Header or footer label with its pull, release and refreshing texts. */
	static class LoadingText extends TextView {
		CharSequence pullLabel;
		/**
		 * Defaults, replaced through getLoadingLayoutProxy.
		 */
		CharSequence releaseLabel = "松开刷新";
		CharSequence refreshingLabel = "加载中……";

		LoadingText(Context context, CharSequence pullLabel) {
			super(context);
			this.pullLabel = pullLabel;
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			setGravity(Gravity.CENTER);
			setTextColor(0xff666666);
			// Hidden until a pull shows it.
			setVisibility(GONE);
		}
	}
}
