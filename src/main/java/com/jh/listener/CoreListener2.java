package com.jh.listener;

/** The core's listener of interstitial adapters. */
public interface CoreListener2 extends CoreListener {
}
