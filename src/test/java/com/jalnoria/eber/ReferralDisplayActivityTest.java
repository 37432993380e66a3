/*
 * Checks the referral screen of the logged-in demo rider. It shows the code DEMO01 and a credit
 * starting with 25. Sharing starts a chooser that wraps an ACTION_SEND text ending in the code.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cheelax.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Session;

@RunWith(RobolectricTestRunner.class)
public class ReferralDisplayActivityTest {
    private ReferralDisplayActivity a;

    @Before
    public void setUp() {
        Session.fresh();
        Session.login();
        a = Robolectric.setupActivity(ReferralDisplayActivity.class);
    }

    /** My referral code and credit are shown. */
    @Test
    public void seeReferralCodeAndCredit() {
        TextView credit = a.findViewById(R.id.tvUserReferralCradit);
        // The credit text fills in after the screen opens, so the test polls for it before reading
        // the code.
        Session.waitFor(() -> credit.getText().toString().startsWith("25"));
        assertEquals("DEMO01", ((TextView) a.findViewById(R.id.tvUserReferralCode)).getText().toString());
    }

    /** Sharing offers a text carrying my code. */
    @Test
    public void shareReferralCode() {
        a.findViewById(R.id.btnShareReferralCode).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The started activity is a chooser; the actual send intent is carried in its EXTRA_INTENT
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" DEMO01"));
    }
}
