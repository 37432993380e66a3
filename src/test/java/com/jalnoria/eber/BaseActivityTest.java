/*
 * Sets up two users on a fresh backend. The friend is logged in to the app, and the rider logs in
 * only through a direct backend call. The rider creates a trip that a driver accepts, then posts a
 * split request to the friend once NotificationActivity's socket is connected. Dialogs the
 * friend's screen opens on those socket events are found by polling the main looper and answered
 * by clicks. Results are read back from the first split entry of the rider's trip.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.components.PaymentFailedDialog;
import com.jalnoria.eber.components.SplitPaymentDialog;
import com.jalnoria.eber.components.SplitRequestDialog;
import com.jalnoria.eber.parse.ParseContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import support.Backend;
import support.Session;
import support.TestCharger;
import utils.SocketHelper;

/** The split-fare dialogs every screen shows to the invited friend, on the rider's events through the socket. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Each holds a ready JSON fragment, not a bare id: rider and friend are "user_id" plus "token"
     * pairs, and trip is a "trip_id" pair spliced into request bodies.
     */
    private String rider, friend, trip;
    private NotificationActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        friend = auth(Session.login("9123456780", "friend123"));
        rider = auth(Backend.post("login", "{\"email\":\"9876543210\",\"password\":\"demo123\",\"country_phone_code\":\"+91\","
                + "\"login_by\":\"manual\",\"device_type\":\"android\"}").getAsJsonObject("user"));
        trip = "\"trip_id\":\"" + Backend.post("createTrip", "{" + rider + ",\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3039,"
                + "\"longitude\":70.8022,\"source_address\":\"Rajkot\"}").get("trip_id").getAsString() + "\"";
        driver("accept");
        screen = Robolectric.setupActivity(NotificationActivity.class);
        // The split request is posted only after this wait, so the screen is listening when the
        // event goes out.
        Session.waitFor(() -> SocketHelper.getInstance().isConnected());
        Backend.post("addSplitRequest", "{" + rider + "," + trip + ",\"split_request_user_id\":\"user_friend\"}");
    }

    /** The next test's screen must be the only one listening. */
    @After
    public void tearDown() {
        SocketHelper.getInstance().getSocket().disconnect();
    }

    /** The friend accepts the rider's request and chooses cash; the trip holds it. */
    @Test
    public void answerSplitRequest() {
        answer(R.id.rbCash);
        JsonObject e = entry();
        // Status 1 is the value answer already waits for after the first confirmation;
        // payment_mode "1" is what the cash choice stores, the same value payMyShare checks after
        // its cash fallback.
        assertEquals(1, e.get("status").getAsInt());
        assertEquals("1", e.get("payment_mode").getAsString());
    }

    /** At the trip's end the friend pays the share: the card is refused (unpaid), then paid by cash. */
    @Test
    public void payMyShare() throws Exception {
        // The card is saved while the charger reports paid, then the charger is switched to unpaid
        // so the later share charge on that card is refused.
        TestCharger.setPaid(true);
        Backend.post("addPaymentMethod", "{" + friend + ",\"payment_method\":\"pm_friend_1111\"}");
        TestCharger.setPaid(false);
        answer(R.id.rbCard);
        // The driver moves the trip through arrive, start and end in that order; ending the trip
        // is what brings up the share payment dialog.
        for (String step : new String[]{"arrive", "start", "end"}) driver(step);
        Dialog pay = shown(SplitPaymentDialog.class);
        // The expected message formats the entry's total with the app's own decimalFormat and an
        // "INR " prefix, so the rounding matches the dialog's.
        String share = "INR " + ParseContent.getInstance().decimalFormat.format(entry().get("total").getAsDouble());
        assertEquals(screen.getString(R.string.text_split_pay_share, share), text(pay, R.id.tvDialogMessage));
        pay.findViewById(R.id.btnYes).performClick();
        Dialog failed = shown(PaymentFailedDialog.class);
        // A refused charge leaves payment_status 2 on the entry, and the failed dialog must offer
        // cash as the other payment.
        assertEquals(2, entry().get("payment_status").getAsInt());
        assertEquals(screen.getString(R.string.text_pay_by_cash), text(failed, R.id.btnOtherPayment));
        failed.findViewById(R.id.btnOtherPayment).performClick();
        // The cash payment is recorded asynchronously, so this waits until payment_status turns 1
        // before checking the mode.
        Session.waitFor(() -> entry().get("payment_status").getAsInt() == 1);
        assertEquals("1", entry().get("payment_mode").getAsString());
        assertFalse(pay.isShowing() || failed.isShowing());
    }

    /**
     * Accepts the latest split request, then waits until the backend shows status 1 and the chosen
     * mode's radio button is visible. It then picks that mode and confirms; the same yes button
     * serves both steps.
     */
    private void answer(int mode) {
        Dialog d = shown(SplitRequestDialog.class);
        assertTrue(text(d, R.id.tvDialogMessage).startsWith("Demo Rider wants to split"));
        d.findViewById(R.id.btnYes).performClick();
        Session.waitFor(() -> entry().get("status").getAsInt() == 1 && d.findViewById(mode).isShown());
        d.findViewById(mode).performClick();
        d.findViewById(R.id.btnYes).performClick();
        Session.waitFor(() -> !d.isShowing());
    }

    /** Waits for the dialog a screen shows a second after the event. */
    private Dialog shown(Class<? extends Dialog> type) {
        // Each poll advances the main looper's clock by 200 ms so the delayed show can run, then
        // accepts the latest dialog only if it has the wanted type and is showing.
        Session.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog d = ShadowDialog.getLatestDialog();
            return type.isInstance(d) && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    private void driver(String step) {
        Backend.post("driver/" + step, "{" + trip + "}");
    }

    /**
     * Reads the rider's current trip and returns the first split_payment_users entry, the one for
     * the single invited friend.
     */
    private JsonObject entry() {
        return Backend.post("getTripStatus", "{" + rider + "}").getAsJsonObject("trip").getAsJsonArray("split_payment_users").get(0).getAsJsonObject();
    }

    /**
     * Turns a user object into the "user_id"/"token" JSON fragment that request bodies embed.
     */
    private static String auth(JsonObject u) {
        return "\"user_id\":\"" + u.get("_id").getAsString() + "\",\"token\":\"" + u.get("token").getAsString() + "\"";
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
