// Stand-in for the Vitamio video player SDK (not served by any registry): a plain view that keeps its anchor.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
    private View anchor;

    public MediaController(Context context) {
        super(context);
    }

    public void setAnchorView(View view) {
        this.anchor = view;
    }
}
