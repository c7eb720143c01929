/*
 * Key and secret sent with the network license request.
 */
package com.megvii.landmark;

public class Util {
    public static String API_KEY = "YOUR_API_KEY";
    public static String API_SECRET = "YOUR_API_SECRET";
}
