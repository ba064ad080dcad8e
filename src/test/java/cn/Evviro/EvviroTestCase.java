/*
 * Before every test, starts and resets the in-process server, takes the application, clears the
 * default uncaught-exception handler and grants the phone-state permission. Robolectric does not
 * move between screens by itself, so the helpers open started activities, hand results back,
 * select tab content and answer dialogs. waitUntil spins the main looper so that replies posted by
 * worker threads are delivered. Other helpers log in through the real HTTP endpoint, point the
 * config at a closed port, synthesize drags and capture WeChat share requests.
 */
package cn.Evviro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import evviro.server.EvviroServer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

/** Starts the server replacement in-process and gives the jobs' tests a few small helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class EvviroTestCase {
	protected EvviroApplication app;

	@Before
	public void startServer() {
		// Calling reset after start gives each test the server's initial data.
		EvviroServer.start();
		EvviroServer.reset();
		app = (EvviroApplication) RuntimeEnvironment.getApplication();
		// The app's CrashHandler ends the process on an uncaught exception: a worker thread left
		// from an earlier test (config cleared by onTerminate) must not end the test JVM.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The phone-state permission lets the app read the device id, which guest rights use.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper, so that the worker threads' replies land, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The limit is ten seconds; with 20 ms sleeps that is roughly 500 checks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers everything worker threads have posted before the condition is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The sleep gives worker threads time to finish between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the step, and waits for its condition, with the server address pointing at a closed port. */
	protected static void whileServerDown(Runnable step, BooleanSupplier done) {
		// The config's private map is reached by reflection; put returns the old URL, which is
		// kept for restoring.
		java.util.Map<String, String> config = ReflectionHelpers.getField(GlobalData.getConfig(), "mapConfigInfo");
		// Port 1 is normally closed, so every request fails fast with a refused connection.
		String server = config.put("SERVER_URL", "http://127.0.0.1:1/YouthEducation/");
		try {
			step.run();
			waitUntil(done);
		} finally {
			// The finally block restores the URL even when the wait times out.
			config.put("SERVER_URL", server);
		}
	}

	/** The texts of the visible text views, in view order. */
	protected static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		// Hidden views, non-text views and empty texts add nothing; each text ends in a newline,
		// e.g. "title\ndescription\n".
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth first, so the text follows view order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	protected static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Opens the screen that the activity started last. */
	protected static Activity openNext(Activity from) throws Exception {
		// Taking the next started intent removes it, so a second call sees the intent after it, or
		// null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Waits for the dialog showing the message and presses its button with the given id. */
	protected static void answerDialog(String message, int buttonId) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the server's login call and stores the session as the login screen does. */
	protected void login(String phone, String password) throws Exception {
		// Only the password is URL-encoded; the stored session is whatever the reply holds.
		LoginActivity_Platform.saveUserInfo(app, serverCall("UserLogin?phone=" + phone + "&password="
				+ URLEncoder.encode(password, "UTF-8")));
	}

	/** Calls a server endpoint as the app does, with the stored session, and returns its reply. */
	protected static JSONObject serverCall(String nameAndQuery) throws Exception {
		// nameAndQuery must already contain '?', because the session and login type are appended
		// with '&'.
		URL url = new URL(GlobalData.getConfig().getServerURL() + nameAndQuery + "&sessionToken="
				+ new UserInfoManager().getSessionToken() + "&loginType=2");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		try (InputStream in = connection.getInputStream()) {
			// The \A delimiter makes the scanner return the whole body as one token.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Opens the screen the activity started for a result last, with the activity as its caller. */
	protected static Activity openForResult(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		// A for-result start is also queued as a plain start; dropping it here keeps a later
		// openNext or started from seeing it again.
		shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The caller is set before setup so that the screen's create code sees it.
		shadowOf(screen.get()).setCallingActivity(from.getComponentName());
		return screen.setup().get();
	}

	/** Hands the result of a finished screen back to the activity that started it. */
	protected static void returnResult(Activity to, Activity from) {
		// The finished screen's own intent lets Robolectric match the original request, so the
		// result reaches the right request code.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Selects a tab of the tab host as its tab bar does and opens the screen of the tab then shown,
	 * with the host as its parent (Robolectric's TabHost starts no tab content itself).
	 */
	protected static Activity tab(MainTabHostActivity host, int index) throws Exception {
		TabHost tabs = (TabHost) host.findViewById(R.id.view_tab_host);
		tabs.setCurrentTab(index);
		// The shadow spec yields the intent the tab was declared with.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The parent is set before setup, because the screen's create code may ask for it.
		shadowOf(screen.get()).setParent(host);
		return screen.setup().get();
	}

	/** Drags a finger over the view from one height to another, as a user scrolls or pulls a list. */
	protected static void drag(View view, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 20 ms apart and evenly spaced: from 800 to 200, each step rises by 60.
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the fling ends
	}

	/** The screen the activity started last, which must be of the given class. */
	protected static Intent started(Activity from, Class<? extends Activity> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent compares as null, so the failure names the expected class instead of
		// throwing.
		org.junit.Assert.assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** WeChat itself is not here: the requests that the screen hands to its API (mWxApi) are kept. */
	protected static List<SendMessageToWX.Req> weChatRequests(Activity screen) {
		List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		// The proxy records each sendReq and answers true, and every other call gets false. The
		// field is replaced, so call this after the screen has set its own API.
		ReflectionHelpers.setField(screen, "mWxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> method.getName().equals("sendReq") && sent.add((SendMessageToWX.Req) args[0])));
		return sent;
	}
}
