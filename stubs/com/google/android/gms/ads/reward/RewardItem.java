package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the reward of a watched
 * video; nothing reads its members.
 */
public class RewardItem
{
}
