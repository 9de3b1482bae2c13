/*
 * Holds the preference keys and broadcast action name that the registration service writes and
 * sends.
 */
package com.miriria.coc.tips.gcm;

public class QuickstartPreferences {

    public static final String Registration_Token = "Registration_Token";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
