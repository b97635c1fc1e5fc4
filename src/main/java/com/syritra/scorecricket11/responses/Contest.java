/*
 * Plain data for one contest, filled by Gson as an element of ContestList's contests list.
 */
package com.syritra.scorecricket11.responses;

import java.util.ArrayList;
import java.util.List;

public class Contest {

    public String id;
    public Boolean allowMultipleTeams;
    public int winnings;
    public int fee;
    public String gId;
    public String matchId;
    public int type;
    public int winners;
    public int availableSlots;
    public int usedSlots;
    public Boolean needsToFill;
    public List<ContestWinningBreakup> winningsBreakup;

    public Contest() {
        // Starts the breakup list empty, so a contest with no breakup key in its JSON, or one
        // built by hand, has an empty list rather than null.
        winningsBreakup = new ArrayList<ContestWinningBreakup>();
    }
}
