package com.melsatra.insta360air.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Where the user is, as named by the server's location lookup (country, province and city names
 * in Chinese). Kept by LocationManager as JSON.
 */
public class Location {

    public static final String LOCALE_CHINA = "CHINA";
    public static final String LOCALE_OTHERS = "OTHERS";

    /**
     * Compared exactly with the name the server returns. Any other spelling, or a null country,
     * gives OTHERS.
     */
    private static final String COUNTRY_CHINA = "中国";

    private String country;
    private String province;
    private String city;

    public Location(String country, String province, String city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    /**
     * Reads the JSON written by toJSONString; a missing key stays null.
     */
    public static Location parse(String json) {
        // json must hold a JSON object. A missing key reads as null.
        JSONObject object = JSONObject.parseObject(json);
        return new Location(object.getString("country"), object.getString("province"), object.getString("city"));
    }

    public String toJSONString() {
        JSONObject object = new JSONObject();
        // fastjson leaves out null values by default, so a null field is not written and parse
        // reads it back as null.
        object.put("country", country);
        object.put("province", province);
        object.put("city", city);
        return object.toJSONString();
    }

    /**
     * The region name analytics report: CHINA inside mainland China, OTHERS elsewhere.
     */
    public String getLocale() {
        // The constant is the receiver, so a null country gives OTHERS without throwing.
        return COUNTRY_CHINA.equals(country) ? LOCALE_CHINA : LOCALE_OTHERS;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
