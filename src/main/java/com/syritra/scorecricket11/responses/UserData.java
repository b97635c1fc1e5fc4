/*
 * User profile and stats fields; unlike the other responses, it has no fromJson and a single fixed
 * cache key.
 */
package com.syritra.scorecricket11.responses;

import com.syritra.scorecricket11.core.cache.ICacheable;

public class UserData implements ICacheable
{
    public String displayName;
    public String phone;
    public String email;
    public String photoUrl;
    public String state;
    public String dob;
    public String sex;

    public String avatarName;
    public String avatar;

    public int coinsEarned;
    public int coinsRedeemed;

    public int contestsPlayed;
    public int contestsWon;

    /**
     * Every user shares this key, so the cache holds only one UserData at a time.
     */
    static public String getKey() {return "user-data";}
}
