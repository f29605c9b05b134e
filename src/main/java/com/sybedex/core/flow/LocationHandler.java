/*
 * Gets the device location once, turns it into a city and country with the Geocoder, saves them to
 * user preferences and passes a User.Location to an IUpdateLocation. loadLocationListener starts
 * this: it needs fine-location permission, may ask the user to turn on GPS, then requests fused
 * updates and removes the request after the first batch. Geocoding runs on a worker thread and the
 * save runs on the UI thread. The saved time stamp is what isUpdateLocationRequired and
 * isLocationUpdated both read.
 */
package com.sybedex.core.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.ServerValue;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IUpdateLocation;
import com.sybedex.core.utils.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class LocationHandler {

    /**
     * Static, so all instances share it: each new LocationHandler replaces the Activity that every
     * existing instance uses for dialogs, geocoding and preferences.
     */
    static Activity activity;


    public LocationHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the stored time stamp is 0 or older than 72 hours (259200000 ms); a fix saved 80
     * hours ago gives true, one saved 10 hours ago gives false.
     */
    public boolean isUpdateLocationRequired() {

        Long lastUpdateGpsTime = SharedPreferencesHelper.getLongFromPref(activity, LOCATIONS_KEYS.LAST_UPDATE_GPS_TIME.toString(), SharedPreferencesHelper.USER_DATA_PREFS);
        if (lastUpdateGpsTime == 0 || lastUpdateGpsTime < (System.currentTimeMillis() - /* update once in 72hr */259200000)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Not the inverse of isUpdateLocationRequired: it is true only for a nonzero time stamp saved
     * within the last hour (3600000 ms), so a fix saved 5 hours ago makes both methods return
     * false.
     */
    public static boolean isLocationUpdated(Context context) {

        Long lastUpdateGpsTime = SharedPreferencesHelper.getLongFromPref(context, LOCATIONS_KEYS.LAST_UPDATE_GPS_TIME.toString(), SharedPreferencesHelper.USER_DATA_PREFS);
        if (lastUpdateGpsTime != 0 && lastUpdateGpsTime >= (System.currentTimeMillis() - /* update only once each hour */3600000)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without fine-location permission nothing happens and iUpdateLocation is never called,
     * because the permission is not requested here.
     */
    public void loadLocationListener(IUpdateLocation iUpdateLocation) {
        //checking the permissions
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The dialog does not block: the request below goes ahead whether or not GPS is on,
            // and with balanced-power priority the fused provider can answer without GPS.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //request enabling
                Timber.d("show gps enable popup request ");
                showGPSDisabledAlertToUser();
            }
            final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    for (final Location location : locationResult.getLocations()) {
                        // The geocode is a blocking network lookup, so it runs off the main
                        // thread; the result is stored back on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Address address = getAddressFromLocation(location);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateLocationForSPAndFireBase(address, iUpdateLocation);
                                    }
                                });
                            }
                        }).start();
                        Timber.e("onLocationResult GPS" + location.getProvider());
                        // Here this is the LocationCallback, so the fetch happens once; the rest
                        // of the batch already received is still looped over, and each location
                        // starts its own geocode thread.
                        fusedLocationClient.removeLocationUpdates(this);
                    }
                }
            };

            // Asks for a fix every 10 s, never faster than every 5 s, though the request is
            // removed once the first result arrives.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                    null /* Looper */);
        }
    }

    /**
     * Locale.US makes the names come back in English whatever the device language; it asks for at
     * most one match and returns null when there is none or the lookup throws, for example with no
     * network.
     */
    private Address getAddressFromLocation(final Location location) {
        final Geocoder geocoder = new Geocoder(activity, Locale.US);
        try {
            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addressList.size() > 0) {
                Timber.d("barbar " + addressList.get(0).getLocality());
                return addressList.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null address ends the flow without calling iUpdateLocation. Preferences get the device
     * clock time, while the object passed on carries ServerValue.TIMESTAMP, which Firebase
     * replaces with server time on write. An exception skips the remaining saves and the callback.
     */
    private void updateLocationForSPAndFireBase(Address address, IUpdateLocation iUpdateLocation) {
        if (address != null) {
            try {
                String country = address.getCountryName();
                String countryCode = address.getCountryCode();
                String city = address.getLocality();
                User.Location location = new User.Location();
                location.setCity(city);
                location.setCountry_code(countryCode);
                location.setCountry_name(country);
                location.setTimestamp(ServerValue.TIMESTAMP);
                location.setDate(new Date().toString());

                SharedPreferencesHelper.saveStringToPref(activity, LOCATIONS_KEYS.CITY.toString(), city, SharedPreferencesHelper.USER_DATA_PREFS);
                SharedPreferencesHelper.saveStringToPref(activity, LOCATIONS_KEYS.COUNTRY_NAME.toString(), country, SharedPreferencesHelper.USER_DATA_PREFS);
                SharedPreferencesHelper.saveStringToPref(activity, LOCATIONS_KEYS.COUNTRY_CODE.toString(), countryCode, SharedPreferencesHelper.USER_DATA_PREFS);
                // Once this time stamp is written, isLocationUpdated returns true and
                // isUpdateLocationRequired returns false for the next hour.
                SharedPreferencesHelper.saveLongToPref(activity, LOCATIONS_KEYS.LAST_UPDATE_GPS_TIME.toString(), System.currentTimeMillis(), SharedPreferencesHelper.USER_DATA_PREFS);
                iUpdateLocation.onUpdateLocation(location);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back press and outside touches cannot dismiss it: Enable opens the system location settings,
     * and Cancel only closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage("Enable GPS for better experience ")
                .setCancelable(false)
                .setPositiveButton("Enable",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Preference keys are stored in lowercase whatever the device language, e.g.
     * LAST_UPDATE_GPS_TIME becomes "last_update_gps_time".
     */
    public enum LOCATIONS_KEYS {
        CITY, COUNTRY_CODE, COUNTRY_NAME, LAST_UPDATE_GPS_TIME, LAST_UPDATE_GPS_DATE, BEST_KNOWN_COUNTRY_CODE;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
