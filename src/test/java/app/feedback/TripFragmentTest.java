/*
 * Robolectric tests of the trip screen that the home shows while a ride is under way. setUp starts
 * a fresh session and keeps the rider's credentials in auth. Most tests create a trip through the
 * backend with request(), move it with driver/ steps (accept, coming, arrive, start, move, end)
 * and open MainDrawerActivity until the trip fragment shows the driver's name. Actions go through
 * the screen's views and the latest dialog. Outcomes are checked on screen (texts, toasts,
 * dialogs, started intents) and in the trip that getTripHistoryDetail returns, with
 * Session.waitFor holding each check until screen or backend has caught up.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.MainDrawerActivityTest;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.components.FavoriteAddressDialog;
import com.jalnoria.eber.models.datamodels.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import support.Backend;
import support.Session;
import support.TestCharger;

/** The ride as the home's trip screen shows it, with the drivers' stand-in moving the trip. */
@RunWith(RobolectricTestRunner.class)
public class TripFragmentTest {
    /**
     * A createTrip body fragment: the Mini service type, a pickup and a drop-off; it has no braces
     * so request() can wrap it and ride() can append fields after it.
     */
    private static final String RAJKOT = "\"service_type_id\":\"type_rajkot_mini\",\"latitude\":22.3039,\"longitude\":70.8022,"
            + "\"d_latitude\":22.2850,\"d_longitude\":70.7700";
    /**
     * auth holds the rider's user_id and token members, set in setUp; tripId comes from request()
     * or, in cancelRide, from the app's preferences.
     */
    private String auth, tripId;
    private MainDrawerActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        JsonObject u = Session.login();
        // Kept without braces so each call can splice it into a larger JSON body.
        auth = "\"user_id\":\"" + u.get("_id").getAsString() + "\",\"token\":\"" + u.get("token").getAsString() + "\"";
    }

    /** The driver card, each status as the driver moves the trip, the sounds, the route, the times and the moving car. */
    @Test
    public void followRide() {
        ride("");
        assertEquals("Maruti | White | Swift | GJ03AB1234", text(R.id.tvCardDetails));
        // The fragment's private SoundPool is read by reflection so its shadow can mark the
        // bullitin sound loaded before the first status plays it.
        SoundPool sounds = field(fragment(), TripFragment.class, "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.bullitin, true);
        // step() waits until the status dialog shows the message for the new status.
        step("coming", R.string.text_driver_started);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bullitin));
        step("arrive", R.string.text_driver_arrvied);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.driver_arrived_at_pickup));
        // Waits until the backend holds a pickup-to-destination path for the trip.
        Session.waitFor(() -> !Backend.post("getTripPath", "{" + auth + ",\"trip_id\":\"" + tripId + "\"}").getAsJsonObject("triplocation")
                .get("googlePickUpLocationToDestinationLocation").getAsString().isEmpty());
        // Runs the main looper's delayed tasks for 2 s; the check then accepts any wait time from
        // 170s to 179s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(R.id.tvWaitTimeValue).matches("17\\ds"));
        driver("move", ",\"latitude\":22.3040,\"longitude\":70.8020");
        // The marker is read by reflection; LatLng equality needs the exact moved coordinates.
        Session.waitFor(() -> new LatLng(22.3040, 70.8020).equals(((Marker) field(fragment(), TripFragment.class, "driverMarker")).getPosition()));
        step("start", R.string.text_trip_started);
        // Once started, the trip can no longer be cancelled, and the action button turns into SOS.
        assertEquals(View.GONE, screen.findViewById(R.id.btnTripCancel).getVisibility());
        assertEquals(screen.getString(R.string.text_sos), screen.actionButton.getText().toString());
        driver("move", ",\"latitude\":22.2950,\"longitude\":70.7900");
        // During the trip tvCarNumber shows the remaining distance and tvCarModal the time, as
        // these checks expect.
        Session.waitFor(() -> "1.59 km".equals(text(R.id.tvCarNumber)));
        assertEquals("0 " + screen.getString(R.string.text_unit_mins), text(R.id.tvCarModal));
        driver("end", "");
        // Ending the trip swaps the trip fragment for the invoice.
        Session.waitFor(() -> fragment() instanceof InvoiceFragment);
    }

    /** The payment picker moves the ride to card, the quick button back to cash; the backend holds each. */
    @Test
    public void switchCashAndCard() {
        ride("");
        click(R.id.ivSelectPayment);
        // toastAfter returns once the toast for the backend's answer appears, so the next lines
        // read the changed state.
        toastAfter(() -> dialog().findViewById(R.id.tvPaymentCard).performClick());
        assertEquals(screen.getString(R.string.text_card), text(R.id.tvSelectPayment));
        // 0 is card and 1 cash, the codes EndedTrip uses.
        assertEquals(0, trip().get("payment_mode").getAsInt());
        toastAfter(() -> click(R.id.ivBtnCash));
        assertEquals(screen.getString(R.string.text_cash), text(R.id.tvSelectPayment));
        assertEquals(1, trip().get("payment_mode").getAsInt());
    }

    /** A listed promo is applied: the label offers to remove it and the trip holds it. */
    @Test
    public void applyPromo() {
        ride("");
        click(R.id.ivBtnPromo);
        Session.waitFor(() -> dialog().findViewById(R.id.lvPromoCode) != null);
        ListView list = dialog().findViewById(R.id.lvPromoCode);
        // The city has two promos listed.
        assertEquals(2, list.getAdapter().getCount());
        // Clicks position 0, the first promo, without a row view.
        toastAfter(() -> list.performItemClick(null, 0, 0));
        assertEquals(screen.getString(R.string.text_promo_applied) + " " + screen.getString(R.string.text_tap_to_remove), text(R.id.ivBtnPromo));
        assertEquals("FLAT50", trip().get("promocode").getAsString());
    }

    /** Tapping the applied promo removes it from the trip. */
    @Test
    public void removePromo() {
        request(RAJKOT);
        // Applied through the backend before the screen opens, so the screen loads with the promo
        // already on the trip.
        Backend.post("applyPromoCode", "{" + auth + ",\"trip_id\":\"" + tripId + "\",\"promocode\":\"FLAT50\"}");
        open();
        // With a promo applied, the label's tap removes it.
        toastAfter(() -> click(R.id.ivBtnPromo));
        assertEquals(screen.getString(R.string.text_have_promocode), text(R.id.ivBtnPromo));
        assertEquals(0, trip().get("is_promo_used").getAsInt());
    }

    /** Moving to card, where the city's promos don't apply, voids the promo: confirmed, the trip is on card without it. */
    @Test
    public void promoVoidedByCard() throws Exception {
        // Reads the backend's seed file, resolved against the test's working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/src/main/resources/seed.json")), "UTF-8")).getAsJsonObject();
        // Switches card promos off in the first country's first city before reseeding.
        seed.getAsJsonArray("countries").get(0).getAsJsonObject().getAsJsonArray("city_list").get(0).getAsJsonObject().addProperty("is_promo_apply_for_card", 0);
        // Only the countries are sent back to admin/seed.
        Backend.post("admin/seed", "{\"countries\":" + seed.get("countries") + "}");
        request(RAJKOT);
        Backend.post("applyPromoCode", "{" + auth + ",\"trip_id\":\"" + tripId + "\",\"promocode\":\"FLAT50\"}");
        open();
        click(R.id.ivSelectPayment);
        // No toastAfter here: a confirm dialog about the voided promo comes first.
        dialog().findViewById(R.id.tvPaymentCard).performClick();
        assertEquals(screen.getString(R.string.msg_promo_void), message());
        // Confirming applies the card change and drops the promo.
        toastAfter(() -> dialog().findViewById(R.id.btnYes).performClick());
        Session.waitFor(() -> screen.getString(R.string.text_have_promocode).equals(text(R.id.ivBtnPromo)));
        assertEquals(0, trip().get("is_promo_used").getAsInt());
        assertEquals(0, trip().get("payment_mode").getAsInt());
        assertEquals(screen.getString(R.string.text_card), text(R.id.tvSelectPayment));
    }

    /** An unknown typed promo code is refused with its message; the dialog stays and the trip has no promo. */
    @Test
    public void unknownPromoRefused() {
        ride("");
        click(R.id.ivBtnPromo);
        Session.waitFor(() -> dialog().findViewById(R.id.etPromoCode) != null);
        Dialog promo = dialog();
        ((TextView) promo.findViewById(R.id.etPromoCode)).setText("NOPE");
        // The backend's refusal shows as the toast for error code 459.
        assertEquals(screen.getString(R.string.error_code_459), toastAfter(() -> promo.findViewById(R.id.btnYes).performClick()));
        // The dialog stays open for another code.
        assertTrue(promo.isShowing());
        assertEquals(0, trip().get("is_promo_used").getAsInt());
    }

    /** A new drop-off found through the places search is saved on the trip and shown. */
    @Test
    public void changeDropOffBySearch() {
        ride("");
        // addressDialog() grants location, opens the drop-off dialog and waits for its search
        // adapter.
        AutoCompleteTextView input = addressDialog().findViewById(R.id.acFavAddress);
        input.setText("Airport");
        // One suggestion must come back for the query before the list is shown.
        Session.waitFor(() -> input.getAdapter().getCount() == 1);
        input.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Lays out the popup's list so its first row exists as a child view to click.
        suggestions.layout(0, 0, 1000, 1000);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        confirmAddress();
        Session.waitFor(() -> text(R.id.tvDestinationAddress).startsWith("Airport"));
        // The saved location is a [latitude, longitude] array.
        assertEquals("[22.3092,70.7795]", trip().get("destination_location").toString());
    }

    /** Dragging the map puts the pin's address in the field; where the lookup fails, confirm is off; confirming saves it as the drop-off. */
    @Test
    @Config(shadows = PinGeocoder.class)
    public void pickAddressByDraggingMap() {
        ride("");
        Dialog d = addressDialog();
        // dragPin() moves the dialog's camera; PinGeocoder then names the point by its coordinates
        // to three decimals, 22.2880 → 22.288.
        dragPin(d, new LatLng(22.2880, 70.7710));
        Session.waitFor(() -> "22.288, 70.771, Rajkot".equals(((TextView) d.findViewById(R.id.acFavAddress)).getText().toString()));
        // North of 25° PinGeocoder throws, so the lookup fails and confirm turns off.
        dragPin(d, new LatLng(25.5, 70.7710));
        Session.waitFor(() -> !d.findViewById(R.id.btnConfirmFavAddress).isEnabled());
        // Dragging back to a point the geocoder can name turns confirm on again.
        dragPin(d, new LatLng(22.2880, 70.7710));
        confirmAddress();
        Session.waitFor(() -> "22.288, 70.771, Rajkot".equals(trip().get("destination_address").getAsString()));
        // The stored coordinates print without trailing zeros, as 22.288 and 70.771.
        assertEquals("[22.288,70.771]", trip().get("destination_location").toString());
    }

    /** Without call masking, the call button dials the driver's number. */
    @Test
    public void callDriver() {
        ride("");
        click(R.id.btnCallDriver);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919000000001", dial.getDataString());
    }

    /** The driver's message lights the badge; the chat shows it (clearing the badge) and sends the reply to the driver. */
    @Test
    public void chatWithDriver() {
        ride("");
        // The chat lives in Firebase Realtime Database under a child named by the trip id.
        DatabaseReference room = FirebaseDatabase.getInstance().getReference().child(tripId);
        // push() makes a new unique key; the message is stored under it.
        String key = room.push().getKey();
        room.child(key).setValue(new Message(key, "I am at the gate", "2026-12-01T10:00:00.000Z", 11, false));
        // The badge shows on the home screen without the chat being open.
        Session.waitFor(() -> screen.findViewById(R.id.ivHaveMessage).getVisibility() == View.VISIBLE);
        click(R.id.btnChat);
        // Robolectric only records started activities, so the chat is built separately below.
        assertEquals(ChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.rcvChat);
        // Opening the chat lists the one message and hides the home's badge.
        Session.waitFor(() -> list.getAdapter().getItemCount() == 1 && screen.findViewById(R.id.ivHaveMessage).getVisibility() == View.GONE);
        ((TextView) chat.findViewById(R.id.messageEditText)).setText("Coming");
        chat.findViewById(R.id.btnSend).performClick();
        Session.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The reply must reach the backend's outbox for the driver's device.
        Session.waitFor(() -> Backend.post("outbox", "{\"to\":\"provider-device-ravi\"}").toString().contains("\"body\":\"Coming\""));
    }

    /** Once the ride has started, the ETA to the drop-off is shared as text. */
    @Test
    public void shareEta() {
        ride("");
        // start() takes the trip through coming, arrive and start.
        start();
        click(R.id.ivEtaShare);
        Session.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The screen starts a chooser; the share intent itself rides in its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.text_i_will_reach) + " Rajkot, India " + screen.getString(R.string.text_with) + " Ravi Patel "
                + screen.getString(R.string.text_in) + " 8 mins", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Sharing the ETA before the ride starts is refused with its message. */
    @Test
    public void etaBeforeStartRefused() {
        ride("");
        assertEquals(screen.getString(R.string.msg_share_et_after_trip_start), toastAfter(() -> click(R.id.ivEtaShare)));
        // Nothing is started when the share is refused.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** Cancelling the home's request with a reason ends the ride (no fee before arrival) and returns to the home map,
     *  whose Sedan package still reads in rupees and km. */
    @Test
    public void cancelRide() {
        // Granted before the activity is built, so the home map can take the device location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Session.waitFor(() -> fragment() instanceof MapFragment);
        MainDrawerActivityTest.locate(screen, 22.3039, 70.8022);
        // Read before the ride so the same row can be compared once the home returns.
        String sedan = sedanPackage();
        assertTrue(sedan, sedan.startsWith("₹") && sedan.contains("/km"));
        click(R.id.btnRequestRide);
        Session.waitFor(() -> fragment() instanceof TripFragment);
        // The app created this trip, so its id comes from the app's preferences.
        tripId = screen.preferences.getTripId();
        driver("accept", "");
        Session.waitFor(() -> !text(R.id.tvDriverName).isEmpty());
        // The empty fee text means no cancellation charge is shown before the driver arrives.
        String reason = pickCancelReason("");
        // Back home, once its types have loaded again (their answer sets the trip's currency).
        Session.waitFor(() -> fragment() instanceof MapFragment && screen.currentTrip.getCurrencyCode() != null);
        // Still in rupees and per km, as before the ride.
        assertEquals(sedan, sedanPackage());
        JsonObject trip = trip();
        assertEquals(1, trip.get("is_trip_cancelled_by_user").getAsInt());
        assertEquals(reason, trip.get("cancel_reason").getAsString());
    }

    /** SOS during the ride sends my location to my emergency contact. */
    @Test
    public void sosToEmergencyContacts() {
        ride("");
        // Puts the device at the pickup so the SOS message carries these coordinates.
        locate();
        start();
        screen.actionButton.performClick();
        // SOS asks for confirmation first.
        Session.waitFor(() -> screen.getString(R.string.text_sos).equals(dialogText(R.id.tvDialogTitle)));
        toastAfter(() -> dialog().findViewById(R.id.btnYes).performClick());
        // The text sent to the seeded contact's number is the first entry of its outbox.
        String sms = Backend.post("outbox", "{\"to\":\"9811111111\"}").getAsJsonArray("outbox").get(0).getAsJsonObject().get("body").getAsString();
        assertTrue(sms, sms.endsWith("https://www.google.co.in/maps/place/22.3039,70.8022"));
    }

    /** SOS with no emergency contacts says so and sends nothing. */
    @Test
    public void sosWithoutContacts() {
        // Removes the seeded contact before the ride, leaving none.
        Backend.post("deleteEmergencyContact", "{" + auth + ",\"emergency_contact_detail_id\":\"contact_demo\"}");
        ride("");
        start();
        assertEquals(screen.getString(R.string.text_no_emergency_contact), toastAfter(() -> screen.actionButton.performClick()));
        assertEquals(0, Backend.post("outbox", "{\"to\":\"9811111111\"}").getAsJsonArray("outbox").size());
    }

    /** Where trips start with a code, the driver's arrival offers the code; the driver starts the trip with it. */
    @Test
    public void showStartCode() {
        // A trip in a city whose trips start with a code.
        request("\"service_type_id\":\"type_austin_standard\",\"latitude\":30.2672,\"longitude\":-97.7431,\"d_latitude\":30.2500,\"d_longitude\":-97.7500");
        open();
        arrive();
        // The code prompt appears once the driver has arrived.
        Session.waitFor(() -> screen.findViewById(R.id.tvStartTripConfirmation).getVisibility() == View.VISIBLE);
        click(R.id.tvStartTripConfirmation);
        String code = trip().get("confirmation_code").getAsString();
        assertEquals(screen.getString(R.string.msg_your_confirmation_code_is, code), message());
        // The driver starts the trip with the code the backend generated.
        driver("start", ",\"confirmation_code\":\"" + code + "\"");
        assertEquals(6, trip().get("is_provider_status").getAsInt());
    }

    /** A card cancellation fee that fails offers a new card, then pay again; the trip closes once the card is charged. */
    @Test
    public void payCancellationFee() throws Exception {
        // Mode 0 puts the ride on card, so the fee is charged to the card.
        ride(",\"payment_mode\":0");
        arrive();
        // Closes the arrival dialog.
        dialog().findViewById(R.id.btnYes).performClick();
        // After arrival the cancel dialog shows a ₹30.00 fee.
        pickCancelReason(screen.getString(R.string.text_cancellation_charge, "₹30.00"));
        Session.waitFor(() -> screen.getString(R.string.text_payment_failed).equals(dialogText(R.id.tvDialogTitle)));
        // Pay again stays hidden until a card is added.
        assertEquals(View.GONE, dialog().findViewById(R.id.btnYes).getVisibility());
        // The refused charge leaves payment status 2.
        assertEquals(2, trip().get("payment_status").getAsInt());
        // The other button leads to PaymentActivity to add a card.
        dialog().findViewById(R.id.btnNo).performClick();
        Intent addCard = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), addCard.getComponent().getClassName());
        // A RESULT_OK reply comes back as if a card had been added, which brings pay again back.
        shadowOf(screen).receiveResult(addCard, Activity.RESULT_OK, null);
        Session.waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.btnYes).getVisibility() == View.VISIBLE);
        // Makes the next card charge succeed.
        TestCharger.setPaid(true);
        dialog().findViewById(R.id.btnYes).performClick();
        // Once paid, the trip closes and the home map returns.
        Session.waitFor(() -> fragment() instanceof MapFragment);
        assertEquals(1, trip().get("payment_status").getAsInt());
        assertEquals(30, trip().get("card_payment").getAsInt());
    }

    /** The device's geocoder: a point's address is its coordinates in the city; north of 25 it is offline. */
    @Implements(Geocoder.class)
    public static class PinGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Points north of 25° fail the way an offline geocoder does.
            if (latitude > 25) throw new IOException("offline");
            Address address = new Address(Locale.US);
            // The US locale keeps the decimal mark a dot, 22.2880 → 22.288.
            address.setAddressLine(0, String.format(Locale.US, "%.3f, %.3f, Rajkot", latitude, longitude));
            address.setCountryCode("IN");
            return Collections.singletonList(address);
        }
    }

    /** Drags the address dialog's map by finger so that its pin rests on the point. */
    public static void dragPin(Dialog d, LatLng to) {
        // Touch down, move and up bracket the camera move so the dialog sees it as a finger drag.
        View map = d.findViewById(R.id.frameMap);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50, 0));
        // The dialog's GoogleMap is read from its private field.
        GoogleMap pinMap = field(d, FavoriteAddressDialog.class, "googleMap");
        // Zoom 17, no tilt or bearing, centred on the target point.
        pinMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(to, 17, 0, 0)));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private void ride(String more) {
        request(RAJKOT + more);
        open();
    }

    private void request(String body) {
        // Fixed pickup and drop-off addresses; body adds the service type, coordinates and any
        // extra fields.
        tripId = Backend.post("createTrip", "{" + auth + ",\"source_address\":\"Race Course\",\"destination_address\":\"Kalawad Road\"," + body + "}")
                .get("trip_id").getAsString();
        // Accepting at once gives the trip a driver, which open() waits for.
        driver("accept", "");
    }

    private void open() {
        screen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Returns once the trip fragment shows the driver's name, so the driver card is filled.
        Session.waitFor(() -> fragment() instanceof TripFragment && !text(R.id.tvDriverName).isEmpty());
    }

    private void driver(String step, String more) {
        Backend.post("driver/" + step, "{\"trip_id\":\"" + tripId + "\"" + more + "}");
    }

    private JsonObject trip() {
        // The trip as the backend's history detail returns it.
        return Backend.post("getTripHistoryDetail", "{" + auth + ",\"trip_id\":\"" + tripId + "\"}").getAsJsonObject("trip");
    }

    /** Grants the location and puts the device at the pickup. */
    private void locate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3039);
        here.setLongitude(70.8022);
        here.setTime(System.currentTimeMillis());
        // Set on the location manager's shadow, so getLastKnownLocation returns this point.
        shadowOf(screen.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private Dialog addressDialog() {
        locate();
        click(R.id.tvDestinationAddress);
        Dialog d = dialog();
        // A set adapter means the dialog's search is ready.
        Session.waitFor(() -> ((AutoCompleteTextView) d.findViewById(R.id.acFavAddress)).getAdapter() != null);
        return d;
    }

    private void confirmAddress() {
        View confirm = dialog().findViewById(R.id.btnConfirmFavAddress);
        // Confirm stays off until the pin's address is known.
        Session.waitFor(confirm::isEnabled);
        toastAfter(confirm::performClick);
    }

    /** The Sedan's package row, once the home's Sedan is tapped: its price and its extra charges. */
    private String sedanPackage() {
        // Index 1 of the vehicle types is the Sedan.
        MainDrawerActivityTest.tap(screen.findViewById(R.id.rcvVehicleTypes), 1);
        RecyclerView packages = screen.findViewById(R.id.rcvRentalPackages);
        // The Sedan has one package row.
        Session.waitFor(() -> packages.getChildCount() == 1);
        View row = packages.getChildAt(0);
        return ((TextView) row.findViewById(R.id.tvPackagePrice)).getText() + " " + ((TextView) row.findViewById(R.id.tvPackageInfo)).getText();
    }

    /** Cancels with the first reason, after checking the fee the dialog shows; returns the reason. */
    private String pickCancelReason(String fee) {
        click(R.id.btnTripCancel);
        Session.waitFor(() -> dialog().findViewById(R.id.rcvCancelReason) != null);
        assertEquals(fee, message());
        RecyclerView reasons = dialog().findViewById(R.id.rcvCancelReason);
        // Measured and laid out so the reasons exist as child views to click.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        TextView first = (TextView) reasons.getChildAt(0);
        first.performClick();
        first.performClick();
        // After two clicks the first reason must still be checked.
        assertTrue(((RadioButton) first).isChecked());
        // Yes submits the cancellation with the checked reason.
        dialog().findViewById(R.id.btnYes).performClick();
        return first.getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Fragment fragment() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private static Dialog dialog() {
        // The latest dialog, even one already dismissed; dialogText checks isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** A text of the dialog on top, or null. */
    private static String dialogText(int id) {
        Dialog d = dialog();
        TextView v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** The message of the dialog on top, or null. */
    public static String message() {
        return dialogText(R.id.tvDialogMessage);
    }

    /** The driver's next step, once the screen has announced it. */
    private void step(String step, int message) {
        driver(step, "");
        Session.waitFor(() -> screen.getString(message).equals(message()));
    }

    private void arrive() {
        step("coming", R.string.text_driver_started);
        step("arrive", R.string.text_driver_arrvied);
    }

    private void start() {
        arrive();
        step("start", R.string.text_trip_started);
    }

    /** Runs the action and waits for the toast it leads to. */
    private static String toastAfter(Runnable action) {
        // Counts toasts before the action so an earlier toast can't end the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Session.waitFor(() -> ShadowToast.shownToastCount() > shown);
        // Text of the newest toast, the one the action led to.
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) {
        try {
            // Looks the field up on the given class, not the owner's runtime class, since
            // getDeclaredField sees only a class's own fields.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Lookup and access errors surface as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
