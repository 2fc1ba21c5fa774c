/* Stand-in for the U8 channel framework's U8ExitListener: tells the game to run its own exit. */
package com.u8.sdk.platform;

public interface U8ExitListener {

    void onGameExit();
}
