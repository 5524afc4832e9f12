package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK (an ad service, not rebuilt): the play settings, none of which the
 * stand-in uses.
 */
public class AdConfig
{
}
