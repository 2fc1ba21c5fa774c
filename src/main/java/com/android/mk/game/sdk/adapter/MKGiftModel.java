/*
 * Plain holder for one gift entry: a public, mutable id, image and count text.
 */
package com.android.mk.game.sdk.adapter;

public class MKGiftModel {

    public int    id;
    public String giftImage;
    public String giftNum;
}
