/*
 * Robolectric tests of the app's start. The launcher opens LoginActivity, and App.onCreate
 * rewrites an old server name. PreferencesUtils keeps protocol values in range and builds the
 * check-access URL. FreshPreferences.use in setUp points PreferencesUtils at this test's App.
 */
package de.rennemex.boa.mobilebrowser4android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		FreshPreferences.use();
	}

	@Test
	public void launcherStartsToTheLoginScreen() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent comes from the manifest, so this checks the launcher declaration.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(app.getString(R.string.login), ((Button) activity.findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void oldServerNameIsReplacedAtStart() {
		PreferencesUtils.saveSettingsPreferences("Old-Server.example", "", "", "", 1);
		// Robolectric already ran onCreate before the save, so it is called again by hand to run
		// replaceDouglasServerName on the stored name.
		App.getInstance().onCreate();
		assertEquals("new-server.example", PreferencesUtils.getLoginPreferences().server);
	}

	@Test
	public void protocolAndCheckAccessUrlRules() {
		// Values outside 0 to 2 are refused: after 0, then 3 and -1, the stored protocol is still
		// 0.
		PreferencesUtils.saveProtocolPreference(0);
		PreferencesUtils.saveProtocolPreference(3);
		PreferencesUtils.saveProtocolPreference(-1);
		assertEquals(0, PreferencesUtils.getLoginPreferences().protocol);
		PreferencesUtils.saveProtocolPreference(2);
		assertEquals(2, PreferencesUtils.getLoginPreferences().protocol);

		assertEquals("https://host/PrestigeEnterprise.MobileBrowser_M/Default.aspx",
				PreferencesUtils.buildCheckAccessUrl("host", "_M", true));
		assertEquals("http://host/PrestigeEnterprise.MobileBrowser/Default.aspx",
				PreferencesUtils.buildCheckAccessUrl("host", "", false));
		assertEquals("http://host:81/PrestigeEnterprise.MobileBrowser/Default.aspx",
				PreferencesUtils.buildCheckAccessUrl("http://host:81", "", true));
	}
}
