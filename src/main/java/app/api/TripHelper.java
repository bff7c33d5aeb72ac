/*
 * Singleton, created eagerly, that turns network responses into app state and display data. It
 * parses map-service JSON (distance matrix, geocode, routes) into string maps and builds an
 * ordered fare breakdown as Invoice rows. It also copies settings, user, city, trip and provider
 * responses into SessionManager preferences and the CurrentTrip and AddressUtilsEasy singletons.
 * The constructor prepares shared public date and number formats, but init(Context) must run
 * before any method that uses the stored context or preferences, because both stay null until
 * then. Failed HTTP responses are reported through isResponseValid, and parse failures are logged
 * and reach callers as null.
 */
package app.api;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CurrencyManager;
import app.util.Logger;
import app.util.SessionManager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import retrofit2.Response;

import com.easy.customer.models.datamodels.AdminSettings;
import com.easy.customer.models.datamodels.CityDetail;
import com.easy.customer.models.datamodels.CityType;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.datamodels.Invoice;
import com.easy.customer.models.datamodels.Provider;
import com.easy.customer.models.datamodels.Trip;
import com.easy.customer.models.datamodels.UserData;
import com.easy.customer.models.datamodels.VehicleDetail;
import com.easy.customer.models.responsemodels.CreateTripResponse;
import com.easy.customer.models.responsemodels.ProviderDetailResponse;
import com.easy.customer.models.responsemodels.SettingsDetailsResponse;
import com.easy.customer.models.responsemodels.TripResponse;
import com.easy.customer.models.responsemodels.TypesResponse;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import okhttp3.ResponseBody;

public class TripHelper {

    /**
     * Built when the class loads, so the formats exist before init; the Context and SessionManager
     * are attached later by init and shared by every caller of getInstance.
     */
    private static final TripHelper instance = new TripHelper();
    /**
     * All these formats are public fields assigned in initFormats, so reassigning or reconfiguring
     * one from outside changes it for every user of the singleton.
     */
    public SimpleDateFormat isoUtcFormat;
    public SimpleDateFormat isoDeviceFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat amPmTimeFormat;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat dayFormat;
    /**
     * Always two decimals; for example, 7.5 prints as "7.50". createInvoiceList uses it for tax
     * percentages and surge multipliers whatever NumberFormat the caller passes.
     */
    public DecimalFormat priceFormat;
    /**
     * The "#" pattern prints no fraction digits; for example, 12.0 prints as "12".
     */
    public DecimalFormat wholeNumberFormat;
    /**
     * One decimal; for example, a provider rate of 4.67 is stored as "4.7" by saveProviderDetails.
     */
    public DecimalFormat ratingFormat;
    public SimpleDateFormat dayDateFormat;
    public SimpleDateFormat displayDateFormat;
    /**
     * Null until init runs; every save method writes through it.
     */
    private SessionManager preferences;
    private Context context;

    private TripHelper() {
        initFormats();
    }

    /**
     * Builds the per-unit suffix of a price subtitle. With unit "km" as an example, amounts up to
     * 1 give "/km", while 2.0 gives "/2.0km" because the Double's string form is concatenated.
     * Passing 0d, as the distance-cost row does, gives the plain "/unit" form.
     */
    private String formatPerUnit(Double amount, String unit) {
        if (amount <= 1)
            return "/" + unit;
        else
            return "/" + amount + unit;
    }

    public static TripHelper getInstance() {
        return instance;
    }

    /**
     * Reads from the Context stored by init, not from any Context passed to createInvoiceList.
     */
    private String getResourceString(int id) {
        return context.getResources().getString(id);
    }

    private Invoice createInvoice(String title, String price) {
        Invoice invoice = new Invoice();
        invoice.setPrice(price);
        invoice.setTitle(title);
        return invoice;
    }

    /**
     * Same as createInvoice plus a subtitle; createInvoiceList uses the subtitle to show the rate
     * behind a charge.
     */
    private Invoice createInvoiceWithSubTitle(String title, String price, String subTitle) {
        Invoice invoice = new Invoice();
        invoice.setPrice(price);
        invoice.setSubTitle(subTitle);
        invoice.setTitle(title);
        return invoice;
    }

    /**
     * Must run before the parsing, invoice and save methods, which read resources, show toasts or
     * write preferences through these two fields.
     */
    public void init(Context context) {
        preferences = SessionManager.getInstance(context);
        this.context = context;
    }

    /**
     * Returns a new instance on each call, using the English locale rather than the device default
     * that initFormats uses, so month and day names stay English on any device.
     */
    public SimpleDateFormat createDateFormat(String dateFormat) {
        return new SimpleDateFormat(dateFormat, java.util.Locale.ENGLISH);
    }

    /**
     * Reads the bundled country list raw resource fully into memory and deserializes it with Gson
     * as a list of Country.
     */
    public ArrayList<Country> loadCountryList() {
        InputStream jsonStream = context.getResources().openRawResource(R.raw.country_list);
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        int i;
        try {
            // Reads one byte at a time until read() returns -1 at end of stream.
            i = jsonStream.read();
            while (i != -1) {
                byteOutStream.write(i);
                i = jsonStream.read();
            }
            jsonStream.close();
        } catch (IOException e1) {
            // On a read failure the error is only printed, and Gson still parses whatever bytes
            // were copied before it.
            e1.printStackTrace();
        } finally {
            // Closes the stream on the path where read throws before the explicit close above is
            // reached.
            NetworkHelper.closeQuietly(jsonStream);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Country>>() {
        }.getType();
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return gson.fromJson(byteOutStream.toString(), type);
    }

    public void initFormats() {
        // The quoted 'Z' is a literal character; setting the zone to UTC makes formatted times
        // actually be UTC.
        isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Twelve-hour clock with marker, for example "2:05 PM" in an English locale.
        amPmTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        priceFormat = new DecimalFormat("0.00");
        ratingFormat = new DecimalFormat("0.0");
        wholeNumberFormat = new DecimalFormat("#");
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        dayFormat = new SimpleDateFormat("d", Locale.getDefault());
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        dayDateFormat = new SimpleDateFormat("EE, dd MMM", Locale.getDefault());
        // Same pattern as isoUtcFormat, but it formats and parses in the device's default time
        // zone.
        isoDeviceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        isoDeviceFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Returns false for a non-2xx status or a null body. In that case it already shows the HTTP
     * error for the code and dismisses the progress dialog, so callers only need to stop. It needs
     * init for the context.
     */
    public boolean isResponseValid(Response<?> response) {
        if (!response.isSuccessful() || response.body() == null) {
            AppUtils.showHttpError(response.code(), context);
            AppUtils.dismissProgress();
            return false;
        }
        return true;
    }

    /**
     * Returns a map of the first origin, first destination, raw distance and duration values and
     * the duration text, or null when the response is invalid, the status is not "OK" or parsing
     * fails.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        if (isResponseValid(response)) {
            HashMap<String, String> map;
            map = new HashMap<>();
            try {
                // ResponseBody.string() reads and consumes the body, so the body cannot be read
                // again after this.
                JSONObject object = new JSONObject(response.body().string());
                // getString throws JSONException when "status" is absent; it is caught below and
                // the method returns null.
                if (object.getString("status").equals("OK")) {

                    String destAddress = object.getJSONArray("destination_addresses").getString(0);
                    String srcAddress = object.getJSONArray("origin_addresses").getString(0);

                    // Only the first row's first element is used, which matches the first origin
                    // and first destination read above.
                    JSONObject objMetric = object.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);

                    // The "value" fields are kept as strings exactly as the server sent them;
                    // callers convert them if they need numbers.
                    String distance = objMetric.getJSONObject("distance").getString("value");
                    String time = objMetric.getJSONObject("duration").getString("value");
                    String durationText = objMetric.getJSONObject("duration").getString("text");

                    map.put("destination_addresses", destAddress);
                    map.put("distance", distance);
                    map.put("duration", time);
                    map.put("origin_addresses", srcAddress);
                    map.put("text", durationText);

                    return map;

                } else {
                    // optString returns "" when no error_message is present, so the toast may be
                    // empty.
                    AppUtils.showToast(object.optString("error_message"), context);
                }

            } catch (JSONException | IOException e) {
                Logger.logException("TripHelper", e);
            }
        }
        return null;
    }

    /**
     * Takes the raw JSON string, so no HTTP check is done here; only the first result is read. The
     * map gets formatted_address, lat, lng and any matched area keys, or the method returns null
     * on a non-"OK" status or a parse error.
     */
    public HashMap<String, String> parseGeocodeResponse(String response) {
        HashMap<String, String> map = null;
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("OK")) {

                map = new HashMap<>();
                JSONArray jsonArray = object.getJSONArray("results");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                JSONArray addressArray = jsonObject.getJSONArray("address_components");

                map.put("formatted_address", jsonObject.getString("formatted_address"));
                JSONObject geometry = jsonObject.getJSONObject("geometry");
                map.put("lat", geometry.getJSONObject("location").getString("lat"));
                map.put("lng", geometry.getJSONObject("location").getString("lng"));

                int len = addressArray.length();

                JSONObject addr_com;
                JSONArray typeArray;
                for (int j = 0; j < len; j++) {

                    addr_com = addressArray.getJSONObject(j);
                    typeArray = addr_com.getJSONArray("types");

                    // A component is matched only by its first type. One whose wanted type appears
                    // later in the types array is skipped, and a later component with the same
                    // first type overwrites an earlier one.
                    if (typeArray.length() > 0) {
                        if ("locality".equals(typeArray.get(0).toString())) {
                            map.put("locality", addr_com.getString("long_name"));
                        } else if ("administrative_area_level_2".equals(typeArray.get(0).toString())) {
                            map.put("administrative_area_level_2", addr_com.getString("long_name"));
                        } else if ("administrative_area_level_1".equals(typeArray.get(0).toString())) {
                            map.put("administrative_area_level_1", addr_com.getString("long_name"));
                        } else if ("country".equals(typeArray.get(0).toString())) {
                            map.put("country", addr_com.getString("long_name"));
                            // Only the country component stores two keys: the long name and the
                            // short name as country_code.
                            map.put("country_code", addr_com.getString("short_name"));
                        }
                    }
                }
                return map;
            } else {
                AppUtils.showToast(object.optString("error_message"), context);
            }

        } catch (JSONException e) {
            Logger.logException("TripHelper", e);
        }
        return null;
    }

    /**
     * Sums distance and duration over every leg of every route in the response. For example, legs
     * of 1200 and 800 give a distance of 2000.0.
     */
    public HashMap<String, String> parseRouteTotals(Response<ResponseBody> response) {
        if (isResponseValid(response)) {
            HashMap<String, String> map;
            map = new HashMap<>();
            try {
                JSONObject object = new JSONObject(response.body().string());

                // A non-"OK" status falls through to return null without a toast, unlike the
                // distance-matrix and geocode parsers.
                if (object.getString("status").equals("OK")) {
                    JSONArray routes = object.getJSONArray("routes");
                    double totalDistance = 0;
                    double totalTime = 0;
                    JSONArray legs;
                    for (int i = 0, len = routes.length(); i < len; i++) {
                        legs = ((JSONObject) routes.get(i)).getJSONArray("legs");
                        for (int j = 0, legLength = legs.length(); j < legLength; j++) {
                            totalDistance = totalDistance + Double.parseDouble(((JSONObject) legs.get(j)).getJSONObject("distance").getString("value"));
                            totalTime = totalTime + Double.parseDouble(((JSONObject) legs.get(j)).getJSONObject("duration").getString("value"));
                        }
                    }

                    // String.valueOf(double) always adds a fraction, so the map holds "2000.0"
                    // rather than "2000".
                    map.put("distance", String.valueOf(totalDistance));
                    map.put("duration", String.valueOf(totalTime));
                    return map;
                }
            } catch (JSONException | IOException e) {
                Logger.logException("TripHelper", e);
            }
        }
        return null;
    }

    /**
     * Builds the fare rows in a fixed display order, adding most rows only when their amount is
     * above zero. Amounts use the caller's NumberFormat, while tax and surge subtitles use
     * priceFormat.
     */
    public ArrayList<Invoice> createInvoiceList(Context context, Trip trip, CityType cityType, NumberFormat format) {

        ArrayList<Invoice> invoiceList = new ArrayList<>();

        // A missing trip or city type gives an empty list rather than null, so callers can bind it
        // directly.
        if (trip == null || cityType == null) return invoiceList;

        String unit = AppUtils.getUnitName(context, trip.getUnit());

        // Row titles come from this Context's resources, but the per-time suffix on the time and
        // wait rows goes through getResourceString and so uses the init Context.
        Resources resources = context.getResources();

        // Calculate Trip Type Amount
        if (trip.getTripType() == 0) {
            // Trip type 0 shows the fixed-rate row only for a fixed-fare trip with a positive
            // fixed price; any other trip type shows the trip-type amount under the same title
            // when it is positive.
            if (trip.isFixedFare() && trip.getFixedPrice() > 0)
                invoiceList.add(createInvoice(resources.getString(R.string.text_fixed_rate), format.format(trip.getFixedPrice())));
        } else {
            if (trip.getTripTypeAmount() > 0) {
                invoiceList.add(createInvoice(resources.getString(R.string.text_fixed_rate), format.format(trip.getTripTypeAmount())));
            }
        }

        // A non-empty car rental id always adds a base price row, even when the base price is
        // zero, with a subtitle built from the base time and base distance.
        if (!TextUtils.isEmpty(trip.getCarRentalId())) {
            // For example, base time 10 and base distance 5 give "10.00", then the minutes text,
            // then " & 5.00" and the raw unit name, with no slash, unlike formatPerUnit.
            String formatPerUnitTime = getInstance().priceFormat.format(cityType.getBasePriceTime()) + context.getResources().getString(R.string.text_unit_mins) + " & " + getInstance().priceFormat.format(cityType.getBasePriceDistance()) + AppUtils.getUnitName(context, trip.getUnit());
            invoiceList.add(createInvoiceWithSubTitle(resources.getString(R.string.text_base_price), format.format(cityType.getBasePrice()), formatPerUnitTime));
        } else {
            // Calculate Base Price
            if (cityType.getBasePrice() > 0 && !trip.isFixedFare()) {
                // Skipped for fixed-fare trips. For example, base price 5 with base distance 2
                // gives the subtitle of the formatted 5 followed by "/2.0" and the unit.
                invoiceList.add(createInvoiceWithSubTitle(
                        resources.getString(R.string.text_base_price),
                        format.format(cityType.getBasePrice()),
                        format.format(cityType.getBasePrice()) + formatPerUnit(cityType.getBasePriceDistance(), unit)));
            }
        }
        // add distance cost to invoice
        if (trip.getDistanceCost() > 0)
            invoiceList.add(createInvoiceWithSubTitle(
                    resources.getString(R.string.text_distance_cost),
                    format.format(trip.getDistanceCost()),
                    format.format(cityType.getPricePerUnitDistance()) + formatPerUnit(0d, unit)));

        // add time cost to invoice
        if (trip.getTimeCost() > 0)
            invoiceList.add(createInvoiceWithSubTitle(
                    resources.getString(R.string.text_time_cost),
                    format.format(trip.getTimeCost()),
                    format.format(cityType.getPriceForTotalTime()) + getResourceString(R.string.text_unit_per_time)));

        // add Wait Time Cost to invoice
        if (trip.getWaitingTimeCost() > 0)
            invoiceList.add(createInvoiceWithSubTitle(
                    resources.getString(R.string.text_wait_time_cost),
                    format.format(trip.getWaitingTimeCost()),
                    format.format(cityType.getPriceForWaitingTime()) + getResourceString(R.string.text_unit_per_time)));

        // add Tax amount to invoice summary
        if (trip.getTaxFee() > 0)
            invoiceList.add(createInvoiceWithSubTitle(
                    resources.getString(R.string.text_tax),
                    format.format(trip.getTaxFee()),
                    getInstance().priceFormat.format(cityType.getTax()) + "%"));

        // If Surge fare apply add it to Invoice summary
        if (trip.getSurgeFee() > 0) {
            // The subtitle shows the multiplier, for example "x1.50" for 1.5. After this come tip,
            // toll, miscellaneous fee, user tax, then the referral, promo, wallet, remaining, card
            // and cash rows.
            invoiceList.add(createInvoiceWithSubTitle(
                    resources.getString(R.string.text_surge_price),
                    format.format(trip.getSurgeFee()),
                    "x" + getInstance().priceFormat.format(trip.getSurgeMultiplier())));
        }

        // add tip to invoice.
        if (trip.getTipAmount() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_tip), format.format(trip.getTipAmount())));

        // add toll fee to invoice.
        if (trip.getTollAmount() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_toll), format.format(trip.getTollAmount())));

        // add user_miscellaneous_fee fee in invoice.
        if (trip.getUserMiscellaneousFee() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_user_miscellaneous_fee), format.format(trip.getUserMiscellaneousFee())));

        // add user tax fee in invoice.
        if (trip.getUserTaxFee() > 0)
            invoiceList.add(createInvoiceWithSubTitle(
                    resources.getString(R.string.text_user_city_tax),
                    format.format(trip.getUserTaxFee()),
                    getInstance().priceFormat.format(cityType.getUserTax()) + "%"));

        // If referral applied add it to Invoice summary
        if (trip.getReferralPayment() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_referral_bonus), format.format(trip.getReferralPayment())));

        // If promo applied add it to Invoice summary
        if (trip.getPromoPayment() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_promo_bonus), format.format(trip.getPromoPayment())));

        // If wallet payment applied add it to Invoice summary
        if (trip.getWalletPayment() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_wallet), format.format(trip.getWalletPayment())));

        // if remaining payment apply add it to invoice.
        if (trip.getRemainingPayment() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_remain), format.format(trip.getRemainingPayment())));

        // If payment made with card, add it to Invoice summary
        if (trip.getCardPayment() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_payment_with_card), format.format(trip.getCardPayment())));

        // If payment made with cash, add it to Invoice summary
        if (trip.getCashPayment() > 0)
            invoiceList.add(createInvoice(resources.getString(R.string.text_payment_with_cash), format.format(trip.getCashPayment())));

        // Row order follows the order of these checks, so moving a block changes the order on
        // screen.
        return invoiceList;
    }

    /**
     * On success, copies the provider's name, id, car, phone, picture URL, formatted rating and
     * phone code into CurrentTrip; on failure, shows the error code. Returns the response's
     * success flag either way.
     */
    public boolean saveProviderDetails(ProviderDetailResponse response) {
        boolean success = response.isSuccess();
        if (success) {
            CurrentTrip current = CurrentTrip.getInstance();
            Provider provider = response.getProvider();
            current.setProviderFirstName(provider.getFirstName());
            current.setProviderLastName(provider.getLastName());
            current.setProviderId(provider.getId());
            current.setProviderCarModel(provider.getCarModel());
            current.setProviderCarNumber(provider.getCarNumber());
            // The picture path is prefixed with the current AppConfig.imageBaseUrl, which
            // saveSettings may replace, so the URL depends on whether settings were saved first.
            current.setProviderProfileImage(AppConfig.imageBaseUrl + provider.getPicture());
            current.setProviderPhone(provider.getPhone());
            current.setRating(ratingFormat.format(provider.getRate()));
            current.setPhoneCountryCode(provider.getCountryPhoneCode());

            // Stores the first selected vehicle and stops. If none is selected, the loop ends with
            // the vehicle set to null. A null or empty list leaves the previous vehicle untouched.
            if (provider.getVehicleDetail() != null && !provider.getVehicleDetail().isEmpty()) {
                for (VehicleDetail vehicleDetail : provider.getVehicleDetail()) {
                    if (vehicleDetail.isIsSelected()) {
                        current.setCurrentVehicle(vehicleDetail);
                        break;
                    } else {
                        current.setCurrentVehicle(null);
                    }
                }
            }
        } else {
            AppUtils.showErrorCode(response.getErrorCode(), context);
        }
        return success;
    }

    /**
     * Only the trip id is stored, and only on success; nothing is shown on failure.
     */
    public boolean saveCreatedTrip(CreateTripResponse response) {
        boolean success = response.isSuccess();
        if (success) {
            preferences.setTripId(response.getTripId());
        }
        return success;
    }

    /**
     * On success, copies the trip's state, payment, provider, address, location and totals into
     * CurrentTrip and the city's payment flags into preferences. Returns false without touching
     * anything otherwise.
     */
    public boolean saveTripDetails(TripResponse response) {
        boolean stored = false;
        if (response.isSuccess()) {
            CurrentTrip currentTrip = CurrentTrip.getInstance();
            currentTrip.setPriceForWaitingTime(response.getPriceForWaitingTime());
            currentTrip.setTotalWaitTime(response.getTotalWaitTime());
            Trip trip = response.getTrip();
            currentTrip.setIsTripCanceled(trip.getIsTripCancelled());
            currentTrip.setTotal(trip.getTotal());
            currentTrip.setPromoPayment(trip.getPromoPayment());
            currentTrip.setReferralPayment(trip.getReferralPayment());
            currentTrip.setTotalAfterSurgeFees(trip.getTotalAfterSurgeFees());
            currentTrip.setFixedRate(trip.isFixedFare());
            currentTrip.setIsTripEnd(trip.getIsTripEnd());
            currentTrip.setTip(trip.isIsTip());
            // The trip id goes to preferences, not CurrentTrip, so it is kept with the other
            // session values.
            preferences.setTripId(trip.getId());
            currentTrip.setPaymentMode(trip.getPaymentMode());
            currentTrip.setProviderId(trip.getConfirmedProvider());
            currentTrip.setSrcAddress(trip.getSourceAddress());
            currentTrip.setDestAddress(trip.getDestinationAddress());
            currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
            currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
            currentTrip.setIsProviderRated(trip.getIsProviderRated());
            currentTrip.setUnit(trip.getUnit());
            currentTrip.setCurrencyCode(trip.getCurrencycode());
            currentTrip.setTripNumber(String.valueOf(trip.getUniqueId()));
            currentTrip.setTripTypeAmount(trip.getTripTypeAmount());
            currentTrip.setTripType(trip.getTripType());
            currentTrip.setCancellationFee(response.getCancellationFee());
            // The source location list is read as latitude at index 0 and longitude at index 1.
            currentTrip.setSrcLatitude(trip.getSourceLocation().get(0));
            currentTrip.setSrcLongitude(trip.getSourceLocation().get(1));
            // A missing, empty or null-first destination is stored as 0.0, 0.0 instead of leaving
            // the previous trip's destination.
            if (trip.getDestinationLocation() == null || trip.getDestinationLocation().isEmpty() || trip.getDestinationLocation().get(0) == null) {
                currentTrip.setDestLatitude(0.0);
                currentTrip.setDestLongitude(0.0);
            } else {
                currentTrip.setDestLatitude(trip.getDestinationLocation().get(0));
                currentTrip.setDestLongitude(trip.getDestinationLocation().get(1));
            }

            CityDetail cityDetail = response.getCityDetail();
            // The same four payment and promo flags are written by saveCityDetails, so whichever
            // of the two runs last decides them.
            preferences.setIsPaymentModeCard(cityDetail.getIsPaymentModeCard());
            preferences.setIsPaymentModeCash(cityDetail.getIsPaymentModeCash());
            preferences.setIsPromoApplyForCard(cityDetail.getIsPromoApplyForCard());
            preferences.setIsPromoApplyForCash(cityDetail.getIsPromoApplyForCash());
            currentTrip.setIsPromoUsed(response.getIsPromoUsed());

            // Like the provider picture, this URL is built from the image base URL current at the
            // time of the call.
            currentTrip.setDriverCarImage(AppConfig.imageBaseUrl + response.getMapPinImageUrl());
            // The int cast drops the fraction; for example, 12.9 is stored as 12.
            currentTrip.setTotalTime((int) trip.getTotalTime());
            currentTrip.setTotalDistance(trip.getTotalDistance());
            currentTrip.setFavouriteProvider(trip.isFavouriteProvider());
            currentTrip.setSplitPaymentUsers(trip.getSplitPaymentUsers());
            currentTrip.setRideShare(trip.isRideShare());
            stored = true;
        }
        return stored;
    }

    public boolean saveCityDetails(TypesResponse response) {
        // Nothing is stored unless the call succeeded and returned at least one city type.
        boolean saved = response.isSuccess() && response.getCityTypes() != null && !response.getCityTypes().isEmpty();
        if (saved) {
            CityDetail cityDetail = response.getCityDetail();
            preferences.setIsPaymentModeCard(cityDetail.getIsPaymentModeCard());
            preferences.setIsPaymentModeCash(cityDetail.getIsPaymentModeCash());
            preferences.setIsPromoApplyForCard(cityDetail.getIsPromoApplyForCard());
            preferences.setIsPromoApplyForCash(cityDetail.getIsPromoApplyForCash());
            CurrentTrip currentTrip = CurrentTrip.getInstance();
            currentTrip.setServerTime(response.getServerTime());
            currentTrip.setCityTimeZone(cityDetail.getTimezone());
            currentTrip.setAskForFixedRate(cityDetail.isIsAskUserForFixedFare());
            currentTrip.setCountryName(cityDetail.getCountryname());
        }
        return saved;
    }

    /**
     * Copies admin settings into preferences and, when user data is present, restores the user's
     * session, trip and address state. The response must carry admin settings, which are read
     * without a null check.
     */
    public void saveSettings(SettingsDetailsResponse response) {
        AdminSettings setting = response.getAdminSettings();
        // An empty image base URL keeps the existing AppConfig value, so image URLs built later
        // still have a prefix.
        if (!TextUtils.isEmpty(response.getAdminSettings().getImageBaseUrl())) {
            AppConfig.imageBaseUrl = response.getAdminSettings().getImageBaseUrl();
        }
        preferences.setShowEstimation(setting.isShowEstimationInUserApp());
        preferences.setGoogleKey(setting.getAndroidUserAppGoogleKey());
        // The places autocomplete key falls back first to the user app key and then to the key
        // bundled in resources, so it is never left empty by an empty server value.
        if (!TextUtils.isEmpty(setting.getAndroidPlacesAutoCompleteKey()))
            preferences.setPlacesAutoCompleteKey(setting.getAndroidPlacesAutoCompleteKey());
        else if (!TextUtils.isEmpty(setting.getAndroidUserAppGoogleKey()))
            preferences.setPlacesAutoCompleteKey(setting.getAndroidUserAppGoogleKey());
        else
            preferences.setPlacesAutoCompleteKey(context.getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
        preferences.setStripePublishableKey(setting.getStripePublishableKey());
        preferences.setTwilioNumber(setting.getTwilioNumber());
        preferences.setTermsAndConditionUrl(setting.getTermsAndConditionUrl());
        preferences.setPrivacyPolicyUrl(setting.getPrivacyPolicyUrl());
        preferences.setUserEmailVerification(setting.isUserEmailVerification());
        preferences.setUserSocialLogin(setting.isUserSocialLogin());
        preferences.setUserSms(setting.isUserSms());
        preferences.setContactUsEmail(setting.getContactUsEmail());
        preferences.setAdminPhone(setting.getAdminPhone());
        preferences.setScheduledRequestPreStartMinute(setting.getScheduledRequestPreStartMinute());
        preferences.setUserPath(setting.isUserPath());
        // Clears any stored trip id; when user data is present, the user's own trip id below
        // replaces it.
        preferences.setTripId("");
        // Loyalty type and value are stored as strings through String.valueOf.
        preferences.setUserLoyaltyType(String.valueOf(setting.getUser_loyalty_type()));
        preferences.setUserLoyaltyValue(String.valueOf(setting.getUser_loyalty_value()));
        preferences.setTwilioCallMasking(setting.isTwilioCallMasking());
        preferences.setMinimumPhoneNumberLength(setting.getMinimumPhoneNumberLength());
        preferences.setMaximumPhoneNumberLength(setting.getMaximumPhoneNumberLength());

        preferences.setSplitPayment(setting.isSplitPayment());
        preferences.setMaxSplitUser(setting.getMaxSplitUser());

        preferences.setAllowMultipleStops(setting.isAllowMultipleStops());
        preferences.setMultipleStopCount(setting.getMultipleStopCount());

        if (response.getUserData() != null) {
            UserData userData = response.getUserData();
            preferences.setIsReferral(userData.getIsReferral());
            preferences.setTripId(userData.getTripId());
            preferences.setLoyaltyBalance(userData.getLoyaltyBalance());
            preferences.setCity(userData.getCity());
            saveFavouriteAddresses(userData);

            // CurrentTrip receives trip-end, provider and acceptance state from the user data so
            // an ongoing trip can be resumed.
            CurrentTrip.getInstance().setIsTripEnd(userData.getIsTripEnd());
            CurrentTrip.getInstance().setProviderId(userData.getProviderId());
            CurrentTrip.getInstance().setIsProviderAccepted(userData.getIsProviderAccepted());
            CurrentTrip.getInstance().setIsProviderStatus(userData.getIsProviderStatus());
            CurrentTrip.getInstance().setCorporateDetail(userData.getCorporateDetail());

            // The wallet currency updates both CurrentTrip and CurrencyManager, and only when
            // non-empty; otherwise both keep their previous codes.
            if (!TextUtils.isEmpty(userData.getWalletCurrencyCode())) {
                CurrentTrip.getInstance().setCurrencyCode(userData.getWalletCurrencyCode());
                CurrencyManager.getInstance().setCurrencyCode(userData.getWalletCurrencyCode());
            }
            if (userData.getCountryDetail() != null) {
                preferences.setCountryReferral(userData.getCountryDetail().isReferral());
            }
        } else {
            // With no user data in the response, the stored session token is cleared.
            preferences.setSessionToken(null);
        }

        // A pending split payment request is copied only when present; a null one leaves any
        // earlier request in CurrentTrip.
        if (response.getSplitPaymentRequest() != null) {
            CurrentTrip.getInstance().setSplitPaymentRequest(response.getSplitPaymentRequest());
        }
    }

    /**
     * The saved home and work addresses, which the server keeps and sends with the user data; they
     * are not stored on the device.
     */
    private void saveFavouriteAddresses(UserData userData) {
        AddressUtilsEasy addressUtils = AddressUtilsEasy.getInstance();
        addressUtils.setHomeAddress(userData.getHomeAddress());
        // Trimmed copies from AppUtils.formatAddress are stored beside the full home and work
        // addresses.
        addressUtils.setTrimmedHomeAddress(AppUtils.formatAddress(userData.getHomeAddress()));
        addressUtils.setHomeLatitude(userData.getHomeLatitude());
        addressUtils.setHomeLongitude(userData.getHomeLongitude());
        addressUtils.setWorkAddress(userData.getWorkAddress());
        addressUtils.setTrimmedWorkAddress(AppUtils.formatAddress(userData.getWorkAddress()));
        addressUtils.setWorkLatitude(userData.getWorkLatitude());
        addressUtils.setWorkLongitude(userData.getWorkLongitude());
    }

    /**
     * On success, always stores the basic profile. saveCred additionally stores the token,
     * referral, approval, corporate and favourite-address data, and toast shows the server
     * message. Returns the success flag.
     */
    public boolean saveUserData(UserDataResponse userResponse, boolean saveCred, boolean toast) {
        boolean saved = userResponse.isSuccess();
        if (saved) {
            UserData userData = userResponse.getUserData();
            preferences.setUserId(userData.getUserId());
            preferences.setPhone(userData.getPhone());
            preferences.setFirstName(userData.getFirstName());
            preferences.setLastName(userData.getLastName());
            // The picture path is prefixed with the image base URL current at the time of the
            // call.
            preferences.setProfilePicture(AppConfig.imageBaseUrl + userData.getPicture());
            preferences.setCountryPhoneCode(userData.getCountryPhoneCode());
            preferences.setEmail(userData.getEmail());
            preferences.setCity(userData.getCity());

            if (saveCred) {
                CurrentTrip.getInstance().setCurrencyCode(userData.getWalletCurrencyCode());
                preferences.setSessionToken(userData.getToken());
                // The first social id is stored, or an empty string when the list is null or
                // empty.
                preferences.setSocialId(userData.getSocialIds() != null && userData.getSocialIds().size() > 0 ? userData.getSocialIds().get(0) : "");
                preferences.setReferralCode(userData.getReferralCode());
                preferences.setIsDocumentUploaded(userData.getIsDocumentUploaded());
                preferences.setIsApproved(userData.getIsApproved());
                preferences.setIsReferral(userData.getIsReferral());
                if (userData.getCountryDetail() != null) {
                    preferences.setCountryReferral(userData.getCountryDetail().isReferral());
                }
                CurrentTrip.getInstance().setCorporateDetail(userData.getCorporateDetail());
                saveFavouriteAddresses(userData);

            }
            if (toast) {
                AppUtils.showMessageCode(userResponse.getMessage(), context);
            }
            if (userResponse.getSplitPaymentRequest() != null) {
                CurrentTrip.getInstance().setSplitPaymentRequest(userResponse.getSplitPaymentRequest());
            }
        } else {
            // On failure, the bundled country list is loaded into CurrentTrip, and the error code
            // is shown only when it is non-zero.
            CurrentTrip.getInstance().setCountryCodes(instance.loadCountryList());
            if (userResponse.getErrorCode() != 0) {
                AppUtils.showErrorCode(userResponse.getErrorCode(), context);
            }
        }
        return saved;
    }

}
