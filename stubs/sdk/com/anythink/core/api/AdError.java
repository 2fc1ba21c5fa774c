/* Stand-in for the AnyThink ad SDK's AdError: a failed load or play (the code is numeric text). */
package com.anythink.core.api;

public class AdError {

    private final String code;
    private final String desc;

    /** Made by the ad stand-ins. */
    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getFullErrorInfo() {
        return "code[ " + code + " ],desc[ " + desc + " ]";
    }
}
