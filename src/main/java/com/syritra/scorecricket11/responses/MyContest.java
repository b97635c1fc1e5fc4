/*
 * Parses one match's joined data, a list of strings and a map of string keys to string lists, with
 * Gson. The result is cached under a key from the match id.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyContest implements ICacheable {
    /**
     * For example, match 42 gives user-match-info-42.
     */
    static String CACHE_KEY_FORMAT = "user-match-info-%s";

    /**
     * No constructor sets these, so each stays null when its JSON key is absent.
     */
    List<String> teams;
    HashMap<String, List<String>> contests;

    static public String getKey(String matchId){
        return String.format(CACHE_KEY_FORMAT, matchId);
    }

    public List<String> getTeams() {return teams; }

    public HashMap<String, List<String>> getContests() { return contests; }

    /**
     * Only objects parsed here are cached; the entries that MyContests parses are not stored under
     * this key.
     */
    public static MyContest fromJson(String matchId, JSONObject data) {
        Gson gson = new Gson();
        MyContest umi = gson.fromJson(data.toString(), MyContest.class);
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(MyContest.getKey(matchId), umi);
        return umi;
    }
}
