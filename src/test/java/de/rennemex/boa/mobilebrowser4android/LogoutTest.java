/*
 * Checks that logout from the web view's menu clears the login flag and finishes the screen. It
 * also checks that logout deletes, on a local RestServiceStub, only the licences of the logged-out
 * user. A second test shows that a failed connection comes back as an error in ResponseResult
 * rather than as an exception.
 */
package de.rennemex.boa.mobilebrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import de.rennemex.boa.mobilebrowser4android.utility.NetworkUrilities.HttpMethod;
import de.rennemex.boa.mobilebrowser4android.utility.NetworkUrilities.HttpStatusUtil;
import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;
import de.rennemex.boa.mobilebrowser4android.utility.ResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import restservice.RestServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutFreesTheUsersLicencesOnly() throws Exception {
		FreshPreferences.use();
		// Port 0 lets the system pick a free port, and the token must match the stored one or the
		// server answers 401. o'brien holds two licences and alice one; the apostrophe exercises
		// quoting in the filter query.
		RestServiceStub service = new RestServiceStub(0, "T0K", "o'brien", "o'brien", "alice");
		try {
			PreferencesUtils.saveSettingsPreferences("127.0.0.1:" + service.server.getAddress().getPort(), "_M", "T0K", "", 0);
			PreferencesUtils.saveLoginPreferences("o'brien", "secret");
			PreferencesUtils.saveValidLoginPreference(true);
			WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();

			// The licences go away asynchronously after this call, hence the polling loop below.
			activity.<Toolbar>findViewById(R.id.menu_toolbar).getMenu().performIdentifierAction(R.id.action_logged_out, 0);
			assertFalse(PreferencesUtils.hasValidLoginPreference());
			assertTrue(activity.isFinishing());
			// Polls up to 100 times at 50 ms, about five seconds, until both of o'brien's licences
			// are gone.
			for (int i = 0; i < 100 && service.licenses.containsValue("o'brien"); i++)
				Thread.sleep(50);
			assertEquals("[alice]", service.licenses.values().toString());
		} finally {
			service.server.stop(0);
		}
	}

	@Test
	public void requestToAClosedPortGivesAnError() throws Exception {
		int port;
		// Opening and closing a server socket yields a port that most likely has nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ResponseResult result = HttpStatusUtil.doRequest("http://127.0.0.1:" + port + "/", "T0K", HttpMethod.GET);
		assertNull(result.response);
		assertNotNull(result.error);
	}
}
