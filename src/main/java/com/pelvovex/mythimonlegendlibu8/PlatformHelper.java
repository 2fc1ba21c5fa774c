/*
 * Holds two public init values in a single lazily created instance, which other code writes and
 * reads directly.
 */
package com.pelvovex.mythimonlegendlibu8;

/**
 * The init state that MythimonLegendActivity records for the game side.
 */
public class PlatformHelper {

    private static PlatformHelper instance;

    public int u8SdkInited;
    public String u8SdkInitInfo;

    /**
     * The instance is created on the first call and reused afterwards. The fields start at 0 and
     * null until something assigns them.
     */
    public static PlatformHelper getInstance() {
        if (instance == null) {
            instance = new PlatformHelper();
        }
        return instance;
    }
}
