/*
 * Mutable static strings, read when a request or link is built, so tests can repoint BASE_URL
 * before each run.
 */
package aldevan.antsonscreen.utils;

/**
 * Addresses of the app's server and the links it hands out.
 */
public class AppUrls {
    /**
     * The app's server. A setting: here it is the replacement in stubs/ on this machine
     * (python3 stubs/app_server.py, port 8088 by default).
     */
    public static String BASE_URL = "http://127.0.0.1:8088/";

    // Set by Splash.fetchApps from the server's answer; null until then.
    public static String moreAppsLink;
    public static String privacyLink;
}
