/*
 * One team's standing read by Gson, with getters that format numbers for the default locale.
 */
package com.syritra.scorecricket11.responses;

import java.text.NumberFormat;

public class TeamRank {
    String tid;
    String name;
    int lbPos;
    int rank;
    int points;
    int award;

    public String getTeamId() { return tid; }
    /**
     * Shows lbPos, not rank; for example, 1234 gives 1,234 in an English locale.
     */
    public String getRank()  {
        NumberFormat nf = NumberFormat.getNumberInstance();
        return nf.format(lbPos);
    }

    public String getPoints()  {
        NumberFormat nf = NumberFormat.getNumberInstance();
        return nf.format(points);
    }
    public String getName()  { return name; }

    public int getRankInt() { return lbPos; }

    public int getAward() { return award; }
}
