/*
 * Single callback telling the host whether to show the survey red dot.
 */
package com.android.mk.game.sdk.api;

public interface OnInitUserSurveyListener {
    void initUserSurvey(Boolean isShowRedDot);
}
