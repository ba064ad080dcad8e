/*
 * Shows the payment-failure page: a back link, a feedback line that opens OpinionFeedbackActivity,
 * and a support phone line that offers to call the number after a confirm dialog. onResume and
 * onPause report the page to StatService under the same name so the visit is timed.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.Evviro.Lib.ClickProxy;

import com.baidu.mobstat.StatService;

public class PayFailureActivity extends Activity{
	
	TextView backTextView = null;
	TextView feedbackTextView = null;
	TextView phoneTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failure);
		
		backTextView = (TextView)findViewById(R.id.textView_pay_failure_back);
		backTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		feedbackTextView = (TextView)findViewById(R.id.textView_pay_failure_feedback);
		Spannable string2 = new SpannableString("1、若您遇到问题，请保留您的订单/支付记录，到此处反馈。");
		// Span 22 to 27, end exclusive, colours the five characters 到此处反馈, the wording that marks
		// the tap target, and leaves the closing full stop plain.
		string2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 22, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		feedbackTextView.setText(string2);
		feedbackTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), OpinionFeedbackActivity.class);
				startActivity(intent);
			}
		}));
		
		phoneTextView = (TextView)findViewById(R.id.textView_VZY_phone);
		Spannable string3 = new SpannableString("2、及时联系客服处理：400-000-0000（工作日9:00-17:00）。");
		// Span 11 to 23 covers exactly the twelve characters of the phone number, which starts
		// right after the full-width colon at index 10.
		string3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 11, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneTextView.setText(string3);
		phoneTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				phoneDialog();
			}
		}));
	}
	
	public void phoneDialog(){
		MyDialog.show(this, "400-000-0000", "取消", "拨打", 
				new MyDialog.OnConfirmListener() {

					@Override
					public void onConfirmClick() {
						// ACTION_CALL dials directly instead of opening the dialler, which Android
						// only allows with the CALL_PHONE permission.
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:400-000-0000"));
						startActivity(intent);
					}
				}, 
				new MyDialog.OnCancleListener() {

					@Override
					public void onCancleClick() {
						
					}
				});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume so the start and end of the visit
		// pair up.
		StatService.onPageEnd(this, "支付失败页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "支付失败页面");
	}
}
