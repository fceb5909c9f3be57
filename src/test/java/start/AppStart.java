/*
 * Drives the app screen by screen. run starts the stub servers and fixes the device id, then
 * builds each activity in turn. next polls an activity's shadow through Await for the intent it
 * started. open builds the activity that intent names and drains the main looper. shoot renders a
 * window's root view to a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.calvera.cidian.R;
import com.prirerix.dict.SplashFirst;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

import testutil.Await;

/**
 * Starts the app under Robolectric, its host here: launches SplashFirst and follows the app's own
 * flow (consent, splash, home), printing each screen reached and saving its screenshot under
 * target/screens. Run with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static final File SCREENS = new File("target/screens");

    static void shoot(String name, View view) throws Exception {
        SCREENS.mkdirs();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // A view that has not been laid out has a width or height of 0, and createBitmap rejects
        // zero sizes, so Math.max keeps the bitmap at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> " + file.getPath());
    }

    static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the last intent polled. Await returns quietly
        // after its 300 tries, so the null check below is what turns a timeout into an error.
        Await.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        if (started[0] == null) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " opened no screen");
        }
        return started[0];
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an intent without a component
        // fails here with a NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Runs the tasks that setup queued on the main looper before the caller reads or draws the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void run() throws Exception {
        StubServers.start(80, new File("stubs/server/upgrade"));
        // Gives the device a fixed id before the first activity starts.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");

        Activity first = Robolectric.buildActivity(SplashFirst.class).setup().visible().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        shoot("1-consent", consent.getWindow().getDecorView());
        // The next screen is read only after this click on the dialog's check view.
        consent.findViewById(R.id.check).performClick();

        Activity splash = open(next(first));
        shoot("2-splash", splash.getWindow().getDecorView());

        Activity lobby = open(next(splash));
        shoot("3-lobby", lobby.getWindow().getDecorView());
        System.out.println("reached: " + lobby.getClass().getName());
    }
}
