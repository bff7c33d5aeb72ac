/*
 * Every field is a private slot with a plain getter, setter or both. No method checks or copies
 * what it stores, so lists and objects are shared with whoever set them. The flags that track the
 * trip's progress (accepted, rated, status, cancelled, ended, promo used) are ints rather than
 * booleans, and MapFragment treats isProviderAccepted == 1 as accepted. The only method with logic
 * of its own is clear(), which puts the state back to its defaults.
 */
package com.easy.customer.models.singleton;

import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.datamodels.SplitPaymentRequest;
import com.easy.customer.models.datamodels.VehicleDetail;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.ArrayList;

/**
 * In-memory state of the running trip and its provider, filled by TripHelper and the trip screens.
 * Screens keep the one instance, so clear() resets it in place.
 */
public class CurrentTrip {

    /**
     * Created when the class loads; the private constructor makes this the only instance, and
     * getInstance never returns null.
     */
    private static final CurrentTrip instance = new CurrentTrip();

    private boolean askForFixedRate;
    /**
     * The one field clear() leaves alone, so a token outlives the trip until
     * setAutocompleteSessionToken replaces it.
     */
    private AutocompleteSessionToken autocompleteSessionToken;
    private double cancellationFee;
    private String cityTimeZone;
    /**
     * Typed Object, so any value is stored as given; clear() sets it to null.
     */
    private Object corporateDetail;
    /**
     * The list is stored by reference, not copied. After clear() the getter returns null, not an
     * empty list.
     */
    private ArrayList<Country> countryCodes;
    private String countryName;
    private String currencyCode;
    private VehicleDetail currentVehicle;
    private String destAddress;
    /**
     * Destination and source coordinates are separate doubles, 0 both before they are set and
     * after clear().
     */
    private double destLatitude;
    private double destLongitude;
    private String driverCarImage;
    private boolean favouriteProvider;
    private boolean fixedRate;
    /**
     * An int, the same type as is_promo_used in TripResponse.
     */
    private int isPromoUsed;
    /**
     * MapFragment.fetchTripStatus reads this right after tripHelper.saveTripDetails and opens the
     * trip screen only when it is 1.
     */
    private int isProviderAccepted;
    private int isProviderRated;
    private int isProviderStatus;
    /**
     * Spelled isTripCanceled here, while the server trip read in MapFragment uses
     * getIsTripCancelled.
     */
    private int isTripCanceled;
    private int isTripEnd;
    private int paymentMode;
    private String phoneCountryCode;
    /**
     * Waiting price and cancellation fee are doubles and total wait time an int, the same types as
     * the matching fields of TripResponse.
     */
    private double priceForWaitingTime;
    private double promoPayment;
    private String providerCarModel;
    private String providerCarNumber;
    /**
     * Provider name, phone, images and car details are Strings that clear() sets to null. Screens
     * reading them after a reset get null, not empty text.
     */
    private String providerFirstName;
    private String providerId;
    private String providerLastName;
    private String providerPhone;
    private String providerProfileImage;
    /**
     * A String, not a number; clear() makes it null rather than a zero rating.
     */
    private String rating;
    private double referralPayment;
    private boolean rideShare;
    private String serverTime;
    /**
     * One split-payment request and the list of split users, both stored by reference as given;
     * clear() nulls both.
     */
    private SplitPaymentRequest splitPaymentRequest;
    private ArrayList<SplitPaymentRequest> splitPaymentUsers;
    private String srcAddress;
    private double srcLatitude;
    private double srcLongitude;
    private boolean tip;
    private double total;
    private double totalAfterSurgeFees;
    private double totalDistance;
    /**
     * totalTime and totalWaitTime are ints, unlike totalDistance, which is a double.
     */
    private int totalTime;
    private int totalWaitTime;
    private String tripNumber;
    private int tripType;
    private double tripTypeAmount;
    private int unit;
    private int vehiclePriceType;

    private CurrentTrip() {
    }

    public static CurrentTrip getInstance() {
        return instance;
    }

    /**
     * Every field but autocompleteSessionToken goes back to its Java default (false, 0 or null). A
     * field added to the class must also be added here, or its value carries over from one trip to
     * the next.
     */
    public void clear() {
        askForFixedRate = false;
        cancellationFee = 0;
        cityTimeZone = null;
        corporateDetail = null;
        // Country list, country name, currency and phone code are reset too, so their getters
        // return null until set again.
        countryCodes = null;
        countryName = null;
        currencyCode = null;
        currentVehicle = null;
        destAddress = null;
        destLatitude = 0;
        destLongitude = 0;
        driverCarImage = null;
        favouriteProvider = false;
        fixedRate = false;
        isPromoUsed = 0;
        isProviderAccepted = 0;
        isProviderRated = 0;
        isProviderStatus = 0;
        isTripCanceled = 0;
        isTripEnd = 0;
        paymentMode = 0;
        phoneCountryCode = null;
        priceForWaitingTime = 0;
        promoPayment = 0;
        providerCarModel = null;
        providerCarNumber = null;
        providerFirstName = null;
        providerId = null;
        providerLastName = null;
        providerPhone = null;
        providerProfileImage = null;
        rating = null;
        referralPayment = 0;
        rideShare = false;
        serverTime = null;
        splitPaymentRequest = null;
        splitPaymentUsers = null;
        srcAddress = null;
        srcLatitude = 0;
        srcLongitude = 0;
        tip = false;
        total = 0;
        totalAfterSurgeFees = 0;
        totalDistance = 0;
        totalTime = 0;
        totalWaitTime = 0;
        tripNumber = null;
        tripType = 0;
        tripTypeAmount = 0;
        unit = 0;
        vehiclePriceType = 0;
    }

    public void setAskForFixedRate(boolean askForFixedRate) {
        this.askForFixedRate = askForFixedRate;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public void setCityTimeZone(String cityTimeZone) {
        this.cityTimeZone = cityTimeZone;
    }

    public void setCorporateDetail(Object corporateDetail) {
        this.corporateDetail = corporateDetail;
    }

    /**
     * Returns the stored list itself; changes made through it change the shared state.
     */
    public ArrayList<Country> getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCodes(ArrayList<Country> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public VehicleDetail getCurrentVehicle() {
        return currentVehicle;
    }

    public void setCurrentVehicle(VehicleDetail currentVehicle) {
        this.currentVehicle = currentVehicle;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public void setDriverCarImage(String driverCarImage) {
        this.driverCarImage = driverCarImage;
    }

    public boolean isFavouriteProvider() {
        return favouriteProvider;
    }

    public void setFavouriteProvider(boolean favouriteProvider) {
        this.favouriteProvider = favouriteProvider;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    /**
     * Takes the raw int without checks; MapFragment compares it with 1.
     */
    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public int getIsTripCanceled() {
        return isTripCanceled;
    }

    public void setIsTripCanceled(int isTripCanceled) {
        this.isTripCanceled = isTripCanceled;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public String getProviderCarModel() {
        return providerCarModel;
    }

    public void setProviderCarModel(String providerCarModel) {
        this.providerCarModel = providerCarModel;
    }

    public String getProviderCarNumber() {
        return providerCarNumber;
    }

    public void setProviderCarNumber(String providerCarNumber) {
        this.providerCarNumber = providerCarNumber;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getProviderProfileImage() {
        return providerProfileImage;
    }

    public void setProviderProfileImage(String providerProfileImage) {
        this.providerProfileImage = providerProfileImage;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public void setRideShare(boolean rideShare) {
        this.rideShare = rideShare;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public SplitPaymentRequest getSplitPaymentRequest() {
        return splitPaymentRequest;
    }

    public void setSplitPaymentRequest(SplitPaymentRequest splitPaymentRequest) {
        this.splitPaymentRequest = splitPaymentRequest;
    }

    /**
     * Both split-payment getters return the stored objects themselves, not copies.
     */
    public ArrayList<SplitPaymentRequest> getSplitPaymentUsers() {
        return splitPaymentUsers;
    }

    public void setSplitPaymentUsers(ArrayList<SplitPaymentRequest> splitPaymentUsers) {
        this.splitPaymentUsers = splitPaymentUsers;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTotalAfterSurgeFees(double totalAfterSurgeFees) {
        this.totalAfterSurgeFees = totalAfterSurgeFees;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public void setTripTypeAmount(double tripTypeAmount) {
        this.tripTypeAmount = tripTypeAmount;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setVehiclePriceType(int vehiclePriceType) {
        this.vehiclePriceType = vehiclePriceType;
    }

    /**
     * Still returns the earlier token after clear(), and null only before the first set.
     */
    public AutocompleteSessionToken getAutocompleteSessionToken() {
        return autocompleteSessionToken;
    }

    public void setAutocompleteSessionToken(AutocompleteSessionToken autocompleteSessionToken) {
        this.autocompleteSessionToken = autocompleteSessionToken;
    }
}
