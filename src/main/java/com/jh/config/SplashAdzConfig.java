/*
 * Splash zone config with only AdzConfig's fields.
 */
package com.jh.config;

public class SplashAdzConfig extends AdzConfig {
}
