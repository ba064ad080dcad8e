/*
 * Exercises buying against the fake server. Each purchase screen shows its item, price, coin
 * balance and amount to pay. Submitting creates an order and either pays it from coins or hands
 * its id to a choose-pay screen. The choose-pay screens route to coins, WeChat or the bank page,
 * and the WeChat callback and the success and failure pages end the flow. Helpers build intents,
 * wait for screens to load, create orders directly and read the order-detail screen, so a test can
 * check order state as a user would see it. Logged in, orders use AddOrder and
 * ChoosePayMethodIsLoginActivity; a guest orders by device id and uses ChoosePayMethodActivity.
 */
package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.wxapi.WXPayEntryActivity;
import cn.com.dorreto.sys.SysClientJsImpl;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import evviro.server.EvviroServer;

import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The purchase screens, the choose-pay screens, WeChat and bank pay, the result pages. */
public class PaymentTest extends EvviroTestCase {

	/**
	 * Every purchase and detail screen here takes its item id as a String extra.
	 */
	private Intent with(Class<?> cls, String key, String value) {
		return new Intent(app, cls).putExtra(key, value);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens a purchase screen and waits until the item (and, logged in, the balance) is shown. */
	private static Activity purchase(Intent intent) throws Exception {
		// Resolves the activity class from the intent's component name, so one helper serves every
		// purchase screen.
		Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		TextView coins = screen.findViewById(R.id.textView_vzcoin_left);
		// Quantity "1" marks the item as loaded. The coin-balance view is waited on only while it
		// is shown, so a guest screen, where it is hidden, passes on quantity alone.
		waitUntil(() -> text(screen, R.id.textView_order_quantity).equals("1") && (!coins.isShown() || coins.length() > 0));
		return screen;
	}

	/** Taps 提交订单; returns the choose-pay screen started with the new order's id. */
	private static Intent submit(Activity screen, Class<?> next) {
		// A successful submit finishes the purchase screen, so the wait comes before the started
		// intent is read.
		screen.findViewById(R.id.textView_submit_ensure).performClick();
		waitUntil(screen::isFinishing);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// A non-empty order id shows that the server created the order.
		assertFalse(intent.getStringExtra("orderId").isEmpty());
		return intent;
	}

	/** What 我的订单 shows for the order (MyOrderDetailActivity as the order page opens it). */
	private String orderDetail(String orderId) {
		Activity detail = open(MyOrderDetailActivity.class, with(MyOrderDetailActivity.class, "orderId", orderId).putExtra("paymentState", 1));
		// The wait ends once the payment-state field has text, meaning the order has been fetched.
		waitUntil(() -> text(detail, R.id.textView_order_detail_payment_state).length() > 0);
		return screenText(detail);
	}

	/** An order made as a purchase screen makes it: AddOrder when logged in, else AddOrderByDeviceId. */
	private String order(String goodsType, String goodsId) throws Exception {
		// An empty session token means no one is logged in; the device id then identifies the
		// guest, with deviceType=1.
		String token = new UserInfoManager().getSessionToken();
		String deviceId = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// Both prefixes take the same tail: for example goods type 2 and id 202 give
		// &tradeAmount=1&goodsType=2&goodsId=202.
		return serverCall((token.isEmpty() ? "AddOrderByDeviceId?deviceType=1&deviceId=" + deviceId : "AddOrder?")
				+ "&tradeAmount=1&goodsType=" + goodsType + "&goodsId=" + goodsId).getString("orderId");
	}

	private static void pay(Activity choose, int method) {
		// The method row is picked before the confirm tap that acts on it.
		choose.findViewById(method).performClick();
		choose.findViewById(R.id.textView_pay_ensure).performClick();
	}

	// Coins that cover the discounted price (6 × 0.7, 42 coins) pay the order, and the film then plays
	@Test
	public void movieBoughtWithCoinsPlays() throws Exception {
		login("13800000001", "abc123");
		// 42 coins exactly cover 6 × 0.7 = 4.20, so one coin is worth 0.10 here and the amount to
		// pay falls to 0.00.
		EvviroServer.creditCoins("13800000001", 42);
		Activity screen = purchase(with(MoviePurchaseActivity.class, "movieId", "206"));
		assertTrue(screenText(screen), screenText(screen).contains("网络陷阱动画\n单价：\n4.20\n") && screenText(screen).contains("微豆抵扣：\n42\n实付：\n0.00\n"));
		screen.findViewById(R.id.textView_submit_ensure).performClick();
		waitUntil(screen::isFinishing);
		// Paid in full by coins, the screen finishes with a toast and starts no choose-pay screen.
		assertEquals("微豆抵扣成功！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		MovieDetailActivity detail = open(MovieDetailActivity.class, with(MovieDetailActivity.class, "movieId", "206"));
		// Once the film is bought, pressing play gives the video view a path ending in the media
		// file.
		detail.findViewById(R.id.imgView_movie_play).performClick();
		VideoView video = detail.findViewById(R.id.surface_view);
		waitUntil(() -> video.getVideoPath() != null);
		assertTrue(video.getVideoPath().endsWith("files/media.mp4"));
	}

	// Logged in without coins: the order goes to the choose-pay screen unpaid
	@Test
	public void cartoonOrderedWithoutCoins() throws Exception {
		login("13800000001", "abc123");
		Activity screen = purchase(with(CartoonPurchaseActivity.class, "cartoonId", "304"));
		assertTrue(screenText(screen), screenText(screen).contains("网络安全漫画\n单价：\n2.40\n数量：\n1\n购买时间：\n"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n账号：\n13800000001\n微豆余额：\n0\n微豆抵扣：\n0\n实付：\n2.40\n"));
		// Without coins the deduction is 0 and the full 2.40 stays due, so the order goes unpaid
		// to the logged-in choose-pay screen.
		Intent next = submit(screen, ChoosePayMethodIsLoginActivity.class);
		String detail = orderDetail(next.getStringExtra("orderId"));
		assertTrue(detail, detail.contains("网络安全漫画") && detail.contains("未支付\n") && detail.contains("需付：\n2.40\n"));
	}

	// Coins that do not cover the price are deducted; the rest is left to pay
	@Test
	public void coursewareCoinsShortLeaveTheRestToPay() throws Exception {
		login("13800000001", "abc123");
		EvviroServer.creditCoins("13800000001", 15);
		// The courseware object is passed whole as an extra, not as an id.
		CoursewareResources courseware = new CoursewareResources();	// as CoursewareResourcesDetailActivity has it
		courseware.setId(102);
		courseware.setCourswareName("保护自己的身体");
		courseware.setPrice(5.0);
		courseware.setDiscount(0.8);
		Activity screen = purchase(new Intent(app, CoursewarePurchaseActivity.class).putExtra("courseware", courseware));
		// 5.0 × 0.8 = 4.00; all 15 coins are deducted, worth 1.50 at 0.10 each, which leaves 2.50
		// to pay.
		assertEquals("15/15/2.50", text(screen, R.id.textView_vzcoin_left) + "/" + text(screen, R.id.textView_vzcoin_deduct) + "/"
				+ text(screen, R.id.textView_actual_payment));
		Intent next = submit(screen, ChoosePayMethodIsLoginActivity.class);
		String detail = orderDetail(next.getStringExtra("orderId"));
		// A partly paid order shows as not fully paid, with the remaining 2.50 due.
		assertTrue(detail, detail.contains("未支付完成") && detail.contains("需付：\n2.50\n"));
	}

	// A guest orders by device
	@Test
	public void pictureBookOrderedAsGuest() throws Exception {
		Activity screen = purchase(with(PictureBookPurchaseActivity.class, "pictureBookId", "352"));
		assertEquals("我的身体我做主/3.00", text(screen, R.id.textView_picture_book_name) + "/" + text(screen, R.id.textView_actual_payment));
		// A guest screen has no account row.
		assertFalse(screenText(screen).contains("账号"));
		// A guest submit leads to the guest choose-pay screen.
		submit(screen, ChoosePayMethodActivity.class);
	}

	// The amount to pay is the discounted price
	@Test
	public void platformVideoOrderedAsGuest() throws Exception {
		Activity screen = purchase(with(ProgrammeMovieDetailMoviePurchaseActivity.class, "movieId", "654"));
		// The unit price and the amount to pay are both 1.50 for this item.
		assertEquals("文学中的法律故事：威尼斯商人/1.50/1.50", text(screen, R.id.textView_video_name) + "/"
				+ text(screen, R.id.textView_unit_price) + "/" + text(screen, R.id.textView_actual_payment));
		submit(screen, ChoosePayMethodActivity.class);
	}

	@Test
	public void letsGoLawsFilmOrderedAsGuest() throws Exception {
		Activity screen = purchase(with(LetsGoLawsOfDivisionMoviePurchaseActivity.class, "movieId", "656"));
		assertEquals("OMG：法律冷知识/1.60", text(screen, R.id.textView_video_name) + "/" + text(screen, R.id.textView_actual_payment));
		submit(screen, ChoosePayMethodActivity.class);
	}

	@Test
	public void llsProgrammeOrderedAsGuest() throws Exception {
		Activity screen = purchase(with(VideoPlayDetailsMoviePurchaseActivity.class, "movieId", "702"));
		assertEquals("律令师第二期：继承/2.00", text(screen, R.id.textView_video_name) + "/" + text(screen, R.id.textView_actual_payment));
		submit(screen, ChoosePayMethodActivity.class);
	}

	// Failure replies: an item the server does not know
	@Test
	public void unknownItemIsNotOrdered() throws Exception {
		Activity screen = open(MoviePurchaseActivity.class, with(MoviePurchaseActivity.class, "movieId", "999"));
		// An unknown id shows a load-failure toast; submitting then fails and the screen stays
		// open.
		waitUntil(() -> "未获取到电影信息！".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.textView_submit_ensure).performClick();
		waitUntil(() -> "提交订单失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	// 微豆 on the logged-in choose-pay screen pays only when the balance covers the order
	@Test
	public void loggedInOrderPaidWithCoins() throws Exception {
		login("13800000001", "abc123");
		// 8 coins do not cover the order, so the first attempt only toasts; after 22 more are
		// credited, the same screen pays.
		EvviroServer.creditCoins("13800000001", 8);
		String orderId = order("2", "202");
		ChoosePayMethodIsLoginActivity choose = open(ChoosePayMethodIsLoginActivity.class, with(ChoosePayMethodIsLoginActivity.class, "orderId", orderId));
		pay(choose, R.id.linearLayout_pay_vzcoin);
		waitUntil(() -> "微豆不足！".equals(ShadowToast.getTextOfLatestToast()));
		EvviroServer.creditCoins("13800000001", 22);
		pay(choose, R.id.linearLayout_pay_vzcoin);
		waitUntil(choose::isFinishing);
		assertEquals("微豆抵扣成功！", ShadowToast.getTextOfLatestToast());
		// The order detail then reports the order as paid.
		assertTrue(orderDetail(orderId).contains("已支付"));
	}

	// The guest choose-pay screen hands the order id on to WeChat pay
	@Test
	public void guestChoosePayHandsOrderIdToWeChatPay() throws Exception {
		ChoosePayMethodActivity choose = open(ChoosePayMethodActivity.class, with(ChoosePayMethodActivity.class, "orderId", order("2", "202")));
		// A guest has no coin balance, so the coin option is hidden.
		assertFalse(choose.findViewById(R.id.linearLayout_pay_vzcoin).isShown());
		pay(choose, R.id.linearLayout_pay_wechat);
		PayActivity wechat = (PayActivity) openNext(choose);
		// GetWeiXinPayInfo answers only for the stored order; then the SDK is asked to pay
		waitUntil(() -> "正在打开微信……".equals(ShadowToast.getTextOfLatestToast()));
		wechat.findViewById(R.id.check_pay_btn).performClick();
		assertEquals("false", ShadowToast.getTextOfLatestToast());	// no WeChat app here

		choose.findViewById(R.id.LinearLayout_rules).performClick();
		Intent rules = shadowOf(choose).getNextStartedActivity();
		assertEquals(RechargeRulesActivity.class.getName(), rules.getComponent().getClassName());
		// Result code 3 with result=recharge, as the rules page returns after a login, makes the
		// choose-pay screen start recharging.
		shadowOf(choose).receiveResult(rules, 3, new Intent().putExtra("result", "recharge"));	// logged in there to recharge
		assertEquals(RechargeActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}

	// Failure replies: an order that is already paid
	@Test
	public void paidOrderIsRefusedByWeChatAndBank() throws Exception {
		String orderId = order("3", "304");
		ChoosePayMethodActivity choose = open(ChoosePayMethodActivity.class, with(ChoosePayMethodActivity.class, "orderId", orderId));
		// Marked paid after the screen opened, the order is then refused by both the WeChat
		// request and the bank request.
		EvviroServer.markOrderPaid(orderId);
		pay(choose, R.id.linearLayout_pay_wechat);
		openNext(choose);
		waitUntil(() -> "获取订单信息失败！".equals(ShadowToast.getTextOfLatestToast()));
		pay(choose, R.id.linearLayout_pay_unionpay);
		waitUntil(() -> "获取支付信息失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal starts another screen.
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	// The callback the WeChat SDK delivers
	@Test
	public void weChatCallbackOpensSuccessOrFailurePage() throws Exception {
		String orderId = order("2", "202");
		app.setOrderId(orderId);	// as the choose-pay screen stored it
		EvviroServer.markOrderPaid(orderId);	// WeChat took the payment
		WXPayEntryActivity entry = open(WXPayEntryActivity.class);
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		// ERR_OK opens the success page; the entry finishes only after the server confirms, and
		// shows no toast.
		entry.onResp(resp);
		assertEquals(PaySuccessActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		waitUntil(entry::isFinishing);	// once CheckWeiXinPayAPPIsFinished answered
		assertNull(ShadowToast.getTextOfLatestToast());

		entry = open(WXPayEntryActivity.class);
		// A cancelled payment opens the failure page and finishes at once.
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(resp);
		assertEquals(PayFailureActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}

	// The bank page and its secure keypad, called as the page calls them
	@Test
	public void bankPageKeypadAndClose() throws Exception {
		login("13800000001", "abc123");
		ChoosePayMethodIsLoginActivity choose = open(ChoosePayMethodIsLoginActivity.class, with(ChoosePayMethodIsLoginActivity.class, "orderId", order("2", "202")));
		pay(choose, R.id.linearLayout_pay_unionpay);
		// The bank screen starts only after the server returns the encoded pay message, so the
		// test waits for it.
		waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
		UnionPayActivity bank = (UnionPayActivity) openNext(choose);
		WebView page = bank.findViewById(R.id.webView_content);
		String message = bank.getIntent().getStringExtra("encodeMessage");
		assertFalse(message.isEmpty());
		// The page URL is the configured server plus the bank page, with the encoded message
		// passed on unchanged.
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/CMBC_pay_mobile.html?encodeMessage=" + message, shadowOf(page).getLastLoadedUrl());

		SysClientJsImpl keypad = (SysClientJsImpl) shadowOf(page).getJavascriptInterface("SysClientJs");
		// These keypad settings are shared by all three calls: exactly six digits, a message for a
		// bad entry and one for an empty entry, and pwdBack as the callback. Each call adds its
		// own id and matchId.
		String json = "{\"randomNumber\":\"8372\",\"min\":\"6\",\"max\":\"6\",\"errorMsg\":\"密码格式不正确\",\"nullMsg\":\"请输入密码\","
				+ "\"state\":\"\",\"signature\":\"\",\"callback\":\"pwdBack\",";
		keypad.showAddDialog(json + "\"id\":\"pwd\",\"matchId\":\"\"}");
		type("123456");
		// The reply is one pipe-separated string passed to the named callback.
		assertEquals("javascript:pwdBack('123456|hello|6|1|')", shadowOf(page).getLastLoadedUrl());
		keypad.initNumberKeyboard(json + "\"id\":\"pwd2\",\"matchId\":\"pwd\"}");
		type("123456");
		// With matchId naming the earlier pwd field and the same digits typed, the last field
		// becomes Y.
		assertEquals("javascript:pwdBack('123456|hello|6|1|Y')", shadowOf(page).getLastLoadedUrl());
		keypad.showAddDigitDialog(json + "\"id\":\"pin\",\"matchId\":\"\"}");
		// An empty entry shows the empty-entry message and returns every field empty.
		type("");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:pwdBack('||||')", shadowOf(page).getLastLoadedUrl());

		((UnionPayActivity.JSInterface) shadowOf(page).getJavascriptInterface("Android")).closeActivity();
		assertTrue(bank.isFinishing());
	}

	/** Types into the keypad the page just opened and taps 确定. */
	private void type(String digits) {
		// The keypad opens as a popup window, which must be showing before anything is typed.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		View keypad = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) keypad.findViewById(R.id.editTextpassword)).setText(digits);
		keypad.findViewById(R.id.queding).performClick();
	}

	@Test
	public void successPageCountsDownAndCloses() throws Exception {
		PaySuccessActivity success = open(PaySuccessActivity.class);
		// The feedback link starts the feedback screen; the countdown below runs regardless.
		success.findViewById(R.id.textView_pay_success_feedback).performClick();
		assertEquals(OpinionFeedbackActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		// The label counts down through 3s and 1s, and the page then finishes itself.
		waitUntil(() -> text(success, R.id.textView_pay_success_back).equals("3s后返回"));
		waitUntil(() -> text(success, R.id.textView_pay_success_back).equals("1s后返回"));
		waitUntil(success::isFinishing);
	}

	@Test
	public void failurePageCallsHotlineAndGoesBack() throws Exception {
		PayFailureActivity failure = open(PayFailureActivity.class);
		failure.findViewById(R.id.textView_VZY_phone).performClick();
		// Confirming the dialog that shows the hotline number starts a CALL intent for that
		// number.
		answerDialog("400-000-0000", R.id.confirm);
		Intent call = shadowOf(failure).getNextStartedActivity();
		assertEquals("android.intent.action.CALL tel:400-000-0000", call.getAction() + " " + call.getDataString());
		failure.findViewById(R.id.textView_pay_failure_back).performClick();
		assertTrue(failure.isFinishing());
	}
}
