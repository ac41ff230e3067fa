/*
 * Banner zone config that uses AdConfig's refresh and close times.
 */
package com.jh.config;

public class BannerAdzConfig extends AdConfig {
}
