/*
 * Data for one match, filled by Gson, with helpers that build display titles from the two teams
 * and map the numeric status code to MatchStatus. Matches order by date.ts ascending, and
 * MatchList relies on this when it sorts.
 */
package com.syritra.scorecricket11.responses;

import android.support.annotation.NonNull;

public class Match implements Comparable<Match> {

    public enum MatchStatus {
        e_NotStarted,
        e_Started,
        e_Completed
    }

    public String id;
    public MDate date;
    public String type;
    public int status;
    public String season;
    public String relatedName;
    public Boolean isScheduled;

    public int totalContests;
    public int totalWinnings;
    public int totalSpots;

    MatchTeams teams;

    public String getTitle() {
        // Needs teams with both sides set; for example, names Alpha and Beta give "Alpha vs Beta".
        return teams.a.name + " vs " + teams.b.name;
    }
    public String getSeasonTitle() {
        return season + " " + relatedName;
    }
    public MatchTeam getTeamA() {
        return teams.a;
    }
    public MatchTeam getTeamB() {
        return teams.b;
    }
    /**
     * Codes 1, 2 and 3 map to not started, started and completed. Any other code, including 0 when
     * the field is absent, counts as not started.
     */
    public MatchStatus getMatchStatus() {
        MatchStatus mStatus;
        switch (status) {
            case 1:
                mStatus = MatchStatus.e_NotStarted;
                break;

            case 2:
                mStatus = MatchStatus.e_Started;
                break;

            case 3:
                mStatus = MatchStatus.e_Completed;
                break;

            default:
                mStatus = MatchStatus.e_NotStarted;
                break;
        }

        return mStatus;
    }

    public String getType() {
        return type;
    }

    @Override
    public int compareTo(@NonNull Match o) {
        // An earlier ts sorts first; comparing the longs directly avoids the overflow that
        // subtracting them could give.
        return o.date.ts > date.ts ? -1 : o.date.ts < date.ts ? 1 : 0;
    }
}
