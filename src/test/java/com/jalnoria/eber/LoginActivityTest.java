/*
 * Robolectric tests for the phone-number screen, plus the helpers the other login tests build on.
 * openLogin replays the launch path: the splash screen, then the landing MainActivity once the
 * country list has loaded, then the sign-in button. continueWith picks Session.CODE in the country
 * picker, types a phone and returns the intent the continue button started. Picker rows are tapped
 * with a dispatched down-and-up touch pair, because the lists' touch listeners read taps that way.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.singleton.CurrentTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import support.Session;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        Session.fresh();
        login = openLogin();
    }

    /** A registered phone with its picked country code goes on to the password screen. */
    @Test
    public void registeredPhoneGoesToPasswordScreen() {
        Intent next = continueWith(login, Session.PHONE);
        assertEquals(EnterPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Session.PHONE, next.getStringExtra("phone"));
        // The country travels as a Parcelable Country, whose phone code must match the one picked
        // in the dialog.
        assertEquals(Session.CODE, next.<Country>getParcelableExtra("country").getCountryPhoneCode());
    }

    /** An empty phone number is refused on its field. */
    @Test
    public void emptyPhoneRefused() {
        login.findViewById(R.id.btnGetOtp).performClick();
        // The refusal is shown as an error on the number field, and no screen is started.
        assertEquals(login.getString(R.string.msg_enter_number), ((EditText) login.findViewById(R.id.etContactNumber)).getError().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Opened without a country, the button asks for one first; with it picked the phone goes on. */
    @Test
    public void noCountryAskedFirst() {
        // Built with no intent, so the screen holds no country; the first tap opens the picker
        // dialog instead of continuing.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etContactNumber)).setText(Session.PHONE);
        screen.findViewById(R.id.btnGetOtp).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rcvCountryCode));
        assertEquals(EnterPasswordActivity.class.getName(), continueWith(screen, Session.PHONE).getComponent().getClassName());
    }

    /** From the launch to the phone screen as a user taps through: splash, landing screen, "sign in". */
    static LoginActivity openLogin() {
        // Notification permission is granted before the splash screen runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen starts the next screen asynchronously, so the test waits for that
        // intent before building MainActivity from it.
        Session.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Sign in is tapped only after the shared CurrentTrip singleton holds a country list.
        Session.waitFor(() -> CurrentTrip.getInstance().getCountries() != null);
        main.findViewById(R.id.btnSignIn).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Picks the country code (+91) in the picker and types the phone, then continues; returns the screen it opens. */
    static Intent continueWith(LoginActivity login, String phone) {
        login.findViewById(R.id.tvCountryCode).performClick();
        RecyclerView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rcvCountryCode);
        // The picker's rows bind asynchronously, so the test waits until at least one row exists.
        Session.waitFor(() -> list.getChildCount() > 0);
        // Only laid-out children are searched, so the wanted code must be among the rows on
        // screen; if nothing matches, the label stays unchanged and the assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvCountryCodeDigit)).getText().toString().equals(Session.CODE)) tap(list, row);
        }
        assertEquals(Session.CODE, ((TextView) login.findViewById(R.id.tvCountryCode)).getText().toString());
        ((EditText) login.findViewById(R.id.etContactNumber)).setText(phone);
        login.findViewById(R.id.btnGetOtp).performClick();
        return SplashScreenActivityTest.nextIntent(login);
    }

    private static void tap(RecyclerView list, View row) {
        // The tap point is the row's centre in list coordinates; getX and getY include any
        // translation. For example, a row at y 100 with height 60 is tapped at y 130.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, which reads as a short
        // tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
