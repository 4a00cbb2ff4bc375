package com.cyderel.mobile.mobilesecurity.intro.ui;

/**
 * different events that happen in Intro Login Screens, used to navigate to the appropriate view
 */
public interface IntroEventID {

    /**
     * These are byte ids, matching the byte msgId sent by CustomProgessRunnable. Each value must
     * stay unique, because receivers branch on the number alone.
     */
    static final byte FALSE_EVENT					=   0;
    static final byte TRUE_EVENT					=   1;
    static final byte GOTO_APP_SCREEN				=   2;
    static final byte GOTO_LOGIN_SCREEN  			=   3;
    static final byte GOTO_REGISTRATION  			=   4;
    static final byte GOTO_MAX_DEVICES_DIALOG		=   5;
    static final byte GOTO_LICENCE_ACTIVATION 		= 	6;
    static final byte GOTO_EXPIRATION_SCREEN 		= 	7;
    static final byte GOTO_FREEMIUM_SCREEN 			= 	8;
    static final byte GOTO_ACTIVATION_LICENSE_KEY_SCREEN 			= 	9;
    static final byte GOTO_MDL = 10;
}
