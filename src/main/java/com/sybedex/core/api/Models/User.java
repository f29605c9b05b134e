/*
 * Holds a user's profile as plain serializable data: a name, country codes from several sources,
 * identifier strings, a last known location and device details, each nested type filled through
 * setters or constructors. The getters and setters only read and write fields, with no validation
 * or copying, so callers are responsible for keeping the values consistent. Every nested class
 * implements Serializable, so a whole User graph can be written through Java serialization.
 * UserMinimalData is a separate, lighter record whose equality and hashing rest on userId alone,
 * so it can serve as a set element or map key.
 */
package com.sybedex.core.api.Models;

import android.os.Build;

import com.jaredrummler.android.device.DeviceName;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class User implements Serializable {

    // Every field of a new User starts null, and nothing here supplies a default, so readers of
    // these getters must allow for null.
    String userName;
    CountryCodes countryCodes;
    Security_props security_props;
    Location location;
    Devices devices;
    // The best known country code is stored on its own; nothing here derives it from countryCodes
    // or location, so setting one never updates the others.
    String best_known_country_code;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public CountryCodes getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCodes(CountryCodes countryCodes) {
        this.countryCodes = countryCodes;
    }

    public Security_props getSecurity_props() {
        return security_props;
    }

    public void setSecurity_props(Security_props security_props) {
        this.security_props = security_props;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Devices getDevices() {
        return devices;
    }

    public void setDevices(Devices devices) {
        this.devices = devices;
    }

    public String getBest_known_country_code() {
        return best_known_country_code;
    }

    public void setBest_known_country_code(String best_known_country_code) {
        this.best_known_country_code = best_known_country_code;
    }

    public static class Location implements Serializable{
        String city;
        String country_code;
        String country_name;
        String date;
        /**
         * The timestamp is typed Object, so any value fits, but serializing a Location throws
         * NotSerializableException if the assigned value is neither null nor Serializable.
         */
        Object timestamp;

        public String getCity() {
            return city;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getCountry_name() {
            return country_name;
        }

        public String getDate() {
            return date;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Object getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Object timestamp) {
            this.timestamp = timestamp;
        }
    }
    public static class Security_props implements Serializable {
        String installationUUID;
        String android_id;
        String deviceUUID;

        public String getAndroid_id() {
            return android_id;
        }

        public String getDeviceUUID() {
            return deviceUUID;
        }

        public String getInstallationUUID() {
            return installationUUID;
        }

        public void setAndroid_id(String android_id) {
            this.android_id = android_id;
        }

        public void setDeviceUUID(String deviceUUID) {
            this.deviceUUID = deviceUUID;
        }

        public void setInstallationUUID(String installationUUID) {
            this.installationUUID = installationUUID;
        }

        public Security_props(){
        }
        /**
         * The arguments are assigned in the order installationUUID, android_id, deviceUUID;
         * because all three are Strings, passing them in a different order still compiles and
         * silently swaps the fields.
         */
        public Security_props(String installationUUID, String android_id, String deviceUUID){
            this.installationUUID = installationUUID;
            this.android_id = android_id;
            this.deviceUUID = deviceUUID;
        }

    }

    public static class CountryCodes implements Serializable {
        String home_country;
        String network_country_code;
        String sim_country_code;
        String country_locale_code;
        String language;

        public String getCountry_locale_code() {
            return country_locale_code;
        }

        public String getHome_country() {
            return home_country;
        }

        public String getLanguage() {
            return language;
        }

        public String getNetwork_country_code() {
            return network_country_code;
        }

        public String getSim_country_code() {
            return sim_country_code;
        }

        public void setCountry_locale_code(String country_locale_code) {
            this.country_locale_code = country_locale_code;
        }

        public void setHome_country(String home_country) {
            this.home_country = home_country;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setNetwork_country_code(String network_country_code) {
            this.network_country_code = network_country_code;
        }

        public void setSim_country_code(String sim_country_code) {
            this.sim_country_code = sim_country_code;
        }

        public CountryCodes(){
        }

        /**
         * Only the locale code and language are set here; home_country, network_country_code and
         * sim_country_code stay null until their setters run.
         */
        public CountryCodes(String countryLocaleCode, String language){
            this.country_locale_code = countryLocaleCode;
            this.language = language;
        }
    }


    public static class Devices implements Serializable {
        AndroidDevice android;
        /**
         * Like Location.timestamp, ios accepts any Object and must hold null or a Serializable
         * value for a Devices object to serialize.
         */
        Object ios;

        public AndroidDevice getAndroid() {
            return android;
        }

        public void setAndroid(AndroidDevice android) {
            this.android = android;
        }

        public Object getIos() {
            return ios;
        }

        public void setIos(Object ios) {
            this.ios = ios;
        }
    }

    public static class AndroidDevice implements Serializable {
        String manufacturer;
        String name;
        String model;
        String codename;
        String deviceName;
        /**
         * The constructor fills apiLevel from Build.VERSION.SDK_INT, the OS API level of the
         * device running this code, not from the DeviceInfo argument; on Android 10, for example,
         * it is 29.
         */
        int apiLevel;

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getCodename() {
            return codename;
        }

        public void setCodename(String codename) {
            this.codename = codename;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getApiLevel() {
            return apiLevel;
        }

        public void setApiLevel(int apiLevel) {
            this.apiLevel = apiLevel;
        }

        /**
         * The only constructor, so every AndroidDevice is built from a DeviceName.DeviceInfo; a
         * null argument throws NullPointerException at the first field read. The fields are mapped
         * by source member rather than by matching name: name takes marketName, while deviceName
         * takes getName().
         */
        public AndroidDevice(DeviceName.DeviceInfo deviceInfo){

            //information given about the device by the DeviceInfo object
            this.manufacturer = deviceInfo.manufacturer;
            this.name = deviceInfo.marketName;
            this.model = deviceInfo.model;
            this.codename = deviceInfo.codename;
            this.deviceName =  deviceInfo.getName();

            //information about the device that we collect for ourselves without using DeviceInfo
            this.apiLevel = Build.VERSION.SDK_INT;
        }
    }

    // Identity is the userId alone; userName and thumbnail are ignored by equals and hashCode.
    public static class UserMinimalData implements Serializable {

        String signedUrlThumb;
        String userName;
        String userId;

        public String getSignedUrlThumb() {
            return signedUrlThumb;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setSignedUrlThumb(String signedUrlThumb) {
            this.signedUrlThumb = signedUrlThumb;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Sets only userId, leaving signedUrlThumb and userName null; for example, new
         * UserMinimalData("a") with userName "x" still equals new UserMinimalData("a") with
         * userName "y".
         */
        public UserMinimalData(String userId){
            this.userId = userId;
        }

        /**
         * No-arg constructor leaves userId null, and equals then returns false when the argument is
         * such an object.
         */
        public UserMinimalData(){
        }

        //two minimal user data objects are equal when they have the same userId
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;

            // The identity check runs before the userId test, so an object whose userId is null
            // still equals itself, which keeps equals reflexive.
            if (obj == this)
                return true;

            // The instanceof test also accepts subclasses of UserMinimalData, and they are
            // compared by userId in the same way.
            if (!(obj instanceof UserMinimalData))
                return false;

            UserMinimalData other = (UserMinimalData) obj;

            // The comparison is a case-sensitive String.equals on the argument's id, so "u1" and
            // "U1" are unequal; if this object's userId is null while the other's is not,
            // String.equals(null) returns false.
            return other.getUserId() != null && other.getUserId().equals(this.getUserId());
        }

        @Override
        public int hashCode() {
            // A null userId hashes to 0; objects that are equal always share the same non-null
            // userId, so they also share a hash, as equals requires.
            return userId != null ? userId.hashCode() : 0;
        }
    }
}
