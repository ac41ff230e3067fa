/*
 * Banner-style zone config that adds nothing to AdConfig.
 */
package com.jh.config;

public class AdzConfig3 extends AdConfig {
}
