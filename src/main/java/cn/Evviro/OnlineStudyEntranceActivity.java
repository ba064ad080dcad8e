/*
 * Shows the entry screen for studying one test paper. onCreate reads testPaperId from the
 * launching intent. Each of the two mode images checks the stored session token before passing
 * that id on to LearningModeActivity or ReciteModeActivity. An empty token opens a confirm dialog
 * instead, whose confirm button opens the login screen and closes this one. onResume and onPause
 * report the page start and end to Baidu statistics under one page name.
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

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;

import com.baidu.mobstat.StatService;

public class OnlineStudyEntranceActivity extends Activity {
	LinearLayout backLL = null;// 返回按钮
	ImageView learningModeImg = null;
	ImageView reciteModeImg = null;
	int testPaperId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_study_entrance);
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		// The launching intent must carry extras, or this call fails on a null bundle; a missing
		// key yields 0.
		testPaperId = bundle.getInt("testPaperId");

		// 初始化控件
		// 初始化返回按钮
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_online_study_entrance);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View arg0) {
				OnlineStudyEntranceActivity.this.finish();
			}
		}));

		learningModeImg = (ImageView) findViewById(R.id.imageView_start_learning_mode);
		learningModeImg.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取登录状态
				UserInfoManager userInfo = new UserInfoManager();
				// The token is read again on every click, so a login made elsewhere counts on the
				// next tap without recreating this screen.
				if (userInfo.getSessionToken().equals("")) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							LearningModeActivity.class);
					Bundle bundle = new Bundle();

					// Forwards the id under the same key this screen read it from, so both modes
					// get the same test paper.
					bundle.putInt("testPaperId", testPaperId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}));

		reciteModeImg = (ImageView) findViewById(R.id.imageView_start_recite_mode);
		reciteModeImg.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取登录状态
				UserInfoManager userInfo = new UserInfoManager();
				if (userInfo.getSessionToken().equals("")) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							ReciteModeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("testPaperId", testPaperId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}));
	}

	// 显示登录对话框
	public void showLoginDialog() {
		MyDialog.show(this, "您尚未登录，是否去登录?", "取消", "登录",
				new MyDialog.OnConfirmListener() {
					// 监听确认按钮点击事件，进入登录界面
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity_Platform.class);
						startActivity(intent);
						// Finishing here means the back key from the login screen does not return
						// to this entry page; the cancel listener below does nothing.
						OnlineStudyEntranceActivity.this.finish();
					}
				}, new MyDialog.OnCancleListener() {
					// 监听取消按钮点击事件
					public void onCancleClick() {
					}
				});
	}

	protected void onPause() {
		super.onPause();

		StatService.onPageEnd(OnlineStudyEntranceActivity.this, "在线学习入口页面");

	}

	protected void onResume() {
		super.onResume();

		StatService
				.onPageStart(OnlineStudyEntranceActivity.this, "在线学习入口页面");

	}
}
