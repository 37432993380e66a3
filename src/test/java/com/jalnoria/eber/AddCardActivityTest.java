/*
 * Drives AddCardActivity under Robolectric against a local backend reached through the support
 * helpers. Each test starts from a fresh session with a logged-in user and a publishable key
 * stored in preferences. Tests fill the holder name and the three card fields, then tap the
 * toolbar icon; the save helper hands the activity the screen starts for a result straight back to
 * it. Static Stripe state that a test changes is restored in tearDown, so later tests see the
 * default outcome again.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Session;
import support.TestCharger;
import utils.ApiConfig;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest {
    /**
     * Captures the Stripe.outcome present when the class loads, so tearDown can put it back after
     * a test replaces it.
     */
    private static final Stripe.Outcome UNPAID = Stripe.outcome;
    private JsonObject user;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setStripeKey("pk_test_local");
    }

    @After
    public void tearDown() {
        Stripe.outcome = UNPAID;
        // Clearing the static field keeps a Stripe instance built for this test's activity from
        // carrying over into the next test.
        BaseActivity.stripe = null;
    }

    /** The card form (gateway 10) is refused by the unpaid Stripe stand-in; paid, the card is added. */
    @Test
    public void addCardWithCardForm() throws Exception {
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.etCardHolderName)).setText("Demo Rider");
        LinearLayout card = screen.findViewById(R.id.stripeCard);
        // These are typed into the first three children of the card layout in this order, so a
        // layout that reorders number, expiry and CVC puts text into the wrong fields.
        String[] fields = {"5555555555554444", "12/40", "123"};
        for (int i = 0; i < 3; i++) ((EditText) card.getChildAt(i)).setText(fields[i]);
        save(screen);
        // The first save runs with the default outcome and must end in the payment-auth error
        // toast rather than a finished screen.
        assertEquals(screen.getString(R.string.error_payment_auth), ShadowToast.getTextOfLatestToast());
        // Both the confirmation status and the backend charger must report success for the second
        // save to end with RESULT_OK.
        Stripe.outcome = s -> StripeIntent.Status.Succeeded;
        TestCharger.setPaid(true);
        save(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject held = Backend.post("getCards", "{\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\""
                + user.get("token").getAsString() + "\"}");
        // The list's second entry is checked, so the logged-in user is expected to hold one card
        // before this test; "4444" is the last four digits of the number typed above.
        assertEquals("4444", held.getAsJsonArray("card").get(1).getAsJsonObject().get("last_four").getAsString());
    }

    /** A setup-secret request answered with an error status takes the spinner down. */
    @Test
    public void secretRequestErrorHidesSpinner() {
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.etCardHolderName)).setText("Demo Rider");
        LinearLayout card = screen.findViewById(R.id.stripeCard);
        String[] fields = {"5555555555554444", "12/40", "123"};
        for (int i = 0; i < 3; i++) ((EditText) card.getChildAt(i)).setText(fields[i]);
        // Appending a path segment to the static base URL sends the setup-secret request to a path
        // the backend answers with an error status.
        ApiConfig.BASE_URL += "missing/";
        screen.findViewById(R.id.ivToolbarIcon).performClick();
        // The spinner must be showing right after the click, so the later wait proves the error
        // hid it rather than it never appearing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Session.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the toolbar's save and hands Stripe's confirmation back to the screen. */
    private static void save(AddCardActivity screen) {
        // Counting toasts before the click lets the final wait tell a new toast apart from one
        // left by an earlier save.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.ivToolbarIcon).performClick();
        Session.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult relay = shadowOf(screen).getNextStartedActivityForResult();
        // Answers with RESULT_OK and copies the started intent's own extras into the result data,
        // which is how the confirmation reaches the screen.
        shadowOf(screen).receiveResult(relay.intent, Activity.RESULT_OK, new Intent().putExtras(relay.intent));
        // Stops on either outcome: a new toast for a refusal, or the screen finishing on success.
        Session.waitFor(() -> ShadowToast.shownToastCount() > toasts || screen.isFinishing());
    }
}
