/*
 * Parses a match's contests and contest groups from a JSON object with Gson and stores the result
 * in the shared MemoryCache under a key built from the match id. Callers then read the object and
 * look up contests and groups by id. Each lookup is a linear scan that returns the first entry
 * whose id equals the given one.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContestList implements ICacheable {
    /**
     * The %s takes the match id; for example, match 42 gives contest_info_42.
     */
    static String CACHE_KEY_FORMAT = "contest_info_%s";

    List<Contest> contests;
    List<ContestGroup> contestGroups;

    public ContestList() {
        contests = new ArrayList<>();
        contestGroups = new ArrayList<>();
    }

    /**
     * Every call replaces whatever was cached for this match, so the cache holds the latest parse.
     */
    public static  ContestList fromJson(String matchId, JSONObject cInfoObj) {
        Gson gson = new Gson();
        ContestList cinfo = gson.fromJson(cInfoObj.toString(), ContestList.class);
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(ContestList.getKey(matchId), cinfo);
        return cinfo;
    }

    public List<Contest> getContests() {return contests; }
    public List<ContestGroup> getGroups() { return contestGroups; }

    /**
     * Returns an empty string, not null, when no group has this id.
     */
    public String getGroupTitle(String groupId) {
        String title = "";
        for (int i = 0; i < contestGroups.size(); ++i) {
            // Each group id must be non-null, since compareTo is called on it.
            if (contestGroups.get(i).id.compareTo(groupId) == 0) {
                title = contestGroups.get(i).title;
                break;
            }
        }
        return title;
    }

    /**
     * Returns null when no contest has this id; each contest id must be non-null.
     */
    public Contest getContest(String contestId) {
        Contest contest = null;
        for (int i = 0; i < contests.size(); ++i) {
            if (contests.get(i).id.compareTo(contestId) == 0) {
                contest = contests.get(i);
                break;
            }
        }

        return contest;
    }
    /**
     * Same scan as getGroupTitle, but returns the group itself, or null when none matches.
     */
    public ContestGroup getContestGroup(String groupId) {
        ContestGroup group = null;
        for (int i = 0; i < contestGroups.size(); ++i) {
            if (contestGroups.get(i).id.compareTo(groupId) == 0) {
                group = contestGroups.get(i);
                break;
            }
        }

        return group;
    }

    public static String getKey(String matchId){
        return String.format(CACHE_KEY_FORMAT, matchId);
    }
}
