/*
 * Carries the values read from a setup QR code; isValid accepts only a non-empty server with
 * protocol MB and version 1, ignoring the other fields.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import android.text.TextUtils;

public class QRCodeSettings {
	public String Protocol;
	public String ProtocolVersion;

	public String Server;
	public String Client;

	public int SecurityProtocol;

	public String Token;
	public String Pin;
	
	public QRCodeSettings(){}

	public boolean isValid() {
		return !TextUtils.isEmpty(Server)
			&& !TextUtils.isEmpty(Protocol) && Protocol.equals("MB")
			&& !TextUtils.isEmpty(ProtocolVersion) && ProtocolVersion.equals("1");
	}
}
