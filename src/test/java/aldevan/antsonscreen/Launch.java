/*
 * Runs the app instead of asserting on it: it finds the launcher activity through the manifest's
 * launch intent, starts it with that intent, waits until the app list shows loaded icons, then
 * prints every visible text and saves a picture of the window. The qualifiers fix a 360x640 dp
 * screen at xhdpi, and native graphics mode makes drawing produce real pixels for the PNG.
 */
package aldevan.antsonscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app's start, with Robolectric as its Android host (not part of the test run; see README):
 * starts the app's server stand-in, launches the manifest's launcher activity as Android would,
 * waits for the server's app list, prints the texts on screen and writes target/splash.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.hvApplist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Keeps waiting while any logo still holds a BitmapDrawable, taken here as the
                // placeholder, and until the list has at least one row.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((ImageView) list.getChildAt(i).findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable) {
                        return false;
                    }
                }
                return list.getChildCount() > 0;
            }
        });
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        printTexts(screen);

        // Sized from the laid-out decor view: at these qualifiers that is 360 dp by 2, 720 px
        // wide, and 1280 px high.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide cross-fades from the placeholder to each icon from the first draw on: draw again when it is done.
        screen.draw(new Canvas(bitmap));
        idleFor(1000);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/splash.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/splash.png");
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, and empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
