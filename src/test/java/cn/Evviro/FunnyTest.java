package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

import evviro.server.EvviroServer;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The funny tab (趣看), its lists, the web lists, films, comments, comics and picture books. */
public class FunnyTest extends EvviroTestCase {
	final String SERVER = GlobalData.getConfig().getServerURL();
	final String VIDEO = SERVER + "files/media.mp4";

	/** The four grids show their own lists; a cell opens its detail, 更多 opens the lists. */
	@Test
	public void funnyTabGridsOpenDetailsAndLists() throws Exception {
		FunnyActivity funny = open(FunnyActivity.class);
		GridView recommended = funny.findViewById(R.id.gridview_recommended);
		GridView films = funny.findViewById(R.id.gridview_movie);
		GridView comics = funny.findViewById(R.id.gridview_cartoon);
		GridView books = funny.findViewById(R.id.gridview_picture_book);
		waitUntil(() -> recommended.getCount() == 2 && films.getCount() == 3 && comics.getCount() == 2 && books.getCount() == 3);
		assertEquals("青春的选择\n父亲的信\n", screenText(recommended));
		assertEquals("青春的选择\n父亲的信\n红绿灯下\n", screenText(films));
		assertEquals("趣味法律问答\n网络安全漫画\n", screenText(comics));
		assertEquals("勇敢说不\n我的身体我做主\n过马路\n", screenText(books));

		tap(recommended, 1);
		assertStarted(funny, MovieDetailActivity.class, "movieId", "208");
		tap(films, 2);
		assertStarted(funny, MovieDetailActivity.class, "movieId", "209");
		tap(comics, 1);
		assertStarted(funny, CartoonDetailActivity.class, "cartoonId", "304");
		tap(books, 0);
		assertStarted(funny, PictureBookDetailActivity.class, "pictureBookId", "351");

		funny.findViewById(R.id.textView_more_recommend).performClick();
		assertStarted(funny, MovieNewListActivity.class, null, null);
		funny.findViewById(R.id.textView_more_movie).performClick();
		assertStarted(funny, MovieNewListActivity.class, null, null);
		funny.findViewById(R.id.textView_more_cartoon).performClick();
		assertStarted(funny, CartoonListActivity.class, null, null);
		funny.findViewById(R.id.textView_more_picture_book).performClick();
		assertStarted(funny, PictureBookListActivity.class, null, null);
	}

	/** 更多 films: the 微电影 tab pages ten at a time, then "没有更多了"; the other tab lists type 4. */
	@Test
	public void filmListPagesAndSwitchesTabs() throws Exception {
		MovieNewListActivity list = open(MovieNewListActivity.class);
		ListView rows = list.findViewById(R.id.listView_order);
		waitUntil(() -> rows.getCount() == 10);
		assertTrue(screenText(rows).startsWith("迷途知返\n一个少年走出迷途的故事\n2016-04-01\n校园风波\n"));
		scrollToEnd(rows);
		waitUntil(() -> rows.getCount() == 11);
		scrollToEnd(rows);
		assertTrue(screenText(rows).endsWith("普法短片8\n普法系列短片\n2016-03-18\n普法短片9\n普法系列短片\n2016-03-19\n"));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.linearLayout_server).performClick();
		waitUntil(() -> rows.getCount() == 3);
		assertEquals("青春的选择\n青春励志微电影\n2016-04-07\n父亲的信\n亲情与法律\n2016-04-08\n红绿灯下\n交通安全微电影\n2016-04-09\n",
				screenText(rows));
		tap(rows, 1);
		assertStarted(list, MovieDetailActivity.class, "movieId", "208");
	}

	/** 更多 comics: comic rows with their dates open the comic; the second tab lists the law cartoons. */
	@Test
	public void cartoonListShowsComicsAndLawVideos() throws Exception {
		CartoonListActivity list = open(CartoonListActivity.class);
		ListView rows = list.findViewById(R.id.listView_order);
		waitUntil(() -> rows.getCount() == 2);
		assertEquals("小明学法记\n法制漫画第一集\n2016-05-01\n校园里的规则\n法制漫画第二集\n2016-05-02\n", screenText(rows));
		scrollToEnd(rows);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		tap(rows, 1);
		assertStarted(list, CartoonDetailActivity.class, "cartoonId", "302");

		list.findViewById(R.id.linearLayout_server).performClick();
		waitUntil(() -> screenText(rows).startsWith("小法官动画"));
		assertEquals("小法官动画\n动画短片\n2016-04-05\n网络陷阱动画\n网络安全动画\n2016-04-06\n", screenText(rows));
	}

	/** 更多 picture books: rows with theme and author; a guest is asked to log in, a member opens the book. */
	@Test
	public void pictureBookListOpensBookAfterLogin() throws Exception {
		PictureBookListActivity guest = open(PictureBookListActivity.class);
		ListView guestRows = guest.findViewById(R.id.listView_order);
		waitUntil(() -> guestRows.getCount() == 3);
		assertTrue(screenText(guestRows).startsWith("勇敢说不\n主题：自我保护\n作者：绘本组\n我的身体我做主\n"));
		tap(guestRows, 0);
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		assertStarted(guest, LoginActivity_Platform.class, null, null);
		assertTrue(guest.isFinishing());

		login("13800000001", "abc123");
		PictureBookListActivity list = open(PictureBookListActivity.class);
		ListView rows = list.findViewById(R.id.listView_order);
		waitUntil(() -> rows.getCount() == 3);
		tap(rows, 1);
		assertStarted(list, PictureBookDetailActivity.class, "pictureBookId", "352");
	}

	/** 更多 games only tells that they are coming. */
	@Test
	public void moreGamesAreComingSoon() {
		FunnyActivity funny = open(FunnyActivity.class);
		funny.findViewById(R.id.textView_more_game).performClick();
		answerDialog("即将上线，敬请期待！", R.id.confirm);
		assertNull(shadowOf(funny).getNextStartedActivity());
	}

	/** The web film lists (home 微电影, MovieActivity, MoreRecommendActivity) load their pages; a film opens its detail. */
	@Test
	public void webFilmListsOpenFilms() throws Exception {
		login("13800000001", "abc123");
		String tok = "?sessionToken=" + new UserInfoManager().getSessionToken() + "&loginType=2";
		MainActivity home = open(MainActivity.class);
		home.findViewById(R.id.microfilm_btn).performClick();
		Activity list = openNext(home);
		assertEquals(SERVER + "mobile/listMovie_new.html" + tok, loaded(list, R.id.webView_movie));
		MovieNewActivity.JSInterface newBridge = bridge(list, R.id.webView_movie);
		newBridge.viewMovieDetail("207");
		assertStarted(list, MovieDetailActivity.class, "movieId", "207");

		list = open(MovieActivity.class);
		assertEquals(SERVER + "mobile/listMovie2.html" + tok, loaded(list, R.id.webView_movie));
		MovieActivity.JSInterface bridge = bridge(list, R.id.webView_movie);
		bridge.viewMovieDetail("201");
		assertStarted(list, MovieDetailActivity.class, "movieId", "201");

		list = open(MoreRecommendActivity.class);
		assertEquals(SERVER + "mobile/listMovieRecommend2.html" + tok, loaded(list, R.id.webView_more_recommend));
		MoreRecommendActivity.JSInterface moreBridge = bridge(list, R.id.webView_more_recommend);
		moreBridge.viewRecommendDetail("208");
		assertStarted(list, MovieDetailActivity.class, "movieId", "208");
	}

	/** Home 法制漫画 loads the web comic list; its links open a comic or a law cartoon video. */
	@Test
	public void webComicListOpensComicsAndVideos() throws Exception {
		MainActivity home = open(MainActivity.class);
		home.findViewById(R.id.lawComics_btn).performClick();
		Activity list = openNext(home);
		assertEquals(SERVER + "mobile/listCartoon2.html?sessionToken=&loginType=2", loaded(list, R.id.webView_cartoon));
		CartoonActivity.JSInterface bridge = bridge(list, R.id.webView_cartoon);
		bridge.viewCartoonDetail("301");
		assertStarted(list, CartoonDetailActivity.class, "cartoonId", "301");
		bridge.cartoonVideoDetail("205");
		assertStarted(list, MovieDetailActivity.class, "movieId", "205");
	}

	/** Home 在线绘本 loads the web picture-book list with the token; a book opens the reader. */
	@Test
	public void webPictureBookListOpensBooks() throws Exception {
		login("13800000001", "abc123");
		MainActivity home = open(MainActivity.class);
		home.findViewById(R.id.onlinePictureBooks_btn).performClick();
		Activity list = openNext(home);
		assertEquals(SERVER + "mobile/listPictureBook2.html?sessionToken=" + new UserInfoManager().getSessionToken() + "&loginType=2",
				loaded(list, R.id.webView_cartoon));
		PictureBookActivity.JSInterface bridge = bridge(list, R.id.webView_cartoon);
		bridge.viewPictureBookDetail("352");
		assertStarted(list, PictureBookDetailActivity.class, "pictureBookId", "352");
	}

	/** A paid film, logged in with coins: its details, then the buy prompt with the coins leads to the purchase. */
	@Test
	public void paidFilmOffersPurchaseWithCoins() throws Exception {
		EvviroServer.creditCoins("13800000001", 30);
		login("13800000001", "abc123");
		MovieDetailActivity film = openFilm("202");
		waitUntil(() -> screenText(film).contains("校园风波"));
		assertTrue(screenText(film).contains("校园风波\n导演：\n周导演\n主演：\n吴小\n出品方：\n青少年法治影视中心\n校园欺凌微电影\n"));
		film.findViewById(R.id.imgView_movie_play).performClick();
		answerDialog("此电影资源非免费，是否购买？\n您当前有30(微豆)可进行抵扣！", R.id.confirm);
		assertStarted(film, MoviePurchaseActivity.class, "movieId", "202");
		assertNull(videoPath(film));
	}

	/** A free film plays for a guest, a paid one asks the guest to log in, and plays once bought. */
	@Test
	public void filmPlaysWhenFreeOrBought() throws Exception {
		MovieDetailActivity free = openFilm("201");
		free.findViewById(R.id.imgView_movie_play).performClick();
		waitUntil(() -> VIDEO.equals(videoPath(free)));

		MovieDetailActivity paid = openFilm("202");
		paid.findViewById(R.id.imgView_movie_play).performClick();
		answerDialog("您尚未登录，是否去登录？", R.id.confirm);
		assertStarted(paid, LoginActivity_Platform.class, null, null);
		assertNull(videoPath(paid));

		login("13800000001", "abc123");
		String orderId = serverCall("AddOrder?goodsType=2&goodsId=202").getString("orderId");
		assertTrue(EvviroServer.markOrderPaid(orderId));
		MovieDetailActivity bought = openFilm("202");
		bought.findViewById(R.id.imgView_movie_play).performClick();
		waitUntil(() -> VIDEO.equals(videoPath(bought)));
	}

	/** The comments show on opening; a guest's 评论 opens the login screen; a member's comment is listed. */
	@Test
	public void commentIsPostedAndListed() throws Exception {
		MovieDetailActivity guest = openFilm("201");
		ListView guestComments = guest.findViewById(R.id.listview_comments);
		waitUntil(() -> screenText(guestComments).contains("很有教育意义"));
		guest.findViewById(R.id.textView_login_or_comment).performClick();
		assertStarted(guest, LoginActivity_Platform.class, null, null);

		login("13800000001", "abc123");
		MovieDetailActivity film = openFilm("201");
		ListView comments = film.findViewById(R.id.listview_comments);
		waitUntil(() -> comments.getCount() == 1);
		EditText text = film.findViewById(R.id.editText_comment);
		text.setText("好 电影 & 赞");
		film.findViewById(R.id.textView_login_or_comment).performClick();
		waitUntil(() -> comments.getCount() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", text.getText().toString());
		assertTrue(screenText(comments).startsWith("小明\n刚刚\n好 电影 & 赞\n0\n小红\n"));
	}

	/** A member likes and unlikes a comment (icon and count follow); a guest is asked to log in. */
	@Test
	public void commentLikeToggles() throws Exception {
		MovieDetailActivity guest = openFilm("201");
		ListView guestComments = guest.findViewById(R.id.listview_comments);
		waitUntil(() -> guestComments.getChildCount() == 1);
		guestComments.getChildAt(0).findViewById(R.id.imgView_like).performClick();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		assertStarted(guest, LoginActivity_Platform.class, null, null);

		login("13800000002", "abc456");
		MovieDetailActivity film = openFilm("201");
		ListView comments = film.findViewById(R.id.listview_comments);
		waitUntil(() -> comments.getChildCount() == 1);
		ImageView like = comments.getChildAt(0).findViewById(R.id.imgView_like);
		TextView count = comments.getChildAt(0).findViewById(R.id.textView_totalfavor);
		assertEquals(R.drawable.like_comment, shadowOf(like.getDrawable()).getCreatedFromResId());
		assertEquals("1", count.getText().toString());
		long start = System.currentTimeMillis();
		like.performClick();
		waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.liked_comment);
		assertTrue(System.currentTimeMillis() - start < 1500); // the main thread is not held for the refresh
		waitUntil(() -> count.getText().toString().equals("2"));
		like.performClick();
		waitUntil(() -> count.getText().toString().equals("1"));
		assertEquals(R.drawable.like_comment, shadowOf(like.getDrawable()).getCreatedFromResId());

		// Likes on two rows, the second tapped before the first reply is handled: each row is marked.
		((EditText) film.findViewById(R.id.editText_comment)).setText("赞");
		film.findViewById(R.id.textView_login_or_comment).performClick();
		waitUntil(() -> comments.getChildCount() == 2);
		comments.getChildAt(0).findViewById(R.id.imgView_like).performClick();
		Thread.sleep(500);
		comments.getChildAt(1).findViewById(R.id.imgView_like).performClick();
		Thread.sleep(500);
		waitUntil(() -> screenText(comments).matches("(?s).*\n赞\n1\n.*\n2\n"));
		for (int i = 0; i < 2; i++) {
			ImageView icon = comments.getChildAt(i).findViewById(R.id.imgView_like);
			assertEquals(R.drawable.liked_comment, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	/** A law cartoon video, from the cartoon list's second tab, plays like a film. */
	@Test
	public void lawCartoonVideoPlays() throws Exception {
		CartoonListActivity list = open(CartoonListActivity.class);
		ListView rows = list.findViewById(R.id.listView_order);
		waitUntil(() -> rows.getCount() == 2);
		list.findViewById(R.id.linearLayout_server).performClick();
		waitUntil(() -> screenText(rows).startsWith("小法官动画"));
		tap(rows, 0);
		MovieDetailActivity video = (MovieDetailActivity) openNext(list);
		waitUntil(() -> screenText(video).contains("小法官动画\n导演：\n冯导演\n"));
		video.findViewById(R.id.imgView_movie_play).performClick();
		waitUntil(() -> VIDEO.equals(videoPath(video)));
	}

	/** The comic page loads with its id and device; its buy link asks: confirm opens the purchase, cancel closes. */
	@Test
	public void comicPageOffersPurchase() throws Exception {
		setDeviceId();
		Activity comic = open(CartoonDetailActivity.class, new Intent(app, CartoonDetailActivity.class).putExtra("cartoonId", "302"));
		assertEquals(SERVER + "mobile/CartoonDetails_mobile.html?id=302&sessionToken=&deviceType=1&deviceId=860000000000001&loginType=2",
				loaded(comic, R.id.webView_cartoon_detail));
		CartoonDetailActivity.JSInterface bridge = bridge(comic, R.id.webView_cartoon_detail);
		bridge.cartoonPurchase("302");
		answerDialog("此漫画资源非免费，是否购买？", R.id.confirm);
		assertStarted(comic, CartoonPurchaseActivity.class, "cartoonId", "302");
		bridge.cartoonPurchase("302");
		answerDialog("此漫画资源非免费，是否购买？", R.id.cancel);
		assertTrue(comic.isFinishing());
	}

	/** The reader loads a book in its orientation, switches books from the page, and offers the purchase. */
	@Test
	public void pictureBookReaderSwitchesBooksAndOffersPurchase() throws Exception {
		login("13800000001", "abc123");
		String tok = "&sessionToken=" + new UserInfoManager().getSessionToken() + "&loginType=2";
		String book = SERVER + "mobile/pictureBook_detail2.html?id=";
		Activity reader = open(PictureBookDetailActivity.class, new Intent(app, PictureBookDetailActivity.class).putExtra("pictureBookId", "351"));
		waitUntil(() -> (book + "351" + tok).equals(loaded(reader, R.id.webView_cartoon_detail)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		PictureBookDetailActivity.JSInterface bridge = bridge(reader, R.id.webView_cartoon_detail);
		bridge.showPictureBook("352");
		waitUntil(() -> (book + "352" + tok).equals(loaded(reader, R.id.webView_cartoon_detail)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		bridge.pictureBookPurchase("352");
		answerDialog("此绘本资源非免费，是否购买？", R.id.confirm);
		assertStarted(reader, PictureBookPurchaseActivity.class, "pictureBookId", "352");
	}

	/** The page's login prompt leads to the login screen; its close link closes the reader. */
	@Test
	public void pictureBookReaderLoginPromptAndClose() throws Exception {
		Intent intent = new Intent(app, PictureBookDetailActivity.class).putExtra("pictureBookId", "353");
		Activity reader = open(PictureBookDetailActivity.class, intent);
		PictureBookDetailActivity.JSInterface bridge = bridge(reader, R.id.webView_cartoon_detail);
		bridge.loginDialog();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		assertStarted(reader, LoginActivity_Platform.class, null, null);
		assertTrue(reader.isFinishing());

		Activity other = open(PictureBookDetailActivity.class, intent);
		bridge = bridge(other, R.id.webView_cartoon_detail);
		bridge.closeDialog();
		assertTrue(other.isFinishing());
	}

	/** The web film page loads with the film, token and device; its buy link asks: confirm opens the purchase, cancel closes. */
	@Test
	public void webFilmPageOffersPurchase() throws Exception {
		setDeviceId();
		login("13800000001", "abc123");
		Activity film = open(MovieDetailWebActivity.class, new Intent(app, MovieDetailWebActivity.class).putExtra("movieId", "202"));
		assertEquals(SERVER + "mobile/video_mobile.html?id=202&sessionToken=" + new UserInfoManager().getSessionToken()
				+ "&deviceType=1&deviceId=860000000000001&loginType=2", loaded(film, R.id.webView_movie_detail));
		MovieDetailWebActivity.JSInterface bridge = bridge(film, R.id.webView_movie_detail);
		bridge.moviePurchase("202");
		answerDialog("此电影资源非免费，是否购买？", R.id.confirm);
		assertStarted(film, MoviePurchaseActivity.class, "movieId", "202");
		bridge.moviePurchase("202");
		answerDialog("此电影资源非免费，是否购买？", R.id.cancel);
		assertTrue(film.isFinishing());
	}

	private MovieDetailActivity openFilm(String movieId) {
		return open(MovieDetailActivity.class, new Intent(app, MovieDetailActivity.class).putExtra("movieId", movieId));
	}

	private static String videoPath(Activity film) {
		return ((io.vov.vitamio.widget.VideoView) film.findViewById(R.id.surface_view)).getVideoPath();
	}

	private static String loaded(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The page's JavaScript bridge "Android", as the page calls it. */
	@SuppressWarnings("unchecked")
	private static <T> T bridge(Activity activity, int webViewId) {
		return (T) shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
	}

	private void setDeviceId() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Taps the shown row or cell at this position. */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Shows the last row and lets the list come to rest there, as a scroll to the end does. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void assertStarted(Activity from, Class<? extends Activity> cls, String key, String value) {
		Intent intent = started(from, cls);
		if (key != null) {
			assertEquals(value, intent.getStringExtra(key));
		}
	}
}
