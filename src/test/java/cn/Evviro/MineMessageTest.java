/*
 * Robolectric tests that drive the message centre screens against the test server. Each test logs
 * in where a session is needed, opens a screen, waits for its list or icons to fill, then taps
 * rows or popup menu items and answers confirmation dialogs. Results are checked through toasts,
 * unread marks, drawable ids and direct serverCall queries. Server state carries across screens
 * within a test, so a change made on a detail screen only shows on a list once that list is
 * resumed and asks again. The static helpers below are shared by the tests: listOf, unread,
 * iconOf, resumeUntil and menu.
 */
package cn.Evviro;

import static cn.Evviro.MineTest.PHONE;
import static cn.Evviro.MineTest.assertStarted;
import static cn.Evviro.MineTest.token;
import static cn.Evviro.MineTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.Evviro.Lib.GlobalData;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The message centre (我的消息): system and order messages, notices, feedback, help. */
public class MineMessageTest extends EvviroTestCase {

	/**
	 * getChildCount counts attached row views, not adapter items, so the wait ends only when
	 * exactly `rows` rows are laid out; a list that settles on a different number never satisfies
	 * it.
	 */
	static ListView listOf(Activity screen, int listId, int rows) {
		ListView list = screen.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
		return list;
	}

	/** Number of rows that show the unread mark. */
	static int unread(ListView list) {
		// Only attached row views are counted. Every row must contain imgView_read_state,
		// otherwise findViewById returns null and the loop throws.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			n += list.getChildAt(i).findViewById(R.id.imgView_read_state).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	static int iconOf(Activity screen, int imageId) {
		// The Robolectric shadow reports the resource id the drawable was built from. This lets
		// the tests tell message_order1, shown before the order message is read, from
		// message_order, shown once nothing is unread.
		return shadowOf(((ImageView) screen.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	/** Brings the screen back to the front until it shows what the server holds now. */
	static void resumeUntil(ActivityController<?> screen, BooleanSupplier shown) {
		// The check runs before each pause/resume, so a screen that already shows the wanted state
		// is not cycled. Each false check re-runs the resume path, which is what picks up the
		// server's new state.
		waitUntil(() -> {
			if (shown.getAsBoolean()) {
				return true;
			}
			screen.pause().resume();
			return false;
		});
	}

	/** Taps an item of the settings popup (更多). */
	static void menu(PopupWindow popup, int item) {
		// The popup must already have been created by clicking LinearLayout_setting, since the
		// item is looked up in its content view.
		popup.getContentView().findViewById(item).performClick();
	}

	@Test
	public void messageCentreShowsTheLatestAndOpensItsRows() throws Exception {
		login(PHONE, "abc123");
		MyPageActivity mine = open(MyPageActivity.class);
		mine.findViewById(R.id.LinearLayout_my_messages).performClick();
		MessageActivity centre = (MessageActivity) openNext(mine);
		TextView system = centre.findViewById(R.id.textView_system_message_new), order = centre.findViewById(R.id.textView_order_message_new);
		waitUntil(() -> system.getText().toString().equals("新课件上线") && order.getText().toString().equals("订单消息")
				&& iconOf(centre, R.id.imgView_order_message) == R.drawable.message_order1);
		// rows and screens are index-paired. Each row click must start the screen at the same
		// index, e.g. rows[1] (order messages) starts OrderMessageActivity.
		int[] rows = { R.id.linearLayout_system_message, R.id.linearLayout_order_message, R.id.linearLayout_my_feedback,
				R.id.linearLayout_help_message };
		Class<?>[] screens = { SystemMessageActivity.class, OrderMessageActivity.class, MyFeedbackActivity.class, HelpActivity.class };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			assertStarted(centre, screens[i], null, null);
		}
	}

	@Test
	public void readASystemMessage() throws Exception {
		login(PHONE, "abc123");
		// The screen is built through a controller rather than open, so resumeUntil can pause and
		// resume it later.
		ActivityController<SystemMessageActivity> screen = Robolectric.buildActivity(SystemMessageActivity.class).setup();
		ListView list = listOf(screen.get(), R.id.listview_system_message, 2);
		assertEquals(2, unread(list));
		assertTrue(screenText(list).contains("新课件上线\n2016-06-05 08:00:00\n八年级法治课件已上线。\n欢迎使用\n"));
		// Opening row 0's detail marks it read on the server. The list only reflects this after a
		// resume, so the unread count goes from 2 to 1 and row 0's mark becomes GONE.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = openNext(screen.get());
		assertTrue(screenText(detail).contains("新课件上线\n2016-06-05 08:00:00\n八年级法治课件已上线。\n"));
		resumeUntil(screen, () -> unread(list) == 1);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgView_read_state).getVisibility());
	}

	@Test
	public void readAnOrderMessage() throws Exception {
		login(PHONE, "abc123");
		ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
		centre.get().findViewById(R.id.linearLayout_order_message).performClick();
		Activity orders = openNext(centre.get());
		ListView list = listOf(orders, R.id.listview_order_message, 1);
		assertEquals(1, unread(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = openNext(orders);
		assertTrue(screenText(detail).contains("订单消息\n2016-06-06 08:00:00\n您的历史订单已处理完毕。\n"));
		// Back in the centre, no unread order message is left.
		resumeUntil(centre, () -> iconOf(centre.get(), R.id.imgView_order_message) == R.drawable.message_order);
	}

	@Test
	public void deleteOneOrderMessage() throws Exception {
		login(PHONE, "abc123");
		OrderMessageActivity orders = open(OrderMessageActivity.class);
		ListView list = listOf(orders, R.id.listview_order_message, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The intent is kept so the test can hand the detail's result back itself at the
		// receiveResult call.
		ShadowActivity.IntentForResult toDetail = shadowOf(orders).getNextStartedActivityForResult();
		Activity detail = open(OrderMessageDetailActivity.class, toDetail.intent);
		detail.findViewById(R.id.textView_delete_message).performClick();
		answerDialog("确定删除该消息吗?", R.id.confirm);
		waitUntil(detail::isFinishing);
		assertEquals("消息删除成功！", ShadowToast.getTextOfLatestToast());
		// Passing the detail's result code and intent back is what makes the order list reload.
		// With its single message deleted, the list falls back to the empty view.
		shadowOf(orders).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitUntil(() -> orders.findViewById(R.id.LinearLayout_noListView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void markAllReadOnTheSystemAndOrderLists() throws Exception {
		login(PHONE, "abc123");
		SystemMessageActivity system = open(SystemMessageActivity.class);
		ListView systemList = listOf(system, R.id.listview_system_message, 2);
		system.findViewById(R.id.LinearLayout_setting).performClick();
		menu(system.popupWindow, R.id.linearLayout_popupmenu_settingRead);
		answerDialog("确定全部设为已读？", R.id.confirm);
		waitForToast("系统消息设置已读成功！");
		waitUntil(() -> unread(systemList) == 0);

		// Marking the system list read leaves the order list untouched, so its one unread mark is
		// still there.
		OrderMessageActivity orders = open(OrderMessageActivity.class);
		ListView orderList = listOf(orders, R.id.listview_order_message, 1);
		assertEquals(1, unread(orderList));
		orders.findViewById(R.id.LinearLayout_setting).performClick();
		menu(orders.popupWindow, R.id.linearLayout_popupmenu_settingRead);
		answerDialog("确定全部设为已读？", R.id.confirm);
		waitForToast("订单消息设置已读成功！");
		waitUntil(() -> unread(orderList) == 0);
	}

	@Test
	public void markAllReadFromTheMessageCentreMenu() throws Exception {
		login(PHONE, "abc123");
		ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
		// Waiting for the unread icon first proves that the later switch to message_order comes
		// from the mark-all action. The same action also turns My Page's dot to
		// mypage_messages_no.
		waitUntil(() -> iconOf(centre.get(), R.id.imgView_order_message) == R.drawable.message_order1);
		centre.get().findViewById(R.id.LinearLayout_setting).performClick();
		menu(centre.get().popupWindow, R.id.linearLayout_popupmenu_settingRead);
		answerDialog("确定全部设为已读？", R.id.confirm);
		waitForToast("全部消息设置已读！");
		resumeUntil(centre, () -> iconOf(centre.get(), R.id.imgView_order_message) == R.drawable.message_order);
		ImageView dot = open(MyPageActivity.class).findViewById(R.id.imgView_messages);
		waitUntil(() -> shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.mypage_messages_no);
	}

	@Test
	public void clearTheOrderMessagesThenTheSystemMessages() throws Exception {
		login(PHONE, "abc123");
		OrderMessageActivity orders = open(OrderMessageActivity.class);
		listOf(orders, R.id.listview_order_message, 1);
		orders.findViewById(R.id.LinearLayout_setting).performClick();
		// deleteAll on the order list clears only order messages. The system list still has its 2
		// rows until it is cleared separately.
		menu(orders.popupWindow, R.id.linearLayout_popupmenu_deleteAll);
		answerDialog("确定清空所有消息？", R.id.confirm);
		waitForToast("订单消息清空成功！");
		assertEquals(View.VISIBLE, orders.findViewById(R.id.LinearLayout_noListView).getVisibility());

		// The system messages are still there, until they are cleared on their own list.
		SystemMessageActivity system = open(SystemMessageActivity.class);
		listOf(system, R.id.listview_system_message, 2);
		system.findViewById(R.id.LinearLayout_setting).performClick();
		menu(system.popupWindow, R.id.linearLayout_popupmenu_deleteAll);
		answerDialog("确定清空所有消息？", R.id.confirm);
		waitForToast("系统消息清空成功！");
		assertEquals(View.VISIBLE, system.findViewById(R.id.LinearLayout_noListView).getVisibility());
		// After both clears, the server reports zero messages for messageType=2.
		assertEquals(0, serverCall("ListMessageByMessageType?messageType=2").getInt("messageTotalNum"));
	}

	@Test
	public void noticesListAndTheirTabs() throws Exception {
		// Notices need no login. Tapping the notice tab shows line_notice, hides line_logistics
		// and turns its text green.
		MessageNewActivity notices = open(MessageNewActivity.class);
		listOf(notices, R.id.listview_message, 2);
		assertTrue(screenText(notices).contains("法治夏令营报名\n2016-06-10 09:00:00\n夏令营开始报名啦。\n普法征文比赛\n"));
		notices.findViewById(R.id.textView_notice).performClick();
		assertEquals(View.VISIBLE, notices.findViewById(R.id.line_notice).getVisibility());
		assertEquals(View.GONE, notices.findViewById(R.id.line_logistics).getVisibility());
		assertEquals(notices.getResources().getColor(R.color.green), ((TextView) notices.findViewById(R.id.textView_notice)).getCurrentTextColor());
	}

	@Test
	public void myFeedbackListOrEmptyView() throws Exception {
		// This account has no feedback, so only the empty view appears. PHONE then has one entry,
		// which is passed to the detail screen as the Serializable "data" with id 951.
		login("13800000002", "abc456");
		Activity none = open(MyFeedbackActivity.class);
		waitUntil(() -> none.findViewById(R.id.LinearLayout_noListView).getVisibility() == View.VISIBLE);

		login(PHONE, "abc123");
		MyFeedbackActivity feedback = open(MyFeedbackActivity.class);
		ListView list = listOf(feedback, R.id.listview_my_feedback, 1);
		assertTrue(screenText(list).contains("希望多一些动画视频。\n2016-06-07\n"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = assertStarted(feedback, MyFeedbackDetailActivity.class, null, null);
		assertEquals(951, ((MyFeedback) detail.getSerializableExtra("data")).getId().intValue());
	}

	@Test
	public void feedbackDetailWithRepliesOrNone() throws Exception {
		login(PHONE, "abc123");
		// Adding a feedback through the server first gives the list 2 rows. Row 1 is the older
		// entry with a reply, and row 0 is the new one with no reply, which leads to the "暂无回复！"
		// toast.
		serverCall("AddOpinionFeedback?opinionContent=no+reply+yet&opinionType=1");
		MyFeedbackActivity feedback = open(MyFeedbackActivity.class);
		ListView list = listOf(feedback, R.id.listview_my_feedback, 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = openNext(feedback);
		listOf(detail, R.id.listview_opinion_reply, 1);
		assertTrue(screenText(detail).contains("希望多一些动画视频。\n2016-06-07\n回复\n感谢建议，我们会持续更新。\n2016-06-08\n"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		openNext(feedback);
		waitForToast("暂无回复！");
	}

	@Test
	public void opinionFeedbackFormSendsTheChosenType() throws Exception {
		login(PHONE, "abc123");
		Activity form = open(OpinionFeedbackActivity.class);
		// Submitting with empty text is refused with a toast before any server call.
		// feedback_type3 must be stored as opinionType 3, and the "+" in the email must reach the
		// server intact.
		form.findViewById(R.id.textView_opinion_feedback_ensure).performClick();
		assertEquals("请输入反馈意见再提交！", ShadowToast.getTextOfLatestToast());
		EditText opinion = form.findViewById(R.id.editText_opinion);
		opinion.setText("支付页面打不开");
		form.findViewById(R.id.feedback_type3).performClick();
		((EditText) form.findViewById(R.id.editText_telephone)).setText("13900000009");
		((EditText) form.findViewById(R.id.editText_email)).setText("a+b@example.com");
		form.findViewById(R.id.textView_opinion_feedback_ensure).performClick();
		waitForToast("您的反馈已提交成功！");
		assertEquals("", opinion.getText().toString());
		// The first entry of the server's list is taken as the one just sent.
		JSONObject sent = serverCall("ListOpinionFeedbackBySessionToken?pageIndex=1").getJSONArray("opinionFeedbackList").getJSONObject(0);
		assertEquals("支付页面打不开", sent.getString("opinionContent"));
		assertEquals(3, sent.getInt("opinionType"));
		assertEquals("13900000009/a+b@example.com", sent.getString("telephone") + "/" + sent.getString("email"));
	}

	@Test
	public void helpPage() throws Exception {
		login(PHONE, "abc123");
		MessageActivity centre = open(MessageActivity.class);
		centre.findViewById(R.id.linearLayout_help_message).performClick();
		Activity help = openNext(centre);
		// The help page URL is the configured server URL plus the current session token, with no
		// loginType parameter.
		assertEquals(GlobalData.getConfig().getServerURL() + "mobile/YOUTHRaiders.html?sessionToken=" + token(),
				shadowOf((WebView) help.findViewById(R.id.webView_help)).getLastLoadedUrl());
	}
}
