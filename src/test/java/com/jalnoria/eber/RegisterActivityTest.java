package com.jalnoria.eber;

import static com.jalnoria.eber.EnterPasswordActivityTest.type;
import static com.jalnoria.eber.SplashScreenActivityTest.next;
import static org.junit.Assert.assertEquals;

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

    @Before
    public void setUp() {
        Session.fresh();
    }

    /** A new phone goes on to registration; the filled form registers and opens the referral screen. */
    @Test
    public void newPhoneRegisters() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                LoginActivityTest.continueWith(LoginActivityTest.openLogin(), "9000000001")).setup().get();
        type(screen, R.id.etFirstName, "Asha");
        type(screen, R.id.etLastName, "Rao");
        type(screen, R.id.etRegisterPassword, "asha123");
        screen.findViewById(R.id.cbTerms).performClick();
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals(ReferralEnterActivity.class.getName(), next(screen));
        assertEquals("102", Backend.post("verifyUserPhone", "{\"phone\":\"9000000001\",\"country_phone_code\":\"+91\"}")
                .get("message").getAsString());
    }
}
