/* Stand-in for the U8 channel framework's ActivityCallbackAdapter: the activity events a channel
 * plug-in can follow; U8SDK calls onResume and onPause of the registered one. */
package com.u8.sdk;

public class ActivityCallbackAdapter {

    public void onResume() {
    }

    public void onPause() {
    }
}
