/*
 * Exercises the payments screen against the backend: the card list, adding cards through a hosted
 * page, default and deleted cards, wallet top-ups and transfers, the wallet switch, the wallet
 * history and the onboarding skip. Each test starts from a fresh session logged in as the demo
 * rider, and most open the screen as if from the drawer. State is checked twice: on screen, and by
 * re-reading getCards through held(). TestCharger.setPaid decides whether a charge succeeds. The
 * helpers wait for card rows to be laid out before reading them.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.Backend;
import support.Session;
import support.TestCharger;
import utils.PreferenceHelper;
import utils.SocketHelper;

/** On a common phone's screen: on Robolectric's default 470dp the card list gets no height. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PaymentActivityTest {
    /**
     * The logged-in user's JSON; its _id and token build the auth body for direct backend calls.
     */
    private JsonObject user;
    private PaymentActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
    }

    /** The drawer's payments screen shows the card, the gateway and the wallet balance. */
    @Test
    public void seeCardsGatewaysAndWallet() {
        openFromDrawer();
        assertEquals("150.00 INR", text(R.id.tvWalletAmount));
        assertEquals("**** 4242", text(row(0), R.id.tvCardNo));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerPaymentGateWay)).getCount());
        assertEquals(screen.getString(R.string.text_send_money), screen.actionButton.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnSkipPayment).getVisibility());
    }

    /** With PayPal offered, a rider without a card tops up through PayPal; the checkout comes back cancelled. */
    @Test
    public void payPalTopUpCancelled() {
        // Logs in as the friend account after seeding, so the screen opens for a rider without a
        // card and with only PayPal as the gateway.
        Backend.post("admin/seed", "{\"payment_gateway\":[{\"id\":14,\"name\":\"PayPal\"}]}");
        Session.login("9123456780", "friend123");
        openFromDrawer();
        assertEquals(View.GONE, screen.findViewById(R.id.btnAddCard).getVisibility());
        topUp("50");
        Session.waitFor(() -> screen.getString(R.string.error_payment_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // 40.00 is the friend's starting balance (sendWalletMoneyToFriend sees 40 + 20 = 60), so
        // the cancelled checkout added nothing.
        assertEquals("40.00 INR", text(R.id.tvWalletAmount));
    }

    /** Adding a card goes through the gateway's hosted page; unpaid it is refused, paid it appears in the list. */
    @Test
    public void addCardThroughHostedPage() throws Exception {
        openFromDrawer();
        Session.waitFor(() -> SocketHelper.getInstance().isConnected());
        fillHostedPage("4000000000000002", Activity.RESULT_CANCELED);
        Session.waitFor(() -> screen.getString(R.string.error_payment_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // The demo rider starts with one card, so a count of 1 shows that the refused card was not
        // stored.
        assertEquals(1, held().getAsJsonArray("card").size());
        TestCharger.setPaid(true);
        fillHostedPage("4000000000000002", Activity.RESULT_OK);
        // The paid card is the second row and is stored second; its last four digits, 0002, come
        // from the typed number.
        assertEquals("**** 0002", text(row(1), R.id.tvCardNo));
        assertEquals("0002", held().getAsJsonArray("card").get(1).getAsJsonObject().get("last_four").getAsString());
    }

    /** Tapping a card makes it the default. */
    @Test
    public void chooseDefaultCard() throws Exception {
        TestCharger.setPaid(true);
        // Adds a second card straight through the backend with the user's token, so the screen
        // opens with two rows.
        Backend.post("addPaymentMethod", auth("\"payment_method\":\"pm_card_1111\""));
        openFromDrawer();
        row(1).findViewById(R.id.llCreditCard).performClick();
        Session.waitFor(() -> row(1).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(0).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(1, held().getAsJsonArray("card").get(1).getAsJsonObject().get("is_default").getAsInt());
        // Deletes the first card behind the screen's back, so tapping its still-shown row must
        // fail with error 465's message.
        Backend.post("deleteCard", auth("\"card_id\":\"" + held().getAsJsonArray("card").get(0).getAsJsonObject().get("_id").getAsString() + "\""));
        row(0).findViewById(R.id.llCreditCard).performClick();
        Session.waitFor(() -> screen.getString(R.string.error_code_465).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Deleting a card after confirming removes it. */
    @Test
    public void deleteCard() {
        openFromDrawer();
        row(0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
        assertEquals(0, held().getAsJsonArray("card").size());
    }

    /** A top-up with the card is refused unpaid; paid, the balance grows. */
    @Test
    public void addMoneyToWallet() throws Exception {
        openFromDrawer();
        topUp("50");
        Session.waitFor(() -> screen.getString(R.string.error_code_435).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(150, held().get("wallet").getAsDouble(), 0);
        TestCharger.setPaid(true);
        // Once paid, the same 50 goes through: 150 + 50 = 200, both on screen and on the backend.
        topUp("50");
        Session.waitFor(() -> "200.00 INR".equals(text(R.id.tvWalletAmount)));
        assertEquals(screen.getString(R.string.message_code_91), ShadowToast.getTextOfLatestToast());
        assertEquals(200, held().get("wallet").getAsDouble(), 0);
        // 200 minus the 170 sent to the friend leaves 30.00 INR.
        sendMoney("170", "9123456780");
        Session.waitFor(() -> "30.00 INR".equals(text(R.id.tvWalletAmount)));
    }

    /** With transfers off, a paid top-up through the card form (gateway 10) still shows the new balance. */
    @Test
    public void addMoneyWithTransfersOff() throws Exception {
        Backend.post("admin/seed", "{\"payment_gateway\":[{\"id\":10,\"name\":\"Card\"}]}");
        Backend.post("admin/settings", "{\"is_wallet_transfer\":false}");
        Session.login();
        // Gateway 10 is the card form. A Stripe key is stored before the screen opens.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setStripeKey("pk_test_local");
        TestCharger.setPaid(true);
        // The current outcome is kept so that finally can put it back. finally also clears
        // BaseActivity.stripe, so no Stripe object from this test stays in that static field for
        // later tests.
        Stripe.Outcome unpaid = Stripe.outcome;
        Stripe.outcome = s -> StripeIntent.Status.Succeeded;
        try {
            openFromDrawer();
            topUp("50");
            // The top-up starts an activity for result. The test hands the request's own extras
            // back as an OK result.
            Session.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult relay = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(relay.intent, Activity.RESULT_OK, new Intent().putExtras(relay.intent));
            Session.waitFor(() -> "200.00 INR".equals(text(R.id.tvWalletAmount)));
        } finally {
            Stripe.outcome = unpaid;
            BaseActivity.stripe = null;
        }
    }

    /** A large top-up asks for the code texted to the phone; with it, the paid top-up reaches the wallet. */
    @Test
    public void giveCodeTheGatewayAsksFor() throws Exception {
        TestCharger.setPaid(true);
        openFromDrawer();
        // A top-up of 1000 triggers the texted-code dialog; once the code is given, 150 + 1000
        // gives 1150.00.
        topUp("1000");
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etPin) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.please_enter_otp), ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        // Reads the latest SMS sent to the rider's full number from the backend outbox; only its
        // digits are kept as the code.
        JsonArray sent = Backend.post("outbox", "{\"to\":\"+919876543210\"}").getAsJsonArray("outbox");
        String sms = sent.get(sent.size() - 1).getAsJsonObject().get("body").getAsString();
        ((EditText) dialog.findViewById(R.id.etPin)).setText(sms.replaceAll("\\D", ""));
        dialog.findViewById(R.id.btnEnable).performClick();
        Session.waitFor(() -> "1150.00 INR".equals(text(R.id.tvWalletAmount)));
        assertEquals(1150, held().get("wallet").getAsDouble(), 0);
    }

    /** An empty wallet amount is refused on the screen. */
    @Test
    public void emptyWalletAmountIsRefused() {
        openFromDrawer();
        // An empty amount is refused before any request is made, so the toast is already there
        // without waiting.
        topUp("");
        assertEquals(screen.getString(R.string.msg_plz_enter_valid), ShadowToast.getTextOfLatestToast());
    }

    /** The switch turns the wallet on for trips. */
    @Test
    public void useWalletForTrips() {
        openFromDrawer();
        screen.findViewById(R.id.switchWalletUsed).performClick();
        Session.waitFor(() -> held().get("is_use_wallet").getAsInt() == 1);
    }

    /** Money sent to a friend by phone leaves the wallet and reaches the friend. */
    @Test
    public void sendWalletMoneyToFriend() {
        openFromDrawer();
        sendMoney("20", "9123456780");
        // 150 - 20 = 130 on the sender's side; the friend's wallet, read through its own login,
        // goes from 40 to 60.
        Session.waitFor(() -> "130.00 INR".equals(text(R.id.tvWalletAmount)));
        assertEquals(screen.getString(R.string.send_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(60, Backend.post("login", "{\"email\":\"9123456780\",\"password\":\"friend123\",\"country_phone_code\":\"+91\"}")
                .getAsJsonObject("user").get("wallet").getAsDouble(), 0);
    }

    /** A transfer above the balance, to a number with no account (the server's refusal) or of a non-number amount is refused. */
    @Test
    public void refusedTransfers() {
        openFromDrawer();
        // 151 is one above the 150 balance and is refused on the screen; the same dialog is then
        // refilled for the next two cases.
        Dialog dialog = sendMoney("151", "friend@localhost");
        assertEquals(screen.getString(R.string.msg_insufficient_wallet_amount), ShadowToast.getTextOfLatestToast());
        // This number has no account, so the server refuses it and the dialog stays open.
        send(dialog, "20", "9000000000");
        Session.waitFor(() -> screen.getString(R.string.error_code_465).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A lone "." is not a number and is refused without a request. After all three cases the
        // wallet is still 150.
        send(dialog, ".", "9123456780");
        assertEquals(screen.getString(R.string.msg_plz_enter_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(150, held().get("wallet").getAsDouble(), 0);
    }

    /** Wallet history lists the wallet's rows. */
    @Test
    public void walletHistory() {
        openFromDrawer();
        screen.findViewById(R.id.btnWalletHistory).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvWalletHistory);
        Session.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /** At the onboarding step, skip goes on to the main screen. */
    @Test
    public void skipPaymentStep() {
        // An Intent without is_click_inside_drawer opens the onboarding form of the screen, where
        // skip is shown and leads to MainDrawerActivity.
        screen = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtras(new Bundle())).setup().get();
        Session.waitFor(() -> text(R.id.tvWalletAmount).endsWith("INR"));
        screen.findViewById(R.id.btnSkipPayment).performClick();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Marks the screen as opened from the drawer, then waits until the wallet amount ends in INR,
     * which shows the wallet has loaded.
     */
    private void openFromDrawer() {
        Bundle extras = new Bundle();
        extras.putBoolean("is_click_inside_drawer", true);
        screen = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtras(extras)).setup().get();
        Session.waitFor(() -> text(R.id.tvWalletAmount).endsWith("INR"));
    }

    /** Taps "add card", types the number on the hosted page the WebView shows, and follows its OK link back. */
    private void fillHostedPage(String number, int result) throws Exception {
        // The add-card tap starts PayStackPaymentActivity. The test builds that activity from the
        // started intent, and its result code is later fed back to the payments screen with the
        // same intent.
        screen.findViewById(R.id.btnAddCard).performClick();
        Session.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        PayStackPaymentActivity page = Robolectric.buildActivity(PayStackPaymentActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wvPayment);
        String answer;
        // Fetches the hosted page over a URL connection with the card number appended; the reply
        // holds a single-quoted href.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl() + "&card_number=" + number).openStream()) {
            answer = new String(in.readAllBytes());
        }
        Matcher link = Pattern.compile("href='([^']*)'").matcher(answer);
        assertTrue(link.find());
        // Passing that link to the page's WebViewClient as a started navigation lets the client
        // set the page's result code.
        shadowOf(web).getWebViewClient().onPageStarted(web, link.group(1), null);
        assertEquals(result, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(intent, result, null);
    }

    private void topUp(String amount) {
        // The same view is tapped before and after the amount is typed; the tests expect the
        // second tap to submit.
        screen.findViewById(R.id.tvSubmitWalletAmount).performClick();
        ((EditText) screen.findViewById(R.id.etWalletAmount)).setText(amount);
        screen.findViewById(R.id.tvSubmitWalletAmount).performClick();
    }

    private Dialog sendMoney(String amount, String friend) {
        screen.actionButton.performClick();
        return send(ShadowDialog.getLatestDialog(), amount, friend);
    }

    private static Dialog send(Dialog dialog, String amount, String friend) {
        ((EditText) dialog.findViewById(R.id.etSendAmount)).setText(amount);
        ((EditText) dialog.findViewById(R.id.etFriendId)).setText(friend);
        dialog.findViewById(R.id.btnYes).performClick();
        return dialog;
    }

    private RecyclerView cards() {
        return screen.findViewById(R.id.card_recycler_view);
    }

    private View row(int position) {
        // Rows are laid out after the cards load, so this polls until the list has more than
        // position children before returning one.
        Session.waitFor(() -> cards().getChildCount() > position);
        return cards().getChildAt(position);
    }

    private String text(int id) {
        return text(screen.findViewById(android.R.id.content), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String auth(String more) {
        // Builds a JSON body with the user's id and token, followed by more as raw members. For
        // example, auth("\"type\":10") gives {"user_id":"…","token":"…","type":10}.
        return "{\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\"" + user.get("token").getAsString() + "\"," + more + "}";
    }

    private JsonObject held() {
        // Reads the rider's cards and wallet straight from the backend, so tests can check what
        // was stored independently of the screen.
        return Backend.post("getCards", auth("\"type\":10"));
    }
}
