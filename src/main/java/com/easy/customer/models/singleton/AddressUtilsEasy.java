/*
 * One eagerly built instance holds three groups of plain fields: the booking's pickup, destination
 * and stops; the saved home and work places; and the pickup's country. Screens read and write them
 * through get/set pairs. The clear methods reset one group at a time: clearDestination the
 * destination, resetAddress the whole booking, and clearHomeAddress and clearWorkAddress their own
 * place. Nothing is copied or checked, so every caller sees the last value written.
 */
package com.easy.customer.models.singleton;

import com.easy.customer.models.datamodels.TripStopAddresses;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Addresses chosen while booking (pickup, destination, stops) and the saved home and work
 * addresses, shared by the booking screens.
 */
public class AddressUtilsEasy {

    /**
     * Built when the class loads, so getInstance never returns null. With the private constructor,
     * this is the only instance.
     */
    private static final AddressUtilsEasy instance = new AddressUtilsEasy();

    private String countryCode;
    private String currentCountry;
    /**
     * Each address is kept twice, as the full text and as a trimmed form. MapFragment stores
     * AppUtils.formatAddress of the geocoded line as the trimmed pickup.
     */
    private String pickupAddress;
    private String trimmedPickupAddress;
    private LatLng pickupLatLng;
    private String destinationAddress;
    private String trimmedDestinationAddress;
    private LatLng destinationLatLng;
    /**
     * Starts as an empty list, so the getter gives null only after
     * setTripStopAddressesArrayList(null).
     */
    private ArrayList<TripStopAddresses> tripStopAddressesArrayList = new ArrayList<>();
    private String homeAddress;
    private String trimmedHomeAddress;
    /**
     * Home and work positions are plain doubles, not LatLng. The clear methods set them to 0, the
     * same value they hold before any set.
     */
    private double homeLatitude;
    private double homeLongitude;
    private String workAddress;
    private String trimmedWorkAddress;
    private double workLatitude;
    private double workLongitude;

    private AddressUtilsEasy() {
    }

    public static AddressUtilsEasy getInstance() {
        return instance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getTrimmedPickupAddress() {
        return trimmedPickupAddress;
    }

    public void setTrimmedPickupAddress(String trimmedPickupAddress) {
        this.trimmedPickupAddress = trimmedPickupAddress;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTrimmedDestinationAddress() {
        return trimmedDestinationAddress;
    }

    public void setTrimmedDestinationAddress(String trimmedDestinationAddress) {
        this.trimmedDestinationAddress = trimmedDestinationAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    /**
     * Hands out the stored list itself, so adding a stop through it changes the shared booking.
     */
    public ArrayList<TripStopAddresses> getTripStopAddressesArrayList() {
        return tripStopAddressesArrayList;
    }

    public void setTripStopAddressesArrayList(ArrayList<TripStopAddresses> tripStopAddressesArrayList) {
        this.tripStopAddressesArrayList = tripStopAddressesArrayList;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getTrimmedHomeAddress() {
        return trimmedHomeAddress;
    }

    public void setTrimmedHomeAddress(String trimmedHomeAddress) {
        this.trimmedHomeAddress = trimmedHomeAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(double homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(double homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getTrimmedWorkAddress() {
        return trimmedWorkAddress;
    }

    public void setTrimmedWorkAddress(String trimmedWorkAddress) {
        this.trimmedWorkAddress = trimmedWorkAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public void setWorkLatitude(double workLatitude) {
        this.workLatitude = workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }

    public void setWorkLongitude(double workLongitude) {
        this.workLongitude = workLongitude;
    }

    /**
     * Resets only the three destination fields; the stops and the pickup stay.
     */
    public void clearDestination() {
        destinationAddress = null;
        trimmedDestinationAddress = null;
        destinationLatLng = null;
    }

    /**
     * Forgets the pickup, the destination and the stops of the booking; home, work and country
     * stay.
     */
    public void resetAddress() {
        pickupAddress = null;
        trimmedPickupAddress = null;
        pickupLatLng = null;
        // Reuses clearDestination, so any destination field added there is reset here as well.
        clearDestination();
        // A new list rather than clear(): a list some caller got earlier from the getter keeps the
        // old stops and is no longer the booking's.
        tripStopAddressesArrayList = new ArrayList<>();
    }

    /**
     * Home and work are cleared separately and never by resetAddress, so they outlast a booking.
     */
    public void clearHomeAddress() {
        homeAddress = null;
        trimmedHomeAddress = null;
        homeLatitude = 0;
        homeLongitude = 0;
    }

    public void clearWorkAddress() {
        workAddress = null;
        trimmedWorkAddress = null;
        workLatitude = 0;
        workLongitude = 0;
    }
}
