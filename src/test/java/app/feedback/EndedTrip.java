package app.feedback;

import android.view.View;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.MainDrawerActivity;

import org.robolectric.Robolectric;

import support.Backend;
import support.Session;

/** The logged-in demo user's Mini trip from Rajkot, driven by the drivers' stand-in, and the main screen opened after its end. */
final class EndedTrip {
    /** Mini's seeded prices: 40 covers 2 km, then 12 a km, 1 a minute, 5% tax; 0.09° north is 6371 km × 0.09 × π/180 = 10.01 km, in 10 min. */
    static final double DRIVEN_TOTAL = Math.round((40 + (10.01 - 2) * 12 + 10 * 1) * 1.05 * 100) / 100.0;
    /** Not moved, no time: the Mini's minimum fare, 60, and 5% tax. */
    static final double MIN_TOTAL = 60 * 1.05;
    final JsonObject user = Session.login();
    String id;
    MainDrawerActivity screen;

    /** A running trip paid by mode (1 cash, 0 card, 2 wallet). */
    EndedTrip start(int mode) {
        id = Backend.post("createTrip", "{" + login() + ",\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3062,"
                + "\"longitude\":70.7995,\"source_address\":\"Rajkot\",\"payment_mode\":" + mode + "}").get("trip_id").getAsString();
        for (String step : new String[]{"accept", "coming", "arrive", "start"}) Backend.post("driver/" + step, "{\"trip_id\":\"" + id + "\"}");
        return this;
    }

    EndedTrip end(boolean drive) {
        if (drive) Backend.post("driver/move", "{\"trip_id\":\"" + id + "\",\"latitude\":22.3962,\"longitude\":70.7995}");
        Backend.post("driver/end", "{\"trip_id\":\"" + id + "\",\"total_time\":" + (drive ? 10 : 0) + "}");
        return this;
    }

    /** The main screen, as at the app's start, showing the invoice. */
    MainDrawerActivity open() {
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Session.waitFor(() -> screen.findViewById(R.id.tvInvoiceTotal) != null
                && screen.findViewById(R.id.tvInvoiceTotal).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The invoice's done icon, on to the feedback. */
    void confirm() {
        screen.findViewById(R.id.ivToolbarIcon).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.btnFeedBackDone) != null);
    }

    String login() {
        return "\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\"" + user.get("token").getAsString() + "\"";
    }

    String auth(String more) {
        return "{" + login() + ",\"trip_id\":\"" + id + "\"" + more + "}";
    }

    /** The trip as the backend holds it. */
    JsonObject held() {
        return Backend.post("getInvoice", auth("")).getAsJsonObject("trip");
    }
}
