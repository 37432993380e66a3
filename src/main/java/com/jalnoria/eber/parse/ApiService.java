/*
 * Declares each backend call for Retrofit: the annotation's path is resolved against the client's
 * base URL, so backend endpoints need getClient() while the directions, distance matrix and
 * fcm/send paths work only on a client from getClient(baseUrl) pointed at those hosts. Callers
 * build JSON bodies with ApiClient.makeJSONRequestBody, and Gson fills the typed response from the
 * reply, ignoring unknown fields and leaving missing ones at their defaults. No request goes out
 * until the returned Call is executed or enqueued, and each Call runs once; clone it to retry.
 */
package com.jalnoria.eber.parse;

import com.jalnoria.eber.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CancellationReasonResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
import com.jalnoria.eber.models.responsemodels.EmergencyContactResponse;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.GenerateFirebaseTokenResponse;
import com.jalnoria.eber.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.NotificationResponse;
import com.jalnoria.eber.models.responsemodels.PromoListResponse;
import com.jalnoria.eber.models.responsemodels.PromoResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.RedeemPointHistoryResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.models.responsemodels.SearchUseForPaymentSplitResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.responsemodels.WithdrawRedeemPointResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * The backend calls: POST <method name> with a JSON body (a map goes as a JSON object), multipart
 * for register and updateProfile; Google's web services and FCM at their own paths.
 */
public interface ApiService {
    /**
     * A RequestBody is sent as built, with the media type it carries, so bodies from
     * makeJSONRequestBody go out as UTF-8 JSON.
     */
    @POST("addEmergencyContact")
    Call<EmergencyContactResponse> addEmergencyContact(@Body RequestBody body);

    /**
     * Many calls share IsSuccessResponse; on a non-2xx reply Retrofit's Response holds a null body
     * and an error body instead, which is why ParseContent.isSuccessful tests both the code and
     * the body.
     */
    @POST("addFavourite")
    Call<IsSuccessResponse> addFavourite(@Body RequestBody body);

    @POST("addPaymentMethod")
    Call<IsSuccessResponse> addPaymentMethod(@Body RequestBody body);

    @POST("addSplitRequest")
    Call<IsSuccessResponse> addSplitRequest(@Body RequestBody body);

    @POST("addWalletAmount")
    Call<AddWalletResponse> addWalletAmount(@Body RequestBody body);

    @POST("applyPromoCode")
    Call<PromoResponse> applyPromoCode(@Body RequestBody body);

    @POST("callToDriver")
    Call<IsSuccessResponse> callToDriver(@Body RequestBody body);

    @POST("cancelTripRequest")
    Call<CancelTripResponse> cancelTripRequest(@Body RequestBody body);

    @POST("changePaymentType")
    Call<IsSuccessResponse> changePaymentType(@Body RequestBody body);

    @POST("changeWalletStatus")
    Call<IsSuccessResponse> changeWalletStatus(@Body RequestBody body);

    @POST("confirmInvoice")
    Call<IsSuccessResponse> confirmInvoice(@Body RequestBody body);

    @POST("confirmPayment")
    Call<IsSuccessResponse> confirmPayment(@Body RequestBody body);

    /**
     * A Map body is serialised by the Gson converter into a JSON object, nested maps and lists
     * included; with Gson's default settings, entries whose value is null are left out.
     */
    @POST("createPayment")
    Call<CardsResponse> createPayment(@Body Map<String, Object> body);

    @POST("deleteAccount")
    Call<IsSuccessResponse> deleteAccount(@Body RequestBody body);

    @POST("deleteCard")
    Call<IsSuccessResponse> deleteCard(@Body RequestBody body);

    @POST("deleteEmergencyContact")
    Call<IsSuccessResponse> deleteEmergencyContact(@Body RequestBody body);

    @POST("forgotPassword")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody body);

    @POST("generateFirebaseToken")
    Call<GenerateFirebaseTokenResponse> generateFirebaseToken(@Body RequestBody body);

    @POST("getAllEmergencyContacts")
    Call<AllEmergencyContactsResponse> getAllEmergencyContacts(@Body RequestBody body);

    @POST("getCancellationReasons")
    Call<CancellationReasonResponse> getCancellationReasons(@Body RequestBody body);

    /**
     * Same Map-to-JSON conversion as createPayment; the reply is read as CardsResponse, the type
     * shared by the card and payment calls.
     */
    @POST("getCardAuthorizationUrl")
    Call<CardsResponse> getCardAuthorizationUrl(@Body Map<String, Object> body);

    @POST("getCards")
    Call<CardsResponse> getCards(@Body RequestBody body);

    /**
     * With no parameters, Retrofit still sends a POST, with an empty body.
     */
    @POST("getCountries")
    Call<CountryDetailResponse> getCountries();

    /**
     * Same path and query handling as getGoogleDirection; the reply is kept as raw bytes rather
     * than converted by Gson, and that body can be read only once.
     */
    @GET("maps/api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> params);

    @POST("getEmergencyContacts")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody body);

    @POST("getFavouriteDrivers")
    Call<FavouriteDriverResponse> getFavouriteDrivers(@Body RequestBody body);

    @GET("maps/api/directions/json")
    Call<ResponseBody> getGoogleDirection(@QueryMap Map<String, String> params);

    /**
     * Each map entry becomes a URL query parameter, encoded by Retrofit; the raw reply is what
     * ParseContent.parseDistanceMatrix reads, taking the first row's first element.
     */
    @GET("maps/api/distancematrix/json")
    Call<ResponseBody> getGoogleDistanceMatrix(@QueryMap Map<String, String> params);

    @POST("getInvoice")
    Call<InvoiceResponse> getInvoice(@Body RequestBody body);

    @POST("getNotificationList")
    Call<NotificationResponse> getNotificationList(@Body RequestBody body);

    @POST("getPromoCodes")
    Call<PromoListResponse> getPromoCodes(@Body RequestBody body);

    /**
     * The reply feeds ParseContent.parseProviderDetail.
     */
    @POST("getProviderDetail")
    Call<ProviderDetailResponse> getProviderDetail(@Body RequestBody body);

    @POST("getRedeemHistory")
    Call<RedeemPointHistoryResponse> getRedeemHistory(@Body RequestBody body);

    @POST("getReferralCredit")
    Call<IsSuccessResponse> getReferralCredit(@Body RequestBody body);

    @POST("getScheduledTrips")
    Call<SchedulesTripResponse> getScheduledTrips(@Body RequestBody body);

    /**
     * The reply feeds ParseContent.saveSettings, which reads its admin settings and split payment
     * request.
     */
    @POST("getSettings")
    Call<SettingsDetailsResponse> getSettings(@Body RequestBody body);

    @POST("getStripePaymentIntentWallet")
    Call<CardsResponse> getStripePaymentIntentWallet(@Body RequestBody body);

    /**
     * getTripDetails and getTripStatus both yield TripResponse, the type
     * ParseContent.parseTripStatus copies into CurrentTrip.
     */
    @POST("getTripDetails")
    Call<TripResponse> getTripDetails(@Body RequestBody body);

    @POST("getTripHistoryDetail")
    Call<TripHistoryDetailResponse> getTripHistoryDetail(@Body RequestBody body);

    @POST("getTripPath")
    Call<TripPathResponse> getTripPath(@Body RequestBody body);

    @POST("getTripStatus")
    Call<TripResponse> getTripStatus(@Body RequestBody body);

    /**
     * login, loginWithOtp, register and updateProfile all yield UserDataResponse, which
     * ParseContent.saveUserData stores.
     */
    @POST("login")
    Call<UserDataResponse> login(@Body RequestBody body);

    @POST("loginWithOtp")
    Call<UserDataResponse> loginWithOtp(@Body RequestBody body);

    @POST("logout")
    Call<IsSuccessResponse> logout(@Body RequestBody body);

    @POST("payByOtherPayment")
    Call<IsSuccessResponse> payByOtherPayment(@Body RequestBody body);

    @POST("payPaymentIntent")
    Call<IsSuccessResponse> payPaymentIntent(@Body RequestBody body);

    @POST("payTrip")
    Call<CardsResponse> payTrip(@Body RequestBody body);

    @POST("rateProvider")
    Call<IsSuccessResponse> rateProvider(@Body RequestBody body);

    /**
     * Multipart form: Retrofit skips a null picture part, so registration can go without a photo;
     * every map key becomes a part name, and a null map or null value makes Retrofit throw, which
     * is why makeTextRequestBody turns null text into an empty part.
     */
    @Multipart
    @POST("register")
    Call<UserDataResponse> register(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    @POST("removeFavourite")
    Call<IsSuccessResponse> removeFavourite(@Body RequestBody body);

    @POST("removeFavouriteDriver")
    Call<IsSuccessResponse> removeFavouriteDriver(@Body RequestBody body);

    @POST("removePromoCode")
    Call<IsSuccessResponse> removePromoCode(@Body RequestBody body);

    @POST("removeSplitRequest")
    Call<IsSuccessResponse> removeSplitRequest(@Body RequestBody body);

    @POST("retryTripPayment")
    Call<CardsResponse> retryTripPayment(@Body RequestBody body);

    @POST("searchFavouriteDrivers")
    Call<FavouriteDriverResponse> searchFavouriteDrivers(@Body RequestBody body);

    @POST("searchSplitUser")
    Call<SearchUseForPaymentSplitResponse> searchSplitUser(@Body RequestBody body);

    @POST("selectCard")
    Call<IsSuccessResponse> selectCard(@Body RequestBody body);

    @POST("sendEmergencyLocation")
    Call<IsSuccessResponse> sendEmergencyLocation(@Body RequestBody body);

    @POST("sendForgotPasswordOtp")
    Call<VerificationResponse> sendForgotPasswordOtp(@Body RequestBody body);

    /**
     * Each header map entry is added to the request and a null value makes Retrofit throw; the
     * path is relative, so this works only on a client whose base URL is the messaging service's
     * host.
     */
    @POST("fcm/send")
    Call<ResponseBody> sendNotification(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("sendOtp")
    Call<VerificationResponse> sendOtp(@Body RequestBody body);

    /**
     * Map body, converted to JSON as in createPayment.
     */
    @POST("sendPayment")
    Call<CardsResponse> sendPayment(@Body Map<String, Object> body);

    @POST("sendPaymentResult")
    Call<IsSuccessResponse> sendPaymentResult(@Body RequestBody body);

    @POST("sendRequiredDetails")
    Call<CardsResponse> sendRequiredDetails(@Body Map<String, Object> body);

    @POST("sendTip")
    Call<CardsResponse> sendTip(@Body RequestBody body);

    @POST("sendVerificationCode")
    Call<VerificationResponse> sendVerificationCode(@Body RequestBody body);

    @POST("sendWalletRequiredParams")
    Call<CardsResponse> sendWalletRequiredParams(@Body Map<String, Object> body);

    @POST("setTripPath")
    Call<IsSuccessResponse> setTripPath(@Body RequestBody body);

    @POST("submitFeedback")
    Call<IsSuccessResponse> submitFeedback(@Body RequestBody body);

    @POST("submitPayment")
    Call<IsSuccessResponse> submitPayment(@Body RequestBody body);

    @POST("submitPaymentParams")
    Call<CardsResponse> submitPaymentParams(@Body Map<String, Object> body);

    @POST("submitPaypalPayment")
    Call<IsSuccessResponse> submitPaypalPayment(@Body RequestBody body);

    @POST("submitReferralCode")
    Call<IsSuccessResponse> submitReferralCode(@Body RequestBody body);

    @POST("submitSplitPayment")
    Call<CardsResponse> submitSplitPayment(@Body RequestBody body);

    @POST("transferWalletAmount")
    Call<IsSuccessResponse> transferWalletAmount(@Body RequestBody body);

    @POST("updateDestinationAddress")
    Call<UpdateDestinationResponse> updateDestinationAddress(@Body RequestBody body);

    @POST("updateDeviceToken")
    Call<IsSuccessResponse> updateDeviceToken(@Body RequestBody body);

    @POST("updateEmergencyContact")
    Call<EmergencyContactResponse> updateEmergencyContact(@Body RequestBody body);

    @POST("updatePassword")
    Call<IsSuccessResponse> updatePassword(@Body RequestBody body);

    /**
     * Same multipart rules as register: a null picture is left out of the request, and the part
     * map may hold no null values.
     */
    @Multipart
    @POST("updateProfile")
    Call<UserDataResponse> updateProfile(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    @POST("updateSplitPaymentMode")
    Call<IsSuccessResponse> updateSplitPaymentMode(@Body RequestBody body);

    @POST("updateSplitStatus")
    Call<IsSuccessResponse> updateSplitStatus(@Body RequestBody body);

    @POST("verifyOtp")
    Call<IsSuccessResponse> verifyOtp(@Body RequestBody body);

    @POST("verifyPhoneNumber")
    Call<VerificationResponse> verifyPhoneNumber(@Body RequestBody body);

    @POST("verifyUserPhone")
    Call<VerificationResponse> verifyUserPhone(@Body RequestBody body);

    @POST("withdrawRedeemPoints")
    Call<WithdrawRedeemPointResponse> withdrawRedeemPoints(@Body RequestBody body);

    // main screen
    @POST("getVehicleTypes")
    Call<app.feedback.MapFragment.HomeResponse> getVehicleTypes(@Body RequestBody body);

    /**
     * getVehicleTypes, createTrip and getTripBids all decode into the nested HomeResponse type,
     * named by its full path; each reply fills only the fields it carries and the rest keep their
     * defaults.
     */
    @POST("createTrip")
    Call<app.feedback.MapFragment.HomeResponse> createTrip(@Body RequestBody body);

    @POST("getTripBids")
    Call<app.feedback.MapFragment.HomeResponse> getTripBids(@Body RequestBody body);

    @POST("answerBid")
    Call<IsSuccessResponse> answerBid(@Body RequestBody body);

    // lists
    @POST("getTripHistory")
    Call<com.jalnoria.eber.TripHistoryActivity.TripHistoryResponse> getTripHistory(@Body RequestBody body);

    /**
     * Decoded with the same type as getRedeemHistory, so a wallet history reply is read through
     * that class's field names.
     */
    @POST("getWalletHistory")
    Call<RedeemPointHistoryResponse> getWalletHistory(@Body RequestBody body);
}
