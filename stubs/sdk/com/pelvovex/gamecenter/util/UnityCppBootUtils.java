/* Stand-in for the game engine's native boot (UnityCppBootUtils), which is not rebuilt here:
 * it only records that it ran. */
package com.pelvovex.gamecenter.util;

import android.content.Context;
import android.util.Log;

public class UnityCppBootUtils {

    /** How many times boot has run. */
    public static volatile int bootCount;

    public static synchronized void boot(Context context) {
        bootCount++;
        Log.i("Unity", "UnityCppBootUtils.boot #" + bootCount);
    }
}
