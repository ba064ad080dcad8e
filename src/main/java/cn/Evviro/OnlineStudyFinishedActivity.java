/*
 * Shows the result of a finished study session. onCreate copies four string extras from the
 * launching intent into fields and writes correct, incorrect and time into three text views as
 * they are; testPaperId is stored but not shown. The back bar and the detail image both just
 * finish the activity. The other image opens OnlineStudyActivity and then finishes. Page start and
 * end are reported to Baidu statistics.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.Evviro.Lib.ClickProxy;

import com.baidu.mobstat.StatService;

public class OnlineStudyFinishedActivity extends Activity {
	LinearLayout backLL = null;// 返回按钮
	TextView timeTextView = null;// 时间
	TextView correctTextView = null;// 正确的数量
	TextView incorrectTextView = null;// 错误的数量
	ImageView lookDetailImgView = null;// 查看详情
	ImageView backOnlineStudyImgView = null;// 返回

	// 界面暂时需要的数据
	String testPaperId = "";
	String incorrect = "";
	String correct = "";
	String time = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_online_study_finished);
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		// All four values are read with getString, so the sender must put them as strings; a value
		// stored under another type, or a missing key, comes back null.
		testPaperId = bundle.getString("testPaperId");
		incorrect = bundle.getString("incorrect");
		correct = bundle.getString("correct");
		time = bundle.getString("time");

		// 初始化控件
		// 初始化返回按钮
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_online_study_finished);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View arg0) {
				OnlineStudyFinishedActivity.this.finish();
			}
		}));

		// 初始化查看详情按钮
		lookDetailImgView = (ImageView) findViewById(R.id.imageView_look_detail);
		lookDetailImgView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same effect as the back bar: only this activity is closed.
				OnlineStudyFinishedActivity.this.finish();
			}
		}));

		// 初始化返回按钮
		backOnlineStudyImgView = (ImageView) findViewById(R.id.imageView_back_online_study);
		backOnlineStudyImgView.setOnClickListener(new ClickProxy(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens OnlineStudyActivity with no extras, then finishes so this result
						// page is not left beneath it.
						Intent intent = new Intent(getApplicationContext(),
								OnlineStudyActivity.class);
						startActivity(intent);
						OnlineStudyFinishedActivity.this.finish();
					}
				}));

		// 初始化正确数量
		correctTextView = (TextView) findViewById(R.id.textView_correct_number);
		// Counts arrive as text and are shown without any formatting.
		correctTextView.setText(correct);

		// 初始化错误数量
		incorrectTextView = (TextView) findViewById(R.id.textView_incorrect_number);
		incorrectTextView.setText(incorrect);

		// 初始化时间
		timeTextView = (TextView) findViewById(R.id.textView_time);
		timeTextView.setText(time);

	}

	protected void onPause() {
		super.onPause();

		// The page name must match the one passed to onPageStart, so Baidu statistics can pair the
		// two calls.
		StatService.onPageEnd(OnlineStudyFinishedActivity.this, "在线学习完成页面");

	}

	protected void onResume() {
		super.onResume();

		StatService.onPageStart(OnlineStudyFinishedActivity.this, "在线学习完成页面");

	}
}
