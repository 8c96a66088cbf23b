/*
 * Base of the per-question answer types. Selections are kept as one boolean per option: first in
 * an editable draft, then in an actual copy frozen by genActualAnswer. The factories pick the
 * subclass from the sub-quiz type, and the overload taking a raw string rebuilds an already
 * submitted answer from server text. Subclasses change how selections are toggled, shown and
 * encoded.
 */
package com.up91.android.domain.answer;

import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.exception.UnsupportedQuizTypeException;
import com.up91.android.domain.quiz.QuizType;
import com.up91.android.domain.quiz.SubQuiz;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public abstract class SubAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Multiple and X choice share the multi-select type, and completion and brief share the brief
     * type. Brief and true-or-false ignore the option count and use two slots. Any other type
     * throws UnsupportedQuizTypeException.
     */
    public static SubAnswer newInstance(final SubQuiz subQuiz) {
        SubAnswer answer;
        final int optionCount = subQuiz.getOptions().size();

        switch (subQuiz.getType()) {
        case QuizType.SINGLE_CHOICE:
            answer = new SubAnswerSingle(optionCount);
            break;
        case QuizType.MULTIPLE_CHOICE: // 多项选择题
        case QuizType.X_CHOICE:
            answer = new SubAnswerMulti(optionCount);
            break;
        case QuizType.COMPLETION:
        case QuizType.BRIEF:
            answer = new SubAnswerBrief();
            break;
        case QuizType.TRUE_OR_FALSE:
            answer = new SubAnswerTorF();
            break;
        default:
            throw new UnsupportedQuizTypeException();
        }

        return answer;
    }
    
    public static SubAnswer newInstance(final SubQuiz subQuiz, final String raw) {
        SubAnswer answer;
        final int optionCount = subQuiz.getOptions().size();

        switch (subQuiz.getType()) {
        case QuizType.SINGLE_CHOICE:
            answer = new SubAnswerSingle(optionCount, raw);
            break;
        case QuizType.MULTIPLE_CHOICE: // 多项选择题
        case QuizType.X_CHOICE:
            answer = new SubAnswerMulti(optionCount, raw);
            break;
        case QuizType.COMPLETION:
        case QuizType.BRIEF:
            answer = new SubAnswerBrief(raw);
            break;
        case QuizType.TRUE_OR_FALSE:
            answer = new SubAnswerTorF(raw);
            break;
        default:
            throw new UnsupportedQuizTypeException();
        }

        return answer;
    }

    private static final String NON_ANSWER_CHECKED_TIP = "未作答";
    
    /**
     * Indexed by option position; the no-argument constructor leaves it null.
     */
    private boolean[] draftAnswer;
    private boolean[] actualAnswer;

    public SubAnswer() {
    }
    
    public SubAnswer(int optionCount) {
        draftAnswer = new boolean[optionCount];
    }

    public final boolean[] getDraftAnswer() {
        return draftAnswer;
    }
    
    public final boolean[] getActualAnswer() {
        return actualAnswer;
    }

    public final boolean hasActualAnswer() {
        return actualAnswer != null;
    }

    /**
     * 根据答案的具体类型实现检查
     * 
     * @throws IllegalAnswerException
     */
    protected boolean validateDraftAnswer() throws IllegalAnswerException {
        // An all-false draft counts as unanswered and throws with the not-answered tip.
        if (!ArrayUtils.contains(draftAnswer, true)) {
            throw new IllegalAnswerException(NON_ANSWER_CHECKED_TIP);
        }
        return true;
    }
    
    public final void genActualAnswer() throws IllegalAnswerException {
        validateDraftAnswer();
        // Cloning keeps later check calls on the draft from changing the frozen answer.
        actualAnswer = ArrayUtils.clone(draftAnswer); 
    }
    
    /**
     * 得到提交服务器要求格式的答案. <br>
     * 默认情况下按照选项index，即(char) ('A' + index)
     */
    public String prepareAnswerForServer() {
        // Requires genActualAnswer to have run. Each selected index becomes a letter counted from
        // A, so [true, false, true] gives "AC".
        StringBuilder sb = new StringBuilder();
    
        for (int i = 0; i < this.getActualAnswer().length; i++) {
            if (this.getActualAnswer()[i]) {
                sb.append((char) ('A' + i));
            }
        }
    
        return sb.toString();
    }
    
    /**
     * optionIdx must lie within the option count.
     */
    public void check(final int optionIdx, final boolean checked) {
        getDraftAnswer()[optionIdx] = checked;
    }
    
    public abstract String getActualAnswerDisp();

}
