/*
 * Robolectric tests of the feedback screen after a trip. setUp starts a fresh session and an
 * EndedTrip. feedback() then ends a short trip through the backend, opens the main screen at its
 * invoice and confirms it. Checks read both the views and the backend's trip, favourite drivers or
 * wallet. The view helpers below read the screen field, so they work only after feedback() has set
 * it.
 */
package app.feedback;

import static app.feedback.EndedTrip.MIN_TOTAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.MainDrawerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private EndedTrip trip;
    private MainDrawerActivity screen;

    @Before
    public void setUp() {
        // Comes first because building EndedTrip logs in through its user field, and that login
        // must belong to the fresh session.
        Session.fresh();
        trip = new EndedTrip();
    }

    /** Stars and a comment rate the driver, then the home is shown. */
    @Test
    public void rateDriver() {
        feedback(1);
        assertEquals("Ravi Patel", ((TextView) screen.findViewById(R.id.tvDriverFullName)).getText().toString());
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) screen.findViewById(R.id.etComment)).setText("Smooth ride");
        // Returns once the home's request button exists, so the backend is read only after the
        // feedback screen has been left.
        doneThenHome();
        JsonObject held = trip.held();
        assertEquals(1, held.get("is_provider_rated").getAsInt());
        assertEquals(4, held.get("user_rating").getAsDouble(), 0);
        assertEquals("Smooth ride", held.get("user_review").getAsString());
    }

    /** After a wallet trip, the ₹10 chip tips the driver from the wallet, with the rating. */
    @Test
    public void tipDriver() {
        // Wallet use is switched on before the trip is created, for the mode-2 (wallet) trip
        // below.
        Backend.post("changeWalletStatus", "{" + trip.login() + ",\"is_use_wallet\":1}");
        feedback(2);
        screen.findViewById(R.id.tvTen).performClick();
        assertEquals("10", tip().getText().toString());
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(5);
        doneThenHome();
        assertEquals(10, trip.held().get("tip_amount").getAsDouble(), 0);
        // Worked numbers, from a wallet of 150: the trip took MIN_TOTAL = 60 × 1.05 = 63 and the
        // tip 10, leaving 77; the 0.001 delta covers floating-point error in 60 × 1.05.
        assertEquals(150 - MIN_TOTAL - 10, wallet(), 0.001);
    }

    /** The heart unmarks the seeded favourite driver, and marks him again. */
    @Test
    public void toggleFavourite() {
        feedback(1);
        // heart() reports which drawable resource the icon was made from; the seeded favourite
        // makes it start filled.
        assertEquals(R.drawable.ic_favorite_fill, heart());
        screen.findViewById(R.id.llFavourite).performClick();
        // The test waits for the icon to change before it counts favourites on the backend.
        Session.waitFor(() -> heart() == R.drawable.ic_favorite_strock);
        assertEquals(0, favourites());
        screen.findViewById(R.id.llFavourite).performClick();
        Session.waitFor(() -> heart() == R.drawable.ic_favorite_fill);
        assertEquals(1, favourites());
    }

    /** Skipping leaves the feedback for the home without rating; the trip is over: the reopened app shows the home, where a new ride is taken. */
    @Test
    public void skipFeedback() {
        // Granted before any screen is built, for the home map and the device location used after
        // the restart.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedback(1);
        screen.findViewById(R.id.btnFeedBackCancel).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.btnRequestRide) != null);
        assertEquals(null, screen.findViewById(R.id.btnFeedBackDone));
        assertEquals(0, trip.held().get("is_provider_rated").getAsInt());
        // A second build of the activity acts as reopening the app; with the trip over it must
        // land on the map, not on the invoice.
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Session.waitFor(() -> shown() instanceof MapFragment);
        MainDrawerActivityTest.locate(screen, 22.3039, 70.8022);
        MainDrawerActivityTest.tap(screen.findViewById(R.id.rcvVehicleTypes), 0);
        screen.findViewById(R.id.btnRequestRide).performClick();
        Session.waitFor(() -> shown() instanceof TripFragment);
    }

    /** Done with no stars is refused with its message, and nothing is sent. */
    @Test
    public void noStarsRefused() {
        feedback(1);
        screen.findViewById(R.id.btnFeedBackDone).performClick();
        // The refusal shows as a toast, and the trip still reads unrated below.
        assertEquals(screen.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        assertEquals(0, trip.held().get("is_provider_rated").getAsInt());
    }

    /** A tip of 0 counts as no tip: the rating goes alone and the wallet pays only the trip. */
    @Test
    public void zeroTipIsNoTip() {
        Backend.post("changeWalletStatus", "{" + trip.login() + ",\"is_use_wallet\":1}");
        feedback(2);
        tip().setText("0");
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(3);
        doneThenHome();
        assertEquals(0, trip.held().get("tip_amount").getAsDouble(), 0);
        // With no tip, only the trip's 63 leaves the wallet: 150 − 63 = 87.
        assertEquals(150 - MIN_TOTAL, wallet(), 0.001);
    }

    /** A short trip paid by mode, its invoice confirmed: the feedback. */
    private void feedback(int mode) {
        // end(false) neither moves the car nor counts time, so the fare is EndedTrip.MIN_TOTAL,
        // which the wallet checks rely on.
        screen = trip.start(mode).end(false).open();
        trip.confirm();
    }

    private void doneThenHome() {
        screen.findViewById(R.id.btnFeedBackDone).performClick();
        Session.waitFor(() -> screen.findViewById(R.id.btnRequestRide) != null);
    }

    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private EditText tip() {
        return screen.findViewById(R.id.etTip);
    }

    private int heart() {
        // Robolectric's drawable shadow keeps the resource id the drawable was created from, so it
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.ivFavourites)).getDrawable()).getCreatedFromResId();
    }

    private int favourites() {
        return Backend.post("getFavouriteDrivers", "{" + trip.login() + "}").getAsJsonArray("provider_list").size();
    }

    private double wallet() {
        return Backend.post("getCards", "{" + trip.login() + "}").get("wallet").getAsDouble();
    }
}
