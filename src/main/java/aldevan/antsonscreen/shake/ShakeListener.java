/*
 * Callbacks only: an implementer must supply both methods, as AntsTest does with an empty
 * onAcceleration when only shakes matter.
 */
package aldevan.antsonscreen.shake;

/**
 * Told by ShakeDetector of every accelerometer reading and of each shake over its threshold.
 */
public interface ShakeListener {
    void onAcceleration(float x, float y, float z);

    void onShake(float force);
}
