/*
 * Robolectric tests for the password screen, reached the way a user gets there: LoginActivityTest
 * walks the splash, landing and phone screens, then continueWith picks the country code and types
 * the seeded phone. Each test checks one outcome against the backend that the Session and Backend
 * helpers prepare and query: password login, OTP login, a refused wrong password and a refused
 * wrong code. An OTP is read back from the backend's outbox, so otp() only finds a code after the
 * screen has asked for one. The static type and otp helpers are also used by
 * ForgotPasswordActivityTest.
 */
package com.jalnoria.eber;

import static com.jalnoria.eber.SplashScreenActivityTest.next;
import static com.jalnoria.eber.SplashScreenActivityTest.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cheelax.user.R;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class EnterPasswordActivityTest {
    private EnterPasswordActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        // The screen is built from the intent the phone screen started, so it receives the same
        // extras the app would hand it.
        screen = Robolectric.buildActivity(EnterPasswordActivity.class,
                LoginActivityTest.continueWith(LoginActivityTest.openLogin(), Session.PHONE)).setup().get();
    }

    /** The right password logs in and opens the main screen. */
    @Test
    public void passwordLogsIn() {
        type(screen, R.id.etPassword, Session.PASSWORD);
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(screen));
    }

    /** "Log in with OTP" sends a code; the code from the SMS logs in. */
    @Test
    public void otpLogsIn() {
        OtpVerifyActivity otp = openOtp();
        type(otp, R.id.etOtp, otp());
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(otp));
    }

    /** A wrong password is refused with its message. */
    @Test
    public void wrongPasswordRefused() {
        type(screen, R.id.etPassword, "wrong123");
        screen.findViewById(R.id.btnLogin).performClick();
        // The refusal comes after the backend answers, so the test waits for a toast to exist
        // before reading its text.
        Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.error_code_453), ShadowToast.getTextOfLatestToast());
        // No started activity means the refused login left the user on this screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** A wrong OTP is refused with its message. */
    @Test
    public void wrongOtpRefused() {
        OtpVerifyActivity otp = openOtp();
        // The wrong code is the real one plus one, wrapped and zero-padded to six digits, so it
        // always differs yet keeps the format: "123456" gives "123457" and "999999" gives
        // "000000".
        type(otp, R.id.etOtp, String.format("%06d", (Integer.parseInt(otp()) + 1) % 1000000));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(otp.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).peekNextStartedActivity());
    }

    /**
     * Tapping the OTP link starts the OTP screen, which is then built from that started intent so
     * it gets the same extras.
     */
    private OtpVerifyActivity openOtp() {
        screen.findViewById(R.id.tvLoginWithOTP).performClick();
        return Robolectric.buildActivity(OtpVerifyActivity.class, nextIntent(screen)).setup().get();
    }

    /** The code last "texted" to the seeded user's phone. */
    static String otp() {
        return otp(Session.PHONE);
    }

    /** The code last "texted" to this +91 phone. */
    static String otp(String phone) {
        // The outbox is filtered by recipient, written as the country code joined to the phone;
        // the last entry is the newest message.
        JsonArray sent = Backend.post("outbox", "{\"to\":\"" + Session.CODE + phone + "\"}").getAsJsonArray("outbox");
        String text = sent.get(sent.size() - 1).getAsJsonObject().get("body").getAsString();
        // The code is taken as the last six characters of the message body.
        return text.substring(text.length() - 6);
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
