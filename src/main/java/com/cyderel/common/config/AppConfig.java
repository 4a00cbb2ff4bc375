package com.cyderel.common.config;

/**
 * Build-wide look settings.
 */
public class AppConfig {
    /** The explorers' OK buttons use the green background. */
    public static boolean useGreenButtons = false;
}
