package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.AddressUtilsEber;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import utils.AppHelper;
import utils.EventHelper;
import utils.PreferenceHelper;
import utils.SocketHelper;

/** Test session: a fresh app state against the backend, the seeded users' logins, and waiting for answers. */
public final class Session {
    public static final String PHONE = "9876543210", PASSWORD = "demo123", CODE = "+91";

    private Session() {
    }

    /** Clears the app's singletons (they outlive one test's application), then starts the backend from its seed. */
    public static void fresh() {
        try {
            Field old = SocketHelper.class.getDeclaredField("socketHelper");
            old.setAccessible(true);
            if (old.get(null) != null) ((SocketHelper) old.get(null)).getSocket().disconnect();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c : new Class<?>[]{PreferenceHelper.class, CurrentTrip.class, ParseContent.class, AppHelper.class,
                EventHelper.class, SocketHelper.class, AddressUtilsEber.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Backend.start();
    }

    /** Saves the backend's settings and logs a seeded user in, as the splash and the password screen do. */
    public static JsonObject login(String phone, String password) {
        Gson gson = new Gson();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        ParseContent.getInstance().saveSettings(gson.fromJson(Backend.post("getSettings", "{\"device_type\":\"android\"}"),
                SettingsDetailsResponse.class));
        JsonObject login = Backend.post("login", "{\"email\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"country_phone_code\":\"" + CODE + "\",\"login_by\":\"manual\",\"device_type\":\"android\"}");
        ParseContent.getInstance().saveUserData(gson.fromJson(login, UserDataResponse.class), true, false);
        return login.getAsJsonObject("user");
    }

    public static JsonObject login() {
        return login(PHONE, PASSWORD);
    }

    /** Runs the main looper until the condition holds: the app's network answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
