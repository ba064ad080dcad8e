/*
 * Gives PullToRefreshBase a plain ScrollView to wrap and answers its two readiness checks: a pull
 * from the start may begin only at scroll offset 0, and a pull from the end only once the bottom
 * of the content is in view.
 */
package cn.Evviro.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. The content given in XML goes into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View content = mRefreshableView.getChildAt(0);
		// An empty scroll view counts as ready; otherwise, with content 1200 high in an 800
		// viewport, it is ready from scrollY 400 on.
		return content == null
				|| mRefreshableView.getScrollY() >= content.getHeight() - mRefreshableView.getHeight();
	}
}
