/*
 * Listener of interstitial adapters; adds nothing to CoreListener2.
 */
package com.jh.listener;

public interface InterstitialCoreListener extends CoreListener2 {
}
