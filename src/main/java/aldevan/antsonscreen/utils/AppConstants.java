/*
 * Plain static fields shared across screens, with no locking. The list references are final, so
 * their contents can only be changed in place, never replaced.
 */
package aldevan.antsonscreen.utils;

import java.util.ArrayList;

/**
 * State shared by Splash and Last_activity. The app lists are filled from the server's answers
 * and handed to the adapters; the ad fields come from Last_activity.loadAds.
 */
public class AppConstants {
    /** This app's id on its server. */
    public static String appId = "aldevan.antsonscreen";
    /**
     * Null until set; SplashTest expects it to equal the stored device_token once registration has
     * run.
     */
    public static String deviceToken;

    public static final ArrayList<String> splashAppIcons = new ArrayList<>();
    public static final ArrayList<String> splashAppNames = new ArrayList<>();
    public static final ArrayList<String> splashAppLinks = new ArrayList<>();
    public static final ArrayList<String> exitAppIcons = new ArrayList<>();
    public static final ArrayList<String> exitAppNames = new ArrayList<>();
    public static final ArrayList<String> exitAppLinks = new ArrayList<>();

    // Start empty, not null: Last_activity logs adStatus before any answer has come.
    public static String adName = "";
    public static String adBannerUrl = "";
    public static String adLink = "";
    public static String adStatus = "";
}
