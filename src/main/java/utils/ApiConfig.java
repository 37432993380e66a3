/*
 * Reads the two server roots from string resources in init and copies the backend root into the
 * payment, image and Google roots. Every one of these static fields is null until init runs.
 */
package utils;

import android.content.Context;

import com.cheelax.user.R;

/**
 * Server addresses, read from the settings (R.string.api_base_url, R.string.socket_url); the
 * others follow BASE_URL.
 */
public final class ApiConfig {
    public static String BASE_URL;
    public static String PAYMENT_BASE_URL;
    public static String SOCKET_URL;

    private ApiConfig() {
    }

    public static void init(Context context) {
        BASE_URL = context.getString(R.string.api_base_url);
        SOCKET_URL = context.getString(R.string.socket_url);
        PAYMENT_BASE_URL = BASE_URL;
        ApiUrls.BASE_IMAGE_URL = BASE_URL;
        ApiUrls.GOOGLE_BASE_URL = BASE_URL;
    }
}
