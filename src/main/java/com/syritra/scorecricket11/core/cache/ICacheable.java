/*
 * Marker type with no members; any implementer can be stored in MemoryCache.
 */
package com.syritra.scorecricket11.core.cache;

public interface ICacheable {

}
