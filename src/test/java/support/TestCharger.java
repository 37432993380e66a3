package support;

import java.io.File;
import java.io.IOException;

/**
 * The card billing service for the tests' backend process: refuses like the backend's own stand-in,
 * unless a test has switched it to paid (a marker file, since the backend runs in another process).
 */
public class TestCharger implements backend.CardCharger {
    static final File PAID = new File(System.getProperty("chargerPaid",
            new File(System.getProperty("buildDir", "target/app"), "charger-paid").getAbsolutePath()));

    public static void setPaid(boolean paid) throws IOException {
        if (paid) PAID.createNewFile(); else PAID.delete();
    }

    public boolean charge(String userId, String card, double amount) {
        return PAID.exists();
    }

    public boolean addCard(String userId, String paymentMethod) {
        return PAID.exists();
    }
}
