/*
 * Tests the study tab, its law lists and their detail pages, and holds list, tap and web-view
 * helpers that other tests reuse. A list is read through its adapter count. A row tap goes through
 * the list shadow, and the started intent is read back. A web view is read through its last loaded
 * URL and its Android bridge. Detail pages take their item id as a String extra, and each loads a
 * server page whose URL carries the session token, which is empty when logged out.
 */
package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The study tab, its law lists and their detail pages. */
public class StudyTest extends EvviroTestCase {

	/**
	 * Read once from the global config; page URLs in these tests are built on this prefix.
	 */
	static final String SERVER = GlobalData.getConfig().getServerURL();

	static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Returns 0 before an adapter is set, so row counts can be waited on while the first load
		// is pending.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Taps the row as the user does and returns the screen it starts. */
	static Intent tapRow(Activity a, int listId, int position) {
		// performItemClick runs the list's item click listener as a tap would, and the intent it
		// started is then taken from the activity.
		shadowOf((ListView) a.findViewById(listId)).performItemClick(position);
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent tap(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap's intent can be read
		// only once.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens the screen a tap started, after checking it is the one expected. */
	static <T extends Activity> T opened(Class<T> cls, Intent started) {
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return open(cls, started);
	}

	static String url(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	static Object bridge(Activity a, int webViewId) {
		// Returns the object registered under the name Android; callers cast it to the activity's
		// own JSInterface.
		return shadowOf((WebView) a.findViewById(webViewId)).getJavascriptInterface("Android");
	}

	static void scrollToEnd(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Selecting the last row and idling the main looper let layout settle. The list's own
		// scroll listener is then called as if scrolling had stopped, which brings in the next
		// page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void studyTabShowsQuestionBankGradesAndPreviews() throws Exception {
		login("13800000001", "abc123");
		StudyActivity study = open(StudyActivity.class);
		// All three preview lists must reach 3 rows and the favourites count must show 2 before
		// the text is read.
		waitUntil(() -> rows(study, R.id.listview_law_story) == 3 && rows(study, R.id.listview_law_knowledge) == 3
				&& rows(study, R.id.listview_law_library) == 3 && screenText(study).contains("已收藏 \n2\n"));
		String text = screenText(study);
		assertTrue(text, text.contains("偷苹果的孩子") && text.contains("什么是未成年人")
				&& text.contains("中华人民共和国未成年人保护法") && text.contains("2016-02-01"));

		assertEquals(MyQuestionBankActivity.class.getName(), tap(study, R.id.LinearLayout_my_question_bank).getComponent().getClassName());
		Intent grade = tap(study, R.id.LinearLayout_grade7);
		assertEquals(OnlineStudyActivity.class.getName(), grade.getComponent().getClassName());
		// The grade row opens online study for grade 4, as an int extra.
		assertEquals(4, grade.getIntExtra("grade", 0));
		// Rows hand their ids as String extras under the keys the detail pages read.
		assertEquals("402", tapRow(study, R.id.listview_law_story, 1).getStringExtra("lawStoryId"));
		assertEquals("433", tapRow(study, R.id.listview_law_knowledge, 2).getStringExtra("lawKnowledgeId"));
		Intent library = tapRow(study, R.id.listview_law_library, 0);
		assertEquals(LawLibraryDetailActivity.class.getName(), library.getComponent().getClassName());
		assertEquals("461", library.getStringExtra("lawLibraryId"));
		assertEquals(LawStoryListActivity.class.getName(), tap(study, R.id.textView_more_law_story).getComponent().getClassName());
		assertEquals(LawKnowledgeListActivity.class.getName(), tap(study, R.id.textView_more_law_knowledge).getComponent().getClassName());
		assertEquals(LawLibraryListActivity.class.getName(), tap(study, R.id.textView_more_law_library).getComponent().getClassName());
	}

	// The question-bank row needs a login and a question
	@Test
	public void questionBankRowHiddenWhenLoggedOutOrEmpty() throws Exception {
		StudyActivity guest = open(StudyActivity.class);
		waitUntil(() -> rows(guest, R.id.listview_law_library) == 3);
		assertEquals(View.GONE, guest.findViewById(R.id.LinearLayout_my_question_bank).getVisibility());

		login("13800000002", "abc456");
		StudyActivity empty = open(StudyActivity.class);
		// An account with no question leaves the row hidden as well.
		waitUntil(() -> rows(empty, R.id.listview_law_library) == 3 && !empty.findViewById(R.id.LinearLayout_my_question_bank).isShown());
	}

	@Test
	public void lawStoriesPageOnScrollAndSearchByTitle() throws Exception {
		LawStoryListActivity list = open(LawStoryListActivity.class);
		waitUntil(() -> rows(list, R.id.listView_order) == 10);
		assertTrue(screenText(list).contains("偷苹果的孩子\n一个关于诚实的法律故事。\n2016-02-01"));
		// A page that fails to load during the outage closes the loading dialog without adding
		// rows.
		whileServerDown(() -> scrollToEnd(list, R.id.listView_order), () -> !ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(list, R.id.listView_order); // the failed page is asked for again
		// 11 rows: 10 from the first page and 1 from the second; a further scroll only toasts that
		// there is no more.
		waitUntil(() -> rows(list, R.id.listView_order) == 11);
		scrollToEnd(list, R.id.listView_order);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertTrue(screenText(list).contains("老师的一封信"));

		((SearchView) list.findViewById(R.id.searchView)).setQuery("钱包", true);
		// Searching by title narrows the list to the one matching story.
		waitUntil(() -> rows(list, R.id.listView_order) == 1);
		Intent detail = tapRow(list, R.id.listView_order, 0);
		assertEquals(LawStoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("405", detail.getStringExtra("lawStoryId"));

		((SearchView) list.findViewById(R.id.searchView)).setQuery("没有这个故事", true);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(list, R.id.listView_order); // an empty list comes to rest
		assertEquals(0, rows(list, R.id.listView_order));
	}

	@Test
	public void lawKnowledgeListOpensItem() throws Exception {
		LawKnowledgeListActivity list = open(LawKnowledgeListActivity.class);
		waitUntil(() -> rows(list, R.id.listView_order) == 3);
		assertTrue(screenText(list).contains("刑事责任年龄\n刑事责任年龄的规定。\n2016-02-05"));
		Intent detail = tapRow(list, R.id.listView_order, 1);
		assertEquals(LawKnowledgeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("432", detail.getStringExtra("lawKnowledgeId"));
	}

	@Test
	public void lawLibraryListOpensEntry() throws Exception {
		LawLibraryListActivity list = open(LawLibraryListActivity.class);
		waitUntil(() -> rows(list, R.id.listView_order) == 3);
		assertTrue(screenText(list).contains("中华人民共和国义务教育法\n为了保障适龄儿童、少年接受义务教育的权利……\n2016-02-09"));
		Intent detail = tapRow(list, R.id.listView_order, 2);
		assertEquals(LawLibraryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("463", detail.getStringExtra("lawLibraryId"));
	}

	@Test
	public void lawStoryPageAndLoginBridge() throws Exception {
		// Built with a controller so the page can be paused and resumed later.
		ActivityController<LawStoryDetailActivity> controller = Robolectric.buildActivity(LawStoryDetailActivity.class,
				storyIntent(LawStoryDetailActivity.class, "lawStoryId", "402")).setup();
		LawStoryDetailActivity page = controller.get();
		// Logged out, the session token in the URL is empty.
		assertEquals(SERVER + "mobile/learningMaterialsStory_mobile.html?sessionToken=&id=402&loginType=2", url(page, R.id.webView_law_story));
		((LawStoryDetailActivity.JSInterface) bridge(page, R.id.webView_law_story)).loginDialog();
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		assertEquals(LoginActivity_Platform.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		login("13800000001", "abc123");
		controller.pause().resume(); // back from the login screen, the page carries the new session
		// The resumed page carries the token from the new login before the id.
		assertTrue(url(page, R.id.webView_law_story).contains("sessionToken=" + new UserInfoManager().getSessionToken() + "&id=402"));
	}

	@Test
	public void lawKnowledgePageCarriesSessionAndLoginBridge() throws Exception {
		login("13800000001", "abc123");
		String token = new UserInfoManager().getSessionToken();
		LawKnowledgeDetailActivity page = open(LawKnowledgeDetailActivity.class, storyIntent(LawKnowledgeDetailActivity.class, "lawKnowledgeId", "431"));
		// The whole URL must match, with loginType appearing both before and after the id.
		assertEquals(SERVER + "mobile/learningMaterialsNous_mobile.html?loginType=2&sessionToken=" + token + "&id=431&loginType=2",
				url(page, R.id.webView_law_knowledge));
		((LawKnowledgeDetailActivity.JSInterface) bridge(page, R.id.webView_law_knowledge)).loginDialog();
		// Cancelling the login prompt starts nothing.
		answerDialog("您尚未登录，是否去登录?", R.id.cancel);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void lawLibraryPage() throws Exception {
		LawLibraryDetailActivity page = open(LawLibraryDetailActivity.class, storyIntent(LawLibraryDetailActivity.class, "lawLibraryId", "462"));
		// Logged out, the session token in this URL is empty too.
		assertEquals(SERVER + "mobile/learningMaterialsLibrary_mobile.html?loginType=2&sessionToken=&id=462&loginType=2", url(page, R.id.webView_law_library));
	}

	// Reachable by intent; the rows hand the id under the key the detail pages read
	@Test
	public void learningMaterialsTabsOpenItemPages() throws Exception {
		LearningMaterialsActivity materials = open(LearningMaterialsActivity.class);
		// The materials list opens on the stories, 8 rows.
		waitUntil(() -> rows(materials, R.id.listview_learning_materials) == 8);
		assertTrue(screenText(materials).contains("偷苹果的孩子"));
		// Row 3 opens story 404, checked by the id at the end of the page URL.
		Activity story = opened(LawStoryDetailActivity.class, tapRow(materials, R.id.listview_learning_materials, 3));
		assertTrue(url(story, R.id.webView_law_story).endsWith("&id=404&loginType=2"));
		// A failed switch to the knowledge tab keeps the stories in the list, so row 3 still opens
		// the same story.
		whileServerDown(() -> materials.findViewById(R.id.textView_law_knowledge).performClick(),
				() -> !ShadowDialog.getLatestDialog().isShowing());
		story = opened(LawStoryDetailActivity.class, tapRow(materials, R.id.listview_learning_materials, 3)); // the stories still shown
		assertTrue(url(story, R.id.webView_law_story).endsWith("&id=404&loginType=2"));

		materials.findViewById(R.id.textView_law_knowledge).performClick();
		// After a successful switch, the list shows the 3 knowledge rows.
		waitUntil(() -> rows(materials, R.id.listview_learning_materials) == 3 && screenText(materials).contains("监护人的职责"));
		Activity knowledge = opened(LawKnowledgeDetailActivity.class, tapRow(materials, R.id.listview_learning_materials, 2));
		assertTrue(url(knowledge, R.id.webView_law_knowledge).endsWith("&id=433&loginType=2"));

		materials.findViewById(R.id.textView_law_library).performClick();
		waitUntil(() -> screenText(materials).contains("中华人民共和国预防未成年人犯罪法"));
		Activity library = opened(LawLibraryDetailActivity.class, tapRow(materials, R.id.listview_learning_materials, 1));
		assertTrue(url(library, R.id.webView_law_library).endsWith("&id=462&loginType=2"));
	}

	/** The extras StudyActivity gives its detail pages: the id as a String. */
	static Intent storyIntent(Class<?> cls, String key, String id) {
		// Ids go in as Strings here, unlike the int paper ids of online study.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, id);
	}
}
