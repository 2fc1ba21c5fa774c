/* Stand-in for the AnyThink ad SDK's AdError: a failed load or play (the code is numeric text). The ad
 * stand-in never fails, so none is made: only the type of the failure callbacks, with what they read. */
package com.anythink.core.api;

public class AdError {

    private AdError() {
    }

    public String getCode() {
        return null;
    }

    public String getFullErrorInfo() {
        return null;
    }
}
