/*
 * One side of a match as read by Gson; Match builds its title from name.
 */
package com.syritra.scorecricket11.responses;

public class MatchTeam {
    public String shortName;
    public String name;
    public String imageUrl;
}
