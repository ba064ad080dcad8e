/*
 * Displays one notification's name, time and content, taken from the serialized MessageData that
 * SystemMessageActivity places under "data" in the launching intent, and closes on the back
 * button.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.Evviro.Lib.ClickProxy;

import com.baidu.mobstat.StatService;

/*
 * 通知消息详情页面
 */
public class SystemMessageDetailActivity extends Activity {

	EvviroApplication vzyApp = null; //全局变量类
	MessageData message = null; //消息内容
	
	TextView messageNameTextView = null; //标题
	TextView messageTimeTextView = null; //时间
	TextView messageContentTextView = null; //内容
	
	LinearLayout backLL = null; //返回

	/**
	 * These empty defaults remain when the intent has no "data" extra, so the three text views
	 * show blank.
	 */
	String messageName = "";
	String messageTime = "";
	String messageContent = "";
	
	Integer messageId = 0; //消息Id
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_detail);
        vzyApp = (EvviroApplication)getApplicationContext();
        
        // The key must match the "data" key used by SystemMessageActivity when it builds the
        // bundle.
        message = (MessageData)getIntent().getSerializableExtra("data");
        if(message!=null){
        	messageId = message.getId();
        	messageName = message.getMessageName();
        	messageTime = message.getMessageTime();
        	messageContent = message.getMessageContent();
        }

        //返回按钮
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_system_message_detail);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller a null intent, so the list is not
				// reloaded from onActivityResult.
				finish();
			}
		} ));
		
		messageNameTextView = (TextView)findViewById(R.id.txt_message_name);
		messageNameTextView.setText(messageName);
		
		messageTimeTextView = (TextView)findViewById(R.id.txt_message_time);
		messageTimeTextView.setText(messageTime);
		
		messageContentTextView = (TextView)findViewById(R.id.txt_message_content);
		messageContentTextView.setText(messageContent);
	}
	
	/*
	 * 注册百度数据分析
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "系统消息详情页面");
	}

	/*
	 * 注册百度数据分析
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, so the two calls pair up.
		StatService.onPageStart(this, "系统消息详情页面");
	}
}
