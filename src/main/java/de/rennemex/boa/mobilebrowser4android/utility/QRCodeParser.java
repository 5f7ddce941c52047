/*
 * Turns a scanned URL into QRCodeSettings from its query parameters; a URL that fails to parse or
 * is opaque yields empty settings, and no field is validated here.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import android.net.Uri;

public class QRCodeParser {

	public static QRCodeSettings parse(String scanedUrl) {
		QRCodeSettings settings = new QRCodeSettings();
		Uri uri;
		try {
			uri = Uri.parse(scanedUrl);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return settings;
		}
		// getQueryParameter throws on opaque URIs such as mailto:x, so these return early.
		if (uri.isOpaque())
			return settings;

		settings.Protocol = uri.getQueryParameter("p");
		settings.ProtocolVersion = uri.getQueryParameter("v");
		settings.Server = uri.getQueryParameter("server");
		settings.Client = uri.getQueryParameter("mandant");

		String httpsValue = uri.getQueryParameter("https");
		// A missing or non-numeric https value keeps HTTPS, since Integer.valueOf then throws;
		// https=0 gives PROTOCOL_HTTP.
		settings.SecurityProtocol = PreferencesUtils.PROTOCOL_HTTPS;
		try {
			settings.SecurityProtocol = Integer.valueOf(httpsValue);
		}
		catch (Exception ex) {
		}

		settings.Token = uri.getQueryParameter("token");
		settings.Pin = uri.getQueryParameter("pin");

		return settings;
	}
}
