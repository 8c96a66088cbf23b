package com.up91.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.util.SparseBooleanArray;

import com.nd.up91.common.update.Version;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.android.domain.Favor;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.Note;
import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.PaperStatistics;
import com.up91.android.domain.RankingItemInfo;
import com.up91.android.domain.User;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.SubQuiz;
import com.up91.android.domain.quiz.debug.QuizDebugUtil;
import com.up91.android.domain.quiz.debug.QuizDiffRule;
import com.up91.android.domain.quiz.debug.QuizMatchRule;
import com.up91.android.domain.quiz.debug.QuizTypeRule;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.sdcard.SdCardStatus;

import org.junit.Before;
import com.nd.up91.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.Arrays;
import java.util.List;

/**
 * The app's domain classes against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDomainTest {

    @Before
    public void setUp() throws Exception {
        ServerRule.ensure();
    }

    @Test
    public void loginWrongPasswordAndRegister() {
        try {
            User.login("alice", "nope");
            fail();
        } catch (BizException e) {
            assertEquals("用户名或密码错误", e.getMessage());
        }
        User alice = User.login("alice", "alice123");
        assertEquals(101, alice.getUserId());
        assertEquals("爱丽丝", alice.getNickName());

        String name = "u" + System.nanoTime();
        User.register(name, "pw1", "新人");
        assertEquals("新人", User.login(name, "pw1").getNickName());
    }

    @Test
    public void courseVerifyAndJoin() {
        User.login("dave", "dave123");
        assertFalse(tryVerify());
        assertTrue(Course.activate(1774));
        assertTrue(Course.autoVerify());
        try {
            Course.activate(1775);
            fail();
        } catch (BizException e) {
            assertEquals("已经加入，待审核", e.getMessage());
        }
    }

    private static boolean tryVerify() {
        try {
            return Course.autoVerify();
        } catch (BizException e) {
            return false;
        }
    }

    @Test
    public void autoActivateJoinsTheStoredCourseAndActivateCourseRefusesAnAuditedOne() {
        User.register("activator", "pw123456", "激活者");
        User.login("activator", "pw123456");
        Course.saveCurrentCourse(1774, "公务员考试", "91UP");
        assertTrue(Course.autoAcitvate());
        assertTrue(User.getUser().isCurCourseValid());
        try {
            new Course(1775, true).activateCourse();
            fail();
        } catch (BizException e) {
            assertFalse(User.getUser().isCurCourseValid());
        }
    }

    @Test
    public void debugRulesFindAQuizByTypeWithoutRepeats() {
        User.login("bob", "bob123");
        assertEquals(1006, QuizDebugUtil.getSpecQuiz(new QuizTypeRule(30)).getId());
        QuizTypeRule trueOrFalse = new QuizTypeRule((QuizMatchRule) null);
        trueOrFalse.setType(30);
        QuizDiffRule fresh = new QuizDiffRule(trueOrFalse);
        assertEquals(1006, QuizDebugUtil.getSpecQuiz(fresh).getId());
        assertEquals(1007, QuizDebugUtil.getSpecQuiz(fresh).getId());
    }

    @Test
    public void catalogCountsFollowAnswers() throws Exception {
        User.login("carol", "carol123");
        assertEquals(ModuleType.IS_BOTH, ModuleType.loadModuleTypes());
        List<ModuleType.BankType> banks = ModuleType.loadPracitice();
        assertEquals(2, banks.size());
        ModuleType.setCurBankType(banks.get(0));
        assertEquals(3, Catalog.list(0).size());
        Catalog before = Catalog.loadStatistics(111);
        assertEquals("主旨题", before.getName());
        assertEquals(3, before.getTotalCount());
        int done = before.getDoneCount();
        List<Integer> fresh = Catalog.getQuizIdsByCatalogScope(1, Catalog.CatalogScope.NEW.getFlag(), 111);
        Flows.answer(fresh.get(0), 3);
        Catalog after = Catalog.loadStatistics(111);
        assertEquals(done + 1, after.getDoneCount());
        assertEquals(after.getDoneCount(), Catalog.getQuizIdsByCatalogScope(1, Catalog.CatalogScope.DONE.getFlag(), 111).size());
        assertEquals(3, Catalog.getQuizIdsAll(111).size());
        Catalog.sCurrScope = Catalog.CatalogScope.DONE;
        assertEquals(after.getDoneCount(), after.getTotleCountByScope());
    }

    @Test
    public void everyQuestionTypeLoads() {
        User.login("bob", "bob123");
        List<Quiz> quizzes = Quiz.loadQuizzes(1001, 1002, 1003, 1004, 1005, 1006, 1008);
        int[] types = {10, 15, 18, 20, 25, 30, 50};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], quizzes.get(i).getBaseQuizType());
        }
        List<SubQuiz> group = quizzes.get(6).getSubQuizzes();
        assertEquals(3, group.size());
        assertEquals(Arrays.asList("对", "错"), group.get(1).getOptions());
    }

    @Test
    public void answersAreJudgedAndListed() throws Exception {
        User.login("bob", "bob123");
        Flows.answer(1008, 2, 1, 0);
        Flows.answer(1006, 1);
        List<Answer> answers = Answer.getAnswers(Arrays.asList(1008, 1006));
        assertTrue(answers.get(0).getLastestJudge());
        assertFalse(answers.get(1).getLastestJudge());
    }

    @Test
    public void favourites() {
        User.login("bob", "bob123");
        assertFalse(Favor.isFavored(1003));
        assertTrue(Favor.setFavor(1003, true));
        assertTrue(Favor.isFavored(1003));
        SparseBooleanArray states = Favor.isFavored(Arrays.asList(1003, 1005));
        assertTrue(states.get(1003));
        assertFalse(states.get(1005));
        assertTrue(Favor.disfavorBatch(1003));
        assertFalse(Favor.isFavored(1003));
    }

    @Test
    public void notesAndDiggs() {
        User.login("alice", "alice123");
        List<Note> all = Note.listAllNotesByQuestion(1001, -1);
        assertEquals(101, all.get(0).getUserId());
        assertEquals(3, all.size());
        assertEquals(102, all.get(1).getUserId());
        assertFalse(all.get(1).digg());
        assertTrue(all.get(2).digg());
        assertNotNull(Note.listMyNotes(0, 10));
    }

    @Test
    public void papersPagedSavedCommittedAndRanked() throws Exception {
        User.login("bob", "bob123");
        PaperInfos first = PaperInfos.load(0, 0, 0, 0, 10);
        assertEquals(12, first.getTotalCount());
        assertEquals(10, first.getItems().size());
        assertEquals(2, PaperInfos.load(0, 0, 0, 1, 10).getItems().size());
        assertEquals(0, PaperInfos.load(2, 2012, 12, 0, 10).getItems().size());

        Paper.reset(3005);
        Quiz quiz = Quiz.loadQuiz(2001);
        Answer a = Answer.newInstance(quiz);
        a.getSubAnswers().get(0).check(0, true);
        a.genActualAnswer();
        a.setCostTime(30000);
        Paper.submit(3005, a);
        assertEquals(1, Paper.getSubmittedQuizIds(3005).length);
        PaperStatistics stat = Paper.commit(3005);
        assertEquals(3005, stat.getPaperId());
        assertEquals(1, stat.getUserPosition());
        assertEquals(3, PaperStatistics.load(3001).getJoinedCount());
        List<RankingItemInfo> rank = RankingItemInfo.load(3001);
        assertEquals("鲍勃", rank.get(0).getNickName());
    }

    @Test
    public void updateCheckOffersNewerVersion() {
        Version v = Version.checkLastestVersion(RuntimeEnvironment.getApplication());
        assertNotNull(v);
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallAnswered() throws Exception {
        User.login("carol", "carol123");
        System.setProperty("stub.tokenTtl", "300");
        try {
            Thread.sleep(400);
            assertTrue(Course.autoVerify());
        } finally {
            System.clearProperty("stub.tokenTtl");
        }
    }

    @Test
    public void paperImagesDownloadAndBodyIsRewritten() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdCardStatus.init(null);
        User.login("bob", "bob123");
        Quiz quiz = Quiz.loadQuizWithRepalceImg(2003);
        // Two images under 1 KiB, one after the other in the reply.
        String first = SdCardStatus.SDCARD_PATH + "/2003/03c.png";
        String second = SdCardStatus.SDCARD_PATH + "/2003/03d.png";
        assertTrue(quiz.getComplexBody().contains(first));
        assertTrue(quiz.getComplexBody().contains(second));
        assertEquals(79, new File(first).length());
        assertEquals(77, new File(second).length());
    }
}
