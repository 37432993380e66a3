package utils;

import android.content.Context;

import com.cheelax.user.R;

/**
 * Server addresses, all read from one setting (R.string.api_base_url). A value set before init
 * (tests) is kept; the others follow BASE_URL.
 */
public final class ApiConfig {
    public static String BASE_URL;
    public static String PAYMENT_BASE_URL;
    public static String baseUrl;
    public static String SOCKET_URL;

    private ApiConfig() {
    }

    public static void init(Context context) {
        if (BASE_URL == null) {
            BASE_URL = context.getString(R.string.api_base_url);
        }
        if (SOCKET_URL == null) {
            SOCKET_URL = context.getString(R.string.socket_url);
        }
        PAYMENT_BASE_URL = BASE_URL;
        baseUrl = BASE_URL;
        ApiUrls.BASE_IMAGE_URL = BASE_URL;
        ApiUrls.IMAGE_BASE_URL = BASE_URL;
        ApiUrls.GOOGLE_BASE_URL = BASE_URL;
        ApiUrls.GOOGLE_MAPS_URL = BASE_URL;
    }
}
