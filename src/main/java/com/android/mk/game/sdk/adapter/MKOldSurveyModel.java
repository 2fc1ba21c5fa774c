/*
 * Plain holder for one past survey: its id, time text, url and gifts, where the gift list starts
 * empty.
 */
package com.android.mk.game.sdk.adapter;

import java.util.ArrayList;
import java.util.List;

public class MKOldSurveyModel {

    public int              id;
    public String           surveyTime;
    public String           surveyUrl;
    public List<MKOldGiftModel> giftList = new ArrayList<>();
}
