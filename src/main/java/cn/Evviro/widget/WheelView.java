/*
 * Declares a bare View subclass with only the XML constructor, so layouts can name it; it adds no
 * drawing or state.
 */
package cn.Evviro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel view named by the wheel listener interfaces. Nothing in the app builds one.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
