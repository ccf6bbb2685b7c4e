/*
 * Makes one HttpURLConnection per call, writes an optional UTF-8 body, reads the whole reply as
 * one string and reports it through a two-method listener. The listener is called exactly once, on
 * the calling thread, after the connection work is done.
 */
package aldevan.antsonscreen.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * HTTP calls to the app's server at AppUrls.BASE_URL. request runs on the caller's thread, so the
 * screens call it from their own worker threads.
 */
public class ApiClient {

    public interface ResponseListener {
        void onSuccess(int responseCode, String response);

        void onFailure(int responseCode, String response);
    }

    /**
     * A GET of path, or with post a POST of params, resolved against the server's root. A 2xx
     * answer goes to onSuccess, any other to onFailure with its code and body, and a failure to
     * connect to onFailure with the code -1.
     */
    public static void request(String params, String path, boolean post, ResponseListener listener) {
        // Stays -1 when the connection fails before a status arrives, and that is the code
        // onFailure then gets.
        int responseCode = -1;
        String response;
        try {
            // path is resolved relative to the base, so a base ending in a slash plus a path such
            // as ads/x gives the base followed by ads/x.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(AppUrls.BASE_URL), path).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            responseCode = connection.getResponseCode();
            // A code of 400 or more carries its body on the error stream, which may be null, hence
            // the check below.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = "";
            if (in != null) {
                // The \A delimiter matches only at the start of input, so one next() returns the
                // whole body; an empty body leaves response as the empty string.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                if (scanner.hasNext()) {
                    response = scanner.next();
                }
                scanner.close();
            }
        } catch (Exception e) {
            // Sends the exception text in place of a body; the code is -1, or the real status if
            // the failure came after it was read.
            listener.onFailure(responseCode, e.toString());
            return;
        }
        if (responseCode >= 200 && responseCode < 300) {
            listener.onSuccess(responseCode, response);
        } else {
            listener.onFailure(responseCode, response);
        }
    }
}
