package app.feedback;

import static org.junit.Assert.assertEquals;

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
public class TripFragmentTest {
    private String auth, tripId;
    private MainDrawerActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        JsonObject u = Session.login();
        auth = "\"user_id\":\"" + u.get("_id").getAsString() + "\",\"token\":\"" + u.get("token").getAsString() + "\"";
        tripId = Backend.post("createTrip", "{" + auth + ",\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3039,\"longitude\":70.8022,"
                + "\"source_address\":\"Race Course, Rajkot\",\"d_latitude\":22.2850,\"d_longitude\":70.7700,\"destination_address\":\"Kalawad Road, Rajkot\"}")
                .get("trip_id").getAsString();
        driver("accept");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try {
            org.json.JSONObject j = new org.json.JSONObject("{" + auth + "}");
            retrofit2.Response<com.jalnoria.eber.models.responsemodels.TripResponse> r = com.jalnoria.eber.parse.ApiClient.getClient().create(com.jalnoria.eber.parse.ApiService.class).getTripStatus(com.jalnoria.eber.parse.ApiClient.makeJSONRequestBody(j)).execute();
            System.out.println("DBG ok=" + com.jalnoria.eber.parse.ParseContent.getInstance().isSuccessful(r) + " parse=" + com.jalnoria.eber.parse.ParseContent.getInstance().parseTripStatus(r.body()));
        } catch (Exception e) { e.printStackTrace(System.out); }
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        String[] last = {""};
        try { Session.waitFor(() -> { String f = "" + screen.getSupportFragmentManager().getFragments(); if (!f.equals(last[0])) System.out.println("DBG " + System.currentTimeMillis() + f); last[0] = f; return false; }); } catch (AssertionError e) { }
        Session.waitFor(() -> text(R.id.tvDriverName) != null && !text(R.id.tvDriverName).isEmpty());
    }

    /** J52: smoke. */
    @Test
    public void followRide() {
        assertEquals("Ravi Patel", text(R.id.tvDriverName));
    }

    private JsonObject driver(String step) {
        return Backend.post("driver/" + step, "{\"trip_id\":\"" + tripId + "\"}");
    }

    private String text(int id) {
        TextView v = screen.findViewById(id);
        return v == null ? null : v.getText().toString();
    }
}
