/*
 * Represents a quiz question parsed from server JSON and provides static loaders for it.
 * loadQuizFromRemote posts the requested ids and parses the reply with SubQuizDeserializer, so
 * each sub-question becomes its concrete subclass. loadQuiz and loadQuizWithRepalceImg look in a
 * file cache keyed by the id string first and store what they fetch there, while loadQuizzes
 * always goes to the server. The image variant also pulls img URLs out of the body, downloads them
 * and rewrites the body to point at the downloaded files.
 */
package com.up91.android.domain.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.util.Preconditions;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.CacheBuilder.CacheType;
import com.up91.common.android.cache.FileCache;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.sdcard.SdCardStatus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Quiz implements Serializable {

    private static final long serialVersionUID = 8623724302220612622L;

    @SerializedName("Id")
    private int id;

    @SerializedName("ComplexBody")
    private String complexBody;

    @SerializedName("ComplexExplanation")
    private String complexExplanation;

    /**
     * {@link QuizType}
     */
    @SerializedName("BaseQuestionType")
    private int baseQuizType;

    /**
     * {@link SubQuiz}
     */
    @SerializedName("SubQuestions")
    private List<SubQuiz> subQuizzes;

    public int getId() {
        return id;
    }

    public String getComplexBody() {
        return this.complexBody;
    }

    public String getComplexExplanation() {
        return this.complexExplanation;
    }

    /**
     * For a GROUP quiz the result is the complex explanation followed, for each sub-question, by
     * "第N小题:" (N counting from 1), its explanation and "<br />". Two subs with "x" and "y" give
     * the complex explanation plus "第1小题:x<br />第2小题:y<br />". Any other type returns only the
     * first sub-question's explanation, so an empty subQuizzes list throws, as does a null
     * complexExplanation in a group.
     */
    public String getExplanation() {
        if (QuizType.GROUP == baseQuizType) {
            StringBuilder sb = new StringBuilder(this.complexExplanation);
            for (int i = 0; i < subQuizzes.size(); i++) {
                SubQuiz subQuiz = subQuizzes.get(i);
                sb.append(String.format("第%d小题:", i + 1));
                sb.append(subQuiz.getExplanation());
                sb.append("<br />");
            }
            return sb.toString();
        } else {
            return subQuizzes.get(0).getExplanation();
        }

    }

    public int getBaseQuizType() {
        return baseQuizType;
    }

    public List<SubQuiz> getSubQuizzes() {
        return subQuizzes;
    }

    /**
     * Only completion and brief are subjective; every other code, including GROUP and unknown
     * values, counts as objective.
     */
    public boolean isObjective() {
        switch (baseQuizType) {
        case QuizType.COMPLETION:
        case QuizType.BRIEF:
            return false;
        default:
            return true;
        }
    }

    /**
     * SubQuiz does not override equals, so indexOf matches by identity and gives -1 for a
     * sub-question from another instance.
     */
    public int getIndexOfChild(SubQuiz child) {
        return this.subQuizzes.indexOf(child);
    }

    /**
     * Created when the class initializes, from Config.CACHE_PATH, so Config.init has to run before
     * Quiz is first used.
     */
    private static FileCache<String, Quiz> sQuizCache = new FileCache<String, Quiz>(Config.CACHE_PATH, "Quiz");

    private static final String CACHE_NAME = "Quiz";

    private static final String IMG_PATH_CACHE_NAME = "IMGPATH";
    /**
     * Memory bound passed to the image-path cache.
     */
    static final int MEM_MAX_SIZE = 100;

    private static String genKey(int quizId) {
        return String.valueOf(quizId);
    }

    /**
     * Skips the cache entirely.
     */
    public static List<Quiz> loadQuizzes(int... quizIds) {
        Preconditions.validateNullArray(Preconditions.NULL_QUIZ_ID, quizIds);
        return loadQuizFromRemote(quizIds);
    }

    public static Quiz loadQuiz(int quizId) {
        Quiz quiz = sQuizCache.get(genKey(quizId));
        // On a miss this fetches a one-id list and keeps its first element; a null or empty reply
        // throws OperationFailException, so the method never returns null.
        if (quiz == null) {
            List<Quiz> quizzes = loadQuizzes(quizId);
            if (quizzes != null && quizzes.size() > 0) {
                quiz = quizzes.get(0);
            }

            if (quiz == null) {
                throw new OperationFailException();
            } else {
                sQuizCache.put(genKey(quizId), quiz);
            }
        }

        return quiz;
    }

    public static Quiz loadQuizWithRepalceImg(int quizId) {
        // A cached quiz is returned as stored, without any image rewriting.
        Quiz quiz = sQuizCache.get(genKey(quizId));
        if (quiz == null) {
            List<Quiz> quizzes = loadQuizzes(quizId);
            if (quizzes != null && quizzes.size() > 0) {
                quiz = quizzes.get(0);
            }

            if (quiz != null) {
                String content = quiz.getComplexBody();
                List<String> imgSrcs = getImgStr(content);
                if (imgSrcs.size() > 0) {
                    // The map goes from each remote src to a local path; a src with no entry keeps
                    // its URL.
                    Hashtable<String, String> imgFilePaths = downLoadImgFromRemote(imgSrcs, quizId);
                    if (imgFilePaths != null) {
                        // Each list entry rewrites only the first remaining occurrence of its URL,
                        // so a URL that appears twice in the body needs two entries to be replaced
                        // twice.
                        for (String imgSrc : imgSrcs) {
                            if (imgFilePaths.get(imgSrc) != null) {
                                content = replaceImgSrc(content, imgSrc, imgFilePaths.get(imgSrc));
                            }

                        }
                        // 图片离线包加载缓存====begin===
                        if (SdCardStatus.hasSdCard()) {
                            // A new cache object is built on each such call and assigned to the
                            // shared static field.
                            imgPathCache = new CacheBuilder<String, String>()
                                    .setCacheName(IMG_PATH_CACHE_NAME)
                                    .setDiskPath(Config.CACHE_PATH)
                                    .setMemMaxSize(MEM_MAX_SIZE)
                                    .setType(CacheType.DEFAULT_L2)
                                    .create();
                            imgPathCache.put(genKey(quizId), quiz.complexBody);
                            quiz.complexBody = content;
                        }
                        // 图片离线包加载缓存====end===
                    }
                }
            }
            if (quiz == null) {
                throw new OperationFailException();
            } else {
                sQuizCache.put(genKey(quizId), quiz);
            }
        }

        return quiz;
    }

    private static ICache<String, String> imgPathCache;

    /**
     * 从服务器获取图片
     *
     * @param imgSrcs 图片的服务器url
     */
    private static Hashtable<String, String> downLoadImgFromRemote(List<String> imgSrcs, int quizId) {
        // Every URL goes in under the same IMG_URL name, and the quiz id is passed on to the image
        // client.
        Params params = new Params();
        for (String imgSrc : imgSrcs) {
            params.put(Fields.IMG_URL, imgSrc);
        }

        return ((UpImageClientHelper) UpImageClientHelper.getServer()).doGetImgs(Commands.GET_IMG, params, null, quizId);
    }

    /**
     * 解析html，分离出图片地址返回
     */
    private static List<String> getImgStr(String htmlStr) {
        String img = "";
        List<String> pics = new ArrayList<String>();

        Pattern p_image;
        Matcher m_image;
        // Because .* is greedy and . stops at line ends, several img tags on one line fall into a
        // single match, while tags on separate lines match separately.
        String regEx_img = "<img.*src=(.*?)[^>]*?>";
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(htmlStr);
        while (m_image.find()) {
            // img grows with every match and the src pattern is rerun over all of it, so srcs from
            // earlier matches are added again: tags with a and b on separate lines yield [a, a,
            // b].
            img = img + "," + m_image.group();
            // The captured value runs from after an optional opening quote to the first quote, >
            // or whitespace, so src="a.png" and src=a.png both yield a.png.
            Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (m.find())
                pics.add(m.group(1));
        }
        return pics;
    }

    /**
     * 替换HTML代码中第一处出现的图片地址
     */
    private static String replaceImgSrc(String content, String targetHttp, String replaceHttp) {
        // Both strings are quoted, so dots or question marks in the URL and $ or \ in the path are
        // taken literally.
        return content.replaceFirst(Pattern.quote(targetHttp), Matcher.quoteReplacement(replaceHttp));
    }

    private static List<Quiz> loadQuizFromRemote(int... quizIds) {
        Params params = new Params();
        for (int id : quizIds) {
            // Each id is added under the same QUESTION_IDS name.
            params.put(Fields.QUESTION_IDS, id);
        }

        String json = UPServer.getServer().doPost(Commands.GET_QUESTION_LIST, params);
        Type type = new TypeToken<List<Quiz>>() {}.getType();
        // The adapter resolves each element of the abstract SubQuiz list to a concrete subclass.
        Gson gson = new GsonBuilder().registerTypeAdapter(SubQuiz.class, new SubQuizDeserializer()).create();
        // Gson returns null for an empty reply, which loadQuiz turns into OperationFailException.
        return gson.fromJson(json, type);
    }
}
