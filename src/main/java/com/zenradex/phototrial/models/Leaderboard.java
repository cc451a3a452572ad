/*
 * Bean for one leaderboard row, shown by LeaderBoardAdapter in both leaderboard tabs. Nothing
 * checks that the rank agrees with the score or with the row's place in its list.
 */
package com.zenradex.phototrial.models;

/**
 * One leaderboard row. The id is the user's id; the score stays the server's string.
 */
public class Leaderboard {
    private int id;
    private String name;
    private int rank;
    private String score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
