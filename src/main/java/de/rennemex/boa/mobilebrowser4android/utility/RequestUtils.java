/*
 * Ends the saved user's server sessions by asking the services API for that user's license records
 * and deleting each one. Both requests build their URL from the stored login preferences
 * (protocol, server, client, user) and authenticate with the stored token through
 * HttpStatusUtil.doRequest. Errors are only logged, so killUserSessions does not throw and deletes
 * nothing when the lookup fails.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Response;

import de.rennemex.boa.mobilebrowser4android.utility.NetworkUrilities.HttpMethod;
import de.rennemex.boa.mobilebrowser4android.utility.NetworkUrilities.HttpStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestUtils {

    /**
     * Retrieves the license guids of the user and deletes them to kill user sessions.
     */
    public void killUserSessions() {
        // Deletes run one at a time in list order; an empty list, from a failed lookup or a user
        // without licenses, makes this a no-op.
        List<String> guids = getLicenseGuids();
        for (int i = 0; i < guids.size(); i++) {
            String guid = guids.get(i);
            deleteLicense(guid);
        }
    }

    /**
     * Retrieves the license guids of the saved user from the server.
     *
     * @return the license guids, empty if the request failed.
     */
    private List<String> getLicenseGuids() {
        // Created before the try so that guids parsed before an exception are still returned as a
        // partial list.
        List<String> guids = new ArrayList<String>();
        LoginPreferences loginPreferences = PreferencesUtils.getLoginPreferences();

        String urlPattern = "{{protocol}}://{{host}}/prestigeenterprise.services{{client}}/api/Licenses?$expand=User&$filter=User/UserName eq '{{user}}'";
        String protocol = loginPreferences.isHttps() ? "https" : "http";
        urlPattern = urlPattern.replace("{{protocol}}", protocol);
        if (loginPreferences.server.endsWith("/"))
            urlPattern = urlPattern.replace("{{host}}", loginPreferences.server.substring(0, loginPreferences.server.length() - 1));
        else
            urlPattern = urlPattern.replace("{{host}}", loginPreferences.server);
        // The client text is appended directly to the service name, so client X yields
        // prestigeenterprise.servicesX.
        urlPattern = urlPattern.replace("{{client}}", loginPreferences.client);
        // Quotes inside an OData string literal are escaped by doubling them
        urlPattern = urlPattern.replace("{{user}}", Uri.encode(loginPreferences.user.replace("'", "''")));

        String token = loginPreferences.token;

        try {
            ResponseResult responseResult = HttpStatusUtil.doRequest(urlPattern, token, HttpMethod.GET);
            Response response = responseResult.response;

            // A null response or a status outside the 2xx range leaves the list empty without
            // reading the body.
            if (response != null && response.isSuccessful()) {
                //Obtain the resulting response
                String result = response.body().string();
                // The body must be an OData object whose value array holds entries with a
                // LicenseGuid string; a missing field throws and is caught below.
                JsonObject jsonRootObj = new JsonParser().parse(result).getAsJsonObject();
                JsonArray values = jsonRootObj.getAsJsonObject().getAsJsonArray("value");
                for (int i = 0; i < values.size(); i++) {
                    String licenseGuid = values.get(i).getAsJsonObject().get("LicenseGuid").getAsString();
                    guids.add(licenseGuid);
                }
            }
        } catch (Exception ex) {
            Log.d("RequestUtils", String.valueOf(ex.getMessage()));
        }

        return guids;
    }

    /**
     * Deletes the license with the given guid.
     *
     * @param guid the license guid.
     */
    private void deleteLicense(String guid) {
        LoginPreferences loginPreferences = PreferencesUtils.getLoginPreferences();

        String urlPattern = "{{protocol}}://{{host}}/prestigeenterprise.services{{client}}/api/Licenses('{{licenseGuid}}')";
        String protocol = loginPreferences.isHttps() ? "https" : "http";
        urlPattern = urlPattern.replace("{{protocol}}", protocol);
        if (loginPreferences.server.endsWith("/"))
            urlPattern = urlPattern.replace("{{host}}", loginPreferences.server.substring(0, loginPreferences.server.length() - 1));
        else
            urlPattern = urlPattern.replace("{{host}}", loginPreferences.server);
        urlPattern = urlPattern.replace("{{client}}", loginPreferences.client);
        // The guid is placed inside the quoted OData key as given, forming Licenses('guid').
        urlPattern = urlPattern.replace("{{licenseGuid}}", guid);

        String token = loginPreferences.token;

        try {
            // The response is ignored, so a failed delete goes unnoticed unless an exception is
            // thrown and logged.
            HttpStatusUtil.doRequest(urlPattern, token, HttpMethod.DELETE);
        } catch (Exception ex) {
            Log.d("RequestUtils", String.valueOf(ex.getMessage()));
        }
    }
}
