/*
 * Watches the first accelerometer the system reports and turns its readings into shake and
 * acceleration callbacks on one ShakeListener. All state is static, so there is one detector per
 * process. isSensorAvailable must run first, because it stores the Context that start uses to
 * reach the SensorManager. start registers the shared SensorEventListener at game rate, stop
 * unregisters it, and isRunning reports the flag those two keep. Each reading is compared with the
 * previous one, and a jump above shakeThreshold becomes onShake unless the last jump came less
 * than minShakeIntervalMs earlier.
 */
package aldevan.antsonscreen.Activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import java.util.List;

import aldevan.antsonscreen.shake.ShakeListener;

public class ShakeDetector {

    private static SensorManager sensorManager = null;
    private static Sensor sensor = null;
    private static Context appContext = null;
    /**
     * Boxed so that null means not checked yet; isSensorAvailable fills it once and returns the
     * cached value on later calls.
     */
    private static Boolean available = null;
    /**
     * Compared against the absolute change in x+y+z between consecutive readings, in the sensor's
     * m/s² units.
     */
    private static float shakeThreshold = 15.0f;
    /**
     * Minimum gap in milliseconds between reported shakes.
     */
    private static int minShakeIntervalMs = 200;
    private static ShakeListener listener;
    private static boolean registered = false;

    /**
     * The listener object is static, so its fields below survive stop and start, and the first
     * reading after a restart is compared with the last one from before.
     */
    private static SensorEventListener sensorListener = new SensorEventListener() {

        private long timestamp = 0;
        private long timeDelta = 0;
        private long lastMotionTime = 0;
        private long lastShakeTime = 0;
        private float x = 0;
        private float y = 0;
        private float z = 0;
        private float lastX = 0;
        private float lastY = 0;
        private float lastZ = 0;
        private float delta = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            timestamp = event.timestamp;
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

            // lastMotionTime is zero only before the first reading, which just seeds the previous
            // values and is never treated as a shake.
            if (lastMotionTime == 0) {
                lastMotionTime = timestamp;
                lastShakeTime = timestamp;
                lastX = x;
                lastY = y;
                lastZ = z;


                Toast.makeText(appContext, "No Motion detected",
                        Toast.LENGTH_SHORT).show();

            } else {
                timeDelta = timestamp - lastMotionTime;
                if (timeDelta > 0) {
                    // Example: previous (0, 0, 9.8) and current (10, 5, 15) give |30 − 9.8| =
                    // 20.2, above the 15 threshold. Equal and opposite changes on two axes cancel
                    // out in this sum.
                    delta = Math.abs(x + y + z - lastX - lastY - lastZ);
                    if (Float.compare(delta, shakeThreshold) > 0) {
                        // its a shake!!

                        // Event timestamps are in nanoseconds.
                        long timeSinceLastShakeReported = (timestamp - lastShakeTime) / 1000000;
                        // lastShakeTime moves even when a report is suppressed, so jumps that keep
                        // arriving every 150 ms stay suppressed for as long as they continue.
                        if (timeSinceLastShakeReported >= minShakeIntervalMs) {
                            listener.onShake(delta);
                        } else {

                            Toast.makeText(appContext, "No Motion detected",
                                    Toast.LENGTH_SHORT).show();
                        }

                        lastShakeTime = timestamp;

                    }
                    // The previous values advance only when the timestamp moved forward; a
                    // repeated or older timestamp leaves them unchanged.
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    lastMotionTime = timestamp;

                } else {


                    Toast.makeText(appContext, "No Motion detected",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Raw values reach the listener on every reading, including the first and the
            // suppressed ones; the listener is set only by start.
            listener.onAcceleration(x, y, z);
        }
    };

    public static void start(ShakeListener shakeListener) {

        // appContext is set only by isSensorAvailable, and start reads it without a check.
        sensorManager = (SensorManager) appContext
                .getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager
                .getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            sensor = sensors.get(0);
            // registerListener returns whether registration succeeded; registered stays false when
            // no accelerometer exists.
            registered = sensorManager.registerListener(sensorListener,
                    sensor, SensorManager.SENSOR_DELAY_GAME);
            listener = shakeListener;
        }
    }

    public static boolean isRunning() {
        return registered;
    }

    public static boolean isSensorAvailable(Context context) {
        appContext = context;
        if (available == null) {
            if (appContext != null) {
                sensorManager = (SensorManager) appContext
                        .getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> sensors = sensorManager
                        .getSensorList(Sensor.TYPE_ACCELEROMETER);

                available = sensors.size() > 0;
            } else {
                available = false;
            }
        }
        return available;
    }

    public static void stop() {
        // Cleared before unregistering, so isRunning reports false even if the call below throws;
        // any exception from that call is ignored.
        registered = false;
        try {
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {

        }
    }
}
