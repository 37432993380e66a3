/*
 * Exercises the scheduled-rides list under Robolectric with one seeded scheduled ride. setUp logs
 * in on a fresh session, opens BookingActivity and waits until the list is visible and has a row.
 * The tests check that row's address, cancel it through CancelReasonDialog and confirm the backend
 * agrees, or open its detail in BookingDetailActivity and inspect the map through MapContent.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.components.CancelReasonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {
    private BookingActivity activity;
    private RecyclerView list;
    private JsonObject user;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
        activity = Robolectric.buildActivity(BookingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class)).setup().get();
        list = activity.findViewById(R.id.rcvBooking);
        // Both conditions are needed because the tests read the first child directly, and waiting
        // on visibility alone could leave getChildAt(0) null.
        Session.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
    }

    /** The seeded scheduled ride is listed with its pick-up address. */
    @Test
    public void j46SeeScheduledRides() {
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rajkot Airport", text(list.getChildAt(0), R.id.tvBookingAddress));
    }

    /** Cancelling with a reason drops the ride from the list and from the backend. */
    @Test
    public void j47CancelWithReason() {
        list.getChildAt(0).findViewById(R.id.btnTripCancel).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CancelReasonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = dialog.findViewById(R.id.rcvCancelReason);
        // Picks the second reason, so at least two reasons must be listed for this index to exist.
        reasons.getChildAt(1).findViewById(R.id.rbReason).performClick();
        dialog.findViewById(R.id.btnYes).performClick();
        // The empty-list text turning visible marks the end of the cancel round trip; after that,
        // both the adapter and the backend's scheduled_trips must be empty.
        Session.waitFor(() -> activity.findViewById(R.id.tvNoItemBooking).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, Backend.post("getScheduledTrips", "{\"user_id\":\"" + user.get("_id").getAsString()
                + "\",\"token\":\"" + user.get("token").getAsString() + "\"}").getAsJsonArray("scheduled_trips").size());
    }

    /** The ride's detail opens on the map with its pick-up and drop-off pins and a route. */
    @Test
    public void j48SeeOnMap() {
        list.getChildAt(0).findViewById(R.id.llTripDetail).performClick();
        // Under Robolectric the click only records the started intent, so the detail activity is
        // built from that intent here to receive the extras the list passed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, next).setup().get();
        assertEquals("Race Course, Rajkot", text(detail.getWindow().getDecorView(), R.id.tvFareDest));
        // The same polylines list is polled afterwards, so the route must appear in this list; any
        // line with at least two points counts as drawn.
        List<?> lines = MapContent.polylines(detail.findViewById(R.id.mapView));
        Session.waitFor(() -> lines.stream().anyMatch(l -> MapContent.points(l).size() >= 2));
        // Two markers are expected, one for the pick-up and one for the drop-off.
        assertEquals(2, MapContent.markers(detail.findViewById(R.id.mapView)).size());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
