/*
 * Robolectric tests for the home tab and the screens it leads to. Each test opens an activity,
 * then drives it through clicks, list pulls or direct calls on the page's JavaScript bridge, and
 * checks the started intents, the URLs loaded into WebViews, list counts, dialogs and toasts. The
 * private helpers read that state from Robolectric shadows. Whether login runs before a screen
 * opens decides the sessionToken in the expected URLs: tests that log in read token() afterwards,
 * while guest tests expect an empty or absent token. The row counts and ids, such as 501 or 602,
 * are the values the tests expect the server's content to produce.
 */
package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The home tab and its news, youth-rights, event, reading, study and web-list screens. */
public class HomeTest extends EvviroTestCase {

	/**
	 * Expected URLs are built from the configured base URL at call time, so they follow whatever
	 * server the config holds.
	 */
	private static String server() {
		return GlobalData.getConfig().getServerURL();
	}

	/**
	 * A fresh UserInfoManager reads the current session token. Tests call this after login, so it
	 * matches the token the screens put into their URLs.
	 */
	private static String token() {
		return new UserInfoManager().getSessionToken();
	}

	/**
	 * The cast throws ClassCastException if the id names another kind of view. Only the most
	 * recent loadUrl is reported, so any earlier load is invisible here.
	 */
	private static String url(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/**
	 * Returns the object the screen registered under the name "Android", or null when none was
	 * added. The foreign-host check near the end of the file relies on that null.
	 */
	private static Object bridge(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
	}

	private static Intent forResult(Activity from, Class<? extends Activity> cls, int requestCode) {
		// Each call takes the next entry from the shadow's queue of for-result starts, so repeated
		// calls read successive starts in order. If nothing was started, next is null and the
		// following line throws.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return next.intent;
	}

	/** A registration that chose 我的 hands "mine" back; the screen must pass (1, "mine") up and close. */
	private static void relaysMine(Activity activity, Intent register, int resultCode) {
		// The result is delivered as if the given request had returned. The screen must finish
		// with result code 1 whatever code came in: the callers pass 1 or Activity.RESULT_OK (-1),
		// and both must come out as 1.
		shadowOf(activity).receiveResult(register, resultCode, new Intent().putExtra("result", "mine"));
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("mine", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	private static ListView listShown(Activity activity, int listId, int rows) {
		ListView list = activity.findViewById(listId);
		// Waits for an exact count, not a minimum, so a list that overshoots (say 11 rows where 10
		// are expected) never satisfies it.
		waitUntil(() -> list.getCount() == rows);
		return list;
	}

	/** Each home entry opens its screen; a "我的" result from an event page shows tab 3. */
	@Test
	public void homeEntriesOpenTheirScreens() throws Exception {
		// The session is set before the host opens, so the home tab is built for a logged-in user.
		login("13800000001", "abc123");
		MainTabHostActivity host = open(MainTabHostActivity.class);
		// Robolectric's TabHost starts no tab activities: the home tab is built as the host's child.
		ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class, new Intent(host, MainActivity.class));
		// With the parent set, getParent() inside MainActivity returns the host, which lets a tab
		// switch requested by home reach the host's TabHost.
		shadowOf(tab.get()).setParent(host);
		// setup() drives the child through create, start, resume and visible, so its views and
		// click listeners exist before any clicks.
		MainActivity home = tab.setup().get();
		// entries and screens are parallel arrays of 13: clicking entries[i] must start
		// screens[i]. A new entry needs its class at the same index, or every later pair is
		// misaligned.
		int[] entries = { R.id.onlineStudy_btn, R.id.microfilm_btn, R.id.lawComics_btn, R.id.youthRights_btn,
				R.id.onlinePictureBooks_btn, R.id.letsgoLawsOfDivision_btn, R.id.LinearLayout_law_story,
				R.id.LinearLayout_law_library, R.id.LinearLayout_law_knowledge, R.id.LinearLayout_courseware_resources,
				R.id.LinearLayout_Weike, R.id.LinearLayout_read_recommended, R.id.textView_more_news };
		Class<?>[] screens = { OnlineStudyActivity.class, MovieNewActivity.class, CartoonActivity.class,
				YouthRightsActivity.class, PictureBookActivity.class, LetsGoLawsListActivity.class, LawStoryActivity.class,
				LawLibraryActivity.class, LawKnowledgeActivity.class, CoursewareResourcesActivity.class,
				WeikeListActivity.class, ReadRecommendedActivity.class, YouthNewsActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			// asSubclass is needed because the array is typed Class<?>, while started expects an
			// Activity class.
			started(home, screens[i].asSubclass(Activity.class));
		}
		// Both the event button and the "more" link must start SpecialEventActivity for result
		// with request code 0.
		for (int id : new int[] { R.id.specialEvent_btn, R.id.textView_more_special_event }) {
			home.findViewById(id).performClick();
			forResult(home, SpecialEventActivity.class, 0);
		}
		int[] events = { R.id.textView_special_event1, R.id.textView_special_event2, R.id.textView_special_event3 };
		Intent event = null;
		// n runs from 1 to 3 and indexes events[n - 1]. The default of 0 in getIntExtra makes a
		// missing "number" extra fail. Only the last intent, number 3, is kept for the result
		// below.
		for (int n = 1; n <= 3; n++) {
			home.findViewById(events[n - 1]).performClick();
			event = forResult(home, MainDetailActivity.class, 0);
			assertEquals(n, event.getIntExtra("number", 0));
		}
		// Result code 1 with "mine" must make the host show tab index 3, the fourth tab counting
		// from zero.
		shadowOf(home).receiveResult(event, 1, new Intent().putExtra("result", "mine"));
		assertEquals(3, ((TabHost) host.findViewById(R.id.view_tab_host)).getCurrentTab());
	}

	/** Home shows the first five news items, a row opens its article; Back asks first. */
	@Test
	public void homeShowsFirstNews() {
		MainActivity home = open(MainActivity.class);
		// Home caps the news list at five rows, and the two checks below rely on that limit.
		ListView news = listShown(home, R.id.listview_news, 5);
		String text = screenText(home);
		// The expected text puts the first item's title, summary and date on successive lines, so
		// the row layout must keep that order.
		assertTrue(text, text.contains("法治进校园活动启动\n本市法治进校园活动正式启动。\n2016-06-01") && text.contains("普法简讯3"));
		// Items past the fifth must not appear, which shows the cap holds against longer server
		// data.
		assertFalse(text.contains("普法简讯4") || text.contains("暑期安全提示"));
		// Position 1 is the second row, and its article id is 502.
		shadowOf(news).performItemClick(1);
		assertEquals("502", started(home, YouthNewsDetailActivity.class).getStringExtra("newsId"));
		home.onBackPressed();
		// Back must raise the quit confirmation. Cancelling it has to leave the activity running.
		answerDialog("确定退出该应用吗?", R.id.cancel);
		assertFalse(home.isFinishing());
	}

	/** Pulling up appends the next page, and pulling down goes back to the first page. */
	@Test
	public void newsListPagesByPulling() {
		YouthNewsActivity news = open(YouthNewsActivity.class);
		ListView list = listShown(news, R.id.listview_youth_news, 10);
		ViewGroup pull = news.findViewById(R.id.pull_refresh_regulation);
		// The ScrollView is assumed to be the pull container's second child. A layout change that
		// reorders the children breaks this cast.
		ScrollView scroll = (ScrollView) pull.getChildAt(1);
		// The content is scrolled to the bottom first, so the drag that follows reads as a pull-up
		// for the next page, not as a refresh.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// The drag goes from 400 to 100, the reverse of the refresh drag further down.
		drag(pull, 400, 100);
		// The first page has 10 rows and the next adds 2, so 12 rows means the page was appended
		// rather than replacing the list.
		listShown(news, R.id.listview_youth_news, 12);
		assertTrue(screenText(news).contains("法治进校园活动启动") && screenText(news).contains("普法简讯10"));
		// The loading footer must be gone once the append completes.
		assertFalse(screenText(news).contains("加载中……"));

		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// With no further page, the count stays at 12 and the footer must not linger.
		drag(pull, 400, 100); // no further page: the pull just ends
		assertFalse(screenText(news).contains("加载中……"));
		scroll.scrollTo(0, 0);
		// At the top, the drag from 100 to 400 refreshes. The count falls back to 10, which shows
		// that a refresh replaces the appended rows.
		drag(pull, 100, 400);
		listShown(news, R.id.listview_youth_news, 10);
		waitUntil(() -> !screenText(news).contains("刷新中……"));
		// After the refresh, position 2 opens article 504.
		shadowOf(list).performItemClick(2);
		assertEquals("504", started(news, YouthNewsDetailActivity.class).getStringExtra("newsId"));
	}

	/** A failed refresh ends the pull and keeps the rows usable. */
	@Test
	public void newsRefreshEndsWhenServerFails() {
		YouthNewsActivity news = open(YouthNewsActivity.class);
		ListView list = listShown(news, R.id.listview_youth_news, 10);
		// whileServerDown runs the refresh drag and waits until the refreshing label disappears.
		// The pull must end even though the server failed.
		whileServerDown(() -> drag((ViewGroup) news.findViewById(R.id.pull_refresh_regulation), 100, 400),
				() -> !screenText(news).contains("刷新中……"));
		// The failed refresh keeps the earlier 10 rows, and the last row, position 9, still opens
		// article 511.
		assertEquals(10, list.getCount());
		shadowOf(list).performItemClick(9);
		assertEquals("511", started(news, YouthNewsDetailActivity.class).getStringExtra("newsId"));
	}

	/** A news item opens its article page. */
	@Test
	public void newsDetailLoadsArticle() {
		YouthNewsActivity news = open(YouthNewsActivity.class);
		shadowOf(listShown(news, R.id.listview_youth_news, 10)).performItemClick(0);
		// The detail screen opens with the intent the list started, so the list's newsId extra
		// reaches the page. A guest's URL carries id and loginType but no sessionToken.
		Activity detail = open(YouthNewsDetailActivity.class, started(news, YouthNewsDetailActivity.class));
		assertEquals(server() + "mobile/newsDetail_mobile.html?id=501&loginType=2", url(detail, R.id.newsDetail_content));
	}

	/** The youth-rights hub previews three released items of each list and opens them without login. */
	@Test
	public void youthRightsHubPreviewsBothLists() throws Exception {
		YouthRightsActivity hub = open(YouthRightsActivity.class);
		// Prevention has only two released items, so its preview shows 2 rows while protection
		// shows 3.
		listShown(hub, R.id.listview_youth_crime_prevention, 2);
		ListView protect = listShown(hub, R.id.listview_youth_protection, 3);
		// A child count of 3 means all three rows are laid out as views. The next check then
		// requires the third row to end within the list's height, so no scrolling is needed to see
		// it.
		waitUntil(() -> protect.getChildCount() == 3);
		assertTrue(protect.getChildAt(2).getBottom() <= protect.getHeight());
		String text = screenText(hub);
		assertTrue(text, text.contains("遭遇校园欺凌怎么办") && text.contains("被拖欠工资如何维权") && text.contains("远离毒品")
				&& text.contains("不良行为的预防"));
		// Unreleased items and a fourth protection item must both stay out of the previews.
		assertFalse(text.contains("未发布") || text.contains("网络维权指南"));
		// The expert carousel loads for a guest with only loginType=2.
		assertEquals(server() + "mobile/carousel.html?loginType=2", url(hub, R.id.webView_expert_group));
		// The hub opens both detail screens for a guest directly, with no login dialog, unlike the
		// full lists below.
		shadowOf(protect).performItemClick(1);
		assertEquals("552", started(hub, YouthRightProtectDetailActivity.class).getStringExtra("id"));
		shadowOf((ListView) hub.findViewById(R.id.listview_youth_crime_prevention)).performItemClick(0);
		assertEquals("601", started(hub, YouthRightPreventDetailActivity.class).getStringExtra("id"));
		hub.findViewById(R.id.textView_more_protection).performClick();
		started(hub, YouthRightProtectListActivity.class);
		hub.findViewById(R.id.textView_more_prevention).performClick();
		started(hub, YouthRightPreventListActivity.class);
	}

	/** The lists grow page by page, then say "没有更多了"; an item asks a guest to log in. */
	@Test
	public void youthRightsListsPageAndGateItems() throws Exception {
		YouthRightProtectListActivity protect = open(YouthRightProtectListActivity.class);
		ListView list = listShown(protect, R.id.listView_order, 10);
		// Selecting the last of the 10 rows puts the list at its end, so the upward drag asks for
		// the next page, which brings the count to 11.
		list.setSelection(9);
		drag(list, 300, 200);
		listShown(protect, R.id.listView_order, 11);
		list.setSelection(10);
		drag(list, 300, 200);
		// At the end of the data, a second pull only toasts "没有更多了" and the count stays at 11.
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, list.getCount());
		shadowOf(list).performItemClick(10);
		// A guest tapping an item gets the login prompt. Cancelling here finishes the list screen,
		// unlike the law knowledge page, which stays open.
		answerDialog("您尚未登录，是否去登录?", R.id.cancel);
		assertTrue(protect.isFinishing());

		YouthRightPreventListActivity prevent = open(YouthRightPreventListActivity.class);
		ListView rows = listShown(prevent, R.id.listView_order, 2);
		assertTrue(screenText(prevent).contains("珍爱生命远离毒品\n毒品的危害。\n2016-07-05"));
		shadowOf(rows).performItemClick(1);
		// Confirming the prompt must start the platform login screen.
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		started(prevent, LoginActivity_Platform.class);
		login("13800000001", "abc123");
		// After login the list is reopened. The same row then opens detail 602 directly, with no
		// prompt.
		prevent = open(YouthRightPreventListActivity.class);
		shadowOf(listShown(prevent, R.id.listView_order, 2)).performItemClick(1);
		assertEquals("602", started(prevent, YouthRightPreventDetailActivity.class).getStringExtra("id"));
	}

	/** The detail pages load with the session token and the item id. */
	@Test
	public void youthRightsDetailsLoadTheirPages() throws Exception {
		login("13800000001", "abc123");
		YouthRightsActivity hub = open(YouthRightsActivity.class);
		shadowOf(listShown(hub, R.id.listview_youth_protection, 3)).performItemClick(0);
		Activity detail = open(YouthRightProtectDetailActivity.class, started(hub, YouthRightProtectDetailActivity.class));
		// Logged-in detail URLs put sessionToken first, then id, then loginType=2.
		assertEquals(server() + "mobile/youth_protectionDetail_mobile.html?sessionToken=" + token() + "&id=551&loginType=2",
				url(detail, R.id.webView_youth_protect_detail));
		shadowOf(listShown(hub, R.id.listview_youth_crime_prevention, 2)).performItemClick(1);
		// The hub opened above also serves the prevention list. Position 1 there is item 602.
		detail = open(YouthRightPreventDetailActivity.class, started(hub, YouthRightPreventDetailActivity.class));
		assertEquals(server() + "mobile/preventionYouthDelinquencyDetail_mobile.html?sessionToken=" + token() + "&id=602&loginType=2",
				url(detail, R.id.webView_youth_prevent_detail));
	}

	/** The two static pages, reachable by intent only. */
	@Test
	public void staticYouthRightsPagesLoad() {
		Activity page = open(YouthRightProtectActivity.class);
		// The static pages load with no query string at all, neither token nor loginType.
		assertEquals(server() + "mobile/youth_protection_mobile.html", url(page, R.id.webView_youth_protection));
		// The back layout must close the page.
		page.findViewById(R.id.LinearLayout_back_youth_protection).performClick();
		assertTrue(page.isFinishing());
		page = open(YouthRightPreventActivity.class);
		assertEquals(server() + "mobile/preventionYouthDelinquency_mobile.html", url(page, R.id.webView_youth_delinquency_prevention));
	}

	/** The events page opens an in-app event or a web event, and relays "mine" to home. */
	@Test
	public void specialEventsOpenEventPages() throws Exception {
		login("13800000001", "abc123");
		SpecialEventActivity events = open(SpecialEventActivity.class);
		assertEquals(server() + "mobile/activity_moblie.html?loginType=2",
				url(events, R.id.webView_special_event));
		// The bridge object is cast to the screen's own JSInterface so its methods can be called
		// as the page's script would call them.
		SpecialEventActivity.JSInterface page = (SpecialEventActivity.JSInterface) bridge(events, R.id.webView_special_event);

		page.viewActivity(server() + "mobile/summer.html", "法治夏令营", "夏令营开始报名啦");
		Intent web = started(events, MobileDetailActivity.class);
		// For an event on the app's server, loginType=2 is appended and then the sessionToken.
		// Title and description are passed through as extras.
		assertEquals(server() + "mobile/summer.html?loginType=2&sessionToken=" + token(), web.getStringExtra("url"));
		assertEquals("法治夏令营", web.getStringExtra("title"));
		assertEquals("夏令营开始报名啦", web.getStringExtra("description"));
		page.viewActivity("http://example.org/event.html", "外部活动", "");
		// An event on another host gets only loginType=2 appended, so the session token never
		// leaves the app's server.
		assertEquals("http://example.org/event.html?loginType=2", started(events, MobileDetailActivity.class).getStringExtra("url"));

		page.viewDetail("essay.html", "普法征文比赛");
		// viewDetail starts the detail for result with request code 1, while home's event links
		// use 0.
		Intent detail = forResult(events, SpecialEventDetailActivity.class, 1);
		assertEquals("essay.html", detail.getStringExtra("webName"));
		assertEquals("普法征文比赛", detail.getStringExtra("name"));
		relaysMine(events, detail, 1);
	}

	/** The home topic pages (number 1–3) and an event detail page; their links and the register link. */
	@Test
	public void eventAndTopicPagesLinkOn() throws Exception {
		String[] pages = { "lawRulesEducationPlatform_mobile.html", "youth_Registration_activities_Mobile_HTML.html",
				"youth_Preventbullying_activities_Mobile_HTML.html" };
		MainDetailActivity topic = null;
		for (int n = 1; n <= 3; n++) {
			topic = open(MainDetailActivity.class, new Intent(app, MainDetailActivity.class).putExtra("number", n));
			assertEquals(server() + "mobile/" + pages[n - 1] + "?loginType=2",
					url(topic, R.id.webView_special_event_detail));
		}
		// The bridge comes from the last topic opened, number 3.
		MainDetailActivity.JSInterface links = (MainDetailActivity.JSInterface) bridge(topic, R.id.webView_special_event_detail);
		links.movieList();
		started(topic, MovieActivity.class);
		links.cartoonList();
		started(topic, CartoonActivity.class);
		links.coursewareList();
		started(topic, CoursewareResourcesActivity.class);
		links.register();
		// Registration starts for result with request code 0. Its RESULT_OK carrying "mine" must
		// be relayed up as result code 1.
		relaysMine(topic, forResult(topic, RegisterActivity_Platform.class, 0), Activity.RESULT_OK);

		SpecialEventDetailActivity detail = open(SpecialEventDetailActivity.class, new Intent(app, SpecialEventDetailActivity.class)
				.putExtra("webName", "essay.html").putExtra("name", "普法征文比赛"));
		assertEquals(server() + "mobile/essay.html?loginType=2",
				url(detail, R.id.webView_special_event_detail));
		SpecialEventDetailActivity.JSInterface detailLinks = (SpecialEventDetailActivity.JSInterface) bridge(detail, R.id.webView_special_event_detail);
		detailLinks.movieList();
		started(detail, MovieActivity.class);
		detailLinks.register();
		relaysMine(detail, forResult(detail, RegisterActivity_Platform.class, 0), Activity.RESULT_OK);
		login("13800000001", "abc123");
		// This intent carries no "name" extra. Once logged in, register must show the
		// already-logged-in dialog instead of starting registration.
		detail = open(SpecialEventDetailActivity.class, new Intent(app, SpecialEventDetailActivity.class).putExtra("webName", "essay.html"));
		((SpecialEventDetailActivity.JSInterface) bridge(detail, R.id.webView_special_event_detail)).register();
		answerDialog("您已登录！", R.id.confirm);
	}

	/** A web event page loads its address, links to the app's lists, and shares to WeChat. */
	@Test
	public void webEventPageLinksAndShares() throws Exception {
		SpecialEventActivity events = open(SpecialEventActivity.class);
		((SpecialEventActivity.JSInterface) bridge(events, R.id.webView_special_event))
				.viewActivity(server() + "mobile/summer.html", "法治夏令营", "夏令营开始报名啦");
		MobileDetailActivity event = open(MobileDetailActivity.class, started(events, MobileDetailActivity.class));
		// A guest's event URL still ends in "sessionToken=" with an empty value, and the shared
		// link below repeats it exactly.
		assertEquals(server() + "mobile/summer.html?loginType=2&sessionToken=",
				url(event, R.id.webView_special_event_activity));

		MobileDetailActivity.JSInterface links = (MobileDetailActivity.JSInterface) bridge(event, R.id.webView_special_event_activity);
		links.register();
		started(event, RegisterActivity_Platform.class);
		links.movieList();
		started(event, MovieActivity.class);
		links.cartoonList();
		started(event, CartoonActivity.class);
		links.coursewareList();
		started(event, CoursewareResourcesActivity.class);
		links.lawKnowledgeList();
		started(event, LawKnowledgeActivity.class);
		// These capitalized method names are called exactly as the bridge declares them.
		links.PictureBookList();
		started(event, PictureBookActivity.class);
		links.LetsGoLawsOfDivisionList();
		started(event, LetsGoLawsOfDivisionActivity.class);
		links.LawStoryList();
		started(event, LawStoryActivity.class);
		links.MovieDetail("201");
		assertEquals("201", started(event, MovieDetailActivity.class).getStringExtra("movieId"));
		// An empty movie id starts nothing and shows the "参数错误" toast.
		links.MovieDetail("");
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

		// The list is taken before the clicks and checked after them, so it has to collect
		// requests sent later.
		List<SendMessageToWX.Req> sent = weChatRequests(event);
		int[] targets = { R.id.imgView_wechat, R.id.imgView_friendcircle };
		// Each target reopens the share popup, then clicks that button inside the newest popup
		// window.
		for (int target : targets) {
			event.findViewById(R.id.LinearLayout_share_special_event_activity).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
		}
		assertEquals(2, sent.size());
		// The first request goes to a chat session and the second to the timeline, matching the
		// order of targets.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		assertEquals("法治夏令营", sent.get(0).message.title);
		assertEquals("夏令营开始报名啦", sent.get(0).message.description);
		assertEquals(server() + "mobile/summer.html?loginType=2&sessionToken=", ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);

		// Another host's link opens outside, and another host's event page gets no bridge.
		WebView page = event.findViewById(R.id.webView_special_event_activity);
		// Returning true means the WebView does not load the link itself. Instead an activity is
		// started with that address as its data.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.org/a.html"));
		assertEquals("http://example.org/a.html", shadowOf(event).getNextStartedActivity().getDataString());
		MobileDetailActivity foreign = open(MobileDetailActivity.class, new Intent(app, MobileDetailActivity.class)
				.putExtra("url", "http://example.org/event.html?loginType=2"));
		// An event page served from another host gets no JavaScript bridge, so its script cannot
		// reach the app's methods.
		assertEquals(null, bridge(foreign, R.id.webView_special_event_activity));
	}

	/** Recommended reading lists covers, names and explanations; the web variant loads its page. */
	@Test
	public void readingRecommendationsListBooks() {
		ReadRecommendedActivity reading = open(ReadRecommendedActivity.class);
		// Two books are listed. Each row's text gives the name and then the explanation on the
		// next line.
		listShown(reading, R.id.listview_read_recommended, 2);
		String text = screenText(reading);
		assertTrue(text, text.contains("法律伴我成长\n小学法治读本") && text.contains("青少年法律常识\n中学法治读本"));
		Activity web = open(ReadRecommendedWebActivity.class);
		assertEquals(server() + "mobile/lawEducation_supple_mobile.html", url(web, R.id.webView_read_recommended));
	}

	/** The law story list loads for a guest; its page can ask for login. */
	@Test
	public void lawStoryListAsksGuestToLogIn() {
		LawStoryActivity story = open(LawStoryActivity.class);
		// For guests this list puts an empty sessionToken before loginType, the reverse of the
		// order on detail pages.
		assertEquals(server() + "mobile/listLawStory_mobile.html?sessionToken=&loginType=2", url(story, R.id.webView_law_story));
		((LawStoryActivity.JSInterface) bridge(story, R.id.webView_law_story)).loginDialog();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		started(story, LoginActivity_Platform.class);
	}

	/** The law knowledge list loads with the token; its page can ask for login, and cancel stays. */
	@Test
	public void lawKnowledgeListLoads() throws Exception {
		login("13800000001", "abc123");
		LawKnowledgeActivity knowledge = open(LawKnowledgeActivity.class);
		assertEquals(server() + "mobile/listLawKnowledge_mobile.html?sessionToken=" + token() + "&loginType=2",
				url(knowledge, R.id.webView_law_knowledge));
		((LawKnowledgeActivity.JSInterface) bridge(knowledge, R.id.webView_law_knowledge)).loginDialog();
		// The page can raise the login prompt even for a logged-in user. Cancelling here keeps the
		// screen open.
		answerDialog("您尚未登录，是否去登录?", R.id.cancel);
		assertFalse(knowledge.isFinishing());
	}

	/** The law library list loads with the token. */
	@Test
	public void lawLibraryListLoads() throws Exception {
		// A second account is used. token() is read after this login, so the expected URL carries
		// that account's token.
		login("13800000002", "abc456");
		Activity library = open(LawLibraryActivity.class);
		assertEquals(server() + "mobile/listLawLibrary_mobile.html?sessionToken=" + token() + "&loginType=2",
				url(library, R.id.webView_law_library));
	}

	/** Online study, opened from home without a grade, lists the papers of all grades. */
	@Test
	public void onlineStudyListsAllGrades() {
		OnlineStudyActivity study = open(OnlineStudyActivity.class);
		// Opened with no grade, the screen lists all six papers across grades.
		ListView papers = listShown(study, R.id.listview_online_study, 6);
		String text = screenText(study);
		assertTrue(text, text.contains("一年级安全知识测试") && text.contains("二年级品德测试"));
		shadowOf(papers).performItemClick(5);
		// The last row, position 5, passes testPaperId 156 as an int. The default of 0 would fail
		// if the extra were missing.
		assertEquals(156, started(study, OnlineStudyEntranceActivity.class).getIntExtra("testPaperId", 0));
	}
}
