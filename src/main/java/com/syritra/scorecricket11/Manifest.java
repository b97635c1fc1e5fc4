/*
 * Holds one permission name constant inside a nested permission class.
 */
package com.syritra.scorecricket11;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syritra.scorecricket11.dev.permission.C2D_MESSAGE";
    }
}
