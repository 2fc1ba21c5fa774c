/* Stand-in for the U8 channel framework's analytics agent UDAgent: records and logs the role data
 * it is given, in order, in a list a run can read. */
package com.u8.sdk.analytics;

import android.content.Context;
import android.util.Log;

import com.u8.sdk.UserExtraData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UDAgent {

    private static UDAgent instance;

    /** Every UserExtraData submitted, in order. */
    public final List<UserExtraData> submittedUserInfo = Collections.synchronizedList(new ArrayList<UserExtraData>());

    public static synchronized UDAgent getInstance() {
        if (instance == null) {
            instance = new UDAgent();
        }
        return instance;
    }

    public void submitUserInfo(Context context, UserExtraData data) {
        submittedUserInfo.add(data);
        Log.d("MKSDK", "UDAgent.submitUserInfo dataType:" + data.getDataType() + " roleID:" + data.getRoleID()
                + " serverID:" + data.getServerID());
    }
}
