/*
 * Drives the account screens end to end under Robolectric against the test server. Each test opens
 * an activity with the inherited helpers, types into its fields, taps a control, and checks the
 * toast, dialog, finish or next activity that follows. Checks that need no server reply show their
 * toast during the click, so those are asserted at once. Server replies arrive later, so tests
 * poll for them with waitUntil or waitForToast. Stored account state is read back through a new
 * UserInfoManager after each step that changes it.
 */
package cn.Evviro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import evviro.server.EvviroServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area A, the account: login, the login gate, register, forgotten password, logout, profile, password, phone, portrait. */
public class AccountTest extends EvviroTestCase {

	/**
	 * The register link is checked first, then three logins in order: a malformed phone, a wrong
	 * password that leaves the screen open, and a correct one that finishes the login screen and
	 * leads to the tab host.
	 */
	@Test
	public void loginFromSplashOpensTabs() throws Exception {
		Activity login = open(LoginActivity_Platform.class);
		login.findViewById(R.id.textView_register).performClick();
		assertTrue(openForResult(login) instanceof RegisterActivity_Platform);
		submitLogin(login, "1380000", "abc123");
		// "1380000" has 7 digits, not 11, so the format toast comes before any request and can be
		// read without waiting.
		assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());

		submitLogin(login, "13800000001", "abc000");
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());

		submitLogin(login, "13800000001", "abc123");
		waitForToast("登录成功！");
		assertTrue(login.isFinishing());
		UserInfoManager user = new UserInfoManager();
		// Joining phone, user id, user type and account name into one string checks all four in
		// one assertion; this account is expected to have id 1 and type 1.
		assertEquals("13800000001 1 1 13800000001", user.getPhone() + " " + user.getUserId() + " " + user.getUserType() + " " + user.getAcountName());
		assertTrue(app.getLoginState());
		MainTabHostActivity tabs = (MainTabHostActivity) openNext(login);
		// Tab 3 of the tab host holds the personal page.
		assertTrue(tab(tabs, 3) instanceof MyPageActivity);
	}

	@Test
	public void loginGateLeadsToLoginAndBack() throws Exception {
		Activity rules = open(RechargeRulesActivity.class);
		rules.findViewById(R.id.textView_go_recharge).performClick();
		answerDialog("您尚未登录，是否去登录?", R.id.cancel);
		// Cancel on the gate dialog starts nothing.
		assertEquals(null, shadowOf(rules).getNextStartedActivity());

		rules.findViewById(R.id.textView_go_recharge).performClick();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		Activity login = openForResult(rules);
		assertTrue(login instanceof LoginActivity_Platform);
		submitLogin(login, "13800000001", "abc123");
		waitUntil(() -> login.isFinishing());
		// The login screen opened for a result starts nothing itself once it finishes; control
		// goes back to the gate page.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		returnResult(rules, login);
		// After the login result comes back, the recharge rules page finishes with result code 3
		// and "recharge" as its result extra.
		assertEquals(3, shadowOf(rules).getResultCode());
		assertEquals("recharge", shadowOf(rules).getResultIntent().getStringExtra("result"));
	}

	/**
	 * The event page's JavaScript register() opens the register screen for a result. Once
	 * registration succeeds, the results travel register → event → home, and the tab host switches
	 * to tab 3.
	 */
	@Test
	public void registerWithSmsCodeFromEventPage() throws Exception {
		MainTabHostActivity host = open(MainTabHostActivity.class);
		Activity home = tab(host, 0);
		home.findViewById(R.id.textView_special_event2).performClick();
		Activity event = openForResult(home);
		register(event);
		Activity register = openForResult(event);
		TextView getCode = (TextView) register.findViewById(R.id.textView_getcode_normal);
		type(register, R.id.editText_register_mobilephone, "1390000");
		getCode.performClick();
		assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());

		type(register, R.id.editText_register_mobilephone, "13900000009");
		getCode.performClick();
		waitForToast("验证码已发送！");
		// The code button counts down from 60 seconds and is disabled meanwhile.
		waitUntil(() -> getCode.getText().toString().equals("60秒后重试"));
		assertFalse(getCode.isEnabled());
		type(register, R.id.editText_register_password, "abc789");
		// The test server gives out the code it sent to this number, so the test needs no real
		// SMS.
		type(register, R.id.editText_register_verification, EvviroServer.smsCode("13900000009"));
		register.findViewById(R.id.textView_register).performClick();
		// The success dialog's personal-page button closes the register screen with the new phone
		// already stored.
		answerDialog("注册成功！", R.id.textView_myPage);
		assertTrue(register.isFinishing());
		assertEquals("13900000009", new UserInfoManager().getPhone());
		returnResult(event, register);
		assertTrue(event.isFinishing());
		returnResult(home, event);
		assertEquals(3, ((TabHost) host.findViewById(R.id.view_tab_host)).getCurrentTab());

		// The same register() call while logged in only shows a notice.
		register(open(MainDetailActivity.class, new Intent(app, MainDetailActivity.class).putExtra("number", 2)));
		answerDialog("您已登录！", R.id.confirm);
	}

	@Test
	public void forgottenPasswordResetWithSmsCode() throws Exception {
		Activity login = open(LoginActivity_Platform.class);
		login.findViewById(R.id.textView_forgetPassword).performClick();
		Activity forget = openNext(login);
		TextView getCode = (TextView) forget.findViewById(R.id.TextView_getcode_forgetPwd);
		type(forget, R.id.editText_forgetPassword_mobilephone, "13900000000");
		getCode.performClick();
		waitForToast("该手机号未注册");
		// An unregistered number gets no code, so the button stays enabled with no countdown.
		assertTrue(getCode.isEnabled());

		type(forget, R.id.editText_forgetPassword_mobilephone, "13800000002");
		getCode.performClick();
		waitForToast("验证码已发送！");
		waitUntil(() -> getCode.getText().toString().equals("60秒后重试"));
		type(forget, R.id.editText_forgetPassword_verification, EvviroServer.smsCode("13800000002"));
		type(forget, R.id.editText_forgetPassword_newpassword, "abc789");
		type(forget, R.id.editText_forgetPassword_ensurepassword, "abc788");
		forget.findViewById(R.id.textView_reset_password_ensure).performClick();
		// A mismatch between the two new-password fields is caught before any request.
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

		type(forget, R.id.editText_forgetPassword_ensurepassword, "abc789");
		forget.findViewById(R.id.textView_reset_password_ensure).performClick();
		waitForToast("修改成功！");
		assertTrue(forget.isFinishing());
		assertTrue(openNext(forget) instanceof LoginActivity_Platform);
		// Logging in with the new password proves the reset reached the server.
		login("13800000002", "abc789");
	}

	@Test
	public void logoutReturnsToFirstTab() throws Exception {
		login("13800000001", "abc123");
		MainTabHostActivity host = open(MainTabHostActivity.class);
		Activity mine = tab(host, 3);
		mine.findViewById(R.id.LinearLayout_more_settings).performClick();
		Activity settings = openForResult(mine);
		settings.findViewById(R.id.textView_quit).performClick();
		answerDialog("退出当前账号?", R.id.confirm);
		waitForToast("退出成功！");
		assertTrue(settings.isFinishing());
		UserInfoManager user = new UserInfoManager();
		// Concatenating null would give "null", so an empty result shows that the token, phone and
		// type are all empty strings.
		assertEquals("", user.getSessionToken() + user.getPhone() + user.getUserType());
		returnResult(mine, settings);
		TabHost tabs = (TabHost) host.findViewById(R.id.view_tab_host);
		assertEquals(0, tabs.getCurrentTab());
		// Tab 3 needs a login: after logout, asking for it leaves tab 0 selected.
		tabs.setCurrentTab(3);
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void profileEdited() throws Exception {
		login("13800000001", "abc123");
		Activity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.LinearLayout_personal_information).performClick();
		Activity edit = openNext(mine);
		// The profile fields fill only after the server reply, so the test waits for the email
		// before reading the other fields.
		waitUntil(() -> text(edit, R.id.editText_email).equals("xiaoming@example.com"));
		assertEquals("北京市海淀区 小明", text(edit, R.id.editText_address) + " " + text(edit, R.id.editText_nickName));
		type(edit, R.id.editText_email, "xiaoming");
		edit.findViewById(R.id.imgBtn_save_information).performClick();
		assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.editText_email, "ming@example.com");
		type(edit, R.id.editText_address, "上海市 浦东新区");
		type(edit, R.id.editText_nickName, "小明同学");
		edit.findViewById(R.id.imgBtn_save_information).performClick();
		waitForToast("用户资料更新成功！");
		assertTrue(edit.isFinishing());
		// A fresh edit screen loads the saved values again from the server.
		Activity again = open(EditInformationActivity.class);
		waitUntil(() -> text(again, R.id.editText_email).equals("ming@example.com"));
		assertEquals("上海市 浦东新区 小明同学", text(again, R.id.editText_address) + " " + text(again, R.id.editText_nickName));
	}

	@Test
	public void passwordChanged() throws Exception {
		login("13800000001", "abc123");
		String oldToken = new UserInfoManager().getSessionToken();
		Activity settings = open(MoreSettingActivity.class);
		settings.findViewById(R.id.LinearLayout_changePwd).performClick();
		Activity change = openNext(settings);
		type(change, R.id.editText_oldpassword, "abc000");
		type(change, R.id.editText_newpassword, "abc789");
		type(change, R.id.editText_ensurepassword, "abc788");
		change.findViewById(R.id.textView_change_password_ensure).performClick();
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

		type(change, R.id.editText_ensurepassword, "abc789");
		change.findViewById(R.id.textView_change_password_ensure).performClick();
		// A wrong old password is refused by the server, and the screen stays open for another
		// try.
		waitForToast("旧密码与账户不匹配!");
		assertFalse(change.isFinishing());

		type(change, R.id.editText_oldpassword, "abc123");
		change.findViewById(R.id.textView_change_password_ensure).performClick();
		waitForToast("修改成功！");
		assertTrue(change.isFinishing());
		// A changed password gives the account a new session token.
		assertNotEquals(oldToken, new UserInfoManager().getSessionToken());
		login("13800000001", "abc789");
	}

	@Test
	public void phoneChangedWithSmsCode() throws Exception {
		login("13800000001", "abc123");
		Activity settings = open(MoreSettingActivity.class);
		settings.findViewById(R.id.LinearLayout_changePhone).performClick();
		Activity change = openNext(settings);
		TextView getCode = (TextView) change.findViewById(R.id.TextView_getcode_changePhone);
		type(change, R.id.editText_newphone, "1390000");
		getCode.performClick();
		assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());

		type(change, R.id.editText_newphone, "13900000009");
		getCode.performClick();
		waitForToast("验证码已发送！");
		waitUntil(() -> getCode.getText().toString().equals("60秒后重试"));
		type(change, R.id.editText_verification, EvviroServer.smsCode("13900000009"));
		change.findViewById(R.id.textView_change_phone_ensure).performClick();
		waitForToast("修改成功！");
		assertTrue(change.isFinishing());
		// After a phone change the user must log in again; the old password still works with the
		// new number.
		assertTrue(openNext(change) instanceof LoginActivity_Platform);
		login("13900000009", "abc123");
	}

	@Test
	public void headPortraitUploadedFromAlbum() throws Exception {
		login("13800000001", "abc123");
		MyPageActivity mine = (MyPageActivity) open(MyPageActivity.class);
		mine.findViewById(R.id.circleImageView_avatar).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the avatar chooser picks from the album, which starts an ACTION_PICK for a
		// result.
		shadowOf(choose).clickOnItem(1);
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File photo = File.createTempFile("album", ".png");
		// The sample image is copied to a temp file so the picked Uri points at a file the test
		// owns.
		Files.copy(new File("stubs/server/files/photo.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Cancelling the progress dialog does not stop the upload; the success toast still
		// follows.
		ShadowDialog.getLatestDialog().cancel(); // Back closes the progress before the reply
		waitForToast("上传图片成功");
		waitUntil(() -> !mine.picUrl.isEmpty());
		assertTrue(mine.picUrl.startsWith(GlobalData.getConfig().getServerURL() + "upload/head"));
		// Downloading the returned URL and comparing bytes shows the server stored the uploaded
		// image unchanged.
		try (InputStream in = new URL(mine.picUrl).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
		// a later upload shows its progress again
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A second upload after the cancelled one shows a new progress dialog, which closes once
		// its reply arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Calls the event page's register() as the page does. */
	private static void register(Activity event) {
		((MainDetailActivity.JSInterface) shadowOf((WebView) event.findViewById(R.id.webView_special_event_detail))
				.getJavascriptInterface("Android")).register();
	}

	/**
	 * Fills both fields and taps login without waiting; callers wait for the toast or finish they
	 * expect.
	 */
	private static void submitLogin(Activity login, String phone, String password) {
		type(login, R.id.editText_mobilePhone, phone);
		type(login, R.id.editText_password, password);
		login.findViewById(R.id.textView_login).performClick();
	}

	/**
	 * setText replaces the field's whole content, so a later call overwrites an earlier value
	 * instead of appending.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the current text of a TextView, which includes EditText fields.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so the wait ends at once if the same text is already the
	 * latest toast.
	 */
	private static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
