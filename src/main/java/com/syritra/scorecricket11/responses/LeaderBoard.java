/*
 * Parses one page of a contest's leaderboard from a JSON array into TeamRank entries. It caches
 * the page under a key made from the contest id and the offset, so each page is cached separately.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LeaderBoard implements ICacheable {
    List<TeamRank> _rankList;

    public LeaderBoard() {
        _rankList = new ArrayList<>();
    }

    public static  LeaderBoard fromJson(String cid, int offset, JSONArray ranks) {
        Gson gson = new Gson();
        LeaderBoard lb = new LeaderBoard();
        // The TypeToken carries the element type, so Gson builds TeamRank objects rather than
        // generic maps.
        lb._rankList = gson.fromJson(ranks.toString(), new TypeToken<List<TeamRank>>(){}.getType());
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(LeaderBoard.getKey(cid, offset), lb);
        return lb;
    }

    public static String getKey(String cid, int offset){
        // For example, contest c1 at offset 20 gives leader-board-c1-20.
        return String.format("leader-board-%s-%d", cid, offset);
    }

    public List<TeamRank> getRankList() {
        return _rankList;
    }
}
