/*
 * Forwards each click to the listener given at construction, with the same view. A null listener
 * only fails when a click arrives.
 */
package cn.Evviro.Lib;

import android.view.View;

/**
 * Click listener put on the app's clickable views; hands each click to the wrapped listener with
 * the same view.
 */
public class ClickProxy implements View.OnClickListener {
    private View.OnClickListener origin;

    public ClickProxy(View.OnClickListener origin) {
        this.origin = origin;
    }

    @Override
    public void onClick(View v) {
        origin.onClick(v);
    }
}
