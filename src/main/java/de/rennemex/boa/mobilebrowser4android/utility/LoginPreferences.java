/*
 * Snapshot of the stored login settings, with protocol holding one of the PreferencesUtils
 * protocol constants.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

public class LoginPreferences {
    public String server;
    public String client;
    public String user;
    public String password;
    public String token;
    public String pin;
    public int protocol;
    public boolean hasValidSettings;
    public boolean hasValidLogin;

    /**
     * Both HTTPS modes count as HTTPS; only PROTOCOL_HTTPS_WITHOUT_VALIDATION marks the mode that
     * lets SSL errors pass.
     */
    public boolean isHttps() {
        return protocol == PreferencesUtils.PROTOCOL_HTTPS || isHttpsWithoutValidation();
    }

    public boolean isHttpsWithoutValidation() {
        return protocol == PreferencesUtils.PROTOCOL_HTTPS_WITHOUT_VALIDATION;
    }
}
