/*
 * Declares the client's HTTP calls as a Retrofit interface. Each method maps to a relative path,
 * which is resolved against the base URL of the Retrofit that creates the service. Each method
 * returns an unsent Call that does nothing until execute or enqueue is called, and a Call can run
 * only once. Request bodies come in three shapes: prebuilt RequestBody objects, Maps that the Gson
 * converter writes as JSON, and multipart parts. Answers of model types go through the same Gson
 * converter, while ResponseBody answers skip conversion. NetworkHelper.setBaseUrl only drops its
 * cached Retrofit, so a service created before that call keeps the old base URL.
 */
package app.api;

import com.easy.customer.models.datamodels.Document;
import com.easy.customer.models.responsemodels.AddWalletResponse;
import com.easy.customer.models.responsemodels.AllEmergencyContactsResponse;
import com.easy.customer.models.responsemodels.CancelTripResponse;
import com.easy.customer.models.responsemodels.CardsResponse;
import com.easy.customer.models.responsemodels.ConvertLoyaltyToMobileCardResponse;
import com.easy.customer.models.responsemodels.CountriesResponse;
import com.easy.customer.models.responsemodels.CreateTripResponse;
import com.easy.customer.models.responsemodels.DocumentResponse;
import com.easy.customer.models.responsemodels.EmergencyContactResponse;
import com.easy.customer.models.responsemodels.FavouriteDriverResponse;
import com.easy.customer.models.responsemodels.InvoiceResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.MobileCardsResponse;
import com.easy.customer.models.responsemodels.PromoResponse;
import com.easy.customer.models.responsemodels.ProviderDetailResponse;
import com.easy.customer.models.responsemodels.SchedulesTripResponse;
import com.easy.customer.models.responsemodels.SearchUseForPaymentSplitResponse;
import com.easy.customer.models.responsemodels.SettingsDetailsResponse;
import com.easy.customer.models.responsemodels.TripHistoryDetailResponse;
import com.easy.customer.models.responsemodels.TripHistoryResponse;
import com.easy.customer.models.responsemodels.TripPathResponse;
import com.easy.customer.models.responsemodels.TripResponse;
import com.easy.customer.models.responsemodels.TypesResponse;
import com.easy.customer.models.responsemodels.UpdateDestinationResponse;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.responsemodels.VerificationResponse;
import com.easy.customer.models.responsemodels.WalletHistoryResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * The backend's calls, one path each (the method name), with JSON bodies built by
 * NetworkHelper.toJsonBody; the three profile/document calls are multipart with an optional
 * picture. getDirections and getDistanceMatrix are the Google web services, called on a Retrofit
 * built for AppConfig.MAPS_BASE_URL, and answer the raw JSON text.
 */
public interface ApiService {

    /**
     * The RequestBody is sent byte for byte as built, so Retrofit never checks its field names;
     * they are whatever the caller put into the JSONObject.
     */
    @POST("addCard")
    Call<IsSuccessResponse> addCard(@Body RequestBody body);

    @POST("addEmergencyContact")
    Call<EmergencyContactResponse> addEmergencyContact(@Body RequestBody body);

    @POST("addFavouriteDriver")
    Call<IsSuccessResponse> addFavouriteDriver(@Body RequestBody body);

    @POST("addWalletAmount")
    Call<AddWalletResponse> addWalletAmount(@Body RequestBody body);

    @POST("applyPromoCode")
    Call<PromoResponse> applyPromoCode(@Body RequestBody body);

    @POST("applyReferralCode")
    Call<IsSuccessResponse> applyReferralCode(@Body RequestBody body);

    /**
     * The answer has its own CancelTripResponse type rather than IsSuccessResponse, so Gson maps
     * whatever extra fields that model declares.
     */
    @POST("cancelTrip")
    Call<CancelTripResponse> cancelTrip(@Body RequestBody body);

    @POST("changePaymentType")
    Call<IsSuccessResponse> changePaymentType(@Body RequestBody body);

    @POST("changeWalletStatus")
    Call<IsSuccessResponse> changeWalletStatus(@Body RequestBody body);

    @POST("convertLoyaltyToMobileCard")
    Call<ConvertLoyaltyToMobileCardResponse> convertLoyaltyToMobileCard(@Body RequestBody body);

    /**
     * Seven calls here share CardsResponse. Gson leaves a field at its default when an answer's
     * JSON lacks it, so each caller should read only the fields its own call fills.
     */
    @POST("createPaymentIntent")
    Call<CardsResponse> createPaymentIntent(@Body RequestBody body);

    @POST("createTrip")
    Call<CreateTripResponse> createTrip(@Body RequestBody body);

    @POST("deleteCard")
    Call<IsSuccessResponse> deleteCard(@Body RequestBody body);

    @POST("deleteEmergencyContact")
    Call<IsSuccessResponse> deleteEmergencyContact(@Body RequestBody body);

    @POST("deleteUser")
    Call<IsSuccessResponse> deleteUser(@Body RequestBody body);

    @POST("forgotPassword")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody body);

    @POST("getAllDriverList")
    Call<FavouriteDriverResponse> getAllDriverList(@Body RequestBody body);

    @POST("getCards")
    Call<CardsResponse> getCards(@Body RequestBody body);

    /**
     * The only backend GET: it sends no body and no query, so every call asks for the same thing.
     */
    @GET("getCountries")
    Call<CountriesResponse> getCountries();

    /**
     * Each map entry becomes a URL-encoded query parameter. A null key or value makes Retrofit
     * throw IllegalArgumentException when the request is built. The path has no leading slash, so
     * it is appended to the maps base URL rather than replacing its path.
     */
    @GET("maps/api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> params);

    /**
     * The same query rules apply as for getDirections. The ResponseBody holds an open stream that
     * the caller must read or close.
     */
    @GET("maps/api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap Map<String, String> params);

    @POST("getDocuments")
    Call<DocumentResponse> getDocuments(@Body RequestBody body);

    @POST("getEmergencyContactList")
    Call<AllEmergencyContactsResponse> getEmergencyContactList(@Body RequestBody body);

    @POST("getFavouriteDrivers")
    Call<FavouriteDriverResponse> getFavouriteDrivers(@Body RequestBody body);

    @POST("getFutureTrip")
    Call<SchedulesTripResponse> getFutureTrip(@Body RequestBody body);

    @POST("getGoogleMapPath")
    Call<TripPathResponse> getGoogleMapPath(@Body RequestBody body);

    /**
     * One of six calls answered with UserDataResponse, together with login, verifyOtp,
     * registerUser, updateUser and transferLoyaltyPoints.
     */
    @POST("getLoyaltyPoints")
    Call<UserDataResponse> getLoyaltyPoints(@Body RequestBody body);

    @POST("getMobileCards")
    Call<MobileCardsResponse> getMobileCards(@Body RequestBody body);

    /**
     * getOtp, requestPasswordResetOtp and verifyAccount answer with VerificationResponse, but
     * verifyOtp answers with UserDataResponse.
     */
    @POST("getOtp")
    Call<VerificationResponse> getOtp(@Body RequestBody body);

    /**
     * This call takes a Map, not a RequestBody. The Gson converter writes it as one JSON object
     * with the keys as given, and each value is written according to its runtime type.
     */
    @POST("getPaystackAuthorizationUrl")
    Call<CardsResponse> getPaystackAuthorizationUrl(@Body Map<String, Object> params);

    @POST("getProviderInfo")
    Call<ProviderDetailResponse> getProviderInfo(@Body RequestBody body);

    @POST("getReferralCredit")
    Call<IsSuccessResponse> getReferralCredit(@Body RequestBody body);

    /**
     * The body is a Map, handled the same way as in getPaystackAuthorizationUrl.
     */
    @POST("getStripeAddCardIntent")
    Call<CardsResponse> getStripeAddCardIntent(@Body Map<String, Object> params);

    @POST("getStripePaymentIntent")
    Call<CardsResponse> getStripePaymentIntent(@Body RequestBody body);

    @POST("getTripHistoryDetail")
    Call<TripHistoryDetailResponse> getTripHistoryDetail(@Body RequestBody body);

    @POST("getTripStatus")
    Call<TripResponse> getTripStatus(@Body RequestBody body);

    @POST("getTypes")
    Call<TypesResponse> getTypes(@Body RequestBody body);

    @POST("getUserHistory")
    Call<TripHistoryResponse> getUserHistory(@Body RequestBody body);

    @POST("getUserInvoice")
    Call<InvoiceResponse> getUserInvoice(@Body RequestBody body);

    @POST("getUserSettings")
    Call<SettingsDetailsResponse> getUserSettings(@Body RequestBody body);

    @POST("getWalletHistory")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody body);

    @POST("giveRating")
    Call<IsSuccessResponse> giveRating(@Body RequestBody body);

    @POST("login")
    Call<UserDataResponse> login(@Body RequestBody body);

    @POST("makeVoiceCall")
    Call<IsSuccessResponse> makeVoiceCall(@Body RequestBody body);

    @POST("payByOtherMode")
    Call<IsSuccessResponse> payByOtherMode(@Body RequestBody body);

    @POST("payStripeIntentPayment")
    Call<IsSuccessResponse> payStripeIntentPayment(@Body RequestBody body);

    @POST("payTip")
    Call<IsSuccessResponse> payTip(@Body RequestBody body);

    @POST("payTripAmount")
    Call<CardsResponse> payTripAmount(@Body RequestBody body);

    /**
     * Retrofit leaves a null picture part out of the request, so a caller with no photo can pass
     * null. Each map entry becomes a form part named by its key, carrying the content type of its
     * own RequestBody.
     */
    @Multipart
    @POST("registerUser")
    Call<UserDataResponse> registerUser(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    @POST("removeFavouriteDriver")
    Call<IsSuccessResponse> removeFavouriteDriver(@Body RequestBody body);

    @POST("removePromoCode")
    Call<IsSuccessResponse> removePromoCode(@Body RequestBody body);

    @POST("requestPasswordResetOtp")
    Call<VerificationResponse> requestPasswordResetOtp(@Body RequestBody body);

    @POST("respondSplitPaymentRequest")
    Call<IsSuccessResponse> respondSplitPaymentRequest(@Body RequestBody body);

    @POST("searchUserForSplitPayment")
    Call<SearchUseForPaymentSplitResponse> searchUserForSplitPayment(@Body RequestBody body);

    @POST("selectCard")
    Call<IsSuccessResponse> selectCard(@Body RequestBody body);

    /**
     * This is the third call with a Map body, handled the same way as in
     * getPaystackAuthorizationUrl.
     */
    @POST("sendPaystackDetail")
    Call<CardsResponse> sendPaystackDetail(@Body Map<String, Object> params);

    @POST("sendSmsToEmergencyContact")
    Call<IsSuccessResponse> sendSmsToEmergencyContact(@Body RequestBody body);

    @POST("sendSplitPaymentRequest")
    Call<IsSuccessResponse> sendSplitPaymentRequest(@Body RequestBody body);

    /**
     * Answered with UpdateDestinationResponse, so the result is read from that model rather than
     * from a plain success flag.
     */
    @POST("setDestination")
    Call<UpdateDestinationResponse> setDestination(@Body RequestBody body);

    @POST("setGoogleMapPath")
    Call<IsSuccessResponse> setGoogleMapPath(@Body RequestBody body);

    @POST("setHomeAddress")
    Call<IsSuccessResponse> setHomeAddress(@Body RequestBody body);

    @POST("submitInvoice")
    Call<IsSuccessResponse> submitInvoice(@Body RequestBody body);

    @POST("submitProviderRating")
    Call<IsSuccessResponse> submitProviderRating(@Body RequestBody body);

    @POST("transferLoyaltyPoints")
    Call<UserDataResponse> transferLoyaltyPoints(@Body RequestBody body);

    @POST("updateDeviceToken")
    Call<IsSuccessResponse> updateDeviceToken(@Body RequestBody body);

    @POST("updateEmergencyContact")
    Call<EmergencyContactResponse> updateEmergencyContact(@Body RequestBody body);

    @POST("updatePassword")
    Call<IsSuccessResponse> updatePassword(@Body RequestBody body);

    /**
     * The part rules are the same as for registerUser: a null picture is skipped, and the map keys
     * name the text parts.
     */
    @Multipart
    @POST("updateUser")
    Call<UserDataResponse> updateUser(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    /**
     * This is the only call whose answer is parsed straight into a data model (Document) instead
     * of a response wrapper.
     */
    @Multipart
    @POST("uploadDocument")
    Call<Document> uploadDocument(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    @POST("verifyAccount")
    Call<VerificationResponse> verifyAccount(@Body RequestBody body);

    @POST("verifyOtp")
    Call<UserDataResponse> verifyOtp(@Body RequestBody body);
}
