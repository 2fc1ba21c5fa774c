/* Stand-in for the U8 channel framework's SDKParams: the developer config (developer_config.properties)
 * as the channel plug-in reads it. */
package com.u8.sdk;

import java.util.Properties;

public class SDKParams {

    private final Properties properties;

    public SDKParams(Properties properties) {
        this.properties = properties;
    }

    /** The value, trimmed, or null when the key is missing. */
    public String getString(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /** The value as a number, or 0 when the key is missing. */
    public int getInt(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
