/*
 * Tests the logged-in mine tab and the screens it leads to: collections, settings, about, video
 * upload, my uploads and the exchange code. Screens are reached by clicking rows or calling their
 * "Android" JavaScript bridges directly. Robolectric shadows are then checked for the started
 * intents, loaded URLs and toasts. EvviroServer seeds coins, auth codes and uploads, and reads
 * back what each action stored. The static helpers here, and PHONE, are reused by MineOrderTest.
 */
package cn.Evviro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import evviro.server.EvviroServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (我的), logged in: its header and rows, collections, settings, about, uploads, exchange code. */
public class MineTest extends EvviroTestCase {
	/**
	 * The main test account. Tests that need an empty list log in to a second account instead.
	 */
	static final String PHONE = "13800000001";

	/** Fails unless the activity started the given screen last, with the extra key set to the value. */
	static Intent assertStarted(Activity from, Class<?> screen, String key, String value) {
		// Robolectric removes the intent it returns, so repeated calls walk through the started
		// intents in order. If nothing was started, next is null and the following line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Passing a null key checks only the target screen and skips the extra.
		if (key != null) {
			assertEquals(value, next.getStringExtra(key));
		}
		return next;
	}

	static void waitForToast(String text) {
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing before any toast appears.
		waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static String pageUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	static String token() {
		// Reads the session token the app saved at login, so the expected URLs use the same token
		// the pages loaded.
		return new UserInfoManager().getSessionToken();
	}

	@Test
	public void mineTabShowsTheAccountAndOpensItsRows() throws Exception {
		login(PHONE, "abc123");
		EvviroServer.creditCoins(PHONE, 25);
		final MyPageActivity mine = open(MyPageActivity.class);
		final ImageView dot = mine.findViewById(R.id.imgView_messages);
		// Waits for three signs that the account data has arrived: the 25 credited coins, the
		// level text, and the message dot switched to its "yes" drawable.
		waitUntil(() -> screenText(mine).contains("25\n") && screenText(mine).contains("学者")
				&& shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.mypage_messages_yes);
		assertTrue(screenText(mine).contains(PHONE));

		// rows and screens are parallel arrays and must stay in the same order. Each click
		// consumes exactly one started intent.
		int[] rows = { R.id.textView_recharge, R.id.LinearLayout_my_messages, R.id.LinearLayout_personal_information,
				R.id.LinearLayout_my_order, R.id.LinearLayout_my_upload, R.id.LinearLayout_my_collections,
				R.id.LinearLayout_exchange_code, R.id.LinearLayout_more_settings };
		Class<?>[] screens = { RechargeActivity.class, MessageActivity.class, EditInformationActivity.class,
				MyOrderActivity.class, MyUploadActivity.class, MyCollectionsActivity.class, ExchangeCodeActivity.class,
				MoreSettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertStarted(mine, screens[i], null, null);
		}
	}

	@Test
	public void collectionsPageOrEmptyViewAndItsLinks() throws Exception {
		// This second account has no collections, so the empty view shows and no page URL is
		// loaded.
		login("13800000002", "abc456");
		final MyCollectionsActivity none = open(MyCollectionsActivity.class);
		waitUntil(() -> none.findViewById(R.id.LinearLayout_noListView).getVisibility() == View.VISIBLE);
		assertNull(pageUrl(none, R.id.webView_my_collections));

		login(PHONE, "abc123");
		final MyCollectionsActivity list = open(MyCollectionsActivity.class);
		final WebView page = list.findViewById(R.id.webView_my_collections);
		// The bridge is registered only after the list is known to be non-empty, so the test waits
		// for it before using it.
		waitUntil(() -> shadowOf(page).getJavascriptInterface("Android") != null);
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/collectionList_mobile.html?sessionToken=" + token()
				+ "&loginType=2", shadowOf(page).getLastLoadedUrl());
		MyCollectionsActivity.JSInterface js = (MyCollectionsActivity.JSInterface) shadowOf(page).getJavascriptInterface("Android");
		js.viewCourseware(102);
		// Courseware is passed as an int extra named "id", not a string like the other item types.
		assertEquals(102, assertStarted(list, CoursewareResourcesDetailActivity.class, null, null).getIntExtra("id", 0));
		js.viewMovie("201");
		assertStarted(list, MovieDetailActivity.class, "movieId", "201");
		js.viewCartoon("301");
		assertStarted(list, CartoonDetailActivity.class, "cartoonId", "301");
		js.viewNews("501");
		assertStarted(list, YouthNewsDetailActivity.class, "newsId", "501");
		js.viewLawKnowledge("21");
		assertStarted(list, LawKnowledgeDetailActivity.class, "lawKnowledgeId", "21");
		js.viewLawStory("11");
		assertStarted(list, LawStoryDetailActivity.class, "lawStoryId", "11");
		js.viewPictureBook("401");
		assertStarted(list, PictureBookDetailActivity.class, "pictureBookId", "401");
		// Old and new picture books both open the same detail screen.
		js.viewNewPictureBook("402");
		assertStarted(list, PictureBookDetailActivity.class, "pictureBookId", "402");
		// isEmpty restarts MyCollectionsActivity and finishes the current one, as both assertions
		// check.
		js.isEmpty();
		assertStarted(list, MyCollectionsActivity.class, null, null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void settingsOpenTheirRowsAndTheSwitchDoesNothing() throws Exception {
		login(PHONE, "abc123");
		MyPageActivity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.LinearLayout_more_settings).performClick();
		Activity settings = openNext(mine);
		int[] rows = { R.id.LinearLayout_changePwd, R.id.LinearLayout_changePhone, R.id.LinearLayout_opinion_feedback,
				R.id.LinearLayout_aboutBZY };
		Class<?>[] screens = { ChangePasswordActivity.class, ChangePhoneActivity.class, OpinionFeedbackActivity.class,
				AboutYouthActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertStarted(settings, screens[i], null, null);
		}
		// The notification switch starts nothing, shows no toast and does not close the screen.
		settings.findViewById(R.id.slipBtn_notification).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndTheIntroductionPage() throws Exception {
		AboutYouthActivity about = open(AboutYouthActivity.class);
		// The version label must match the versionName from the package manager.
		assertEquals(app.getPackageManager().getPackageInfo("cn.Evviro", 0).versionName,
				((TextView) about.findViewById(R.id.textView_version)).getText().toString());
		about.findViewById(R.id.LinearLayout_introduce).performClick();
		Activity intro = openNext(about);
		assertEquals(GlobalData.getConfig().getServerURL() + "company.html", pageUrl(intro, R.id.webView_vzy_introduce));
	}

	@Test
	public void aboutOpensTheUserProtocol() throws Exception {
		AboutYouthActivity about = open(AboutYouthActivity.class);
		about.findViewById(R.id.textView_protocol).performClick();
		Activity protocol = openNext(about);
		assertEquals(GlobalData.getConfig().getServerURL() + "protocol.html", pageUrl(protocol, R.id.webView_protocol_content));
	}

	@Test
	public void hotlineIsCalledAfterConfirming() throws Exception {
		AboutYouthActivity about = open(AboutYouthActivity.class);
		about.findViewById(R.id.textView_VZY_phone).performClick();
		// The confirm dialog shows the hotline number. Confirming starts an ACTION_CALL with that
		// number as a tel: URI.
		answerDialog("400-000-0000", R.id.confirm);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	@Test
	public void shareSendsTheIntroductionPageToWeChat() throws Exception {
		AboutYouthActivity about = open(AboutYouthActivity.class);
		// The list is fetched before the clicks and read after them, so it must fill as requests
		// are sent.
		List<SendMessageToWX.Req> sent = weChatRequests(about);
		int[] targets = { R.id.imgView_wechat, R.id.imgView_friendcircle };
		for (int target : targets) {
			about.findViewById(R.id.imgBtn_share).performClick();
			assertTrue(screenText(about.shareWindow.getContentView()).contains("微信好友"));
			about.shareWindow.getContentView().findViewById(target).performClick();
			// Picking a target closes the share window, so every pass reopens it with the share
			// button.
			assertFalse(about.shareWindow.isShowing());
		}
		assertEquals(2, sent.size());
		// The first click goes to a chat (session) and the second to the timeline. Both carry the
		// introduction page URL.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		assertEquals("Evviro", sent.get(1).message.title);
		assertEquals(GlobalData.getConfig().getServerURL() + "company.html", ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);
	}

	@Test
	public void uploadAVideoAndPublishIt() throws Exception {
		login(PHONE, "abc123");
		UploadVideoActivity upload = open(UploadVideoActivity.class);
		// Unticking the agreement blocks the picker; ticking it again allows it.
		upload.findViewById(R.id.radiobutton_AgreedTo).performClick();
		upload.findViewById(R.id.imageView_video).performClick();
		assertEquals("请先同意上传协议！", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.radiobutton_AgreedTo).performClick();
		upload.findViewById(R.id.imageView_video).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("video/*", pick.intent.getType());

		// Any bytes will do, since the check is only that the server stores exactly what was
		// picked.
		File video = File.createTempFile("clip", ".mp4");
		byte[] bytes = "not really a video".getBytes("UTF-8");
		Files.write(video.toPath(), bytes);
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		waitForToast("上传视频成功");
		// The upload is fetched back from the server's document URL, using the file name the
		// screen recorded in strVideoName.
		try (InputStream in = new URL(GlobalData.getConfig().getServerDocumentURL() + "upload/" + upload.strVideoName).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		upload.findViewById(R.id.linearLayout_submit).performClick();
		// Submitting without a title only shows a toast. Nothing is published until a title is
		// set.
		assertEquals("请填写视频标题！", ShadowToast.getTextOfLatestToast());
		((EditText) upload.findViewById(R.id.editText_videoTitle)).setText("我的普法视频");
		upload.findViewById(R.id.linearLayout_submit).performClick();
		waitForToast("发表成功");
		assertStarted(upload, MyUploadActivity.class, null, null);
		// The server's list of published titles for the account must hold exactly the one video.
		assertEquals("[我的普法视频]", EvviroServer.uploadedVideos(PHONE).toString());
	}

	@Test
	public void uploadAgreementPageClosesThroughItsBridge() throws Exception {
		UploadVideoActivity upload = open(UploadVideoActivity.class);
		upload.findViewById(R.id.textView_agreement).performClick();
		UploadServiceAgreementActivity agreement = (UploadServiceAgreementActivity) openNext(upload);
		WebView page = agreement.findViewById(R.id.webView_agreement);
		assertTrue(shadowOf(page).getLastLoadedUrl().matches(
				GlobalData.getConfig().getServerURL().replace(".", "\\.") + "contract\\.html\\?timeStamp=\\d\\d:\\d\\d:\\d\\d&loginType=2"));
		((UploadServiceAgreementActivity.JSInterface) shadowOf(page).getJavascriptInterface("Android")).back();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void myUploadsPageAndItsBackBridge() throws Exception {
		login(PHONE, "abc123");
		MyPageActivity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.LinearLayout_my_upload).performClick();
		MyUploadActivity uploads = (MyUploadActivity) openNext(mine);
		WebView page = uploads.findViewById(R.id.webView_myUpload);
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/myVideo.html?sessionToken=" + token() + "&loginType=2",
				shadowOf(page).getLastLoadedUrl());
		((MyUploadActivity.JSInterface) shadowOf(page).getJavascriptInterface("Android")).back();
		assertTrue(uploads.isFinishing());
	}

	@Test
	public void exchangeCodeRefusesAWrongCodeAndRedeemsAValidOne() throws Exception {
		login(PHONE, "abc123");
		MyPageActivity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.LinearLayout_exchange_code).performClick();
		Activity exchange = openNext(mine);
		EditText code = exchange.findViewById(R.id.editText_exchange_code);
		code.setText("WRONG 0000");
		exchange.findViewById(R.id.textView_submit).performClick();
		// The malformed code is refused with a toast. A code from createAuthCode is then accepted,
		// and the server records the account that redeemed it.
		waitForToast("兑换码无效或已被使用");
		String valid = EvviroServer.createAuthCode();
		code.setText(valid);
		exchange.findViewById(R.id.textView_submit).performClick();
		answerDialog("兑换成功，您的超级会员有效期为7天", R.id.confirm);
		assertEquals(PHONE, EvviroServer.authCodeUser(valid));
	}
}
