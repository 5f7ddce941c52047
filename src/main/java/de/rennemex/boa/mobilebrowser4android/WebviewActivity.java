/*
 * Shows the web application in a WebView and watches its navigation to hand off to the login or
 * barcode screens. onCreate takes the URL from the intent extra "URL", falls back to one built
 * from saved preferences, and opens LoginActivity when that is empty. The WebViewClient set up in
 * showWebView clears the shared loaded flag on each page start and starts a 20-second
 * LongOperation. onPageFinished and showErrorDialog set the flag back to true, so a timer shows
 * its error dialog only if neither has run by the time it ends. Page URLs and the first form's
 * action decide whether to start the scanner, show a server error or return to login.
 */
package de.rennemex.boa.mobilebrowser4android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;
import de.rennemex.boa.mobilebrowser4android.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends Activity {
	private String currentUrl;
	private WebView webView;
	private ProgressBar progressBar;
	private static final int TIMEOUT_MILLISECONDS = 20000;
	/**
	 * Set once a main-frame load error has shown its dialog, so later load errors add no more
	 * dialogs; only onCreate resets it.
	 */
	boolean isErrorDisplayed;
	/**
	 * Shared with LongOperation: false from onPageStarted until onPageFinished or showErrorDialog
	 * runs; written and read on the UI thread.
	 */
	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		isErrorDisplayed = false;
		currentUrl = getIntent().getStringExtra("URL");
		if (currentUrl == null)
			currentUrl = PreferencesUtils.buildLoginUrlFromPreferences();
		// This activity is not finished here, so it stays beneath LoginActivity with no WebView
		// set up.
		if (currentUrl.isEmpty())
			startActivity(new Intent(this, LoginActivity.class));
		else {
			initToolbars();
			showWebView();
		}
	}

	private void showWebView() {
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 5_0 like Mac OS X)");
		
		// Enable hardware acceleration
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// These headers go with this first load only; later navigations inside the page do not
		// carry them, while LOAD_NO_CACHE above applies to all.
		Map<String, String> extraHeaders = new HashMap<String, String>(2);
		extraHeaders.put("Pragma", "no-cache");
		extraHeaders.put("Cache-Control", "no-cache");
		webView.loadUrl(currentUrl, extraHeaders);
		webView.setWebChromeClient(new WebChromeClient());
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loaded = false;
				// Earlier timers are not cancelled, so an older timer can end while a later page
				// is loading and show the error if loaded is false at that moment.
				new LongOperation().execute();
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Proceeds past a certificate error only when the saved login preferences allow
				// HTTPS without validation.
				if(PreferencesUtils.getLoginPreferences().isHttpsWithoutValidation())
					handler.proceed() ;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Such links are not loaded: onPageFinished runs directly with the URL so its
				// checks start the scanner or return to login, and returning true makes the
				// WebView drop the navigation.
				if (url.toLowerCase().startsWith("barcodescanner") || url.toLowerCase().contains("login.aspx")) {
					onPageFinished(view, url);
					return true;
				} else {
					ProgressBar progressBar = findViewById(R.id.progressBar1);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);

					}
					return false;
				}

			}
			@Override
			public void onReceivedHttpError(
					WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// Only HTTP errors of the top-level page count; failing subresources are ignored.
				// A status such as 404 is passed on as the string "404".
				if (request.isForMainFrame()) {
					webView.loadData(null, "text/html; charset=utf-8", "UTF-8");
					showErrorDialog(errorResponse.getStatusCode()+"");
				}
			}
			@Override
			public void onReceivedError(WebView view,
										WebResourceRequest request, WebResourceError error) {
				if (!isErrorDisplayed && request.isForMainFrame()) {
					isErrorDisplayed = true;
					webView.loadData(null, "text/html; charset=utf-8", "UTF-8");
					String errorDescription ="error";
					// getDescription exists from API 23; older devices pass the generic string
					// "error" to the dialog.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						errorDescription = error.getDescription().toString();
					}
					showErrorDialog(errorDescription);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, final String url) {
				loaded = true;
				/*
				 * => prüfen, ob das aktuelle URL überschrieben wurde: prüfen
				 * ob wir wieder auf die Login-Seite gelangt wurden (wenn die
				 * Credentials nicht korrekt sind)
				 */

				try {
					// The result arrives as a JSON-encoded string; a page whose first form posts
					// to login.aspx marks the saved login invalid and ends this activity.
					view.evaluateJavascript("(function(){return document.getElementsByTagName(\"form\")[0].action;})();",
							s -> {
								if (!TextUtils.isEmpty(s) && s.toLowerCase().contains("login.aspx")) {
									PreferencesUtils.saveValidLoginPreference(false);
									Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
									WebviewActivity.this.startActivity(intent);
									finish();
								}
							});
					/*
					 * wir überprüfen das aktuelle URL... wenn wir auf die
					 * Barcode-URL gelangen, starten wir den Barcode-Scanner
					 */
					if (url.toLowerCase().startsWith("barcodescanner") && url.toLowerCase().contains("://")) {
						Intent intent = new Intent(WebviewActivity.this, BarcodeCaptureActivity.class);
						String urlPart = "http://";
						if (PreferencesUtils.getLoginPreferences().isHttps())
							urlPart = "https://";
						intent.putExtra("URL", urlPart
								+ url.split("://")[1]);
						WebviewActivity.this.startActivity(intent);
					} else if (url.toLowerCase().contains("error=-")) {
						// For a URL ending in error=-12 the last '-' gives "-12", minus sign
						// included, as the code shown in the dialog.
						int indexOf = url.lastIndexOf("-");
						if (indexOf > 0) {
							webView.loadData(null, "text/html; charset=utf-8", "UTF-8");
							String errorCode = url.substring(indexOf);
							showErrorDialog(errorCode);
						}
					} else if (url.toLowerCase().contains("login.aspx")) {
						PreferencesUtils.saveValidLoginPreference(false);
						Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
						WebviewActivity.this.startActivity(intent);
						finish();
					}
					// Hides the WebView for scanner, login and about:blank URLs; this check uses
					// endsWith for login.aspx, while the redirect above uses contains.
					if (url.toLowerCase().startsWith("barcodescanner")
							|| url.toLowerCase().endsWith("login.aspx")
							|| url.toLowerCase().contains("about:blank"))
						webView.setVisibility(View.GONE);
					else
						webView.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached even after an exception; progressBar was assigned in showWebView before
				// this client was installed.
				progressBar.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Zeigt einen modalen Dialog mit der entsprechenden Fehlerbeschribung
	 */
	private void showErrorDialog(String errorCode) {
		// Marks the load as settled so a pending LongOperation timer will not open a second dialog
		// on top of this one.
		loaded = true;
		// errorCode may be null (timeout), an HTTP status, a WebView description or a "-n" code
		// taken from the URL.
		String errorStr = StringUtils.getServerError(WebviewActivity.this,
				errorCode);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				WebviewActivity.this);
		alertDialogBuilder.setTitle(getString(R.string.error)).setMessage(errorStr)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// OK opens LoginActivity without finishing this one; onResume later finishes it
				// only if the saved login is no longer valid.
				Intent intent = new Intent(WebviewActivity.this,
						LoginActivity.class);
				WebviewActivity.this.startActivity(intent);
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private class LongOperation extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Runs off the UI thread; an interrupt just ends the wait early, and onPostExecute
				// still runs.
				Thread.sleep(TIMEOUT_MILLISECONDS);
			} catch (InterruptedException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			// isFinishing keeps the dialog off an activity that is closing; a null code marks the
			// timeout case.
			if (!loaded && !isFinishing())
				showErrorDialog(null);
		}
	}

	/**
	 * Initialisiert und zeigt die Toolbars
	 */
	private void initToolbars() {
		Toolbar myToolbar = findViewById(R.id.menu_toolbar);
		myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.action_close:
						// Closes this and every activity below it in the same task, while the
						// logout item finishes only this one.
						WebviewActivity.this.finishAffinity();
						break;
					case R.id.action_logged_out:
						App.getInstance().logout();
						finish();
						break;
				}
				// True is returned for every item, unhandled ones included, so each click counts
				// as consumed.
				return true;
			}
		});
		myToolbar.inflateMenu(R.menu.menu);
	}

	@Override
	protected void onDestroy() {
		webView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen, e.g. from LoginActivity or the scanner, so a login
		// flagged invalid in onPageFinished ends this activity here.
		if(!PreferencesUtils.hasValidLoginPreference())
		finish();

	}

	@Override
	public void onBackPressed() {
		// do nothing here
	}
}
