/*
 * Replaces Geocoder in tests that list it as a shadow. register adds an address to a list that
 * every instance and thread shares, and getFromLocation answers with the nearest one within 1 km,
 * or with nothing. A test can mark one address as slow, so lookups that resolve to it wait on a
 * latch that the test opens.
 */
package com.easy.customer;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Geocoder for tests (@Config(shadows = ShadowPlacesGeocoder.class)): answers with the registered address nearest the point, within 1 km. */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    private static final List<Address> ADDRESSES = new ArrayList<>();
    /** A test's slow lookup: answers with this address wait until the latch opens. */
    public static volatile Address slow;
    /**
     * Starts at zero, so await returns at once until a test installs a counting latch.
     */
    public static volatile CountDownLatch slowAnswers = new CountDownLatch(0);

    public static synchronized Address register(String line, String countryName, String countryCode, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setCountryName(countryName);
        address.setCountryCode(countryCode);
        address.setLatitude(lat);
        address.setLongitude(lng);
        ADDRESSES.add(address);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        // Starts at the 1000 m limit; because the test is <=, a later address at an equal distance
        // replaces an earlier one.
        float best = 1000;
        float[] meters = new float[1];
        synchronized (ShadowPlacesGeocoder.class) {
            for (Address address : ADDRESSES) {
                Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), meters);
                if (meters[0] <= best) {
                    nearest = address;
                    best = meters[0];
                }
            }
        }
        // Compared by identity and awaited outside the lock, so registering and other lookups go
        // on meanwhile; after 10 s the answer goes out anyway.
        if (nearest != null && nearest == slow) {
            try {
                slowAnswers.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        }
        List<Address> found = new ArrayList<>();
        // At most one address, and none when maxResults is 0.
        if (nearest != null && maxResults > 0) found.add(nearest);
        return found;
    }
}
