/*
 * Checks that a signed-in user's notifications screen lists the two notifications a fresh session
 * holds, with the welcome text first.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Session;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        Session.fresh();
        Session.login();
    }

    /** The seeded notifications are listed. */
    @Test
    public void readNotifications() {
        NotificationActivity a = Robolectric.setupActivity(NotificationActivity.class);
        RecyclerView list = a.findViewById(R.id.rcvOrderNotification);
        // The list is filled after the screen opens, so the test polls until exactly two rows are
        // laid out before reading the first one.
        Session.waitFor(() -> list.getChildCount() == 2);
        TextView first = list.getChildAt(0).findViewById(R.id.tvNotificationMessage);
        assertEquals("Welcome! Add an emergency contact in Settings for safer rides.", first.getText().toString());
    }
}
