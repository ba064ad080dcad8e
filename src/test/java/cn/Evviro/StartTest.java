/*
 * Covers app start. On first start, the tab host opens the web guide, whose bridge ends it and
 * sets the first-start flag to false. On later starts, the host shows the service notice instead,
 * after a version-update prompt when a newer version exists. It also checks the version check in
 * the about screen, the login gate on the mine tab, the install count sent at start and the exit
 * prompt on Back.
 */
package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import evviro.server.EvviroServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area A, the start: first-start guide, version check, notice, tabs, install statistics, Back. */
public class StartTest extends EvviroTestCase {
	/**
	 * The notice every later start is expected to show.
	 */
	static final String NOTICE = "系统将于本周六凌晨维护，届时暂停服务。";

	@Test
	public void guideShownOnFirstStart() throws Exception {
		MainTabHostActivity host = open(MainTabHostActivity.class);
		Activity guide = openNext(host);
		assertTrue(guide instanceof StartActivity);
		WebView page = (WebView) guide.findViewById(R.id.webView_start);
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/startUp.html?loginType=2", shadowOf(page).getLastLoadedUrl());
		((StartActivity.JSInterface) shadowOf(page).getJavascriptInterface("Android")).finishStartActivity();
		assertTrue(guide.isFinishing());
		// The bridge stores the flag as the string "false".
		assertEquals("false", new UserInfoManager().getFirstStartFlag());
	}

	@Test
	public void versionCheckedAtStartAndInAbout() throws Exception {
		Activity about = open(AboutYouthActivity.class);
		assertTrue(screenText(about).contains("1.0"));
		about.findViewById(R.id.LinearLayout_version).performClick();
		answerDialog("目前版本已是最新！", R.id.confirm);
		// With the server down, the check shows a failure toast and leaves no dialog open.
		whileServerDown(() -> about.findViewById(R.id.LinearLayout_version).performClick(),
				() -> "服务请求失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// an older version installed: the server offers the update at a later start
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("cn.Evviro").versionName = "0.9";
		// Setting the flag skips the guide, making this a later start, so the update prompt and
		// the notice both appear; cancelling the update lets the notice be answered.
		new UserInfoManager().setFirstStartFlag("false");
		open(MainTabHostActivity.class);
		answerShownDialog("检测到新版本，确定更新吗?", R.id.cancel);
		answerShownDialog(NOTICE, R.id.confirm);
	}

	@Test
	public void noticeShownOnLaterStarts() throws Exception {
		MainTabHostActivity first = open(MainTabHostActivity.class);
		// The first start opens the guide; the second opens nothing and shows the notice instead.
		assertTrue(openNext(first) instanceof StartActivity);
		MainTabHostActivity later = open(MainTabHostActivity.class);
		assertNull(shadowOf(later).getNextStartedActivity());
		answerDialog(NOTICE, R.id.confirm);
	}

	@Test
	public void mineTabAsksForLoginThenOpens() throws Exception {
		MainTabHostActivity host = open(MainTabHostActivity.class);
		TabHost tabs = (TabHost) host.findViewById(R.id.view_tab_host);
		assertTrue(tab(host, 1) instanceof StudyActivity);

		tabs.setCurrentTab(3);
		// Logged out, the mine tab is refused: the host stays on tab 0 and opens login for a
		// result.
		assertEquals(0, tabs.getCurrentTab());
		Activity login = openForResult(host);
		assertTrue(login instanceof LoginActivity_Platform);
		((EditText) login.findViewById(R.id.editText_mobilePhone)).setText("13800000001");
		((EditText) login.findViewById(R.id.editText_password)).setText("abc123");
		login.findViewById(R.id.textView_login).performClick();
		waitUntil(() -> login.isFinishing());
		// Returning the login result moves the host on to the tab first asked for.
		returnResult(host, login);
		assertEquals(3, tabs.getCurrentTab());
		Activity mine = tab(host, 3);
		assertTrue(mine instanceof MyPageActivity);
		waitUntil(() -> screenText(mine).contains("学者"));
		assertTrue(screenText(mine).contains("13800000001"));
	}

	@Test
	public void installCountedAtStart() throws Exception {
		// The device id is set before start so the install report carries it, and the server then
		// counts one install for it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		open(MainTabHostActivity.class);
		waitUntil(() -> app.getInstallState());
		assertEquals(1, EvviroServer.installCount("860000000000001"));
	}

	@Test
	public void backOnATabAsksBeforeExit() throws Exception {
		login("13800000001", "abc123");
		MainTabHostActivity host = open(MainTabHostActivity.class);
		// Each of the four tabs asks before exit, and cancelling leaves the screen running.
		for (int i = 0; i < 4; i++) {
			Activity screen = tab(host, i);
			screen.onBackPressed();
			answerDialog("确定退出该应用吗?", R.id.cancel);
			assertFalse(screen.isFinishing());
		}
	}

	/** Waits for a shown dialog with the message (the start-up notice may show after it) and presses a button. */
	private static void answerShownDialog(String message, int buttonId) {
		// A one-element array holds the match because the lambda cannot assign a local; of several
		// showing dialogs with the message, the last one found wins.
		Dialog[] found = new Dialog[1];
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && screenText(d.getWindow().getDecorView()).contains(message)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		found[0].findViewById(buttonId).performClick();
	}
}
