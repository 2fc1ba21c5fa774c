/* Stand-in for the U8 channel framework's RewardVideoAdInfo: the game's reward video request; the
 * plug-in reads nothing from it. */
package com.u8.sdk.ad;

public class RewardVideoAdInfo {
}
