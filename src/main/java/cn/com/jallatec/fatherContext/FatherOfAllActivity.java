/*
 * Base activity whose setContentView override fixes the setup order for subclasses: views are
 * bound, data prepared, the shared back and home views get this activity as click listener,
 * subclass actions are attached, and finally the title is set from titleStr. Every click is
 * forwarded through onClick to the subclass's click.
 */
package cn.com.jallatec.fatherContext;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.Evviro.R;

public abstract class FatherOfAllActivity extends Activity implements OnClickListener{

	protected String titleStr;
	private TextView title;//标题
	private TextView fanhui;//返回键
	private TextView zhuye;//主页
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		findView();
		initData();

		fanhui=(TextView) findViewById(R.id.fanhui);
		zhuye=(TextView) findViewById(R.id.zhuye);
		fanhui.setOnClickListener(this);
		zhuye.setOnClickListener(this);
		initAction();
		
		title=(TextView) findViewById(R.id.title);
		title.setText(titleStr);
		
	}

	@Override
	public void onClick(View v) {
		v.getId();
		click(v);
	}

	protected abstract void findView();

	protected abstract void initData();

	protected abstract void initAction();

	protected abstract void click(View v);

	
}
