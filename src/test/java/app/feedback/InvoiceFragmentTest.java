package app.feedback;

import static app.feedback.EndedTrip.DRIVEN_TOTAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import support.Backend;
import support.Session;
import support.TestCharger;

@RunWith(RobolectricTestRunner.class)
public class InvoiceFragmentTest {
    private EndedTrip trip;
    private MainDrawerActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        trip = new EndedTrip();
    }

    /** The invoice shows the fare from the seeded prices and the distance, its rows, and the cash share of each split payer;
     *  the total doesn't divide evenly: the rider is charged the invoice's share, the friend the rest. */
    @Test
    public void seeInvoice() {
        trip.start(1);
        JsonObject friend = Backend.post("login", "{\"email\":\"9123456780\",\"password\":\"friend123\",\"country_phone_code\":\"+91\","
                + "\"login_by\":\"manual\",\"device_type\":\"android\"}").getAsJsonObject("user");
        Backend.post("addSplitRequest", trip.auth(",\"split_request_user_id\":\"user_friend\""));
        String asFriend = "{\"user_id\":\"user_friend\",\"token\":\"" + friend.get("token").getAsString() + "\",\"trip_id\":\"" + trip.id + "\",";
        Backend.post("updateSplitStatus", asFriend + "\"status\":1}");
        Backend.post("updateSplitPaymentMode", asFriend + "\"payment_mode\":1}");
        screen = trip.end(true).open();
        NumberFormat money = screen.appHelper.getCurrencyFormat("INR");
        assertEquals(money.format(DRIVEN_TOTAL), text(R.id.tvInvoiceTotal));
        assertEquals("10.01 km", text(R.id.tvInvoiceDistance));
        assertEquals(screen.getString(R.string.text_you_have_to_pay_this_cash, money.format(DRIVEN_TOTAL / 2)), text(R.id.tvInvoicePayInfo));
        RecyclerView rows = screen.findViewById(R.id.rcvInvoice);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(money.format(8.01 * 12), ((TextView) rows.getChildAt(1).findViewById(R.id.tvInvoiceAmount)).getText().toString());
        JsonObject held = trip.held();
        assertEquals(DRIVEN_TOTAL, held.get("total").getAsDouble(), 0);
        double cash = held.get("cash_payment").getAsDouble();
        assertEquals(money.format(DRIVEN_TOTAL / 2), money.format(cash));
        assertEquals(DRIVEN_TOTAL, cash + held.getAsJsonArray("split_payment_users").get(0).getAsJsonObject().get("total").getAsDouble(), 0.001);
    }

    /** A split request nobody answered by the trip's end: the rider alone pays the whole fare in cash, as the invoice says. */
    @Test
    public void unansweredSplitRequestLeavesWholeFare() {
        trip.start(1);
        Backend.post("addSplitRequest", trip.auth(",\"split_request_user_id\":\"user_friend\""));
        screen = trip.end(true).open();
        NumberFormat money = screen.appHelper.getCurrencyFormat("INR");
        assertEquals(screen.getString(R.string.text_you_have_to_pay_this_cash, money.format(DRIVEN_TOTAL)), text(R.id.tvInvoicePayInfo));
        JsonObject held = trip.held();
        assertEquals(0, held.getAsJsonArray("split_payment_users").size());
        assertEquals(DRIVEN_TOTAL, held.get("cash_payment").getAsDouble(), 0);
    }

    /** The card refused at the end, the user's card then works: "pay again" pays the trip by card. */
    @Test
    public void payByCardAndPayAgain() throws Exception {
        Dialog failed = failureDialog();
        TestCharger.setPaid(true);
        failed.findViewById(R.id.btnPayAgain).performClick();
        Session.waitFor(() -> screen.getString(R.string.message_code_109).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shown());
        JsonObject held = trip.held();
        assertEquals(1, held.get("payment_status").getAsInt());
        assertEquals(DRIVEN_TOTAL, held.get("card_payment").getAsDouble(), 0);
    }

    /** A card refused by the card service leaves the trip unpaid and shows the failure dialog with its three ways on. */
    @Test
    public void cardRefusedShowsFailureDialog() {
        Dialog failed = failureDialog();
        assertEquals(screen.getString(R.string.msg_payment_failed), text(failed, R.id.tvDialogMessage));
        assertEquals(screen.getString(R.string.text_pay_agin), text(failed, R.id.btnPayAgain));
        assertEquals(screen.getString(R.string.text_add_new_card), text(failed, R.id.btnAddCard));
        JsonObject held = trip.held();
        assertEquals(2, held.get("payment_status").getAsInt());
        assertEquals(DRIVEN_TOTAL, held.get("remaining_payment").getAsDouble(), 0);
        assertEquals(0, held.get("card_payment").getAsDouble(), 0);
    }

    /** After the refused card, "pay by cash" records the cash payment. */
    @Test
    public void payByCashInstead() {
        Dialog failed = failureDialog();
        assertEquals(screen.getString(R.string.text_pay_by_cash), text(failed, R.id.btnOtherPayment));
        failed.findViewById(R.id.btnOtherPayment).performClick();
        Session.waitFor(() -> screen.getString(R.string.message_code_109).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject held = trip.held();
        assertEquals(1, held.get("payment_status").getAsInt());
        assertEquals(1, held.get("payment_mode").getAsInt());
        assertEquals(DRIVEN_TOTAL, held.get("cash_payment").getAsDouble(), 0);
    }

    /** The "add new card" opens the payments screen; back from it, the failure dialog is offered again. */
    @Test
    public void addCardAfterFailedPayment() {
        Dialog failed = failureDialog();
        failed.findViewById(R.id.btnAddCard).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_invoice", false));
        assertFalse(failed.isShowing());
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        Session.waitFor(() -> shown() != null && shown() != failed);
        assertEquals(screen.getString(R.string.text_add_new_card), text(shown(), R.id.btnAddCard));
    }

    /** The toolbar's done icon confirms the invoice and goes on to the feedback. */
    @Test
    public void confirmInvoice() {
        screen = trip.start(1).end(true).open();
        trip.confirm();
        assertEquals(1, trip.held().get("is_user_invoice_confirmed").getAsInt());
    }

    /** A card trip, refused by the card service at its end: the invoice retries it and shows the failure dialog. */
    private Dialog failureDialog() {
        screen = trip.start(0).end(true).open();
        Session.waitFor(() -> shown() != null);
        assertEquals(screen.getString(R.string.text_payment_failed), text(shown(), R.id.tvDialogTitle));
        return shown();
    }

    private static Dialog shown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btnPayAgain) != null) return d;
        return null;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
