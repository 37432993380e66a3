/*
 * Robolectric tests for password reset, reached through the password screen's forgot-password link
 * after the usual login path. By e-mail, the backend mails a new password, which the test pulls
 * from the outbox and logs in with. By phone, an OTP read from the SMS outbox leads to the
 * new-password screen, with the phone passed along.
 */
package com.jalnoria.eber;

import static com.jalnoria.eber.EnterPasswordActivityTest.otp;
import static com.jalnoria.eber.EnterPasswordActivityTest.type;
import static com.jalnoria.eber.SplashScreenActivityTest.next;
import static com.jalnoria.eber.SplashScreenActivityTest.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class ForgotPasswordActivityTest {
    private ForgotPasswordActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        EnterPasswordActivity password = Robolectric.buildActivity(EnterPasswordActivity.class,
                LoginActivityTest.continueWith(LoginActivityTest.openLogin(), Session.PHONE)).setup().get();
        password.findViewById(R.id.tvForgotPassword).performClick();
        // The reset screen is built from the intent the link started, as the app would open it.
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class, nextIntent(password)).setup().get();
    }

    /** A reset by e-mail mails a new password (it then logs in) and returns to the landing screen. */
    @Test
    public void resetByEmail() {
        screen.findViewById(R.id.rbEmail).performClick();
        type(screen, R.id.etUserEmail, "demo@rider.localhost");
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(MainActivity.class.getName(), next(screen));
        assertEquals(screen.getString(R.string.message_code_105), ShadowToast.getTextOfLatestToast());
        JsonArray mail = Backend.post("outbox", "{\"to\":\"demo@rider.localhost\"}").getAsJsonArray("outbox");
        String text = mail.get(0).getAsJsonObject().get("body").getAsString();
        // The new password is the last space-separated word of the mail body, so a body ending
        // "... is abc123" yields "abc123"; logging in with it proves the reset took effect.
        assertTrue(Session.login(Session.PHONE, text.substring(text.lastIndexOf(' ') + 1)).has("token"));
    }

    /** A reset by phone sends an OTP; the code from the SMS opens the new-password screen. */
    @Test
    public void resetByPhoneOtp() {
        screen.findViewById(R.id.rbContactNo).performClick();
        // No number is typed: the code goes to the phone the screen already holds, the same one
        // whose outbox otp() reads.
        screen.findViewById(R.id.btnDone).performClick();
        OtpVerifyActivity otp = Robolectric.buildActivity(OtpVerifyActivity.class, nextIntent(screen)).setup().get();
        type(otp, R.id.etOtp, otp());
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        Intent next = nextIntent(otp);
        assertEquals(NewPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The new-password screen receives the verified phone as its "phone" extra.
        assertEquals(Session.PHONE, next.getStringExtra("phone"));
    }
}
