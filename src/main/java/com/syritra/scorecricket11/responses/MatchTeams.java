package com.syritra.scorecricket11.responses;

/**
 * Package-private holder for the two sides of a match.
 */
class MatchTeams {
    // Field names match the JSON keys read by Gson
    MatchTeam a;
    MatchTeam b;
}
