/*
 * Game constants: the vice-captain and captain score multipliers, a limit of 6 teams, and display
 * names for team aliases.
 */
package com.syritra.scorecricket11.core;

public class CONSTANTS {
    public final static int VICE_CAPTAIN_MULTIPLIER = 2;
    public final static int CAPTAIN_MULTIPLIER = 3;
    public final static int MAX_TEAMS = 6;

    /**
     * Maps "T1" to "T6" to names such as "Team 3 (T3)" for "T3"; any other alias returns the empty
     * string. A null alias throws NullPointerException, because switching on a null String does.
     */
    public static String getTeamName(String alias){
        String teamName = "";
        switch (alias){
            case "T1":
                teamName = String.format("Team %d (%s)", 1, alias);
                break;
            case "T2":
                teamName = String.format("Team %d (%s)", 2, alias);
                break;
            case "T3":
                teamName = String.format("Team %d (%s)", 3, alias);
                break;
            case "T4":
                teamName = String.format("Team %d (%s)", 4, alias);
                break;
            case "T5":
                teamName = String.format("Team %d (%s)", 5, alias);
                break;
            case "T6":
                teamName = String.format("Team %d (%s)", 6, alias);
                break;
        }
        return teamName;
    }
}
