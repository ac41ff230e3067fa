package com.jh.listener;

/** The core's listener of banner adapters. */
public interface AdEventListener extends CoreListener {
}
