/*
 * Parses a JSON object of player ids to points with Gson and caches it under a key from the match
 * id. getPoints then reads one player's points.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class MatchPlayerPoints implements ICacheable {
    HashMap<String, Integer> _playerPoints;

    public MatchPlayerPoints() {
        _playerPoints = new HashMap<>();
    }

    public static  MatchPlayerPoints fromJson(JSONObject obj, String matchId) {
        Gson gson = new Gson();
        MatchPlayerPoints mpp = new MatchPlayerPoints();
        // The TypeToken lets Gson read each value as an Integer.
        mpp._playerPoints = gson.fromJson(obj.toString(), new TypeToken<HashMap<String, Integer>>(){}.getType());
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(MatchPlayerPoints.getKey(matchId), mpp);
        return mpp;
    }

    public int getPoints(String pid) {
        // A player missing from the map gets 0 rather than null, so callers can use the result
        // directly; for example, an unknown id gives 0.
        return (_playerPoints.get(pid) == null)? 0 : _playerPoints.get(pid);
    }

    public static String getKey(String matchId) {
        // For example, match 42 gives match-player-points-42.
        return String.format("match-player-points-%s", matchId);
    }
}
