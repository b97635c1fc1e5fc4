/*
 * Holds the players of one match, parsed from a JSON array with Gson and cached under a key from
 * the match id. Unlike the other responses, fromJson is an instance method that fills this object
 * and caches it, so the caller creates the PlayerList first. Filtering by role returns a new list
 * sorted by points, highest first.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.cache.ICacheable;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;

public class PlayerList implements ICacheable {
    static String CACHE_KEY_FORMAT = "player_list_%s";
    List<Player> _players;

    public PlayerList() {
        _players = new ArrayList<>();
    }

    /**
     * Replaces the players list and caches this same object, so anyone holding a reference sees
     * the new list.
     */
    public void fromJson(String matchId, JSONArray arrayObj) {
        Gson gson = new Gson();
        _players = gson.fromJson(arrayObj.toString(),
                new TypeToken<List<Player>>() { }.getType());

        MemoryCache cache = Locator.getInstance().getCache();
        // For example, match 42 is stored under player_list_42.
        cache.put(PlayerList.getKey(matchId), this);
    }

    static public String getKey(String matchId){
        return String.format(CACHE_KEY_FORMAT, matchId);
    }
    public List<Player> getPlayers() {
        return _players;
    }
    public List<Player> getPlayers(Player.PlayerRole filter)
    {
        List<Player> players = new ArrayList<>();
        for (ListIterator<Player> iter = _players.listIterator(); iter.hasNext();) {
            final Player p = iter.next();
            if (p.getRole() == filter) {
                players.add(p);
            }
        }
        // Only the copy is sorted, so the cached list keeps the server's order.
        Collections.sort(players);
        return players;
    }

    /**
     * Returns the first player with this id, or null; each player id must be non-null.
     */
    public Player getPlayer(String id) {
        Player player = null;
        for (int i = 0; i < _players.size(); ++i) {
            if (_players.get(i).id.compareTo(id) == 0) {
                player = _players.get(i);
                break;
            }
        }
        return player;
    }
}
