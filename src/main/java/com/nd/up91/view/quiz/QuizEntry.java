package com.nd.up91.view.quiz;

/**
 * Where a quiz was opened from: a mock paper, catalog practice (专项) or the favourites.
 */
public enum QuizEntry {
    Paper, Spec, Favor
}
