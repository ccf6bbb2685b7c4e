/*
 * Gets a push token for this install on the IntentService's worker thread and stores it in the
 * default preferences with a success flag, or only a failure flag when InstanceID throws an
 * IOException, so an earlier token stays in place on failure. The broadcast is sent in both cases,
 * and only after the values are stored.
 */
package aldevan.antsonscreen.gcm_notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this install's push token, keeps it as "device_token" with "sentTokenToServer" in the
 * default preferences, then sends "registrationComplete", which Splash's receiver reads.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            editor.putString("device_token", token);
            editor.putBoolean("sentTokenToServer", true);
        } catch (IOException e) {
            editor.putBoolean("sentTokenToServer", false);
        }
        // commit writes at once, so a receiver reading the preferences after the broadcast below
        // sees the new values.
        editor.commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
