/*
 * Single callback asking the user center UI to refresh, with an int argument.
 */
package com.android.mk.game.sdk.api;

public interface OnRefreshUserCenterUIListener {
    void refreshUI(int resume);
}
