/*
 * Walks the app from SplashScreenActivity through each activity it starts and reports where it
 * ends. start builds each screen with setup, and next returns the intent that screen starts, whose
 * class is then built with that same intent. The walk stops after five seconds with no start, or
 * on an intent without a component. print then lists the shown texts of the last screen's view
 * tree, and that tree is drawn to a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoria.eber.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host (scripts/start.sh): launches SplashScreenActivity against the running backend,
 * follows the screens it opens, prints the visible text of the one it lands on and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Granted before the first screen is built, so any check for it there already finds it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // An intent without a component, such as an implicit one, ends the walk, since
        // Class.forName below needs a class name.
        for (Intent next; (next = next(screen)) != null && next.getComponent() != null; ) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // The sizes come from the layout pass that setup ran; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /** The screen the current one opens within 5 s, or null when it stays. */
    private static Intent next(Activity screen) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started intent takes it off the queue, so each start is followed
            // only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private static void print(View view) {
        // isShown also needs every ancestor to be visible, so a hidden group skips its whole
        // subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
