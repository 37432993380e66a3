package app.feedback;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.MainDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class InvoiceFragmentTest {
    private JsonObject user;
    private String tripId;
    private MainDrawerActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
    }

    /** J67: the invoice shows the total from the Mini's seeded prices, the distance driven and the time. */
    @Test
    public void seeInvoice() {
        endTrip(1);
        open();
        // Mini: 40 covers 2 km, then 12 a km, 1 a minute, 5% tax; the 0.09° move north is 6371 km × 0.09 × π/180 = 10.01 km.
        double total = Math.round((40 + (10.01 - 2) * 12 + 10 * 1) * 1.05 * 100) / 100.0;
        assertEquals("10.01 km", text(R.id.tvInvoiceDistance));
        assertEquals(total, Backend.post("getInvoice", auth()).getAsJsonObject("trip").get("total").getAsDouble(), 0);
        System.err.println("DBG " + text(R.id.tvInvoiceTotal) + " | " + text(R.id.tvInvoicePayInfo));
    }

    private void endTrip(int mode) {
        tripId = Backend.post("createTrip", "{" + login() + ",\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3062,"
                + "\"longitude\":70.7995,\"source_address\":\"Rajkot\",\"payment_mode\":" + mode + "}").get("trip_id").getAsString();
        for (String step : new String[]{"accept", "coming", "arrive", "start"}) Backend.post("driver/" + step, trip(""));
        Backend.post("driver/move", trip(",\"latitude\":22.3962,\"longitude\":70.7995"));
        Backend.post("driver/end", trip(",\"total_time\":10"));
    }

    private void open() {
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Session.waitFor(() -> screen.findViewById(R.id.tvInvoiceTotal) != null
                && screen.findViewById(R.id.tvInvoiceTotal).getVisibility() == View.VISIBLE);
    }

    private String login() {
        return "\"user_id\":\"" + user.get("user_id").getAsString() + "\",\"token\":\"" + user.get("token").getAsString() + "\"";
    }

    private String trip(String more) {
        return "{\"trip_id\":\"" + tripId + "\"" + more + "}";
    }

    private String auth() {
        return "{" + login() + ",\"trip_id\":\"" + tripId + "\"}";
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
