/*
 * Builds every child at once in setAdapter, measures each at its own width, lays them out side by
 * side and scrolls the whole row with scrollTo. The gesture detector turns drags into clamped
 * scrolls and taps into performItemClick. onLayout computes mMaxScrollX, which onScroll needs, so
 * scrolling is limited only after a layout pass. Child index equals adapter position because
 * children are added in adapter order.
 */
package cn.Evviro.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that lays out one view per adapter item in a row, left to right. A drag scrolls the
 * row and a tap on an item reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    ListAdapter mAdapter = null;
    int mDividerWidth = 0; // 项之间的间距
    /**
     * The largest scrollX, set in onLayout; onScroll keeps scrollX between 0 and this.
     */
    int mMaxScrollX = 0;

    GestureDetector mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Consuming the down makes onTouchEvent return true, so this view keeps getting the
            // moves and the up that follow.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Children are placed in unscrolled coordinates, so the scroll offset is added; for
            // example scrollX 120 and a tap at 30 give 150, which hits a child spanning 100 to
            // 200.
            int x = (int) e.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which scrolls the content right;
            // for example scrollX 40 and distanceX -60 give -20, clamped to 0.
            int x = Math.max(0, Math.min(mMaxScrollX, getScrollX() + (int) distanceX));
            scrollTo(x, 0);
            return true;
        }
    });

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDividerWidth() {
        return mDividerWidth;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Old children go without a layout request each; getView gets no convertView, so every
        // item is created fresh.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // preventRequestLayout is true, so the single requestLayout after the loop does
                // the work.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly; wrap_content and match_parent both measure
            // UNSPECIFIED, so items take their natural width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), params.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width takes what the parent offers; height wraps the tallest child plus vertical
        // padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + mDividerWidth;
        }
        // Example: three 100 px children, divider 0, padding 10 on each side, view width 200: left
        // ends at 310, so the limit is 310 - 0 + 10 - 200 = 120. It is 0 when the content fits.
        mMaxScrollX = Math.max(0, left - mDividerWidth + getPaddingRight() - (r - l));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its answer decides whether the gesture stays with
        // this view.
        return mGesture.onTouchEvent(event);
    }
}
