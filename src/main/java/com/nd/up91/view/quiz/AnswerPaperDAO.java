/*
 * Stores paper answers in a file cache per paper and user, and submits each saved answer to the
 * server. It remembers which submissions failed so that AnswerManager.ensurePaperSubmit can resend
 * them. restore rebuilds the answer map from the cache first. It then fetches from the network
 * only those misses that the server reports as submitted.
 */
package com.nd.up91.view.quiz;

import android.util.SparseArray;

import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.User;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.common.android.cache.FileCache;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.helper.L;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AnswerPaperDAO implements AnswerDAO {
    
    private static final String TAG = "AnswerPaperDAO";
    /**
     * Formatted with the paper id and then the user id, so paper 12 for user 345 is cached under
     * Answer_Paper_12_345.
     */
    private static final String PATTERN = "Answer_Paper_%d_%d";
    
    private QuizMode mMode;
    private PaperInfos.UserStatus mStatus;
    private FileCache<Integer, Answer> mAnswerCache;
    /**
     * A TreeSet keeps failed ids sorted and without duplicates, so a quiz that fails twice is
     * resent once.
     */
    private Set<Integer> mFailSubmitSet = new TreeSet<Integer>();
    
    public AnswerPaperDAO(QuizMode mode, PaperInfos.UserStatus paperStatus) {
        mMode = mode;
        mStatus = paperStatus;
        String name = String.format(PATTERN, paperStatus.getPaperId(), User.getUser().getUserId());
        mAnswerCache = new FileCache<Integer, Answer>(Config.CACHE_PATH, name);
        mAnswerCache.setExpireTime(Long.MAX_VALUE);
    }

    public Set<Integer> getFailedSubmitQuizIds() {
        return mFailSubmitSet;
    }
    
    public void retryFailedSubmit(Answer[] answers) {
        Paper.submit(mStatus.getPaperId(), answers);
        // The set is cleared only after Paper.submit returns; if it throws, the ids stay for
        // another retry.
        mFailSubmitSet.clear();
    }
    
    @Override
    public void save(Answer answer) throws IllegalAnswerException {
        // Cached before the network call, so the answer survives locally even when submission
        // fails.
        mAnswerCache.put(answer.getId(), answer);
        try {
            Paper.submit(mStatus.getPaperId(), answer);
            mFailSubmitSet.remove(answer.getId());
        } catch (OperationFailException e) {
            // The id is recorded for retry and the exception rethrown so the caller still sees the
            // failure; a later successful save removes the id again.
            mFailSubmitSet.add(answer.getId());
            throw e;
        }
    }
    
    /** 
     * 计算交集,从缓存中读答案, 缺失的部分从网络获取
     * 
     * note: 设计目的
     * <ol>
     * <li>在缓存中找不到, 用户还没答过, 不会从网络获取</li>
     * <li>离线缓存答案; 提交异常
     *     <ol>
     *     <li>电脑提交的答案,对于断网客户端来说是缺实项</li>
     *     <li>客户端提交中途异常, 有些已提交, 有些未能提交</li>
     *     </ol>
     * </li>
     * </ol>
     * @see com.nd.up91.view.quiz.AnswerDAO#restore(List)
     */
    @Override
    public SparseArray<Answer> restore(List<Integer> quizIds) {
        SparseArray<Answer> result;
        switch (mStatus.getStatus()) {
        // Only statuses 1 and 2 restore anything; every other status yields an empty set.
        case PaperInfos.USER_STATE_DOING:
        case PaperInfos.USER_STATE_FINISH:
            result = new SparseArray<Answer>(quizIds.size());
            List<Integer> unHitList = new LinkedList<Integer>();
            for (int quizId : quizIds) {
                Answer answer = mAnswerCache.get(quizId);
                // Misses are stored as null values, so their keys remain in the map, and
                // AnswerManager treats them as unanswered.
                result.put(quizId, answer);
                if (answer == null)
                    unHitList.add(quizId);
            }
            int[] submittedQuizIds = Paper.getSubmittedQuizIds(mStatus.getPaperId());
            L.i(TAG, Arrays.toString(submittedQuizIds));
            List<Integer> list = new LinkedList<Integer>();
            // Null when the server has no record for this paper yet; the ids come back non-negative.
            for (int quizId : submittedQuizIds == null ? new int[0] : submittedQuizIds)
                list.add(quizId);
            L.i(TAG, unHitList);
            // Keeps only the misses the server has a submission for. For example, ids 1, 2 and 3
            // with 1 cached and server ids 2 and 5 leave 2 to fetch, while 3 stays null.
            unHitList.retainAll(list);
            L.i(TAG, unHitList);
            if (!unHitList.isEmpty()) {
                List<Answer> answers = Answer.getAnswers(unHitList);
                for (Answer answer : answers) {
                    result.put(answer.getId(), answer);
                    // Fetched answers are written back to the cache so the next restore finds them
                    // locally.
                    mAnswerCache.put(answer.getId(), answer);
                }
            }
            break;
        default:
            result = new SparseArray<Answer>();
            break;
        }
        return result;
    }

    @Override
    public Answer restore(int quizId) {
        // Reads the cache only and never goes to the network.
        return mAnswerCache.get(quizId);
    }

    /**
     * @see com.nd.up91.view.quiz.AnswerDAO#clear(java.util.List)
     */
    @Override
    public void clear(List<Integer> quizIds) {
        // Empties the whole cache for this paper and user, whatever ids are passed.
        mAnswerCache.clear();
    }    
}
