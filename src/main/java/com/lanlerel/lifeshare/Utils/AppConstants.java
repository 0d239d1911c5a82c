/*
 * Holds the shared string key "twitter" as a constant.
 */
package com.lanlerel.lifeshare.Utils;

public class AppConstants {

    public static final String TWITTER = "twitter";
}
