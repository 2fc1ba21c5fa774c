/* Stand-in for the game engine's native boot (UnityCppBootUtils), which is not rebuilt here:
 * it only records (logs) that it ran. */
package com.pelvovex.gamecenter.util;

import android.content.Context;
import android.util.Log;

public class UnityCppBootUtils {

    public static void boot(Context context) {
        Log.i("Unity", "UnityCppBootUtils.boot");
    }
}
