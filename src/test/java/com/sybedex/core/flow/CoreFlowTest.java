/*
 * Checks that LocationHandler takes the device's last known GPS location and geocodes it into the
 * User.Location the app stores, without calling the geocoder on the main thread. HaifaGeocoder
 * replaces Geocoder.getFromLocation, returning one fixed address for any point. It records the
 * calling thread in a static field, and the test compares that field with the main looper's thread
 * after idling.
 */
package com.sybedex.core.flow;

import static com.jalmerel.android.AppTestBase.app;
import static com.jalmerel.android.AppTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sybedex.core.api.Models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** The location lookup: the device's location, geocoded into the city and country the app stores. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreFlowTest.HaifaGeocoder.class)
public class CoreFlowTest {

    /** The geocoding service (a network call): every place is in Haifa, Israel; it notes the thread it is called on. */
    @Implements(Geocoder.class)
    public static class HaifaGeocoder {
        /**
         * Static because the shadow records calls for the whole class; the last call overwrites
         * it, and nothing resets it between tests.
         */
        static Thread calledOn;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The thread is recorded before any result is built, so every call is noted.
            calledOn = Thread.currentThread();
            // The address carries only a city, a country code and a country name; other fields
            // stay unset.
            Address address = new Address(Locale.US);
            address.setLocality("Haifa");
            address.setCountryCode("IL");
            address.setCountryName("Israel");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void theLocationIsGeocodedOffTheMainThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With fine location granted and a last known GPS fix set, the handler has a location at
        // once.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.8);
        here.setLongitude(35.0);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AtomicReference<User.Location> stored = new AtomicReference<>();
        // The callback stores what the handler reports; idling runs queued main-looper work so the
        // result is in place before it is read.
        new LocationHandler(activity).loadLocationListener(stored::set);
        idle();
        assertEquals("Haifa", stored.get().getCity());
        // The check compares the thread objects themselves, so any thread other than the main one
        // passes.
        assertNotSame(Looper.getMainLooper().getThread(), HaifaGeocoder.calledOn);
    }
}
