/*
 * Holder for one current survey. MKUserSurveyRCVAdapter parses surveyTime as a whole number of
 * seconds, and the gift list starts empty.
 */
package com.android.mk.game.sdk.adapter;

import java.util.ArrayList;
import java.util.List;

public class MKSurveyModel {

    public int              id;
    public String           surveyTime;
    public String           surveyUrl;
    public List<MKGiftModel> giftList = new ArrayList<>();
}
