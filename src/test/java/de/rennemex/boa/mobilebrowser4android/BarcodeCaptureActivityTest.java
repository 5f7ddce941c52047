/*
 * Tests the scan flow without a camera. scan() feeds a Barcode straight into a MultiProcessor
 * built from the activity's BarcodeTrackerFactory, so the path from tracker to DoBarcodeCaptured
 * runs as on a device. setUp grants the camera permission and stores settings and a valid login,
 * so WebviewActivity can start. The cases cover a barcodescanner link that opens the capture with
 * a URL, an empty code, and a capture without URL that returns its text.
 */
package de.rennemex.boa.mobilebrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.webkit.WebView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;

import de.rennemex.boa.mobilebrowser4android.barcode.BarcodeTrackerFactory;
import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

	@Before
	public void setUp() throws Exception {
		FreshPreferences.use();
		// With the permission granted, BarcodeCaptureActivity requests nothing in onCreate.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Protocol 1 makes the capture URL in the first test start with https, unlike
		// PROTOCOL_HTTP later.
		PreferencesUtils.saveSettingsPreferences("localhost", "", "", "", 1);
		PreferencesUtils.saveLoginPreferences("bob", "secret");
		PreferencesUtils.saveValidLoginPreference(true);
	}

	/** Google Play services, which detects the codes, is absent here: the tracker path starts at its processor. */
	private static void scan(BarcodeCaptureActivity activity, String rawValue) {
		Barcode barcode = new Barcode();
		barcode.rawValue = rawValue;
		SparseArray<Barcode> items = new SparseArray<>();
		// A single item under key 0; the true flag in Detections marks the detector as
		// operational.
		items.put(0, barcode);
		// A new processor on each call, so every scan starts with fresh trackers.
		new MultiProcessor.Builder<>(new BarcodeTrackerFactory(activity)).build()
				.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
	}

	private static Intent barcodePageOpens(String url) {
		WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		WebView webView = webview.findViewById(R.id.webView);
		// The client claims the barcodescanner link and starts BarcodeCaptureActivity instead of
		// loading it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		Intent started = shadowOf(webview).getNextStartedActivity();
		assertEquals(BarcodeCaptureActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void barcodePageScansIntoTheGivenUrl() {
		Intent capture = barcodePageOpens("barcodescanner://host/path?code=");
		// The barcodescanner scheme is swapped for the scheme from the stored protocol, https
		// under protocol 1.
		assertEquals("https://host/path?code=", capture.getStringExtra("URL"));
		BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class, capture).setup().get();

		scan(activity, "4711");
		// The asserts right after the scan find the UI-thread work already done: the page intent
		// started and the activity finishing.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertTrue(activity.isFinishing());
		WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
		// WebviewActivity loads its URL extra, the capture URL plus "4711".
		assertEquals("https://host/path?code=4711", shadowOf((WebView) webview.findViewById(R.id.webView)).getLastLoadedUrl());

		// The scheme follows the preference at each click, so switching to PROTOCOL_HTTP gives
		// http.
		PreferencesUtils.saveProtocolPreference(PreferencesUtils.PROTOCOL_HTTP);
		assertEquals("http://host/path?code=", barcodePageOpens("barcodescanner://host/path?code=").getStringExtra("URL"));
	}

	@Test
	public void emptyBarcodeIsIgnored() {
		BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class,
				new Intent().putExtra("URL", "https://host/path?code=")).setup().get();
		// An empty raw value starts nothing and does not finish, so scanning can go on.
		scan(activity, "");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutUrlTheTextComesBack() {
		BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
		// Without a URL extra even a settings code is returned as text, for the caller to parse.
		scan(activity, "mb://settings?p=MB");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("mb://settings?p=MB", shadowOf(activity).getResultIntent().getStringExtra(BarcodeCaptureActivity.BARCODE));
		assertTrue(activity.isFinishing());
	}
}
