/*
 * Holds the server base address in a mutable static field, and updateBaseUrl replaces it with the
 * session's stored address and passes it on to NetworkHelper.
 */
package app.util;

import android.content.Context;

import app.api.NetworkHelper;

public class ApiConfig {
    public static String BASE_URL = "https://backend.example/";

    public static void updateBaseUrl(Context context) {
        BASE_URL = SessionManager.getInstance(context)
                .getBaseUrl();

        NetworkHelper.setBaseUrl(BASE_URL);
    }
}
