/*
 * Robolectric tests of the logged-in home screen, driven against the test backend. They cover
 * drawer navigation and logout, choosing a vehicle type, rental package, city or dragged
 * destination, requesting a ride, bidding on a price and answering bids through to the invoice,
 * and a driver's cancel push. setUp logs in and grants fine location. Each test then calls open or
 * openBid, which waits for the MapFragment and feeds a simulated location fix, after which the
 * vehicle types show. Results are checked on screen and, through trip(), in the backend's trip
 * status.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feedback.MapFragment;
import app.feedback.TripFragment;
import app.feedback.TripFragmentTest;

import com.cheelax.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.components.CityDialog;
import com.jalnoria.eber.components.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Session;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {
    private JsonObject user;
    private MainDrawerActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        // The login response supplies the _id and token that trip() sends.
        user = Session.login();
        // Fine location is granted before any home screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Log out clears the session and lands on the logged-out screen. */
    @Test
    public void logOut() {
        open(22.3039, 70.8022);
        screen.findViewById(R.id.drawer_logout).performClick();
        // Logout lands on the logged-out MainActivity and clears the stored session token.
        assertEquals(MainActivity.class.getName(), SplashScreenActivityTest.next(screen));
        assertNull(PreferenceHelper.getInstance(screen).getSessionToken());
    }

    /** Each drawer entry opens its screen; payments know they come from the drawer. */
    @Test
    public void drawerEntriesOpenTheirScreens() {
        open(22.3039, 70.8022);
        // ids and screens are parallel arrays: the drawer entry at index i must open screens[i].
        int[] ids = {R.id.drawer_profile, R.id.drawer_payment, R.id.drawer_history, R.id.drawer_bookings, R.id.drawer_notifications,
                R.id.drawer_referral, R.id.drawer_redeem, R.id.drawer_favourite_drivers, R.id.drawer_settings};
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, TripHistoryActivity.class, BookingActivity.class,
                NotificationActivity.class, ReferralDisplayActivity.class, RedeemActivity.class, FavouriteDriverActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            screen.findViewById(ids[i]).performClick();
            Intent next = SplashScreenActivityTest.nextIntent(screen);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only index 1, payments, must carry is_click_inside_drawer as true; every other entry
            // must leave it false or absent, and the false default treats absent as false.
            assertEquals(i == 1, next.getBooleanExtra("is_click_inside_drawer", false));
        }
    }

    /** The seeded city's vehicle types show and a tapped one is styled selected. */
    @Test
    public void chooseVehicleType() {
        open(22.3039, 70.8022);
        assertEquals("Rajkot", text(screen.findViewById(R.id.tvHomeCity)));
        // The first location fix gives two vehicle types, and the one at index 1 is the Sedan.
        assertEquals(2, list(R.id.rcvVehicleTypes).getAdapter().getItemCount());
        tap(list(R.id.rcvVehicleTypes), 1);
        View row = list(R.id.rcvVehicleTypes).getChildAt(1);
        assertEquals("Sedan", text(row.findViewById(R.id.tvVehicleTypeFancy)));
        // The selected style is read from the row's divider, whose height becomes the 2dp
        // dimension.
        assertEquals(screen.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp),
                row.findViewById(R.id.viewSelectDiv).getLayoutParams().height);
    }

    /** The Sedan's rental package is chosen and the ride request carries it. */
    @Test
    public void chooseRentalPackage() {
        open(22.3039, 70.8022);
        tap(list(R.id.rcvVehicleTypes), 1);
        RecyclerView packages = list(R.id.rcvRentalPackages);
        // Packages load after the Sedan is chosen, and exactly one is expected.
        Session.waitFor(() -> packages.getChildCount() == 1);
        assertEquals("4 hours, 40 km", text(packages.getChildAt(0).findViewById(R.id.tvPackageName)));
        packages.getChildAt(0).performClick();
        request();
        // The backend's trip status records the chosen package's id.
        assertEquals("rental_sedan_4h", trip().get("car_rental_id").getAsString());
    }

    /** A ride request is followed into TripFragment, offered to the nearest driver. */
    @Test
    public void requestRide() {
        open(22.3039, 70.8022);
        tap(list(R.id.rcvVehicleTypes), 0);
        request();
        // current_provider names the driver the trip is currently offered to.
        assertEquals("provider_ravi", trip().get("current_provider").getAsString());
    }

    /** In the bidding city a lone "." or a price below the type's minimum is refused with its message; a valid one is offered. */
    @Test
    public void offerBid() {
        Dialog bid = openBid();
        ((EditText) bid.findViewById(R.id.etTripBiddingAmount)).setText(".");
        bid.findViewById(R.id.btnPositive).performClick();
        assertEquals(screen.getString(R.string.msg_plz_enter_bid_price), ShadowToast.getTextOfLatestToast());
        ((EditText) bid.findViewById(R.id.etTripBiddingAmount)).setText("50");
        bid.findViewById(R.id.btnPositive).performClick();
        // 50 is below the type's 60.00 minimum; the message ends with that minimum to two
        // decimals, and the dialog stays open.
        assertEquals(screen.getString(R.string.msg_minimum_bidding_price_should_be) + " 60.00", ShadowToast.getTextOfLatestToast());
        assertTrue(bid.isShowing());
        offer(bid);
        // The offer of 70 is stored as the trip's bid_price; a delta of 0 demands an exact match.
        assertEquals(70, trip().get("bid_price").getAsDouble(), 0);
    }

    /** A rejected bid leaves the list; the other shows its price in rupees; the accepted one assigns its driver and the trip follows;
     *  its invoice says its price is fixed. */
    @Test
    public void answerBids() {
        // offer returns only after two driver bids are listed.
        offer(openBid());
        RecyclerView bids = list(R.id.rcvBids);
        // Rejecting the first row must leave exactly one bid.
        bids.getChildAt(0).findViewById(R.id.btnReject).performClick();
        Session.waitFor(() -> bids.getAdapter().getItemCount() == 1);
        assertEquals("Neel Joshi", text(bids.getChildAt(0).findViewById(R.id.tvDriverName)));
        // The expected price is formatted with the app's own INR currency format, so the text
        // follows the same symbol and grouping rules as the screen.
        assertEquals(screen.getString(R.string.text_bidding_price) + " : " + screen.appHelper.getCurrencyFormat("INR").format(77),
                text(bids.getChildAt(0).findViewById(R.id.tvBidPrice)));
        bids.getChildAt(0).findViewById(R.id.btnAccept).performClick();
        // Accepting a bid moves the home to TripFragment.
        Session.waitFor(this::tripShown);
        assertEquals("provider_neel", trip().get("provider_id").getAsString());
        assertEquals(1, trip().get("is_provider_accepted").getAsInt());
        String id = trip().get("_id").getAsString();
        // steps and told are parallel arrays. Each driver step posted to the backend must produce
        // its message on the trip screen before the next step is posted, so the order coming,
        // arrive, start follows the trip's progress.
        String[] steps = {"coming", "arrive", "start"};
        int[] told = {R.string.text_driver_started, R.string.text_driver_arrvied, R.string.text_trip_started};
        for (int i = 0; i < steps.length; i++) {
            Backend.post("driver/" + steps[i], "{\"trip_id\":\"" + id + "\"}");
            String message = screen.getString(told[i]);
            Session.waitFor(() -> message.equals(TripFragmentTest.message()));
        }
        Backend.post("driver/end", "{\"trip_id\":\"" + id + "\"}");
        // After the driver ends the trip, the invoice view may not exist yet, so the wait checks
        // for null before checking visibility.
        Session.waitFor(() -> screen.findViewById(R.id.tvInvoiceTripType) != null && screen.findViewById(R.id.tvInvoiceTripType).isShown());
        assertEquals(screen.getString(R.string.text_fixed_price), text(screen.findViewById(R.id.tvInvoiceTripType)));
    }

    /** The destination picked by dragging the home's pin (in the home's country) is shown and sent with the request. */
    @Test
    @Config(shadows = TripFragmentTest.PinGeocoder.class)
    public void pickDestinationByDraggingPin() {
        open(22.3039, 70.8022);
        screen.findViewById(R.id.tvHomeDestination).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The pin is dragged only after the address field has its adapter.
        Session.waitFor(() -> ((AutoCompleteTextView) d.findViewById(R.id.acFavAddress)).getAdapter() != null);
        TripFragmentTest.dragPin(d, new LatLng(22.2880, 70.7710));
        // The address field fills asynchronously with the geocoded text for the dropped point.
        Session.waitFor(() -> "22.288, 70.771, Rajkot".equals(text(d.findViewById(R.id.acFavAddress))));
        d.findViewById(R.id.btnConfirmFavAddress).performClick();
        assertEquals("22.288, 70.771, Rajkot", text(screen.findViewById(R.id.tvHomeDestination)));
        tap(list(R.id.rcvVehicleTypes), 0);
        request();
        // The same address reaches the backend as the trip's destination_address.
        assertEquals("22.288, 70.771, Rajkot", trip().get("destination_address").getAsString());
    }

    /** A city picked from the list becomes the pickup and its types show. */
    @Test
    public void pickCity() {
        open(22.3039, 70.8022);
        screen.findViewById(R.id.tvHomeCity).performClick();
        // The city list arrives in a CityDialog, which reuses the country-code list's view id.
        Session.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CityDialog);
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.rcvCountryCode);
        // The second city in the list is Ahmedabad, which has a single vehicle type.
        tap(cities, 1);
        Session.waitFor(() -> text(screen.findViewById(R.id.tvHomeCity)).equals("Ahmedabad"));
        assertEquals(1, list(R.id.rcvVehicleTypes).getAdapter().getItemCount());
    }

    /** A trip the driver cancelled is told in the OK-only dialog over the home. */
    @Test
    public void driverCancelsTrip() {
        open(22.3039, 70.8022);
        tap(list(R.id.rcvVehicleTypes), 0);
        request();
        FcmMessagingService fcm = Robolectric.setupService(FcmMessagingService.class);
        Bundle push = new Bundle();
        push.putString("id", "214");
        // The cancel is posted to the backend before push 214 is delivered, so the trip is already
        // cancelled on the server when the app handles the push.
        Backend.post("driver/cancel", "{\"trip_id\":\"" + trip().get("_id").getAsString() + "\"}");
        fcm.onMessageReceived(new RemoteMessage(push));
        Session.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.PUSH_MESSAGE_214), text(told.findViewById(R.id.tvDialogMessageEnable)));
        // Pressing OK closes the dialog, and the home shows MapFragment again.
        told.findViewById(R.id.btnEnable).performClick();
        assertFalse(told.isShowing());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MapFragment);
    }

    /** The home, with the device's first location fix arriving after it opened. */
    private void open(double lat, double lng) {
        // The home is built with no intent, and the location fix is sent only after MapFragment is
        // showing, so the fix arrives after the home opened.
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Session.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MapFragment);
        locate(screen, lat, lng);
    }

    /** The device's location fix arriving on the home, whose vehicle types then show. */
    public static void locate(MainDrawerActivity screen, double lat, double lng) {
        // The GPS fix is stamped with the current time and delivered through the shadow
        // LocationManager.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(here);
        // The method returns only once at least one vehicle-type row is laid out.
        Session.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rcvVehicleTypes)).getChildCount() > 0);
    }

    /** The bidding city's Mini, with its price dialog open. */
    private Dialog openBid() {
        // These coordinates place the home in the bidding city, where the first type is the Mini;
        // there the request button opens a price dialog instead of requesting.
        open(23.0225, 72.5714);
        tap(list(R.id.rcvVehicleTypes), 0);
        screen.findViewById(R.id.btnRequestRide).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void offer(Dialog bid) {
        ((EditText) bid.findViewById(R.id.etTripBiddingAmount)).setText("70");
        bid.findViewById(R.id.btnPositive).performClick();
        // The wait needs two listed bids and at least one laid-out row, so callers can read
        // getChildAt(0) at once.
        Session.waitFor(() -> list(R.id.rcvBids).getAdapter().getItemCount() == 2 && list(R.id.rcvBids).getChildCount() > 0);
    }

    private void request() {
        screen.findViewById(R.id.btnRequestRide).performClick();
        // A request counts as made once TripFragment replaces the map in the main container.
        Session.waitFor(this::tripShown);
    }

    private boolean tripShown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof TripFragment;
    }

    private JsonObject trip() {
        // Posts the user id and token to getTripStatus and returns its "trip" object, the
        // backend's view of the current trip.
        return Backend.post("getTripStatus", "{\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\""
                + user.get("token").getAsString() + "\"}").getAsJsonObject("trip");
    }

    private RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A finger tap on a row, as the lists' touch listeners read it. */
    public static void tap(RecyclerView list, int position) {
        // The method waits until a row at this position is laid out before touching it.
        Session.waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        // The tap point is the row's centre from getLeft and getTop: a row at left 0 with width
        // 400, top 120 and height 80 is tapped at (200, 160).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events carry the current uptime, and the up event follows the down event by 50 ms
        // at the same point, so a touch listener sees a short tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Session.waitFor(() -> true);
    }
}
