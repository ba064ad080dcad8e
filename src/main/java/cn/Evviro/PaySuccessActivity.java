/*
 * Shows the payment-success page, which closes itself after a short countdown shown on the back
 * link. onCreate starts updateTime on a new thread, which posts one message per second to handler
 * on the main thread. handler writes the remaining seconds into backTextView and finishes the page
 * on the last message. The feedback and phone lines lead to OpinionFeedbackActivity and to a
 * confirm-then-call dialog, and StatService times the visit between onResume and onPause.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.LogFile;

import com.baidu.mobstat.StatService;

public class PaySuccessActivity extends Activity {

	TextView backTextView = null;
	TextView feedbackTextView = null;
	TextView phoneTextView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		
		backTextView = (TextView)findViewById(R.id.textView_pay_success_back);
		backTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		// backTextView is assigned just above, and the first tick only comes after a one-second
		// sleep, so handler always finds the view set.
		new Thread(updateTime).start();
		
		feedbackTextView = (TextView)findViewById(R.id.textView_pay_success_feedback);
		Spannable string2 = new SpannableString("1、若您遇到问题，请保留您的订单/支付记录，到此处反馈。");
		// Colours indices 22 to 26, the last words before the full stop.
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
		// Colours indices 11 to 22, the phone number after the colon.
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
	
	Runnable updateTime = new Runnable() {
		@Override
		public void run() {
			// Counts i = 3, 2, 1, 0 with a one-second sleep before each post: the label reads 3s,
			// 2s, then 1s, and about four seconds after start the "0" message closes the page.
			for(int i=3; i>=0; --i){
				Message msg = new Message();
				Bundle data = new Bundle();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(i == 0){
					data.putString("updateTime","0");
				} else {
					data.putString("updateTime",i + "s后返回");
				}
				msg.setData(data);
				handler.sendMessage(msg);	
			}	
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){	
	
			super.handleMessage(msg);			
			String val = msg.getData().getString("updateTime");			
	
			if((val == null)||(val.length() == 0))
		 		return;
	
			if(val.equals("500")){
				LogFile.v("network", "服务请求失败！");	
				return ;
			}
			
			// "0" is the closing signal, not text to show.
			if(val.equals("0")){
				finish();
			} else {
				backTextView.setText(val);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "支付成功页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "支付成功页面");
	}
}
