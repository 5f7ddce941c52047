package de.rennemex.boa.mobilebrowser4android;

import de.rennemex.boa.mobilebrowser4android.utility.PreferencesUtils;

import java.lang.reflect.Field;

/**
 * PreferencesUtils reads App's preferences once per class loader, and Robolectric keeps that loader
 * from test to test while it starts a new App for each: point it at this test's App.
 */
final class FreshPreferences {
	static void use() throws Exception {
		Field field = PreferencesUtils.class.getDeclaredField("sharedPreferences");
		field.setAccessible(true);
		field.set(null, App.getInstance().SharedPreferences);
	}
}
