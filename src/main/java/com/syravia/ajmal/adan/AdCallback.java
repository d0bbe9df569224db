package com.syravia.ajmal.adan;

/**
 * Handed to AdProvider.tryShow to hear about the ad it shows. No provider in this build shows one,
 * so nothing is ever reported.
 */
public interface AdCallback
{
}
