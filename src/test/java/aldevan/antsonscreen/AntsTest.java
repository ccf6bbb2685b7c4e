/*
 * Drives the Immediately and Timedelay screens and AntsService under Robolectric, checking the
 * stored on/off flags, the delay table, the ad row, the overlay window and its animation, and the
 * stop on a shake. The helpers chain together: start clicks a screen's start button, takes the
 * service intent that the click queued and builds AntsService from it, and overlay finds the
 * service's window by an ant view inside it. Time moves only through the main looper, so each test
 * decides when delayed posts run. ShakeDetector is used through static calls, so its state
 * outlives a single test.
 */
package aldevan.antsonscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import aldevan.antsonscreen.Activity.Immediately;
import aldevan.antsonscreen.Activity.ShakeDetector;
import aldevan.antsonscreen.Activity.Timedelay;
import aldevan.antsonscreen.Service.AntsService;
import aldevan.antsonscreen.shake.ShakeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AntsTest extends AppTestBase {

    /**
     * Reads a boolean from a named preference file, false when absent; the screens keep their
     * button and shake state in these files.
     */
    private static boolean flag(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getBoolean(key, false);
    }

    /** The ants window that AntsService added, or null. */
    private static ViewGroup overlay() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Scans every view Robolectric's window manager holds and takes the first one containing
        // imageView18 as the ant overlay.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view.findViewById(R.id.imageView18) != null) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    /** Clicks start on the screen and starts AntsService as Android would for the intent it sent. */
    private static ServiceController<AntsService> start(Activity screen) {
        screen.findViewById(R.id.button1).performClick();
        // The start button finishes its screen as well as starting the service.
        assertTrue(screen.isFinishing());
        // Robolectric only records a started service, so the test builds and creates one from the
        // queued intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AntsService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(AntsService.class, intent).create();
    }

    /** Start and stop show for the stored flag; stop clears it and stops AntsService. */
    private static void checkStartAndStop(Class<? extends Activity> screenClass, String file, String key) {
        // First pass: with the flag unset only start shows. The second screen reads the flag the
        // first one set and shows only stop.
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button2).getVisibility());
        start(screen);
        assertTrue(flag(file, key));

        screen = Robolectric.buildActivity(screenClass).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button2).getVisibility());
        screen.findViewById(R.id.button2).performClick();
        assertFalse(flag(file, key));
        assertEquals(AntsService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void immediatelyStartsAndStopsTheAntsWithItsToggles() {
        // A nonzero value left here shows that Immediately's start sets the shared delay to 0
        // rather than keeping a Timedelay choice.
        Timedelay.delayMillis = 5000;
        checkStartAndStop(Immediately.class, "ImmBtn", "btn1");
        assertEquals(0, Timedelay.delayMillis);

        Immediately screen = Robolectric.buildActivity(Immediately.class).setup().get();
        // Each click flips the shake flag in the AntService file: on, then off.
        screen.findViewById(R.id.checkBox3).performClick();
        assertTrue(flag("AntService", "shake"));
        screen.findViewById(R.id.checkBox3).performClick();
        assertFalse(flag("AntService", "shake"));
        // checkBox1 starts a 500 ms vibration.
        screen.findViewById(R.id.checkBox1).performClick();
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void timedelayStartsAndStopsTheAntsAfterEachLabelsDelay() {
        checkStartAndStop(Timedelay.class, "TimedelayBtn", "btn");

        Timedelay screen = Robolectric.buildActivity(Timedelay.class).setup().get();
        Spinner spinner = (Spinner) screen.findViewById(R.id.spinner1);
        // Expected delay in ms for each spinner position, from 5 s up to 1 h.
        int[] delays = {5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};
        // Walking from last to first makes every setSelection a real change, position 0 included,
        // so the listener fires each time; the idle runs its posted callback.
        for (int i = delays.length - 1; i >= 0; i--) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            // The item's label is the failure message, so a failure names the row whose delay is
            // wrong.
            assertEquals(spinner.getItemAtPosition(i).toString(), delays[i], Timedelay.delayMillis);
        }
        screen.findViewById(R.id.checkBox3).performClick();
        assertTrue(flag("AntService", "shake"));
    }

    @Test
    public void adsShowOnlyOnlineAndLoadNone() {
        // Online, the ad row is shown but the ad view stays at zero height, because no ad loads.
        for (Class<? extends Activity> screenClass : new Class[]{Immediately.class, Timedelay.class}) {
            Activity online = Robolectric.buildActivity(screenClass).setup().get();
            assertEquals(View.VISIBLE, online.findViewById(R.id.llAdView).getVisibility());
            assertEquals(0, online.findViewById(R.id.adView1).getHeight());
        }
        goOffline();
        // Offline, the whole ad row is gone.
        for (Class<? extends Activity> screenClass : new Class[]{Immediately.class, Timedelay.class}) {
            Activity offline = Robolectric.buildActivity(screenClass).setup().get();
            assertEquals(View.GONE, offline.findViewById(R.id.llAdView).getVisibility());
        }
    }

    @Test
    public void antsServiceShowsWalkingAntsAfterItsDelayUntilStopped() {
        ServiceController<AntsService> service = start(Robolectric.buildActivity(Immediately.class).setup().get());
        // Immediately leaves a zero delay, so the service's start work runs on this first idle.
        idleFor(0);
        Vibrator vibrator = (Vibrator) service.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        ViewGroup ants = overlay();
        ImageView ant = (ImageView) ants.findViewById(R.id.imageView1);
        View ant9 = ants.findViewById(R.id.imageView11);
        // The overlay's first child holds all 16 ant views.
        assertEquals(16, ((ViewGroup) ants.getChildAt(0)).getChildCount());
        // Two 200 ms steps should show both frames of the walk: the ids add up to right1 plus
        // right2 and the first is one of them, so each frame appears once.
        idleFor(200);
        int frame = shadowOf(ant.getDrawable()).getCreatedFromResId();
        idleFor(200);
        assertEquals(R.drawable.a1_right1 + R.drawable.a1_right2, frame + shadowOf(ant.getDrawable()).getCreatedFromResId());
        assertTrue(frame == R.drawable.a1_right1 || frame == R.drawable.a1_right2);
        // The ninth ant has moved from where it started.
        assertTrue(ant9.getTranslationX() != 0);
        // Destroy removes the window and stops the frame updates: 200 ms later the frame is
        // unchanged.
        service.destroy();
        assertNull(overlay());
        frame = shadowOf(ant.getDrawable()).getCreatedFromResId();
        idleFor(200);
        assertEquals(frame, shadowOf(ant.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aServiceStoppedWithinItsDelayNeverShowsAnts() {
        Timedelay screen = Robolectric.buildActivity(Timedelay.class).setup().get();
        ServiceController<AntsService> service = start(screen);
        // At 4 s the 5 s shortest delay has not passed, so there is no overlay yet; destroying the
        // service must also cancel the pending show, checked again 10 s later.
        idleFor(4000);
        assertNull(overlay());
        service.destroy();
        idleFor(10000);
        assertNull(overlay());
    }

    private static void sense(long millis, float x, float y, float z) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sensor timestamps are in nanoseconds, so 1000 ms becomes 1,000,000,000.
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).setTimestamp(millis * 1000000L).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    /** The only test that sends readings, so its first reading is ShakeDetector's first. */
    @Test
    public void aShakeOverTheThresholdAfterABaselineStopsTheAnts() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer until one is added; getDefaultSensor in both the
        // detector and sense needs it.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Immediately screen = Robolectric.buildActivity(Immediately.class).setup().get();
        // Turns shake-to-stop on before the service starts.
        screen.findViewById(R.id.checkBox3).performClick();
        ServiceController<AntsService> service = start(screen);
        assertTrue(flag("ImmBtn", "btn1"));

        // The first reading sets the baseline; moving z to 35 does not stop the service, but
        // moving it on to 51 does, and that stop clears both screens' start flags.
        sense(1000, 20, 20, 20);
        sense(1500, 20, 20, 35);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        sense(2000, 20, 20, 51);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(flag("ImmBtn", "btn1"));
        assertFalse(flag("TimedelayBtn", "btn"));

        final int[] shakes = new int[1];
        // A fresh listener, a second after the last reading: a jump of z from 20 to 51 within 100
        // ms counts as exactly one shake.
        ShakeDetector.start(new ShakeListener() {
            public void onAcceleration(float x, float y, float z) {
            }

            public void onShake(float force) {
                shakes[0]++;
            }
        });
        sense(3000, 20, 20, 20);
        sense(3100, 20, 20, 51);
        assertEquals(1, shakes[0]);

        // A service created and then destroyed at once leaves ShakeDetector not running.
        start(Robolectric.buildActivity(Immediately.class).setup().get()).destroy();
        assertFalse(ShakeDetector.isRunning());
    }
}
