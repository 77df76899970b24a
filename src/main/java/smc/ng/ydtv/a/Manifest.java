/*
 * Holds the app's declared permission names as string constants, grouped under an inner permission
 * class so code can refer to them without repeating the literals.
 */
package smc.ng.ydtv.a;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.pelvovex.android.embedded.gamecenter.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.pelvovex.android.embedded.gamecenter.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String JPUSH_MESSAGE="smc.ng.ydtv.a.permission.JPUSH_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.pelvovex.android.embedded.gamecenter.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
