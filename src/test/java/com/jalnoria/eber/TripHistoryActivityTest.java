/*
 * Tests the trip history. A ride is opened from the list into its detail screen with fare, route,
 * driver and map, then the driver is rated and the invoice is read. Each test starts fresh and
 * logged in. open() builds the history list, waits for rows and taps the child at index 1. It then
 * builds the detail screen from the intent that tap started, and waits for the detail to load with
 * the rate row shown or hidden as expected. rateDialog first posts the driver steps that end the
 * seeded scheduled trip, so it can be rated.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {
    /**
     * Login response; its token authorizes the direct history query in j50RateDriver.
     */
    private JsonObject user;
    /**
     * Set by open() to the detail screen built from the tapped row.
     */
    private TripHistoryDetailActivity detail;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
    }

    /** The past ride opens from the list with its fare, route, driver and pins and recorded path on the map. */
    @Test
    public void j49OpenPastRide() {
        open(false);
        // Checks contains rather than equals because the fare text carries formatting around the
        // amount.
        assertTrue(text(R.id.tvHistoryDetailCost).contains("77.28"));
        assertEquals("Race Course, Rajkot", text(R.id.tvFareSrc));
        assertEquals("Ravi Patel", text(R.id.tvHistoryDetailDriverName));
        // The map shows two markers, and its first polyline has three points from the recorded
        // path.
        assertEquals(2, MapContent.markers(detail.findViewById(R.id.mapView)).size());
        assertEquals(3, MapContent.points(MapContent.polylines(detail.findViewById(R.id.mapView)).get(0)).size());
    }

    /** The driver of a ride just ended is rated; the rating is kept by the backend. */
    @Test
    public void j50RateDriver() {
        Dialog dialog = rateDialog();
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // Submitting goes through the backend, so the test waits for the dialog to close before
        // checking the toast.
        Session.waitFor(() -> !dialog.isShowing());
        assertEquals(detail.getString(R.string.text_succesfully_rated), ShadowToast.getTextOfLatestToast());
        // Once rated, the rate row is hidden. The backend then confirms user_rating is 4 for
        // trip_demo_later.
        assertEquals(View.GONE, detail.findViewById(R.id.llHistoryRate).getVisibility());
        JsonObject trip = Backend.post("getTripHistoryDetail", "{\"user_id\":\"user_demo\",\"trip_id\":\"trip_demo_later\",\"token\":\""
                + user.get("token").getAsString() + "\"}").getAsJsonObject("trip");
        assertEquals(4, trip.get("user_rating").getAsInt());
    }

    /** Rating with no stars is refused with its message and the dialog stays open. */
    @Test
    public void rateWithoutStarsRefused() {
        Dialog dialog = rateDialog();
        // A rating of 0 is refused before any request: the toast is shown and the dialog stays
        // open.
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        assertEquals(detail.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    /** The past ride's invoice lists its fare lines and total. */
    @Test
    public void j51ViewInvoice() {
        open(false);
        // The toolbar button opens the invoice dialog.
        detail.findViewById(R.id.btnToolBar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView lines = dialog.findViewById(R.id.rcvInvoice);
        // Invoice lines load asynchronously. Once they are in, exactly four are expected, with
        // base price first.
        Session.waitFor(() -> lines.getChildCount() > 0);
        assertEquals(4, lines.getChildCount());
        assertEquals(detail.getString(R.string.text_invoice_base_price),
                ((TextView) lines.getChildAt(0).findViewById(R.id.tvInvoiceLabel)).getText().toString());
        // The total contains the same 77.28 as the detail screen's cost.
        assertTrue(((TextView) dialog.findViewById(R.id.tvInvoiceTotal)).getText().toString().contains("77.28"));
    }

    /** Runs the seeded scheduled ride to its end (as its driver), opens it and its rating dialog. */
    private Dialog rateDialog() {
        // Posts each life-cycle step in order, as the driver would, from accept to end, so the
        // trip is finished and can be rated.
        for (String step : new String[]{"accept", "coming", "arrive", "start", "end"})
            Backend.post("driver/" + step, "{\"trip_id\":\"trip_demo_later\"}");
        // Passes true so open() waits until the rate row is visible.
        open(true);
        detail.findViewById(R.id.llHistoryRate).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the history from the drawer and taps the first ride, the newest. */
    private void open(boolean rateable) {
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvTripHistory);
        // Waits for more than one child because the tap goes to index 1.
        Session.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.llHistory).performClick();
        // Built from the intent the tap started, so the detail screen receives that row's trip.
        detail = Robolectric.buildActivity(TripHistoryDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        // The driver name shows the detail has loaded. The visibility check makes open() fail to
        // settle unless the rate row matches rateable, hidden for the past ride and shown for the
        // trip just ended.
        Session.waitFor(() -> !text(R.id.tvHistoryDetailDriverName).isEmpty()
                && (detail.findViewById(R.id.llHistoryRate).getVisibility() == View.VISIBLE) == rateable);
    }

    /**
     * Reads a text view from the current detail screen.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
