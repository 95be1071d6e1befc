/*
 * Holds permission names as string constants, grouped in a nested class for permission checks.
 */
package com.dorrania.app;

public final class Manifest {
    public static final class permission {
        public static final String USE_SIP="android.permission.USE_SIP";
        public static final String CONFIGURE_SIP="com.dorrania.app.android.permission.CONFIGURE_SIP";
    }
}
