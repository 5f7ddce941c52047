/*
 * Drives WebviewActivity's WebViewClient directly through Robolectric shadows. It covers page
 * finish, URL overrides, HTTP, network and SSL errors, a load timeout, server error codes and the
 * close menu item. setUp stores an HTTP localhost setting and a valid login, builds the activity
 * and takes its client. assertLoginStarted is the shared check for each path that ends the
 * session: login flag cleared, LoginActivity started, this activity finishing.
 */
package de.rennemex.boa.mobilebrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;
import de.rennemex.boa.mobilebrowser4android.utility.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	/**
	 * The page that server "localhost", an empty client and protocol 0 point to.
	 */
	private static final String PAGE = "http://localhost/PrestigeEnterprise.MobileBrowser/Default.aspx";

	private WebviewActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		FreshPreferences.use();
		PreferencesUtils.saveSettingsPreferences("localhost", "", "", "", 0);
		PreferencesUtils.saveLoginPreferences("bob", "secret");
		PreferencesUtils.saveValidLoginPreference(true);
		activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView);
		client = shadowOf(webView).getWebViewClient();
	}

	private void assertLoginStarted() {
		assertFalse(PreferencesUtils.hasValidLoginPreference());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** A request that only answers isForMainFrame, the one thing the client asks. */
	private static WebResourceRequest request(boolean forMainFrame) {
		// The proxy answers every method with forMainFrame; only isForMainFrame is called, so a
		// boolean fits.
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
	}

	private String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void formPostingToLoginPageLeavesForLogin() {
		// Finishing the page alone keeps the login; the client then evaluates JavaScript, and its
		// callback decides.
		client.onPageFinished(webView, PAGE);
		assertTrue(PreferencesUtils.hasValidLoginPreference());
		// The callback gets a JSON-quoted string, as evaluateJavascript delivers it; a target on
		// login.aspx leads back to login.
		shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://localhost/x/login.aspx\"");
		assertLoginStarted();
	}

	@Test
	public void goingToTheLoginPageLeavesForLogin() {
		// true means the client handles the URL itself instead of loading it.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/PrestigeEnterprise.MobileBrowser/Login.aspx"));
		assertLoginStarted();
	}

	@Test
	public void serverErrorCodeShowsItsDialogWhoseOkGoesToLogin() {
		// error=-3 maps to licenses_not_available, in line with the table in serverErrorCodes.
		client.onPageFinished(webView, PAGE + "?error=-3");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.licenses_not_available), latestDialogMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's handler runs through the main looper, so the looper is idled before the
		// started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void httpAndNetworkErrorsShowTheServerErrorDialog() {
		String serverError = activity.getString(R.string.server_error_dialog_text);
		WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
		WebResourceError refused = new WebResourceError() {
			@Override
			public int getErrorCode() {
				return WebViewClient.ERROR_CONNECT;
			}

			@Override
			public CharSequence getDescription() {
				return "net::ERR_CONNECTION_REFUSED";
			}
		};
		// a missing image or favicon leaves the page as it is
		client.onReceivedHttpError(webView, request(false), notFound);
		// Neither failure of a subresource shows a dialog.
		client.onReceivedError(webView, request(false), refused);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A 404 for the main frame shows the generic server error.
		client.onReceivedHttpError(webView, request(true), notFound);
		assertEquals(serverError, latestDialogMessage());

		// Reset, so the next assert sees only the dialog from the network error.
		ShadowAlertDialog.reset();
		client.onReceivedError(webView, request(true), refused);
		assertEquals(serverError, latestDialogMessage());
	}

	@Test
	public void sslErrorProceedsOnlyWithoutValidation() {
		// Protocols 0, 1 and 2 in turn: only PROTOCOL_HTTPS_WITHOUT_VALIDATION makes the handler
		// proceed.
		for (int protocol = 0; protocol <= 2; protocol++) {
			PreferencesUtils.saveProtocolPreference(protocol);
			SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
			client.onReceivedSslError(webView, handler, null);
			assertEquals(protocol == PreferencesUtils.PROTOCOL_HTTPS_WITHOUT_VALIDATION, shadowOf(handler).wasProceedCalled());
		}
	}

	@Test
	public void pageThatNeverFinishesTimesOut() {
		// the timeout task's sleep ends at once
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Thread.sleep throws InterruptedException at once when the interrupt flag is already
			// set, so the timeout fires without waiting.
			Thread.currentThread().interrupt();
			task.run();
		});
		// A page that finishes before the timeout is handled shows no dialog.
		client.onPageStarted(webView, PAGE, null);
		client.onPageFinished(webView, PAGE);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Without onPageFinished the timeout shows the server error dialog.
		client.onPageStarted(webView, PAGE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.server_error_dialog_text), latestDialogMessage());

		// a screen left while its page loads shows no dialog
		ShadowAlertDialog.reset();
		client.onPageStarted(webView, PAGE, null);
		activity.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverErrorCodes() {
		// Index code - 1: "-1" to "-7" map in this order, and any other value, such as "404",
		// gives the generic text.
		int[] texts = {R.string.username_not_found, R.string.password_not_found, R.string.licenses_not_available,
				R.string.user_locked, R.string.user_temporary_locked, R.string.user_logged_in, R.string.user_logged_out};
		for (int code = 1; code <= 7; code++)
			assertEquals(activity.getString(texts[code - 1]), StringUtils.getServerError(activity, "-" + code));
		assertEquals(activity.getString(R.string.server_error_dialog_text), StringUtils.getServerError(activity, "404"));
	}

	@Test
	public void closeFinishesTheTask() {
		// action_close finishes the screen but, unlike logout, keeps the login flag.
		activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.menu_toolbar).getMenu()
				.performIdentifierAction(R.id.action_close, 0);
		assertTrue(activity.isFinishing());
		assertTrue(PreferencesUtils.hasValidLoginPreference());
	}
}
