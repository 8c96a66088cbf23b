/*
 * Chooses the concrete SubQuiz subclass from the BaseQuestionType code and lets Gson fill it;
 * Quiz.loadQuizFromRemote registers it for SubQuiz.
 */
package com.up91.android.domain.quiz;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.up91.android.domain.exception.UnsupportedQuizTypeException;

import java.lang.reflect.Type;

public class SubQuizDeserializer implements JsonDeserializer<SubQuiz>{

    @Override
    public SubQuiz deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // If the BaseQuestionType key is missing, get returns null and this line throws.
        int questionType = json.getAsJsonObject().get("BaseQuestionType").getAsInt();
        Class<?> clz = null;
        switch (questionType) {
        case QuizType.SINGLE_CHOICE:
            clz = SubQuizSingle.class;
            break;
        case QuizType.MULTIPLE_CHOICE:
            clz = SubQuizMulti.class;
            break;
        case QuizType.TRUE_OR_FALSE:
            clz = SubQuizTorF.class;
            break;
        case QuizType.COMPLETION:
        case QuizType.BRIEF:
            clz = SubQuizBrief.class;
            break;
            // 错混类型
        case QuizType.X_CHOICE:
            clz = SubQuizMulti.class;
            break;
        }
        // GROUP and unknown codes have no subclass, so the parse fails.
        if (clz == null) {
            throw new UnsupportedQuizTypeException();
        }
        // The adapter is registered for SubQuiz exactly, so deserializing to the concrete class
        // uses Gson's reflective handling instead of calling back here.
        SubQuiz result = context.deserialize(json, clz);
        return result;
    }

}
