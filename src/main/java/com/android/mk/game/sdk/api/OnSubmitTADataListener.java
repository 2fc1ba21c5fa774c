/*
 * Single callback passing a type code, a user string and extra JSON data.
 */
package com.android.mk.game.sdk.api;

import org.json.JSONObject;

public interface OnSubmitTADataListener {
    void submitTAUserInfo(int type, String user, JSONObject extraData);
}
