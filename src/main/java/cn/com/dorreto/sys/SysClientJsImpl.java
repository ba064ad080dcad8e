/*
 * Exposes methods to JavaScript in a WebView that pop up a PassGuardEdit secure keyboard in a
 * full-screen PopupWindow, configured from a JSON string, and report the encrypted result by
 * calling a named JavaScript callback. All JS entry points funnel into showSecurityKeyboard, which
 * does its work on the UI thread; the fields hold the single keyboard currently shown, and
 * hideKeyBoard tears it down. Fields given an id are stored in KeyBoardInit.passMap so a later
 * keyboard can compare its input with an earlier one by matchId.
 */
package cn.com.dorreto.sys;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.doAction;
import cn.com.dorreto.util.KeyBoardInit;
import cn.com.dorreto.util.MyJsonObject;

import com.cfca.mobile.sipcryptor.CodeException;

/** 实现的接口方法 */
public class SysClientJsImpl {

	/**
	 * Stays non-null after hiding, so a new keyboard is built only when it is null or not showing.
	 */
	private PassGuardEdit editTextpassword1;

	private LayoutInflater factory;
	private Activity activity;
	private WebView webView;
	private LinearLayout linearLayoutPassWord;
	private PopupWindow popView;

	/**
	 * The activity runs UI work and hosts the popup; the WebView anchors the popup and receives
	 * the callbacks.
	 */
	public SysClientJsImpl(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * JavascriptInterface methods are called on a WebView background thread, hence the hand-off to
	 * the UI thread in showSecurityKeyboard.
	 */
	@JavascriptInterface
	public void showAddDialog(String in) {
		// index 0 keeps the full keyboard; 1 switches to the number pad.
		showSecurityKeyboard(in, 0);

	}

	/**
	 * Reads the keys randomNumber, min, max, errorMsg, nullMsg, state, callback, id, signature and
	 * matchId from the JSON in in.
	 */
	private void showSecurityKeyboard(final String in, final int index) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Any earlier popup is stopped and dismissed before the check below.
				hideKeyBoard();
				if (editTextpassword1 == null
						|| !editTextpassword1.isKeyBoardShowing()) {
					// A fresh layout and field are inflated on every accepted call; otherwise the
					// method returns without showing anything.
					factory = LayoutInflater.from(activity);
					linearLayoutPassWord = (LinearLayout) factory.inflate(
							MResource.getIdByName(activity, "layout",
									"password_keypad"), null);
					linearLayoutPassWord.setBackgroundColor(Color.parseColor("#80000000"));
					// 获取输入框对象
					editTextpassword1 = (PassGuardEdit) linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity,
									"id", "editTextpassword"));
				} else {
					// 已经存在一个就退出
					return;
				}
				try {
					// Any exception while reading the JSON or configuring the field lands in the
					// empty catch at the end, and then no popup is shown.
					final MyJsonObject jo = new MyJsonObject(in);
					final String randomNumber = jo.getString("randomNumber");
					String min = jo.getString("min");
					String max = jo.getString("max");
					final String errorMsg = jo.getString("errorMsg");
					final String nullMsg = jo.getString("nullMsg");
					String stateInstead = jo.getString("state");
					final String callBack = jo.getString("callback");
					final String id = jo.getString("id");
					String signature = jo.getString("signature");
					final String matchId = jo.getString("matchId");

					// 不显示符号键盘
					editTextpassword1.setSymbolKeyboardDisplay(false);
					// 对输出结果加密
					editTextpassword1.setEncrypt(true);
					// 是否进行模拟按键
					editTextpassword1.setButtonPress(true);
					// min and max must be integer strings; for example min "6" and max "8" give a
					// max length of 8 and the match regex [0-9a-zA-Z]{6,8}, while each typed
					// character must match [0-9a-zA-Z].
					int minlength = Integer.parseInt(min);
					int maxlength = Integer.parseInt(max);
					editTextpassword1.setMaxLength(maxlength);
					editTextpassword1.setInputRegex("[0-9a-zA-Z]");
					editTextpassword1.setMatchRegex("[0-9a-zA-Z]{" + minlength
							+ "," + maxlength + "}");
					if (index == 1) {
						// 使用数字键盘
						editTextpassword1.useNumberPad(true);
					}
					editTextpassword1.setCipherKey(randomNumber);
					// A public key with its signature is set only when state is non-empty.
					if (!stateInstead.equals("") && stateInstead != null) {
						editTextpassword1.setPublicKey(0,
								stateInstead, signature);
					}
					editTextpassword1.initPassGuardKeyBoard();
					// Stored under id so a later keyboard whose matchId equals this id can compare
					// inputs with this field.
					if (isNotEmpty(id)) {
						KeyBoardInit.passMap.put(id, editTextpassword1);
					}

					editTextpassword1.setFocusable(true);

					LinearLayout layout_pass = (LinearLayout) linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity, "id",
									"layout_pass"));
					LinearLayout jianpan = (LinearLayout) linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity, "id",
									"jianpan"));
					// The panel height is the keyboard height plus jianpan's layout height plus
					// 10; for example 600 and 100 give 700.
					int height = editTextpassword1.getKeyBoardHeight();
					ViewGroup.LayoutParams params = layout_pass
							.getLayoutParams();
					android.view.ViewGroup.LayoutParams params2 = jianpan
							.getLayoutParams();
					int jianpanHeight = params2.height;
					params.height = height + jianpanHeight + 10;
					layout_pass.setLayoutParams(params);

					// 确定按钮
					Button queding = (Button) linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity, "id",
									"queding"));
					queding.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 若调用了getOutput3、isEquals、isInputDone等方法，必须调用StopPassGuardKeyBoard()
							editTextpassword1.StopPassGuardKeyBoard();

							// This length is reported as the third field of the success callback.
							int length = editTextpassword1.getOutput3();
							// An empty input is cleared, nullMsg is shown, and the callback gets
							// '||||', the success format with every field empty.
							if (editTextpassword1.getOutput3() <= 0) {
								editTextpassword1.clear();
								Toast.makeText(activity, nullMsg,
										Toast.LENGTH_LONG).show();
								activity.runOnUiThread(new Runnable() {

									public void run() {
										webView.loadUrl("javascript:"
												+ callBack + "('||||')");
									}
								});
							} else if (!editTextpassword1.checkMatch()) {
								editTextpassword1.clear();
								Toast.makeText(activity, errorMsg,
										Toast.LENGTH_LONG).show();
								activity.runOnUiThread(new Runnable() {

									public void run() {
										webView.loadUrl("javascript:"
												+ callBack + "('||||')");
									}
								});
							} else {
								// equal stays "" when no matchId is given; it becomes "Y" only
								// when the stored field's input equals this one, and "N" when the
								// stored field is absent or the comparison throws CodeException.
								String equal = "";
								try {
									if (isNotEmpty(matchId)) {
										if (KeyBoardInit.passMap
												.containsKey(matchId)) {
											if (KeyBoardInit.passMap.get(
													matchId).inputEqualsWith(
													editTextpassword1)) {
												equal = "Y";
											} else {
												equal = "N";
											}
										} else {
											equal = "N";
										}
									}
								} catch (CodeException e1) {
									equal = "N";
									e1.printStackTrace();
								}
								String cipher = editTextpassword1.getOutput1();
								int[] level = editTextpassword1.getPassLevel();
								// Format cipher|hello|length|level[0]|equal; for example cipher
								// "abc", length 6, level 2 and no matchId give "abc|hello|6|2|".
								final String callBackStr = cipher + "|" + "hello"
										+ "|" + Integer.toString(length) + "|"
										+ level[0] + "|" + equal;
								hideKeyBoard();
								activity.runOnUiThread(new Runnable() {
									public void run() {
										webView.loadUrl("javascript:"
												+ callBack + "('" + callBackStr
												+ "')");
									}
								});
							}

						}
					});

					// 取消按钮
					Button quxiao = (Button) linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity, "id",
									"quxiao"));
					// Cancel sends the same empty '||||' result as the failure cases.
					quxiao.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hideKeyBoard();
							activity.runOnUiThread(new Runnable() {

								public void run() {
									webView.loadUrl("javascript:" + callBack
											+ "('||||')");
								}
							});
						}
					});

					// 监听键盘隐藏事件
					editTextpassword1.setKeyBoardHideAction(new doAction() {
						// Hiding the keyboard from the field also dismisses the popup through
						// hideKeyBoard.
						public void doActionFunction() {
							// 关闭键盘时撤销键盘
							hideKeyBoard();
						}
					});

					// A non-focusable popup that fills the screen, shown at the bottom centre of
					// the WebView.
					popView = new PopupWindow(linearLayoutPassWord,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							false);
					popView.update();
					popView.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					// The secure keyboard starts only after the popup is on screen.
					editTextpassword1.StartPassGuardKeyBoard();

				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void showAddDigitDialog(String in) {
		showSecurityKeyboard(in, 1);
	}

	@JavascriptInterface
	public void initNumberKeyboard(String in) {
		showSecurityKeyboard(in, 1);
	}

	/**
	 * Only the empty string counts as empty here.
	 */
	private boolean isNotEmpty(String param) {
		return !param.equals("");
	}

	/**
	 * 关闭当前页面
	 */
	@JavascriptInterface
	public void goBackClientFromDirect() {
		// Closes the host activity.
		activity.finish();
	}

	/**
	 * 隐藏键盘并移除键盘视图
	 */
	public void hideKeyBoard() {
		// Stops the keyboard and clears the layout before dismissing the popup; the fields keep
		// their references, so a later call sees them as non-null.
		if (editTextpassword1 != null && linearLayoutPassWord != null) {
			editTextpassword1.StopPassGuardKeyBoard();
			linearLayoutPassWord.removeAllViews();
		}
		if (popView != null) {
			popView.dismiss();
		}
	}

}
