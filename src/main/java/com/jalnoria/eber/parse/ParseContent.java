/*
 * Turns Retrofit replies into app state: a success check gates each parser, user and settings
 * fields go into PreferenceHelper, trip and driver fields into the CurrentTrip singleton, and a
 * Distance Matrix reply becomes a small map. One lazily created instance is shared, and attach
 * must hand it an activity before any method that saves preferences or shows errors, since those
 * use it as their context. The public date and number formats live on the same instance and are
 * rebuilt by reset, for example after the language changes.
 */
package com.jalnoria.eber.parse;

import android.content.Context;

import com.cheelax.user.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.datamodels.UserData;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Response;
import utils.ApiUrls;
import utils.DialogUtils;
import utils.PreferenceHelper;

/**
 * Checks responses, copies the user, settings, trip and provider into the preferences and
 * CurrentTrip, and holds the shared number and date formats.
 */
public class ParseContent {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ParseContent instance;
    /**
     * The last attached activity; a later attach replaces it, and the preference and dialog calls
     * below use whichever one is current.
     */
    private BaseActivity activity;

    /** Server timestamps: ISO 8601 in UTC. */
    public SimpleDateFormat webFormat;
    /**
     * Display formats follow the default locale as it stood at the last reset.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat timeFormat;
    /** Day of the month, read back as a number. */
    public SimpleDateFormat dayFormat;
    /** Day of the week, 1 (Monday) to 7, read back as a number. */
    public SimpleDateFormat weekdayFormat;
    public SimpleDateFormat monthYearFormat;
    /**
     * Up to two decimals with trailing zeros dropped: 3.456 gives "3.46" and 2.0 gives "2"; the
     * decimal separator follows the default locale.
     */
    public DecimalFormat decimalFormat;
    /**
     * Always two decimals: 3 gives "3.00".
     */
    public DecimalFormat decimalTwoDigitFormat;
    /**
     * One decimal, used for the driver rating: 4.67 gives "4.7" and 5 gives "5.0".
     */
    public DecimalFormat ratingFormat;

    private ParseContent() {
        reset();
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized ParseContent getInstance() {
        if (instance == null) {
            instance = new ParseContent();
        }
        return instance;
    }

    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the formats, so they follow the current language.
     */
    public void reset() {
        // Locale.US keeps the literal T and Z and ASCII digits, so server strings parse the same
        // whatever the device language; the UTC zone makes the parsed Date the true instant.
        webFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        webFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Locale.getDefault() is read now, so a language change shows up only after reset runs
        // again.
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault());
        timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        // US locale for the numeric fields, so parsing their output as integers never meets
        // non-ASCII digits.
        dayFormat = new SimpleDateFormat("dd", Locale.US);
        weekdayFormat = new SimpleDateFormat("u", Locale.US);
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        decimalFormat = new DecimalFormat("0.##");
        decimalTwoDigitFormat = new DecimalFormat("0.00");
        ratingFormat = new DecimalFormat("0.0");
    }

    /**
     * True for an HTTP success with a body; whether the server succeeded is the body's success.
     */
    public boolean isSuccessful(Response<?> response) {
        // response.isSuccessful() means an HTTP 2xx code; the body check also rejects a 2xx reply
        // that Retrofit decoded to null.
        return response.isSuccessful() && response.body() != null;
    }

    /**
     * Stores the user (and, for a new session, its id and token). On failure shows the error when
     * asked and returns false.
     */
    public boolean saveUserData(UserDataResponse response, boolean isNewSession, boolean isShowError) {
        // A server failure and a success without a user are treated alike: nothing is stored.
        if (!response.isSuccess() || response.getUser() == null) {
            if (isShowError) {
                DialogUtils.showErrorToast(response.getErrorCode(), activity);
            }
            return false;
        }
        UserData user = response.getUser();
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        // Id and token are written only when a session starts, so a profile refresh with
        // isNewSession false keeps the current login.
        if (isNewSession) {
            preferences.setUserId(user.getId());
            preferences.setSessionToken(user.getToken());
        }
        preferences.setFirstName(user.getFirstName());
        preferences.setLastName(user.getLastName());
        preferences.setEmail(user.getEmail());
        preferences.setPhoneNumber(user.getPhone());
        preferences.setCountryPhoneCode(user.getCountryPhoneCode());
        // The server sends a path; the stored picture is BASE_IMAGE_URL followed by that path.
        preferences.setProfilePic(ApiUrls.BASE_IMAGE_URL + user.getPicture());
        preferences.setSocialId(user.getSocialUniqueId());
        preferences.setReferralCode(user.getReferralCode());
        preferences.setReferralStatus(user.getIsReferral());
        preferences.setDocumentsUploadStatus(user.getIsDocumentUploaded());
        return true;
    }

    /**
     * No success check is made and getAdminSettings() is dereferenced at once, so pass only a
     * reply whose success is already confirmed.
     */
    public void saveSettings(SettingsDetailsResponse response) {
        AdminSettings settings = response.getAdminSettings();
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        preferences.setStripeKey(settings.getStripePublishableKey());
        preferences.setPaypalClientId(settings.getPaypalClientId());
        preferences.setPaymentCardAvailable(settings.getIsPaymentCard());
        preferences.setPaymentCashAvailable(settings.getIsPaymentCash());
        preferences.setAlternatePaymentMode(settings.getAlternatePaymentMode());
        preferences.setPaymentType(settings.getPaymentType());
        preferences.setCallMaskingEnabled(settings.isCallMasking());
        preferences.setSplitPaymentEnabled(settings.isSplitPayment());
        preferences.setMaxSplitUsers(settings.getMaxSplitUser());
        preferences.setTripPathEnabled(settings.isPathDraw());
        preferences.setGoogleServerKey(settings.getGoogleServerKey());
        preferences.setPlacesApiKey(settings.getPlacesApiKey());
        preferences.setRecaptchaKey(settings.getRecaptchaSiteKey());
        preferences.setRecaptchaEnabled(settings.isRecaptcha());
        preferences.setEmailRequired(settings.isEmailRequired());
        preferences.setPhoneVerificationRequired(settings.isPhoneVerification());
        preferences.setEmailOptionEnabled(settings.isEmailOption());
        preferences.setOtpLoginEnabled(settings.isOtpLogin());
        preferences.setReferralEnabled(settings.isReferral());
        preferences.setWalletTransferAllowed(settings.isWalletTransfer());
        preferences.setTermsAndConditionsUrl(settings.getTermsAndConditionsUrl());
        preferences.setPrivacyPolicyUrl(settings.getPrivacyPolicyUrl());
        preferences.setServerKey(settings.getFcmServerKey());
        preferences.setMinPhoneNumberLength(settings.getMinPhoneNumberLength());
        preferences.setMaxPhoneNumberLength(settings.getMaxPhoneNumberLength());
        // The pending split payment request goes to CurrentTrip instead of the preferences,
        // alongside the trip state.
        CurrentTrip.getInstance().setSplitPaymentRequest(response.getSplitPaymentRequest());
    }

    /**
     * Copies the user's current trip into CurrentTrip; false when the server reports none.
     */
    public boolean parseTripStatus(TripResponse response) {
        // The trip is read before the success test; a failed reply and a reply without a trip both
        // return false and change nothing.
        Trip trip = response.getTrip();
        if (!response.isSuccess() || trip == null) {
            return false;
        }
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        preferences.setTripId(trip.getId());
        // Promo flags change only when the reply has city detail; otherwise the previous values
        // stay.
        CityDetail cityDetail = response.getCityDetail();
        if (cityDetail != null) {
            preferences.setIsPromoApplyForCard(cityDetail.getIsPromoApplyForCard());
            preferences.setIsPromoApplyForCash(cityDetail.getIsPromoApplyForCash());
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setTripNumber(String.valueOf(trip.getUniqueId()));
        currentTrip.setProviderId(trip.getProviderId());
        currentTrip.setCurrencyCode(trip.getCurrencycode());
        currentTrip.setFixedRate(trip.isFixedFare());
        currentTrip.setDriverCarImage(ApiUrls.BASE_IMAGE_URL + trip.getCarImage());
        currentTrip.setSrcAddress(trip.getSourceAddress());
        // Locations are [latitude, longitude] lists: index 0 goes to latitude and index 1 to
        // longitude, and the source list must hold both.
        currentTrip.setSrcLatitude(trip.getSourceLocation().get(0));
        currentTrip.setSrcLongitude(trip.getSourceLocation().get(1));
        // 0, 0 stands for no destination.
        List<Double> destination = trip.getDestinationLocation();
        // For example, [12.97, 77.59] sets 12.97 and 77.59, while an empty, one-element or null
        // list sets both coordinates to 0.
        boolean hasDestination = destination != null && destination.size() > 1;
        currentTrip.setDestAddress(trip.getDestinationAddress());
        currentTrip.setDestLatitude(hasDestination ? destination.get(0) : 0);
        currentTrip.setDestLongitude(hasDestination ? destination.get(1) : 0);
        currentTrip.setUnit(trip.getUnit());
        currentTrip.setTripType(trip.getTripType());
        currentTrip.setIsPromoUsed(trip.getIsPromoUsed());
        currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
        currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
        currentTrip.setIsTripEnd(trip.getIsTripEnd());
        currentTrip.setIsTripCanceled(trip.getIsTripCancelled());
        currentTrip.setIsProviderRated(trip.getIsProviderRated());
        currentTrip.setPriceForWaitingTime(trip.getPriceForWaitingTime());
        currentTrip.setTotalWaitTime(trip.getTotalWaitTime());
        // The cast drops any fraction of the total time.
        currentTrip.setTotalTime((int) trip.getTotalTime());
        currentTrip.setTotalDistance(trip.getTotalDistance());
        currentTrip.setCancellationFee(trip.getCancellationFee());
        currentTrip.setPaymentMode(trip.getPaymentMode());
        currentTrip.setTotal(trip.getTotal());
        currentTrip.setSplitPaymentUsers(trip.getSplitPaymentUsers());
        return true;
    }

    public boolean parseProviderDetail(ProviderDetailResponse response) {
        Provider provider = response.getProvider();
        if (!response.isSuccess() || provider == null) {
            return false;
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setProviderFirstName(provider.getFirstName());
        currentTrip.setProviderLastName(provider.getLastName());
        currentTrip.setProviderProfileImage(ApiUrls.BASE_IMAGE_URL + provider.getPicture());
        currentTrip.setProviderCarBrand(provider.getCarBrand());
        currentTrip.setProviderCarModal(provider.getCarModel());
        currentTrip.setProviderCarColor(provider.getCarColor());
        currentTrip.setProviderCarNumber(provider.getCarNumber());
        // The rating goes through ratingFormat, so 4.67 is kept as the string "4.7".
        currentTrip.setRating(ratingFormat.format(provider.getRate()));
        currentTrip.setPhoneCountryCode(provider.getCountryPhoneCode());
        currentTrip.setProviderPhone(provider.getPhone());
        currentTrip.setProviderDeviceToken(provider.getDeviceToken());
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        preferences.setDriverFirstName(provider.getFirstName());
        preferences.setDriverLastName(provider.getLastName());
        // Unlike the profile image above, the driver image is stored as the bare server path,
        // without BASE_IMAGE_URL.
        preferences.setDriverImage(provider.getPicture());
        return true;
    }

    /**
     * Reads the destination address and the duration text of a Distance Matrix answer; null when
     * there is no route.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        try {
            // string() reads and closes the body, so the same response cannot be parsed twice; a
            // non-null body is expected, as after a passing isSuccessful check.
            JSONObject matrix = new JSONObject(response.body().string());
            // Only the first origin and first destination are read; an empty rows or elements
            // array throws JSONException and ends in null.
            JSONObject element = matrix.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            // Any element status other than OK, such as ZERO_RESULTS, means no route and gives
            // null.
            if (!"OK".equals(element.optString("status"))) {
                return null;
            }
            HashMap<String, String> values = new HashMap<>();
            // The map keys are "destination_addresses" for the first destination address and
            // "text" for the duration text, such as "12 mins".
            values.put("destination_addresses", matrix.getJSONArray("destination_addresses").getString(0));
            values.put("text", element.getJSONObject("duration").getString("text"));
            return values;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * The fare breakdown as {label, amount} rows; zero amounts are left out.
     */
    public ArrayList<String[]> getInvoiceItems(Context context, Trip trip, CityType cityType, NumberFormat currencyFormat) {
        // Rows keep this fixed order; the base price comes from the city type and every other
        // amount from the trip.
        ArrayList<String[]> items = new ArrayList<>();
        addInvoiceItem(items, context.getString(R.string.text_invoice_base_price), cityType.getBasePrice(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_distance_cost), trip.getDistanceCost(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_time_cost), trip.getTimeCost(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_waiting_time_cost), trip.getWaitingTimeCost(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_other_fees), trip.getUserMiscellaneousFee(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_tax), trip.getTaxFee(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_tip), trip.getTipAmount(), currencyFormat);
        // Promo and wallet payments are negated so they show as deductions: a promo of 2 becomes
        // -2 before currencyFormat formats it; a zero promo negates to -0.0, which equals 0 and is
        // skipped.
        addInvoiceItem(items, context.getString(R.string.text_invoice_promo), -trip.getPromoPayment(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_invoice_wallet), -trip.getWalletPayment(), currencyFormat);
        return items;
    }

    private void addInvoiceItem(List<String[]> items, String label, double amount, NumberFormat format) {
        // Exact comparison: 0.001 is still listed, and only a value equal to zero is dropped.
        if (amount != 0) {
            items.add(new String[]{label, format.format(amount)});
        }
    }
}
