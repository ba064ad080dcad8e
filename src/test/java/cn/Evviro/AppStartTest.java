package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.Evviro.Lib.GlobalData;

import org.junit.Test;

/**
 * The app's start, as the launcher opens it: the application from the manifest, its config, and the
 * splash leading to the login screen. The README's start command runs this test and shows its output.
 */
public class AppStartTest extends EvviroTestCase {

	@Test
	public void splashLeadsToLogin() throws Exception {
		String config = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/config.txt")), "UTF-8");
		assertTrue(config.contains("SERVER_URL=" + GlobalData.getConfig().getServerURL() + "\n"));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("cn.Evviro");
		assertEquals(StartUpActivity.class.getName(), launch.getComponent().getClassName());

		final Activity splash = open(StartUpActivity.class, launch);
		assertSame(app, splash.getApplicationContext());
		System.out.println("== " + splash.getLocalClassName() + " ==\n" + screenText(splash));
		waitUntil(() -> splash.isFinishing());
		Activity login = openNext(splash);
		assertTrue(login instanceof LoginActivity_Platform);
		System.out.println("== " + login.getLocalClassName() + " ==\n" + screenText(login));
		assertTrue(screenText(login).contains("登录"));

		// Closed with Back within its two seconds, the splash opens nothing.
		Activity closed = open(StartUpActivity.class, launch);
		closed.onBackPressed();
		assertTrue(closed.isFinishing());
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(closed).getNextStartedActivity());
	}
}
