package utils;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Money formats for the currency codes the server sends (for example "USD").
 */
public class AppHelper {
    private static AppHelper appHelper;

    private AppHelper() {
    }

    public static AppHelper getInstance() {
        if (appHelper == null) {
            appHelper = new AppHelper();
        }
        return appHelper;
    }

    /**
     * A code that is not an ISO 4217 currency keeps the locale's default currency.
     */
    public NumberFormat getCurrencyFormat(String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (RuntimeException e) {
            AppLogger.logError("AppHelper", e);
        }
        return format;
    }
}
