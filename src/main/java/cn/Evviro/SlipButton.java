/*
 * Draws a pill-shaped switch whose colour and knob side follow isOn. A click flips isOn, redraws,
 * notifies the listener and then runs the normal click handling.
 */
package cn.Evviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A click toggles it and passes the new state to OnChanged.
 */
public class SlipButton extends View {
	private boolean isOn = false;
	private OnChangedListener changedListener = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		changedListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so any OnClickListener already sees the new
		// value.
		isOn = !isOn;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(isOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认 50dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the spec limits it; at density 2 that is 100 x 60
		// px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// 底色：开为绿色，关为灰色
		paint.setColor(isOn ? 0xff4cd964 : 0xffcccccc);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		// 白色滑块：开在右，关在左
		paint.setColor(0xffffffff);
		// Example: h = 60 gives a knob of radius 28, centred at x = 30 when off or w - 30 when on,
		// which leaves a 2 px rim.
		float r = h / 2 - 2;
		canvas.drawCircle(isOn ? w - h / 2 : h / 2, h / 2, r, paint);
	}
}
