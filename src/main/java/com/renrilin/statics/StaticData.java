package com.renrilin.statics;

/**
 * Values shared across the app: the current username and the local result codes of tasks.
 * Local codes are zero or negative; server codes are encoded by RestHelper so they never clash.
 */
public class StaticData {

    /** Kept in step with the stored username by AppData.setUsername. */
    public static String USERNAME = "";

    public static final int RESULT_OK = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int EMPTY_DATA = -2;
    public static final int INTERNAL_ERROR = -3;
    /** An expected local failure (no network): logged, not reported. */
    public static final int NO_NETWORK = -4;
}
