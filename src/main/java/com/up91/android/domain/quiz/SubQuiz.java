/*
 * Base class for one answerable sub-question. Gson fills the private fields from their JSON keys,
 * and each subclass turns the raw answer text into one boolean per option through
 * getExpectedAnswer.
 */
package com.up91.android.domain.quiz;

import com.google.gson.annotations.SerializedName;
import com.up91.android.domain.exception.UnsupportedQuizTypeException;

import java.io.Serializable;
import java.util.List;

public abstract class SubQuiz implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("SubjectQuestionTypeTitle")
    private String typeName;

    /**
     * {@link QuizType}
     */
    @SerializedName("BaseQuestionType")
    private int type;

    @SerializedName("Body")
    private String body;

    @SerializedName("Explanation")
    private String explanation;

    @SerializedName("Options")
    private List<String> options;

    /**
     * Raw answer as sent, such as option letters; getExpectedAnswerDisp returns it unchanged and
     * the subclasses decode it.
     */
    @SerializedName("Answer")
    private String expectiedAnswer;

    public String getTypeName() {
        return typeName;
    }

    public final int getType() {
        return type;
    }

    public final String getBody() {
        return body;
    }

    public final String getExplanation() {
        return explanation;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getExpectedAnswerDisp() {
        return expectiedAnswer;
    }

    /**
     * Returns one flag per option, true where that option is expected.
     */
    public abstract boolean[] getExpectedAnswer();

    /**
     * Completion, brief and true-or-false count as single choice, while GROUP and any unknown code
     * throw.
     */
    public boolean isSingleChoice() throws UnsupportedQuizTypeException {
        switch (type) {
        case QuizType.MULTIPLE_CHOICE:
        case QuizType.X_CHOICE:
            return false;
        case QuizType.SINGLE_CHOICE:
        case QuizType.COMPLETION:
        case QuizType.BRIEF:
        case QuizType.TRUE_OR_FALSE:
            return true;
        default:
            throw new UnsupportedQuizTypeException();
        }
    }

    /**
     * Unlike isSingleChoice, this treats an unknown code as objective.
     */
    public boolean isObjective() {
        switch (type) {
        case QuizType.COMPLETION:
        case QuizType.BRIEF:
            return false;
        default:
            return true;
        }
    }

    private static final String NON_ANSWER_CHECKED_TIP = "未作答";

}
