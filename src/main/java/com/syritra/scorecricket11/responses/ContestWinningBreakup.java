/*
 * One row of a contest's prize table, read by Gson from JSON.
 */
package com.syritra.scorecricket11.responses;

public class ContestWinningBreakup {
    public int rank;
    public int size;
    public int prize;
}
