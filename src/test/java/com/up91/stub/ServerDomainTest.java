/*
 * Drives the app's user, course, quiz, favourite, note, paper and image code over HTTP against the
 * StubServer that ServerRule starts on port 18080. It runs under Robolectric, so Android classes
 * such as Environment and SparseBooleanArray work on the JVM. Most tests log in first, because the
 * server's per-user routes answer code 10002 or 10000 without a live token. The server starts once
 * per JVM and keeps its state in memory, so users registered, favourites set and diggs made by one
 * test remain for every later test.
 */
package com.up91.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.util.SparseBooleanArray;

import com.nd.up91.Flows;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.android.domain.Favor;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.Note;
import com.up91.android.domain.Paper;
import com.up91.android.domain.User;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.UpImageClientHelper;
import com.up91.android.domain.quiz.debug.QuizDebugUtil;
import com.up91.android.domain.quiz.debug.QuizDiffRule;
import com.up91.android.domain.quiz.debug.QuizMatchRule;
import com.up91.android.domain.quiz.debug.QuizTypeRule;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.Verb;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.sdcard.SdCardStatus;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The app's domain classes against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDomainTest {

    @Before
    public void setUp() throws Exception {
        // ensure is synchronized and starts the server at most once per JVM; a BindException is
        // taken to mean another sandbox already holds the port.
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
            // The test expects this activation to fail with BizException and to leave the current
            // course marked invalid, after the stored course was joined successfully above.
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
        // With a null inner rule this type rule stands alone, and its type is set after
        // construction instead of through the constructor.
        QuizTypeRule trueOrFalse = new QuizTypeRule((QuizMatchRule) null);
        trueOrFalse.setType(30);
        QuizDiffRule fresh = new QuizDiffRule(trueOrFalse);
        // The same QuizDiffRule is used for both calls, so it must remember 1006 from the first
        // call for the second to move on to 1007.
        assertEquals(1006, QuizDebugUtil.getSpecQuiz(fresh).getId());
        assertEquals(1007, QuizDebugUtil.getSpecQuiz(fresh).getId());
    }

    @Test
    public void quizIdsAllListsEveryQuestionOfACatalog() throws Exception {
        User.login("carol", "carol123");
        ModuleType.loadModuleTypes();
        // Module types are loaded before a practice bank is chosen, and the first practice bank
        // becomes the current one for the catalog query below.
        ModuleType.setCurBankType(ModuleType.loadPracitice().get(0));
        assertEquals(Arrays.asList(1001, 1002, 1010), Catalog.getQuizIdsAll(111));
    }

    @Test
    public void favourStatesInABatchAndDisfavourInABatch() {
        User.login("bob", "bob123");
        assertTrue(Favor.setFavor(1003, true));
        // SparseBooleanArray.get gives false for a key it does not hold, so 1005 reads false
        // whether it is reported as not favoured or left out.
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
        // The server stores diggs for the life of the JVM, so these results depend on its seeded
        // state and on no earlier digg in the same run.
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
        // The server reads this property on every request, so 300 ms applies at once to the token
        // issued above. After the 400 ms sleep a request with that token would get 10000, and the
        // assertion expects the client to renew the token and still get an answer.
        System.setProperty("stub.tokenTtl", "300");
        try {
            Thread.sleep(400);
            assertTrue(Course.autoVerify());
        } finally {
            // This is cleared in finally, so later tests get the one-hour default even when the
            // assertion fails.
            System.clearProperty("stub.tokenTtl");
        }
    }

    @Test
    public void aWrongPaperAnswerIsRecordedUnderItsQuizId() throws Exception {
        Flows.newLearner("recorder");
        Answer wrong = Answer.newInstance(Quiz.loadQuiz(2001));
        // The test depends on option 1 being a wrong choice for the first sub-question. It then
        // expects the quiz id to come back positive from getSubmittedQuizIds.
        wrong.getSubAnswers().get(0).check(1, true);
        wrong.genActualAnswer();
        Paper.submit(3002, wrong);
        assertArrayEquals(new int[] {2001}, Paper.getSubmittedQuizIds(3002));
    }

    @Test
    public void paperImagesAreNotWrittenWhenStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // init runs after the shadowed state is set, so it sees MEDIA_REMOVED. The helper is then
        // expected to return an empty table.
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
        // Both local paths are expected in the rewritten body after the download.
        assertTrue(quiz.getComplexBody().contains(first));
        assertTrue(quiz.getComplexBody().contains(second));
        assertEquals(79, new File(first).length());
        assertEquals(77, new File(second).length());
    }

    @Test
    public void paperImagesArriveWholeFromAReplyThatComesAByteAtATime() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdCardStatus.init(null);
        User.login("bob", "bob123");
        String api = Config.API_URL + Protocol.Commands.GET_IMG;
        Params params = new Params().put(Protocol.Fields.IMG_URL, "http://127.0.0.1:18080/static/img/q2003c.png")
                .put(Protocol.Fields.IMG_URL, "http://127.0.0.1:18080/static/img/q2003d.png");
        byte[] body;
        // The server's real reply is fetched first, so the slow server below can replay exactly
        // those bytes.
        try (InputStream in = new URL(params.appendToUrl(api)).openStream()) {
            body = in.readAllBytes();
        }
        // Port 0 lets the system pick a free loopback port. A backlog of 1 is enough for the
        // single request this test makes.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = slow.accept(); OutputStream out = s.getOutputStream()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                while (!request.readLine().isEmpty()) {
                    // the request's head is read before the reply goes out
                }
                // Content-Length and Connection: close tell the client where the body ends.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                // If the URLs are echoed as sent, the body is 1 + (4+44+4+79) + (4+44+4+77) = 261
                // bytes. At one byte per 5 ms the reply takes about 1.3 s, so each read the client
                // makes returns only a short chunk.
                for (byte b : body) {
                    out.write(b);
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        Hashtable<String, String> paths = ((UpImageClientHelper) UPServer.getServer()).doDownloadImgRequest(
                Verb.GET, "http://127.0.0.1:" + slow.getLocalPort() + "/pic/get", params, null, 2003);
        // Closing the listening socket leaves the accepted connection alone, and by this point the
        // download call has already returned.
        slow.close();
        // Two entries and the exact sizes 79 and 77 show that each image was assembled whole from
        // single-byte reads.
        assertEquals(2, paths.size());
        assertEquals(79, new File(SdCardStatus.SDCARD_PATH + "/2003/03c.png").length());
        assertEquals(77, new File(SdCardStatus.SDCARD_PATH + "/2003/03d.png").length());
    }
}
