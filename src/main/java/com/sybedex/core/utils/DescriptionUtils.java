/*
 * Builds the text shown under a post: a place name taken from the author's saved location or from
 * the metadata's country code, the time since posting, and optionally the view count. It also
 * assembles a User.Location from the user-data shared preferences. It turns ISO-8601 style
 * durations into milliseconds or a colon-separated clock string and formats dates in the default
 * locale.
 */
package com.sybedex.core.utils;

import android.content.Context;

import com.google.firebase.database.ServerValue;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.flow.LocationHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DescriptionUtils {

    /**
     * Produces the getPostWhere place, the " • " separator and the elapsed time, then a new line
     * with "<views> views"; an empty place leaves the first line starting with the separator.
     */
    public static String getPostDescription(ItemWrapper data) {
        FirePost firePost = (FirePost)data.getData();

        String whereText = getPostWhere(data);

        String timeElapsedText = Utils.getCustomTimeElapsedThin((Long)firePost.getTimestamp());

        StringBuilder subtitleText = new StringBuilder(whereText);
        String separator = " • ";
        subtitleText.append(separator);
        subtitleText.append(timeElapsedText);


        String viewsCountText = firePost.getViews() + " views";


        subtitleText.append("\n");
        subtitleText.append(viewsCountText);

        return subtitleText.toString();

    }

    public static String getPostDescriptionByPost(ItemWrapper data, boolean showViewsInDescription){

        FirePost firePost = (FirePost)data.getData();
        FirePostMeta metaData = (FirePostMeta)data.getMetaData();
        String where = "";

        // The timestamp must already be a Long here; any other type throws ClassCastException.
        String timeElapsedText = Utils.getCustomTimeElapsedThin((Long)firePost.getTimestamp());

        // The builder starts empty because the place is only worked out below.
        StringBuilder subtitleText = new StringBuilder(where);
        // A non-null author location wins even when it yields an empty string; the metadata is
        // then not consulted and only the time appears.
        if(firePost.getAuthor().getLocation() != null ) {
            where = DescriptionUtils.buildLocationStringFromData(firePost.getAuthor().getLocation());
        }
        else if(metaData.getCountry_code() != null) {
            Locale l = new Locale("", metaData.getCountry_code());
            where = l.getDisplayCountry();
        }

        // Example: city Lyon with country code FR gives "Lyon,", the name Utils returns for FR, a
        // comma, and then the elapsed time directly, with no space.
        if(where != null && !where.isEmpty()) {
            where += ",";
            subtitleText.append(where);
        }

        subtitleText.append(timeElapsedText);

        if(showViewsInDescription) {

            String viewsCountText = firePost.getViews() + " views";
            // Uses the platform line separator, unlike the fixed "\n" in getPostDescription.
            subtitleText.append(System.getProperty("line.separator"));
            subtitleText.append(viewsCountText);
        }


        return subtitleText.toString();

    }


    public static User.Location buildLocationObject(Context context) {
        User.Location location = new User.Location();

        String cityValue = SharedPreferencesHelper.getStringFromPref(context, LocationHandler.LOCATIONS_KEYS.CITY.toString(), SharedPreferencesHelper.USER_DATA_PREFS);
        String countryNameValue = SharedPreferencesHelper.getStringFromPref(context, LocationHandler.LOCATIONS_KEYS.COUNTRY_NAME.toString(), SharedPreferencesHelper.USER_DATA_PREFS);
        String countryCodeValue = SharedPreferencesHelper.getStringFromPref(context, LocationHandler.LOCATIONS_KEYS.COUNTRY_CODE.toString(), SharedPreferencesHelper.USER_DATA_PREFS);
        
        location.setCountry_name(countryNameValue);
        location.setCountry_code(countryCodeValue);
        location.setCity(cityValue);
        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // time on write; the date string comes from the device clock.
        location.setTimestamp(ServerValue.TIMESTAMP);
        location.setDate(new Date().toString());

        return location;
    }

    public static String buildLocationStringFromData(User.Location location) {
        return buildLocationStringFromData(location.getCountry_code(),location.getCity());
    }

    /**
     * Both parts are required: a null or empty city or country code returns "" rather than a
     * partial place, so city Oslo with no code gives "".
     */
    public static String buildLocationStringFromData(String countryCode, String city) {
        StringBuilder buildWhere = new StringBuilder();

        if(city != null && !city.isEmpty()) {
            buildWhere.append(city).append(",");
        }
        else return "";

        if(countryCode != null && !countryCode.isEmpty()) {
            buildWhere.append(Utils.getCountryNameFromIsoCode(countryCode));
        }
        else return "";

        return buildWhere.toString();
    }



    public static String getPostWhere(ItemWrapper data) {
        FirePost firePost = (FirePost)data.getData();
        FirePostMeta metaData = (FirePostMeta)data.getMetaData();

        // Author location's country name takes precedence over metadata country; a location with
        // no country name falls through to the metadata.
        if(firePost.getAuthor().getLocation() != null && firePost.getAuthor().getLocation().getCountry_name() != null) {
            return firePost.getAuthor().getLocation().getCountry_name();
        }
        else if(metaData.getCountry_code() != null) {
            Locale loc = new Locale("", metaData.getCountry_code());
            return loc.getDisplayCountry();
        }



        // Reached when there is no author country name and no metadata country code.
        return "";
    }

    public static long getDuration(){
        // Trace: "15H12M46S" splits at H into 15 × 3600 × 1000 = 54,000,000, then "12M46S" adds
        // 720,000, and "46S" adds 46,000, for 54,766,000 ms.
        String durationString = "PT15H12M46S";
        //cut the "PT"
        durationString = durationString.substring(2);

        long millis = 0;
        Object[][] indexs = new Object[][]{{"H", 3600}, {"M", 60}, {"S", 1}};
        for (int i = 0; i < indexs.length; i++) {
            int index = durationString.indexOf((String) indexs[i][0]);
            if (index != -1) {
                String value = durationString.substring(0, index);
                millis += Integer.parseInt(value) * (int) indexs[i][1] * 1000;
                durationString = durationString.substring(value.length() + 1);
            }
        }
        return millis;
    }

    /**
     * Traces: "PT4M5S" becomes "4:" plus the padded "05", giving "4:05"; "PT1H2M30S" gives
     * "1:2:30". Minutes and hours are not padded. A null input throws inside the try, so the
     * result is "n/a".
     */
    public static String getDurationToMinSec(String yourDuration){
        try {

            StringBuilder durationTextBuilder = new StringBuilder();

            if (yourDuration.contains("H")) {
                durationTextBuilder.append(yourDuration.substring(yourDuration.indexOf("T") + 1, yourDuration.indexOf("H")));
                durationTextBuilder.append(":");
                if(yourDuration.contains("M")) {

                    durationTextBuilder.append(yourDuration.substring(yourDuration.indexOf("H") + 1, yourDuration.indexOf("M")));
                    durationTextBuilder.append(":");
                }

            } else {
                if(yourDuration.contains("M")) {
                    durationTextBuilder.append(yourDuration.substring(yourDuration.indexOf("T") + 1, yourDuration.indexOf("M")));
                    durationTextBuilder.append(":");
                }
            }

            String secondsText = "00";
            if(yourDuration.contains("S")) {
                // seconds follow the last of the T, H or M markers
                int secondsStart = Math.max(yourDuration.indexOf("M"), Math.max(yourDuration.indexOf("H"), yourDuration.indexOf("T"))) + 1;
                secondsText = yourDuration.substring(secondsStart, yourDuration.indexOf("S"));
                if (secondsText.length() == 1) {
                    secondsText = "0" + secondsText;
                }

            }

            durationTextBuilder.append(secondsText);

            return durationTextBuilder.toString();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return "n/a";
    }

    public static String playlistDateFormat(Context context, Date date){
        // Uses the default date style of the default locale.
        DateFormat dateFormat = DateFormat.getDateInstance();

        return dateFormat.format(date);

    }



}
