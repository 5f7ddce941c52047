package de.rennemex.boa.mobilebrowser4android.utility;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import de.rennemex.boa.mobilebrowser4android.App;

public class PreferencesUtils {

    public static final int PROTOCOL_HTTP = 0;
    public static final int PROTOCOL_HTTPS = 1;
    public static final int PROTOCOL_HTTPS_WITHOUT_VALIDATION = 2;

    private static final String SERVER = "preference_server_key";
    private static final String CLIENT = "preference_client_key";
    private static final String USER = "preference_user_key";
    private static final String TOKEN = "preference_token_key";
    private static final String PIN = "preference_pin_key";
    private static final String PASSWORD = "preference_password_key";
    private static final String PROTOCOL = "preference_protocol_key";
    private static final String HAS_VALID_LOGIN = "preference_valid_login_key";
    private static final String HAS_VALID_SETTINGS = "preference_valid_settings_key";

    private static SharedPreferences sharedPreferences = App.getInstance().SharedPreferences;

    /**
     * Returns the login url from currently saved settings.
     */
    public static String buildLoginUrlFromPreferences() {
        String url = "";
        boolean https = false;
        if (sharedPreferences != null) {
            String server = sharedPreferences.getString(SERVER, "");
            String client = sharedPreferences.getString(CLIENT, "");
            String user = sharedPreferences.getString(USER, "");
            String password = sharedPreferences.getString(PASSWORD, "");
            int protocol = sharedPreferences.getInt(PROTOCOL, PROTOCOL_HTTPS);
            if (protocol == PROTOCOL_HTTPS || protocol == PROTOCOL_HTTPS_WITHOUT_VALIDATION)
                https = true;
            if (!server.isEmpty() && !user.isEmpty())
                url = buildLoginUrl(server, client, user, password, https);
        }
        return url;
    }

    public static LoginPreferences getLoginPreferences() {
        LoginPreferences loginPreferences = new LoginPreferences();

        if (sharedPreferences != null) {
            loginPreferences.server = sharedPreferences.getString(SERVER, "");
            loginPreferences.client = sharedPreferences.getString(CLIENT, "");
            loginPreferences.user = sharedPreferences.getString(USER, "");
            loginPreferences.password = sharedPreferences.getString(PASSWORD, "");
            loginPreferences.token = sharedPreferences.getString(TOKEN, "");
            loginPreferences.pin = sharedPreferences.getString(PIN, "");
            loginPreferences.protocol = sharedPreferences.getInt(PROTOCOL, PROTOCOL_HTTPS);
            loginPreferences.hasValidSettings = sharedPreferences.getBoolean(HAS_VALID_SETTINGS, false);
            loginPreferences.hasValidLogin = sharedPreferences.getBoolean(HAS_VALID_LOGIN, false);
         }

        return loginPreferences;
    }

    /**
     * Replaces an outdated saved server name with its new one.
     */
    public static void replaceDouglasServerName() {
        LoginPreferences loginPreferences = getLoginPreferences();
        String server = loginPreferences.server;
        if (server != null && server.toLowerCase().equals("old-server.example")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PreferencesUtils.SERVER, "new-server.example");
            editor.commit();
        }
    }

    /**
     * Saves server settings preferences (server, client, token and pin).
     */
    public static void saveSettingsPreferences(String server, String client, String token, String pin, int protocol) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SERVER, server);
        editor.putString(CLIENT, TextUtils.isEmpty(client) ? "" : client);
        editor.putString(TOKEN, TextUtils.isEmpty(token) ? "" : token);
        editor.putString(PIN, TextUtils.isEmpty(pin) ? "" : pin);
        editor.putInt(PROTOCOL, protocol);
        editor.commit();
    }

    /**
     * Saves the protocol preference
     */
    public static void saveProtocolPreference(int protocol) {
        if (protocol >= PROTOCOL_HTTP && protocol <= PROTOCOL_HTTPS_WITHOUT_VALIDATION) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PROTOCOL, protocol);
            editor.commit();
        }
    }

    /**
     * Saves login preferences (user and password).
     */
    public static void saveLoginPreferences(String user, String password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER, user);
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    /**
     * Saves valid settings preference.
     */
    public static void saveValidSettingsPreference(boolean isValid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_VALID_SETTINGS, isValid);
        editor.commit();
    }

    /**
     * Returns whether valid settings preference is saved.
     */
    public static boolean hasValidSettingsPreference() {
        return sharedPreferences.getBoolean(HAS_VALID_SETTINGS, false);
    }

    /**
     * Saves valid login preference.
     */
    public static void saveValidLoginPreference(boolean isValid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_VALID_LOGIN, isValid);
        editor.commit();
    }

    /**
     * Returns whether valid login preference is saved.
     */
    public static boolean hasValidLoginPreference() {
        return sharedPreferences.getBoolean(HAS_VALID_LOGIN, false);
    }

    /**
     * Returns the login url based on received parameters.
     *
     * @param server Server host or url.
     * @param client Client appended to the application path.
     * @param user User name.
     * @param password Password, sent Base64 encoded. May be null or empty, then it is omitted.
     * @param https Whether to use https when the server has no protocol.
     * @return The login url.
     */
    public static String buildLoginUrl(String server, String client, String user, String password, boolean https) {
        StringBuilder urlBuilder = new StringBuilder();
        if (!server.contains("http")) {
            String protocol = https ? "https://" : "http://";
            urlBuilder.append(protocol);
        }

        urlBuilder.append(server);
        urlBuilder.append("/PrestigeEnterprise.MobileBrowser");
        urlBuilder.append(client);
        urlBuilder.append("/");
        urlBuilder.append("Default.aspx");
        urlBuilder.append("?user=");
        urlBuilder.append(Uri.encode(user));
        if (!TextUtils.isEmpty(password)) {
            String encodePassword = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
            urlBuilder.append("&password=");
            urlBuilder.append(encodePassword);
        }

        urlBuilder.append("&App=MobileBrowser");

        return urlBuilder.toString();
    }

    /**
     * Returns the check access url based on received parameters.
     *
     * @param server Server host or url.
     * @param client Client appended to the application path.
     * @param https Whether to use https when the server has no protocol.
     * @return The check access url.
     */
    public static String buildCheckAccessUrl(String server, String client, boolean https) {
        StringBuilder urlBuilder = new StringBuilder();
        if (!server.contains("http")) {
            String protocol = https ? "https://" : "http://";
            urlBuilder.append(protocol);
        }

        urlBuilder.append(server);
        urlBuilder.append("/PrestigeEnterprise.MobileBrowser");
        urlBuilder.append(client);
        urlBuilder.append("/");
        urlBuilder.append("Default.aspx");

        return urlBuilder.toString();
    }
}
