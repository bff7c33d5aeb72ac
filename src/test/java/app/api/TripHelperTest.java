package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.SettingsDetailsResponse;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.singleton.CurrentTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.util.AppConfig;
import app.util.SessionManager;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class TripHelperTest {

    private TripHelper helper;
    private SessionManager session;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        helper = TripHelper.getInstance();
        helper.init(context);
        session = SessionManager.getInstance(context);
        CurrentTrip.getInstance().clear();
        AppConfig.imageBaseUrl = "";
    }

    private static Response<ResponseBody> json(String text) {
        return Response.success(ResponseBody.create(MediaType.parse("application/json"), text));
    }

    @Test
    public void responseGatePassesOnlySuccessfulCallsWithABody() {
        assertTrue(helper.isResponseValid(Response.success(new IsSuccessResponse())));
        assertFalse(helper.isResponseValid(Response.success((IsSuccessResponse) null)));
        assertFalse(helper.isResponseValid(Response.error(500, ResponseBody.create(null, "{}"))));
    }

    @Test
    public void userDataWithSuccessFalseStoresNothingAndLoadsTheBundledCountries() {
        session.setUserId("kept");
        UserDataResponse rejected = NetworkHelper.getGson().fromJson(
                "{\"success\":false,\"error_code\":408,\"user_detail\":{\"user_id\":\"other\"}}",
                UserDataResponse.class);

        assertTrue(helper.isResponseValid(Response.success(rejected)));
        assertFalse(helper.saveUserData(rejected, true, false));
        assertEquals("kept", session.getUserId());
        assertFalse(CurrentTrip.getInstance().getCountryCodes().isEmpty());
    }

    @Test
    public void distanceMatrixGivesTheFirstElementAndAddresses() {
        HashMap<String, String> map = helper.parseDistanceMatrix(json("{\"status\":\"OK\","
                + "\"destination_addresses\":[\"2 Dock Road\"],\"origin_addresses\":[\"1 Main Street\"],"
                + "\"rows\":[{\"elements\":[{\"distance\":{\"value\":1200,\"text\":\"1.2 km\"},"
                + "\"duration\":{\"value\":300,\"text\":\"5 mins\"}}]}]}"));

        assertEquals("1200", map.get("distance"));
        assertEquals("300", map.get("duration"));
        assertEquals("5 mins", map.get("text"));
        assertEquals("2 Dock Road", map.get("destination_addresses"));
        assertEquals("1 Main Street", map.get("origin_addresses"));
        assertNull(helper.parseDistanceMatrix(json("{\"status\":\"REQUEST_DENIED\",\"error_message\":\"no key\"}")));
    }

    @Test
    public void routeTotalsSumEveryLeg() {
        HashMap<String, String> map = helper.parseRouteTotals(json("{\"status\":\"OK\",\"routes\":[{\"legs\":["
                + "{\"distance\":{\"value\":1200},\"duration\":{\"value\":300}},"
                + "{\"distance\":{\"value\":800},\"duration\":{\"value\":100}}]}]}"));

        assertEquals("2000.0", map.get("distance"));
        assertEquals("400.0", map.get("duration"));
        assertNull(helper.parseRouteTotals(json("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")));
    }

    @Test
    public void settingsAreReadBackThroughTheSession() {
        session.setSessionToken("token-1");
        helper.saveSettings(NetworkHelper.getGson().fromJson("{\"success\":true,"
                + "\"setting_detail\":{\"image_base_url\":\"http://img.test/\",\"android_user_app_google_key\":\"g-key\","
                + "\"android_places_auto_complete_key\":\"\",\"stripe_publishable_key\":\"pk_1\","
                + "\"terms_and_condition_url\":\"http://t.test\",\"contact_us_email\":\"help@test\",\"admin_phone\":\"555\","
                + "\"twilio_call_masking\":true,\"user_path\":true,\"minimum_phone_number_length\":8,"
                + "\"maximum_phone_number_length\":10,\"max_split_user\":3,\"allow_multiple_stops\":true,"
                + "\"multiple_stop_count\":2},"
                + "\"user_detail\":{\"trip_id\":\"trip-9\",\"loyalty_balance\":40,\"is_trip_end\":0,"
                + "\"provider_id\":\"p-1\",\"is_provider_accepted\":1,\"is_provider_status\":4,"
                + "\"wallet_currency_code\":\"EUR\"}}", SettingsDetailsResponse.class));

        assertEquals("http://img.test/", AppConfig.imageBaseUrl);
        assertEquals("g-key", session.getGoogleApiKey());
        assertEquals("g-key", session.getPlacesApiKey());
        assertEquals("pk_1", session.getPaymentKey());
        assertEquals("http://t.test", session.getTermsUrl());
        assertEquals("help@test", session.getAdminEmail());
        assertEquals("555", session.getAdminPhone());
        assertTrue(session.isInAppCallEnabled());
        assertTrue(session.isDirectionsEnabled());
        assertEquals(8, session.getMinimumPhoneNumberLength());
        assertEquals(10, session.getMaximumPhoneNumberLength());
        assertEquals(3, session.getMaxSplitPaymentUsers());
        assertTrue(session.isMultipleStopsEnabled());
        assertEquals(2, session.getMaxStopCount());
        assertEquals("trip-9", session.getTripId());
        assertEquals(40, session.getLoyaltyBalance());
        assertEquals("token-1", session.getSessionToken());
        CurrentTrip trip = CurrentTrip.getInstance();
        assertEquals("p-1", trip.getProviderId());
        assertEquals(1, trip.getIsProviderAccepted());
        assertEquals(4, trip.getIsProviderStatus());
        assertEquals("EUR", trip.getCurrencyCode());

        helper.saveSettings(NetworkHelper.getGson().fromJson(
                "{\"success\":true,\"setting_detail\":{}}", SettingsDetailsResponse.class));
        assertEquals("", session.getSessionToken());
        assertEquals("", session.getTripId());
    }

    @Test
    public void userDataIsReadBackThroughTheSession() {
        AppConfig.imageBaseUrl = "http://img.test/";
        UserDataResponse response = NetworkHelper.getGson().fromJson("{\"success\":true,\"message\":\"\","
                + "\"user_detail\":{\"user_id\":\"u-1\",\"phone\":\"501234567\",\"first_name\":\"Ann\","
                + "\"last_name\":\"Lee\",\"picture\":\"u-1.png\",\"country_phone_code\":\"+966\","
                + "\"email\":\"ann@test\",\"token\":\"token-2\",\"social_ids\":[\"s-1\",\"s-2\"],"
                + "\"referral_code\":\"ANN1\",\"is_document_uploaded\":1,\"is_approved\":1,"
                + "\"wallet_currency_code\":\"SAR\"}}", UserDataResponse.class);

        assertTrue(helper.saveUserData(response, true, false));
        assertEquals("u-1", session.getUserId());
        assertEquals("501234567", session.getPhoneNumber());
        assertEquals("Ann", session.getFirstName());
        assertEquals("Lee", session.getLastName());
        assertEquals("http://img.test/u-1.png", session.getProfilePicture());
        assertEquals("+966", session.getCountryPhoneCode());
        assertEquals("ann@test", session.getEmail());
        assertEquals("token-2", session.getSessionToken());
        assertEquals("s-1", session.getSocialId());
        assertEquals("ANN1", session.getReferralCode());
        assertEquals(1, session.getIsDocumentUploaded());
        assertEquals(1, session.getIsApproved());
        assertEquals("SAR", CurrentTrip.getInstance().getCurrencyCode());
    }
}
