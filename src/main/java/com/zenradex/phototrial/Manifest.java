/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zenradex.phototrial;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenradex.phototrial.permission.C2D_MESSAGE";
    }
}
