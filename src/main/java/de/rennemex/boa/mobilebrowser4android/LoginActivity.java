/*
 * Login screen with two paths: one button scans a settings QR code through BarcodeCaptureActivity,
 * the other stores user and password and opens WebviewActivity. Both paths go through
 * PreferencesUtils. Logging in needs the valid-settings flag, which a valid scan sets, and the
 * scanned text is parsed by QRCodeParser.
 */
package de.rennemex.boa.mobilebrowser4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;
import de.rennemex.boa.mobilebrowser4android.utility.QRCodeParser;
import de.rennemex.boa.mobilebrowser4android.utility.QRCodeSettings;

public class LoginActivity extends Activity {
	/**
	 * Ties the scan to its result in onActivityResult; no URL extra is passed, so the capture
	 * returns its text instead of opening a page.
	 */
	private static final int SCAN_SETTINGS_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.login).setOnClickListener(v -> login());
		findViewById(R.id.scan_settings).setOnClickListener(v -> startActivityForResult(
				new Intent(this, BarcodeCaptureActivity.class), SCAN_SETTINGS_REQUEST));
	}

	private void login() {
		if (!PreferencesUtils.hasValidSettingsPreference()) {
			Toast.makeText(this, R.string.settings_missing, Toast.LENGTH_SHORT).show();
			return;
		}
		String user = ((EditText) findViewById(R.id.user)).getText().toString();
		String password = ((EditText) findViewById(R.id.password)).getText().toString();
		// Credentials are stored unchecked, even when empty, and the login flag is set before the
		// web view that reads them opens.
		PreferencesUtils.saveLoginPreferences(user, password);
		PreferencesUtils.saveValidLoginPreference(true);
		startActivity(new Intent(this, WebviewActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests, and a cancelled scan, change nothing.
		if (requestCode != SCAN_SETTINGS_REQUEST || resultCode != RESULT_OK)
			return;
		QRCodeSettings settings = QRCodeParser.parse(data.getStringExtra(BarcodeCaptureActivity.BARCODE));
		// Only a valid code replaces the stored settings and sets their flag; otherwise the old
		// settings stay.
		if (settings.isValid()) {
			PreferencesUtils.saveSettingsPreferences(settings.Server, settings.Client, settings.Token,
					settings.Pin, settings.SecurityProtocol);
			PreferencesUtils.saveValidSettingsPreference(true);
			Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, R.string.no_settings_code, Toast.LENGTH_SHORT).show();
	}
}
