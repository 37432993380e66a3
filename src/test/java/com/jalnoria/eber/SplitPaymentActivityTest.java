package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.parse.ParseContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.socket.client.Socket;
import support.Backend;
import support.Session;
import utils.PreferenceHelper;
import utils.SocketHelper;

@RunWith(RobolectricTestRunner.class)
public class SplitPaymentActivityTest {
    private String auth;
    private SplitPaymentActivity screen;
    private RecyclerView list;

    /** The rider's accepted trip, loaded as the trip screen holds it, then the split screen opened from it. */
    @Before
    public void setUp() {
        Session.fresh();
        JsonObject u = Session.login();
        auth = "\"user_id\":\"" + u.get("_id").getAsString() + "\",\"token\":\"" + u.get("token").getAsString() + "\"";
        String trip = Backend.post("createTrip", "{" + auth + ",\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3039,"
                + "\"longitude\":70.8022,\"source_address\":\"Rajkot\"}").get("trip_id").getAsString();
        Backend.post("driver/accept", "{\"trip_id\":\"" + trip + "\"}");
        ParseContent.getInstance().parseTripStatus(new Gson().fromJson(Backend.post("getTripStatus", "{" + auth + "}"), TripResponse.class));
        screen = Robolectric.setupActivity(SplitPaymentActivity.class);
        list = screen.findViewById(R.id.rcvUser);
    }

    /** Searching the friend's phone lists the friend first, with the add icon. */
    @Test
    public void findUser() {
        search("9123456780");
        Session.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Sam Friend", text(R.id.tvUserName));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvStatus).getVisibility());
        assertEquals(0, splitUsers().size());
    }

    /** The add icon sends the request; the friend is listed as waiting and the trip holds the request. */
    @Test
    public void sendRequest() {
        invite();
        assertEquals(screen.getString(R.string.text_waiting), text(R.id.tvStatus));
        JsonObject e = splitUsers().get(0).getAsJsonObject();
        assertEquals("user_friend", e.get("user_id").getAsString());
        assertEquals(0, e.get("status").getAsInt());
    }

    /** The cross icon removes the request; the list empties and the trip holds none. */
    @Test
    public void removeRequest() {
        invite();
        list.getChildAt(0).findViewById(R.id.ivAction).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.tvNoUser).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, splitUsers().size());
    }

    /** With room for one friend the search hides once the friend is asked and shows again once the request is removed. */
    @Test
    public void searchShowsAgainAfterRemoval() {
        PreferenceHelper.getInstance(screen).setMaxSplitUsers(1);
        invite();
        assertEquals(View.GONE, screen.findViewById(R.id.llSearch).getVisibility());
        list.getChildAt(0).findViewById(R.id.ivAction).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.tvNoUser).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSearch).getVisibility());
    }

    /** Paused and resumed, a screen listens on the trip's channel once; closed, it stops listening. */
    @Test
    public void listensOnTripChannelOnce() {
        Socket socket = SocketHelper.getInstance().getSocket();
        String channel = "'" + PreferenceHelper.getInstance(screen).getTripId() + "'";
        assertEquals(1, socket.listeners(channel).size());
        ActivityController<SplitPaymentActivity> again = Robolectric.buildActivity(SplitPaymentActivity.class).setup();
        again.pause().resume();
        assertEquals(2, socket.listeners(channel).size());
        again.pause().stop().destroy();
        assertEquals(1, socket.listeners(channel).size());
    }

    /** An unknown user: the search shows the error and lists nobody. */
    @Test
    public void searchUnknownUser() {
        search("9000000000");
        Session.waitFor(() -> screen.getString(R.string.error_code_465).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private void invite() {
        search("friend@localhost");
        Session.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ivAction).performClick();
        Session.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tvStatus).getVisibility() == View.VISIBLE);
    }

    private void search(String who) {
        ((EditText) screen.findViewById(R.id.etSearchUser)).setText(who);
        screen.findViewById(R.id.btnSearchUser).performClick();
    }

    private String text(int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private JsonArray splitUsers() {
        return Backend.post("getTripStatus", "{" + auth + "}").getAsJsonObject("trip").getAsJsonArray("split_payment_users");
    }
}
