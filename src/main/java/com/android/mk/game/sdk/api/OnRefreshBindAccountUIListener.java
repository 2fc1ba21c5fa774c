/*
 * Single no-argument callback asking the bind account UI to refresh.
 */
package com.android.mk.game.sdk.api;

public interface OnRefreshBindAccountUIListener {
    void refreshUI();
}
