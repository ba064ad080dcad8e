/*
 * Shows the recharge rules and a button that leads to recharging. With an empty session token the
 * button offers login; otherwise it opens RechargeActivity with request code 3. After a login
 * (request code 2) that returns "login", this screen sets result code 3 with "recharge" for its
 * own caller but stays open.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;

import com.baidu.mobstat.StatService;

/**
 * 充值规则界面
 *
 */
public class RechargeRulesActivity extends Activity {
	UserInfoManager userInfo = null;
	
	LinearLayout backLL = null;
	
	TextView goRechargeTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_rules);
		
		userInfo = new UserInfoManager();
		
		goRechargeTextView = (TextView) findViewById(R.id.textView_go_recharge);
		goRechargeTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userInfo = new UserInfoManager();
				// A new UserInfoManager is built for each click, and an empty token sends the user
				// to the login prompt instead of the recharge screen.
				if (userInfo.getSessionToken().equals("")) {
					loginDialog();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							RechargeActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		}));
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_recharge_rules);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
	}
	
	public void loginDialog() {
		MyDialog.show(RechargeRulesActivity.this, "您尚未登录，是否去登录?",
				"取消",
				"登录", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity_Platform.class);
						// Request code 2 is what onActivityResult matches to recognise the login
						// result.
						startActivityForResult(intent, 2);
					}
		}, new MyDialog.OnCancleListener() {
			
			@Override
			public void onCancleClick() {
			}
		});
	}
	/**
	 * Only results that carry an Intent are examined, and only the login request (code 2) is
	 * handled; results from RechargeActivity are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 2) {
				String result = data.getStringExtra("result");
				if (result != null && result.equals("login")) {
					Intent intent = new Intent();
					intent.putExtra("result", "recharge");
					this.setResult(3, intent);
				}
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择支付方式页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择支付方式页面");
		// userInfo is also replaced on each resume.
		userInfo = new UserInfoManager();
	}
}
