/*
 * Match start time as sent by the server; Match orders matches by ts.
 */
package com.syritra.scorecricket11.responses;

public class MDate {
    public String iso;
    public long ts;
}
