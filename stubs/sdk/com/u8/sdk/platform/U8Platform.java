/* Stand-in for the U8 channel framework's U8Platform: the game's entry to the channel. init hands
 * the developer config to the channel plug-in (MKSDK); exit has no channel exit screen. */
package com.u8.sdk.platform;

import android.app.Activity;

import com.u8.sdk.MKSDK;
import com.u8.sdk.U8SDK;

public class U8Platform {

    private static U8Platform instance;

    private Activity activity;

    public static synchronized U8Platform getInstance() {
        if (instance == null) {
            instance = new U8Platform();
        }
        return instance;
    }

    public void init(Activity activity, U8InitListener listener) {
        this.activity = activity;
        U8SDK.getInstance().init(activity, listener);
        MKSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    /** The channel shows no exit screen of its own, so the game's exit runs at once on the UI thread. */
    public void exitSDK(U8ExitListener exitListener) {
        activity.runOnUiThread(exitListener::onGameExit);
    }
}
