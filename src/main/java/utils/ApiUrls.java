package utils;

/**
 * Image and Google web-service roots; ApiConfig.init derives them from the backend setting.
 */
public final class ApiUrls {
    public static String BASE_IMAGE_URL;
    public static String GOOGLE_BASE_URL;

    private ApiUrls() {
    }
}
