/*
 * Drives the online-study screens against the fake server. It covers the paper list for a grade
 * and its grade picker, the entrance that puts both modes behind login, and the learning and
 * recite pages loaded into web views. It also covers the result screen the recite bridge starts,
 * the question bank page and the feedback form. Each test opens a screen from a built intent, then
 * taps views or calls the web view's Android bridge directly, as the page's script would. It then
 * checks the started intents, loaded URLs and toasts. Paper ids travel as an int extra under
 * testPaperId.
 */
package cn.Evviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.Evviro.Data.UserInfoManager;

import evviro.server.EvviroServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Online study papers, their two modes and result, the question bank and question feedback. */
public class OnlineStudyTest extends EvviroTestCase {

	/**
	 * The loaded-page URLs below are compared against this same configured server prefix.
	 */
	static final String SERVER = StudyTest.SERVER;

	/**
	 * Builds the intent every paper screen reads; the id goes in as an int, so the screens' int
	 * lookup finds it, as the entrance test checks with 152.
	 */
	static Intent paper(Class<?> cls, int testPaperId) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("testPaperId", testPaperId);
	}

	// Opened from the study tab's 二年级下 row (grade 4), then another grade picked
	@Test
	public void papersOfTheGradeAndGradePicker() throws Exception {
		// Grade 4 is what the study tab's grade row passes, so the list starts on that grade's
		// single paper.
		Intent fromStudy = new Intent(RuntimeEnvironment.getApplication(), OnlineStudyActivity.class).putExtra("grade", 4);
		OnlineStudyActivity study = open(OnlineStudyActivity.class, fromStudy);
		waitUntil(() -> StudyTest.rows(study, R.id.listview_online_study) == 1);
		assertTrue(screenText(study).contains("二年级下\n") && screenText(study).contains("自我保护\n二年级下自护测试\n"));

		study.findViewById(R.id.LinearLayout_online_study_grade).performClick();
		// This grade has no papers: the empty-state layout shows, and the picker arrow turns back
		// down once the picker closes.
		CoursewareTest.pickGrade("七年级下");
		waitUntil(() -> study.findViewById(R.id.LinearLayout_noListView).isShown());
		assertEquals(R.drawable.arrow_down, CoursewareTest.background(study, R.id.imgView_arrow));

		study.findViewById(R.id.LinearLayout_online_study_grade).performClick();
		CoursewareTest.pickGrade("一年级上");
		// Waits for the list layout to be shown as well as for the row count, because the previous
		// pick ended on the empty-state layout.
		waitUntil(() -> StudyTest.rows(study, R.id.listview_online_study) == 1 && study.findViewById(R.id.LinearLayout_listView).isShown());
		assertTrue(screenText(study).contains("交通与居家安全"));
		Intent entrance = StudyTest.tapRow(study, R.id.listview_online_study, 0);
		assertEquals(OnlineStudyEntranceActivity.class.getName(), entrance.getComponent().getClassName());
		// The row hands its paper on as an int extra, the same way the entrance hands it to the
		// modes.
		assertEquals(151, entrance.getIntExtra("testPaperId", 0));
	}

	// Both modes sit behind the login gate
	@Test
	public void entranceAsksLoginThenOpensModes() throws Exception {
		OnlineStudyEntranceActivity guest = open(OnlineStudyEntranceActivity.class, paper(OnlineStudyEntranceActivity.class, 152));
		guest.findViewById(R.id.imageView_start_recite_mode).performClick();
		// Confirming the login prompt starts the login screen and finishes the entrance, so a
		// guest reaches neither mode.
		answerDialog("您尚未登录，是否去登录?", R.id.confirm);
		assertEquals(LoginActivity_Platform.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guest.isFinishing());

		// A fresh entrance is opened after login, because the guest one is already finishing.
		login("13800000001", "abc123");
		OnlineStudyEntranceActivity entrance = open(OnlineStudyEntranceActivity.class, paper(OnlineStudyEntranceActivity.class, 152));
		Intent learning = StudyTest.tap(entrance, R.id.imageView_start_learning_mode);
		assertEquals(LearningModeActivity.class.getName(), learning.getComponent().getClassName());
		assertEquals(152, learning.getIntExtra("testPaperId", 0));
		Intent recite = StudyTest.tap(entrance, R.id.imageView_start_recite_mode);
		assertEquals(ReciteModeActivity.class.getName(), recite.getComponent().getClassName());
		assertEquals(152, recite.getIntExtra("testPaperId", 0));
	}

	@Test
	public void learningModePageAndBack() throws Exception {
		login("13800000001", "abc123");
		LearningModeActivity mode = open(LearningModeActivity.class, paper(LearningModeActivity.class, 151));
		// The URL carries the session token, the paper id and loginType=2, in that order, and the
		// whole string must match.
		assertEquals(SERVER + "mobile/learning_mobile.html?sessionToken=" + new UserInfoManager().getSessionToken() + "&id=151&loginType=2",
				StudyTest.url(mode, R.id.webView_learning_mode));
		((LearningModeActivity.JSInterface) StudyTest.bridge(mode, R.id.webView_learning_mode)).back();
		// Calling back() on the bridge, as the page's script would, finishes the activity.
		assertTrue(mode.isFinishing());
	}

	@Test
	public void reciteModeReportsTheResult() throws Exception {
		login("13800000001", "abc123");
		ReciteModeActivity mode = open(ReciteModeActivity.class, paper(ReciteModeActivity.class, 153));
		assertEquals(SERVER + "mobile/test_mobile.html?sessionToken=" + new UserInfoManager().getSessionToken() + "&id=153&loginType=2",
				StudyTest.url(mode, R.id.webView_learning_mode));
		ReciteModeActivity.JSInterface page = (ReciteModeActivity.JSInterface) StudyTest.bridge(mode, R.id.webView_learning_mode);
		// The arguments are incorrect, correct and time: "2" and "8" come back as incorrect=2 and
		// correct=8 on the started result screen.
		page.showToast("2", "8", "03:15");
		Intent finished = shadowOf(mode).getNextStartedActivity();
		assertEquals(OnlineStudyFinishedActivity.class.getName(), finished.getComponent().getClassName());
		assertEquals("8", finished.getStringExtra("correct"));
		assertEquals("2", finished.getStringExtra("incorrect"));
		assertEquals("03:15", finished.getStringExtra("time"));
		page.back();
		assertTrue(mode.isFinishing());
	}

	// Reached from the recite page
	@Test
	public void finishedScreenShowsResultAndLeads() throws Exception {
		login("13800000001", "abc123");
		ReciteModeActivity mode = open(ReciteModeActivity.class, paper(ReciteModeActivity.class, 153));
		((ReciteModeActivity.JSInterface) StudyTest.bridge(mode, R.id.webView_learning_mode)).showToast("1", "9", "01:40");
		// The intent the recite bridge started is reused to open the result screen, so its extras
		// are exactly what the bridge produced.
		Intent result = shadowOf(mode).getNextStartedActivity();
		Activity finished = open(OnlineStudyFinishedActivity.class, result);
		assertEquals("9", CoursewareTest.text(finished, R.id.textView_correct_number));
		assertEquals("1", CoursewareTest.text(finished, R.id.textView_incorrect_number));
		assertEquals("01:40", CoursewareTest.text(finished, R.id.textView_time));
		// The look-detail button closes the result screen.
		finished.findViewById(R.id.imageView_look_detail).performClick();
		assertTrue(finished.isFinishing());

		// A second copy is opened because the first is already finishing.
		Activity again = open(OnlineStudyFinishedActivity.class, result);
		assertEquals(OnlineStudyActivity.class.getName(), StudyTest.tap(again, R.id.imageView_back_online_study).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void myQuestionBankPage() throws Exception {
		login("13800000001", "abc123");
		MyQuestionBankActivity bank = open(MyQuestionBankActivity.class);
		assertEquals(SERVER + "mobile/bank_mobile.html?sessionToken=" + new UserInfoManager().getSessionToken(),
				StudyTest.url(bank, R.id.webView_my_questionbank));
	}

	// Reachable by intent
	@Test
	public void questionFeedbackSubmits() throws Exception {
		QuestionFeedbackActivity feedback = open(QuestionFeedbackActivity.class);
		// With the field empty, submitting only shows a prompt toast.
		feedback.findViewById(R.id.textView_question_feedback_submit).performClick();
		assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());
		EditText field = (EditText) feedback.findViewById(R.id.editText_question_feedback);
		field.setText("第3题答案有误");
		feedback.findViewById(R.id.textView_question_feedback_submit).performClick();
		waitUntil(() -> "意见反馈提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit clears the field.
		assertEquals("", field.getText().toString());
	}

	// A refused feedback says so and keeps the text
	@Test
	public void refusedQuestionFeedbackKeepsText() throws Exception {
		login("13800000001", "abc123");
		QuestionFeedbackActivity feedback = open(QuestionFeedbackActivity.class);
		// Resetting the fake server after the screen is open makes the coming submit fail, which
		// is the case under test.
		EvviroServer.reset();
		EditText field = (EditText) feedback.findViewById(R.id.editText_question_feedback);
		field.setText("第3题答案有误");
		feedback.findViewById(R.id.textView_question_feedback_submit).performClick();
		waitUntil(() -> "意见反馈提交失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed submit leaves the typed text in place for another try.
		assertEquals("第3题答案有误", field.getText().toString());
	}
}
