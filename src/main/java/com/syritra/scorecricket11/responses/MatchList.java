/*
 * Parses the full match list from a JSON array with Gson, sorts it by start time and caches it
 * under one fixed key, so a new parse replaces the old list. MyContests reads this cached list to
 * turn match ids into Match objects. The lookups are linear scans over the sorted list.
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

public class MatchList implements ICacheable {
    public static final String CACHE_KEY = "match_list";
    List<Match> _matches;

    public MatchList() {
        _matches = new ArrayList<>();
    }

    public static MatchList fromJson(JSONArray arrayObj) {
        Gson gson = new Gson();

        MatchList m = new MatchList();
        m._matches = gson.fromJson(arrayObj.toString(), new TypeToken<List<Match>>(){}.getType());
        // Sorting uses Match.compareTo, so the earliest date.ts comes first; every match needs a
        // date here, or compareTo throws.
        Collections.sort(m._matches);
        MemoryCache cache = Locator.getInstance().getCache();
        cache.put(MatchList.getKey(), m);
        return m;
    }

    public List<Match> getMatches() {
        return _matches;
    }

    /**
     * Builds a new list in sorted order, so changes to it leave the cached list alone; the list is
     * empty when no match has this status.
     */
    public List<Match> getMatches(Match.MatchStatus status) {
        List<Match> matches = new ArrayList<>();
        for (ListIterator<Match> iter = _matches.listIterator(); iter.hasNext();) {
            final Match m = iter.next();
            if (m.getMatchStatus() == status) {
                matches.add(m);
            }
        }
        return matches;
    }

    /**
     * Returns the first match with this id, or null when none has it.
     */
    public Match getMatch(String id) {
        Match match = null;
        for (int i = 0; i < _matches.size(); ++i) {
            if (_matches.get(i).id.compareTo(id) == 0) {
                match = _matches.get(i);
                break;
            }
        }

        return match;
    }

    /**
     * A fixed key, so only one MatchList is held in the cache at a time.
     */
    public static String getKey() {
        return CACHE_KEY;
    }
}
