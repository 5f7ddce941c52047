/*
 * String helpers: a null-or-empty test and a mapper from server error codes to localized messages
 * taken from the activity's resources.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import android.app.Activity;

import de.rennemex.boa.mobilebrowser4android.R;

public class StringUtils {

    /**
     * True for null as well as for a zero-length string; whitespace counts as content.
     */
    public static boolean IsNullOrEmpty(String value){
        return value == null || value.isEmpty();
    }

    /**
     * Returns the error message based on server's error code.
     */
    public static String getServerError(Activity activity, String errorCode) {
        String result = activity.getResources().getString(R.string.server_error_dialog_text);
        // Only codes starting with a minus are mapped; null or any other code, such as 5, keeps
        // the generic server error text.
        if (errorCode != null && errorCode.startsWith("-")) {
            switch (errorCode) {
                case "-1":
                    result = activity.getString(R.string.username_not_found);
                    break;
                case "-2":
                    result = activity.getString(R.string.password_not_found);
                    break;
                case "-3":
                    result = activity.getString(R.string.licenses_not_available);
                    break;
                case "-4":
                    result = activity.getString(R.string.user_locked);
                    break;
                case "-5":
                    result = activity.getString(R.string.user_temporary_locked);
                    break;
                case "-6":
                    result = activity.getString(R.string.user_logged_in);
                    break;
                // Any unlisted dash code, such as -7 or a lone -, falls back to the logged-out
                // message.
                default:
                    result = activity.getString(R.string.user_logged_out);
                    break;
            }
        }

        return result;
    }
}
