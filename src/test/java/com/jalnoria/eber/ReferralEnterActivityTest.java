package com.jalnoria.eber;

import static com.jalnoria.eber.EnterPasswordActivityTest.type;
import static com.jalnoria.eber.SplashScreenActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cheelax.user.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class ReferralEnterActivityTest {
    private static final String PHONE = "9000000002", PASSWORD = "asha123";
    private ReferralEnterActivity screen;

    /** A newly registered user, logged in: openNextScreen sends them here. */
    @Before
    public void setUp() {
        Session.fresh();
        Backend.post("register", "{\"first_name\":\"Asha\",\"last_name\":\"Rao\",\"phone\":\"" + PHONE + "\",\"country_phone_code\":\""
                + Session.CODE + "\",\"password\":\"" + PASSWORD + "\",\"country\":\"India\",\"login_by\":\"manual\"}");
        Session.login(PHONE, PASSWORD);
        screen = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
    }

    /** A friend's referral code credits the user and opens the main screen. */
    @Test
    public void referralCodeAccepted() {
        type(screen, R.id.etReferralCode, "DEMO01");
        screen.findViewById(R.id.btnReferralSubmit).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(screen));
        assertEquals(25, credit(), 0);
    }

    /** Recreated (as on rotation) before submitting, the screen keeps the session: the code is still accepted. */
    @Test
    public void referralCodeAcceptedAfterRecreate() {
        Session.login(PHONE, PASSWORD);
        screen = Robolectric.buildActivity(ReferralEnterActivity.class).setup().recreate().get();
        referralCodeAccepted();
    }

    /** Skipping opens the main screen without credit and is not asked again. */
    @Test
    public void referralSkipped() {
        screen.findViewById(R.id.btnReferralSkip).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(screen));
        assertEquals(0, credit(), 0);
        assertEquals(1, Session.login(PHONE, PASSWORD).get("is_referral").getAsInt());
    }

    /** An empty referral code is refused on its field. */
    @Test
    public void emptyReferralCodeRefused() {
        screen.findViewById(R.id.btnReferralSubmit).performClick();
        assertEquals(screen.getString(R.string.error_referral), ((EditText) screen.findViewById(R.id.etReferralCode)).getError().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    private double credit() {
        JsonObject user = Session.login(PHONE, PASSWORD);
        return Backend.post("getReferralCredit", "{\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\""
                + user.get("token").getAsString() + "\"}").get("total_referral_credit").getAsDouble();
    }
}
