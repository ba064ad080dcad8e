/*
 * Shows a full-screen splash image and after about two seconds opens the platform login screen,
 * closing itself. A background thread posts a counter to a main-thread Handler every 500 ms; from
 * tick 2 the image is swapped to the startup drawable, and at tick 4 the login activity starts
 * unless the splash is finishing.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class StartUpActivity extends Activity {
	ImageView addpicButton = null;
	public static final String TAG = "StartUpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_startup);
		addpicButton = (ImageView) this.findViewById(R.id.pic_startup);
		addpicButton.setScaleType(ScaleType.FIT_XY);
		new Thread(new ThreadShow()).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks 2, 3 and 4 each reload the same drawable.
			if (msg.what >= 2)
				update();
			// Once the user has closed the splash, the login screen is not opened.
			if (msg.what >= 4 && !isFinishing()) {
				Intent intent = new Intent(StartUpActivity.this,
						LoginActivity_Platform.class);
				startActivity(intent);
				finish();
			}
		}

		void update() {
			addpicButton.setImageDrawable(getResources().getDrawable(
					R.drawable.startup));
		}
	};

	class ThreadShow implements Runnable {
		public void run() {
			int i = 0;

			while (true) {
				try {
					Thread.sleep(500);
					i++;
					Message msg = new Message();
					msg.what = i;
					handler.sendMessage(msg);
					// Breaking at tick 4 means four messages in about 2 seconds; an interrupted
					// sleep skips that tick's increment but the loop continues.
					if (i >= 4)
						break;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}
}
