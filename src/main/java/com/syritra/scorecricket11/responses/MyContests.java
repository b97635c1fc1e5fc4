/*
 * Parses a JSON object of match ids to MyContest entries and caches it under one fixed key. The
 * filter methods join these entries with the cached MatchList. For a given status, they return
 * each Match found paired with its entry. The result follows each match's current status in that
 * list.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class MyContests implements ICacheable {
    static String CACHE_KEY = "my-contests";
    HashMap<String, MyContest> _myContestsMap;

    public MyContests() {
        _myContestsMap = new HashMap<>();
    }
    static public String getKey(){
        return CACHE_KEY;
    }

    public static  MyContests fromJson(JSONObject myContestsJson) {
        Gson gson = new Gson();
        MyContests mc = new MyContests();
        // Entries built here come from the nested JSON and are not put into the cache under
        // MyContest keys.
        mc._myContestsMap = gson.fromJson(myContestsJson.toString(), new TypeToken<HashMap<String, MyContest>>(){}.getType());
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(MyContests.getKey(), mc);
        return mc;
    }

    /**
     * Returns null when the match id has no entry.
     */
    public MyContest getJoinedInfo(String matchId) {
        return _myContestsMap.containsKey(matchId) ? _myContestsMap.get(matchId) : null;
    }

    public HashMap<Match, MyContest> getUpcomingMatches() {
        // Matches with status 1 or an unknown code both land here, since getMatchStatus maps both
        // to not started.
        return filterMatches(Match.MatchStatus.e_NotStarted);
    }

    public HashMap<Match, MyContest> getLiveMatches() {
        return filterMatches(Match.MatchStatus.e_Started);
    }

    public HashMap<Match, MyContest> getCompletedMatches() {
        return filterMatches(Match.MatchStatus.e_Completed);
    }

    /**
     * Each match id here is looked up in the MatchList cached under match_list; until that list
     * is cached, no match is found.
     */
    HashMap<Match, MyContest> filterMatches(Match.MatchStatus status) {
        // Match does not override equals or hashCode, so the keys are the cached Match objects,
        // compared by identity.
        HashMap<Match, MyContest> contestMap = new HashMap<>();
        MemoryCache cache = Locator.getInstance().getCache();
        // Reads the cache on every call, so a newer match list changes later results.
        MatchList ml = (MatchList) cache.get(MatchList.getKey());
        if (ml == null)
            return contestMap;
        Object[] keys = _myContestsMap.keySet().toArray();
        for (int i = 0; i < keys.length; ++i) {
            final String matchId = (String) keys[i];
            final Match m = ml.getMatch(matchId);
            // A match id that the match list no longer holds, such as a removed match, is skipped.
            if (m != null && m.getMatchStatus() == status) {
                contestMap.put(m, _myContestsMap.get(matchId));
            }
        }

        return contestMap;
    }
}
