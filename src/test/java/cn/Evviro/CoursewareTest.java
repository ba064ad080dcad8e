/*
 * Covers the courseware list and its grade filter dialog, the detail screen with its photo pager
 * and neighbour links, buying and downloading, collecting, and feedback, all against the
 * in-process server. It relies on StudyTest's row, tap and bridge helpers and on the shared base
 * class. Detail screens are built straight from the intent that a tapped list row produces, so a
 * test keeps the controller and can pause and resume the screen. Refused requests are provoked by
 * calling EvviroServer.reset after a login, which ends the session the app holds.
 */
package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import evviro.server.EvviroServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Courseware list, detail, download or buy, collections and feedback. */
public class CoursewareTest extends EvviroTestCase {

	/**
	 * Shared with StudyTest, so download links are checked against one server base.
	 */
	static final String SERVER = StudyTest.SERVER;

	static CoursewareResourcesActivity openList() {
		CoursewareResourcesActivity list = open(CoursewareResourcesActivity.class);
		// The wait ends only once the first load has put all five unfiltered rows in the list.
		waitUntil(() -> StudyTest.rows(list, R.id.listview_courseware_resources) == 5);
		return list;
	}

	/** Opens the detail of the list row, with the extras the list gives. */
	static ActivityController<CoursewareResourcesDetailActivity> openDetail(int row) {
		Intent intent = StudyTest.tapRow(openList(), R.id.listview_courseware_resources, row);
		// setup runs the detail up to the resumed state; the controller is returned so a test can
		// pause and resume it later.
		return Robolectric.buildActivity(CoursewareResourcesDetailActivity.class, intent).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int background(Activity a, int id) {
		// Compares the drawable's resource id as the shadow recorded it, not its pixels.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Waits for the grade dialog and taps the grade, as the user does. */
	static void pickGrade(String grade) {
		GridView grid = openGrades();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Because it matches by contains, the first cell whose text includes the grade is
			// taken.
			if (screenText(grid.getChildAt(i)).contains(grade)) {
				// The click goes through the grid's item listener, as a real tap does.
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		// No cell matched, and the error names the grade that was sought.
		throw new AssertionError(grade);
	}

	static GridView openGrades() {
		// The dialog may show before its grid is filled, so the wait is for all eight grade cells.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gridView) != null
				&& ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).getChildCount() == 8);
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
	}

	// From the home entry; the arrow turns down again after a pick
	@Test
	public void coursewareListFromHomeFilteredByGrade() throws Exception {
		MainActivity home = open(MainActivity.class);
		Activity next = StudyTest.opened(CoursewareResourcesActivity.class, StudyTest.tap(home, R.id.LinearLayout_courseware_resources));
		waitUntil(() -> StudyTest.rows(next, R.id.listview_courseware_resources) == 5);
		// Each row adds its title and then its description to the screen text.
		assertTrue(screenText(next).contains("认识交通规则\n一年级交通安全课件\n"));

		next.findViewById(R.id.LinearLayout_courseware_resources_grade).performClick();
		// With the dialog open, the arrow points up.
		assertEquals(R.drawable.arrow_up, background(next, R.id.imgView_arrow));
		pickGrade("一年级下");
		waitUntil(() -> StudyTest.rows(next, R.id.listview_courseware_resources) == 1);
		// The pick filters the list to one row, and that row's grade label is shown.
		assertTrue(screenText(next).contains("一年级下\n") && screenText(next).contains("保护自己的身体"));
		assertEquals(R.drawable.arrow_down, background(next, R.id.imgView_arrow));

		next.findViewById(R.id.LinearLayout_courseware_resources_grade).performClick();
		pickGrade("二年级下");
		// A grade without items hides the list behind the empty-state layout.
		waitUntil(() -> next.findViewById(R.id.LinearLayout_noListView).isShown());
		assertTrue(screenText(next).contains("暂无课件"));
	}

	// The dialog marks and selects the picked grade, also after a row is opened
	@Test
	public void gradeDialogMarksThePickedGrade() throws Exception {
		CoursewareResourcesActivity list = openList();
		list.findViewById(R.id.LinearLayout_courseware_resources_grade).performClick();
		pickGrade("七年级上");
		waitUntil(() -> StudyTest.rows(list, R.id.listview_courseware_resources) == 1);
		StudyTest.tapRow(list, R.id.listview_courseware_resources, 0);

		list.findViewById(R.id.LinearLayout_courseware_resources_grade).performClick();
		GridView grid = openGrades();
		// 七年级上 sits at position 4 of the eight cells, and its label is white when it is marked.
		assertEquals(4, grid.getSelectedItemPosition());
		assertEquals(Color.WHITE, ((TextView) grid.getChildAt(4).findViewById(R.id.textView_money)).getCurrentTextColor());
	}

	@Test
	public void coursewareDetailShowsItemPhotosAndNeighbours() throws Exception {
		CoursewareResourcesDetailActivity detail = openDetail(1).get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		waitUntil(() -> detail.findViewById(R.id.linearLayout_next).isShown() && pager.getAdapter() != null);
		String text = screenText(detail);
		assertTrue(text, text.contains("保护自己的身体\n发布人：\n李老师\n收藏数：\n5\n一年级自我保护课件\n")
				&& text.contains("上一篇：\n认识交通规则\n下一篇：\n诚实守信\n"));
		// The pager reports Integer.MAX_VALUE pages and opens at page 100, while the indicator
		// group holds one child.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		assertEquals(100, pager.getCurrentItem());
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());

		Intent next = StudyTest.tap(detail, R.id.textView_next);
		// The next link passes the neighbour item, id 103, as a serialized extra and finishes this
		// detail.
		assertEquals(103, ((CoursewareResources) next.getSerializableExtra("courseware")).getId().intValue());
		assertTrue(detail.isFinishing());
	}

	// A paid item is bought, then downloads once the order is paid; the price counts the discount
	@Test
	public void paidCoursewareDownloadsAfterPayment() throws Exception {
		login("13800000002", "abc456");
		ActivityController<CoursewareResourcesDetailActivity> controller = openDetail(1);
		CoursewareResourcesDetailActivity detail = controller.get();
		// Logged in without owning the item, the button offers to buy it; the wait covers both the
		// rights reply and the price reply.
		waitUntil(() -> text(detail, R.id.textView_download_coursware).equals("立即购买（40微豆）"));
		Activity purchase = StudyTest.opened(CoursewarePurchaseActivity.class, StudyTest.tap(detail, R.id.textView_download_coursware));
		assertTrue(screenText(purchase).contains("保护自己的身体") && screenText(purchase).contains("4.00"));
		// The balance is awaited so that the submit runs with the account's figures loaded.
		waitUntil(() -> text(purchase, R.id.textView_vzcoin_left).equals("0"));
		purchase.findViewById(R.id.textView_submit_ensure).performClick();
		// Submitting starts the payment screen once the order reply arrives; its orderId is what
		// the server then marks as paid.
		waitUntil(() -> shadowOf(purchase).peekNextStartedActivity() != null);
		assertTrue(EvviroServer.markOrderPaid(shadowOf(purchase).getNextStartedActivity().getStringExtra("orderId")));

		// Pausing and resuming the same detail makes it fetch its rights again, so the button
		// turns to download.
		controller.pause().resume();
		waitUntil(() -> text(detail, R.id.textView_download_coursware).equals("立即下载") && detail.isHaveCoursewareRight);
		Intent view = StudyTest.tap(detail, R.id.textView_download_coursware);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Download opens the file URL with ACTION_VIEW.
		assertEquals(SERVER + "files/doc.pdf", view.getDataString());
	}

	// For a guest (rights by device id): a free item downloads, a paid one asks to buy
	@Test
	public void guestDownloadsFreeCoursewareAndIsAskedToBuyPaid() throws Exception {
		CoursewareResourcesDetailActivity free = openDetail(0).get();
		// There is no login here, yet the free row 0 still gets its right.
		waitUntil(() -> free.isHaveCoursewareRight);
		assertEquals(SERVER + "files/doc.pdf", StudyTest.tap(free, R.id.textView_download_coursware).getDataString());

		CoursewareResourcesDetailActivity paid = openDetail(3).get();
		waitUntil(() -> text(paid, R.id.textView_download_coursware).equals("立即购买（100微豆）"));
		// Row 3, priced at 100, starts the purchase screen with item 104.
		Intent buy = StudyTest.tap(paid, R.id.textView_download_coursware);
		assertEquals(CoursewarePurchaseActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(104, ((CoursewareResources) buy.getSerializableExtra("courseware")).getId().intValue());
	}

	// From collections (the id only); the purchase gets the item the screen loaded
	@Test
	public void buyFromCollectionsNamesTheItem() throws Exception {
		login("13800000001", "abc123");
		MyCollectionsActivity collections = open(MyCollectionsActivity.class);
		// Polls until the collections WebView exposes its bridge object.
		waitUntil(() -> StudyTest.bridge(collections, R.id.webView_my_collections) != null);
		((MyCollectionsActivity.JSInterface) StudyTest.bridge(collections, R.id.webView_my_collections)).viewCourseware(102);
		Activity detail = openNext(collections);
		waitUntil(() -> text(detail, R.id.textView_courseware_resources_name).equals("保护自己的身体")
				&& text(detail, R.id.textView_download_coursware).equals("立即购买（40微豆）"));
		Activity purchase = StudyTest.opened(CoursewarePurchaseActivity.class, StudyTest.tap(detail, R.id.textView_download_coursware));
		assertEquals("保护自己的身体", text(purchase, R.id.textView_courseware_name));
		// The purchase screen shows the name and unit price that this detail handed to it.
		assertEquals("4.00", text(purchase, R.id.textView_unit_price));
	}

	// 上一篇 opens the previous item after the refresh a collect makes
	@Test
	public void collectAndUncollectBehindLoginGate() throws Exception {
		CoursewareResourcesDetailActivity detail = openDetail(2).get();
		detail.findViewById(R.id.LinearLayout_collect).performClick();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		// Logged out, confirming the gate starts the login screen; the test then logs in through
		// the server instead.
		assertEquals(LoginActivity_Platform.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		login("13800000002", "abc456");
		detail.findViewById(R.id.LinearLayout_collect).performClick();
		// Once logged in, the same open detail collects (count 1, filled icon) and then uncollects
		// back to 0.
		waitUntil(() -> text(detail, R.id.textView_collect_count).equals("1"));
		assertEquals(R.drawable.courseware_collect_yes, background(detail, R.id.textView_collect_state));
		detail.findViewById(R.id.LinearLayout_collect).performClick();
		waitUntil(() -> text(detail, R.id.textView_collect_count).equals("0"));
		assertEquals(R.drawable.courseware_collect_no, background(detail, R.id.textView_collect_state));

		Intent previous = StudyTest.tap(detail, R.id.textView_previous);
		// The previous link carries item 102.
		assertEquals(102, ((CoursewareResources) previous.getSerializableExtra("courseware")).getId().intValue());
	}

	// A refused collect (the session has ended)
	@Test
	public void refusedCollectSaysFailed() throws Exception {
		login("13800000002", "abc456");
		CoursewareResourcesDetailActivity detail = openDetail(2).get();
		// reset after opening drops the server side of the stored session, so the next request is
		// refused.
		EvviroServer.reset();
		detail.findViewById(R.id.LinearLayout_collect).performClick();
		waitUntil(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The icon stays in its not-collected state.
		assertEquals(R.drawable.courseware_collect_no, background(detail, R.id.textView_collect_state));
	}

	// From the detail screen
	@Test
	public void coursewareFeedbackFromDetail() throws Exception {
		CoursewareResourcesDetailActivity detail = openDetail(0).get();
		Activity feedback = StudyTest.opened(CoursewareFeedbackActivity.class, StudyTest.tap(detail, R.id.textView_courseware_feedback));
		feedback.findViewById(R.id.textView_courseware_feedback_submit).performClick();
		// Empty text is refused locally, so the toast is read at once.
		assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());

		EditText field = (EditText) feedback.findViewById(R.id.editText_courseware_feedback);
		// The ampersand checks that the text survives the request's encoding.
		field.setText("课件很好 & 实用");
		feedback.findViewById(R.id.textView_courseware_feedback_submit).performClick();
		waitUntil(() -> "意见反馈提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit clears the field.
		assertEquals("", field.getText().toString());
	}

	// A refused feedback keeps the text
	@Test
	public void refusedCoursewareFeedbackKeepsText() throws Exception {
		login("13800000002", "abc456");
		Activity feedback = open(CoursewareFeedbackActivity.class);
		// reset drops the session after the screen opens, so the submit fails.
		EvviroServer.reset();
		EditText field = (EditText) feedback.findViewById(R.id.editText_courseware_feedback);
		field.setText("打不开");
		feedback.findViewById(R.id.textView_courseware_feedback_submit).performClick();
		waitUntil(() -> "意见反馈提交失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("打不开", field.getText().toString());
	}
}
