/*
 * Tests LoginActivity with Robolectric. A scanned settings code is saved field by field, and a
 * code that fails validation is refused. Logging in is blocked until settings are valid, then
 * opens the server's login URL in WebviewActivity. An empty user is sent back to login.
 * qrCodeParserRules checks QRCodeParser alone, and each test gets a fresh LoginActivity after
 * FreshPreferences.use.
 */
package de.rennemex.boa.mobilebrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import de.rennemex.boa.mobilebrowser4android.utility.LoginPreferences;
import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;
import de.rennemex.boa.mobilebrowser4android.utility.QRCodeParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * A settings code with every field: p=MB, v=1, server, mandant, https=0, token and pin. The
	 * tests derive bad variants by replacing one part.
	 */
	private static final String SETTINGS = "mb://settings?p=MB&v=1&server=localhost:8080&mandant=_M&https=0&token=T0K&pin=12";

	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		FreshPreferences.use();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void scannedSettingsAreSavedAndOtherTextsRefused() {
		login.findViewById(R.id.scan_settings).performClick();
		ShadowActivity shadow = shadowOf(login);
		// The scan is started for a result and without a URL extra, so the capture returns text.
		Intent scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertNull(scan.getStringExtra("URL"));

		// receiveResult calls onActivityResult as if BarcodeCaptureActivity had returned this text
		// with RESULT_OK.
		shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeCaptureActivity.BARCODE, SETTINGS));
		LoginPreferences saved = PreferencesUtils.getLoginPreferences();
		// mandant lands in client, and https=0 gives protocol 0.
		assertTrue(saved.hasValidSettings);
		assertEquals("localhost:8080", saved.server);
		assertEquals("_M", saved.client);
		assertEquals("T0K", saved.token);
		assertEquals("12", saved.pin);
		assertEquals(0, saved.protocol);

		// Version 2 makes the code invalid, so the changed server "other:8080" is not stored and
		// the first settings stay.
		shadow.receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(BarcodeCaptureActivity.BARCODE, SETTINGS.replace("localhost", "other").replace("v=1", "v=2")));
		assertEquals(login.getString(R.string.no_settings_code), ShadowToast.getTextOfLatestToast());
		assertEquals("localhost:8080", PreferencesUtils.getLoginPreferences().server);
	}

	@Test
	public void loginOpensTheServersLoginUrlOnceSettingsAreValid() {
		// Without valid settings the click only shows a toast and starts nothing.
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.settings_missing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		PreferencesUtils.saveSettingsPreferences("localhost:8080", "_M", "T0K", "12", 0);
		PreferencesUtils.saveValidSettingsPreference(true);
		((EditText) login.findViewById(R.id.user)).setText("bob");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();

		assertTrue(PreferencesUtils.hasValidLoginPreference());
		Intent started = shadowOf(login).getNextStartedActivity();
		assertNull(started.getStringExtra("URL"));
		WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
		WebView webView = webview.findViewById(R.id.webView);
		// The URL joins http for protocol 0, the server, MobileBrowser plus client "_M", and the
		// credentials; the password does not appear as typed.
		assertEquals("http://localhost:8080/PrestigeEnterprise.MobileBrowser_M/Default.aspx?user=bob&password=c2VjcmV0&App=MobileBrowser",
				shadowOf(webView).getLastLoadedUrl());
		// Both headers ask that the page not come from a cache.
		Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
		assertEquals("no-cache", headers.get("Pragma"));
		assertEquals("no-cache", headers.get("Cache-Control"));
		// LoginActivity stays open beneath the web view.
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyUserEndsBackAtLogin() {
		// Empty user and password still pass the login click; WebviewActivity then starts
		// LoginActivity again.
		PreferencesUtils.saveSettingsPreferences("localhost:8080", "", "", "", 1);
		PreferencesUtils.saveValidSettingsPreference(true);
		login.findViewById(R.id.login).performClick();

		WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(webview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrCodeParserRules() {
		assertTrue(QRCodeParser.parse(SETTINGS).isValid());
		// A missing https parameter and a non-numeric value both give PROTOCOL_HTTPS, while 2
		// gives PROTOCOL_HTTPS_WITHOUT_VALIDATION.
		assertEquals(PreferencesUtils.PROTOCOL_HTTPS, QRCodeParser.parse(SETTINGS.replace("&https=0", "")).SecurityProtocol);
		assertEquals(PreferencesUtils.PROTOCOL_HTTPS, QRCodeParser.parse(SETTINGS.replace("https=0", "https=yes")).SecurityProtocol);
		assertEquals(PreferencesUtils.PROTOCOL_HTTPS_WITHOUT_VALIDATION, QRCodeParser.parse(SETTINGS.replace("https=0", "https=2")).SecurityProtocol);
		// A wrong prefix, another version, an empty server or a foreign code such as a Wi-Fi QR
		// text each make the result invalid.
		assertFalse(QRCodeParser.parse(SETTINGS.replace("p=MB", "p=XB")).isValid());
		assertFalse(QRCodeParser.parse(SETTINGS.replace("v=1", "v=2")).isValid());
		assertFalse(QRCodeParser.parse(SETTINGS.replace("server=localhost:8080", "server=")).isValid());
		assertFalse(QRCodeParser.parse("WIFI:S:home;T:WPA;P:secret;;").isValid());
	}
}
