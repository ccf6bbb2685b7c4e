/*
 * Runs a full-screen overlay of sixteen animated ant sprites as a started service. onCreate arms
 * an optional shake detector at once and posts the real setup to run after Timedelay.delayMillis.
 * That setup measures the display, inflates the ant layout into a system overlay window, starts a
 * slide for every ant and starts a repeating 200 ms task that flips their walking frames. A shake
 * clears two saved button flags and stops the service, and onDestroy then drops pending handler
 * work, the detector, the overlay and the animators. The delayed setup and the frame loop share
 * one handler, which is what lets onDestroy cancel both with a single call.
 */
package aldevan.antsonscreen.Service;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import aldevan.antsonscreen.Activity.ShakeDetector;
import aldevan.antsonscreen.Activity.Timedelay;
import aldevan.antsonscreen.R;
import aldevan.antsonscreen.shake.ShakeListener;

public class AntsService extends Service implements ShakeListener {

    /**
     * Filled from the display size when the delayed setup runs; being static, these are shared by
     * every instance of the class and stay zero until then.
     */
    private static int screenWidth;
    private static int screenHeight;
    private WindowManager windowManager;
    /**
     * Stays null until the delayed setup inflates it, and onDestroy relies on that null to tell
     * whether the overlay was ever added.
     */
    private View antsView;
    /**
     * Created while the service object is constructed on the main thread, so every task posted to
     * it runs there, in order with onShake and onDestroy.
     */
    private final Handler handler = new Handler();

    Vibrator vibrator;
    Vibrator shakeVibrator;

    /**
     * Fields 1 to 16 are filled in order from layout ids imageView1 to imageView8 and then
     * imageView11 to imageView18.
     */
    ImageView antImage1, antImage2, antImage3, antImage4, antImage5, antImage6, antImage7 ,antImage8,
            antImage9, antImage10, antImage11, antImage12, antImage13, antImage14, antImage15, antImage16; //defining ants

    /**
     * One animator per odd-numbered ant; the even-numbered ants move by TranslateAnimations
     * instead.
     */
    ObjectAnimator slideAnimator1, slideAnimator2, slideAnimator3, slideAnimator4, slideAnimator5, slideAnimator6, slideAnimator7, slideAnimator8;

    // For animating the ants
    final int rightFrames[]= new int[]{
            R.drawable.a1_right1,
            R.drawable.a1_right2,
    };

    /**
     * Each direction holds two frames; the frame loop walks all four arrays with one shared index,
     * so the shortest array sets the length of the cycle.
     */
    final int upFrames[]= new int[]{
            R.drawable.a1_up1,
            R.drawable.a1_up2,
    };

    final int leftFrames[]= new int[]{
            R.drawable.a1_left1,
            R.drawable.a1_left2,
    };

    final int downFrames[]= new int[]{
            R.drawable.a1_down1,
            R.drawable.a1_down2,
    };

    /**
     * Acceleration readings are ignored; only onShake affects the service.
     */
    @Override
    public void onAcceleration(float x, float y, float z) {

    }

    @Override
    public void onShake(float force) {   // Shake to stop service

        // Vibrates for 500 ms as feedback only when ShakeDetector reports it is running, then
        // stops the detector before the flags are cleared.
        if (ShakeDetector.isRunning()){
            shakeVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            shakeVibrator.vibrate(500);
            ShakeDetector.stop();
        }

        // Clears btn1 in the ImmBtn file and, below, btn in TimedelayBtn; commit writes each one
        // synchronously, so both are stored before stopSelf is called.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ImmBtn", MODE_PRIVATE);
        SharedPreferences.Editor editPref = prefs.edit();
        editPref.putBoolean("btn1", false);
        editPref.commit();

        SharedPreferences prefsDelay = getApplicationContext().getSharedPreferences("TimedelayBtn", MODE_PRIVATE);
        SharedPreferences.Editor editDelay = prefsDelay.edit();
        editDelay.putBoolean("btn", false);
        editDelay.commit();

        // Stopping the service leads the system to call onDestroy, which removes the overlay and
        // cancels the animations.
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that cannot be bound.
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // All visible work waits Timedelay.delayMillis, read when this task is posted, while the
        // shake detector below is armed at once, so a shake during the delay can stop the service
        // before any ant appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                // Kept in a field because onDestroy needs the same window manager to remove the
                // overlay.
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                //fetching device's screen height and width
                Display display = windowManager.getDefaultDisplay();

                Point size1 = new Point();
                display.getSize(size1);
                screenWidth = size1.x;
                screenHeight = size1.y;

                LayoutInflater inflater = LayoutInflater.from(AntsService.this);

                // The window never takes key focus, so input keeps going to whatever is
                // underneath, and the translucent pixel format keeps the space between ants
                // see-through.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                params.x = 0;
                params.y = 0;
                // Gravity.FILL with zero offsets stretches the wrap-content window over the whole
                // display.
                params.gravity = Gravity.FILL;

                // Inflated without a parent, since the window manager applies its own layout
                // parameters when the view is added.
                antsView = inflater.inflate(R.layout.ants, null);

                // finding the ants' id's
                antImage1 = (ImageView) antsView.findViewById(R.id.imageView1);
                antImage2 = (ImageView) antsView.findViewById(R.id.imageView2);
                antImage3 = (ImageView) antsView.findViewById(R.id.imageView3);
                antImage4 = (ImageView) antsView.findViewById(R.id.imageView4);
                antImage5 = (ImageView) antsView.findViewById(R.id.imageView5);
                antImage6 = (ImageView) antsView.findViewById(R.id.imageView6);
                antImage7 = (ImageView) antsView.findViewById(R.id.imageView7);
                antImage8 = (ImageView) antsView.findViewById(R.id.imageView8);
                // From here the ids jump to imageView11, so the field number and the id number
                // differ by two.
                antImage9 = (ImageView) antsView.findViewById(R.id.imageView11);
                antImage10 = (ImageView) antsView.findViewById(R.id.imageView12);
                antImage11 = (ImageView) antsView.findViewById(R.id.imageView13);
                antImage12 = (ImageView) antsView.findViewById(R.id.imageView14);
                antImage13 = (ImageView) antsView.findViewById(R.id.imageView15);
                antImage14 = (ImageView) antsView.findViewById(R.id.imageView16);
                antImage15 = (ImageView) antsView.findViewById(R.id.imageView17);
                antImage16 = (ImageView) antsView.findViewById(R.id.imageView18);

                // TranslateAnimation deltas are pixels relative to the view's layout position, so
                // ant 4 drifts 3000 px left in 35 s, about 86 px per second, and with infinite
                // repeats it jumps back to its start each cycle.
                TranslateAnimation slide2 = new TranslateAnimation(0, -3000, 0, 0);
                slide2.setDuration(35000);
                slide2.setRepeatCount(Animation.INFINITE);
                slide2.setFillAfter(true);
                antImage4.startAnimation(slide2);

                TranslateAnimation slide2_2 = new TranslateAnimation(0, -3000, 0, 0);
                slide2_2.setDuration(35000);
                slide2_2.setRepeatCount(Animation.INFINITE);
                slide2_2.setFillAfter(true);
                antImage8.startAnimation(slide2_2);

                // Ants 12 and 16 cover 6000 px in 50 s, 120 px per second, faster than ants 4 and
                // 8.
                TranslateAnimation slide2_4 = new TranslateAnimation(0, -6000, 0, 0);
                slide2_4.setDuration(50000);
                slide2_4.setRepeatCount(Animation.INFINITE);
                slide2_4.setFillAfter(true);
                antImage12.startAnimation(slide2_4);

                TranslateAnimation slide2_6 = new TranslateAnimation(0, -6000, 0, 0);
                slide2_6.setDuration(50000);
                slide2_6.setRepeatCount(Animation.INFINITE);
                slide2_6.setFillAfter(true);
                antImage16.startAnimation(slide2_6);

                // A negative y delta moves ants upward, matching the up frames they show: 3500 px
                // in 50 s is 70 px per second. Ants 2 and 6 are started with one Animation object,
                // as are ants 10 and 14 below.
                TranslateAnimation slide3 = new TranslateAnimation(0, 0, 0, -3500);
                slide3.setDuration(50000);
                slide3.setRepeatCount(Animation.INFINITE);
                slide3.setFillAfter(true);
                antImage2.startAnimation(slide3);
                antImage6.startAnimation(slide3);

                TranslateAnimation slide3_5 = new TranslateAnimation(0, 0, 0, -6000);
                slide3_5.setDuration(70000);
                slide3_5.setRepeatCount(Animation.INFINITE);
                slide3_5.setFillAfter(true);
                antImage10.startAnimation(slide3_5);
                antImage14.startAnimation(slide3_5);

                // These animate the view's absolute x or y property instead, starting at a
                // negative value so each ant enters from beyond the left or top edge.
                slideAnimator1 = ObjectAnimator.ofFloat(antImage1, "x", -440, 6500);
                slideAnimator2 = ObjectAnimator.ofFloat(antImage3, "y", -350, 7500);
                slideAnimator3 = ObjectAnimator.ofFloat(antImage5, "x", -450, 8500);
                slideAnimator4 = ObjectAnimator.ofFloat(antImage7, "y", -510, 9000);

                slideAnimator5 = ObjectAnimator.ofFloat(antImage9, "x", -440, 3500);
                slideAnimator6 = ObjectAnimator.ofFloat(antImage11, "y", -150, 3500);
                slideAnimator7 = ObjectAnimator.ofFloat(antImage13, "x", -410, 4000);
                slideAnimator8 = ObjectAnimator.ofFloat(antImage15, "y", -150, 4500);

                // Speed is distance over duration: ant 1 covers 6500 - (-440) = 6940 px in 35 s,
                // about 198 px per second, while ant 9 covers 3940 px in the same time, about 113
                // px per second.
                slideAnimator1.setDuration(35000);
                slideAnimator2.setDuration(30000);
                slideAnimator3.setDuration(35000);
                slideAnimator4.setDuration(30000);

                slideAnimator5.setDuration(35000);
                slideAnimator6.setDuration(30000);
                slideAnimator7.setDuration(35000);
                slideAnimator8.setDuration(30000);

                // With the default restart mode, each repeat sends the ant back to its start value
                // rather than reversing its path.
                slideAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
                slideAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
                slideAnimator3.setRepeatCount(ObjectAnimator.INFINITE);
                slideAnimator4.setRepeatCount(ObjectAnimator.INFINITE);

                slideAnimator5.setRepeatCount(ObjectAnimator.INFINITE);
                slideAnimator6.setRepeatCount(ObjectAnimator.INFINITE);
                slideAnimator7.setRepeatCount(ObjectAnimator.INFINITE);
                slideAnimator8.setRepeatCount(ObjectAnimator.INFINITE);

                slideAnimator1.start();
                slideAnimator2.start();
                slideAnimator3.start();
                slideAnimator4.start();

                slideAnimator5.start();
                slideAnimator6.start();
                slideAnimator7.start();
                slideAnimator8.start();

                //animate ants by frame handler, switching drawables every 200 ms
                // Swaps every ant's drawable every 200 ms and reposts itself until onDestroy, so
                // with two frames each sprite repeats every 400 ms.
                handler.postDelayed(new Runnable() {
                    // Held by this single Runnable object, so the index carries over from one
                    // repost to the next.
                    int frameIndex = 0;
                    @Override
                    public void run() {

                        // Each ant shows the frames for its direction of travel: odd x movers face
                        // right, odd y movers down, even x movers left and even y movers up.
                        antImage1.setImageResource(rightFrames[frameIndex]);
                        antImage2.setImageResource(upFrames[frameIndex]);
                        antImage3.setImageResource(downFrames[frameIndex]);
                        antImage4.setImageResource(leftFrames[frameIndex]);
                        antImage5.setImageResource(rightFrames[frameIndex]);
                        antImage6.setImageResource(upFrames[frameIndex]);
                        antImage7.setImageResource(downFrames[frameIndex]);
                        antImage8.setImageResource(leftFrames[frameIndex]);
                        antImage9.setImageResource(rightFrames[frameIndex]);
                        antImage10.setImageResource(upFrames[frameIndex]);
                        antImage11.setImageResource(downFrames[frameIndex]);
                        antImage12.setImageResource(leftFrames[frameIndex]);
                        antImage13.setImageResource(rightFrames[frameIndex]);
                        antImage14.setImageResource(upFrames[frameIndex]);
                        antImage15.setImageResource(downFrames[frameIndex]);
                        antImage16.setImageResource(leftFrames[frameIndex]);

                        frameIndex++;

                        // Each check wraps the index once it passes the end of an array; with two
                        // frames each, the index goes 0, then 1, then 2, which resets to 0.
                        if(frameIndex>rightFrames.length-1) {
                            frameIndex = 0;
                        }
                        if(frameIndex>upFrames.length-1) {
                            frameIndex = 0;
                        }
                        if(frameIndex>downFrames.length-1) {
                            frameIndex = 0;
                        }
                        if(frameIndex>leftFrames.length-1) {
                            frameIndex = 0;
                        }

                        handler.postDelayed(this, 200);
                    }
                }, 200);

                // Added last, after the animations have started and the first frame swap has been
                // scheduled; that swap runs 200 ms later on the same handler, when the view is
                // already attached.
                windowManager.addView(antsView, params);
            }
        }, Timedelay.delayMillis);

        // Read in onCreate rather than in the delayed task, so when the shake flag is set and a
        // sensor is available, the detector starts listening as soon as the service starts, with
        // this service passed in as the ShakeListener.
        SharedPreferences shakePref = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE);
        if(shakePref.getBoolean("shake", false)) {
            if(ShakeDetector.isSensorAvailable(this)) {
                ShakeDetector.start(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop within the delay cancels the pending setup, so no ants appear afterwards; after
        // it, this cancels the frame swaps.
        handler.removeCallbacksAndMessages(null);
        // Called whether or not onShake already stopped the detector.
        ShakeDetector.stop();

        // antsView and all eight animators are assigned within one run of the delayed setup, and
        // that run happens on the main thread like onDestroy, so a non-null view means the window
        // was added and every animator exists.
        if(antsView != null) {
            windowManager.removeView(antsView);
            slideAnimator1.cancel();
            slideAnimator2.cancel();
            slideAnimator3.cancel();
            slideAnimator4.cancel();
            slideAnimator5.cancel();
            slideAnimator6.cancel();
            slideAnimator7.cancel();
            slideAnimator8.cancel();
        }
    }
}
