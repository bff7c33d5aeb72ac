/*
 * Checks TripHelper's response handling with real Retrofit and OkHttp objects under Robolectric.
 * It covers the success gate, saving user data and settings into SessionManager, and parsing
 * distance-matrix and directions JSON into string maps. Each test starts from the shared
 * singletons that setUp initialises, with the current trip's state cleared first.
 */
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
        // TripHelper, SessionManager and CurrentTrip are singletons that outlive a test, so the
        // current trip is emptied here; otherwise country codes loaded by an earlier test would
        // satisfy the isEmpty check in the user-data test.
        CurrentTrip.getInstance().clear();
    }

    /**
     * Wraps raw JSON in a successful Response, so the parsers read the body text themselves, as
     * they do for calls that return ResponseBody.
     */
    private static Response<ResponseBody> json(String text) {
        return Response.success(ResponseBody.create(MediaType.parse("application/json"), text));
    }

    @Test
    public void responseGatePassesOnlySuccessfulCallsWithABody() {
        // A response counts as valid only when the call succeeded and the body is non-null; an
        // empty IsSuccessResponse still passes.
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

        // The HTTP layer accepts this body, so the refusal below comes from its success flag, not
        // from the gate.
        assertTrue(helper.isResponseValid(Response.success(rejected)));
        assertFalse(helper.saveUserData(rejected, true, false));
        // The user id from the rejected body is never written, so the earlier value stays.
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
        // "text" carries the duration's text, not the distance's "1.2 km".
        assertEquals("5 mins", map.get("text"));
        assertEquals("2 Dock Road", map.get("destination_addresses"));
        assertEquals("1 Main Street", map.get("origin_addresses"));
        // Any status other than OK yields null instead of a map.
        assertNull(helper.parseDistanceMatrix(json("{\"status\":\"REQUEST_DENIED\",\"error_message\":\"no key\"}")));
    }

    @Test
    public void routeTotalsSumEveryLeg() {
        HashMap<String, String> map = helper.parseRouteTotals(json("{\"status\":\"OK\",\"routes\":[{\"legs\":["
                + "{\"distance\":{\"value\":1200},\"duration\":{\"value\":300}},"
                + "{\"distance\":{\"value\":800},\"duration\":{\"value\":100}}]}]}"));

        // Legs are summed as numbers and stored in their double form: 1200 + 800 gives "2000.0",
        // and 300 + 100 gives "400.0".
        assertEquals("2000.0", map.get("distance"));
        assertEquals("400.0", map.get("duration"));
        assertNull(helper.parseRouteTotals(json("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")));
    }

    @Test
    public void placesKeyFallsBackToTheAppKeyThenTheBundledOneAndNoUserDataClearsTheSession() {
        session.setSessionToken("token-1");
        session.setTripId("trip-9");
        helper.saveSettings(NetworkHelper.getGson().fromJson("{\"success\":true,\"setting_detail\":"
                + "{\"android_user_app_google_key\":\"g-key\",\"android_places_auto_complete_key\":\"\"}}",
                SettingsDetailsResponse.class));
        // The empty autocomplete key is skipped in favour of the app's Google key.
        assertEquals("g-key", session.getPlacesApiKey());
        // Saving settings also blanks the stored session token and trip id.
        assertEquals("", session.getSessionToken());
        assertEquals("", session.getTripId());

        // With no keys at all, the places key comes from the app's GOOGLE_ANDROID_API_KEY string
        // resource.
        helper.saveSettings(NetworkHelper.getGson().fromJson(
                "{\"success\":true,\"setting_detail\":{}}", SettingsDetailsResponse.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(production.easy.customer.R.string.GOOGLE_ANDROID_API_KEY),
                session.getPlacesApiKey());
    }
}
