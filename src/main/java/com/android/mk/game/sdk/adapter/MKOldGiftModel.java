/*
 * Same three public fields as MKGiftModel, used as the gift type inside MKOldSurveyModel.
 */
package com.android.mk.game.sdk.adapter;

public class MKOldGiftModel {

    public int    id;
    public String giftImage;
    public String giftNum;
}
