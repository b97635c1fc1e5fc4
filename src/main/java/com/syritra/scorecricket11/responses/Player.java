/*
 * Data for one player read by Gson, with the numeric role code mapped to PlayerRole and an
 * ordering by points, highest first.
 */
package com.syritra.scorecricket11.responses;

import android.support.annotation.NonNull;

public class Player implements Comparable<Player> {

    /**
     * Declared in the order of the server codes, which start at 1; getRole does the mapping.
     */
    public enum PlayerRole {
        e_Batsman,
        e_Bowler,
        e_AllRounder,
        e_keeper
    }

    public String id;
    public String imageUrl;
    public String team;
    public String name;
    public int role;
    public int points;

    public PlayerRole getRole() {
        // Codes 1 to 4 map to the four roles in order; any other code, including 0, falls back to
        // keeper.
        PlayerRole playerRole = PlayerRole.e_keeper;
        switch (role) {
            case 1:
                playerRole = PlayerRole.e_Batsman;
                break;

            case 2:
                playerRole = PlayerRole.e_Bowler;
                break;

            case 3:
                playerRole = PlayerRole.e_AllRounder;
                break;

            case 4:
                playerRole = PlayerRole.e_keeper;
                break;

            default:
                playerRole = PlayerRole.e_keeper;
        }

        return playerRole;
    }

    @Override
    public int compareTo(@NonNull Player o) {
        // Higher points sort first; for example, this at 80 and o at 50 gives -30, so the 80-point
        // player leads.
        return o.points - points;
    }
}
