package com.jalnoria.eber;

import static com.jalnoria.eber.EnterPasswordActivityTest.type;
import static com.jalnoria.eber.SplashScreenActivityTest.next;
import static com.jalnoria.eber.SplashScreenActivityTest.nextIntent;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cheelax.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static final String PHONE = "9000000001";

    @Before
    public void setUp() {
        Session.fresh();
    }

    /** A new phone goes on to registration; the filled form registers and opens the referral screen. */
    @Test
    public void newPhoneRegisters() {
        register(Robolectric.buildActivity(RegisterActivity.class,
                LoginActivityTest.continueWith(LoginActivityTest.openLogin(), PHONE)).setup().get());
    }

    /** With phone verification asked and texts off, the new phone's form registers as it is. */
    @Test
    public void newPhoneRegistersWhenVerificationAsked() {
        Backend.post("admin/settings", "{\"is_phone_verification\":true}");
        newPhoneRegisters();
    }

    /** With texts on, a new phone gets a code; the code opens the form, which registers. */
    @Test
    public void newPhoneRegistersWithTextedCode() {
        Backend.post("admin/settings", "{\"is_user_sms\":true}");
        OtpVerifyActivity otp = Robolectric.buildActivity(OtpVerifyActivity.class,
                LoginActivityTest.continueWith(LoginActivityTest.openLogin(), PHONE)).setup().get();
        type(otp, R.id.etOtp, EnterPasswordActivityTest.otp(PHONE));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        register(Robolectric.buildActivity(RegisterActivity.class, nextIntent(otp)).setup().get());
    }

    /** A form opened without the login mode registers with its password, as a manual one. */
    @Test
    public void newPhoneRegistersWithoutLoginMode() {
        Intent form = LoginActivityTest.continueWith(LoginActivityTest.openLogin(), PHONE);
        form.removeExtra("login_by");
        register(Robolectric.buildActivity(RegisterActivity.class, form).setup().get());
    }

    /** Opened without extras, the form takes the list's first country once it arrives. */
    @Test
    public void openedWithoutExtrasTakesFirstCountry() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Session.waitFor(() -> "+91".equals(((TextView) screen.findViewById(R.id.tvCountryCode)).getText().toString()));
    }

    private static void register(RegisterActivity screen) {
        type(screen, R.id.etFirstName, "Asha");
        type(screen, R.id.etLastName, "Rao");
        type(screen, R.id.etRegisterPassword, "asha123");
        screen.findViewById(R.id.cbTerms).performClick();
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals(ReferralEnterActivity.class.getName(), next(screen));
        assertEquals("102", Backend.post("verifyUserPhone", "{\"phone\":\"" + PHONE + "\",\"country_phone_code\":\"+91\"}")
                .get("message").getAsString());
    }
}
