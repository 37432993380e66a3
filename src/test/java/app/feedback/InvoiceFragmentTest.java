package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class InvoiceFragmentTest {
    /** Mini's seeded prices: 40 covers 2 km, then 12 a km, 1 a minute, 5% tax; the trip's 0.09° north is 6371 km × 0.09 × π/180 = 10.01 km in 10 min. */
    static final double TOTAL = Math.round((40 + (10.01 - 2) * 12 + 10 * 1) * 1.05 * 100) / 100.0;
    private JsonObject user;
    private String tripId;
    private MainDrawerActivity screen;
    private NumberFormat money;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
    }

    /** J67: the invoice shows the fare from the seeded prices and the distance, its rows, and the cash share of each split payer. */
    @Test
    public void seeInvoice() {
        tripId = startTrip(1);
        JsonObject friend = Backend.post("login", "{\"email\":\"9123456780\",\"password\":\"friend123\",\"country_phone_code\":\"+91\","
                + "\"login_by\":\"manual\",\"device_type\":\"android\"}").getAsJsonObject("user");
        Backend.post("addSplitRequest", auth(",\"split_request_user_id\":\"user_friend\""));
        String asFriend = "{\"user_id\":\"user_friend\",\"token\":\"" + friend.get("token").getAsString() + "\",\"trip_id\":\"" + tripId + "\",";
        Backend.post("updateSplitStatus", asFriend + "\"status\":1}");
        Backend.post("updateSplitPaymentMode", asFriend + "\"payment_mode\":1}");
        endTrip();
        open();
        assertEquals(money.format(TOTAL), text(R.id.tvInvoiceTotal));
        assertEquals("10.01 km", text(R.id.tvInvoiceDistance));
        assertEquals(screen.getString(R.string.text_you_have_to_pay_this_cash, money.format(TOTAL / 2)), text(R.id.tvInvoicePayInfo));
        RecyclerView rows = screen.findViewById(R.id.rcvInvoice);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(money.format(8.01 * 12), ((TextView) rows.getChildAt(1).findViewById(R.id.tvInvoiceAmount)).getText().toString());
        JsonObject held = held();
        assertEquals(TOTAL, held.get("total").getAsDouble(), 0);
        assertEquals(TOTAL / 2, held.getAsJsonArray("split_payment_users").get(0).getAsJsonObject().get("total").getAsDouble(), 0.005);
    }

    /** J68: the card is refused at the end (the failure dialog) and again on "pay again": the dialog comes back, the trip stays unpaid. */
    @Test
    public void payByCardAndPayAgain() {
        endTrip(0);
        Dialog failed = failureDialog();
        assertEquals(screen.getString(R.string.msg_payment_failed), dialogText(failed, R.id.tvDialogMessage));
        failed.findViewById(R.id.btnPayAgain).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().findViewById(R.id.btnPayAgain) != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, held().get("payment_status").getAsInt());
        assertEquals(TOTAL, held().get("remaining_payment").getAsDouble(), 0);
        assertEquals(0, held().get("card_payment").getAsDouble(), 0);
    }

    /** J69: after the refused card, "pay by cash" records the cash payment. */
    @Test
    public void payByCashInstead() {
        endTrip(0);
        Dialog failed = failureDialog();
        assertEquals(screen.getString(R.string.text_pay_by_cash), dialogText(failed, R.id.btnOtherPayment));
        failed.findViewById(R.id.btnOtherPayment).performClick();
        Session.waitFor(() -> screen.getString(R.string.message_code_109).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject held = held();
        assertEquals(1, held.get("payment_status").getAsInt());
        assertEquals(1, held.get("payment_mode").getAsInt());
        assertEquals(TOTAL, held.get("cash_payment").getAsDouble(), 0);
    }

    /** J70: "add new card" opens the payments screen; back from it, the failure dialog is offered again. */
    @Test
    public void addCardAfterFailedPayment() {
        endTrip(0);
        Dialog failed = failureDialog();
        failed.findViewById(R.id.btnAddCard).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_invoice", false));
        assertTrue(!failed.isShowing());
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.text_add_new_card), dialogText(ShadowDialog.getLatestDialog(), R.id.btnAddCard));
    }

    /** J71: the toolbar's done icon confirms the invoice and goes on to the feedback. */
    @Test
    public void confirmInvoice() {
        endTrip(1);
        open();
        confirm(screen);
        assertEquals(1, held().get("is_user_invoice_confirmed").getAsInt());
    }

    static void confirm(MainDrawerActivity screen) {
        screen.findViewById(R.id.ivToolbarIcon).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.btnFeedBackDone) != null);
    }

    private String startTrip(int mode) {
        String id = Backend.post("createTrip", "{" + login() + ",\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3062,"
                + "\"longitude\":70.7995,\"source_address\":\"Rajkot\",\"payment_mode\":" + mode + "}").get("trip_id").getAsString();
        for (String step : new String[]{"accept", "coming", "arrive", "start"}) Backend.post("driver/" + step, "{\"trip_id\":\"" + id + "\"}");
        return id;
    }

    private void endTrip() {
        Backend.post("driver/move", "{\"trip_id\":\"" + tripId + "\",\"latitude\":22.3962,\"longitude\":70.7995}");
        Backend.post("driver/end", "{\"trip_id\":\"" + tripId + "\",\"total_time\":10}");
    }

    /** Drives a trip of the given payment mode (1 cash, 0 card, 2 wallet) to its end by the drivers' stand-in. */
    void endTrip(int mode) {
        tripId = startTrip(mode);
        endTrip();
    }

    MainDrawerActivity open() {
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Session.waitFor(() -> screen.findViewById(R.id.tvInvoiceTotal) != null
                && screen.findViewById(R.id.tvInvoiceTotal).getVisibility() == View.VISIBLE);
        money = screen.appHelper.getCurrencyFormat("INR");
        return screen;
    }

    private Dialog failureDialog() {
        open();
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPayAgain) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(screen.getString(R.string.text_payment_failed), dialogText(d, R.id.tvDialogTitle));
        return d;
    }

    String login() {
        return "\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\"" + user.get("token").getAsString() + "\"";
    }

    String auth(String more) {
        return "{" + login() + ",\"trip_id\":\"" + tripId + "\"" + more + "}";
    }

    /** The trip as the backend holds it. */
    JsonObject held() {
        return Backend.post("getInvoice", auth("")).getAsJsonObject("trip");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
