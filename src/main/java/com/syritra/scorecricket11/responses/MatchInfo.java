/*
 * Parses a match's score data from a JSON object with Gson and caches it under a key from the
 * match id. Scores are held in a map of string keys to Score, and the batting order as nested
 * lists of strings.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchInfo implements ICacheable {
    public class Messages {
        String comments;
        String completed;
    }
    public class Score {
        int balls;
        int runs;
        int wickets;

        public int getRuns() {return runs;}
        public int getBalls() {return balls;}
        public int getWickets() {return wickets;}
    }
    List<List<String>> battingOrder;
    HashMap<String, Score> scores;
    Messages msgs;
    /**
     * getCompletedMessage returns this top-level field, not msgs.completed.
     */
    String completed;
    String venue;

    /**
     * Empty defaults keep getBattingOrder and getScores non-null when the JSON lacks those keys.
     */
    public MatchInfo() {
        battingOrder = new ArrayList<>();
        scores = new HashMap<>();
    }

    static public String getKey(String matchId){
        // For example, match 42 gives match-score-info-42.
        return String.format("match-score-info-%s", matchId);
    }

    /**
     * Each call overwrites the cached entry for this match.
     */
    public static MatchInfo fromJson(JSONObject jsonObj, String matchId){
        Gson gson = new Gson();
        MatchInfo info = gson.fromJson(jsonObj.toString(), MatchInfo.class);
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(MatchInfo.getKey(matchId), info);
        return info;
    }

    public List<List<String>> getBattingOrder() {
        return battingOrder;
    }
    public HashMap<String, Score> getScores() {return scores;}

    public String getCompletedMessage() {
        return completed;
    }
}
