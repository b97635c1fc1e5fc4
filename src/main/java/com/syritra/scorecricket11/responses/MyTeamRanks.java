/*
 * Parses, with Gson, a JSON object that maps string keys to lists of TeamRank, and caches it under
 * a key from the match id. fromJson returns nothing, so callers read the object back from the
 * cache. The getters pick the entry with the lowest leaderboard position and add up awards, either
 * over every list or over one key's list.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyTeamRanks implements ICacheable {

    private HashMap<String, List<TeamRank>> _contestTeamsMap;

    public MyTeamRanks() {
        _contestTeamsMap = new HashMap<>();
    }

    public static void fromJson(JSONObject resData, String matchId) {
        Gson gson = new Gson();
        MyTeamRanks trs = new MyTeamRanks();
        trs._contestTeamsMap = gson.fromJson(resData.toString(), new TypeToken<HashMap<String, List<TeamRank>>>(){}.getType());
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(MyTeamRanks.getKey(matchId), trs);
    }

    public static String getKey(String matchId){
        // For example, match 42 gives my-team-ranks:42.
        return String.format("my-team-ranks:%s", matchId);
    }

    /**
     * A lower lbPos is better. On a tie the first entry met is kept, and HashMap iteration order
     * is not fixed. Returns null when the map is empty or every list is empty.
     */
    public TeamRank getBestTeam() {
        TeamRank bestTeam = null;
        Object[] keys = _contestTeamsMap.keySet().toArray();
        for (int i = 0; i < keys.length; ++i) {
            for (int j = 0; j < _contestTeamsMap.get(keys[i]).size(); ++j) {
                if (bestTeam == null || bestTeam.getRankInt() > _contestTeamsMap.get(keys[i]).get(j).getRankInt()) {
                    bestTeam = _contestTeamsMap.get(keys[i]).get(j);
                }
            }
        }

        return bestTeam;
    }

    /**
     * The key must be present: a missing key makes get return null and the size call throw.
     */
    public TeamRank getBestTeam(String contestId) {
        TeamRank bestTeam = null;
        for (int j = 0; j < _contestTeamsMap.get(contestId).size(); ++j) {
            if (bestTeam == null || bestTeam.getRankInt() > _contestTeamsMap.get(contestId).get(j).getRankInt()) {
                bestTeam = _contestTeamsMap.get(contestId).get(j);
            }
        }
        return bestTeam;
    }

    /**
     * Sums award over every team in every list and formats the total for the default locale; for
     * example, 1500 and 250 give 1,750 in an English locale.
     */
    public String getWinnings() {
        int winnings = 0;
        Object[] keys = _contestTeamsMap.keySet().toArray();
        for (int i = 0; i < keys.length; ++i) {
            for (int j = 0; j < _contestTeamsMap.get(keys[i]).size(); ++j) {
                winnings += _contestTeamsMap.get(keys[i]).get(j).getAward();
            }
        }

        NumberFormat nf = NumberFormat.getInstance();

        return nf.format(winnings);
    }

    /**
     * Same sum as getWinnings() for one key's list only; the key must be present or the loop
     * throws.
     */
    public String getWinnings(String cId) {
        int winnings = 0;
        for (int j = 0; j < _contestTeamsMap.get(cId).size(); ++j) {
            winnings += _contestTeamsMap.get(cId).get(j).getAward();
        }

        NumberFormat nf = NumberFormat.getInstance();

        return nf.format(winnings);
    }

    /**
     * Returns null when the key is absent.
     */
    public  List<TeamRank> getTeam(String contestId) {
        return _contestTeamsMap.get(contestId);
    }
}
