/*
 * Holds one leaderboard row as four immutable strings that are set once in the constructor and
 * returned by plain getters. No field is parsed, so scores and the percentage reach callers as
 * text, and any number conversion is up to them.
 */
package com.selletec.flexicash.ViewModel.mainactivity.category;

/**
 * One row of the quiz leaderboard; every field is kept as the server's text.
 */
public class LeaderboardEntry {
    private final String name, quizScore, quizNegativeScore, correctPercentage;

    public LeaderboardEntry(String name, String quizScore, String quizNegativeScore, String correctPercentage) {
        this.name = name;
        this.quizScore = quizScore;
        this.quizNegativeScore = quizNegativeScore;
        this.correctPercentage = correctPercentage;
    }

    public String getName() { return name; }
    public String getQuizScore() { return quizScore; }
    public String getQuizNegativeScore() { return quizNegativeScore; }
    public String getCorrectPercentage() { return correctPercentage; }
}
