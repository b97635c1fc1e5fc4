/*
 * Holds a team as a list of player ids plus captain and vice-captain ids. A team is either built
 * from Player objects or parsed from JSON with Gson and cached under a key from the team id.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Team implements ICacheable {

    List<String> players;

    public String c;
    public String vc;
    public String alias;

    /**
     * Keeps only ids; the captain and vice-captain must be non-null, and alias stays null.
     */
    public Team(List<Player> playerList, Player captain, Player viceCaptain) {
        players = new ArrayList<>();
        for (int i = 0; i < playerList.size(); ++i) {
            players.add(playerList.get(i).id);
        }
        c = captain.id;
        vc = viceCaptain.id;
    }

    public static Team fromJson(JSONObject teamObject, String teamId) {
        Gson gson = new Gson();
        // Team has no no-arg constructor, so Gson creates it without running any constructor, and
        // players is null if the JSON lacks it.
        Team team = gson.fromJson(teamObject.toString(), Team.class);

        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(Team.getKey(teamId), team);
        return team;
    }

    public List<String> getPlayers() {
        return players;
    }

    static public String getKey(String teamId){
        // For example, team t7 gives team-t7.
        return String.format("team-%s", teamId);
    }
}
