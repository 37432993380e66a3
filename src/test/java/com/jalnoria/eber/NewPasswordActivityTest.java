/*
 * Drives the reset-password screen once a forgot-password OTP has been verified with the backend.
 * setUp requests and verifies the OTP for the session phone, then starts the screen with the phone
 * extras. One test saves matching passwords and checks that the landing screen opens and that the
 * new password logs in. The other test enters mismatched passwords and checks that the confirm
 * field shows an error and that no screen starts.
 */
package com.jalnoria.eber;

import static com.jalnoria.eber.EnterPasswordActivityTest.otp;
import static com.jalnoria.eber.EnterPasswordActivityTest.type;
import static com.jalnoria.eber.SplashScreenActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cheelax.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class NewPasswordActivityTest {
    private NewPasswordActivity screen;

    /** The phone verified by the forgot-password OTP, then the screen with the extras OtpVerifyActivity gives. */
    @Before
    public void setUp() {
        Session.fresh();
        // The JSON body is left without its closing brace so the verify call can append type and
        // otp_sms before closing it; the send call just adds "}".
        String phone = "{\"phone\":\"" + Session.PHONE + "\",\"country_phone_code\":\"" + Session.CODE + "\"";
        Backend.post("sendForgotPasswordOtp", phone + "}");
        // The OTP is requested first and verified second, and both happen before the screen is
        // built.
        Backend.post("verifyOtp", phone + ",\"type\":1,\"otp_sms\":\"" + otp() + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPasswordActivity.class)
                .putExtra("phone", Session.PHONE).putExtra("country_phone_code", Session.CODE);
        screen = Robolectric.buildActivity(NewPasswordActivity.class, intent).setup().get();
    }

    /** A new password is saved (it then logs in) and the landing screen opens. */
    @Test
    public void newPasswordSaved() {
        type(screen, R.id.etNewPassword, "fresh123");
        type(screen, R.id.etConfirmPassword, "fresh123");
        screen.findViewById(R.id.btnUpdatePassword).performClick();
        assertEquals(MainActivity.class.getName(), next(screen));
        // Logging in with the new password proves that the save reached the backend, not only that
        // navigation happened.
        assertTrue(Session.login(Session.PHONE, "fresh123").has("token"));
    }

    /** Mismatched new passwords are refused on the confirm field. */
    @Test
    public void mismatchedPasswordsRefused() {
        type(screen, R.id.etNewPassword, "fresh123");
        type(screen, R.id.etConfirmPassword, "fresh124");
        screen.findViewById(R.id.btnUpdatePassword).performClick();
        assertEquals(screen.getString(R.string.msg_incorrect_confirm_password),
                ((EditText) screen.findViewById(R.id.etConfirmPassword)).getError().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
