/*
 * Lets code set a view's empty view through two named entry points.
 */
package cn.Evviro.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
