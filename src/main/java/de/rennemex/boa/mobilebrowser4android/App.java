package de.rennemex.boa.mobilebrowser4android;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;
import de.rennemex.boa.mobilebrowser4android.utility.RequestUtils;

public class App extends Application {
	private static App instance;
	public SharedPreferences SharedPreferences;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		PreferencesUtils.replaceDouglasServerName();
	}

	/**
	 * Meldet den Benutzer ab und gibt seine Lizenzen auf dem Server frei
	 */
	public void logout() {
		PreferencesUtils.saveValidLoginPreference(false);
		// Android erlaubt keine Netzwerkaufrufe im UI-Thread
		new Thread(() -> new RequestUtils().killUserSessions()).start();
	}
}
