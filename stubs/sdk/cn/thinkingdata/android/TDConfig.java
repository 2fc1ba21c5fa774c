/* Stand-in for the ThinkingData SDK's TDConfig: the project (app id) and receiver URL an analytics instance uses. */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    final String appId;
    final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }
}
