/*
 * Keeps ICacheable objects in a HashMap by string key; a later put with the same key replaces the
 * earlier object, so each key holds only the latest value.
 */
package com.syritra.scorecricket11.core.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    Map<String,ICacheable>    _cacheMap;

    public MemoryCache() {
        _cacheMap = new HashMap<>();
    }

    public void put(String key, ICacheable obj) {
        _cacheMap.put(key, obj);
    }

    @SuppressWarnings("unchecked")
    public <T extends ICacheable> T get(String key) {
        // A missing key returns null; because the cast is unchecked, asking for the wrong T throws
        // only where the caller uses the result.
        return (T) _cacheMap.get(key);
    }
}
