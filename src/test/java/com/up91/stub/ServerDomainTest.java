package com.up91.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.util.SparseBooleanArray;

import com.up91.android.connect.UPServer;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.android.domain.Favor;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.Note;
import com.up91.android.domain.User;
import com.up91.android.domain.config.Protocol;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.UpImageClientHelper;
import com.up91.android.domain.quiz.debug.QuizDebugUtil;
import com.up91.android.domain.quiz.debug.QuizDiffRule;
import com.up91.android.domain.quiz.debug.QuizMatchRule;
import com.up91.android.domain.quiz.debug.QuizTypeRule;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.sdcard.SdCardStatus;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    public void quizIdsAllListsEveryQuestionOfACatalog() throws Exception {
        User.login("carol", "carol123");
        ModuleType.loadModuleTypes();
        ModuleType.setCurBankType(ModuleType.loadPracitice().get(0));
        assertEquals(Arrays.asList(1001, 1002, 1010), Catalog.getQuizIdsAll(111));
    }

    @Test
    public void favourStatesInABatchAndDisfavourInABatch() {
        User.login("bob", "bob123");
        assertTrue(Favor.setFavor(1003, true));
        SparseBooleanArray states = Favor.isFavored(Arrays.asList(1003, 1005));
        assertTrue(states.get(1003));
        assertFalse(states.get(1005));
        assertTrue(Favor.disfavorBatch(1003));
        assertFalse(Favor.isFavored(Arrays.asList(1003)).get(1003));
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
        List<Note> mine = Note.listMyNotes(0, 10);
        assertEquals(1, mine.size());
        assertEquals(1001, mine.get(0).getQuestionId());
        assertEquals("注意关键词。", mine.get(0).getContent());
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
    public void paperImagesAreNotWrittenWhenStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SdCardStatus.init(null);
        User.login("bob", "bob123");
        Params params = new Params().put(Protocol.Fields.IMG_URL, "http://127.0.0.1:18080/static/img/q2003c.png");
        assertTrue(((UpImageClientHelper) UPServer.getServer()).doGetImgs(Protocol.Commands.GET_IMG, params, null, 2003).isEmpty());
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
