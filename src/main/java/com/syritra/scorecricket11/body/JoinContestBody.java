/*
 * Request body carrying the match, contest and team ids for joining a contest.
 */
package com.syritra.scorecricket11.body;

public class JoinContestBody {
    String contestId;
    String matchId;
    String teamId;


    /**
     * Parameter order is match, contest, team, which differs from the field order.
     */
    public JoinContestBody(String matchId, String contestId, String teamId){
        this.contestId = contestId;
        this.matchId = matchId;
        this.teamId = teamId;
    }
}
