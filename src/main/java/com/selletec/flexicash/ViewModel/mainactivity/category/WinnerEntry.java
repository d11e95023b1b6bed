/*
 * Holds one winners-list row as five immutable strings that are set in the constructor and
 * returned by getters without parsing. Point and score values therefore stay text, and any number
 * conversion is left to the caller.
 */
package com.selletec.flexicash.ViewModel.mainactivity.category;

/**
 * One row of the quiz winners list; every field is kept as the server's text.
 */
public class WinnerEntry {
    private final String user, point, rewardType, quizScore, quizNegativeScore;

    public WinnerEntry(String id, String user, String point, String rewardType, String quizScore,
                       String quizNegativeScore, String selectedAt) {
        this.user = user;
        this.point = point;
        this.rewardType = rewardType;
        this.quizScore = quizScore;
        this.quizNegativeScore = quizNegativeScore;
    }

    public String getUser() { return user; }
    public String getPoint() { return point; }
    public String getRewardType() { return rewardType; }
    public String getQuizScore() { return quizScore; }
    public String getQuizNegativeScore() { return quizNegativeScore; }
}
