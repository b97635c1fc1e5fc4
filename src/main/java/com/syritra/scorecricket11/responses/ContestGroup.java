/*
 * Data for one contest group; ContestList finds groups by comparing id.
 */
package com.syritra.scorecricket11.responses;

public class ContestGroup {
    public String id;
    public String title;
    public String subtitle;
    public int order;
}
