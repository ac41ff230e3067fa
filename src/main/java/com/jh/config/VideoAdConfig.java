/*
 * Rewarded-video zone config, the type VideoAdBase takes.
 */
package com.jh.config;

public class VideoAdConfig extends AdzConfig {
}
