/* Stand-in for the ThinkingData SDK's TDConfig: the project (app id) and receiver URL an analytics instance uses. */
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {

    private static final Map<String, TDConfig> CONFIGS = new HashMap<>();

    final String appId;
    final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = CONFIGS.get(appId);
        if (config == null) {
            config = new TDConfig(appId, serverUrl);
            CONFIGS.put(appId, config);
        }
        return config;
    }
}
