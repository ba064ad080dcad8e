package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import cn.Evviro.Data.LetsGoLawsListInfo;
import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.HorizontalListView;

import evviro.server.EvviroServer;

import io.vov.vitamio.widget.VideoView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The 律令师 section and the micro-lessons, with their video screens. */
public class HomeVideoTest extends EvviroTestCase {
	private static final String FREE_PART = "files/part.mp4";
	private static final String FULL = "files/media.mp4";

	private static String server() {
		return GlobalData.getConfig().getServerURL();
	}

	/** Lets every running request of the app end and its reply land (video screens ask again on resume). */
	private static void settle() throws InterruptedException {
		Thread.sleep(100);
		waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("cn.Evviro."))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T openVideo(Class<T> cls, String key, String id) throws InterruptedException {
		T activity = open(cls, new Intent(app, cls).putExtra(key, id));
		settle();
		return activity;
	}

	private static void play(Activity activity) {
		activity.findViewById(R.id.imgView_weike_play).performClick();
	}

	private static String playing(Activity activity) {
		return ((VideoView) activity.findViewById(R.id.surface_view)).getVideoPath();
	}

	private static Object bridge(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
	}

	private static String url(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The purchase screen opened for the item, showing its title (buying is area F's job). */
	private static void offersPurchase(Activity from, Class<? extends Activity> purchase, String id, String title) {
		Intent intent = started(from, purchase);
		assertEquals(id, intent.getStringExtra("movieId"));
		Activity form = open(purchase, intent);
		waitUntil(() -> screenText(form).contains(title));
	}

	/** The 律令师 hub shows the programmes and the four columns, and opens them. */
	@Test
	public void lawyerHubShowsProgrammesAndColumns() throws Exception {
		LetsGoLawsListActivity hub = open(LetsGoLawsListActivity.class);
		HorizontalListView carousel = hub.findViewById(R.id.horizontalListView);
		AdapterView<?> omg = hub.findViewById(R.id.listView_OMG);
		int[] grids = { R.id.listView_homeHasLawOfDad, R.id.listView_legalStoriesInLiterature, R.id.listView_OMG, R.id.listView_legalistTheory };
		waitUntil(() -> carousel.getChildCount() == 3
				&& Arrays.stream(grids).allMatch(id -> ((AdapterView<?>) hub.findViewById(id)).getCount() == 2));
		String text = screenText(hub);
		for (String title : new String[] { "律令师第一期：签约", "家有律爸：零花钱归谁", "文学中的法律故事：威尼斯商人", "OMG：法律冷知识", "法家说法：商鞅变法" }) {
			assertTrue(title, text.contains(title));
		}
		carousel.performItemClick(carousel.getChildAt(1), 1, 1);
		assertEquals("702", started(hub, LetsGoLawsVideoPlayDetailsActivity.class).getStringExtra("id"));
		omg.performItemClick(null, 1, 1);
		assertEquals("656", started(hub, ColumnVideoDetailsActivity.class).getStringExtra("id"));
		hub.findViewById(R.id.textView_legalistTheoryMore).performClick();
		Intent more = started(hub, LetsGoLawsListMoreActivity.class);
		assertEquals(4, more.getIntExtra("programmeType", 0));
		assertEquals("法家说法", more.getStringExtra("title"));
		hub.findViewById(R.id.textView_upload).performClick();
		answerDialog("您尚未登录，是否去登录？", R.id.confirm);
		started(hub, LoginActivity_Platform.class);
		login("13800000001", "abc123");
		hub.findViewById(R.id.textView_upload).performClick();
		started(hub, UploadVideoActivity.class);
	}

	/** A column's "more" list shows its videos with dates, ends with "没有更多了", and opens one. */
	@Test
	public void columnMoreListsVideos() {
		LetsGoLawsListMoreActivity more = open(LetsGoLawsListMoreActivity.class, new Intent(app, LetsGoLawsListMoreActivity.class)
				.putExtra("programmeType", 1).putExtra("title", "家有律爸"));
		ListView list = more.findViewById(R.id.listView_order);
		waitUntil(() -> list.getCount() == 2);
		assertTrue(screenText(more), screenText(more).contains("家有律爸\n家有律爸：零花钱归谁\n2016-08-01\n家有律爸：网购退货\n2016-08-02"));
		drag(list, 150, 50);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(1);
		assertEquals("652", started(more, ColumnVideoDetailsActivity.class).getStringExtra("id"));
	}

	/** A free column video plays; a paid one asks a guest to log in, and offers a user the purchase with coins. */
	@Test
	public void columnVideoPlaysFreeAndGatesPaid() throws Exception {
		ColumnVideoDetailsActivity video = openVideo(ColumnVideoDetailsActivity.class, "id", "651");
		assertTrue(screenText(video).contains("家有律爸：零花钱归谁"));
		play(video);
		assertEquals(server() + FULL, playing(video));
		AdapterView<?> picks = video.findViewById(R.id.gridView);
		assertEquals(4, picks.getCount());
		video.findViewById(R.id.textView_change).performClick();
		settle();
		String pick = ((LetsGoLawsListInfo) picks.getItemAtPosition(2)).getTitle();
		picks.performItemClick(null, 2, 2);
		ColumnVideoDetailsActivity shown = video;
		waitUntil(() -> ((TextView) shown.findViewById(R.id.textView_title)).getText().toString().equals(pick));

		video = openVideo(ColumnVideoDetailsActivity.class, "id", "652");
		play(video);
		answerDialog("您尚未登录，是否去登录？", R.id.confirm);
		started(video, LoginActivity_Platform.class);
		assertEquals(null, playing(video));

		login("13800000001", "abc123");
		EvviroServer.creditCoins("13800000001", 20);
		video = openVideo(ColumnVideoDetailsActivity.class, "id", "652");
		play(video);
		answerDialog("此电影资源非免费，是否购买？\n您当前有20(微豆)可进行抵扣！", R.id.confirm);
		offersPurchase(video, ProgrammeMovieDetailMoviePurchaseActivity.class, "652", "家有律爸：网购退货");
	}

	/** An LLS programme: free ones play in full; paid ones play the free part, or gate / offer the full one. */
	@Test
	public void llsProgrammePlaysFreePartOrFull() throws Exception {
		LetsGoLawsVideoPlayDetailsActivity video = openVideo(LetsGoLawsVideoPlayDetailsActivity.class, "id", "702");
		assertTrue(screenText(video).contains("律令师第二期：继承"));
		String choice = "您好，该视频分两部分，前半部分收费，后半部分免费，请点击查看";
		play(video);
		answerDialog(choice, R.id.cancel); // 完整版
		answerDialog("您尚未登录，是否去登录？", R.id.cancel);
		play(video);
		answerDialog(choice, R.id.confirm); // 免费版
		assertEquals(server() + FREE_PART, playing(video));

		login("13800000001", "abc123");
		EvviroServer.creditCoins("13800000001", 15);
		video = openVideo(LetsGoLawsVideoPlayDetailsActivity.class, "id", "702");
		play(video);
		answerDialog(choice, R.id.cancel);
		answerDialog("此电影资源非免费，是否购买？\n您当前有15(微豆)可进行抵扣！", R.id.confirm);
		offersPurchase(video, VideoPlayDetailsMoviePurchaseActivity.class, "702", "律令师第二期：继承");

		AdapterView<?> related = video.findViewById(R.id.gridView);
		assertEquals(3, related.getCount());
		related.performItemClick(null, 0, 0);
		TextView title = video.findViewById(R.id.textView_movie_title);
		waitUntil(() -> title.getText().toString().equals("律令师第一期：签约"));
		play(video);
		assertEquals(server() + FULL, playing(video));
	}

	/** The LLS web section loads with the token; its page opens uploads, purchases and the two players. */
	@Test
	public void llsWebSectionBridges() throws Exception {
		MobileDetailActivity event = open(MobileDetailActivity.class, new Intent(app, MobileDetailActivity.class)
				.putExtra("url", server() + "mobile/lls.html?loginType=2&sessionToken=").putExtra("title", "律令师"));
		((MobileDetailActivity.JSInterface) bridge(event, R.id.webView_special_event_activity)).LetsGoLawsOfDivisionList();
		LetsGoLawsOfDivisionActivity section = open(LetsGoLawsOfDivisionActivity.class, started(event, LetsGoLawsOfDivisionActivity.class));
		assertEquals(server() + "mobile/activity/letsGo_lls/index.html?sessionToken=&loginType=2", url(section, R.id.webView_letsGoLawsOfDivision));
		LetsGoLawsOfDivisionActivity.JSInterface page = (LetsGoLawsOfDivisionActivity.JSInterface) bridge(section, R.id.webView_letsGoLawsOfDivision);
		page.uploadVideo();
		answerDialog("您尚未登录，是否去登录？", R.id.cancel);
		page.showWindow("654");
		answerDialog("您尚未登录，是否去登录？", R.id.confirm);
		started(section, LoginActivity_Platform.class);

		login("13800000001", "abc123");
		page.showWindow("654");
		answerDialog("此电影资源非免费，是否购买？", R.id.confirm);
		offersPurchase(section, LetsGoLawsOfDivisionMoviePurchaseActivity.class, "654", "文学中的法律故事：威尼斯商人");
		page.uploadVideo();
		started(section, UploadVideoActivity.class);
		page.playVideo("702");
		assertEquals("702", started(section, VideoPlayDetailsActivity.class).getStringExtra("id"));
		page.columnVideo("651");
		assertEquals("651", started(section, ProgrammeMovieDetailActivity.class).getStringExtra("id"));
		section = open(LetsGoLawsOfDivisionActivity.class);
		assertEquals(server() + "mobile/activity/letsGo_lls/index.html?sessionToken=" + new UserInfoManager().getSessionToken()
				+ "&loginType=2", url(section, R.id.webView_letsGoLawsOfDivision));
	}

	/** An LLS video from the web section: free part, gate or purchase for the full one, and the list's picks. */
	@Test
	public void llsVideoPlaysAndSwitchesFromList() throws Exception {
		VideoPlayDetailsActivity video = openVideo(VideoPlayDetailsActivity.class, "id", "702");
		assertTrue(screenText(video).contains("律令师第二期：继承"));
		assertTrue(url(video, R.id.webView_videoPlayDetails).startsWith(server()
				+ "mobile/activity/letsGo_lls/video_lls_list.html?loginType=2&itemId=702&timeStamp="));
		String choice = "您好，该视频分两部分，前半部分收费，后半部分免费，请点击查看";
		play(video);
		answerDialog(choice, R.id.cancel);
		answerDialog("您尚未登录，是否去登录？", R.id.confirm);
		started(video, LoginActivity_Platform.class);
		login("13800000001", "abc123");
		play(video);
		answerDialog(choice, R.id.cancel);
		answerDialog("此电影资源非免费，是否购买？", R.id.confirm);
		offersPurchase(video, VideoPlayDetailsMoviePurchaseActivity.class, "702", "律令师第二期：继承");
		play(video);
		answerDialog(choice, R.id.confirm);
		assertEquals(server() + FREE_PART, playing(video));

		((VideoPlayDetailsActivity.JSInterface) bridge(video, R.id.webView_videoPlayDetails)).playVideo("701");
		waitUntil(() -> ((TextView) video.findViewById(R.id.textView_movie_title)).getText().toString().equals("律令师第一期：签约"));
		assertTrue(url(video, R.id.webView_videoPlayDetails).contains("&itemId=701&"));
		play(video);
		assertEquals(server() + FULL, playing(video));
	}

	/** A programme video from the web section: free plays; the page switches to a paid one, gated or offered. */
	@Test
	public void programmeVideoPlaysFreeAndGatesPaid() throws Exception {
		ProgrammeMovieDetailActivity video = openVideo(ProgrammeMovieDetailActivity.class, "id", "653");
		assertEquals(server() + "mobile/activity/letsGo_lls/video.html?loginType=2&itemId=653&programmeType=2",
				url(video, R.id.webView_letsGoLawsOfDivision));
		play(video);
		assertEquals(server() + FULL, playing(video));

		((ProgrammeMovieDetailActivity.JSInterface) bridge(video, R.id.webView_letsGoLawsOfDivision)).switchVideo("654");
		waitUntil(() -> url(video, R.id.webView_letsGoLawsOfDivision).contains("itemId=654"));
		assertEquals(null, playing(video));
		play(video);
		answerDialog("您尚未登录，是否去登录？", R.id.cancel);
		login("13800000001", "abc123");
		play(video);
		answerDialog("此电影资源非免费，是否购买？", R.id.confirm);
		offersPurchase(video, ProgrammeMovieDetailMoviePurchaseActivity.class, "654", "文学中的法律故事：威尼斯商人");
	}

	/** The older LLS player, reachable by intent: its page on the server, and the free (切割版) part. */
	@Test
	public void lawsOfDivisionPlaysCutVersion() throws Exception {
		LawsOfDivisionActivity video = open(LawsOfDivisionActivity.class, new Intent(app, LawsOfDivisionActivity.class).putExtra("id", "702"));
		assertEquals(server() + "mobile/activity/letsGo_lls/video_lls.html?loginType=2&sessionToken=&itemId=702&loginType=2",
				url(video, R.id.webView_lawOfDivision));
		((LawsOfDivisionActivity.JSInterface) bridge(video, R.id.webView_lawOfDivision)).showLawWindow("702");
		answerDialog("您好，该视频分两部分，前半部分免费，后半部分收费，请点击查看", R.id.cancel); // 切割版
		String js = url(video, R.id.webView_lawOfDivision);
		assertTrue(js, js.startsWith("javascript:videoPlay('http\\u003a\\u002f\\u002f127\\u002e0\\u002e0\\u002e1")
				&& js.endsWith("files\\u002fpart\\u002emp4')"));
	}

	/** The micro-lesson list (and its web variant) lists lessons, searches by title, and opens one. */
	@Test
	public void weikeListSearchesByTitle() throws Exception {
		WeikeListActivity weike = open(WeikeListActivity.class);
		ListView list = weike.findViewById(R.id.listView_order);
		waitUntil(() -> list.getCount() == 2);
		assertTrue(screenText(weike).contains("微课：什么是法律\n法律启蒙微课\n2016-04-03"));
		SearchView search = weike.findViewById(R.id.searchView);
		search.setQuery("合同", true);
		waitUntil(() -> list.getCount() == 1);
		assertTrue(screenText(weike).contains("微课：合同的订立"));
		shadowOf(list).performItemClick(0);
		assertEquals("204", started(weike, WeikeDetailActivity.class).getStringExtra("movieId"));
		search.setQuery("动画", true);
		waitUntil(() -> list.getCount() == 0);

		login("13800000002", "abc456");
		WeikeActivity web = open(WeikeActivity.class);
		assertEquals(server() + "mobile/listWeike.html?sessionToken=" + new UserInfoManager().getSessionToken() + "&loginType=2",
				url(web, R.id.webView_weike));
		((WeikeActivity.JSInterface) bridge(web, R.id.webView_weike)).viewMovieDetail("203");
		assertEquals("203", started(web, WeikeDetailActivity.class).getStringExtra("movieId"));
	}

	/** A lesson plays when the server grants the right; otherwise the purchase is offered and cancel closes. */
	@Test
	public void weikeDetailPlaysOrOffersPurchase() throws Exception {
		WeikeDetailActivity lesson = openVideo(WeikeDetailActivity.class, "movieId", "203");
		assertTrue(screenText(lesson).contains("微课：什么是法律"));
		play(lesson);
		waitUntil(() -> playing(lesson) != null);
		assertEquals(server() + FULL, playing(lesson));

		login("13800000001", "abc123");
		WeikeDetailActivity paid = openVideo(WeikeDetailActivity.class, "movieId", "204");
		play(paid);
		answerDialog("此电影资源非免费，是否购买？", R.id.confirm);
		offersPurchase(paid, MoviePurchaseActivity.class, "204", "微课：合同的订立");
		play(paid);
		answerDialog("此电影资源非免费，是否购买？", R.id.cancel);
		assertTrue(paid.isFinishing());
	}
}
