package com.cyderel.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

/**
 * Surefire run listener (pom.xml): before any test, starts the update mirror stand-in on
 * stubs/mavapi/mirror and points the scanner SDK's default update server at it through the
 * setting mavapi.update.baseUrl, which MavapiConfig reads once, when it loads.
 */
public class UpdateMirrorSetting extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("mavapi.update.baseUrl", new UpdateMirror(Paths.get("stubs/mavapi/mirror")).url());
    }
}
