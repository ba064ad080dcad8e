/*
 * Clips the normal ImageView drawing to a circle centred in the view whose radius is half the
 * shorter side: a 200×100 view shows a circle of radius 50 at (100, 50).
 */
package cn.Evviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle in the view.
 */
public class CircleImageView extends ImageView {
	private Path circlePath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows size changes; reusing the field avoids
		// allocating inside onDraw.
		circlePath.reset();
		circlePath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn on the canvas afterwards.
		canvas.save();
		canvas.clipPath(circlePath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
