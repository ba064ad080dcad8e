/*
 * Tests the order screens against the test server. Orders are placed straight through serverCall,
 * and the mine tab opens the order list. The tests then call the page's "Android" bridge methods
 * directly, as the page script would. Each test checks the started intents, view visibility,
 * toasts and the order rows the server returns afterwards. openOrders, bridge and openDetail build
 * on each other, so a test reaches a detail screen the same way the list page does, and each later
 * call relies on the bridge already being registered.
 */
package cn.Evviro;

import static cn.Evviro.MineTest.PHONE;
import static cn.Evviro.MineTest.assertStarted;
import static cn.Evviro.MineTest.token;
import static cn.Evviro.MineTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.Evviro.Lib.GlobalData;
import cn.com.jallatec.activities.WebViewActivity;
import evviro.server.EvviroServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** My orders (我的订单), order detail and payment by 微豆, recharge and its rules. */
public class MineOrderTest extends EvviroTestCase {

	/** Places an order as the purchase screens do; returns its id. */
	static String order(String goodsType, String goodsId) throws Exception {
		// totalPayment is always sent as 10. The goods type and id are pasted into the query
		// unencoded, so they must already be URL-safe. Throws JSONException if the reply has no
		// orderId.
		return serverCall("AddOrder?goodsType=" + goodsType + "&goodsId=" + goodsId + "&totalPayment=10").getString("orderId");
	}

	static JSONObject orderInfo(String id) throws Exception {
		// Reads only the first row of the orderInfo array and throws if the array is empty. Each
		// call is a fresh server read, so it reflects state changes made since the last call.
		return serverCall("GetOrderInfoByOrderId?orderId=" + id).getJSONArray("orderInfo").getJSONObject(0);
	}

	/** Opens my orders from the mine tab and waits for the order page and its bridge. */
	static MyOrderActivity openOrders() throws Exception {
		MyPageActivity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.LinearLayout_my_order).performClick();
		MyOrderActivity orders = (MyOrderActivity) openNext(mine);
		// The bridge is read back from the WebView shadow, so this wait guarantees that
		// bridge(orders) is non-null for every caller of openOrders.
		waitUntil(() -> bridge(orders) != null);
		return orders;
	}

	static MyOrderActivity.JSInterface bridge(MyOrderActivity orders) {
		// Returns null until the activity registers its interface under the name "Android". The
		// cast fails if some other object was registered under that name.
		return (MyOrderActivity.JSInterface) shadowOf(orders.myOrderWebView).getJavascriptInterface("Android");
	}

	/** The order detail as the page's viewDetail opens it. */
	static MyOrderDetailActivity openDetail(String id, int paymentState, String shown) throws Exception {
		MyOrderActivity orders = openOrders();
		// The paymentState given here is passed through to the detail screen, which picks its paid
		// or unpaid layout from it.
		bridge(orders).viewDetail(id, paymentState);
		MyOrderDetailActivity detail = (MyOrderDetailActivity) openNext(orders);
		// Waiting for the expected text means the order data has come back from the server and
		// been bound before the test reads the screen.
		waitUntil(() -> screenText(detail).contains(shown));
		return detail;
	}

	@Test
	public void myOrdersPageOrEmptyViewAndItsLinks() throws Exception {
		login(PHONE, "abc123");
		MyOrderActivity none = open(MyOrderActivity.class);
		// With no orders, the empty view is shown and the WebView never gets a URL, which the next
		// assertion checks.
		waitUntil(() -> none.findViewById(R.id.LinearLayout_noListView).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(none.myOrderWebView).getLastLoadedUrl());

		String id = order("1", "102");
		MyOrderActivity orders = openOrders();
		assertEquals(View.GONE, orders.findViewById(R.id.LinearLayout_noListView).getVisibility());
		// The list page carries the current session token and loginType=2, so it must match the
		// token saved by login.
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/myorder2.html?sessionToken=" + token() + "&loginType=2",
				shadowOf(orders.myOrderWebView).getLastLoadedUrl());
		bridge(orders).viewDetail(id, 1);
		// The extra defaults to 0, so a detail start without paymentState fails here rather than
		// passing as 1.
		assertEquals(1, assertStarted(orders, MyOrderDetailActivity.class, "orderId", id).getIntExtra("paymentState", 0));
		// pay opens the same detail screen for the order instead of paying from the list. Each
		// assertStarted call consumes the next started intent in turn.
		bridge(orders).pay(id);
		assertStarted(orders, MyOrderDetailActivity.class, "orderId", id);
		bridge(orders).viewMovieDetail("201");
		assertStarted(orders, MovieDetailActivity.class, "movieId", "201");
	}

	@Test
	public void orderDetailShowsUnpaidAndPaidOrders() throws Exception {
		login(PHONE, "abc123");
		// These 15 coins are what make the detail show 2.50 due, as traced in the payment test.
		EvviroServer.creditCoins(PHONE, 15);
		String id = order("1", "102");
		JSONObject info = orderInfo(id);
		MyOrderDetailActivity unpaid = openDetail(id, 1, "2.50");
		String text = screenText(unpaid);
		// Only the first 16 characters of creationTime are expected on screen. "1" is the quantity
		// and "15" is the coin balance.
		for (String shown : new String[] { "保护自己的身体", info.getString("creationTime").substring(0, 16),
				info.getString("orderNumber"), "1", "4.00", "未支付", "15" }) {
			// The appended newline means each value must be followed by a line break in the screen
			// text, not merely appear inside longer text.
			assertTrue(shown, text.contains(shown + "\n"));
		}
		assertEquals(R.drawable.order_courseware, shadowOf(((ImageView) unpaid.findViewById(
				R.id.imgView_courseware_resources_type)).getDrawable()).getCreatedFromResId());

		// The server marks the order paid directly. Opening with paymentState 2 must then hide the
		// pay and unpaid rows and show delete and actual payment.
		EvviroServer.markOrderPaid(id);
		MyOrderDetailActivity paid = openDetail(id, 2, "已支付");
		assertEquals(View.GONE, paid.findViewById(R.id.linearLayout_pay_order).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.LinearLayout_unpay).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.linearLayout_delete_order).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.LinearLayout_actual_payment).getVisibility());
	}

	@Test
	public void cancelAnOrderOnceOnly() throws Exception {
		login(PHONE, "abc123");
		String id = order("1", "102");
		MyOrderActivity orders = openOrders();
		bridge(orders).cancelOrder(id);
		// Confirming the dialog sends the cancel. The order's orderState then reads 2.
		answerDialog("确定取消订单吗?", R.id.confirm);
		waitForToast("取消订单成功！");
		assertEquals(2, orderInfo(id).getInt("orderState"));
		// A second cancel of the same order is refused by the server and shows the failure toast,
		// so cancelling works once only.
		bridge(orders).cancelOrder(id);
		answerDialog("确定取消订单吗?", R.id.confirm);
		waitForToast("取消订单失败！");
	}

	@Test
	public void deleteAnOrderFromTheListAndFromItsDetail() throws Exception {
		login(PHONE, "abc123");
		String first = order("1", "102"), second = order("1", "102");
		MyOrderActivity orders = openOrders();
		bridge(orders).deleteOrder(first);
		answerDialog("确定删除订单吗?", R.id.confirm);
		waitForToast("删除订单成功！");
		// Two orders were placed and one was deleted from the list, so the server now counts 1.
		assertEquals(1, serverCall("ListOrderInfoBySessionToken?pageIndex=1").getInt("orderTotalNum"));

		EvviroServer.markOrderPaid(second);
		MyOrderDetailActivity detail = openDetail(second, 2, "已支付");
		detail.findViewById(R.id.linearLayout_delete_order).performClick();
		answerDialog("确定删除该订单吗?", R.id.confirm);
		// Deleting from the detail screen finishes it. The toast is read only after that, so it is
		// the one raised by the delete.
		waitUntil(detail::isFinishing);
		assertEquals("删除订单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, serverCall("ListOrderInfoBySessionToken?pageIndex=1").getInt("orderTotalNum"));
	}

	@Test
	public void payAnUnpaidOrderWithCoinsThenOnTheChoosePayScreen() throws Exception {
		login(PHONE, "abc123");
		// Too few coins: they are deducted, and the rest goes to the choose-pay screen.
		EvviroServer.creditCoins(PHONE, 15);
		String part = order("1", "102");
		MyOrderDetailActivity detail = openDetail(part, 1, "2.50");
		detail.findViewById(R.id.textView_pay).performClick();
		waitUntil(detail::isFinishing);
		assertStarted(detail, ChoosePayMethodIsLoginActivity.class, "orderId", part);
		assertEquals(2.5, orderInfo(part).getDouble("actualPayment"), 0.001);
		assertEquals(1, orderInfo(part).getInt("paymentState"));

		// Enough coins: the order is paid with them.
		EvviroServer.creditCoins(PHONE, 100);
		String whole = order("1", "102");
		detail = openDetail(whole, 1, "0.00");
		detail.findViewById(R.id.textView_pay).performClick();
		waitForToast("微豆抵扣成功！");
		assertTrue(detail.isFinishing());
		assertEquals(2, orderInfo(whole).getInt("paymentState"));
		assertEquals(60, serverCall("GetUserInfoBySessionToken?").getJSONArray("userInfo").getJSONObject(0).getInt("evviroCoinCount"));

		// A recharge order, even a free one, deducts no coins, stays unpaid and goes on to the choose-pay screen.
		String recharge = serverCall("AddOrder?goodsType=4&goodsId=100&totalPayment=0").getString("orderId");
		detail = openDetail(recharge, 1, "微豆充值");
		detail.findViewById(R.id.textView_pay).performClick();
		waitUntil(detail::isFinishing);
		assertStarted(detail, ChoosePayMethodIsLoginActivity.class, "orderId", recharge);
		assertEquals(1, orderInfo(recharge).getInt("paymentState"));
		assertEquals(60, serverCall("GetUserInfoBySessionToken?").getJSONArray("userInfo").getJSONObject(0).getInt("evviroCoinCount"));
	}

	@Test
	public void rechargeCreatesAnUnpaidOrderForTheChosenAmount() throws Exception {
		login(PHONE, "abc123");
		EvviroServer.creditCoins(PHONE, 20);
		MyPageActivity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.textView_recharge).performClick();
		RechargeActivity recharge = (RechargeActivity) openNext(mine);
		waitUntil(() -> screenText(recharge).contains("20\n"));
		assertTrue(screenText(recharge).contains(PHONE));
		WebView page = recharge.findViewById(R.id.webView_payment);
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/rechargeAmount.html?loginType=2", shadowOf(page).getLastLoadedUrl());

		// No amount picked yet: the server refuses the order.
		recharge.findViewById(R.id.textView_pay_ensure).performClick();
		// With no amount picked, the dialog reports a balance of 0 after recharge. The server then
		// rejects the order.
		answerDialog("您的账户充值后余额为0微豆，确认充值？", R.id.confirm);
		waitForToast("提交订单失败！");

		((RechargeActivity.JSInterface) shadowOf(page).getJavascriptInterface("Android")).updatePayment(100, 10.0);
		assertTrue(screenText(recharge).contains("10.00\n"));
		recharge.findViewById(R.id.textView_pay_ensure).performClick();
		answerDialog("您的账户充值后余额为120微豆，确认充值？", R.id.confirm);
		waitUntil(recharge::isFinishing);
		// A null key skips the extra check. The new order's id is read from the started intent and
		// looked up on the server.
		JSONObject info = orderInfo(assertStarted(recharge, ChoosePayMethodIsLoginActivity.class, null, null).getStringExtra("orderId"));
		assertEquals(4, info.getInt("itemType"));
		assertEquals(1, info.getInt("paymentState"));
		assertEquals(10.0, info.getDouble("totalPayment"), 0.001);
	}

	@Test
	public void rechargeRulesAskForALoginThenOpenRecharge() throws Exception {
		RechargeRulesActivity rules = open(RechargeRulesActivity.class);
		rules.findViewById(R.id.textView_go_recharge).performClick();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		// Without a login, confirming the dialog starts the login screen for a result instead of
		// opening recharge.
		ShadowActivity.IntentForResult toLogin = shadowOf(rules).getNextStartedActivityForResult();
		assertEquals(LoginActivity_Platform.class.getName(), toLogin.intent.getComponent().getClassName());
		login(PHONE, "abc123");
		// The login is done first, then the login screen's result is fed back. The rules screen
		// then sets result code 3 with "recharge" as its result, checked below.
		shadowOf(rules).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent().putExtra("result", "login"));
		assertEquals(3, shadowOf(rules).getResultCode());
		assertEquals("recharge", shadowOf(rules).getResultIntent().getStringExtra("result"));

		// Once logged in, the same button goes straight to the recharge screen.
		rules.findViewById(R.id.textView_go_recharge).performClick();
		assertStarted(rules, RechargeActivity.class, null, null);
	}

	@Test
	public void bankPageBackAndHomeClose() {
		// Each button finishes the page, so a fresh WebViewActivity is opened for every pass. The
		// "encodeMessage" extra is the only input the page is given.
		for (int button : new int[] { R.id.fanhui, R.id.zhuye }) {
			Activity page = open(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("encodeMessage", "x"));
			page.findViewById(button).performClick();
			assertTrue(page.isFinishing());
		}
	}
}
